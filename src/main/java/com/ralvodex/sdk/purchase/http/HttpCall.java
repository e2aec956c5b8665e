package com.ralvodex.sdk.purchase.http;

/**
 * One POST request: where it goes and the JSON it carries.
 */
public class HttpCall {
    public final String url;
    public final String body;

    public HttpCall(String url, String body) {
        this.url = url;
        this.body = body;
    }
}
