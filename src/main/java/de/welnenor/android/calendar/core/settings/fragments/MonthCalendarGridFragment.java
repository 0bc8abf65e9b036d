/*
 * Loads the month calendar's grid color and show-grid flag for one widget into a color picker and
 * a checkbox; the grid is shown by default when the flag has never been saved.
 */
package de.welnenor.android.calendar.core.settings.fragments;

import android.os.Bundle;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;

public class MonthCalendarGridFragment extends MonthCalendarSettingsFragment {

    @Override
    public void initSettings() {
        addPreferencesFromResource(R.xml.month_calendar_grid_settings);

        loadSettings();
    }

    @Override
    public void loadSettings() {
        // color - grid color
        int gridColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarGridColor, String.valueOf(Constants.DEFAULT_GRID_COLOR)));
        settingsHelper.colorPicker("month_calendar_grid_color", gridColor);

        // Boolean.TRUE.toString() is "true", so the box is unchecked only when a stored value
        // other than "true" is present.
        settingsHelper.checkbox("month_calendar_show_grid", Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.MonthCalendarShowGrid, Boolean.TRUE.toString())));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // intentionally left blank
    }
}
