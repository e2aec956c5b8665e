/*
 * Drives ShopActivity through a shopper's session under Robolectric. It installs Play services and
 * a Play Store that sells one in-app product and one subscription, starts and configures the SDK's
 * server, and then builds the activity, whose onCreate sets the SDK up. settle() follows each SDK
 * call, because the SDK's answers arrive as tasks on the main looper and ShopActivity prints them
 * only once that looper runs. The server is stopped in finally, even when a step throws.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralvodex.sdk.purchase.GoogleBillingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.PlayServices;
import host.PlayStore;
import host.SdkServer;

/**
 * Runs ShopActivity on the Robolectric host with the stand-ins installed, and goes through the
 * SDK's calls as a user would. Run it with: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayServices.install(app);
        PlayStore.install(app).sell(ShopActivity.COINS, "inapp", "$0.99", "100 coins")
                .sell(ShopActivity.VIP, "subs", "$4.99", "VIP month");
        SdkServer server = SdkServer.start();
        server.configure();
        try {
            // setup() runs onCreate, which configures and builds the billing SDK; the settle()
            // after it lets setup and the product queries answer.
            ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
            settle();
            GoogleBillingUtil billing = GoogleBillingUtil.getInstance();
            System.out.println("> buy coins");
            billing.purchaseInApp(activity, ShopActivity.COINS);
            settle();
            System.out.println("> subscribe");
            billing.purchaseSubs(activity, ShopActivity.VIP);
            settle();
            System.out.println("> owned: in-app " + billing.queryPurchasesInApp().size()
                    + ", subscriptions " + billing.getPurchasesSizeSubs());
            System.out.println("> history");
            billing.queryHistoryInApp();
            billing.queryHistorySubs();
            settle();
            System.out.println("> unconsumed orders");
            billing.queryUnConsumeOrders(activity);
            settle();
            System.out.println("> subscription validity");
            // The activity is passed in as the listener for this answer, and the token goes to the
            // SDK as written.
            billing.isValidSubscription(ShopActivity.VIP, "token-of-a-subscription", activity);
            settle();
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper deliver what the SDK, Play and the server answer. */
    private static void settle() throws InterruptedException {
        // A hundred rounds of idling, with a 10 ms sleep in each, give background threads at least
        // one second to post their answers before this returns.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
