package de.welnenor.android.agenda;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import de.welnenor.android.calendar.core.database.WidgetContract;
import de.welnenor.android.calendar.core.layout.factory.AgendaInlineListWidgetService;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import hoststubs.CalendarProviderStandIn;
import hoststubs.ContactsProviderStandIn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test host: local time is mid-morning (10:xx), calendar and contacts stand-ins registered, a widget bound. */
public final class WidgetHost {
    public static final long HOUR = 3600_000L;
    public final Application app = RuntimeEnvironment.getApplication();
    public final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /** Local midnight of today. */
    public final long today;
    private final TimeZone savedZone = TimeZone.getDefault();
    private final long calendarId;

    public WidgetHost() {
        int offset = 10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset < -12 ? offset + 24 : offset)));
        SettingsManager.getInstance().clearAllSettings();
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS);
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        v.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        v.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xff3366cc);
        calendarId = ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, v));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        today = c.getTimeInMillis();
    }

    public void restore() {
        TimeZone.setDefault(savedZone);
    }

    /** A timed event today, from..to given as hours of the local day (e.g. 13.5 = 13:30). */
    public void event(String title, double from, double to) {
        insertEvent(title, today + (long) (from * HOUR), today + (long) (to * HOUR), false);
    }

    /** An all-day event on the given day from today; stored from UTC midnight as Android does. */
    public void allDayEvent(String title, int day) {
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(today);
        local.add(Calendar.DATE, day);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE));
        insertEvent(title, utc.getTimeInMillis(), utc.getTimeInMillis() + 24 * HOUR, true);
    }

    private void insertEvent(String title, long begin, long end, boolean allDay) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DTSTART, begin);
        v.put(CalendarContract.Events.DTEND, end);
        v.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, allDay ? "UTC" : TimeZone.getDefault().getID());
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
    }

    /** A contact with a birthday today (birth year 1990). */
    public void birthdayToday(String name) {
        ContentValues v = new ContentValues();
        v.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        v.put(Data.DISPLAY_NAME, name);
        v.put(Event.START_DATE, String.format(Locale.ROOT, "1990-%1$tm-%1$td", today));
        v.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        app.getContentResolver().insert(Data.CONTENT_URI, v);
    }

    /** Binds a widget id as a launcher does and stores its settings from the template, as its configuration does. */
    public int placeWidget() throws Exception {
        int id = 42;
        shadowOf(widgets).bindAppWidgetId(id, new ComponentName(app, CalendarWidgetProvider.class));
        WidgetContract.Widget.persistWidgetIfNecessary(app, id);
        return id;
    }

    public void set(int widgetId, Settings setting, String value) {
        SettingsManager.getInstance().save(app, widgetId, new SettingsManager.SimpleSetting(setting, value));
        SettingsManager.getInstance().clearSettings(widgetId);
    }

    /** Runs the provider's update for the widget and returns the view the host applied. */
    public View update(int widgetId) {
        new CalendarWidgetProvider().onUpdate(app, widgets, new int[]{widgetId});
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(widgets).getViewFor(widgetId);
    }

    /** The widget list's factory, bound with the Intent SimpleLayout gives setRemoteAdapter, after its first load. */
    public RemoteViewsService.RemoteViewsFactory listFactory(int widgetId) {
        Intent intent = new Intent(app, AgendaInlineListWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(AgendaInlineListWidgetService.class).onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /** Texts of every list row, each applied as the host applies it. */
    public List<String> listRows(int widgetId) {
        RemoteViewsService.RemoteViewsFactory factory = listFactory(widgetId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++)
            texts(factory.getViewAt(i).apply(app, new FrameLayout(app)), out);
        return out;
    }

    /** Texts of the shown TextViews below root, in layout order. */
    public static void texts(View root, List<String> out) {
        if (root.getVisibility() != View.VISIBLE)
            return;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0)
            out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                texts(((ViewGroup) root).getChildAt(i), out);
    }
}
