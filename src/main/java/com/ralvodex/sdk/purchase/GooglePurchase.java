package com.ralvodex.sdk.purchase;

/**
 * A purchase as the SDK's server reports it: an unconsumed order or the state of a subscription.
 */
public class GooglePurchase {
    public String skuType;
    public String productId;
    public String orderId;
    public String purchaseToken;
    public long purchaseTime;
    public long startTimeMillis;
    public long expiryTimeMillis;
    public long serverTimeMillis;
    public int purchaseState;
    public int consumptionState;
    public int billingResponse;
    public int subPaymentState;
    public boolean autoRenewing;

    /**
     * @return true when the subscription is paid (payment received or free trial) and expires after the server's time
     */
    public boolean isValidSub() {
        return (subPaymentState == 1 || subPaymentState == 2) && expiryTimeMillis > serverTimeMillis;
    }
}
