/*
 * Fills in default layout values for timeline elements. Each attribute is set only when its
 * getter, called with false, returns null, so values already stored are kept. The two methods
 * differ only in their constants and their font size.
 */
package de.welnenor.android.calendar.core.settings;

import de.welnenor.android.calendar.core.utility.Constants;

public class LayoutDefaultValues {

    /**
     * Defaults for the timeline: the TIMELINE_* colour constants and font size 9.
     */
    public static void timeline(SettingsManager.LayoutElementSettings settings) {
        if (settings.fontColor(false) == null) {
            settings.setFontColor(Constants.TIMELINE_FONT_COLOR);
        }

        if (settings.fontColorUseSourceCalendarColor(false) == null) {
            settings.setFontUseSourceCalendarColor(Constants.TIMELINE_FONT_COLOR_USE_SOURCE_CALENDAR_COLOR);
        }

        if (settings.backgroundColor(false) == null) {
            settings.setBackgroundColor(Constants.TIMELINE_BACKGROUND_COLOR);
        }

        if (settings.backgroundColorUseSourceCalendarColor(false) == null) {
            settings.setBackgroundUseSourceCalendarColor(Constants.TIMELINE_BACKGROUND_COLOR_USE_SOURCE_CALENDAR_COLOR);
        }

        if (settings.fontSize(false) == null) {
            settings.setFontSize(9);
        }

        if (settings.typeface(false) == null) {
            // Given as a font family name; both methods use the same family.
            settings.setTypeface("sans-serif-medium");
        }
    }

    /**
     * Same checks for timeline events, with the TIMELINE_EVENT_* constants and font size 11.
     */
    public static void timelineEvent(SettingsManager.LayoutElementSettings settings) {
        if (settings.fontColor(false) == null) {
            settings.setFontColor(Constants.TIMELINE_EVENT_FONT_COLOR);
        }

        if (settings.fontColorUseSourceCalendarColor(false) == null) {
            settings.setFontUseSourceCalendarColor(Constants.TIMELINE_EVENT_FONT_COLOR_USE_SOURCE_CALENDAR_COLOR);
        }

        if (settings.backgroundColor(false) == null) {
            settings.setBackgroundColor(Constants.TIMELINE_EVENT_BACKGROUND_COLOR);
        }

        if (settings.backgroundColorUseSourceCalendarColor(false) == null) {
            settings.setBackgroundUseSourceCalendarColor(Constants.TIMELINE_EVENT_BACKGROUND_COLOR_USE_SOURCE_CALENDAR_COLOR);
        }

        if (settings.fontSize(false) == null) {
            settings.setFontSize(11);
        }

        if (settings.typeface(false) == null) {
            settings.setTypeface("sans-serif-medium");
        }
    }
}
