/*
 * Hosts the preference screens of one app widget and also serves as its configure activity.
 * onCreate edits the launching intent before super.onCreate, so the preference-activity base opens
 * one chosen fragment with the widget id as its only argument and no header list. On a configure
 * launch it also persists the widget row and broadcasts a first update. Fragments register through
 * setCurrentFragment and then receive the activity and permission results that arrive here. A
 * granted permission's request code picks which static BasePreferenceFragment step runs again,
 * with this activity and the widget id.
 */
package de.welnenor.android.agenda;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.welnenor.android.agenda.fragments.AgendaPreferenceFragment;
import de.welnenor.android.calendar.core.activities.AppCompatPreferenceActivity;
import de.welnenor.android.calendar.core.activities.CalendarSettingsActivity;
import de.welnenor.android.calendar.core.database.WidgetContract;
import de.welnenor.android.calendar.core.settings.fragments.BasePreferenceFragment;
import de.welnenor.android.calendar.core.settings.fragments.CalendarPreferenceFragment;
import de.welnenor.android.calendar.core.utility.Utility;

/**
 * Settings of one widget, also its configure activity. Shows the fragment named by
 * EXTRA_SHOW_FRAGMENT (AgendaPreferenceFragment by default) with the widget id as its arguments,
 * and always answers RESULT_OK with that id.
 */
public class SettingsActivity extends AppCompatPreferenceActivity implements CalendarSettingsActivity {

    /**
     * Request code for the READ_CALENDAR prompt raised in onCreate. Java requires distinct
     * constants in one switch, so it cannot equal REQUEST_BACKUP or the three
     * CalendarPreferenceFragment codes matched beside it.
     */
    private static final int REQUEST_READ_CALENDAR = 13;
    /**
     * Used by CalendarPreferenceFragment's backup entry for WRITE_EXTERNAL_STORAGE.
     */
    private static final int REQUEST_BACKUP = 12;

    /**
     * Holds the fragment that last called setCurrentFragment. While it is null, results arriving
     * here are not forwarded to any fragment.
     */
    private PreferenceFragment currentFragment;
    /**
     * Read once in onCreate from the launching intent, or INVALID_APPWIDGET_ID when the extra is
     * missing. The same value goes to the fragment arguments, the stored row, the update
     * broadcast, the result intent and every permission follow-up step.
     */
    private int appWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Only an intent without a fragment name gets the default, so a caller may open another
        // screen as long as isValidFragment accepts its class.
        if (!intent.hasExtra(EXTRA_SHOW_FRAGMENT)) {
            intent.putExtra(EXTRA_SHOW_FRAGMENT, AgendaPreferenceFragment.class.getName());
        }
        // These extras must be set before super.onCreate, because the preference-activity base
        // reads the fragment name, its arguments and the no-headers flag from the intent while it
        // is created. Any arguments bundle the caller sent is replaced.
        Bundle arguments = new Bundle();
        arguments.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS, arguments);
        intent.putExtra(EXTRA_NO_HEADERS, true);
        // A new widget gets its row, from the default layout, before its screens load and save settings.
        if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction())) {
            // A failure here is only printed, and onCreate carries on building the screens.
            try {
                WidgetContract.Widget.persistWidgetIfNecessary(this, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);

        // The host drops a new widget whose configure activity returns RESULT_CANCELED. Setting
        // RESULT_OK with the id up front keeps the widget however the screen is left, back key
        // included.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The host sends no first update to a widget that has a configure activity.
        if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction())) {
            Utility.broadcastUpdateWidget(this, appWidgetId);
        }
        // Asked only on a fresh start, not after recreation from saved state. The answer arrives
        // in onRequestPermissionsResult under REQUEST_READ_CALENDAR.
        if (savedInstanceState == null && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR}, REQUEST_READ_CALENDAR);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        try {
            // The false flag loads the class without running its static initializers. Only
            // BasePreferenceFragment subclasses pass; a name for any other class, or for none,
            // returns false and the fragment is refused.
            return BasePreferenceFragment.class.isAssignableFrom(Class.forName(fragmentName, false, getClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public PreferenceFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Only the most recently registered fragment receives the results forwarded below.
     */
    @Override
    public void setCurrentFragment(PreferenceFragment preferenceFragment) {
        currentFragment = preferenceFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Results of activities the fragments start through this activity (e.g. the backups overview).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The fragments ask through this activity; on a grant the step that was waiting for it runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentFragment != null) {
            // The fragment sees every result, denials included, before the grant check below.
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // An empty array means the request was cancelled. Only the first entry is checked, which
        // covers the single permission asked for in onCreate.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_READ_CALENDAR:
                // The widget is redrawn with its events when the screen pauses.
                if (currentFragment instanceof BasePreferenceFragment) {
                    ((BasePreferenceFragment) currentFragment).setSettingsChanged(true);
                }
                break;
            // Each remaining case reruns the step that had to wait for its permission. For
            // example, a grant under REQUEST_BACKUP runs backupSettings(this, appWidgetId).
            case CalendarPreferenceFragment.REQUEST_OPEN_CONTACTS:
                BasePreferenceFragment.openContacts(this, appWidgetId);
                break;
            case CalendarPreferenceFragment.REQUEST_OPEN_TASKS:
                BasePreferenceFragment.openFragment(this, appWidgetId);
                break;
            case CalendarPreferenceFragment.REQUEST_OPEN_BACKUP_RESTORE:
                BasePreferenceFragment.showBackupsOverview(this, appWidgetId);
                break;
            case REQUEST_BACKUP:
                BasePreferenceFragment.backupSettings(this, appWidgetId);
                break;
        }
    }
}
