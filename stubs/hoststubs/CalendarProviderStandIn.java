// Stand-in for the Android host's calendar provider (authority com.android.calendar), which Robolectric
// lacks. Calendars and Events live in an in-memory SQLite database under the CalendarContract column
// names; a query on content://com.android.calendar/instances/when/<begin>/<end> expands the stored
// events into Instances rows (plus event and calendar columns, displayColor) overlapping that range.
// Recurrence: RRULE FREQ=DAILY|WEEKLY|MONTHLY|YEARLY with INTERVAL, COUNT, UNTIL (no BYDAY etc.); an
// event without DTEND lasts DURATION (e.g. "PT1H", "P1D"). All-day events use UTC midnights, as on Android.
// Register: Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY).
package hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarProviderStandIn extends ContentProvider {
    private static final String CALENDAR_COLUMNS = "account_name TEXT, account_type TEXT, name TEXT, "
            + "calendar_displayName TEXT, ownerAccount TEXT, calendar_color INTEGER, visible INTEGER DEFAULT 1, "
            + "sync_events INTEGER DEFAULT 1, calendar_access_level INTEGER DEFAULT 700, calendar_timezone TEXT";
    /**
     * Events lacks many CalendarContract columns, such as exdate, rdate, original_id or deleted,
     * so naming one in values, a projection or a selection fails in SQLite, while Android's
     * provider accepts it.
     */
    private static final String EVENT_COLUMNS = "calendar_id INTEGER, title TEXT, eventLocation TEXT, "
            + "description TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER DEFAULT 0, "
            + "eventColor INTEGER, eventTimezone TEXT, eventEndTimezone TEXT, hasAlarm INTEGER DEFAULT 0, "
            + "selfAttendeeStatus INTEGER DEFAULT 0, rrule TEXT, availability INTEGER DEFAULT 0, organizer TEXT";
    // Codes: kind * 2 (+1 for a single row).
    private static final int CALENDARS = 0, EVENTS = 2, INSTANCES = 4;
    private static final String[] TABLES = {"Calendars", "Events"};
    private static final long DAY = 86400000L;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Only these five paths exist, so URIs that Android's provider serves, such as reminders,
        // attendees or instances/whenbyday, throw IllegalArgumentException from match.
        String a = CalendarContract.AUTHORITY;
        matcher.addURI(a, "calendars", CALENDARS);
        matcher.addURI(a, "calendars/#", CALENDARS + 1);
        matcher.addURI(a, "events", EVENTS);
        matcher.addURI(a, "events/#", EVENTS + 1);
        matcher.addURI(a, "instances/when/#/#", INSTANCES);
        // The database lives in memory and belongs to this provider instance, so nothing persists
        // into a new instance, unlike Android's on-disk calendar store.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CALENDAR_COLUMNS + ")");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + EVENT_COLUMNS + ")");
        db.execSQL("CREATE TABLE Instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, begin INTEGER, "
                + "end INTEGER, startDay INTEGER, endDay INTEGER, startMinute INTEGER, endMinute INTEGER)");
        db.execSQL("CREATE VIEW InstancesView AS SELECT Instances.*, " + names("Events", EVENT_COLUMNS) + ", "
                + names("Calendars", CALENDAR_COLUMNS) + ", COALESCE(eventColor, calendar_color) AS displayColor"
                + " FROM Instances JOIN Events ON Events._id = event_id LEFT JOIN Calendars ON Calendars._id = calendar_id");
        return true;
    }

    private static String names(String table, String columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns.split(", ")) {
            String name = column.split(" ")[0];
            sb.append(sb.length() == 0 ? "" : ", ").append(table).append('.').append(name).append(" AS ").append(name);
        }
        return sb.toString();
    }

    private int match(Uri uri) {
        int m = matcher.match(uri);
        if (m < 0)
            throw new IllegalArgumentException("Unknown URI " + uri);
        return m;
    }

    private static String selection(int m, String selection) {
        if (m % 2 == 0)
            return selection;
        return "_id = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] args(int m, Uri uri, String[] args) {
        if (m % 2 == 0)
            return args;
        List<String> all = new ArrayList<>();
        all.add(uri.getLastPathSegment());
        if (args != null)
            all.addAll(Arrays.asList(args));
        return all.toArray(new String[0]);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int m = match(uri);
        String table;
        if (m == INSTANCES) {
            List<String> segments = uri.getPathSegments();
            expand(Long.parseLong(segments.get(2)), Long.parseLong(segments.get(3)));
            table = "InstancesView";
            if (sortOrder == null)
                sortOrder = "begin ASC";
        } else {
            table = TABLES[m / 2];
        }
        Cursor c = db.query(table, projection, selection(m, selection), args(m, uri, selectionArgs), null, null, sortOrder);
        c.getCount(); // reads all rows now, before a later query rebuilds Instances
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** Fills Instances with every occurrence that overlaps begin..end (begin <= end of range, end >= begin of range). */
    private void expand(long rangeBegin, long rangeEnd) {
        db.delete("Instances", null, null);
        Cursor c = db.query("Events", new String[]{"_id", "dtstart", "dtend", "duration", "allDay", "eventTimezone", "rrule"},
                "dtstart IS NOT NULL", null, null, null, null);
        try {
            while (c.moveToNext()) {
                long start = c.getLong(1);
                boolean allDay = c.getInt(4) != 0;
                long length = c.isNull(2) ? duration(c.getString(3)) : c.getLong(2) - start;
                int field = -1, interval = 1, count = Integer.MAX_VALUE;
                long until = Long.MAX_VALUE;
                for (String part : (c.isNull(6) ? "" : c.getString(6)).toUpperCase(Locale.US).split(";")) {
                    String[] kv = part.split("=", 2);
                    if (kv.length < 2)
                        continue;
                    if (kv[0].equals("FREQ"))
                        field = Arrays.asList("DAILY", "WEEKLY", "MONTHLY", "YEARLY").indexOf(kv[1]);
                    else if (kv[0].equals("INTERVAL"))
                        interval = Integer.parseInt(kv[1]);
                    else if (kv[0].equals("COUNT"))
                        count = Integer.parseInt(kv[1]);
                    else if (kv[0].equals("UNTIL"))
                        until = until(kv[1]);
                }
                Calendar at = Calendar.getInstance(allDay ? UTC
                        : c.isNull(5) ? TimeZone.getDefault() : TimeZone.getTimeZone(c.getString(5)));
                for (int n = 0; n < count && n < 100000; n++) {
                    at.setTimeInMillis(start);
                    if (field >= 0)
                        at.add(new int[]{Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR}[field], n * interval);
                    long begin = at.getTimeInMillis();
                    if (begin > rangeEnd || begin > until)
                        break;
                    if (begin + length >= rangeBegin)
                        addInstance(c.getLong(0), begin, begin + length, allDay ? UTC : TimeZone.getDefault());
                    if (field < 0)
                        break;
                }
            }
        } finally {
            c.close();
        }
    }

    private void addInstance(long eventId, long begin, long end, TimeZone zone) {
        ContentValues v = new ContentValues();
        v.put("event_id", eventId);
        v.put("begin", begin);
        v.put("end", end);
        long localBegin = begin + zone.getOffset(begin), localEnd = end + zone.getOffset(end);
        // Julian day numbers and minutes of the day, as Android stores them.
        v.put("startDay", Math.floorDiv(localBegin, DAY) + 2440588);
        v.put("endDay", Math.floorDiv(localEnd, DAY) + 2440588);
        v.put("startMinute", Math.floorMod(localBegin, DAY) / 60000);
        v.put("endMinute", Math.floorMod(localEnd, DAY) / 60000);
        db.insert("Instances", null, v);
    }

    /** RFC 2445 duration such as "PT1H", "P3600S", "P1D" or "P1W", in milliseconds. */
    private static long duration(String value) {
        long total = 0, number = 0;
        for (char ch : (value == null ? "" : value).toCharArray()) {
            if (Character.isDigit(ch)) {
                number = number * 10 + (ch - '0');
            } else {
                total += number * (ch == 'W' ? 7 * DAY : ch == 'D' ? DAY : ch == 'H' ? 3600000L : ch == 'M' ? 60000L : ch == 'S' ? 1000L : 0);
                number = 0;
            }
        }
        return total;
    }

    private static long until(String value) {
        SimpleDateFormat f = new SimpleDateFormat(value.length() > 8 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd", Locale.US);
        f.setTimeZone(UTC);
        try {
            return f.parse(value).getTime();
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int m = match(uri);
        if (m != CALENDARS && m != EVENTS)
            throw new IllegalArgumentException("Cannot insert into " + uri);
        // Nothing is validated: Android refuses a new event that lacks calendar_id, dtstart or
        // eventTimezone, while here it is stored and, without dtstart, never appears among
        // instances.
        long id = db.insertOrThrow(TABLES[m / 2], null, values);
        changed(m);
        return ContentUris.withAppendedId(m == CALENDARS ? CalendarContract.Calendars.CONTENT_URI : CalendarContract.Events.CONTENT_URI, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int m = match(uri);
        int n = m == INSTANCES ? 0 : db.update(TABLES[m / 2], values, selection(m, selection), args(m, uri, selectionArgs));
        if (n > 0)
            changed(m);
        return n;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int m = match(uri);
        int n = m == INSTANCES ? 0 : db.delete(TABLES[m / 2], selection(m, selection), args(m, uri, selectionArgs));
        // Deleting a calendar deletes its events, as on Android.
        if (m / 2 == CALENDARS / 2)
            db.delete("Events", "calendar_id NOT IN (SELECT _id FROM Calendars)", null);
        if (n > 0)
            changed(m);
        return n;
    }

    /** Observers such as the app's CalendarObserver listen on Events.CONTENT_URI. */
    private void changed(int m) {
        getContext().getContentResolver().notifyChange(CalendarContract.Events.CONTENT_URI, null);
        if (m / 2 == CALENDARS / 2)
            getContext().getContentResolver().notifyChange(CalendarContract.Calendars.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
