/*
 * Robolectric tests of what a widget draws after WidgetHost adds calendar data, places the widget
 * and updates it. Checks go either through the rendered view tree or through the events the widget
 * settings hold after the update. The cases are the day grid's positions and heights, a five-digit
 * hex calendar colour, and contact birthdays, which appear only when their setting is on.
 */
package de.welnenor.android.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import de.welnenor.android.calendar.core.events.ContactsBirthdayEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetProviderTest {
    private WidgetHost host;

    @Before
    public void setUp() {
        host = new WidgetHost();
    }

    @After
    public void tearDown() {
        host.restore();
    }

    private List<Event> events(int widgetId) {
        // Reads the events the last update stored in the widget's settings, so it reflects what
        // was loaded, not only what was drawn.
        return Arrays.asList(SettingsManager.getInstance().getOrCreateWidgetSettings(host.app, widgetId).getEvents());
    }

    @Test
    public void placedWidgetShowsTodaysEventsInOrderAtTheirTimesAndLeavesOutEventsBeyondItsTimeframe() throws Exception {
        host.event("Review", 15.5, 16.5);
        host.event("Standup", 13, 13.5);
        host.event("Planning", 24 + 12, 24 + 13); // tomorrow: the day widget's timeframe is today
        int id = host.placeWidget();

        View widget = host.update(id);

        float dp = host.app.getResources().getDisplayMetrics().density;
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < Constants.EVENT_WRAPPER.size(); i++) {
            View wrapper = widget.findViewById(Constants.EVENT_WRAPPER.get(i));
            // Hidden wrappers are unused slots and are skipped, so shown lists only real events in
            // slot order.
            if (wrapper.getVisibility() != View.VISIBLE)
                continue;
            String title = ((TextView) widget.findViewById(Constants.EVENT_TEXT.get(i))).getText().toString();
            shown.add(title);
            // 50 dp per hour below 07:00; a slot is (duration - 1 minute) tall
            boolean standup = title.equals("Standup");
            // Standup at 13:00 is 6 h below 07:00, giving 300 dp. Review at 15:30 is 8.5 h below,
            // giving 425 dp.
            assertEquals(title, (int) ((standup ? 6 : 8.5f) * 50 * dp), wrapper.getPaddingTop());
            // Standup lasts 30 min, so it is 29 min × 50/60 ≈ 24.2 dp tall. Review's 60 min give
            // 59 min ≈ 49.2 dp.
            assertEquals(title, (int) ((standup ? 29 : 59) * 50 / 60f * dp), widget.findViewById(Constants.EVENT.get(i)).getPaddingTop());
        }
        assertEquals(Arrays.asList("Standup", "Review"), shown);

        List<String> all = new ArrayList<>();
        WidgetHost.texts(widget, all);
        // Planning must be missing from every text in the view tree and from the stored events
        // alike.
        assertFalse(all.toString(), all.contains("Planning"));
        for (Event e : events(id))
            assertFalse(e.getTitle().contains("Planning"));
    }

    @Test
    public void aCalendarColourWhoseHexFormHasFiveDigitsIsReadAsADecimalColour() throws Exception {
        long home = host.calendar("Home", 70000); // hex 11170
        host.event(home, "Dentist", 13, 14);
        int id = host.placeWidget();

        List<String> all = new ArrayList<>();
        WidgetHost.texts(host.update(id), all);
        assertTrue(all.toString(), all.contains("Dentist"));
        assertEquals(Color.parseColor("#700000"), events(id).get(1).getSourceCalendarColor()); // after the day caption
    }

    @Test
    public void contactsBirthdayBecomesABirthdayRowOnlyWithContactEventsSwitchedOn() throws Exception {
        host.birthdayToday("Ann");
        int id = host.placeWidget();
        host.update(id);
        // With contact events off, no birthday event is loaded at all, not just left undrawn.
        for (Event e : events(id))
            assertFalse(e instanceof ContactsBirthdayEvent);

        host.set(id, Settings.ContactEventsEnabled, "true");
        host.update(id);

        List<String> rows = host.listRows(id);
        // The expected row is the label resource formatted with the contact's name.
        String birthday = host.app.getString(de.welnenor.android.calendar.core.R.string.contacts_event_birthday_label, "Ann");
        assertTrue(rows.toString(), rows.contains(birthday));
    }
}
