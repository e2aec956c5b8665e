package com.ralvodex.sdk.purchase.http;

import java.io.IOException;

/**
 * Receives the outcome of {@link HttpClient#post(String, String, HttpCallback)} on the main looper.
 */
public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onFailure(HttpCall call, IOException e);
}
