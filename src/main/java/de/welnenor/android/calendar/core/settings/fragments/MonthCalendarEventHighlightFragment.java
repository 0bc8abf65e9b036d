/*
 * Loads the month calendar event-highlight options for one widget. These are the enabled flag
 * (also handed to setupMonthHighlighting), the source-calendars multi-select, task and contact
 * toggles, a transparency seekbar and a rounded-days checkbox. The rounded-days value is used as
 * stored when present; when it has never been saved, it is derived from other list-item and grid
 * settings.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.graphics.Color;
import android.os.Bundle;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.preferences.CustomMultiSelectPreference;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

public class MonthCalendarEventHighlightFragment extends MonthCalendarSettingsFragment {
    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.month_calendar_event_highlight_settings);
        loadSettings();
    }

    @Override
    public void loadSettings() {
        boolean enabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarHighlightEnabled, "false"));
        settingsHelper.checkbox("month_calendar_highlight_enabled", enabled);
        setupMonthHighlighting(enabled);

        CustomMultiSelectPreference preference = (CustomMultiSelectPreference) findPreference("month_calendar_highlight_source_calendars");
        if (preference != null) {
            // Registers the preference with the helper, then fills its choices through
            // setListPreferenceData before listToString builds the summary from the selected
            // values.
            settingsHelper.preference("month_calendar_highlight_source_calendars");
            setListPreferenceData(preference);
            preference.setSummary(listToString(preference.getValues()));
        }
        settingsHelper.checkbox("month_calendar_highlight_show_tasks", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarHighlightShowTasks, "false")));
        settingsHelper.checkbox("month_calendar_highlight_show_contacts", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarHighlightShowContacts, "false")));

        // Transparency is stored as a color whose alpha carries the value. The default is black
        // with alpha 75, and Utility.getNormalizedAlphaFromColor turns it into the seekbar's
        // value.
        int alpha = Utility.getNormalizedAlphaFromColor(Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarHighlightTransparency, String.valueOf(Color.argb(75, 0, 0, 0)))));
        settingsHelper.seekbar("month_calendar_highlight_transparency", alpha);

        boolean rounded = false;
        // "not-set" marks a value that was never saved, which tells it apart from a stored
        // "false".
        String setting = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarRoundedCalendarDays, "not-set");
        if (setting.equals("not-set")) {
            // when first time, only enable on condition
            boolean itemBackgroundEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ListItemBackgroundEnabled, Constants.LISTITEM_BACKGROUND_ENABLED));
            boolean roundedSelection = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarRoundShapeForSelectedDayBackground, Boolean.FALSE.toString()));
            int borderRadius = Math.round(Float.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.Scaling, "1.0")) * Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.ListitemBorderRadius, Constants.LISTITEM_BORDER_RADIUS)));
            boolean grid = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarShowGrid, Boolean.TRUE.toString()));
            int gridColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarGridColor, String.valueOf(Constants.DEFAULT_GRID_COLOR)));
            // Example: background enabled, round selection off, and Scaling "1.5" times a radius
            // of 4 gives round(6.0) = 6 > 0; with the grid hidden, rounded is true. A visible grid
            // needs a transparent grid color, and a radius that rounds to 0 always gives false.
            rounded = itemBackgroundEnabled && !roundedSelection && borderRadius > 0 && (!grid || Utility.isTransparent(gridColor));
        } else {
            rounded = Boolean.valueOf(setting);
        }

        // Whichever branch ran, the result only sets the checkbox; this method saves nothing.
        settingsHelper.checkbox("month_calendar_rounded_calendar_days", rounded);
    }

    /**
     * Without a call to super, nothing is written to the saved-state Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // intentionally left blank
    }
}
