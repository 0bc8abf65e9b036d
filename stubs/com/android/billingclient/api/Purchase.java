// Stand-in for Google Play Billing's Purchase: one owned product. Only tests create them (see BillingClient.testOwnedPurchases).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    final String type;
    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    boolean acknowledged;

    /** skuType is "inapp" or "subs"; purchaseState is PurchaseState.PURCHASED or PENDING. */
    public Purchase(String skuType, String sku, String purchaseToken, int purchaseState) {
        this.type = skuType;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }
}
