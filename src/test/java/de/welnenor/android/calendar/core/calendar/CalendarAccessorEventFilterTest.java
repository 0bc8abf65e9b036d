/*
 * Checks that CalendarAccessor.getEvents drops events whose titles match the widget's event
 * filters, except for month-indicator queries when the widget keeps filtered events in the month
 * calendar. The @Before method registers a content provider under the calendar authority and
 * grants read access. It inserts one calendar with four one-hour events that all start 24 hours
 * from now, then places widget 71 with a seven-day time frame. titles() installs two fixed filters
 * on the given settings, runs the accessor and returns the CalendarEvent titles in sorted order.
 */
package de.welnenor.android.calendar.core.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.CalendarContract;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.EventFilter;

import hoststubs.CalendarProviderStandIn;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarAccessorEventFilterTest {

    /**
     * Fixed widget id, used both to place the widget and to key its settings.
     */
    private static final int WIDGET = 71;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void calendarWithEvents() throws Exception {
        // Clearing first keeps settings from an earlier test out of this one.
        SettingsManager.getInstance().clearAllSettings();
        // Registering under CalendarContract.AUTHORITY makes the resolver's calendar URIs reach
        // this provider.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        ContentResolver resolver = app.getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Home");
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "me");
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        long begin = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
        for (String title : new String[]{"Team Lunch", "Dentist", "Dentist follow-up", "Planning"}) {
            ContentValues event = new ContentValues();
            // Calendar id 1 is the only calendar inserted just above.
            event.put(CalendarContract.Events.CALENDAR_ID, 1);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DTSTART, begin);
            event.put(CalendarContract.Events.DTEND, begin + TimeUnit.HOURS.toMillis(1));
            resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        }
        WidgetHost.place(app, WIDGET);
        // A new widget's template shows only today; the events lie tomorrow.
        SettingsManager.getInstance().save(app, WIDGET, new SettingsManager.SimpleSetting<>(Settings.RelevantTimeFrameInDays, "7"));
        // The widget's settings are cleared after the seven-day frame is saved, so the settings
        // built later in the tests see the wider frame.
        SettingsManager.getInstance().clearSettings(WIDGET);
    }

    /** The filter lines as the widget stores them: lower-cased. */
    private static Set<EventFilter> filters() {
        // "lunch" with Contains removes any title containing it, and "dentist" with ExactMatch
        // removes only a whole-title match, both regardless of letter case.
        return new HashSet<>(Arrays.asList(new EventFilter("lunch", EventFilter.FilterType.Contains),
                new EventFilter("dentist", EventFilter.FilterType.ExactMatch)));
    }

    private Set<String> titles(CalendarSettingsGeneral settings) {
        settings.setEventFilter(filters());
        Set<String> titles = new TreeSet<>();
        for (Event event : new CalendarAccessor(app).getEvents(settings)) {
            // Only CalendarEvent titles are collected, so other Event kinds in the result do not
            // affect the comparison.
            if (event instanceof CalendarEvent) titles.add(event.getTitle());
        }
        return titles;
    }

    @Test
    public void dropsTitlesContainingAContainsFilterOrEqualToAnExactMatchFilterIgnoringCase() {
        // "Team Lunch" contains "lunch" and "Dentist" equals "dentist" ignoring case, so both are
        // dropped; "Dentist follow-up" is not an exact match and survives along with "Planning".
        assertEquals(new TreeSet<>(Arrays.asList("Dentist follow-up", "Planning")),
                titles(new CalendarSettingsGeneral(app, WIDGET)));
    }

    @Test
    public void monthIndicatorsKeepFilteredEventsWhenTheWidgetKeepsThemInTheMonthCalendar() {
        // The keep flag goes on the stored widget settings before the CalendarSettingsGeneral is
        // built, so the new object sees it.
        SettingsManager.getInstance().getOrCreateWidgetSettings(app, WIDGET).setEventFilterKeepInMonthCalendar(true);
        CalendarSettingsGeneral settings = new CalendarSettingsGeneral(app, WIDGET);
        settings.setIsForMonthIndicators(true);
        // With both the month-indicator flag and the keep flag set, all four events come back
        // despite the same filters.
        assertEquals(new TreeSet<>(Arrays.asList("Dentist", "Dentist follow-up", "Planning", "Team Lunch")), titles(settings));
    }
}
