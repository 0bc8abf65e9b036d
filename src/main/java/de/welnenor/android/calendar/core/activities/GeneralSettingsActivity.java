/*
 * Serves as a settings screen built from preference headers. On creation it restarts the app's
 * services, then sends the user to OnboardingActivity until the OnboardingCompleted setting reads
 * "true", which OnboardingActivity saves on its last page. Otherwise it asks InAppPurchaseManager
 * to refresh the purchase state and recreates itself when the callback reports result code 1. The
 * options menu opens the changelog, and its icon marks unseen entries.
 */
package de.welnenor.android.calendar.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.changelog.Changelog;
import de.welnenor.android.calendar.core.purchase.InAppPurchaseManager;
import de.welnenor.android.calendar.core.purchase.PurchaseCallback;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.List;

/**
 * A {@link PreferenceActivity} that presents a set of application settings.
 */

public class GeneralSettingsActivity extends AppCompatPreferenceActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must be set before super.onCreate, which reads the header flag. isXLargeTablet is always
    // false, so the headers are always shown.
    getIntent().putExtra(PreferenceActivity.EXTRA_NO_HEADERS, isXLargeTablet(getApplicationContext()));
    super.onCreate(savedInstanceState);
    Utility.restartServices(GeneralSettingsActivity.this);

    // The setting is stored as a string with "false" as its default. Boolean.valueOf is true only
    // for "true" in any letter case, so a missing or any other value starts onboarding and ends
    // this activity.
    if (!Boolean.valueOf(SettingsManager.getInstance().loadSetting(this, Constants.GENERAL_SETTINGS, Settings.OnboardingCompleted, "false"))) {
      startOnboardingActivity();
      finish();
      return;
    }

    new InAppPurchaseManager().updatePurchaseState(this, new PurchaseCallback() {
      @Override
      public void callback(int requesttype, int resultCode) {
        // Only result code 1 triggers a restart. The settings cache is cleared first so the new
        // instance does not reuse values cached before the purchase update.
        if (resultCode == 1) {
          SettingsManager.getInstance().clearSettingsCache();
          // Restart the activity so the new purchase state is shown
          Intent intent = new Intent(GeneralSettingsActivity.this, GeneralSettingsActivity.class);
          finish();
          // With CLEAR_TOP, any activities above an existing instance of this class in the task
          // are closed rather than a new one being stacked on them.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        }
      }

      @Override
      public void callback(int requesttype, String productId) {}
    });

    setupActionBar();
  }

  private void startOnboardingActivity() {
    Intent i = new Intent(this, OnboardingActivity.class);

    startActivity(i);
    finish();
  }

  private static boolean isXLargeTablet(Context context) {
    return false;
  }

  private void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(false);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.launcher_menu, menu);
    Changelog changelog = new Changelog(this);
    // When the changelog has not been seen, the changelog item's icon is swapped for the unread
    // variant; each menu item is checked by id.
    if (!changelog.hasChangelogBeenSeen()) {
      for (int i = 0; i < menu.size(); i++) {
        if (menu.getItem(i).getItemId() == R.id.changelog) {
          menu.getItem(i).setIcon(R.drawable.whats_new_unread);
        }
      }
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.changelog) {
      new Changelog(this).show();
      // Showing the changelog switches the icon back to the read variant.
      item.setIcon(R.drawable.whats_new);
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onIsMultiPane() {
    // Always false, so the headers and their content are never laid out in two panes.
    return isXLargeTablet(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onBuildHeaders(List<PreferenceActivity.Header> target) {
    loadHeadersFromResource(R.xml.pref_headers, target);
  }

  /**
   * This method stops fragment injection in malicious applications.
   * Make sure to deny any unknown fragments here.
   */
  @Override
  protected boolean isValidFragment(String fragmentName) {
    // Accepts only the exact PreferenceFragment class name, so a header that names any other
    // fragment class, subclasses included, is refused.
    return PreferenceFragment.class.getName().equals(fragmentName);
  }
}
