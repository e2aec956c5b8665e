/*
 * Checks the SDK's purchase flows against the PlayStore host. Each test starts with Play services
 * and the store installed, a plain Activity to launch checkouts from, and the SDK built with setup
 * done and both initial product queries answered. The store decides each checkout: paid after
 * payNextCheckout, pending after leaveNextCheckoutPending, and unpaid otherwise.
 */
package com.ralvodex.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import host.PlayServices;
import host.PlayStore;

public class PurchaseTest extends AppTest {
    PlayStore store;
    Activity activity;

    @Before
    public void setUpBilling() throws Exception {
        PlayServices.install(app);
        store = installPlayStore();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("setupSuccess", build());
        // Both initial query records are taken here, so a test's await("query") sees only its own
        // answers.
        await("querySuccess inapp");
        await("querySuccess subs");
    }

    @Test
    public void queryInventoryAnswersTheProductDetails() {
        billing.queryInventorySubs();
        assertEquals("querySuccess subs 1", await("query"));
        billing.queryInventoryInApp();
        assertEquals("querySuccess inapp 2", await("query"));
        assertEquals("Gems", billing.getSkuDetail(GEMS).getTitle());
    }

    @Test
    public void paidInAppPurchaseIsAcknowledgedAndAutoConsumed() {
        store.payNextCheckout();
        // With auto consume on, the paid in-app purchase is consumed after it completes, so no
        // in-app purchase remains owned.
        billing.setAutoConsumeAsync(true).purchaseInApp(activity, COINS);
        assertEquals("purchaseCompleted 0 coins", await("purchase"));
        assertEquals("consumeSuccess " + purchase.getPurchaseToken(), await("consume"));
        assertEquals(0, billing.queryPurchasesInApp().size());
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndKept() {
        store.payNextCheckout();
        billing.setAutoConsumeAsync(true).purchaseSubs(activity, VIP);
        assertEquals("purchaseCompleted 0 vip_monthly", await("purchase"));
        // Acknowledgement comes after the purchase callback, so the test polls for it.
        eventually("acknowledged", () -> billing.queryPurchasesSubs().get(0).isAcknowledged());
        assertEquals(1, billing.getPurchasesSizeSubs());
    }

    @Test
    public void consumeAsyncConsumesAnOwnedPurchaseOnce() {
        store.payNextCheckout();
        billing.purchaseInApp(activity, GEMS);
        await("purchaseCompleted");
        String token = purchase.getPurchaseToken();
        billing.consumeAsync(token);
        assertEquals("consumeSuccess " + token, await("consume"));
        billing.consumeAsync(token);
        // The token is no longer owned, so the second consume fails with 8 (ITEM_NOT_OWNED).
        assertEquals("consumeFail 8 " + token, await("consume"));
    }

    @Test
    public void queryPurchasesListsWhatIsOwned() {
        assertEquals(0, billing.queryPurchasesInApp().size());
        store.payNextCheckout();
        billing.purchaseInApp(activity, GEMS);
        await("purchaseCompleted");
        Purchase owned = billing.queryPurchasesInApp().get(0);
        assertEquals(purchase.getPurchaseToken(), owned.getPurchaseToken());
        assertEquals(0, billing.getPurchasesSizeSubs());
    }

    @Test
    public void queryHistoryAnswersWhatWasBought() {
        store.payNextCheckout();
        billing.purchaseSubs(activity, VIP);
        await("purchaseCompleted");
        billing.queryHistorySubs();
        // Code 0 is OK. purchases first holds the subscription bought above, then the in-app
        // history replaces it with an empty list.
        assertEquals("history subs 0", await("history"));
        assertEquals(VIP, purchases.get(0).getSkus().get(0));
        billing.queryHistoryInApp();
        assertEquals("history inapp 0", await("history"));
        assertEquals(0, purchases.size());
    }

    @Test
    public void unpaidAndPendingCheckouts() {
        billing.purchaseInApp(activity, COINS);
        // Without payNextCheckout the checkout ends with 1 (USER_CANCELED) and a null list.
        assertEquals("purchaseCanceled 1 null", await("purchase"));
        store.leaveNextCheckoutPending();
        billing.purchaseInApp(activity, COINS);
        assertEquals("purchasePending 0 coins", await("purchase"));
    }

    @Test
    public void purchaseOfAnEmptyUnknownOrWrongTypeSkuIsAnError() {
        // Each bad SKU gets its own message. Empty and null IDs share one message, IDs not given
        // at setup get type-specific wording, and an ID of the other type gets its own message;
        // purchase stays null throughout.
        billing.purchaseInApp(activity, "");
        assertEquals("purchaseError skuid is null!", await("purchase"));
        billing.purchaseSubs(activity, null);
        assertEquals("purchaseError skuid is null!", await("purchase"));
        billing.purchaseInApp(activity, "unknown");
        assertEquals("purchaseError This skuid was't seted when sdk init!", await("purchase"));
        billing.purchaseSubs(activity, "unknown");
        assertEquals("purchaseError This skuid was not seted when sdk init!", await("purchase"));
        billing.purchaseInApp(activity, VIP);
        assertEquals("purchaseError This skuid's type is not 'inapp'!", await("purchase"));
        billing.purchaseSubs(activity, COINS);
        assertEquals("purchaseError This skuid's type is not 'subs'!", await("purchase"));
        assertNull(purchase);
    }
}
