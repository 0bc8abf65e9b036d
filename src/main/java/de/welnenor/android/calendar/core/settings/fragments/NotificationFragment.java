/*
 * Presents the notification settings of one widget and writes changes back through
 * SettingsManager. loadSettings reads the stored values into the preference controls: the day
 * count defaults to "-1" and persistent notifications default to true. onSettingChanged saves each
 * edit under the matching Settings key, rebuilds the day list summary and mirrors it onto the
 * enclosing "notifications_screen" entry. On Android 13 and newer, any change first requires that
 * notifications are enabled for the app.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.BaseAdapter;

import androidx.core.app.ActivityCompat;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.SettingsManager.SimpleSetting;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;

public class NotificationFragment extends BasePreferenceFragment {

    TaskAccessor taskAccessor = new TaskAccessor(context);

    @Override
    public void onSettingChanged(String group, Preference p, Object newValue, boolean needToFollowGroup) {
        // When notifications are turned off on Android 13 or newer, the change is dropped: the
        // runtime permission request is started and the method returns before saving anything or
        // calling super.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled()) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
            return;
        }

        String key = p.getKey();
        if (key.equals("notifications")) {
            SettingsManager.getInstance().save(p.getContext(),
                    appWidgetId,
                    new SimpleSetting(Settings.ShowNotifications, newValue.toString()));

            ListPreference listPayload = (ListPreference) p;
            // The value is set before reading getEntry so the summary shows the label of the newly
            // chosen item rather than the old one.
            listPayload.setValue(newValue.toString());
            Preference groupSource = findPreference("notifications_screen");
            // The value "-1" gets the bare entry label; any other value, e.g. "3", gets the label
            // followed by the suffix string.
            if (!newValue.toString().equals("-1")){
                p.setSummary(listPayload.getEntry() +" "+ p.getContext().getString(R.string.preference_notifications_suffix));
            } else {
                p.setSummary(listPayload.getEntry());
            }
            if (groupSource != null){
                // Copying the summary to the parent screen entry does not redraw it by itself, so
                // the root adapter is told its data changed.
                groupSource.setSummary(p.getSummary());
                ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
            }

        } else if (key.equals("persistent_notifications")) {
            SettingsManager.getInstance().save( p.getContext(),
                    appWidgetId,
                    new SimpleSetting(Settings.PersistentNotification, newValue.toString()));
        }
        super.onSettingChanged(group, p, newValue, needToFollowGroup);
    }

    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.notification_settings);
        loadSettings();
    }

    @Override
    public void loadSettings() {
        Boolean persistentNotification = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.PersistentNotification, Boolean.TRUE.toString()));
        settingsHelper.checkbox("persistent_notifications", persistentNotification);

        String showNotificationDays = SettingsManager.getInstance().loadSetting(context,
                appWidgetId,
                Settings.ShowNotifications,
                "-1");
        ListPreference payload = settingsHelper.list("notifications", showNotificationDays);
        if (payload != null){
            // Same summary rule as in onSettingChanged, applied to the stored value when the
            // screen is first built.
            if (!payload.getValue().equals("-1")){
                payload.setSummary(payload.getEntry() +" "+ payload.getContext().getString(R.string.preference_notifications_suffix));
            } else {
                payload.setSummary(payload.getEntry());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
