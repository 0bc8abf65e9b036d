/*
 * Loads the month calendar's week-number options for one widget: a show flag that defaults to
 * false, then the size, color, font and bold of the MONTH_CALENDAR_WEEK_NUMBERS layout element,
 * each pushed into its preference.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.os.Bundle;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.SettingsManager.LayoutElementSettings;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;

public class MonthCalendarWeekNumbersFragment extends MonthCalendarSettingsFragment {

    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.month_calendar_week_numbers_settings);

        loadSettings();
    }

    @Override
    public void loadSettings() {
        settingsHelper.checkbox("month_calendar_day_show_week_numbers", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarShowWeekNumbers, Boolean.FALSE.toString())));

        LayoutElementSettings uiSetting = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.MONTH_CALENDAR_WEEK_NUMBERS);
        // intValue() drops any fraction of the unscaled size, so 11.8 becomes 11 on the seekbar.
        settingsHelper.seekbar("month_calendar_week_numbers_size", Integer.valueOf(uiSetting.fontSizeUnscaled().intValue()));
        settingsHelper.colorPicker("month_calendar_week_numbers_color", uiSetting.fontColor());
        settingsHelper.list("month_calendar_week_numbers_font", uiSetting.typeface());
        settingsHelper.checkbox("month_calendar_week_numbers_bold", uiSetting.bold());
    }

    /**
     * Without a call to super, this fragment puts nothing into the saved-state Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // intentionally left blank
    }
}
