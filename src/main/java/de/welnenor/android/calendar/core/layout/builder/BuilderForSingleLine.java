/*
 * Builds the details for the single-line layout: all-day events get nothing, and timed events get
 * their begin time followed by two spaces. When the end time is enabled, or the event is the last
 * part of a split event, the text is a begin–end range instead. The state label is always empty
 * and every event reports a badge.
 */
package de.welnenor.android.calendar.core.layout.builder;

import android.content.Context;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.SplitCalendarEventLastPart;

import java.text.SimpleDateFormat;

public class BuilderForSingleLine extends BuilderDefault {

    public BuilderForSingleLine(final WidgetInstanceSettings settings) {
        super(settings);
    }

    @Override
    public String buildEventDetails(final Context context, final Event event, final SimpleDateFormat mFormatDate, final SimpleDateFormat mFormatTime) {
        if (event.isAllDay()) {
            return "";
        }
        String result = "";
        currentEvent = event;

        // The range uses the widget's own time format from settings, not the passed mFormatTime,
        // so the two paths can format times differently.
        if (settings.isSingleLineModeShowEndTime() || event instanceof SplitCalendarEventLastPart) {
            result += concatTimes(settings.getTimeFormat().format(event.getBegin()), settings.getTimeFormat().format(event.getEnd()), true, false);
        } else {
            result += mFormatTime.format(event.getBegin());
        }

        result += "  ";
        return result;
    }

    @Override
    public String buildEventState(final Context context, final Event event) {
        return "";
    }

    @Override
    public boolean hasBadge(final Context context, final Event event) {
        return true;
    }

}
