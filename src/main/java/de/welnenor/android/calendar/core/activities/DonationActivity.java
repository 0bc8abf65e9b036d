/*
 * Offers six donation buttons, each starting an in-app purchase of one fixed donation product
 * through InAppPurchaseManager. When a purchase request reports back, the activity runs the
 * donation consume step again and thanks the user with a toast. The consume step also runs once
 * whenever the screen is created. Each request builds a fresh manager and passes an anonymous
 * PurchaseCallback, and the string-based callback is left empty in every case.
 */
package de.welnenor.android.calendar.core.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.purchase.InAppPurchaseManager;
import de.welnenor.android.calendar.core.purchase.PurchaseCallback;

public class DonationActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_donation);

    // The buttons map one to one onto Donation1 to Donation6, in the order of these ids in
    // activity_donation.
    final Button buttonPurchase1 = findViewById(R.id.button_purchase);
    final Button buttonPurchase2 = findViewById(R.id.button_purchase2);
    final Button buttonPurchase3 = findViewById(R.id.button_purchase3);
    final Button buttonPurchase4 = findViewById(R.id.button_purchase4);
    final Button buttonPurchase5 = findViewById(R.id.button_purchase5);
    final Button buttonPurchase6 = findViewById(R.id.button_purchase6);

    buttonPurchase1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        makeDonationRequest(InAppProduct.Donation1);
      }
    });
    buttonPurchase2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        makeDonationRequest(InAppProduct.Donation2);
      }
    });
    buttonPurchase3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        makeDonationRequest(InAppProduct.Donation3);
      }
    });
    buttonPurchase4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        makeDonationRequest(InAppProduct.Donation4);
      }
    });
    buttonPurchase5.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        makeDonationRequest(InAppProduct.Donation5);
      }
    });
    buttonPurchase6.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        makeDonationRequest(InAppProduct.Donation6);
      }
    });

    // Runs after the listeners are attached, on every creation including recreation, with a
    // callback that ignores both result forms.
    consumeDonations();
  }

  private void makeDonationRequest(InAppProduct product) {
    new InAppPurchaseManager().requestPurchase(this, product, new PurchaseCallback() {
      @Override
      public void callback(int requesttype, int resultCode) {
        // The thanks and the follow-up consume depend only on the request type, which must equal
        // REQUEST_PURCHASE and also be 1; resultCode is not read here.
        if (InAppPurchaseManager.REQUEST_PURCHASE == requesttype && requesttype == 1) {
          consumeDonations();
          Toast.makeText(DonationActivity.this, getString(R.string.donation_thanks), Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void callback(int requesttype, String productId) {}
    });
  }

  /**
   * Both callbacks are empty, so the user is never told whether consuming succeeded.
   */
  private void consumeDonations() {
    new InAppPurchaseManager().consumeDonations(this, new PurchaseCallback() {
      @Override
      public void callback(int requesttype, int resultCode) {}

      @Override
      public void callback(int requesttype, String productId) {}
    });
  }
}
