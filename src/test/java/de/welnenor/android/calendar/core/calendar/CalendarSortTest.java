/*
 * Checks the order that CalendarSort(false) gives to a mix of calendar events and tasks. The
 * shuffled input holds two tasks and three one-hour events, and the expected result puts the tasks
 * first. After them come the events by begin time, with the all-day event ahead of the timed one
 * that starts at the same moment.
 */
package de.welnenor.android.calendar.core.calendar;

import static org.junit.Assert.assertEquals;

import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.TaskEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarSortTest {

    private static final long HOUR = 3600_000L;

    private static CalendarEvent event(int id, long begin, String title, boolean allDay) {
        // Every event lasts one HOUR from its begin.
        return new CalendarEvent(id, new Date(begin), new Date(begin + HOUR), title, "", allDay, 0);
    }

    private static List<String> titles(List<Event> events) {
        List<String> l = new ArrayList<>();
        for (Event e : events) l.add(e.getTitle());
        return l;
    }

    @Test
    public void ordersByBeginWithUndatedTasksFirstAndAllDayAheadOfTimedAtTheSameBegin() {
        // Two days ahead, so every dated event lies in the future.
        long day = new Date().getTime() + 48 * HOUR;
        TaskEvent taskB = new TaskEvent("google", "t1", null, "task b", 2, "l1", "List", "a", 0, 0, null);
        // Both tasks pass null where a date would go; taskA has 1 where taskB has 2, and although
        // it is added last it must sort ahead of taskB.
        TaskEvent taskA = new TaskEvent("google", "t2", null, "task a", 1, "l1", "List", "a", 0, 0, null);
        List<Event> events = new ArrayList<>(Arrays.asList(event(1, day + 5 * HOUR, "late", false),
                event(2, day, "timed", false), taskB, event(3, day, "allday", true), taskA));
        Collections.sort(events, new CalendarSort(false));
        // "allday" and "timed" share the begin "day", and "late" begins five hours after it.
        assertEquals(Arrays.asList(taskA.getTitle(), taskB.getTitle(), "allday", "timed", "late"), titles(events));
    }
}
