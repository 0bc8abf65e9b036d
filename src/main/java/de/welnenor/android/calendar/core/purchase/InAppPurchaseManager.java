/*
 * Wraps the Play Billing client to buy products, read prices, check ownership and consume
 * purchases, and reports outcomes through PurchaseCallback. Each public method builds a
 * BillingClient, connects asynchronously and does its work inside nested listener callbacks,
 * closing the client at the end. requestPurchase stores the activity, product and caller in fields
 * because the purchase result arrives later through onPurchasesUpdated, which passes it to
 * handleResponse. handleResponse grants pro features, acknowledges the purchase and notifies the
 * stored caller. Every method except hasProduct replaces the shared billingClient field, so
 * overlapping calls on one instance act on whichever client was built last.
 */
package de.welnenor.android.calendar.core.purchase;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Every client built here registers this instance as its purchases listener, so purchase results
 * from any of them reach onPurchasesUpdated.
 */
public class InAppPurchaseManager implements PurchasesUpdatedListener {

    /**
     * Request codes passed as the first argument of PurchaseCallback.callback, so a receiver can
     * tell which operation answered.
     */
    public static int REQUEST_PURCHASE = 1;
    public static int REQUEST_UPDATE_STATE = 2;
    public static int REQUEST_CONSUME_PRODUCT = 3;
    /**
     * Has no initializer, so it holds 0 unless assigned elsewhere; 0 is also the code getPrice
     * passes with a price.
     */
    public static int REQUEST_HAS_PRODUCT;


    /**
     * Set by requestPurchase (getPrice sets only activity and product) and read by handleResponse
     * when the purchase result arrives, so a later call on the same instance replaces them.
     */
    Activity activity;
    InAppProduct product;
    PurchaseCallback caller;

    /**
     * Connects, queries the store details for the product's SKU under its type, and launches the
     * purchase screen for the matching entry. The launch result goes to handleResponse without a
     * purchase list, where only error codes are acted on. The actual purchase outcome comes later
     * through onPurchasesUpdated.
     */
    public void requestPurchase(final Activity activity, final InAppProduct product, PurchaseCallback caller) {
        this.activity = activity;
        this.product = product;
        this.caller = caller;
        // Pending purchases are enabled, so a purchase can be reported as pending rather than
        // PURCHASED; containsCompletedPurchase treats that as not completed.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();

                // Make sure code is ok
                if (responseCode == BillingClient.BillingResponseCode.OK) {

                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(product.getType()).setSkusList(Arrays.asList(product.getSku())).build();

                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult1, List<SkuDetails> list) {
                            // Only a detail whose SKU and type both match the product launches the
                            // flow. If none matches, nothing further happens and the client stays
                            // open.
                            for (SkuDetails skuDetails : list) {
                                if (skuDetails.getSku().equals(product.getSku()) && skuDetails.getType().equals(product.getType())) {
                                    // launchBillingFlow returns at once and says only whether the
                                    // purchase screen could be shown.
                                    BillingResult responseCode1 = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                                    // Passing false means an OK result is ignored here; only error
                                    // codes such as ITEM_ALREADY_OWNED are handled at this point.
                                    handleResponse(responseCode1, null, false);
                                    break;
                                }


                            }
                        }

                    });
                } else {
                    // A setup failure shows the response code as a toast, and the caller is not
                    // called back.
                    Toast.makeText(activity.getApplicationContext(), "BILLING UNAVAILABLE: " + responseCode, Toast.LENGTH_LONG).show();
                    Toast.makeText(activity.getApplicationContext(), "BILLING UNAVAILABLE: " + responseCode, Toast.LENGTH_LONG).show();
                }
            }

            // A dropped connection is ignored: no reconnection is attempted and no callback is
            // made.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Looks up the formatted price of one product and passes it to caller.callback(0, price)
     * through the String overload. Unlike requestPurchase, it does not store the caller. If setup
     * fails or no price can be read, the caller receives nothing.
     */
    public void getPrice(final Activity activity, final InAppProduct product, PurchaseCallback caller) {

        this.activity = activity;
        this.product = product;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    final ArrayList<String> skuList = new ArrayList<>();
                    skuList.add(product.getSku());
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(product.getType()).build();

                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        // report the price of the first sku detail that delivers one
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // A failed query closes the client without telling the caller.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                String price;
                                // The first detail whose price reads without an exception wins; an
                                // exception moves on to the next detail.
                                for (SkuDetails skuDetail : skuDetailsList) {
                                    try {
                                        price = skuDetail.getPrice();
                                        caller.callback(0, price);
                                        // Closes whatever client the shared field holds at this
                                        // moment.
                                        tryCloseBillingClient();
                                        return;
                                    } catch (Exception eee) {
                                        // ignoring result
                                    }
                                }
                                // Reached only when no detail yielded a price; the client is
                                // closed and the caller gets no answer.
                                tryCloseBillingClient();
                            } else {
                                tryCloseBillingClient();
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Closes the client in the shared field; any exception from endConnection is swallowed so
     * cleanup cannot break the callback path.
     */
    private void tryCloseBillingClient() {
        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Overload for a client held in a local variable, used by hasProduct so that its own client,
     * not the shared one, is closed.
     */
    private void tryCloseBillingClient(BillingClient billingClient) {
        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Acknowledges each purchase that is PURCHASED and not yet acknowledged; pending and already
     * acknowledged purchases are skipped. The result is ignored, and an exception on one purchase
     * is caught so the rest are still processed. A null list, as on the launchBillingFlow path,
     * does nothing.
     */
    private void acknowledgePurchase(List<Purchase> purchaseList) {
        if (purchaseList == null) {
            return;
        }
        for (Purchase purchase : purchaseList) {
            try {
                // make sure to acknowledge purchase for "non consumable" products
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams ack = AcknowledgePurchaseParams
                            .newBuilder().setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // Uses the shared client, so callers must invoke this before closing it.
                    billingClient.acknowledgePurchase(ack, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        }
                    });
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Shared client for requestPurchase, getPrice, consume and consumeDonations. Each of them
     * replaces it, and acknowledgePurchase and tryCloseBillingClient() act on whatever it holds at
     * that moment.
     */
    BillingClient billingClient = null;

    /**
     * True only if some purchase is PURCHASED and lists the requested SKU. A null list or null
     * product gives false, and a pending purchase does not count.
     */
    private boolean containsCompletedPurchase(List<Purchase> purchaseList, InAppProduct requestedProduct) {
        if (purchaseList == null || requestedProduct == null) {
            return false;
        }
        for (Purchase purchase : purchaseList) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getSkus().contains(requestedProduct.getSku())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a billing result using the product, activity and caller stored by requestPurchase.
     * isOnPurchasesUpdated separates a real purchase result from the launchBillingFlow result; an
     * OK result is acted on only in the former case. Example: an OK update with a PURCHASED entry
     * for CalendarWidgetPro enables that product, acknowledges it, clears settings, reports
     * (REQUEST_PURCHASE, 1) and closes the client.
     */
    private void handleResponse(BillingResult billingResult, List<Purchase> purchaseList, boolean isOnPurchasesUpdated) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK update without a completed purchase of the stored product, such as a pending
            // one, only closes the client, and the caller is not notified.
            if (isOnPurchasesUpdated && !containsCompletedPurchase(purchaseList, product)) {
                tryCloseBillingClient();
            } else if (isOnPurchasesUpdated) {
                // Five products are mapped to enableProVersion here. Any other product, such as a
                // donation, skips this step but is still acknowledged and reported as purchased
                // below.
                if (product.getSku().equals(InAppProduct.CalendarWidgetPro.getSku())) {
                    Utility.enableProVersion(activity, InAppProduct.CalendarWidgetPro);
                } else if (product.getSku().equals(InAppProduct.CalendarWidgetProForHomescreenWidget.getSku())) {
                    Utility.enableProVersion(activity, InAppProduct.CalendarWidgetProForHomescreenWidget);
                } else if (product.getSku().equals(InAppProduct.CalendarWidgetProForNotificationWidget.getSku())) {
                    Utility.enableProVersion(activity, InAppProduct.CalendarWidgetProForNotificationWidget);
                } else if (product.getSku().equals(InAppProduct.TaskSubscriptionOneYear.getSku())) {
                    Utility.enableProVersion(activity, InAppProduct.TaskSubscriptionOneYear);
                } else if (product.getSku().equals(InAppProduct.CalendarWidgetProAndTaskSubscriptionOneYear.getSku())) {
                    Utility.enableProVersion(activity, InAppProduct.CalendarWidgetProAndTaskSubscriptionOneYear);
                }
                // Runs before tryCloseBillingClient below, because acknowledging needs the shared
                // client still open.
                acknowledgePurchase(purchaseList);
                SettingsManager.getInstance().clearAllSettings();
                // Integer 1 means bought, matching the values updatePurchaseState and hasProduct
                // use.
                caller.callback(REQUEST_PURCHASE, 1);
                tryCloseBillingClient();
            }
        } else {

            // The store already holds this product, so the feature is granted without a new
            // purchase. This branch maps four products, leaves out the combined subscription, and
            // still reports (REQUEST_PURCHASE, 1).
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // just enabled here
                if (product.getSku().equals(InAppProduct.CalendarWidgetPro.getSku())) {
                    Utility.enableProVersion(activity, InAppProduct.CalendarWidgetPro);
                } else if (product.getSku().equals(InAppProduct.CalendarWidgetProForHomescreenWidget.getSku())) {
                    Utility.enableProVersion(activity, InAppProduct.CalendarWidgetProForHomescreenWidget);
                } else if (product.getSku().equals(InAppProduct.CalendarWidgetProForNotificationWidget.getSku())) {
                    Utility.enableProVersion(activity, InAppProduct.CalendarWidgetProForNotificationWidget);
                } else if (product.getSku().equals(InAppProduct.TaskSubscriptionOneYear.getSku())) {
                    Utility.enableProVersion(activity, InAppProduct.TaskSubscriptionOneYear);
                }
                caller.callback(REQUEST_PURCHASE, 1);
            } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                Toast.makeText(activity.getApplicationContext(), "BILLING_UNAVAILABLE", Toast.LENGTH_LONG).show();
            } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                Toast.makeText(activity.getApplicationContext(), "SERVICE_UNAVAILABLE", Toast.LENGTH_LONG).show();
            }
            // Runs for every non-OK code. On the launchBillingFlow path the list is null, so this
            // step only closes the client.
            acknowledgePurchase(purchaseList);
            tryCloseBillingClient();
        }
    }

    /**
     * Billing library entry point for purchase results; it always passes true, so the result is
     * treated as a real purchase update.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        handleResponse(billingResult, list, true);
    }


    // finds out which products are paid. 0 = not bought, 1 = bought
    public void updatePurchaseState(final Activity activity, final PurchaseCallback callback) {
        // Checks these seven products; donations are not included. Each check runs hasProduct with
        // its own client, so the answers arrive asynchronously and may come in any order.
        final InAppProduct[] products = new InAppProduct[]{InAppProduct.CalendarWidgetPro,
                InAppProduct.CalendarWidgetProAndTaskSubscriptionOneYear,
                InAppProduct.CalendarWidgetProForHomescreenWidget,
                InAppProduct.CalendarWidgetProForNotificationWidget,
                InAppProduct.TaskSubscriptionOneYear,
                InAppProduct.CalendarWidgetProWithTaskIntegration,
                InAppProduct.TaskIntegration};

        for (final InAppProduct product : products) {
            hasProduct(activity, product, new PurchaseCallback() {
                @Override
                public void callback(int requestCode, int result) {
                    // Reads this product's stored flag from the general settings, defaulting to
                    // "false" when absent, and compares it with the store's answer to detect a
                    // change.
                    boolean availableForPurchase = Boolean.valueOf(SettingsManager.getInstance().loadSetting(activity.getApplicationContext(), Constants.GENERAL_SETTINGS, product, Boolean.FALSE.toString()));
                    // Example: stored "true" with store answer 0 gives changes = true, so the
                    // product is disabled and reported. Stored "false" with answer 1 also counts
                    // as a change. Matching values do not.
                    boolean changes = (availableForPurchase && result == 0 || (!availableForPurchase && result == 1));

                    if (result == 0) {
                        if (changes) {
                            Utility.disableProVersion(activity, product);
                        }
                    } else if (result == 1) {
                        // Re-enables on every answer of 1, even when nothing changed; only the
                        // disable step depends on changes.
                        Utility.enableProVersion(activity, product);
                    }

                    // changed?
                    if (changes) {
                        // Called once per changed product, so one updatePurchaseState can produce
                        // several calls or none.
                        callback.callback(REQUEST_UPDATE_STATE, 1);
                    }
                }

                // hasProduct never uses the String overload, so it is left empty.
                @Override
                public void callback(int requestCode, String result) {

                }
            });
        }
    }

    /**
     * Answers 1 if the store lists a PURCHASED purchase containing the product's SKU and 0
     * otherwise, each time with REQUEST_HAS_PRODUCT. A local client is used instead of the shared
     * field, so the parallel checks started by updatePurchaseState do not close each other's
     * connections.
     */
    public void hasProduct(Activity activity, final InAppProduct product, final PurchaseCallback callback) {

        final BillingClient billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Queries only purchases of the product's own type, so subscriptions and
                    // one-time items are looked up separately.
                    billingClient.queryPurchasesAsync(product.getType(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            try {
                                if (list == null || list.size() == 0) {
                                    callback.callback(REQUEST_HAS_PRODUCT, 0);
                                } else {
                                    for (Purchase purchase : list) {
                                        Iterator<String> iterator = purchase.getSkus().iterator();
                                        while (iterator.hasNext()) {
                                            String skuId = iterator.next();
                                            if (skuId.equals(product.getSku())) {
                                                // A matching but pending purchase does not count,
                                                // and the search continues in case another purchase
                                                // of the SKU is completed.
                                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                    callback.callback(REQUEST_HAS_PRODUCT, 1);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    callback.callback(REQUEST_HAS_PRODUCT, 0);
                                }
                            } finally {
                                // The finally block closes this local client even if the callback
                                // throws.
                                tryCloseBillingClient(billingClient);
                            }
                        }
                    });
                } else {
                    // A setup failure reports the product as not owned, which makes
                    // updatePurchaseState disable it if its stored flag was "true".
                    tryCloseBillingClient(billingClient);
                    callback.callback(REQUEST_HAS_PRODUCT, 0); // 0: false
                }

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /*
     * Consumes already purchased donations
     */
    public void consumeDonations(Activity activity, final PurchaseCallback callback) {
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            try {
                                if (list == null || list.size() == 0) {
                                    callback.callback(REQUEST_HAS_PRODUCT, 0);
                                } else {
                                    for (Purchase purchase : list) {
                                        for (String skuId : purchase.getSkus()) {
                                            // Substring match: any SKU containing "donation"
                                            // qualifies, for example "donation3".
                                            if (skuId.contains("donation")) {
                                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                                                        @Override
                                                        public void onConsumeResponse(BillingResult billingResult, String s) {
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                    callback.callback(REQUEST_HAS_PRODUCT, 0);
                                }
                            } finally {
                                // Closes the shared client once the query callback ends, whichever
                                // branch ran.
                                tryCloseBillingClient();
                            }
                        }
                    });
                } else {
                    tryCloseBillingClient();
                    callback.callback(REQUEST_HAS_PRODUCT, 0); // 0:false
                }

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Consumes each PURCHASED purchase of the product's type that lists its SKU. Whenever setup
     * fails or the query answers, the caller receives (REQUEST_CONSUME_PRODUCT, 0).
     */
    public void consume(Activity activity, final InAppProduct product, final PurchaseCallback callback) {
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(product.getType(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            try {
                                if (list == null || list.size() == 0) {
                                    callback.callback(REQUEST_CONSUME_PRODUCT, 0);
                                } else {
                                    for (Purchase purchase : list) {
                                        // A purchase whose SKU list holds several SKUs matches if
                                        // any one of them equals the product's SKU.
                                        if (purchase.getSkus().contains(product.getSku())) {
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                                                    @Override
                                                    public void onConsumeResponse(BillingResult billingResult, String s) {
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    // The reported 0 does not show whether a consume request was
                                    // made.
                                    callback.callback(REQUEST_CONSUME_PRODUCT, 0);
                                }
                            } finally {
                                tryCloseBillingClient();
                            }
                        }
                    });
                } else {
                    tryCloseBillingClient();
                    callback.callback(REQUEST_CONSUME_PRODUCT, 0); // false
                }

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }


}
