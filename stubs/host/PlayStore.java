/*
 * Stand-in for the Play Store's in-app billing service on the Robolectric host, which
 * BillingClient binds. It sells the products of a catalogue that its caller fills and answers
 * unpaid: a checkout ends USER_CANCELED with no purchase unless the caller's own call lets the
 * next one be paid, or pending. Owned purchases, acknowledge, consume and history work on what
 * was bought.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore extends Binder {
    static final String PACKAGE = "com.android.vending";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_NOT_OWNED = 8;
    private static final int PURCHASED = 0;
    private static final int PENDING = 4;

    private final Application app;
    private final Map<String, JSONObject> catalogue = new HashMap<>();
    private final List<JSONObject> owned = new ArrayList<>();
    private final List<JSONObject> history = new ArrayList<>();
    private Integer nextCheckoutState;

    private PlayStore(Application app) {
        this.app = app;
    }

    /** Installs the Play Store with its billing service on the host. */
    public static PlayStore install(Application app) {
        PlayStore store = new PlayStore(app);
        shadowOf(app.getPackageManager()).addPackage(PACKAGE);
        ComponentName component = new ComponentName(PACKAGE, "com.android.vending.billing.InAppBillingService");
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PACKAGE);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = PACKAGE;
        resolveInfo.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(intent).setComponent(component), component, store);
        return store;
    }

    /** Adds a product ("inapp" or "subs") to the catalogue. */
    public synchronized PlayStore sell(String sku, String type, String price, String title) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("type", type)
                .put("price", price).put("title", title).put("description", title));
        return this;
    }

    /** Lets the next checkout be paid. */
    public synchronized void payNextCheckout() {
        nextCheckoutState = PURCHASED;
    }

    /** Lets the next checkout end in a pending payment. */
    public synchronized void leaveNextCheckoutPending() {
        nextCheckoutState = PENDING;
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.android.vending.billing.IInAppBillingService");
        data.readInt(); // API version
        String packageName = data.readString();
        reply.writeNoException();
        try {
            switch (code) {
                case 1: // isBillingSupported
                case 10:
                    reply.writeInt(OK);
                    return true;
                case 2: // getSkuDetails
                case 901:
                    String type = data.readString();
                    writeBundle(reply, skuDetails(type, readBundle(data).getStringArrayList("ITEM_ID_LIST")));
                    return true;
                case 3: // getBuyIntent
                case 8:
                    writeBundle(reply, checkout(packageName, data.readString(), data.readString()));
                    return true;
                case 4: // getPurchases
                case 11:
                    writeBundle(reply, purchases(owned, data.readString()));
                    return true;
                case 9: // getPurchaseHistory
                    writeBundle(reply, purchases(history, data.readString()));
                    return true;
                case 5: // consumePurchase
                    reply.writeInt(consume(data.readString()));
                    return true;
                case 12:
                    writeBundle(reply, response(consume(data.readString())));
                    return true;
                case 902: // acknowledgePurchase
                    writeBundle(reply, response(acknowledge(data.readString())));
                    return true;
                default:
                    throw new RemoteException("unknown transaction " + code);
            }
        } catch (JSONException e) {
            throw new RemoteException(e.toString());
        }
    }

    private Bundle skuDetails(String type, List<String> skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            JSONObject product = catalogue.get(sku);
            if (product != null && type.equals(product.optString("type"))) {
                details.add(product.toString());
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private Bundle checkout(String packageName, String sku, String type) throws JSONException {
        JSONObject product = catalogue.get(sku);
        if (product == null || !type.equals(product.optString("type"))) {
            return response(ITEM_UNAVAILABLE);
        }
        // Unlike the real Play Store, whose BUY_INTENT opens its checkout screen, this stub shows
        // no screen: the result is broadcast straight away on the main looper, and BUY_INTENT is
        // an empty PendingIntent.
        final Intent result = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        if (nextCheckoutState == null) {
            result.putExtra("RESPONSE_CODE", USER_CANCELED);
        } else {
            int number = history.size() + 1;
            JSONObject purchase = new JSONObject().put("orderId", "GPA.0000-" + number)
                    .put("packageName", packageName).put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", nextCheckoutState).put("purchaseToken", "token-" + number)
                    .put("acknowledged", false);
            nextCheckoutState = null;
            owned.add(purchase);
            history.add(purchase);
            result.putExtra("RESPONSE_CODE", OK);
            result.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", list(purchase.toString()));
            // The real service signs each purchase's data with the developer's key; this stub
            // always sends the fixed string "signature", so a check against a real key would fail.
            result.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", list("signature"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(result);
            }
        });
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    private Bundle purchases(List<JSONObject> purchases, String type) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            String sku = purchase.optString("productId");
            if (type.equals(catalogue.get(sku).optString("type"))) {
                skus.add(sku);
                data.add(purchase.toString());
                signatures.add("signature");
            }
        }
        Bundle bundle = response(OK);
        // Every matching purchase goes into one bundle with no INAPP_CONTINUATION_TOKEN, whereas
        // the real service can split a long list across several calls.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private int consume(String token) {
        JSONObject purchase = owned(token);
        if (purchase == null) {
            return ITEM_NOT_OWNED;
        }
        owned.remove(purchase);
        return OK;
    }

    private int acknowledge(String token) throws JSONException {
        JSONObject purchase = owned(token);
        if (purchase == null) {
            return ITEM_NOT_OWNED;
        }
        purchase.put("acknowledged", true);
        return OK;
    }

    private JSONObject owned(String token) {
        for (JSONObject purchase : owned) {
            if (purchase.optString("purchaseToken").equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static ArrayList<String> list(String item) {
        ArrayList<String> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }

    private static void writeBundle(Parcel reply, Bundle bundle) {
        reply.writeInt(1);
        bundle.writeToParcel(reply, 0);
    }
}
