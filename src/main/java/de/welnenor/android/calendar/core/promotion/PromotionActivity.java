/*
 * Shows the upgrade screen, where the user chooses between a one-time purchase (with optional task
 * integration) and a one-year subscription; the product field and the purchase button label follow
 * that choice. onCreate wires every listener and selects the one-time option by default. Shortly
 * after creation it requests three prices, which are cached in fields that later click handlers
 * append to the button label. A successful purchase sets RESULT_OK and finishes the activity;
 * otherwise the result stays RESULT_CANCELED. When the launching intent flags a promotion event,
 * the user can watch a rewarded video ad to extend the free version.
 */
package de.welnenor.android.calendar.core.promotion;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.ads.AdManager;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.purchase.InAppPurchaseManager;
import de.welnenor.android.calendar.core.purchase.PurchaseCallback;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

public class PromotionActivity extends AppCompatActivity {
    /**
     * Intent extra key whose boolean value decides whether the hide-promotion button is shown and
     * a rewarded ad is preloaded; when it is absent, the button is removed.
     */
    public static String HIDE_PROMO_EVENT_AVAILABLE = "promo_event_available";
    
    Handler handler = new Handler(Looper.getMainLooper());
    String hidePromotionButtonText;
    Button hidePromotionEventButton;
    int appWidgetId;
    int countdown = 4;
    CheckBox taskIntegrationCheckbox;
    boolean advancedPurchaseOptionVisible = false;
    /**
     * Product bought by the main purchase button at click time. The option labels and the task
     * checkbox overwrite it. The default matches the one-time selection that onCreate applies.
     */
    InAppProduct product = InAppProduct.CalendarWidgetPro;
    /**
     * These three prices start empty and are filled asynchronously by the getPrice callbacks.
     * Until then, label builders check isEmpty and show only the plain buy text.
     */
    String proWithTaskIntegrationPrice = "";
    String oneTimePurchasePrice = "";
    String subscriptionPrice = "";
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Resets the result each time the activity comes back to the foreground, so the caller
        // sees RESULT_CANCELED unless a purchase callback sets RESULT_OK just before finish.
        setResult(RESULT_CANCELED, null);
    }
    
    /**
     * Installs click handlers on the two option labels. Each handler sets product, swaps the
     * selected and unselected styling, and rebuilds the purchase button label from the cached
     * price fields rather than querying prices again.
     */
    private void setupProductButtons() {
        
        TextView subscriptionLabel = (TextView) findViewById(R.id.subscription);
        TextView purchaseLabel = (TextView) findViewById(R.id.purchase);

        subscriptionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product = InAppProduct.CalendarWidgetProAndTaskSubscriptionOneYear;

                subscriptionLabel.setTypeface(null, Typeface.BOLD);
                purchaseLabel.setTypeface(null, Typeface.NORMAL);

                subscriptionLabel.setBackgroundResource(R.drawable.background_rectangle_selected);
                purchaseLabel.setBackgroundResource(R.drawable.background_rectangle);

                subscriptionLabel.setTextColor(Color.WHITE);
                purchaseLabel.setTextColor(Color.rgb(0, 170, 170));

                ImageView checkImage = findViewById(R.id.check4);
                checkImage.setImageResource(R.drawable.check_circle);
                checkImage.setColorFilter(Color.rgb(40, 217, 37));

                String buttonText = getString(R.string.promotion_buy_button);
                // Example: with subscriptionPrice "9.99" the label becomes "<buy text> - 9.99 /
                // <year text>". While the price is still empty, only the buy text is shown.
                if (!subscriptionPrice.isEmpty()) {
                    buttonText += " - " + subscriptionPrice + " / " + getApplicationContext().getString(R.string.general_year);
                }
                Button button = (Button) findViewById(R.id.button_purchase);
                button.setText(buttonText);

                // Subscription mode shows the task integration row in place of the checkbox;
                // setupPurchaseLabel reverses both visibilities.
                findViewById(R.id.tasks_integration).setVisibility(View.VISIBLE);
                findViewById(R.id.task_checkbox).setVisibility(View.GONE);

                TextView textView = (TextView) findViewById(R.id.trial);
                textView.setText(R.string.promotion_benefint6);
            }
        });

        purchaseLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkbox = (CheckBox) findViewById(R.id.task_checkbox);
                // The checkbox keeps its state while the user switches options, so returning to
                // the one-time option restores whichever one-time product the checkbox selects.
                product = (checkbox).isChecked() ? InAppProduct.CalendarWidgetProWithTaskIntegration : InAppProduct.CalendarWidgetPro;

                setupPurchaseLabel();

                String buttonText = getString(R.string.promotion_buy_button);
                // The label is extended only once the base one-time price is known. The price
                // appended still depends on the checkbox, e.g. checked with
                // proWithTaskIntegrationPrice "4.99" gives "<buy text> - 4.99".
                if (!oneTimePurchasePrice.isEmpty()) {
                    buttonText += " - " + (((CheckBox) findViewById(R.id.task_checkbox)).isChecked() ? proWithTaskIntegrationPrice : oneTimePurchasePrice);
                }
                Button button = (Button) findViewById(R.id.button_purchase);
                button.setText(buttonText);
            }
        });

    }

    /**
     * Applies the styling and visibility of the one-time option. It is used for the initial state
     * in onCreate and by the purchase label handler. It changes neither product nor the button
     * text, which callers handle themselves.
     */
    private void setupPurchaseLabel() {
        TextView subscriptionLabel = (TextView) findViewById(R.id.subscription);
        TextView purchaseLabel = (TextView) findViewById(R.id.purchase);

        subscriptionLabel.setTypeface(null, Typeface.NORMAL);
        purchaseLabel.setTypeface(null, Typeface.BOLD);

        subscriptionLabel.setBackgroundResource(R.drawable.background_rectangle);
        purchaseLabel.setBackgroundResource(R.drawable.background_rectangle_selected);

        subscriptionLabel.setTextColor(Color.rgb(0, 170, 170));
        purchaseLabel.setTextColor(Color.WHITE);

        findViewById(R.id.tasks_integration).setVisibility(View.GONE);
        findViewById(R.id.task_checkbox).setVisibility(View.VISIBLE);

        TextView textView = (TextView) findViewById(R.id.trial);
        textView.setText(R.string.promotion_benefint7);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the cancelled result immediately, so the activity reports cancellation if it is
        // closed before any purchase completes.
        setResult(RESULT_CANCELED, null);
        this.hidePromotionButtonText = getString(R.string.hide_promotion_event);
        
        // appWidgetId is read only when the extra is present; otherwise it keeps its default of 0.
        if (getIntent().hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        
        boolean promoEventAvailable  = false;
        String key = "";
        // key stays "" when the extra is missing. getString can return null for a present key,
        // which the null check near the end of onCreate covers.
        if (getIntent().hasExtra("key")) {
            key = getIntent().getExtras().getString("key");
            String name = getIntent().getExtras().getString("name");
            String group = getIntent().getExtras().getString("group");
        }

        
        if (getIntent().hasExtra(HIDE_PROMO_EVENT_AVAILABLE)) {
            promoEventAvailable = getIntent().getBooleanExtra(HIDE_PROMO_EVENT_AVAILABLE, false);
        }

        // The layout must be set before any findViewById below, including the lookups inside
        // addAdMob, setupProductButtons and setupPurchaseLabel.
        setContentView(R.layout.activity_promotion);
        
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        addAdMob();

        setupProductButtons();

        // Runs after the label handlers are installed and makes the one-time option the initial
        // selection, consistent with the default product.
        setupPurchaseLabel();

        // Kept in a field so hidePromotionEvent can hide the button after the reward has been
        // earned.
        Button hidePromotionButton = this.hidePromotionEventButton = (Button) findViewById(R.id.hide_promotion_event);
        if (promoEventAvailable) {
            // The rewarded ad is preloaded only when a promotion event is available, so an ad can
            // be ready by the time the button is tapped.
            initAdManager();
    
            hidePromotionButton.setText(this.hidePromotionButtonText);

            hidePromotionButton.setEnabled(true);
            hidePromotionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShowAdVideo();
                }
            });
        } else {
            hidePromotionButton.setVisibility(View.GONE);
        }
    
        final Button buttonPurchase = (Button)findViewById(R.id.button_purchase);
        Button buttonPurchaseForHomescreenWidget = (Button)findViewById(R.id.button_purchase_homescreen);
        Button buttonPurchaseForNotificationWidget = (Button)findViewById(R.id.button_purchase_notification);
        Button moreOptionsButton = (Button)findViewById(R.id.button_more_purchase_options);
    
        taskIntegrationCheckbox = ((CheckBox) findViewById(R.id.task_checkbox));
        // Switches between the two one-time products and rebuilds the label with the matching
        // cached price. Example: unchecked with oneTimePurchasePrice "2.99" gives "<buy text> -
        // 2.99".
        taskIntegrationCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                product = isChecked ? InAppProduct.CalendarWidgetProWithTaskIntegration : InAppProduct.CalendarWidgetPro;

                String buttonText = getString(R.string.promotion_buy_button);
                if (isChecked) {
                    if (!proWithTaskIntegrationPrice.isEmpty()) {
                        buttonText += " - "+proWithTaskIntegrationPrice;
                    }
                } else {
                    if (!oneTimePurchasePrice.isEmpty()) {
                        buttonText += " - "+oneTimePurchasePrice;
                    }
                }

                Button button = (Button) findViewById(R.id.button_purchase);
                button.setText(buttonText);
            }
        });
        final LinearLayout more_purchase_options = (LinearLayout) findViewById(R.id.more_purchase_options);
        // The extra options panel starts collapsed and its visibility is tied to
        // advancedPurchaseOptionVisible, which the more-options button toggles.
        more_purchase_options.setVisibility(View.GONE);
    
        ImageView logo = (ImageView) findViewById(R.id.app_logo);
        if (logo != null)
            logo.setImageResource(AppConfigurationProvider.get().getAppLogoResource());
    
        // Every check icon that is present gets the same green tint; each lookup is null-checked
        // so that a view absent from the layout is skipped.
        int color = Color.rgb(40,217,37);
        ImageView check1 = (ImageView) findViewById(R.id.check1);
        if (check1 != null)
            check1.setColorFilter(color);
    
        ImageView check2 = (ImageView) findViewById(R.id.check2);
        if (check2 != null)
            check2.setColorFilter(color);

    
        ImageView check3 = (ImageView) findViewById(R.id.check3);
        if (check3 != null) {
            check3.setColorFilter(color);
        }
        ImageView check5 = (ImageView) findViewById(R.id.check5);
        if (check5 != null) {
            check5.setColorFilter(color);
        }
        ImageView check4 = (ImageView) findViewById(R.id.check4);
        if (check4 != null) {
            check4.setColorFilter(color);
        }

        moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advancedPurchaseOptionVisible = !advancedPurchaseOptionVisible;

                LinearLayout more_purchase_options = (LinearLayout) findViewById(R.id.more_purchase_options);
                if (advancedPurchaseOptionVisible) {
                    more_purchase_options.setVisibility(View.VISIBLE);
                } else {
                    more_purchase_options.setVisibility(View.GONE);
                }
            }
        });

        moreOptionsButton.setVisibility(View.GONE);
        // Buys whatever product the current selection holds when the button is clicked. A new
        // manager is created per click.
        buttonPurchase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InAppPurchaseManager purchaseManager = new InAppPurchaseManager();
                purchaseManager.requestPurchase(PromotionActivity.this, product, new PurchaseCallback() {
                    @Override
                    public void callback(final int requestType, final String item) {
                    }
        
                    @Override
                    final public void callback(int requestType, final int result) {
                        // Runs only when requestType equals both REQUEST_PURCHASE and 1. It then
                        // returns RESULT_OK, refreshes all widgets and closes the screen.
                        if (InAppPurchaseManager.REQUEST_PURCHASE == requestType && requestType == 1) {
                            setResult(Activity.RESULT_OK, null);
                            Utility.broadcastUpdateAllWidgets(PromotionActivity.this, true);
                            finish();
                        }
                    }
                });
            }
        });

        // Price lookups run 100 ms later on the main looper, each with its own manager. Only the
        // one-time price callback touches the UI. The subscription and task integration prices are
        // only cached for later label rebuilds.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InAppPurchaseManager purchaseManager = new InAppPurchaseManager();
                purchaseManager.getPrice(PromotionActivity.this, InAppProduct.CalendarWidgetProAndTaskSubscriptionOneYear, new PurchaseCallback() {
                    @Override
                    public void callback(final int requestType, final String price) {
                        if (price!=null&&!price.isEmpty()){
                            subscriptionPrice = price;
                        }
                    }

                    @Override
                    public void callback(int requestType, int result) {
                    }
                });

                purchaseManager = new InAppPurchaseManager();
                purchaseManager.getPrice(PromotionActivity.this, InAppProduct.CalendarWidgetProWithTaskIntegration, new PurchaseCallback() {
                    @Override
                    public void callback(final int requestType, final String price) {
                        if (price!=null&&!price.isEmpty()){
                            proWithTaskIntegrationPrice = price;
                        }
                    }

                    @Override
                    public void callback(int requestType, int result) {
                    }
                });
    
                purchaseManager =  new InAppPurchaseManager();
                purchaseManager.getPrice(PromotionActivity.this, InAppProduct.CalendarWidgetPro, new PurchaseCallback() {
                    @Override
                    public void callback(final int requestType, final String purchasePrice) {
                        if(purchasePrice!=null&&!purchasePrice.isEmpty()) {
                            oneTimePurchasePrice = purchasePrice;
            
                            // runOnUiThread ensures the button is changed on the UI thread
                            // whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Appends to the current text instead of rebuilding it, e.g.
                                    // "<buy text>" becomes "<buy text> - 2.99".
                                    buttonPurchase.setText(buttonPurchase.getText() + " - " + purchasePrice);
                                }
                            });
                        }
                    }
        
                    @Override
                    public void callback(int requestType, int result) {
                    }
                });
            }
        }, 100);
    
        // Multiplies the button background by a fixed colour, tinting it without replacing the
        // drawable.
        buttonPurchase.getBackground().setColorFilter(0xFF878355, PorterDuff.Mode.MULTIPLY);
    
        buttonPurchaseForHomescreenWidget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InAppPurchaseManager purchaseManager = new InAppPurchaseManager();
                // Buys the homescreen-only product. On success it returns RESULT_OK and finishes,
                // without the widget refresh broadcast that the main and notification buttons
                // send.
                purchaseManager.requestPurchase(PromotionActivity.this, InAppProduct.CalendarWidgetProForHomescreenWidget, new PurchaseCallback() {
                    @Override
                    public void callback(final int requestType, final String item) {
                    }
        
                    @Override
                    final public void callback(int requestType, final int result) {
                        if (InAppPurchaseManager.REQUEST_PURCHASE == requestType && requestType == 1) {
                            setResult(Activity.RESULT_OK, null);
                            finish();
                        }
                    }
                });
            }
        });
    
        buttonPurchaseForNotificationWidget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InAppPurchaseManager purchaseManager = new InAppPurchaseManager();
                purchaseManager.requestPurchase(PromotionActivity.this, InAppProduct.CalendarWidgetProForNotificationWidget, new PurchaseCallback() {
                    @Override
                    public void callback(final int requestType, final String item) {
                    }
        
                    @Override
                    final public void callback(int requestType, final int result) {
                        if (InAppPurchaseManager.REQUEST_PURCHASE == requestType && requestType == 1) {
                            setResult(Activity.RESULT_OK, null);
                            Utility.broadcastUpdateAllWidgets(PromotionActivity.this, true);
                            finish();
                        }
                    }
                });
            }
        });
        
        // Opening the screen with key "tasks_enabled_noactivate" ticks the task checkbox after 500
        // ms. This fires its listener, which switches product and label to the task integration
        // variant.
        if (key != null && key.equals("tasks_enabled_noactivate")) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (taskIntegrationCheckbox != null) {
                        taskIntegrationCheckbox.setChecked(true);
                    }
                }
            }, 500);
        }

    }
    
    /**
     * Loads a rewarded video and registers a callback that loads a new one after a click, a
     * dismissal, a failure to show, and a show, so another ad can be ready for the next tap. An
     * impression alone does not trigger a reload.
     */
    private void initAdManager() {
        AdManager.loadRewardedVideoAd(this);
    
        AdManager.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                initAdManager();
            }
        
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                super.onAdDismissedFullScreenContent();
                initAdManager();
            }
        
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                super.onAdFailedToShowFullScreenContent(adError);
                initAdManager();
            }
        
            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                super.onAdImpression();
            }
        
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                super.onAdShowedFullScreenContent();
                initAdManager();
            }
        });
    }
    
    /**
     * Runs as the reward for a watched ad. It extends the free version, shows a toast with the
     * extension length, refreshes widgets off the main thread via AsyncTask.execute, and hides the
     * button so the reward cannot be claimed again from this screen.
     */
    private void hidePromotionEvent() {
        // hide promotion event
        Utility.extendFreeVersion(this);
        
        // The extension length in days is inserted as a string into the toast template, e.g. 7
        // becomes "7".
        Toast toast = Toast.makeText(this, String.format(
                getString(R.string.hide_promotion_event_toast),
                String.valueOf(Constants.TEST_PHASE_EXTENSION_TIME_IN_DAYS)), Toast.LENGTH_LONG);
        toast.show();
        toast.show();
    
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Utility.broadcastUpdateAllWidgets(PromotionActivity.this, true);
                }
            });
        } catch (Exception e) {
        }
        
        hidePromotionEventButton.setVisibility(View.GONE);
    }
    
    /**
     * hidePromotionEvent runs only from the earned-reward callback, not when the ad is merely
     * shown or dismissed.
     */
    private void onShowAdVideo() {
        AdManager.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                hidePromotionEvent();
            }
        });
    }

    /**
     * Loads a banner ad only for users without CalendarWidgetPro whose test phase has expired.
     * Either early return skips the ad. Load errors are caught and printed, so the screen still
     * opens.
     */
    private void addAdMob() {
        Context context = getApplicationContext();
        
        if (Utility.isProVersion(context, InAppProduct.CalendarWidgetPro)) {
            return;
        }
        
        if (!Utility.isTestPhaseExpired(context)) {
            return;
        }
        try {
            final AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } catch (Exception ex) {
            System.out.println("failed to load ad");
        }
    }

    final protected void startRunner(final long millis) {
    }
}
