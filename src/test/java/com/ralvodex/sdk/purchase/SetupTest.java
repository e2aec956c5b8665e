/*
 * Tests how the purchase SDK's setup depends on what the Robolectric host has installed. With Play
 * services and the Play Store, the billing client connects and queries product details. Without
 * Play services, setup ends in an error and purchases are refused. With Play services but no
 * billing service, setup fails with a code. It also checks SKU position and type lookups, and
 * advertising-ID requests, which pass the test itself as the receiver of the result.
 */
package com.ralvodex.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvodex.sdk.purchase.playservices.PlayServicesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.PlayServices;

public class SetupTest extends AppTest {

    @Test
    public void buildConnectsAndQueriesTheProducts() throws Exception {
        PlayServices.install(app);
        installPlayStore();
        assertTrue(PlayServicesHelper.isPlayServicesAvailable(app));
        assertEquals("setupSuccess", build());
        assertTrue(billing.isReady());
        assertTrue(billing.ensureConnected());
        assertEquals("2.0.0", billing.getVersion());
        // Product queries finish asynchronously after setup, so the price is read only after both
        // the inapp and subs answers have arrived.
        await("querySuccess inapp 2");
        await("querySuccess subs 1");
        assertEquals("$4.99", billing.getSkuDetail(VIP).getPrice());
    }

    @Test
    public void withoutPlayServicesBuildEndsInSetupErrorAndPurchasesFail() {
        assertFalse(PlayServicesHelper.isPlayServicesAvailable(app));
        assertEquals("setupError", build());
        assertFalse(billing.isReady());
        // With no connected client, the purchase query gives null and the subscription count gives
        // -1, not an empty result.
        assertNull(billing.queryPurchasesInApp());
        assertEquals(-1, billing.getPurchasesSizeSubs());
        billing.purchaseInApp(Robolectric.buildActivity(Activity.class).setup().get(), COINS);
        assertEquals("purchaseError SDK init fail or SDK is initing!", await("purchase"));
    }

    @Test
    public void withoutPlayStoreBuildEndsInSetupFail() {
        PlayServices.install(app);
        // PlayServices.install adds the Play Store package but binds no billing service, so setup
        // ends in setupFail with code 3 instead of an error.
        assertEquals("setupFail 3", build());
    }

    @Test
    public void skuLookups() {
        billing.setInAppSKUS(new String[]{COINS, GEMS}).setSubsSKUS(new String[]{VIP});
        assertEquals(1, billing.getInAppPositionBySku(GEMS));
        assertEquals(0, billing.getSubsPositionBySku(VIP));
        assertEquals(-1, billing.getInAppPositionBySku(VIP));
        assertEquals(GEMS, billing.getInAppSkuByPosition(1));
        assertEquals(VIP, billing.getSubsSkuByPosition(0));
        // Positions past the end or below zero give null rather than throwing.
        assertNull(billing.getInAppSkuByPosition(2));
        assertNull(billing.getSubsSkuByPosition(-1));
        assertEquals("inapp", billing.getSkuType(COINS));
        assertEquals("subs", billing.getSkuType(VIP));
        assertNull(billing.getSkuType("unknown"));
    }

    @Test
    public void requestAdIdOnTheMainLooperAndOffIt() throws Exception {
        String id = PlayServices.install(app);
        PlayServicesHelper.requestAdId(app, this);
        await("adId");
        assertEquals(id, adId);
        // Cleared so that the second await shows the worker-thread request wrote a fresh value.
        adId = null;
        Thread worker = new Thread(() -> PlayServicesHelper.requestAdId(app, this));
        worker.start();
        await("adId");
        assertEquals(id, adId);
    }

    @Test
    public void requestAdIdWithoutPlayServicesGivesNull() {
        // Preset to a non-null value so that the null afterwards shows the callback ran and
        // delivered null.
        adId = "unread";
        PlayServicesHelper.requestAdId(app, this);
        await("adId");
        assertNull(adId);
    }
}
