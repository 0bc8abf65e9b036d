/*
 * Checks the time windows that calendar settings variants report: a selected day runs from local
 * midnight to 23:59:59 of that day, and the current week starts at the present instant and ends
 * where week navigation's week for today ends. Each test starts from cleared settings with widget
 * 61 placed, because the SettingsManager singleton is shared with other tests.
 */
package de.welnenor.android.calendar.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarSettingsTimeframeTest {

    private static final int WIDGET = 61;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsManager manager = SettingsManager.getInstance();

    @Before
    public void persistWidget() throws Exception {
        // Settings are cleared before the widget is placed, so values saved by earlier tests in
        // the shared singleton cannot leak in.
        manager.clearAllSettings();
        WidgetHost.place(app, WIDGET);
    }

    /**
     * Returns epoch millis for the given clock time on the calendar day of day, in the default
     * time zone; milliseconds are zeroed, so at(day, 23, 59, 59) lies 999 ms before the next
     * midnight.
     */
    private static long at(Date day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void daySelectedRunsFromMidnightToTheEndOfTheSelectedDay() {
        // Forty days ahead keeps the selected day well away from today, so its window cannot
        // coincide with the current day's.
        Date day = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(40));
        manager.getOrCreateWidgetSettings(app, WIDGET).evCalendarDayClicked(day);

        CalendarSettings settings = new CalendarSettingsDaySelected(app, WIDGET);
        assertEquals(at(day, 0, 0, 0), (long) settings.getStartDateInMillis());
        // The timeframe is compared with an absolute instant, so it is an end time, not a
        // duration.
        assertEquals(at(day, 23, 59, 59), settings.getRelevantTimeframeInMillis());
        assertEquals(1, settings.getRelevantTimeframeInDays());
    }

    @Test
    public void currentWeekRunsFromNowToTheEndOfTheWeekThatWeekNavigationShowsForToday() {
        // Monday, Sunday and Saturday as first day give different week ends for the same today;
        // each value is saved and then reloaded so the widget settings see it.
        for (int firstDay : new int[]{Calendar.MONDAY, Calendar.SUNDAY, Calendar.SATURDAY}) {
            manager.save(app, WIDGET, new SettingsManager.SimpleSetting<>(Settings.FirstDayOfWeek, String.valueOf(firstDay)));
            manager.reloadWidgetSettings(app, WIDGET);
            long before = System.currentTimeMillis();
            CalendarSettings week = new CalendarSettingsCurrentWeek(app, WIDGET);
            long start = week.getStartDateInMillis();
            // The start must lie between the clock reads taken around the constructor, so the week
            // begins at the present instant, not at midnight.
            assertTrue(before <= start && start <= System.currentTimeMillis());

            WidgetInstanceSettings widget = manager.getOrCreateWidgetSettings(app, WIDGET);
            widget.setWeekNavigation(true);
            widget.evCalendarDayClicked(new Date());
            CalendarSettings navigated = new CalendarSettingsOtherWeek(app, WIDGET);
            assertEquals(navigated.getRelevantTimeframeInMillis(), week.getRelevantTimeframeInMillis());
            // Counts the days from the navigated week's start to today's midnight, rounded because
            // a daylight saving change makes the span not a whole number of days; with a Monday
            // start and today a Wednesday this gives 2, so the current week is expected to count 7
            // - 2 = 5 days including today.
            long daysBeforeToday = Math.round((at(new Date(), 0, 0, 0) - navigated.getStartDateInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
            assertEquals(7 - daysBeforeToday, week.getRelevantTimeframeInDays());
        }
    }
}
