package com.ralvodex.sdk.purchase.config;

/**
 * Settings that the app fills before it calls the SDK's server.
 */
public class SdkConfig {
    public static String platform = "android";
    /** Google advertising ID of the device */
    public static String gaid;
    public static String appVersion;
    public static String packageName;
    /** URL of the subscription validity request */
    public static String subscriptionValidUrl;
    /** URL of the unconsumed orders request, encrypted with {@link com.ralvodex.sdk.purchase.crypto.AesUtil#encrypt(String)} */
    public static String unConsumeOrdersUrl;
    /** URL of the purchase verification request */
    public static String verifyPurchaseUrl;
}
