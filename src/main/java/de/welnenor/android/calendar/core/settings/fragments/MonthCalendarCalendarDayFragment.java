/*
 * Shows the month calendar's day-cell styling for one widget: plain days, today, weekend days and
 * days of the other month. Each is loaded as a LayoutElementSettings and pushed into font, size,
 * color and checkbox preferences. Unset weekend colors fall back to a fixed background and to the
 * plain day's font color. The set of weekend days comes from a comma-separated setting.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.os.Bundle;
import android.preference.MultiSelectListPreference;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.SettingsManager.LayoutElementSettings;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.utility.Constants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MonthCalendarCalendarDayFragment extends MonthCalendarSettingsFragment {

    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.month_calendar_calendar_day_settings);

        loadSettings();
    }

    @Override
    public void loadSettings() {
        // calendar day font color
        LayoutElementSettings uiSetting = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.MONTH_CALENDAR_DAY);
        // Captured before uiSetting is reassigned, because the weekend block below uses it as its
        // fallback font color.
        final int calendarDayFontColor = uiSetting.fontColor();
        settingsHelper.list("month_calendar_day_font", uiSetting.typeface());
        // intValue() drops any fraction of the unscaled size, so 13.6 shows as 13 on the seekbar.
        settingsHelper.seekbar("month_calendar_day_size", Integer.valueOf(uiSetting.fontSizeUnscaled().intValue()));
        settingsHelper.colorPicker("month_calendar_day_color", uiSetting.fontColor());
        settingsHelper.colorPicker("month_calendar_day_background_color", uiSetting.backgroundColor());
        settingsHelper.checkbox("month_calendar_day_bold", uiSetting.bold());

        // calendar day font color - today
        uiSetting = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.MONTH_CALENDAR_DAY_TODAY);
        settingsHelper.seekbar("month_calendar_day_today_size", Integer.valueOf(uiSetting.fontSizeUnscaled().intValue()));
        settingsHelper.colorPicker("month_calendar_day_today_color", uiSetting.fontColor());
        settingsHelper.colorPicker("month_calendar_day_today_background_color", uiSetting.backgroundColor());
        settingsHelper.checkbox("month_calendar_day_today_bold", uiSetting.bold());
        settingsHelper.checkbox("month_calendar_day_today_underline", uiSetting.underlined());

        // calendar day font color - weekend
        uiSetting = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.MONTH_CALENDAR_DAYS_OF_WEEKEND);
        // A null from backgroundColor(false) or fontColor(false) triggers the fallback: the
        // background becomes DEFAULT_WEEKEND_BACKGROUND and the font color becomes the plain day's
        // color captured above. The fallbacks only change the loaded object that fills the
        // pickers.
        if (uiSetting.backgroundColor(false) == null)
            uiSetting.setBackgroundColor(Constants.DEFAULT_WEEKEND_BACKGROUND);
        if (uiSetting.fontColor(false) == null)
            uiSetting.setFontColor(calendarDayFontColor);
        settingsHelper.colorPicker("month_calendar_day_weekend_color", uiSetting.fontColor());
        settingsHelper.colorPicker("month_calendar_day_weekend_background_color", uiSetting.backgroundColor());

        // calendar day font color - other month
        uiSetting = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.MONTH_CALENDAR_DAY_OF_OTHER_MONTH);
        settingsHelper.colorPicker("month_calendar_day_other_color", uiSetting.fontColor());
        settingsHelper.colorPicker("month_calendar_day_other_background_color", uiSetting.backgroundColor());

        MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) findPreference("month_calendar_days_of_weekend");
        if (multiSelectListPreference != null) {
            String selectedPreferences = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarDaysOfWeekend, Constants.DEFAULT_WEEKEND_DAYS_KEYS);
            // Splitting "5,6" gives the set {"5","6"}, and repeated keys collapse into one entry
            // in the HashSet.
            Set<String> days = new HashSet<String>(Arrays.asList(selectedPreferences.split(",")));

            // The values are set both before and after settingsHelper.preference(...), and the
            // summary is built from getValues() after the second call.
            multiSelectListPreference.setValues(days);

            settingsHelper.preference("month_calendar_days_of_weekend");
            multiSelectListPreference.setValues(days);
            multiSelectListPreference.setSummary(weekdayKeyToStringLabels(multiSelectListPreference.getValues()));
        }
    }

    /**
     * Without a call to super, this fragment writes nothing to the saved-state Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // intentionally left blank
    }
}
