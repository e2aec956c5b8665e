/*
 * An app screen that sells a coin pack and a monthly subscription. onCreate fills in SdkConfig and
 * asks Play services for the advertising ID in the background. It then configures the shared
 * billing object with its SKUs, registers itself for every listener kind and turns on automatic
 * consume and server verification. build(this) comes last, so setup starts with all of that in
 * place. Each callback only prints what the SDK reports.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ralvodex.sdk.purchase.GoogleBillingUtil;
import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.VerifyPurchaseUtil;
import com.ralvodex.sdk.purchase.config.SdkConfig;
import com.ralvodex.sdk.purchase.playservices.PlayServicesHelper;

import java.util.List;

/**
 * An app's screen that sells coins and a monthly subscription through the SDK, printing what the
 * SDK tells it. The SDK's server URLs are the app's own settings (SdkConfig).
 */
public class ShopActivity extends Activity implements GoogleBillingUtil.OnStartSetupFinishedListener,
        GoogleBillingUtil.OnQueryFinishedListener, GoogleBillingUtil.OnPurchaseFinishedListener,
        GoogleBillingUtil.OnConsumeFinishedListener, GoogleBillingUtil.OnQueryUnConsumeOrderListener,
        GoogleBillingUtil.OnQueryHistoryQurchaseListener, GoogleBillingUtil.OnQuerySubValidListener {
    /**
     * These IDs must match what the Play Store sells; ExampleRun reuses them for its catalogue.
     */
    static final String COINS = "coins";
    static final String VIP = "vip_monthly";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkConfig.packageName = getPackageName();
        SdkConfig.appVersion = "1.0";
        // The ID arrives later through this callback. VerifyPurchaseUtil reads SdkConfig.gaid when
        // it builds each request, so a request sent before then goes out without it.
        PlayServicesHelper.requestAdId(this, new PlayServicesHelper.AdIdCallback() {
            @Override
            public void onPlayAdIdRead(String googleAdId) {
                SdkConfig.gaid = googleAdId;
                System.out.println("advertising ID: " + googleAdId);
            }
        });
        // All settings must come before build(this). Once setup succeeds, the SDK queries details
        // for these SKUs and calls onQuerySuccess once per type. With auto consume on, a paid
        // in-app purchase is consumed after it completes, while a subscription is acknowledged and
        // kept.
        GoogleBillingUtil.getInstance()
                .setInAppSKUS(new String[]{COINS})
                .setSubsSKUS(new String[]{VIP})
                .setOnStartSetupFinishedListener(this)
                .setOnQueryFinishedListener(this)
                .setOnPurchaseFinishedListener(this)
                .setOnConsumeFinishedListener(this)
                .setOnQueryUnConsumeOrderListener(this)
                .setOnQueryHistoryQurchaseListener(this)
                .setAutoConsumeAsync(true)
                .setAutoVerifyPurchase(new VerifyPurchaseUtil())
                .build(this);
    }

    @Override
    public void onSetupSuccess() {
        System.out.println("setup: success");
    }

    @Override
    public void onSetupFail(int responseCode) {
        System.out.println("setup: fail " + responseCode);
    }

    @Override
    public void onSetupError() {
        System.out.println("setup: error");
    }

    @Override
    public void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList) {
        // Called once for "inapp" and once for "subs", each time with the details of that type's
        // SKUs.
        for (SkuDetails details : skuDetailsList) {
            System.out.println("product " + skuType + ": " + details.getSku() + " " + details.getTitle() + " " + details.getPrice());
        }
    }

    @Override
    public void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetailsList) {
        System.out.println("products " + skuType + ": fail " + responseCode);
    }

    @Override
    public void onQueryError() {
        System.out.println("products: error");
    }

    @Override
    public void onPurchaseCompleted(int responseCode, Purchase purchase) {
        System.out.println("purchase completed: " + purchase.getSkus() + " " + purchase.getOrderId());
    }

    @Override
    public void onPurchasePending(int responseCode, Purchase purchase) {
        System.out.println("purchase pending: " + purchase.getSkus());
    }

    @Override
    public void onPurchaseCanceled(int responseCode, List<Purchase> purchases) {
        // An unpaid checkout reports 1 (USER_CANCELED) and the list can be null, so only the code
        // is printed.
        System.out.println("purchase canceled: " + responseCode);
    }

    @Override
    public void onPurchaseFailed(int responseCode, List<Purchase> purchases) {
        System.out.println("purchase failed: " + responseCode);
    }

    @Override
    public void onPurchaseError(String msg) {
        // Bad SKUs end up here rather than in onPurchaseFailed, with messages such as "skuid is
        // null!" for an empty or null ID.
        System.out.println("purchase error: " + msg);
    }

    @Override
    public void onConsumeSuccess(String purchaseToken) {
        System.out.println("consumed: " + purchaseToken);
    }

    @Override
    public void onConsumeFail(int responseCode, String purchaseToken) {
        // Consuming a token that is no longer owned reports 8 (ITEM_NOT_OWNED).
        System.out.println("consume failed: " + responseCode);
    }

    @Override
    public void onQueryUnConsumeSuccess(int respCode, List<GooglePurchase> purchaseList) {
        // A successful answer with no orders brings a null list, hence the check.
        System.out.println("unconsumed orders: " + (purchaseList == null ? "none" : purchaseList.size()));
    }

    @Override
    public void onQueryUnConsumeFail(int respCode, String msg) {
        System.out.println("unconsumed orders: fail " + respCode + " " + msg);
    }

    @Override
    public void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchases) {
        System.out.println("history " + skuType + ": " + responseCode + " " + purchases);
    }

    @Override
    public void onQuerySubValidFinish(GooglePurchase purchase) {
        // This callback also delivers expired or unpaid subscriptions. isValidSub is true only for
        // payment state 1 or 2 with an expiry after the server's time.
        System.out.println("subscription " + purchase.productId + " valid: " + purchase.isValidSub());
    }

    @Override
    public void onQuerySubValidFail(String subSku, int respCode, String msg) {
        // The code tells the cause: for example 304 for an empty token, 404 for an unknown one and
        // 204 when the server cannot be reached.
        System.out.println("subscription " + subSku + ": fail " + respCode + " " + msg);
    }
}
