package de.welnenor.android.agenda;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import de.welnenor.android.calendar.core.calendar.CalendarObserver;
import de.welnenor.android.calendar.core.layout.factory.AgendaInlineListWidgetService;
import de.welnenor.android.calendar.core.services.ReanimationService;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import hoststubs.CalendarProviderStandIn;
import hoststubs.ContactsProviderStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Test host: local time is mid-morning (10:xx), calendar and contacts stand-ins registered, a widget bound. */
public final class WidgetHost {
    public static final long HOUR = 3600_000L;
    public final Application app = RuntimeEnvironment.getApplication();
    public final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /** Local midnight of today. */
    public final long today;
    private final TimeZone savedZone = TimeZone.getDefault();
    /** The calendar "Work". */
    public final long calendarId;

    public WidgetHost() {
        // Robolectric's alarm shadow keeps the zone in force at its first use and resets to it after every test.
        app.getSystemService(Context.ALARM_SERVICE);
        int offset = 10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset < -12 ? offset + 24 : offset)));
        SettingsManager.getInstance().clearAllSettings();
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS);
        calendarId = calendar("Work", 0xff3366cc);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        today = c.getTimeInMillis();
    }

    /** A calendar of the account me@example.com. */
    public long calendar(String name, int color) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        v.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        v.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        return ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, v));
    }

    public void restore() {
        TimeZone.setDefault(savedZone);
    }

    /** A timed event today, from..to given as hours of the local day (e.g. 13.5 = 13:30). */
    public void event(String title, double from, double to) {
        event(calendarId, title, from, to);
    }

    public void event(long calendar, String title, double from, double to) {
        insertEvent(calendar, title, today + (long) (from * HOUR), today + (long) (to * HOUR), false);
    }

    /** An all-day event on the given day from today; stored from UTC midnight as Android does. */
    public void allDayEvent(String title, int day) {
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(today);
        local.add(Calendar.DATE, day);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE));
        insertEvent(calendarId, title, utc.getTimeInMillis(), utc.getTimeInMillis() + 24 * HOUR, true);
    }

    private void insertEvent(long calendar, String title, long begin, long end, boolean allDay) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendar);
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

    /** Places widget 42 as a launcher does. */
    public int placeWidget() {
        place(app, 42);
        return 42;
    }

    /** Places a widget as a launcher does: binds the id and runs the app's configure activity, then leaves it. */
    public static void place(Context context, int id) {
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(id, new ComponentName(context, CalendarWidgetProvider.class));
        ActivityController<SettingsActivity> configure = Robolectric.buildActivity(SettingsActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context, SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        configure.pause().stop().destroy();
        settle();
    }

    /** Lets the app's background threads and the main looper run until they are quiet. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            LockSupport.parkNanos(100_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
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

    /** Singletons that keep the first Context they are given start empty, as in a new app process. */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(CalendarObserver.class, "instance", null);
        ReflectionHelpers.setStaticField(ReanimationService.class, "instance", null);
    }

    /** The widget as the host shows it now. */
    public View view(int widgetId) {
        return shadowOf(widgets).getViewFor(widgetId);
    }

    /** Titles of the timed events placed on the hour grid, top slot first. */
    public List<String> grid(int widgetId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < Constants.EVENT_WRAPPER.size(); i++)
            if (view(widgetId).findViewById(Constants.EVENT_WRAPPER.get(i)).getVisibility() == View.VISIBLE)
                out.add(((TextView) view(widgetId).findViewById(Constants.EVENT_TEXT.get(i))).getText().toString());
        return out;
    }

    /** Taps a shown view of the widget and lets the broadcasts and activity starts it causes run. */
    public void tap(int widgetId, int viewId) {
        View v = view(widgetId).findViewById(viewId);
        for (View up = v; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null)
            if (up.getVisibility() != View.VISIBLE)
                throw new AssertionError(app.getResources().getResourceEntryName(viewId) + " is not shown");
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row showing text as a launcher does: the row's fill-in intent goes through the list's template. */
    public void tapRow(int widgetId, String text) {
        final RemoteViewsService.RemoteViewsFactory factory = listFactory(widgetId);
        ListView list = view(widgetId).findViewById(R.id.listview);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View old, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(i);
                row.addFlags(2); // FLAG_WIDGET_IS_COLLECTION_CHILD, as the launcher's collection adapter marks rows
                return row.apply(app, parent);
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 9000);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            texts(list.getChildAt(i), shown);
            if (shown.contains(text)) {
                clickable(list.getChildAt(i)).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners())
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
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
