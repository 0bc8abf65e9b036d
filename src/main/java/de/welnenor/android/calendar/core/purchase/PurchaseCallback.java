/*
 * Receives asynchronous purchase results as a request code plus a numeric or text status.
 */
package de.welnenor.android.calendar.core.purchase;

public interface PurchaseCallback {
    void callback(int requestcode, int status);
    void callback(int requestcode, String status);

}
