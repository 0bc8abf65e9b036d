/*
 * initSettings inflates timeline_settings, disables unavailable notification-widget features, and
 * then loads the stored values, in that order.
 */
package de.welnenor.android.agenda.fragments;

import de.welnenor.android.agenda.R;

public class TimelineSettingsFragment extends de.welnenor.android.calendar.core.settings.fragments.TimelineSettingsFragment {
    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.timeline_settings);
        disableUnavailableFeaturesOfNotificationWidget();
        loadSettings();
    }
}
