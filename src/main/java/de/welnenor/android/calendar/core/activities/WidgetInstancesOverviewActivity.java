/*
 * Shows the app's widget instances as previews in a list, with a navigation drawer, an options
 * menu and a banner ad. onCreate may show the changelog, onboarding or a one-time power-saving
 * hint, refreshes the purchase state, builds the toolbar, drawer and list, then queues the ad.
 * onResume rebuilds the list, and onPause and onStop ask every widget to update on a background
 * thread. Permission results store the widget-as-notification setting under the notification
 * widget's id and refresh the list when access was granted.
 */
package de.welnenor.android.calendar.core.activities;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.changelog.Changelog;
import de.welnenor.android.calendar.core.database.WidgetContract;
import de.welnenor.android.calendar.core.faq.FrequentlyAskedQuestions;
import de.welnenor.android.calendar.core.promotion.PromotionActivity;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.purchase.InAppPurchaseManager;
import de.welnenor.android.calendar.core.purchase.PurchaseCallback;
import de.welnenor.android.calendar.core.settings.PreferenceShowNotificationWidget;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskBase;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskCallback;
import de.welnenor.android.calendar.core.themes.RecyclerViewAdapter;
import de.welnenor.android.calendar.core.themes.preview.InstancePreview;
import de.welnenor.android.calendar.core.themes.preview.NoHomescreenWidget;
import de.welnenor.android.calendar.core.themes.preview.WidgetPreview;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the drawer's item listener and as the callback for background tasks, whose sync results
 * refresh all widgets.
 */
public class WidgetInstancesOverviewActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener, AsyncTaskCallback {

	/**
	 * Request codes for runtime permission prompts; each one is matched in
	 * onRequestPermissionsResult.
	 */
	public static final int REQUEST_READ_CALENDAR                    = 2;
	public static final int POST_NOTIFICATION                        = 3;
	public static final int REQUEST_READ_CALENDAR_AND_POST_NOTIFICATION                        = 5;
	/**
	 * Request code used when PromotionActivity is started for a result.
	 */
	static final        int REQUEST_PURCHASE                         = 1;
	/**
	 * Stays null until setupRecycler runs in onCreate, so updateAdapter checks for null before
	 * using it.
	 */
	RecyclerViewAdapter adapter;

	/**
	 * Each of the three request codes maps a grant to UseWidgetAsNotification=Always and anything
	 * else to Off. Only a grant refreshes the list. Any other request code is ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		if (requestCode == REQUEST_READ_CALENDAR) {
			// An empty result array, which happens when the prompt is cancelled, falls through to
			// Off.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				SettingsManager.getInstance().save(this, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, new SettingsManager.SimpleSetting(Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Always.toString()));
				updateAdapter();
			} else {
				SettingsManager.getInstance().save(this, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, new SettingsManager.SimpleSetting(Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Off.toString()));
			}
		}
		else if (requestCode == POST_NOTIFICATION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				SettingsManager.getInstance().save(this, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, new SettingsManager.SimpleSetting(Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Always.toString()));
				updateAdapter();
			} else {
				SettingsManager.getInstance().save(this, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, new SettingsManager.SimpleSetting(Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Off.toString()));
			}
		}
		else if (requestCode == REQUEST_READ_CALENDAR_AND_POST_NOTIFICATION) {
			// The combined request needs both entries granted, and length > 1 guards index 1. For
			// example, {GRANTED, DENIED} stores Off.
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				SettingsManager.getInstance().save(this, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, new SettingsManager.SimpleSetting(Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Always.toString()));
				updateAdapter();
			} else {
				SettingsManager.getInstance().save(this, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, new SettingsManager.SimpleSetting(Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Off.toString()));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared when the changelog or onboarding is shown, so the power-saving popup never opens
		// on top of them.
		boolean showPowerSavingHint = true;

		// Show the changelog if the intent asks for it
		if (getIntent() != null && getIntent().hasExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_SHOW_CHANGELOG")) {
			// hasExtra returned true, so getExtras is non-null here. If the extra is present but
			// false, nothing is shown and the hint stays allowed.
			if (getIntent().getExtras().getBoolean("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_SHOW_CHANGELOG")) {
				Changelog changelog = new Changelog(this);
				changelog.show();
				showPowerSavingHint = false;
			}
		}


		// Failures are printed and ignored so the screen still opens if the notification widget's
		// record cannot be stored.
		try {
			WidgetContract.Widget.persistWidgetIfNecessary(this, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Boolean.valueOf gives true only for "true" (any case), so a missing setting ("false"
		// default) starts onboarding. The agenda-day configuration never starts it.
		if (!AppConfigurationProvider.get().isAgendaDayWidget() && !Boolean.valueOf(SettingsManager.getInstance().loadSetting(this, Constants.GENERAL_SETTINGS, Settings.OnboardingCompleted, "false"))) {
			Intent startIntro = new Intent(this, OnboardingActivity.class);
			startActivity(startIntro);
			showPowerSavingHint = false;
		}

		// Show power-saving-hint once.
		// Is shown only if
		// - at least 1 ui-widget is present and
		// - neither the changelog nor the onboarding was started

		if (showPowerSavingHint &&
			!Boolean.valueOf(SettingsManager.getInstance().loadSetting(this, Constants.GENERAL_SETTINGS, Settings.PowerSavingHintShowed, "false")) &&
			Utility.getAllWidgetInstanceIds(this, false).length > 0)
		{
			// The flag is saved before the popup opens, so the hint appears at most once even if
			// the popup is left open.
			SettingsManager.getInstance().save(this, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.PowerSavingHintShowed, "true"));
			Utility.showPowerSavingPopup(this);
		}

		InAppPurchaseManager iapManager = new InAppPurchaseManager();
		// Both callbacks are empty, so the outcome of the purchase-state update is not acted on
		// here.
		iapManager.updatePurchaseState(this, new PurchaseCallback() {
			@Override
			public void callback(int errorCode, int serviceMessage) {

			}

			@Override
			public void callback(int responseCode, String message) {

			}
		});

		// The layout must be set before any findViewById call below; otherwise those lookups
		// return null.
		setContentView(R.layout.activity_navigation_acitivity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ImageButton fab = (ImageButton) findViewById(R.id.fab);
		// Pinning a widget from inside an app needs API 26 (O). INVISIBLE hides the button on
		// older devices but keeps its space in the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			fab.setVisibility(View.VISIBLE);
		} else {
			fab.setVisibility(View.INVISIBLE);
		}
		final Context activity = this;
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					AppWidgetManager appWidgetManager = getSystemService(AppWidgetManager.class);
					Class<?> providerClass = AppConfigurationProvider.get().getWidgetProviderClass();

					ComponentName myProvider = new ComponentName(activity, providerClass);
					Bundle extras = new Bundle();
					// If the launcher cannot pin widgets, the click does nothing.
					if (appWidgetManager.isRequestPinAppWidgetSupported()) {
						// Create the on-click intent to trigger the widget-pinned response.
						Intent intent = new Intent(activity, providerClass);
						// Broadcast sent to the widget provider once the user confirms pinning.
						// FLAG_MUTABLE lets the system add the new widget's id to the intent.
						PendingIntent successCallback =
								PendingIntent.getBroadcast(activity,
										0, intent,
										PendingIntent.FLAG_MUTABLE);
						appWidgetManager.requestPinAppWidget(myProvider, extras, successCallback);
					}
				}
			}
		});

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// syncState after addDrawerListener makes the toolbar show the drawer icon in its current
		// open or closed state.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		// Pro users get no upgrade entry in the drawer.
		if (Utility.isProVersion(this, InAppProduct.CalendarWidgetPro)) {
			navigationView.getMenu().removeItem(R.id.upgrade_pro);
		}

		// The tour entry opens onboarding, which the agenda-day configuration does not use, so it
		// is removed there.
		if (AppConfigurationProvider.get().isAgendaDayWidget()) {
			navigationView.getMenu().removeItem(R.id.promotion_take_tour);
		}

		// Writes "Version <name>" into the drawer header. A null versionName gives "Version ". If
		// the package lookup fails, the header keeps its layout text.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String       version = pInfo.versionName;
			TextView versionView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textView);
			if (version == null) {
				version = "";
			}
			versionView.setText("Version " + version);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The list is built before the ad is queued. onResume will rebuild it once more right
		// after this.
		setupRecycler();
		addAdMob();
	}

	/**
	 * Creates the only adapter instance. Later refreshes reuse it through updateAdapter instead of
	 * calling this again.
	 */
	private void setupRecycler() {
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.removeAllViews();

		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Filled in display order by setupExistingWidgetList.
		ArrayList<WidgetPreview> list = new ArrayList<>();
		setupExistingWidgetList(list);

		// specify an adapter
		adapter = new RecyclerViewAdapter(this, -68728, list);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		// Runs on AsyncTask's shared background executor so the update broadcast does not block
		// the UI thread while the screen is leaving.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				Utility.broadcastUpdateAllWidgets(WidgetInstancesOverviewActivity.this, true);
			}
		});

		super.onPause();
	}

	@Override
	protected void onStop() {
		// Same broadcast as onPause. Leaving the screen normally triggers both, so widgets get two
		// update requests.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				Utility.broadcastUpdateAllWidgets(WidgetInstancesOverviewActivity.this, true);
			}
		});
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up widgets added or removed while the screen was away, including one just pinned
		// with the add button.
		updateAdapter();
	}

	/**
	 * Rebuilds the preview list from scratch and swaps it into the existing adapter. The order is
	 * setThemes, then clearCache, then notifyDataSetChanged, so the rebound rows render bitmaps
	 * for the new ids.
	 */
	private void updateAdapter() {
		if (adapter != null) {
			ArrayList<WidgetPreview> list = new ArrayList<>();
			setupExistingWidgetList(list);
			adapter.setThemes(list);
			// Clear the bitmap cache. Can not be done before, else the new id's are not used
			adapter.clearCache();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pro users never get a banner. Otherwise the ad setup runs 500 ms later on the main thread's
	 * looper, through a Handler created on that thread.
	 */
	private void addAdMob() {
		if (Utility.isProVersion(this.getApplicationContext(), InAppProduct.CalendarWidgetPro)) {
			return;
		}

		// Set up the banner after a short delay
		new Handler().postDelayed(new Runnable() {
			public void run() {

				LinearLayout layout = (LinearLayout) findViewById(R.id.admob);
				// If the layout has no admob container, nothing is set up.
				if (layout != null) {

					MobileAds.initialize(WidgetInstancesOverviewActivity.this.getApplicationContext(), new OnInitializationCompleteListener() {
						@Override
						public void onInitializationComplete(InitializationStatus initializationStatus) {}
					});
					// The ad view is built with the application context rather than the activity,
					// and it is added before the request is loaded.
					AdView mAdView = new AdView(WidgetInstancesOverviewActivity.this.getApplicationContext());
					mAdView.setAdSize(AdSize.SMART_BANNER);
					mAdView.setAdUnitId(WidgetInstancesOverviewActivity.this.getApplicationContext().getResources().getString(R.string.banner_launcher_ad_unit_id));
					layout.addView(mAdView);

					AdRequest adRequest = new AdRequest.Builder().build();
					mAdView.loadAd(adRequest);
				}
			}
		}, 500);
	}

    /**
     * Fills the list in this order: the introduction card at index 0 unless dismissed, then the
     * notification widget (except in the agenda-day configuration), then one preview per
     * home-screen widget id. For example, ids {7, 9} with the intro not dismissed give [intro,
     * notification, 7, 9].
     */
    private void setupExistingWidgetList(List<WidgetPreview> list) {
		int[] appWidgetIds = Utility.getAllWidgetInstanceIds(this);

		if (!AppConfigurationProvider.get().isAgendaDayWidget()) {
			WidgetPreview notificationWidget = InstancePreview.fromAppWidgetId(Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);
			list.add(notificationWidget);
		}

		for (int appWidgetId : appWidgetIds) {
			list.add(InstancePreview.fromAppWidgetId(appWidgetId));
		}

		// Put the introduction at the top unless it was dismissed
		String removeIntroductionText = SettingsManager.getInstance().loadSetting(this, Constants.GENERAL_SETTINGS, Settings.DismissIntroductionText, "false");
		boolean bRemoveIntroductionText = Boolean.valueOf(removeIntroductionText);
		if (!bRemoveIntroductionText) {
			// Inserted last, at index 0, so it goes in front of entries added earlier.
			list.add(0, new NoHomescreenWidget());
		}
	}

	/**
	 * The first back press closes an open drawer. Only a second press leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Swaps the changelog item's icon to the unread version while the changelog is unseen. Only
	 * top-level menu items are searched.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.launcher_menu, menu);

		Changelog changelog = new Changelog(this);
		boolean changelogSeen = changelog.hasChangelogBeenSeen();

		// Set the changelog unread-icon until changelog is seen
		if (!changelogSeen) {
			for (int i = 0; i < menu.size(); ++i) {
				if (menu.getItem(i).getItemId() == R.id.changelog) {
					menu.getItem(i).setIcon(R.drawable.whats_new_unread);
				}
			}
		}

		return true;
	}

	/**
	 * Opening the changelog here also resets its icon to the read version at once. Other items go
	 * to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.changelog) {
			Changelog changelog = new Changelog(this);
			changelog.show();

			item.setIcon(R.drawable.whats_new);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ids not listed here only close the drawer. Returning true marks the tapped item as selected.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.upgrade_pro) {
			upgradeToPro();
		}
		else if (id == R.id.share_the_app) {
			share();
		}
		else if (id == R.id.promotion_take_tour) {
			takeTheTour();
		}
		else if (id == R.id.contact_developer) {
			support();
		}
		else if (id == R.id.donation_in_preference) {
			donate();
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	private void donate() {
		startActivity(new Intent(this, DonationActivity.class));
	}

	/**
	 * The dialog cannot be dismissed with back or an outside tap, so the user has to pick one of
	 * its two buttons.
	 */
	private void support() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.contact_developer));
		builder.setMessage(getString(R.string.general_contact_support_hint));
		builder.setNegativeButton(getString(R.string.contact_developer), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds a mailto URI with the app name as subject and a body listing app version,
				// SDK level, manufacturer and model. Any failure, such as no mail app being
				// installed, is swallowed and the dialog just closes.
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					String version = pInfo.versionName;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String manufacturer = "Manufacturer: " + Build.MANUFACTURER + "\n";
					String model = "Model: " + Build.MODEL;
					String appVersion = "Version: " + version + "\n";
					String sdkVersion = "Android-Version: " + android.os.Build.VERSION.SDK_INT + "\n";
					intent.setData(Uri.parse("mailto:" + getString(R.string.support_mail) + "?subject=" + getString(R.string.app_name) + "&body=\n\n\n" + appVersion + sdkVersion + manufacturer + model));
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		builder.setPositiveButton(getString(R.string.general_visit_app),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Opens the app's store listing through the market: scheme.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.app_package))));
			}
		});
		builder.show();
	}

	private void faq() {
		FrequentlyAskedQuestions faq = new FrequentlyAskedQuestions(this);
		faq.show();
	}

	/**
	 * Opens the promotion screen for a result tagged REQUEST_PURCHASE. Any failure to start it is
	 * ignored.
	 */
	private void upgradeToPro() {
		try {
			Intent intent = new Intent(this, PromotionActivity.class);
			startActivityForResult(intent, REQUEST_PURCHASE);
		} catch (Exception e) {
		}
	}

	private void takeTheTour() {
		Intent onboarding = new Intent(this, OnboardingActivity.class);
		startActivity(onboarding);
	}

	/**
	 * Shares the app name and its Play Store URL as plain text through a chooser. Errors are
	 * swallowed so a failed share leaves the screen unchanged.
	 */
	private void share() {
		try {
			Intent sendIntent = new Intent("android.intent.action.SEND");
			sendIntent.setType("text/plain");
			String title = getString(R.string.app_name);
			String url = "https://play.google.com/store/apps/details?id=" + WidgetInstancesOverviewActivity.this.getString(R.string.app_package);
			String message = title + "\n" + url;
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			sendIntent.putExtra(Intent.EXTRA_TEXT, message);
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share_app_chooser_title)));
		} catch (Exception e) {}
	}

	/**
	 * Only SYNC_TASK_DATA results are handled. Widgets are refreshed whatever the result, on the
	 * calling thread, and the toast appears only when the result is OK.
	 */
	@Override
	public void onTaskCompleted(AsyncTaskBase.TASK_TYPE type, AsyncTaskBase.TASK_RESULT result) {
		if (type == AsyncTaskBase.TASK_TYPE.SYNC_TASK_DATA) {
			// Refresh all widgets after the sync
			Utility.broadcastUpdateAllWidgets(this, true);
			if (result == AsyncTaskBase.TASK_RESULT.OK) {
				Toast.makeText(this, getString(R.string.message_update_widgets), Toast.LENGTH_LONG).show();
			}
		}
	}
}
