/*
 * Holds the URL and verb that HttpClient.fetch reads. The URL is parsed only when the request is
 * sent, so a malformed one ends in onFailure.
 */
package com.ralrazo.hiapkangel.net.request;

import com.ralrazo.hiapkangel.net.HttpMethod;

public class HttpRequest {

    private final String url;
    private final HttpMethod method;

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }
}
