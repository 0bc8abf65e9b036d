/*
 * Shows the list of task providers for a widget and routes each entry to its own settings
 * fragment. loadSettings attaches the single shared click listener tasksSection to each entry that
 * exists in the inflated layout. It removes the entry keyed "tasks_screen_ycw" when the
 * idp_client_id string resource is empty. When an entry is clicked, the listener picks the target
 * fragment by the preference key and opens it with openFragment for the current appWidgetId.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.fragments.tasks.GoogleTasksFragment;
import de.welnenor.android.calendar.core.settings.fragments.tasks.MicrosoftTasksFragment;
import de.welnenor.android.calendar.core.settings.fragments.tasks.YCWOfflineTasksFragment;
import de.welnenor.android.calendar.core.settings.fragments.tasks.YCWTasksFragment;

public class TasksOverviewFragment extends BasePreferenceFragment {

    Preference.OnPreferenceClickListener tasksSection = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference != null) {
                if (preference.getKey().equals("tasks_screen")) {
                    // The Google tasks screen needs READ_CONTACTS; without it the permission is
                    // requested with REQUEST_OPEN_TASKS and nothing opens on this click.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_OPEN_TASKS);
                        return false;
                    }
                    openFragment(getActivity(), GoogleTasksFragment.class, appWidgetId);
                } else if (preference.getKey().equals("tasks_screen_ycw")) {
                    openFragment(getActivity(), YCWTasksFragment.class, appWidgetId);
                } else if (preference.getKey().equals("tasks_screen_ycw_offline")) {
                    openFragment(getActivity(), YCWOfflineTasksFragment.class, appWidgetId);
                } else if (preference.getKey().equals("tasks_screen_microsoft")) {
                    openFragment(getActivity(), MicrosoftTasksFragment.class, appWidgetId);
                }
            }
            // Returns false for every key, so the click is reported as not consumed; navigation
            // happens only through openFragment.
            return false;
        }
    };
    /**
     * Request code sent with the READ_CONTACTS request so the permission result can be matched to
     * this screen.
     */
    public static final int REQUEST_OPEN_TASKS = 10;

    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.tasks_overview_settings);
        loadSettings();
    }

    @Override
    public void loadSettings() {
        Preference tasks = findPreference("tasks_screen");
        if (tasks != null) {
            tasks.setOnPreferenceClickListener(tasksSection);
        }
        Preference tasksYCW = findPreference("tasks_screen_ycw");
        if (tasksYCW != null) {
            // With no client id configured, the entry is removed from the "task_settings" category
            // instead of getting a listener, so it cannot be opened.
            if (context.getString(R.string.idp_client_id).isEmpty()) {
                PreferenceCategory category = (PreferenceCategory) findPreference("task_settings");
                if (category != null) {
                    category.removePreference(tasksYCW);
                }
            } else {
                tasksYCW.setOnPreferenceClickListener(tasksSection);
            }
        }
        Preference tasksYCWOffline = findPreference("tasks_screen_ycw_offline");
        if (tasksYCWOffline != null) {
            tasksYCWOffline.setOnPreferenceClickListener(tasksSection);
        }
        Preference tasksMicrosoft = findPreference("tasks_screen_microsoft");
        if (tasksMicrosoft != null) {
            tasksMicrosoft.setOnPreferenceClickListener(tasksSection);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
