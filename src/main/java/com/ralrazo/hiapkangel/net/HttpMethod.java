/*
 * Lists the request verbs HttpClient can send; fetch passes name() straight to setRequestMethod.
 */
package com.ralrazo.hiapkangel.net;

public enum HttpMethod {
    GET
}
