package com.ralvodex.sdk.purchase.adid;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the Google advertising ID from Google Play services. Not on the main thread.
 */
public class AdIdReader {
    private static final AdIdReader instance = new AdIdReader();

    private AdIdReader() {
    }

    public static AdIdReader getInstance() {
        return instance;
    }

    /**
     * @return the advertising ID, or null when Google Play services gives none
     */
    public String readAdId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Log.w("AdIdReader", "Google advertising ID unavailable: " + e);
            return null;
        }
    }
}
