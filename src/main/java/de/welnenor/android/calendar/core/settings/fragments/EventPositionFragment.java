/*
 * Edits the event position settings of a widget: an on/off switch, a colour and a
 * hide-on-running-events checkbox. loadSettings reads the three values through SettingsManager,
 * fills the preferences and enables or disables the two dependent ones. onSettingChanged stores
 * each change with saveAsLayoutProperty and then forwards it to the superclass.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.preference.Preference;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.LayoutDefaultValues;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.utility.Constants;

public class EventPositionFragment extends BasePreferenceFragment {

    @Override
    public void setupDefaults(SettingsManager.LayoutElementSettings elementProperties) {
        super.setupDefaults(elementProperties);
        if (elementProperties.getIdentifier() == GeneralLayoutElements.Timeline) {
            LayoutDefaultValues.timeline(elementProperties);
        } else if (elementProperties.getIdentifier() == GeneralLayoutElements.TimelineEvent) {
            LayoutDefaultValues.timelineEvent(elementProperties);
        }
    }

    private void setupEventPositionProperties(boolean enabled) {
        // The colour and hide-on-running-events options depend on the enabled switch. Keys not
        // found on the screen are skipped.
        String[] keys = {"event_position_color", "event_position_hide_on_running_events"};
        for (String key : keys) {
            Preference p = findPreference(key);
            if (p != null) {
                p.setEnabled(enabled);
            }
        }
    }

    @Override
    public void loadSettings() {
        setAlwaysRecreatePreview(false);
        Boolean enabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.EventPositionEnabled, Constants.EVENT_POSITION_ENABLED));
        // The colour is stored as text and parsed with Integer.valueOf, so a non-numeric stored
        // value throws NumberFormatException. The fallback is Constants.EVENT_POSITION_COLOR
        // converted to text.
        int color = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.EventPositionColor, String.valueOf(Constants.EVENT_POSITION_COLOR)));
        Boolean hideOnAppointments = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.EventPositionHideOnRunningEvents, "false"));
        settingsHelper.checkbox("event_position_enabled", enabled);
        settingsHelper.colorPicker("event_position_color", color);
        settingsHelper.checkbox("event_position_hide_on_running_events", hideOnAppointments);
        // Runs after the widgets are filled, so the dependent preferences match the loaded switch.
        setupEventPositionProperties(enabled);
    }

    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.event_position_settings);
        loadSettings();
    }

    @Override
    public void onSettingChanged(String key, Preference preference, Object newValue, boolean forcePreviewUpdate) {
        if (preference.getKey().equals("event_position_enabled")) {
            // Toggling the switch also re-applies the enabled state of the dependent preferences
            // immediately.
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.EventPositionEnabled, newValue.toString()));
            setupEventPositionProperties(Boolean.valueOf(newValue.toString()));
        } else if (preference.getKey().equals("event_position_color")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.EventPositionColor, newValue.toString()));
        } else if (preference.getKey().equals("event_position_hide_on_running_events")) {
            SettingsManager.getInstance().saveAsLayoutProperty(preference.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.EventPositionHideOnRunningEvents, newValue.toString()));
        }
        // Unlike the event filter settings, this passes the caller's forcePreviewUpdate flag
        // through unchanged.
        super.onSettingChanged(key, preference, newValue, forcePreviewUpdate);
    }
}
