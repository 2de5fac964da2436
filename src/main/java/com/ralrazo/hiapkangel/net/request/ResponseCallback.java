/*
 * Generic over the parsed payload. HttpClient uses it with JSONObject and calls exactly one of the
 * two methods per request.
 */
package com.ralrazo.hiapkangel.net.request;

/**
 * Receives the parsed answer to a request, or its failure, on the main thread. The type is the
 * one the request was sent with.
 */
public interface ResponseCallback<T> {

    void onSuccess(int type, T data);

    void onFailure(int type, Exception e);
}
