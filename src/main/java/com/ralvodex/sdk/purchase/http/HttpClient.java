/*
 * Sends a JSON POST on a new thread for each call and hands the outcome to the main looper: the
 * response on success, or the HttpCall and the IOException otherwise. Callbacks therefore run on
 * the main thread, and only when its looper runs, which is why the tests idle that looper.
 */
package com.ralvodex.sdk.purchase.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON off the calling thread and hands the answer to the main looper.
 */
public class HttpClient {
    private static final int TIMEOUT_MILLIS = 15000;

    public static void post(String url, String json, final HttpCallback callback) {
        final HttpCall call = new HttpCall(url, json);
        // The Handler is created on the calling thread but bound to the main looper, so the worker
        // thread can post to it.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpResponse response = execute(call);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(call, e);
                        }
                    });
                }
            }
        }).start();
    }

    private static HttpResponse execute(HttpCall call) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(call.url).openConnection();
        try {
            // Connecting and reading each wait at most 15 s before a timeout IOException reaches
            // onFailure.
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(call.body.getBytes("utf-8"));
            out.close();
            // For an HTTP error status this throws an IOException, so such answers arrive through
            // onFailure, not onResponse.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new HttpResponse(body.toByteArray());
        } finally {
            // disconnect runs even when writing or reading throws.
            connection.disconnect();
        }
    }
}
