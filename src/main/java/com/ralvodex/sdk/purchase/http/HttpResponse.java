package com.ralvodex.sdk.purchase.http;

/**
 * The answer to an {@link HttpCall}.
 */
public class HttpResponse {
    public final byte[] body;

    public HttpResponse(byte[] body) {
        this.body = body;
    }
}
