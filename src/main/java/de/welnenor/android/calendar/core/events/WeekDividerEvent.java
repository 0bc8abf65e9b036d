/*
 * An event that marks a week boundary, adding to the shared event fields only a readable text of
 * the week's begin and end dates.
 */
package de.welnenor.android.calendar.core.events;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeekDividerEvent extends AbstractEvent {

    public WeekDividerEvent(int eventId, Date begin, Date end,
                            String title, String location, boolean allDay, int eventColor) {
        super(eventId, begin, end, title, location, allDay, eventColor);
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy");
        String beginDate = format.format(getBegin());
        String endDate = format.format(getEnd());
        // The result reads "Week from <begin> to <end> sort date is: <sort value>". The sort text
        // is appended to the end date before formatting, and month names follow the default
        // locale.
        return String.format("Week from %s to %s", beginDate, endDate + " sort date is: " + getBeginForSort());
    }
}
