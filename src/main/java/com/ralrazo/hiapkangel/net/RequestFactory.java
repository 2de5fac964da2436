/*
 * Builds an HttpRequest from a URL string and a verb, with no checking of either.
 */
package com.ralrazo.hiapkangel.net;

import com.ralrazo.hiapkangel.net.request.HttpRequest;

public class RequestFactory {

    public static HttpRequest create(String url, HttpMethod method) {
        return new HttpRequest(url, method);
    }
}
