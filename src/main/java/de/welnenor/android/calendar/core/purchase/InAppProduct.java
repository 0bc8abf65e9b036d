/*
 * Lists the purchasable store products, each pairing a store product ID with a billing type:
 * "subs" for subscriptions or "inapp" for one-time items. The ID is the SKU sent to the billing
 * library and, with a fixed prefix, a settings key.
 */
package de.welnenor.android.calendar.core.purchase;

import de.welnenor.android.calendar.core.settings.identifier.SimpleSettingIdentifier;

public enum InAppProduct implements SimpleSettingIdentifier {
    CalendarWidgetProAndTaskSubscriptionOneYear("ad.free.and.pro.features.subscription", "subs"),
    TaskSubscriptionOneYear("task.integration.subscription", "subs"),
    CalendarWidgetPro("ad.free.and.pro.features", "inapp"),
    CalendarWidgetProForHomescreenWidget("homescreen.widget.ad.free.and.pro.features", "inapp"),
    CalendarWidgetProForNotificationWidget("notification.widget.ad.free.and.pro.features", "inapp"),
    TaskIntegration("task.integration.one.time.purchase", "inapp"),
    CalendarWidgetProWithTaskIntegration("ad.free.and.pro.features.with.task.integration", "inapp"),
    Donation1("donation1", "inapp"),
    Donation2("donation2", "inapp"),
    Donation3("donation3", "inapp"),
    Donation4("donation4", "inapp"),
    Donation5("donation5", "inapp"),
    Donation6("donation6", "inapp");

    private final String productId;
    /**
     * Not final, so setType changes the type of the shared enum constant for every later reader.
     */
    private String type;

    InAppProduct(String product, String type) {
        this.productId=product;
        this.type = type;
    }

    public String getIdentifier() {
        // For Donation1 this yields a key ending in "InAppProduct_donation1"; toString returns the
        // same key.
        return "de.welnenor.android.calendar.Purchase.InAppProduct_" + productId;
    }

    public String toString() {
        return getIdentifier();
    }

    public String getSku() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
