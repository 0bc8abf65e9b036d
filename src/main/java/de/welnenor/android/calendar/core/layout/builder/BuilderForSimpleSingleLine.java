/*
 * Builds the one-line details for the simple single-line layout. Timed events show their begin
 * time, with the end time if enabled. Events that are not today get a date in front, and all-day
 * events get only that date. All-day events today show nothing. Events never get a state label or
 * a badge here.
 */
package de.welnenor.android.calendar.core.layout.builder;

import android.content.Context;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BuilderForSimpleSingleLine extends BuilderDefault {

    public BuilderForSimpleSingleLine(final WidgetInstanceSettings settings) {
        super(settings);
    }

    @Override
    public String buildEventDetails(final Context context, final Event event, final SimpleDateFormat mFormatDate, final SimpleDateFormat mFormatTime) {
        String result;
        // The two trailing spaces are added only when details are left-aligned, giving e.g. "09:00
        // - 10:00  " with the end time shown.
        result = mFormatTime.format(event.getBegin()) + (settings.isSingleLineModeShowEndTime() ? " - " + mFormatTime.format(event.getEnd()) : "") + (settings.isDetailsRightAligned() ? "" : "  ");
        if (Utility.eventIsToday(event, new Date())) {
            if (event.isAllDay()) {
                result = "";
            }
        } else {
            if (event.isAllDay()) {
                result = getDateString(context, event, mFormatDate);
            } else {
                // Timed events on other days get the date first, e.g. "[<date>] 09:00  " when
                // left-aligned.
                result = getDateString(context, event, mFormatDate) + result;
            }
        }
        return result;
    }

    /**
     * Returns an empty string when the header is visible and a day is selected, which drops the
     * date prefix entirely. Otherwise a tomorrow event can show the short tomorrow word instead of
     * its date. Right-aligned text adds ", " only for timed events so it can run into the time.
     * Left-aligned text wraps the date in brackets with a trailing space.
     */
    private String getDateString(final Context context, final Event event, final SimpleDateFormat mFormatDate) {
        String result = "";
        if (settings.isInvisibleHeader() || !settings.hasSelectedDay()) {
            String dateString = mFormatDate.format(event.getBegin());
            if (event.when().tomorrow() && settings.isShowTodayTomorrowInsteadOfDate()) {
                dateString = context.getString(R.string.general_tomorrow_short);
            }
            if (settings.isDetailsRightAligned()) {
                result = dateString + (!event.isAllDay() ? ", " : "");
            } else {
                result = "[" + dateString + "] ";
            }
        }
        return result;
    }

    @Override
    public String buildEventState(final Context context, final Event event) {
        return "";
    }

    @Override
    public boolean hasBadge(final Context context, final Event event) {
        return false;
    }
}
