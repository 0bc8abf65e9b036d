/*
 * Checks the list that a day widget shows and that every widget layout can be inflated. The first
 * test sets up an all-day event, a timed event, a birthday and an expired trial, then reads the
 * list factory's events. It requires all four row kinds, every one of them all-day and the
 * promotion row first, and renders each row to check its text. The second test uses reflection
 * over R.layout to apply every layout whose name has a widget-side prefix through RemoteViews, and
 * it inflates the preview layout normally.
 */
package de.welnenor.android.calendar.core.layout.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.welnenor.android.agenda.R;
import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.PromotionEvent;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgendaInlineListRemoteViewsFactoryTest {
    private WidgetHost host;

    @Before
    public void setUp() {
        host = new WidgetHost();
    }

    @After
    public void tearDown() {
        host.restore();
    }

    @Test
    public void everyRowKindOfTheDayWidgetsListAppliesAndShowsItsTitle() throws Exception {
        host.allDayEvent("Holiday", 0);
        host.event("Standup", 13, 14);
        host.birthdayToday("Ann");
        // an expired trial puts the promotion row on top
        SettingsManager.getInstance().save(host.app, Constants.GENERAL_SETTINGS,
                new SettingsManager.SimpleSetting(Settings.FreeVersionExpirationReferenceDate, "1"));
        int id = host.placeWidget();
        host.set(id, Settings.ContactEventsEnabled, "true");
        host.update(id);

        RemoteViewsService.RemoteViewsFactory factory = host.listFactory(id);
        // The cast gives access to the events behind the rows, so row i can be matched to
        // events[i] below.
        Event[] events = ((ListRemoteViewsFactoryBase) factory).getEvents();
        TreeSet<String> kinds = new TreeSet<>();
        for (Event e : events) {
            kinds.add(e.getClass().getSimpleName());
            assertTrue(e.getTitle(), e.isAllDay()); // timed events are drawn on the day grid, not listed
        }
        // TreeSet sorts the class names, so this string does not depend on the list order.
        assertEquals("[CalendarEvent, ContactsBirthdayEvent, DayCaptionEvent, PromotionEvent]", kinds.toString());
        assertTrue(events[0] instanceof PromotionEvent);

        List<String> all = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            List<String> row = new ArrayList<>();
            // Each row is applied into a throwaway parent and its visible texts are gathered, so
            // an empty row means a kind renders no title.
            WidgetHost.texts(factory.getViewAt(i).apply(host.app, new FrameLayout(host.app)), row);
            assertFalse(events[i].getClass().getSimpleName(), row.isEmpty());
            all.addAll(row);
        }
        // The promotion row's title is app_name, and the birthday row formats
        // contacts_event_birthday_label with "Ann".
        assertTrue(all.toString(), all.containsAll(Arrays.asList(host.app.getString(R.string.app_name), "Holiday",
                host.app.getString(R.string.contacts_event_birthday_label, "Ann"))));
        assertFalse(all.contains("Standup"));
        // The loading view must also apply without throwing.
        factory.getLoadingView().apply(host.app, new FrameLayout(host.app));
    }

    @Test
    public void everyWidgetLayoutInflates() throws Exception {
        FrameLayout parent = new FrameLayout(host.app);
        List<String> inflated = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            // Only names with one of these five prefixes are tried, because they are the layouts
            // the widget applies through RemoteViews.
            if (!f.getName().matches("(widget|listitem|progress|timeline|placeholder)_.*"))
                continue;
            // RemoteViews.apply inflates the layout as the widget host would, so a layout that
            // RemoteViews cannot inflate fails here.
            new RemoteViews(host.app.getPackageName(), f.getInt(null)).apply(host.app, parent);
            inflated.add(f.getName());
        }
        LayoutInflater.from(host.app).inflate(R.layout.preview_layout, parent, false);
        // The named layouts must be among those tried, so a regex that matched too little would
        // fail instead of passing with nothing checked.
        assertTrue(inflated.toString(), inflated.containsAll(Arrays.asList("widget_simple_calendar_day", "widget_month_round",
                "listitem_inline_agenda", "listitem_caption_day", "listitem_promotion", "listitem_loading", "progress_0",
                "progress_50", "timeline_event", "timeline_time_scaled", "placeholder_no_monthcalendar", "placeholder_no_timeline")));
    }
}
