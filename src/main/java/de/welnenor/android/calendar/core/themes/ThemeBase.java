/*
 * Deploys a theme as a stored layout template. deployAsTemplate fills two instance maps through
 * the protected setup hooks, creates a layout row for the simple widget under the theme's id, and
 * saves each map entry as a template setting under the new layout id. Layout-element settings are
 * written before simple settings. Subclasses can override the setup methods to change or add
 * entries. put replaces a key already in a map, so running setup twice still leaves one entry per
 * key. apply does nothing here.
 */
package de.welnenor.android.calendar.core.themes;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import de.welnenor.android.calendar.core.database.QueryManager;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;
import de.welnenor.android.calendar.core.settings.identifier.SimpleLayoutSettings;
import de.welnenor.android.calendar.core.settings.identifier.SimpleSettingIdentifier;
import de.welnenor.android.calendar.core.utility.Constants;

import java.util.HashMap;
import java.util.Map;

public abstract class ThemeBase implements Theme {

    public static final int BADGE_SOON = Color.rgb(185, 185, 185);
    /**
     * Setting values are kept as strings: booleans as "true" or "false", and colours as the
     * decimal form of the packed ARGB int.
     */
    Map<SimpleSettingIdentifier, String> simpleSettings = new HashMap<SimpleSettingIdentifier, String>();
    Map<LayoutSettingIdentifier, SettingsManager.LayoutElementSettings> layoutSettings = new HashMap<LayoutSettingIdentifier, SettingsManager.LayoutElementSettings>();

    @Override
    public void apply(SQLiteDatabase db, int appWidgetId) {

    }

    @Override
    public void deployAsTemplate(SQLiteDatabase db) throws Exception {

        // The layout map must be filled before the loop below. createLayout returns the id that
        // every saved setting is bound to, and if it throws, the exception leaves the method
        // before anything is saved.
        setupLayoutSettings();
        int newId;
        newId = QueryManager.createLayout(db, "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.SIMPLEWIDGET", getId());
        // HashMap iteration order is unspecified, so the entries are saved in no fixed order.
        for (Map.Entry<LayoutSettingIdentifier, SettingsManager.LayoutElementSettings> e : layoutSettings.entrySet()) {
            SettingsManager.getInstance().saveAsTemplate(db, newId, e.getValue());
        }

        setupSimpleSettings();
        for (Map.Entry<SimpleSettingIdentifier, String> e : simpleSettings.entrySet()) {
            SettingsManager.getInstance().saveAsTemplate(db, newId, new SettingsManager.SimpleSetting(e.getKey(), e.getValue()));
        }
    }

    @Override
    public String getAuthor() {
        return "Your Calendar Widget";
    }

    protected void setupSimpleSettings() {
        simpleSettings.put(Settings.HideNavigationIcons, "false");
        simpleSettings.put(Settings.AgendaDayAlignLeft, "true");
        simpleSettings.put(Settings.AgendaDaysUppercase, "true");
        simpleSettings.put(Settings.AgendaDayIncreasePadding, "true");
        simpleSettings.put(Settings.RoundCorners, "true");
        simpleSettings.put(Settings.RoundBadges, "true");
        simpleSettings.put(Settings.UseBadges, "false");
        simpleSettings.put(Settings.ShowCalendarColor, "true");
        simpleSettings.put(Settings.UseBadgesColorFromCalendar, "true");
        simpleSettings.put(Settings.HeaderType, "normal");
        simpleSettings.put(Settings.CalendarDayInformationWidthScaling, Constants.CALENDARDAY_WIDTH_SCALING);
        // Color.rgb gives an opaque int, so this stores "-5592406" (0xFFAAAAAA).
        simpleSettings.put(SimpleLayoutSettings.SeparatorColor, String.valueOf(Color.rgb(170, 170, 170)));
        simpleSettings.put(SimpleLayoutSettings.TitleUseDefaultForCompleted, "false");
        simpleSettings.put(SimpleLayoutSettings.DetailsUseDefaultForCompleted, "false");

        simpleSettings.put(Settings.ProgressBarEnable, "false");
        simpleSettings.put(Settings.ProgressBarUseCalendarColor, "false");

        // Color.TRANSPARENT is 0, so this stores "0".
        simpleSettings.put(Settings.MonthCalendarCurrentWeekColor, String.valueOf(Color.TRANSPARENT));
        simpleSettings.put(Settings.MonthCalendarCaptionsUppercase, "true");
        simpleSettings.put(Settings.MonthCalendarShowGrid, "false");
    }

    protected void setupLayoutSettings(){
        SettingsManager.LayoutElementSettings progressBar = SettingsManager.createEmptySettings(GeneralLayoutElements.ProgressBar);
        progressBar.setFontColor(Constants.SIMPLE_LAYOUT_PROGRESS_COLOR);
        progressBar.setBackgroundColor(Constants.SIMPLE_LAYOUT_PROGRESS_BACKGROUND_COLOR);
        // For the progress bar element, the font-size slot carries the bar height.
        progressBar.setFontSize(Constants.PROGRESSBAR_HEIGHT_IN_DP);
        layoutSettings.put(GeneralLayoutElements.ProgressBar, progressBar);
    }
}
