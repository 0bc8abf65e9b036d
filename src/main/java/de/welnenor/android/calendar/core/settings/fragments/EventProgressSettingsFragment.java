/*
 * Fills the progress bar preferences of a widget from stored settings. The enable switch and the
 * calendar-colour checkbox come from simple settings, while the height and both colours are read
 * from the ProgressBar layout element. After filling, the listener is told whether the bar is
 * enabled.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.os.Bundle;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;

public class EventProgressSettingsFragment extends BasePreferenceFragment {
    @Override
    public void loadSettings() {
        Boolean enable = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ProgressBarEnable, "false"));
        SettingsManager.LayoutElementSettings settings = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.ProgressBar);
        // The height slider reuses the element's unscaled font size, truncated to an int.
        settingsHelper.seekbar("progressbar_height", Integer.valueOf(settings.fontSizeUnscaled().intValue()));
        settingsHelper.colorPicker("preference_progress_color", settings.fontColor());
        settingsHelper.colorPicker("preference_progress_backgroundcolor", settings.backgroundColor());
        settingsHelper.checkbox("progressbar_enable", enable);
        settingsHelper.checkbox("progressbar_use_calendar_color", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ProgressBarUseCalendarColor, "false")));
        getListener().updateDependentProgressSettings(enable);
    }

    @Override
    public void initSettings() {
        // The screen is inflated and the unavailable notification-widget features are handled
        // before any values are loaded.
        addPreferencesFromResource(R.xml.event_progress_settings);
        disableUnavailableFeaturesOfNotificationWidget();
        loadSettings();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
