/*
 * Checks the SDK's calls to its server against the SdkServer host. Setup reads the advertising ID
 * into SdkConfig.gaid, installs the store, builds the SDK, and then starts and configures the
 * server, which @After stops. The tests cover verification followed by the unconsumed-order list,
 * the result codes of that list and of subscription validity, the cached answer for a valid
 * subscription, and the isValidSub rule.
 */
package com.ralvodex.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvodex.sdk.purchase.config.SdkConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import host.PlayServices;
import host.PlayStore;
import host.SdkServer;

public class ServerTest extends AppTest {
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms.
     */
    static final long DAY = 24 * 3600 * 1000L;
    SdkServer server;
    PlayStore store;

    @Before
    public void setUpServer() throws Exception {
        SdkConfig.gaid = PlayServices.install(app);
        store = installPlayStore();
        assertEquals("setupSuccess", build());
        server = SdkServer.start();
        server.configure();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void verifiedPurchaseIsListedAsUnconsumed() {
        // Set before the purchase, so the completed purchase is reported to the server.
        billing.setAutoVerifyPurchase(new VerifyPurchaseUtil());
        store.payNextCheckout();
        billing.purchaseInApp(Robolectric.buildActivity(Activity.class).setup().get(), COINS);
        await("purchaseCompleted");
        // Verification runs in the background, so the list is requested again until an answer
        // carries orders; each round awaits its own 200 record.
        eventually("order listed", () -> {
            billing.queryUnConsumeOrders(app);
            await("unConsumeSuccess 200");
            return orders != null;
        });
        GooglePurchase order = orders.get(0);
        assertEquals(purchase.getOrderId(), order.orderId);
        assertEquals(COINS, order.productId);
        assertEquals(purchase.getPurchaseToken(), order.purchaseToken);
        assertEquals(purchase.getPurchaseTime(), order.purchaseTime);
        // 0 is the billing code that the verify request carried for this purchase.
        assertEquals(0, order.billingResponse);
    }

    @Test
    public void unconsumedOrdersWithoutOrdersOrServer() {
        billing.queryUnConsumeOrders(app);
        // The codes are 200 with a null list when nothing is unconsumed, 204 once the server is
        // stopped, and 205 when no URL is set.
        assertEquals("unConsumeSuccess 200", await("unConsume"));
        assertNull(orders);
        server.stop();
        billing.queryUnConsumeOrders(app);
        assertEquals("unConsumeFail 204", await("unConsume"));
        SdkConfig.unConsumeOrdersUrl = null;
        billing.queryUnConsumeOrders(app);
        assertEquals("unConsumeFail 205", await("unConsume"));
    }

    @Test
    public void validSubscriptionIsCachedForTheDay() throws Exception {
        long now = System.currentTimeMillis();
        server.answerSubscription("token-1", 200, new JSONObject().put("orderId", "GPA.1")
                .put("startTimeMillis", now).put("expiryTimeMillis", now + DAY)
                .put("paymentState", 1).put("autoRenewing", true));
        // The server reports payment state 1 and an expiry a day from now, so isValidSub holds.
        billing.setDebugAble(false).isValidSubscription(VIP, "token-1", this);
        assertEquals("subValid " + VIP, await("subValid"));
        assertTrue(subscription.isValidSub());
        assertEquals("GPA.1", subscription.orderId);
        assertTrue(subscription.autoRenewing);
        // With the server stopped, the same token is still answered from the SDK's cache, with the
        // same expiry.
        server.stop();
        subscription = null;
        billing.isValidSubscription(VIP, "token-1", this);
        assertEquals("subValid " + VIP, await("subValid"));
        assertEquals(now + DAY, subscription.expiryTimeMillis);
    }

    @Test
    public void subscriptionErrors() throws Exception {
        // The codes are 304 for an empty token and 404 for a token the server does not know. The
        // server's own 100 comes back only after at least 4 s, then 203 for a wrong path and 204
        // with no server.
        billing.isValidSubscription(VIP, "", this);
        assertEquals("subValidFail " + VIP + " 304", await("subValid"));
        billing.isValidSubscription(VIP, "unknown", this);
        assertEquals("subValidFail " + VIP + " 404", await("subValid"));
        server.answerSubscription("token-2", 100, null);
        long asked = System.currentTimeMillis();
        billing.isValidSubscription(VIP, "token-2", this);
        assertEquals("subValidFail " + VIP + " 100", await("subValid"));
        assertTrue(System.currentTimeMillis() - asked >= 4000);
        SdkConfig.subscriptionValidUrl += "/unknown";
        billing.isValidSubscription(VIP, "token-2", this);
        assertEquals("subValidFail " + VIP + " 203", await("subValid"));
        server.stop();
        billing.isValidSubscription(VIP, "token-2", this);
        assertEquals("subValidFail " + VIP + " 204", await("subValid"));
    }

    @Test
    public void subscriptionIsValidWhenPaidAndNotExpired() {
        // With server time 1000 and expiry 2000, states 1 and 2 are valid and 0 is not. An expiry
        // equal to the server time is not valid either, because the check is strict.
        GooglePurchase sub = new GooglePurchase();
        sub.serverTimeMillis = 1000;
        sub.expiryTimeMillis = 2000;
        sub.subPaymentState = 1;
        assertTrue(sub.isValidSub());
        sub.subPaymentState = 2;
        assertTrue(sub.isValidSub());
        sub.subPaymentState = 0;
        assertFalse(sub.isValidSub());
        sub.subPaymentState = 1;
        sub.expiryTimeMillis = 1000;
        assertFalse(sub.isValidSub());
    }
}
