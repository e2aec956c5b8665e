/*
 * Reports each purchase to the SDK's server. It gathers the app's SdkConfig values and the
 * purchase's order data into JSON, encrypts that text with AesUtil, and posts it to
 * SdkConfig.verifyPurchaseUrl through HttpClient as the single field "sign". Nothing is returned
 * to the caller: the server's answer is decrypted only to be logged, and every failure is printed
 * or logged.
 */
package com.ralvodex.sdk.purchase;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.config.SdkConfig;
import com.ralvodex.sdk.purchase.crypto.AesUtil;
import com.ralvodex.sdk.purchase.http.HttpCall;
import com.ralvodex.sdk.purchase.http.HttpCallback;
import com.ralvodex.sdk.purchase.http.HttpClient;
import com.ralvodex.sdk.purchase.http.HttpResponse;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * Reports purchases to the SDK's server, which verifies and records them.
 * Hand it to {@link GoogleBillingUtil#setAutoVerifyPurchase(VerifyPurchaseUtil)}.
 */
public class VerifyPurchaseUtil {

    public void verifyPurchase(int responseCode, List<Purchase> purchases) {
        // Each purchase becomes its own request; an empty list sends nothing.
        for (Purchase purchase : purchases) {
            verifyPurchase(responseCode, purchase);
        }
    }

    /**
     * Errors while building, encrypting or sending are caught here, so the list overload goes on
     * to the next purchase.
     */
    public void verifyPurchase(int responseCode, Purchase purchase) {
        try {
            JSONObject json = new JSONObject();
            json.put("packageName", purchase.getPackageName());
            json.put("platform", SdkConfig.platform);
            // org.json drops a key whose value is null, so gaid is absent until the advertising ID
            // has been read.
            json.put("gaid", SdkConfig.gaid);
            json.put("appVersion", SdkConfig.appVersion);
            json.put("sdkVersion", GoogleBillingUtil.getInstance().getVersion());
            json.put("billingResponse", responseCode);
            json.put("orderId", purchase.getOrderId());
            // Only the first SKU is sent. A purchase with no SKU throws here, and the catch below
            // skips it.
            json.put("productId", purchase.getSkus().get(0));
            json.put("purchaseToken", purchase.getPurchaseToken());
            json.put("purchaseTime", purchase.getPurchaseTime());
            json.put("purchaseState", purchase.getPurchaseState());
            String reqData = json.toString();
            logDebug("verifyPurchase request: " + reqData);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sign", AesUtil.encrypt(reqData));
            HttpClient.post(SdkConfig.verifyPurchaseUrl, jsonObject.toString(), new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        // The body is Base64 ciphertext in UTF-8; decrypting it only feeds the
                        // debug log.
                        logDebug("verifyPurchase response: " + AesUtil.decrypt(new String(response.body, "utf-8")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpCall call, IOException e) {
                    logDebug("[verifyPurchase onFailure]: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logDebug(String msg) {
        // Logging happens only while the SDK's debug flag is set, for example through
        // setDebugAble(true).
        if (GoogleBillingUtil.getInstance().debug) {
            Log.i("VerifyPurchaseUtil", msg);
        }
    }
}
