/*
 * Fills the month calendar's weekday caption settings screen for one widget. initSettings inflates
 * the preference layout and then calls loadSettings, which reads the stored caption layout
 * settings plus a separate uppercase flag and pushes each value into its preference control
 * through settingsHelper.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.os.Bundle;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;

public class MonthCalendarWeekdayCaptionFragment extends MonthCalendarSettingsFragment {
    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.month_calendar_weekday_caption_settings);
        loadSettings();
    }

    @Override
    public void loadSettings() {

        SettingsManager.LayoutElementSettings layoutSetting =
                SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.MONTH_CALENDAR_WEEKDAYS_CAPTION);
        settingsHelper.list("month_calendar_weekdays_caption_font", layoutSetting.typeface());
        // intValue drops any fractional part of the unscaled size, so a stored 12.5 shows as 12 on
        // the seekbar.
        settingsHelper.seekbar("month_calendar_weekdays_caption_size", layoutSetting.fontSizeUnscaled().intValue());
        settingsHelper.colorPicker("month_calendar_weekdays_caption_color", layoutSetting.fontColor());
        settingsHelper.checkbox("month_calendar_weekdays_caption_bold", layoutSetting.bold());

        // Uppercase is not part of the layout element settings; it is a separate string setting
        // that falls back to "false" when nothing is stored.
        Boolean useUppercaseCaptions = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarCaptionsUppercase, Boolean.FALSE.toString()));
        settingsHelper.checkbox("month_calendar_weekdays_caption_uppercase", useUppercaseCaptions);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
