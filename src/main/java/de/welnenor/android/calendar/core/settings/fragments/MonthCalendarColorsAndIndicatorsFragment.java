/*
 * Loads the month calendar's indicator and color options for one widget and shows them in checkbox
 * and color-picker preferences; nothing is written back. Booleans are parsed with Boolean.valueOf,
 * so any stored text other than "true" in any letter case shows as unchecked. Colors are parsed
 * with Integer.valueOf from decimal int strings.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.graphics.Color;
import android.os.Bundle;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;

public class MonthCalendarColorsAndIndicatorsFragment extends MonthCalendarSettingsFragment {

    @Override
    public void initSettings() {
        // The preferences must be inflated first, since loadSettings fills them by key.
        addPreferencesFromResource(R.xml.month_calendar_colors_indicators_settings);

        loadSettings();
    }

    @Override
    public void loadSettings() {
        // CHECKBOX

        // month calendar indicators of past events
        boolean checked = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarKeepIndicatorsOfCompletedEvents, Constants.MONTH_CALENDAR_KEEP_PAST_EVENT_INDICATORS));
        settingsHelper.checkbox("month_calendar_keep_indicators_of_completed_events", checked);

        // color
        // todays date highlight color
        int color = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarTodaysDateHighlightColor, String.valueOf(Constants.ACCENT_COLOR)));
        settingsHelper.colorPicker("month_calendar_todays_date_highlight_color", color);
        // show indicators of neighbor month
        boolean showIndicatorsOfNeighborMonth = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarShowIndicatorsOfNeighborMonth, Constants.MONTH_CALENDAR_SHOW_INDICATORS_OF_NEIGHBOR_MONTH));
        settingsHelper.checkbox("month_calendar_show_indicators_of_neighbor_month", showIndicatorsOfNeighborMonth);
        // month calendar group event indicators
        boolean groupEventIndicators = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarGroupEventIndicators, "true"));
        settingsHelper.checkbox("month_calendar_group_event_indicators", groupEventIndicators);

        // color
        // current week background color
        color = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarCurrentWeekColor, String.valueOf(Color.TRANSPARENT)));
        settingsHelper.colorPicker("month_calendar_current_week_background_color", color);

        // color
        // classic calendar event indicator color
        color = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarClassicEventIndicatorColor, String.valueOf(Constants.DEFAULT_MONTH_EVENT_INDICATOR_COLOR)));
        settingsHelper.colorPicker("month_calendar_classic_event_indicator_color", color);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // intentionally left blank
    }
}
