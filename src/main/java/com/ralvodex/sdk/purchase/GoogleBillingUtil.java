/*
 * Wraps the Play Billing client in a process-wide singleton that loads product details, starts
 * purchase flows, acknowledges and optionally consumes purchases, and passes each outcome to
 * listeners the caller registers. Callers first set SKU lists, listeners and flags through the
 * chained setters, then call build. build creates the client once with the application context
 * and, if it is already connected, queries in-app and subscription details and owned in-app
 * purchases; otherwise ensureConnected opens a connection whose success callback runs the same
 * queries. The details land in skuDetailsMap, which purchaseInApp and purchaseSubs read, so
 * purchases report an error until a details query has answered. Separately, queryUnConsumeOrders
 * and validateSubscription post AES-encrypted JSON to a backend and parse encrypted replies, and
 * subscription answers are cached per SKU for the current day.
 */
package com.ralvodex.sdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ralvodex.sdk.purchase.config.CacheManager;
import com.ralvodex.sdk.purchase.config.SdkConfig;
import com.ralvodex.sdk.purchase.crypto.AesUtil;
import com.ralvodex.sdk.purchase.http.HttpCall;
import com.ralvodex.sdk.purchase.http.HttpCallback;
import com.ralvodex.sdk.purchase.http.HttpClient;
import com.ralvodex.sdk.purchase.http.HttpResponse;
import com.ralvodex.sdk.purchase.playservices.PlayServicesHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @apiNote GooglePlay计费API工具类
 * @apiNote 使用步骤如下:
 * <table>
 * <tr><th>步骤</th><th>描述</th></tr>
 * <tr><td>1</td><td>创建单例对象{@link #getInstance()}</td></tr>
 * <tr><td>2</td><td>初始化{@link #build(Context)}</td></tr>
 * <tr><td>3</td><td>设置回调接口{@link #setOnQueryFinishedListener(OnQueryFinishedListener)}</td></tr>
 * <tr><td>4</td><td>设置回调接口{@link #setOnPurchaseFinishedListener(OnPurchaseFinishedListener)}</td></tr>
 * <tr><td>5</td><td>设置回调接口{@link #setOnConsumeFinishedListener(OnConsumeFinishedListener)}</td></tr>
 * <tr><td>6</td><td>设置回调接口{@link #setOnStartSetupFinishedListener(OnStartSetupFinishedListener)}</td></tr>
 * </table>
 */
public class GoogleBillingUtil {

    /**
     * Created eagerly. It also serves as the lock in build and is what every setter returns, so
     * configuration calls can be chained.
     */
    private static final GoogleBillingUtil instance = new GoogleBillingUtil();
    /**
     * Stays null until build finds Play services available, so every operation checks it before
     * use.
     */
    private BillingClient billingClient;
    /**
     * Kept after the client is built so that later build calls can set a new purchases listener on
     * it; the client itself is built only once.
     */
    private BillingClient.Builder billingBuilder;
    private OnStartSetupFinishedListener setupListener;
    private OnQueryFinishedListener queryListener;
    private OnPurchaseFinishedListener purchaseListener;
    private OnConsumeFinishedListener consumeListener;
    private OnQueryUnConsumeOrderListener unConsumeOrderListener;
    private OnQueryHistoryQurchaseListener historyListener;
    private Context appContext;
    /**
     * When true, handlePurchase consumes in-app purchases right after it starts their
     * acknowledgement.
     */
    private boolean autoConsumeAsync = false;
    /**
     * When set, purchase updates are also handed to its verifyPurchase after the purchase listener
     * has been called.
     */
    private VerifyPurchaseUtil autoVerifyPurchase;
    /**
     * Package-visible. Gates every logDebug call and also turns off both reading and writing of
     * the subscription cache in validateSubscription.
     */
    boolean debug = false;
    /**
     * Null until setInAppSKUS is called. The order of this list defines the positions used by
     * findSkuPosition and getInAppSkuByPosition, and it is the list sent in the in-app details
     * query.
     */
    private List<String> inAppSkus = null;
    /**
     * The subscription counterpart of inAppSkus, filled by setSubsSKUS and used the same way for
     * SUBS queries and positions.
     */
    private List<String> subsSkus = null;

    /**
     * Keyed by SKU id and filled only by MySkuDetailsResponseListener. Entries are added but never
     * removed, and the first answer stored for a SKU is kept.
     */
    HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Day stamp put in front of cached subscription answers, so a cache entry counts only while
     * the local date is unchanged.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 版本号
     *
     * @return SDK版本
     */
    public String getVersion() {
        // The same string is logged by build and sent as sdkVersion in both backend requests.
        return "2.0.0";
    }

    /**
     * Private so that getInstance is the only way to reach the object.
     */
    private GoogleBillingUtil() {
    }

    /**
     * 获取GoogleBillingUtil实例
     *
     * @return 需要使用{@link #setOnQueryFinishedListener(OnQueryFinishedListener)}和{@link #setOnPurchaseFinishedListener(OnPurchaseFinishedListener)}和{@link #setOnConsumeFinishedListener(OnConsumeFinishedListener)}和{@link #build(Context)}初始化
     */
    public static GoogleBillingUtil getInstance() {
        return instance;
    }

    /**
     * build()需要在查询或者购买前调用，调用后会自动调用queryInventoryInApp()以及queryInventorySubs()从服务器获取商品列表，所以在回调接口{@link OnStartSetupFinishedListener#onSetupSuccess()}中调用购买和查询，否则可能会出错
     *
     * @param context
     */
    public GoogleBillingUtil build(Context context) {
        // Logged only if debug is already on, so setDebugAble must be called before build for this
        // line to appear.
        logDebug("YiFans Google Purchase SDK Version: " + getVersion());
        // Double-checked creation: the client is built at most once, however often build is
        // called.
        if (billingClient == null) {
            synchronized (instance) {
                if (billingClient == null) {
                    // Keeps the application context rather than the caller's context, so the
                    // singleton does not hold on to an activity. CacheManager uses this context
                    // later.
                    appContext = context.getApplicationContext();
                    // Without Play services the client stays null. The setup listener gets
                    // onSetupError, and later calls report their null-client errors.
                    if (PlayServicesHelper.isPlayServicesAvailable(appContext)) {
                        billingBuilder = BillingClient.newBuilder(appContext);
                        // MyPurchasesUpdatedListener receives the results of every launched
                        // purchase flow. enablePendingPurchases is what lets PENDING purchases
                        // reach that listener.
                        billingClient = billingBuilder
                                .setListener(new MyPurchasesUpdatedListener())
                                .enablePendingPurchases()
                                .build();
                    } else {
                        if (debug) {
                            logDebug("\u8b66\u544a:GooglePlay\u670d\u52a1\u5904\u4e8e\u4e0d\u53ef\u7528\u72b6\u6001\uff0c\u8bf7\u68c0\u67e5");
                        }
                        if (setupListener != null) {
                            setupListener.onSetupError();
                        }
                    }
                } else {
                    // A second build call made while another thread built the client only replaces
                    // the listener on the stored builder.
                    billingBuilder.setListener(new MyPurchasesUpdatedListener());
                }
            }
        } else {
            // On any later build call the existing client is kept and only the builder gets a
            // fresh listener.
            billingBuilder.setListener(new MyPurchasesUpdatedListener());
        }
        // If the client is already ready, the queries run here. Otherwise ensureConnected starts
        // the connection and the queries run from its success callback, which is also the only
        // place that calls onSetupSuccess.
        synchronized (instance) {
            if (ensureConnected()) {
                queryInventoryInApp();
                queryInventorySubs();
                queryPurchasesInApp();
            }
        }
        return instance;
    }

    /**
     * Counts disconnects in a row. It is reset whenever setup finishes and after the third
     * disconnect.
     */
    int setupRetryCount = 0;

    /**
     * Returns true only when the client exists and is ready. When it is not ready, it starts an
     * asynchronous connection and returns false at once, so callers give up on that attempt and
     * the setup callback reruns the queries.
     */
    public boolean ensureConnected() {
        if (billingClient == null) {
            logDebug("\u521d\u59cb\u5316\u5931\u8d25:mBillingClient==null");
            return false;
        } else if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Any finished setup, successful or not, clears the disconnect count.
                    setupRetryCount = 0;
                    int response = billingResult.getResponseCode();
                    // On success the detail and purchase queries run before the listener hears
                    // onSetupSuccess, although their answers still arrive asynchronously.
                    if (response == BillingClient.BillingResponseCode.OK) {
                        queryInventoryInApp();
                        queryInventorySubs();
                        queryPurchasesInApp();
                        if (setupListener != null) {
                            setupListener.onSetupSuccess();
                        }
                    } else {
                        // Any code other than OK is forwarded as the billing response code through
                        // onSetupFail.
                        logDebug("\u521d\u59cb\u5316\u5931\u8d25:onError:code=" + response);
                        if (setupListener != null) {
                            setupListener.onSetupFail(response);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Example: the first and second disconnects reconnect at once (count 1 and 2).
                    // The third makes the count 3, which is above 2, so the count resets to 0 and
                    // onSetupError fires.
                    setupRetryCount++;
                    if (setupRetryCount > 2) {
                        setupRetryCount = 0;
                        logDebug("\u521d\u59cb\u5316\u5931\u8d25:onBillingServiceDisconnected");
                        if (setupListener != null) {
                            setupListener.onSetupError();
                        }
                    } else {
                        // Reconnects through the same method, so this retry uses the same
                        // callbacks and counter.
                        ensureConnected();
                    }
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Called for each owned purchase found by queryPurchases and for each PURCHASED update. If the
     * purchase is not yet acknowledged, it starts an acknowledgement and only logs the result; the
     * optional consume is started separately and is not chained after the acknowledgement.
     */
    private void handlePurchase(final Purchase purchase) {
        logDebug(purchase.toString());
        if (!purchase.isAcknowledged()) { // 确认无误可用
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // Logs only the first SKU of the purchase with the acknowledgement response
                    // code.
                    logDebug(purchase.getSkus().get(0) + "_[acknowledgePurchase]: " + billingResult.getResponseCode());
                }
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }

        // 只有内购商品会被自动消耗
        if (BillingClient.SkuType.INAPP.equals(getSkuType(purchase.getSkus().get(0))) && autoConsumeAsync) {
            consumeAsync(purchase.getPurchaseToken());
        }
    }

    /**
     * 获取商品详情列表(内购商品)
     */
    public void queryInventoryInApp() {
        querySkuDetails(BillingClient.SkuType.INAPP);
    }

    /**
     * 获取商品详情列表（订阅商品）
     */
    public void queryInventorySubs() {
        querySkuDetails(BillingClient.SkuType.SUBS);
    }

    /**
     * Runs only if the client is ready now; otherwise the request is dropped and the setup success
     * callback later reruns both queries.
     */
    private void querySkuDetails(final String skuType) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    if (billingClient == null) {
                        // Reports onQueryError only for a missing client; exceptions in this block
                        // are just printed and reach no listener.
                        if (queryListener != null) queryListener.onQueryError();
                        return;
                    }

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // The list sent is whichever SKU list matches the type; any other type leaves
                    // the params builder without a list or type.
                    if (skuType.equals(BillingClient.SkuType.INAPP)) {
                        params.setSkusList(inAppSkus)
                                .setType(BillingClient.SkuType.INAPP);
                    } else if (skuType.equals(BillingClient.SkuType.SUBS)) {
                        params.setSkusList(subsSkus)
                                .setType(BillingClient.SkuType.SUBS);
                    }
                    // The response listener captures queryListener as it is now, so a query
                    // listener set after this call does not get this answer.
                    billingClient.querySkuDetailsAsync(params.build(),
                            new MySkuDetailsResponseListener(queryListener, skuType));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 查询商品列表后，通过从{@link OnQueryFinishedListener}获得详情列表，然后拼接SKUID，调用购买接口
     *
     * @param act   Activity
     * @param skuid 一次性购买 SKUID
     */
    public void purchaseInApp(Activity act, String skuid) {
        if (TextUtils.isEmpty(skuid)) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("skuid is null!");
            }
            return;
        }
        // The map stays empty until at least one details query has returned entries, for example
        // while setup is still running.
        if (skuDetailsMap == null || skuDetailsMap.isEmpty()) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("SDK init fail or SDK is initing!");
            }
            return;
        }

        SkuDetails skuDetail = skuDetailsMap.get(skuid);
        if (skuDetail == null) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("This skuid was't seted when sdk init!");
            }
            return;
        }

        // The type comes from the store's SkuDetails, unlike getSkuType, which uses the configured
        // lists.
        if (BillingClient.SkuType.INAPP.equals(skuDetail.getType())) {
            launchPurchaseFlow(act, skuDetail);
        } else {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("This skuid's type is not '" + BillingClient.SkuType.INAPP + "'!");
            }
        }
    }

    /**
     * 查询商品列表后，通过从{@link OnQueryFinishedListener}获得详情列表，然后拼接SKUID，调用购买接口
     *
     * @param act   Activity
     * @param skuid 订阅购买 SKUID
     */
    public void purchaseSubs(Activity act, String skuid) {
        if (TextUtils.isEmpty(skuid)) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("skuid is null!");
            }
            return;
        }
        if (skuDetailsMap == null || skuDetailsMap.isEmpty()) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("SDK init fail or SDK is initing!");
            }
            return;
        }

        SkuDetails skuDetail = skuDetailsMap.get(skuid);
        if (skuDetail == null) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("This skuid was not seted when sdk init!");
            }
            return;
        }

        if (BillingClient.SkuType.SUBS.equals(skuDetail.getType())) {
            launchPurchaseFlow(act, skuDetail);
        } else {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("This skuid's type is not '" + BillingClient.SkuType.SUBS + "'!");
            }
        }
    }

    /**
     * The purchase result does not come back from here; it arrives in MyPurchasesUpdatedListener.
     * If the client is not ready, a connection is started and the caller gets an error and must
     * try again.
     */
    private void launchPurchaseFlow(Activity act, SkuDetails skuDetail) {
        if (billingClient == null) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("SDK unavailable, BillingClient is null!");
            }
            return;
        }
        if (ensureConnected()) {
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetail)
                    .build();
            // The BillingResult that launchBillingFlow returns is not checked; failures show up
            // through the purchases listener.
            billingClient.launchBillingFlow(act, purchaseParams);
        } else {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("SDK unavailable, disconnected google play services!");
            }
        }
    }


    /**
     * @param token 商品购买后的消耗,只用于消耗商品，比如商城金币，系统在购买后会返回一个token字符串
     */
    public void consumeAsync(String token) {
        if (billingClient == null) {
            if (consumeListener != null) consumeListener.onConsumeFail(204, token);
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

        // The outcome arrives in MyConsumeResponseListener, which reports the token back.
        billingClient.consumeAsync(consumeParams, new MyConsumeResponseListener());
    }

    /**
     * 查询内购商品已购买列表，可直接从return获取结果
     *
     * @return List<Purchase>
     */
    public List<Purchase> queryPurchasesInApp() {
        // build calls this at startup so that owned in-app purchases are acknowledged and, if
        // enabled, consumed; there the returned list is discarded.
        return queryPurchases(BillingClient.SkuType.INAPP);
    }

    /**
     * 查询订阅商品已购买列表，可直接从return获取结果
     *
     * @return List<Purchase>
     */
    public List<Purchase> queryPurchasesSubs() {
        return queryPurchases(BillingClient.SkuType.SUBS);
    }

    /**
     * Synchronous. Returns null if the client is missing, not ready (a connection is then
     * started), or the answer is not OK. Otherwise every purchase passes through handlePurchase
     * before the list is returned, so even a plain query can acknowledge or consume.
     */
    private List<Purchase> queryPurchases(final String skuType) {
        logDebug("[queryPurchases] " + skuType);
        if (billingClient == null) {
            logDebug("SDK unavailable, BillingClient is null!");
            return null;
        } else if (!billingClient.isReady()) {
            ensureConnected();
            return null;
        } else {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
            if (purchasesResult != null && purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                if (purchasesList != null) {
                    logDebug("[queryPurchases] size= " + purchasesList.size());
                    for (Purchase purchase : purchasesList) {
                        handlePurchase(purchase);
                    }
                } else {
                    // Reached only when the list is null, so it always logs null as the size.
                    logDebug("[queryPurchases] size is " + (purchasesList != null ? purchasesList.size() : null));
                }
                return purchasesList;
            } else {
                return null;
            }
        }
    }

    /**
     * 查询内购商品历史购买，可从{@link OnQueryHistoryQurchaseListener}获取结果
     */
    public void queryHistoryInApp() {
        queryPurchaseHistory(BillingClient.SkuType.INAPP);
    }

    /**
     * 查询订阅商品历史购买，可从{@link OnQueryHistoryQurchaseListener}获取结果
     */
    public void queryHistorySubs() {
        queryPurchaseHistory(BillingClient.SkuType.SUBS);
    }

    /**
     * When the client is missing or not ready, no history callback is made at all; only a
     * connected client produces a response.
     */
    private void queryPurchaseHistory(final String skuType) {
        logDebug("[queryPurchaseHistoryAsync] " + skuType);
        if (billingClient == null) {
            logDebug("SDK unavailable, BillingClient is null!");
        } else if (!billingClient.isReady()) {
            ensureConnected();
        } else {
            billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                    int responseCode = billingResult.getResponseCode();
                    List<Purchase> purchases = null;
                    // The listener gets null purchases when the code is not OK or the store sent
                    // no records.
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                        purchases = new ArrayList<>();
                        for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                            try {
                                // Each history record is rebuilt as a Purchase from its JSON and
                                // signature. Records that fail to parse are printed and skipped,
                                // so the list can be shorter than the store's.
                                Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                                purchases.add(purchase);
                                logDebug("[queryPurchaseHistoryAsync] OrderId: " + purchase.getOrderId() + "\nPackageName:" + purchase.getPackageName() + "\nPurchaseTime:" + purchase.getPurchaseTime() + "\nPurchaseToken:" + purchase.getPurchaseToken() + "\nSku:" + purchase.getSkus().get(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (historyListener != null) {
                        historyListener.onPurchaseHistoryResponse(skuType, responseCode, purchases);
                    }
                }
            });
        }
    }

    /**
     * 返回已购买的订阅商品数量，出错时返回-1
     */
    public int getPurchasesSizeSubs() {
        // Returns -1 whenever queryPurchasesSubs returns null: no client, not yet connected (a
        // connection is then started), or an answer other than OK. This call also runs
        // handlePurchase on each subscription.
        List<Purchase> purchases = queryPurchasesSubs();
        if (purchases != null) return purchases.size();
        else return -1;
    }

    /**
     * 返回订阅商品列表中对应sku的位置
     *
     * @param sku
     * @return pos
     */
    public int getSubsPositionBySku(String sku) {
        return findSkuPosition(sku, BillingClient.SkuType.SUBS);
    }

    /**
     * 返回内购商品列表中对应sku的位置
     *
     * @param sku
     * @return
     */
    public int getInAppPositionBySku(String sku) {
        return findSkuPosition(sku, BillingClient.SkuType.INAPP);
    }

    /**
     * Returns the index in the configured list, or -1 if the list is unset, the SKU is absent, or
     * the type is neither INAPP nor SUBS. Example: with inAppSkus ["a","b"], asking for "b" as
     * INAPP returns 1.
     */
    private int findSkuPosition(String sku, String skuType) {
        if (skuType.equals(BillingClient.SkuType.INAPP) && inAppSkus != null) {
            int pos = 0;
            for (String skuInList : inAppSkus) {
                if (skuInList.equals(sku)) return pos;
                pos++;
            }
        } else if (skuType.equals(BillingClient.SkuType.SUBS) && subsSkus != null) {
            int pos = 0;
            for (String skuInList : subsSkus) {
                if (skuInList.equals(sku)) return pos;
                pos++;
            }
        }
        return -1;
    }

    /**
     * The runnable is not queued: when the client is not ready it is dropped and only the
     * connection attempt is started.
     */
    private void runWhenConnected(final Runnable runnable) {
        if (ensureConnected()) {
            runnable.run();
        }
    }


    /**
     * @return 返回订阅商品列表中对应position的sku字符串
     */
    public String getSubsSkuByPosition(int position) {
        // Out-of-range positions and an unset list both give null instead of throwing.
        if (position < 0 || (subsSkus == null) || (position >= subsSkus.size())) {
            return null;
        }
        return subsSkus.get(position);
    }

    /**
     * @return 返回内购商品列表中对应位置的sku字符串
     */
    public String getInAppSkuByPosition(int position) {
        if (position < 0 || (inAppSkus == null) || (position >= inAppSkus.size())) {
            return null;
        }
        return inAppSkus.get(position);
    }

    /**
     * 获取Sku类型
     *
     * @param sku
     * @return
     */
    public String getSkuType(String sku) {
        // INAPP is checked first, so a SKU found in both lists is treated as in-app; a SKU in
        // neither list gives null.
        if (inAppSkus != null && inAppSkus.contains(sku))
            return BillingClient.SkuType.INAPP; // 检查是否是内购类型商品
        if (subsSkus != null && subsSkus.contains(sku))
            return BillingClient.SkuType.SUBS;  // 检查是否是订阅类型商品
        return null;
    }

    /**
     * 查询本地获取的SKU对应的详情
     *
     * @param sku
     * @return
     */
    public SkuDetails getSkuDetail(String sku) {
        // Reads only the cached details; it returns null for SKUs whose details have not arrived
        // yet.
        if (skuDetailsMap == null) return null;
        try {
            return skuDetailsMap.get(sku);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询未消耗订单
     */
    public void queryUnConsumeOrders(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("packageName", context.getPackageName());
            json.put("platform", SdkConfig.platform);
            json.put("gaid", SdkConfig.gaid);
            json.put("appVersion", SdkConfig.appVersion);
            json.put("sdkVersion", getVersion());
            String reqData = json.toString();
            logDebug("queryUnConsumeOrders request: " + reqData);
            String reqSign = AesUtil.encrypt(reqData);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sign", reqSign);
            // The URL from SdkConfig goes through AesUtil.decrypt before the post, whereas
            // validateSubscription uses its URL as is.
            HttpClient.post(AesUtil.decrypt(SdkConfig.unConsumeOrdersUrl), jsonObject.toString(), new HttpCallback() {

                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        // The reply body is read as UTF-8, decrypted, then parsed; a failure at
                        // any step ends in onQueryUnConsumeFail with 203.
                        String respData = new String(response.body, "utf-8");
                        respData = AesUtil.decrypt(respData);
                        JSONObject respObj = new JSONObject(respData);
                        int respCode = respObj.optInt("code");
                        if (respCode == 200) {
                            JSONArray array = respObj.optJSONArray("data");
                            if (array != null && array.length() > 0) {
                                // Any element of data that is not a JSON object throws inside
                                // getJSONObject, and that throw is reported as code 203.
                                List<GooglePurchase> purchaseList = new ArrayList<>(array.length());
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObj = array.getJSONObject(i);
                                    if (jsonObj != null) {
                                        // Missing text fields become empty strings and missing
                                        // numbers become 0, through the opt getters.
                                        GooglePurchase purchase = new GooglePurchase();
                                        purchaseList.add(purchase);
                                        purchase.orderId = jsonObj.optString("orderId");
                                        purchase.productId = jsonObj.optString("productId");
                                        // The server field purchaseTimeMillis goes into
                                        // purchaseTime.
                                        purchase.purchaseTime = jsonObj.optLong("purchaseTimeMillis");
                                        purchase.purchaseToken = jsonObj.optString("purchaseToken");
                                        purchase.billingResponse = jsonObj.optInt("billingResponse", 0);
                                        purchase.purchaseState = jsonObj.optInt("purchaseState", 0);
                                        purchase.consumptionState = jsonObj.optInt("consumptionState", 0);
                                    }
                                }
                                if (unConsumeOrderListener != null) {
                                    unConsumeOrderListener.onQueryUnConsumeSuccess(respCode, purchaseList);
                                }
                            } else {
                                if (unConsumeOrderListener != null) {
                                    // A 200 reply with no entries still counts as success, but
                                    // with a null list instead of an empty one.
                                    unConsumeOrderListener.onQueryUnConsumeSuccess(respCode, null);
                                }
                            }
                        } else {
                            if (unConsumeOrderListener != null) {
                                unConsumeOrderListener.onQueryUnConsumeFail(respCode, respObj.optString("msg"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (unConsumeOrderListener != null) {
                            unConsumeOrderListener.onQueryUnConsumeFail(203, "response data error");
                        }
                    }
                }

                @Override
                public void onFailure(HttpCall call, final IOException e) {
                    logDebug("[onFailure]: " + e.getMessage());
                    if (unConsumeOrderListener != null) {
                        unConsumeOrderListener.onQueryUnConsumeFail(204, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (unConsumeOrderListener != null) {
                unConsumeOrderListener.onQueryUnConsumeFail(205, "request failed");
            }
        }
    }


    /**
     * 检查订阅商品是否有效
     * @param subSKU
     * @param purchaseToken
     * @param onQuerySubValidListener
     */
    public void isValidSubscription(String subSKU, String purchaseToken, final OnQuerySubValidListener onQuerySubValidListener) {
        // The public entry allows one delayed retry when the server answers with code 100.
        validateSubscription(subSKU, purchaseToken, onQuerySubValidListener, true);
    }

    /**
     * Empty SKU or token fails at once with 304. Outside debug mode, a cached answer from today
     * with code 200 is used and no request is sent. Otherwise the request is posted, and a 200
     * reply is reported and may be cached.
     */
    private void validateSubscription(@NonNull final String subSKU, @NonNull final String purchaseToken, @NonNull final OnQuerySubValidListener onQuerySubValidListener, final boolean canRetry) {
        if (TextUtils.isEmpty(subSKU) || TextUtils.isEmpty(purchaseToken)) {
            if (onQuerySubValidListener != null) {
                onQuerySubValidListener.onQuerySubValidFail(subSKU, 304, "subSKU or purchaseToken is null");
            }
            return;
        }
        try {
            // Captures the debug mode at call time, so the reply handler decides about caching
            // with the same mode as the cache lookup.
            final boolean isDebug = debug;
            boolean needHttpPost = true;
            // The key holds only the SKU, so on a given day a cached answer is returned for any
            // token of that SKU.
            final String rspCacheKey = "isValidSubscription_" + subSKU;
            final String currentDate = dateFormat.format(new Date());
            if (!isDebug && appContext != null) {
                try {
                    final String localCache = CacheManager.getInstance(appContext).get(rspCacheKey);
                    if (!TextUtils.isEmpty(localCache)) {
                        // The entry must split into exactly two parts: today's stamp, then the
                        // decrypted JSON. If the JSON itself contained the separator, the split
                        // gives more parts and the cache is ignored.
                        String[] items = localCache.split("00_oo");
                        if (items != null && items.length == 2 && currentDate.equals(items[0])) {
                            logDebug("[isValidSubscription] use today local cache --------------");
                            String localResponseJson = items[1];
                            logDebug("[isValidSubscription] local cache responseJson==>" + localResponseJson);
                            JSONObject respObj = new JSONObject(localResponseJson);
                            int respCode = respObj.optInt("code");
                            // Only 200 answers are ever written to the cache; any other cached
                            // code falls through to the HTTP request.
                            if (respCode == 200) {
                                GooglePurchase purchase = new GooglePurchase();
                                purchase.skuType = BillingClient.SkuType.SUBS;
                                purchase.productId = subSKU;
                                purchase.purchaseToken = purchaseToken;
                                JSONObject jsonObj = respObj.optJSONObject("data");
                                if (jsonObj != null) {
                                    purchase.orderId = jsonObj.optString("orderId");
                                    purchase.startTimeMillis = jsonObj.optLong("startTimeMillis");
                                    purchase.expiryTimeMillis = jsonObj.optLong("expiryTimeMillis");
                                    purchase.serverTimeMillis = jsonObj.optLong("serverTimeMillis");
                                    purchase.subPaymentState = jsonObj.optInt("paymentState");
                                    purchase.purchaseState = jsonObj.optInt("purchaseState", 0);
                                    purchase.autoRenewing = jsonObj.optBoolean("autoRenewing");
                                }
                                if (onQuerySubValidListener != null) {
                                    onQuerySubValidListener.onQuerySubValidFinish(purchase);
                                }
                                // This is the only path that skips the network request.
                                needHttpPost = false;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // Any error while reading or parsing the cache is swallowed, and the method then falls
            // back to the request.
            if (!needHttpPost) return;

            JSONObject json = new JSONObject();
            json.put("subscriptionId", subSKU);
            json.put("purchaseToken", purchaseToken);
            json.put("packageName", SdkConfig.packageName);
            json.put("appVersion", SdkConfig.appVersion);
            json.put("sdkVersion", getVersion());
            String reqData = json.toString();
            logDebug("[isValidSubscription] request: " + reqData);
            String reqSign = AesUtil.encrypt(reqData);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sign", reqSign);

            // The reply handlers below run through HttpClient's callback; this method returns
            // before they do.
            HttpClient.post(SdkConfig.subscriptionValidUrl, jsonObject.toString(), new HttpCallback() {
                @Override
                public void onFailure(HttpCall call, final IOException e) {
                    logDebug("[onFailure]: " + e.getMessage());
                    if (onQuerySubValidListener != null) {
                        onQuerySubValidListener.onQuerySubValidFail(subSKU, 204, e.getMessage());
                    }
                }

                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        // Decoding follows the same UTF-8, decrypt, parse steps as the
                        // unconsumed-orders reply.
                        String respContent = new String(response.body, "utf-8");
                        respContent = AesUtil.decrypt(respContent);
                        logDebug("[isValidSubscription] respContent aesDecrypt==>" + respContent);
                        JSONObject respObj = new JSONObject(respContent);
                        int respCode = respObj.optInt("code");

                        if (respCode == 200) {
                            GooglePurchase purchase = new GooglePurchase();
                            purchase.skuType = BillingClient.SkuType.SUBS;
                            purchase.productId = subSKU;
                            purchase.purchaseToken = purchaseToken;
                            JSONObject jsonObj = respObj.optJSONObject("data");
                            if (jsonObj != null) {
                                purchase.orderId = jsonObj.optString("orderId");
                                purchase.startTimeMillis = jsonObj.optLong("startTimeMillis");
                                purchase.expiryTimeMillis = jsonObj.optLong("expiryTimeMillis");
                                purchase.serverTimeMillis = jsonObj.optLong("serverTimeMillis");
                                purchase.subPaymentState = jsonObj.optInt("paymentState");
                                purchase.purchaseState = jsonObj.optInt("purchaseState", 0);
                                purchase.autoRenewing = jsonObj.optBoolean("autoRenewing");
                            }
                            if (onQuerySubValidListener != null) {
                                onQuerySubValidListener.onQuerySubValidFinish(purchase);
                            }
                            // The listener is called before caching. Only answers that isValidSub
                            // accepts and that carry an orderId are saved, as today's stamp, the
                            // separator and the decrypted text.
                            if (!isDebug && purchase.isValidSub() && !TextUtils.isEmpty(purchase.orderId)) {
                                CacheManager.getInstance(appContext).put(rspCacheKey, currentDate + "00_oo" + respContent);
                            }
                        } else if (respCode == 100 && canRetry) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(4000);
                                        validateSubscription(subSKU, purchaseToken, onQuerySubValidListener, false);
                                        // Logged after the retry call returns, that is, once the
                                        // second request has been sent.
                                        logDebug("[isValidSubscription] \u91cd\u8bd5\u8ba2\u9605\u67e5\u8be2\u8bf7\u6c42");
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            if (onQuerySubValidListener != null) {
                                onQuerySubValidListener.onQuerySubValidFail(subSKU, respCode, respObj.optString("msg"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (onQuerySubValidListener != null) {
                            onQuerySubValidListener.onQuerySubValidFail(subSKU, 203, "response data error");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (onQuerySubValidListener != null) {
                onQuerySubValidListener.onQuerySubValidFail(subSKU, 205, "request failed");
            }
        }
    }

    // ==========================Listener===================================

    private class MySkuDetailsResponseListener implements SkuDetailsResponseListener {
        private OnQueryFinishedListener mOnQueryFinishedListener = null;
        private String skuType = null;

        public MySkuDetailsResponseListener(OnQueryFinishedListener mOnQueryFinishedListener, String skuType) {
            this.mOnQueryFinishedListener = mOnQueryFinishedListener;
            this.skuType = skuType;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            int responseCode = billingResult.getResponseCode();
            try {
                if (skuDetailsMap == null) skuDetailsMap = new HashMap<>();
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Details for a SKU that is already present are not replaced, so refreshed
                        // store details for that SKU are ignored.
                        if (!skuDetailsMap.containsKey(skuDetails.getSku())) {
                            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mOnQueryFinishedListener == null) {
                if (debug)
                    logDebug("\u8b66\u544a:\u63a5\u6536\u5230\u67e5\u8be2\u5546\u54c1\u56de\u8c03\uff0c\u4f46\u67e5\u8be2\u5546\u54c1\u63a5\u53e3\u4e3aNull\uff0c\u8bf7\u8bbe\u7f6e\u8d2d\u4e70\u63a5\u53e3\u3002eg:setOnQueryFinishedListener()");
                return;
            }
            // onQuerySuccess fires only for OK with a non-null list; every other case goes to
            // onQueryFail with the raw list, which may be null.
            if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                mOnQueryFinishedListener.onQuerySuccess(skuType, skuDetailsList);
            } else {
                logDebug(responseCode + "\n" + billingResult.getDebugMessage());
                mOnQueryFinishedListener.onQueryFail(responseCode, skuType, skuDetailsList);
            }
        }
    }

    /**
     * Receives the results of purchase flows. If no purchase listener is set, the update is only
     * logged, so handlePurchase does not run and nothing is acknowledged here.
     */
    private class MyPurchasesUpdatedListener implements PurchasesUpdatedListener {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
            if (purchaseListener == null) {
                if (debug) {
                    logDebug("\u8b66\u544a:\u63a5\u6536\u5230\u8d2d\u4e70\u56de\u8c03\uff0c\u4f46\u8d2d\u4e70\u5546\u54c1\u63a5\u53e3\u4e3aNull\uff0c\u8bf7\u8bbe\u7f6e\u8d2d\u4e70\u63a5\u53e3\u3002eg:setOnPurchaseFinishedListener()");
                }
            } else {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (final Purchase purchase : purchases) {
                        // Only PURCHASED items are acknowledged or consumed. PENDING items are
                        // reported without handling, and any other state is skipped silently.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            handlePurchase(purchase);
                            // The listener hears onPurchaseCompleted after handlePurchase has
                            // started the acknowledgement, not after the acknowledgement finished.
                            purchaseListener.onPurchaseCompleted(responseCode, purchase);
                            if (autoVerifyPurchase != null && purchase != null) {
                                if (debug)
                                    logDebug("onPurchaseCompleted -> AutoVerifyPurchase");
                                autoVerifyPurchase.verifyPurchase(responseCode, purchase);
                            }
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            purchaseListener.onPurchasePending(responseCode, purchase);
                            if (autoVerifyPurchase != null && purchase != null) {
                                if (debug)
                                    logDebug("onPurchasePending -> AutoVerifyPurchase");
                                autoVerifyPurchase.verifyPurchase(responseCode, purchase);
                            }
                        }
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A cancel passes the store's list as is, which may be null; the verifier is
                    // only called with a non-null list.
                    purchaseListener.onPurchaseCanceled(responseCode, purchases);
                    if (autoVerifyPurchase != null && purchases != null) {
                        if (debug) logDebug("onPurchaseCanceled -> AutoVerifyPurchase");
                        autoVerifyPurchase.verifyPurchase(responseCode, purchases);
                    }
                } else {
                    // Every other response code ends up here, including errors such as an item
                    // already owned.
                    purchaseListener.onPurchaseFailed(responseCode, purchases);
                    if (autoVerifyPurchase != null && purchases != null) {
                        if (debug) logDebug("onPurchaseFailed -> AutoVerifyPurchase");
                        autoVerifyPurchase.verifyPurchase(responseCode, purchases);
                    }
                }
            }
        }
    }

    /**
     * Maps an OK result to onConsumeSuccess and any other code to onConsumeFail with the same
     * token.
     */
    private class MyConsumeResponseListener implements ConsumeResponseListener {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (consumeListener == null) {
                if (debug)
                    logDebug("\u8b66\u544a:\u63a5\u6536\u5230\u6d88\u8017\u5546\u54c1\u56de\u8c03\uff0c\u4f46\u6d88\u8017\u5546\u54c1\u63a5\u53e3\u4e3aNull\uff0c\u8bf7\u8bbe\u7f6e\u6d88\u8017\u5546\u54c1\u56de\u8c03\u63a5\u53e3\u3002eg:setOnConsumeFinishedListener()");
            } else {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    consumeListener.onConsumeSuccess(purchaseToken);
                } else {
                    consumeListener.onConsumeFail(responseCode, purchaseToken);
                }
            }
        }

    }

    //-------------------------Query Listener----------------------------------------------

    /**
     * 初始化回调接口
     */
    public interface OnStartSetupFinishedListener {
        /**
         * Fires only after a newly started connection succeeds and its queries have been started.
         */
        void onSetupSuccess();

        /**
         * Gets the billing response code of a setup that failed.
         */
        void onSetupFail(int responseCode);

        /**
         * Fires when Play services are unavailable at build, or after the third disconnect in a
         * row.
         */
        void onSetupError();
    }


    /**
     * 商品查询回调接口
     */
    public interface OnQueryFinishedListener {
        /**
         * Called once for each SKU type answered with OK; build triggers two, one for INAPP and
         * one for SUBS.
         */
        void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList);

        void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetailsList);

        /**
         * Raised only when the client is missing inside the details query.
         */
        void onQueryError();
    }

    /**
     * 已购买但未消耗的商品查询
     */
    public interface OnQueryUnConsumeOrderListener {
        /**
         * The list is null when the server returned no entries.
         */
        void onQueryUnConsumeSuccess(int respCode, List<GooglePurchase> purchaseList);

        /**
         * respCode is a server code or one of the local codes 203, 204 or 205.
         */
        void onQueryUnConsumeFail(int respCode, String msg);
    }

    /**
     * 历史购买商品查询
     */
    public interface OnQueryHistoryQurchaseListener {
        /**
         * purchases is null whenever the response is not OK or no records came back.
         */
        void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchases);
    }


    /**
     * 商品购买回调接口
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchasePending(int responseCode, Purchase purchase);

        void onPurchaseCanceled(int responseCode, List<Purchase> purchases);

        void onPurchaseFailed(int responseCode, List<Purchase> purchases);

        /**
         * Used for local checks that fail before any purchase flow is started.
         */
        void onPurchaseError(String msg);
    }

    /**
     * 商品消耗回调接口
     */
    public interface OnConsumeFinishedListener {
        /**
         * 消耗成功
         */
        void onConsumeSuccess(String purchaseToken);

        /**
         * responseCode is a billing response code, or 204 when no client exists.
         */
        void onConsumeFail(int responseCode, String purchaseToken);
    }

    /**
     * 订阅商品验证回调
     */
    public interface OnQuerySubValidListener {
        /**
         * The purchase always carries SUBS type, SKU and token; the server fields stay at defaults
         * if data was missing.
         */
        void onQuerySubValidFinish(GooglePurchase purchase);
        /**
         * respCode is a server code, or local 304, 203, 204 or 205.
         */
        void onQuerySubValidFail(String subSku, int respCode, String msg);
    }

    //------------------------------------------------------------------------------------

    /**
     * 商品查询回调接口
     *
     * @param listener
     * @return
     */
    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        // Set this before build: each details query captures the query listener at the moment it
        // is sent.
        queryListener = listener;
        return instance;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener purListener) {
        this.purchaseListener = purListener;
        return instance;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener conListener) {
        this.consumeListener = conListener;
        return instance;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        this.setupListener = listener;
        return instance;
    }

    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener unConsumeOrderListener) {
        this.unConsumeOrderListener = unConsumeOrderListener;
        return instance;
    }

    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener historyListener) {
        this.historyListener = historyListener;
        return instance;
    }

    /**
     * Also decides whether validateSubscription uses and fills its daily cache; debug mode always
     * goes to the server.
     */
    public GoogleBillingUtil setDebugAble(boolean debug) {
        this.debug = debug;
        return instance;
    }

    //---------------------中间初始化API-------------
    public GoogleBillingUtil setInAppSKUS(String[] inAppSKUs) {
        // Must be called before build, because the details queries started there send this list.
        this.inAppSkus = Arrays.asList(inAppSKUs);
        return instance;
    }

    public GoogleBillingUtil setSubsSKUS(String[] subsSKUS) {
        // Like setInAppSKUS, this must come before build so the SUBS details query has its list.
        this.subsSkus = Arrays.asList(subsSKUS);
        return instance;
    }

    /**
     * 是否在接收到内购商品购买成功后自动消耗商品，设置成false时需手动调用{@link #consumeAsync(String)}接口
     *
     * @param consumeAsync true or false
     * @return
     */
    public GoogleBillingUtil setAutoConsumeAsync(boolean consumeAsync) {
        // Applies only to SKUs listed through setInAppSKUS, and it also covers owned purchases
        // found by queryPurchases during build.
        this.autoConsumeAsync = consumeAsync;
        return instance;
    }

    /**
     * 自动校验交易，设置后会在购买回调之后自动调用VerifyPurchaseUtil的verifyPurchase
     *
     * @param autoVerifyPurchase verifyPurchaseUtil
     * @return
     */
    public GoogleBillingUtil setAutoVerifyPurchase(VerifyPurchaseUtil autoVerifyPurchase) {
        // Pass null to stop automatic verification; the update listener checks for null before
        // each call.
        this.autoVerifyPurchase = autoVerifyPurchase;
        return instance;
    }

    /**
     * 是否已经初始化
     *
     * @return 成功或失败
     */
    public boolean isReady() {
        // Unlike ensureConnected, this only reports the state and never starts a connection.
        return billingClient != null && billingClient.isReady();
    }

    /**
     * 是否自动消耗商品
     *
     * @return true or false
     */
    public boolean isAutoConsumeAsync() {
        return autoConsumeAsync;
    }

    private void logDebug(String msg) {
        if (debug) {
            // Logs at info level under a fixed tag, and only while debug is on.
            Log.i("SDK_YiFans_Billing", msg);
        }
    }
}
