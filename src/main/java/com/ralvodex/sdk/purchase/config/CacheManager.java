/*
 * Stores strings by key in the private preferences file "purchase_sdk_cache". Each getInstance
 * call builds a new wrapper on the application context, yet all of them share that file. get
 * answers null for a missing key, and put saves in the background through apply.
 */
package com.ralvodex.sdk.purchase.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the SDK's cached answers in the app's SharedPreferences.
 */
public class CacheManager {
    private final SharedPreferences preferences;

    private CacheManager(Context context) {
        preferences = context.getSharedPreferences("purchase_sdk_cache", Context.MODE_PRIVATE);
    }

    public static CacheManager getInstance(Context context) {
        return new CacheManager(context.getApplicationContext());
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
