/*
 * Fills the week information settings of a widget: whether week events are shown, and the font,
 * color, bold and size of the week information text. loadSettings pushes stored values into the
 * controls and reports the show flag to the fragment's listener. onSettingChanged saves only font
 * changes here and passes every change on to the base class.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.os.Bundle;
import android.preference.Preference;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.SettingsManager.LayoutElementSettings;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;

public class WeekInfoSettingsFragment extends BasePreferenceFragment {

    @Override
    public void onSettingChanged(String group, Preference p, Object newValue, boolean needToFollowGroup) {
        if (p.getKey().equals("week_info_font")) {
            // A fresh settings object for WeekInformation carries only the new typeface into save.
            LayoutElementSettings setting = SettingsManager.createEmptySettings(GeneralLayoutElements.WeekInformation);
            setting.setTypeface(newValue.toString());
            SettingsManager.getInstance().save(p.getContext(), appWidgetId, setting);
            String source = group;
            // The summary is refreshed on the entry keyed by group, not by the changed
            // preference's own key.
            settingsHelper.listWithValueAsSummary(source, newValue.toString());
        }
        super.onSettingChanged(group, p, newValue, needToFollowGroup);
    }

    @Override
    public void loadSettings() {
        // Week events default to shown when nothing is stored.
        Boolean showWeekEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ShowWeeksEvents, "true"));
        settingsHelper.checkbox("show_week_events", showWeekEvents);

        LayoutElementSettings layoutSetting = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.WeekInformation);
        settingsHelper.colorPicker("week_information_color", layoutSetting.fontColor());
        settingsHelper.checkbox("week_information_bold", layoutSetting.bold());
        settingsHelper.seekbar("week_information_size", layoutSetting.fontSizeUnscaled());
        settingsHelper.listWithValueAsSummary("week_info_font", layoutSetting.typeface());

        // The listener receives the loaded flag each time settings are loaded.
        getListener().updateWeekSettings(showWeekEvents);
    }

    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.week_info_settings);
        disableUnavailableFeaturesOfNotificationWidget();
        loadSettings();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
