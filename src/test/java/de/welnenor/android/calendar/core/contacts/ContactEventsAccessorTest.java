/*
 * Checks how contact dates turn into widget events. The test inserts three contact rows on today's
 * month and day: an anniversary with a year, a birthday without a year and a birthday with a year.
 * It turns contact events on and fires ACTION_CALENDAR_DATA_CHANGED, as the contacts observer
 * does, then updates the widget. The widget's events must then include exactly three ContactsEvent
 * entries, with the right kind, title and age text, and their titles must appear in the list rows.
 */
package de.welnenor.android.calendar.core.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.CalendarBroadcastReceiver;
import de.welnenor.android.calendar.core.events.ContactsEvent;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactEventsAccessorTest {
    private final WidgetHost host = new WidgetHost();

    @After
    public void tearDown() {
        host.restore();
    }

    /**
     * Inserts one contacts Data row of the event mimetype; startDate is the raw START_DATE string,
     * and type picks birthday or anniversary.
     */
    private void contactDate(String name, String startDate, int type) {
        ContentValues v = new ContentValues();
        v.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        v.put(Data.DISPLAY_NAME, name);
        v.put(Event.START_DATE, startDate);
        v.put(Event.TYPE, type);
        host.app.getContentResolver().insert(Data.CONTENT_URI, v);
    }

    @Test
    public void anniversariesCountTheirYearsAndDatesWithoutYearShowNoAge() throws Exception {
        // %1$tm-%1$td formats host.today as a two-digit month and day, so all three dates fall on
        // today; the leading "--" form in Bob's row carries no year.
        contactDate("Carla", String.format(Locale.ROOT, "2000-%1$tm-%1$td", host.today), Event.TYPE_ANNIVERSARY);
        contactDate("Bob", String.format(Locale.ROOT, "--%1$tm-%1$td", host.today), Event.TYPE_BIRTHDAY);
        contactDate("Eve", String.format(Locale.ROOT, "1990-%1$tm-%1$td", host.today), Event.TYPE_BIRTHDAY);
        int id = host.placeWidget();
        host.set(id, Settings.ContactEventsEnabled, "true");
        // What the contacts observer does on a change
        CalendarBroadcastReceiver.getInstance().onReceive(host.app, new Intent(CalendarBroadcastReceiver.ACTION_CALENDAR_DATA_CHANGED));
        host.update(id);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> shown = new ArrayList<>();
        for (de.welnenor.android.calendar.core.events.Event e : SettingsManager.getInstance().getOrCreateWidgetSettings(host.app, id).getEvents())
            if (e instanceof ContactsEvent)
                shown.add(e.getClass().getSimpleName() + "|" + e.getTitle() + "|" + e.getLocation());
        assertEquals(3, shown.size());
        // Carla's location is the year count: the current year minus 2000, followed by ".
        // Anniversary".
        assertTrue(shown.toString(), shown.contains("ContactsAnniversaryEvent|Carla|" + (year - 2000) + ". Anniversary"));
        // A birthday with no year gets an empty location, which is why the string ends right after
        // the title.
        assertTrue(shown.toString(), shown.contains("ContactsBirthdayEvent|Birthday: Bob|"));
        assertTrue(shown.toString(), shown.contains("ContactsBirthdayEvent|Birthday: Eve|Turns " + (year - 1990)));
        // Carla's row shows her bare name, while the birthday rows show the "Birthday: " title.
        assertTrue(host.listRows(id).containsAll(Arrays.asList("Birthday: Bob", "Birthday: Eve", "Carla")));
    }
}
