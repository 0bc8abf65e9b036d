/*
 * A calendar event shown outside its own month: it never reports itself completed, and its timing
 * falls back to Later unless the event is close to now.
 */
package de.welnenor.android.calendar.core.events;

import java.util.Date;

public class CalendarEventFromOtherMonth extends CalendarEvent {


    public CalendarEventFromOtherMonth(int eventId, Date begin, Date end, String title, String location, boolean isAllDay, int sourceEventColor) {
        super(eventId, begin, end, title, location, isAllDay, sourceEventColor);
    }

    public CalendarEventFromOtherMonth(int eventId, Date begin, Date end, String title, String location, boolean isAllDay, int sourceEventColor, boolean isCompleted, boolean hasAlarm) {
        super(eventId, begin, end, title, location, isAllDay, sourceEventColor, isCompleted, hasAlarm);
    }

    public CalendarEventFromOtherMonth(CalendarEventFromOtherMonth event){
       super(event);
    }

    @Override
    public EventHappen when() {
        // If event is today or tomorrow, return the event's EventHappen value, otherwise always return "Later"
        if(isToday() || isTomorrow()){
            return super.when();
        }
        else{
            return EventHappen.Later;
        }
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean isCompleted() {
        return false;
    }
}
