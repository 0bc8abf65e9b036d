/*
 * Shows a compact upgrade prompt for CalendarWidgetPro with a purchase button, a link to the
 * detailed promotion screen and a close button. The price is requested during onCreate; when it
 * arrives it replaces the purchase button text and widens the button. The activity consumes the
 * back key and every touch that reaches it, so the back key does not close it. The close button
 * and a successful purchase both call finish.
 */
package de.welnenor.android.calendar.core.promotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.purchase.InAppPurchaseManager;
import de.welnenor.android.calendar.core.purchase.PurchaseCallback;
import de.welnenor.android.calendar.core.utility.Utility;

public class PromotionPopupActivity extends Activity {
    
    InAppProduct product = InAppProduct.CalendarWidgetPro;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_promotion_popup);
    
        ImageView logo = (ImageView) findViewById(R.id.app_logo);
        if (logo != null)
            logo.setImageResource(AppConfigurationProvider.get().getAppLogoResource());
        
        ((Button)findViewById(R.id.show_details)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full promotion screen on top of this popup; the popup itself is not
                // finished here.
                Intent intent = new Intent(PromotionPopupActivity.this, PromotionActivity.class);
                startActivity(intent);
            }
        });
    
        final Button button = ((Button)findViewById(R.id.purchase_button));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppPurchaseManager purchaseManager = new InAppPurchaseManager();
                purchaseManager.requestPurchase(PromotionPopupActivity.this, product, new PurchaseCallback() {
                    @Override
                    final public void callback(int requestType, final int result) {
                        // The same success condition as on the full screen: on a match it returns
                        // RESULT_OK, refreshes all widgets and closes the popup.
                        if (InAppPurchaseManager.REQUEST_PURCHASE == requestType && requestType == 1) {
                            setResult(Activity.RESULT_OK, null);
                            Utility.broadcastUpdateAllWidgets(PromotionPopupActivity.this, true);
                            finish();
                        }
                    }

                    @Override
                    public void callback(int requestType, String item) {
                    }
                });
            }
        });
        
        button.getBackground().setColorFilter(0xFF878355, PorterDuff.Mode.MULTIPLY);
        
        InAppPurchaseManager purchaseManager =  new InAppPurchaseManager();
        // Asynchronous price lookup for the current product. On a non-empty price the button shows
        // only the price, e.g. "2.99". Both horizontal paddings become 50 dp converted to pixels,
        // while the vertical padding is kept.
        purchaseManager.getPrice(PromotionPopupActivity.this, product, new PurchaseCallback() {
            @Override
            public void callback(final int requestType, final String purchasePrice) {
                if(purchasePrice!=null&&!purchasePrice.isEmpty()) {
                    button.setText(purchasePrice);

                    int horizontalpadding = Math.round(Utility.convertDiptoPix(PromotionPopupActivity.this, 50));
                    button.setPadding(horizontalpadding, button.getPaddingTop(), horizontalpadding, button.getPaddingBottom());
                }
            }
    
            @Override
            public void callback(int requestType, int result) {
            }
        });
    
        ((Button)findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reporting the back key as handled stops the default behaviour, so back does not close
        // the popup.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true marks every touch that reaches the activity, such as taps outside its
        // views, as handled.
        return true;
    }
}
