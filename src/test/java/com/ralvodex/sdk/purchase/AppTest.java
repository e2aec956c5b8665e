/*
 * Base class for the SDK's Robolectric tests. Before each test it resets the shared
 * GoogleBillingUtil by copying every instance field from a newly built one, so listeners, SKUs and
 * state from an earlier test do not carry over. It implements all the SDK listeners and the
 * advertising ID callback: each callback stores its payload in a volatile field and appends a text
 * record to events. await and eventually poll those records while idling the main looper, where
 * the SDK's and HttpClient's answers are delivered.
 */
package com.ralvodex.sdk.purchase;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ralvodex.sdk.purchase.playservices.PlayServicesHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.PlayStore;

/**
 * Each test starts as a new app process would: a fresh GoogleBillingUtil on a fresh host. The
 * test records what the SDK's listeners receive and waits for it while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest implements GoogleBillingUtil.OnStartSetupFinishedListener,
        GoogleBillingUtil.OnQueryFinishedListener, GoogleBillingUtil.OnPurchaseFinishedListener,
        GoogleBillingUtil.OnConsumeFinishedListener, GoogleBillingUtil.OnQueryUnConsumeOrderListener,
        GoogleBillingUtil.OnQueryHistoryQurchaseListener, GoogleBillingUtil.OnQuerySubValidListener,
        PlayServicesHelper.AdIdCallback {
    static final String COINS = "coins";
    static final String GEMS = "gems";
    /**
     * Package-private, so subclasses can pass these to the SDK and check them in the records.
     */
    static final String VIP = "vip_monthly";

    /**
     * await iterates this list while holding its lock, which a synchronized list requires for safe
     * iteration.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    Application app;
    GoogleBillingUtil billing;
    /**
     * Written by callbacks and read by the test after await; volatile makes the latest write
     * visible.
     */
    volatile Purchase purchase;
    volatile List<Purchase> purchases;
    volatile List<GooglePurchase> orders;
    volatile GooglePurchase subscription;
    volatile String adId;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        billing = GoogleBillingUtil.getInstance();
        // The constructor is private, so reflection is used. Static fields are skipped, so only
        // the object getInstance returned is reset and class-wide values stay as they are.
        Constructor<GoogleBillingUtil> constructor = GoogleBillingUtil.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        GoogleBillingUtil fresh = constructor.newInstance();
        for (Field field : GoogleBillingUtil.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(billing, field.get(fresh));
            }
        }
    }

    /** The Play Store with a catalogue of two one-time products and a subscription. */
    PlayStore installPlayStore() throws Exception {
        // Two in-app products and one subscription, so product queries answer 2 for "inapp" and 1
        // for "subs".
        return PlayStore.install(app).sell(COINS, "inapp", "$0.99", "Coins")
                .sell(GEMS, "inapp", "$1.99", "Gems").sell(VIP, "subs", "$4.99", "VIP");
    }

    /** What an app does to set the SDK up; returns the setup callback. */
    String build() {
        // Auto consume and verification are not set here; tests that need them set them on billing
        // themselves.
        billing.setInAppSKUS(new String[]{COINS, GEMS}).setSubsSKUS(new String[]{VIP})
                .setOnStartSetupFinishedListener(this).setOnQueryFinishedListener(this)
                .setOnPurchaseFinishedListener(this).setOnConsumeFinishedListener(this)
                .setOnQueryUnConsumeOrderListener(this).setOnQueryHistoryQurchaseListener(this)
                .setDebugAble(true).build(app);
        // Returns the first setup record, for example "setupSuccess", or "setupFail" followed by
        // its code.
        return await("setup");
    }

    /** Runs the main looper until a callback whose record starts with the prefix arrives, and returns it. */
    String await(String prefix) {
        // A one-element array, because the lambda cannot assign to a local variable.
        String[] found = new String[1];
        eventually(prefix, () -> {
            synchronized (events) {
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        // Removing the match makes a later await with the same prefix wait for a
                        // new record, as with two await("query") calls in a row. Returning at once
                        // avoids iterating after the removal.
                        events.remove(event);
                        found[0] = event;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds. */
    void eventually(String what, Callable<Boolean> condition) {
        try {
            // The deadline is 15 s. The condition is checked before each idle, so a record that is
            // already there returns without running the looper, and the 5 ms sleep gives
            // background threads time to post.
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(5)) {
                if (condition.call()) {
                    return;
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            // Exceptions from the condition or the sleep become an AssertionError. An Error, such
            // as a nested await's failure, is not caught and passes through unchanged.
            throw new AssertionError(e);
        }
        // The message lists the records not yet taken, to show what did arrive.
        fail("not reached: " + what + "; callbacks " + events);
    }

    @Override
    public void onSetupSuccess() {
        events.add("setupSuccess");
    }

    @Override
    public void onSetupFail(int responseCode) {
        events.add("setupFail " + responseCode);
    }

    @Override
    public void onSetupError() {
        events.add("setupError");
    }

    @Override
    public void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList) {
        events.add("querySuccess " + skuType + " " + skuDetailsList.size());
    }

    @Override
    public void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetailsList) {
        events.add("queryFail " + skuType + " " + responseCode);
    }

    @Override
    public void onQueryError() {
        events.add("queryError");
    }

    @Override
    public void onPurchaseCompleted(int responseCode, Purchase purchase) {
        this.purchase = purchase;
        events.add("purchaseCompleted " + responseCode + " " + purchase.getSkus().get(0));
    }

    @Override
    public void onPurchasePending(int responseCode, Purchase purchase) {
        this.purchase = purchase;
        events.add("purchasePending " + responseCode + " " + purchase.getSkus().get(0));
    }

    @Override
    public void onPurchaseCanceled(int responseCode, List<Purchase> purchases) {
        // purchases is printed as it is, so a null list reads "null", as in "purchaseCanceled 1
        // null".
        events.add("purchaseCanceled " + responseCode + " " + purchases);
    }

    @Override
    public void onPurchaseFailed(int responseCode, List<Purchase> purchases) {
        events.add("purchaseFailed " + responseCode + " " + purchases);
    }

    @Override
    public void onPurchaseError(String msg) {
        events.add("purchaseError " + msg);
    }

    @Override
    public void onConsumeSuccess(String purchaseToken) {
        events.add("consumeSuccess " + purchaseToken);
    }

    @Override
    public void onConsumeFail(int responseCode, String purchaseToken) {
        events.add("consumeFail " + responseCode + " " + purchaseToken);
    }

    @Override
    public void onQueryUnConsumeSuccess(int respCode, List<GooglePurchase> purchaseList) {
        // Stays null when the SDK reports no orders, which ServerTest checks.
        orders = purchaseList;
        events.add("unConsumeSuccess " + respCode);
    }

    @Override
    public void onQueryUnConsumeFail(int respCode, String msg) {
        events.add("unConsumeFail " + respCode);
    }

    @Override
    public void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchases) {
        this.purchases = purchases;
        events.add("history " + skuType + " " + responseCode);
    }

    @Override
    public void onQuerySubValidFinish(GooglePurchase purchase) {
        subscription = purchase;
        events.add("subValid " + purchase.productId);
    }

    @Override
    public void onQuerySubValidFail(String subSku, int respCode, String msg) {
        events.add("subValidFail " + subSku + " " + respCode);
    }

    @Override
    public void onPlayAdIdRead(String googleAdId) {
        adId = googleAdId;
        events.add("adId");
    }
}
