/*
 * Reads contact events such as birthdays from the Android contacts provider, parses their
 * free-form start dates and caches them in one shared instance. getEvents then copies each cached
 * event into every calendar year covered by the settings' timeframe, keeping only copies that fall
 * inside that year's slice and are not omitted for the current time. getInstance sets the context
 * before the first load, because loadContactEvents needs it for the permission check and the
 * query. Later getInstance calls swap the context but reuse the cache, and an empty cache is
 * reloaded on the next getEvents call.
 */
package de.welnenor.android.calendar.core.contacts;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import de.welnenor.android.calendar.core.events.ContactsEvent;
import de.welnenor.android.calendar.core.events.ContactsEventFromOtherMonth;
import de.welnenor.android.calendar.core.settings.CalendarSettings;
import de.welnenor.android.calendar.core.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ContactEventsAccessor {
    /**
     * Created lazily by getInstance and then handed to every caller, so all of them share one
     * event cache.
     */
    private static ContactEventsAccessor instance = null;

    private Context context;
    /**
     * Replaced as a whole by loadContactEvents. An empty list makes getEvents try a reload.
     */
    List<ContactsEvent> events = new ArrayList<>();

    /**
     * The context is replaced on every call, so permission checks and created events use the most
     * recent caller's context. Loading happens only when the instance is first created, after the
     * context is set.
     */
    public static ContactEventsAccessor getInstance(Context context) {
        boolean firstRun = false;
        if (null == instance) {
            instance = new ContactEventsAccessor();
            firstRun = true;
        }
        instance.setContext(context);

        if (firstRun) {
            instance.loadContactEvents();
        }

        return instance;
    }

    private ContactEventsAccessor() {
    }

    /**
     * Returns an empty list unless both all-day events and contact events are enabled. Example: a
     * timeframe from 2023-12-20 to 2024-01-10 gives two yearly slices. A 5 January birthday moved
     * to 2023 falls before the first slice, but moved to 2024 it lands in the second, so one copy
     * for 2024 is returned.
     */
    public List<ContactsEvent> getEvents(CalendarSettings settings) {
        if (!(settings.getShowAllDayEvents() && settings.getWidgetSettings().isContactEventsEnabled()))
            return new ArrayList<>();

        // Covers a permission granted after the first load. If the contacts hold no events, this
        // query runs again on every call.
        if (0 == events.size())
            loadContactEvents();
        if (0 == events.size())
            return new ArrayList<>();

        // The relevant-timeframe value is used as the absolute end of the window.
        List<DateRange> ranges = splitRange(new Date(settings.getStartDateInMillis()), new Date(settings.getRelevantTimeframeInMillis()));

        List<ContactsEvent> result = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        long now = new Date().getTime();

        for (ContactsEvent event : events) {
            for (DateRange dr : ranges) {
                int eventYear = dr.getYearOfRange();
                // Moves the stored birthday's month and day into the slice's year. A lenient
                // Calendar turns 29 February into 1 March in a non-leap year.
                c.setTime(event.getOriginalBirthdayDate());
                c.set(Calendar.YEAR, eventYear);
                // End of day is compared, so a birthday on the slice's first day still counts even
                // when the slice starts later that day.
                long timeOfEvent = Utility.getDateWithLastPossibleTime(c.getTime()).getTime();

                if (timeOfEvent < dr.getStart().getTime() || timeOfEvent > dr.getEnd().getTime())
                    continue;

                // This is the same year as yearOfRange, because DateRange derives it from the
                // start date, so the copy is created for the slice's year.
                c.setTime(dr.getStart());
                eventYear = c.get(Calendar.YEAR);
                c.setTime(event.getBegin());
                c.set(Calendar.YEAR, eventYear);

                ContactsEvent clonedEvent = ContactsEvent.createContactEventForYear(
                        context,
                        settings.getWidgetSettings(),
                        event,
                        c.get(Calendar.YEAR));
                clonedEvent.setSourceCalendarColor(settings.getWidgetSettings().getContactEventsSourceColor());

                // While navigating, the copy is wrapped so it is handled as an event from another
                // month.
                if (settings.getWidgetSettings().isNavigating())
                    clonedEvent = new ContactsEventFromOtherMonth(context, clonedEvent);

                // now is captured once before the loops, so every copy is judged against the same
                // instant.
                if (!Utility.omitEventDueToCurrentTime(settings, clonedEvent, now))
                    result.add(clonedEvent);
            }
        }
        return result;
    }

    /**
     * Splits start..end into one slice per calendar year, with the first slice clamped to start
     * and the last to end. An end year before the start year gives no slices, and the same year
     * gives the single unchanged range.
     */
    private List<DateRange> splitRange(Date start, Date end) {
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        int startYear = c.get(Calendar.YEAR);
        c.setTime(end);
        int endYear = c.get(Calendar.YEAR);
        int diff = endYear - startYear;

        if (diff < 0)
            return new ArrayList<>();

        // Caps the loop at 16 yearly slices (i from 0 to 15), so a very long timeframe is cut
        // short.
        diff = Math.min(diff, 15);

        List<DateRange> ranges = new ArrayList<>();

        if (0 == diff) {
            ranges.add(new DateRange(start, end));
            return ranges;
        }

        for (int i = 0; i <= diff; i++) {
            // get start
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.MONTH, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.YEAR, startYear + i);
            // Only the first year can begin before start, so only that slice gets clamped.
            if (c.getTime().getTime() < start.getTime())
                c.setTime(start);
            Date rangeStart = c.getTime();

            // get end
            c.set(Calendar.MONTH, 11);
            c.set(Calendar.DAY_OF_MONTH, 31);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.YEAR, startYear + i);
            // Only the last year can end after end, so only that slice gets clamped.
            if (c.getTime().getTime() > end.getTime())
                c.setTime(end);
            Date rangeEnd = c.getTime();

            ranges.add(new DateRange(rangeStart, rangeEnd));
        }

        return ranges;
    }

    /**
     * Clears the cache first, so a missing permission or a null cursor leaves it empty rather than
     * stale.
     */
    public void loadContactEvents() {
        this.events = new ArrayList<ContactsEvent>();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Tried in order and the first pattern that parses wins. DateFormat.parse(String) only
        // needs a leading part of the text to match, so the order decides which reading is used.
        // Month names follow the default locale.
        SimpleDateFormat[] formats = {
                new SimpleDateFormat("yyyy-MM-dd"),
                new SimpleDateFormat("yyyyMMdd"),
                new SimpleDateFormat("d.M.yyyy"),
                new SimpleDateFormat("d.MM.yyyy"),
                new SimpleDateFormat("dMMMyyyy"),
                new SimpleDateFormat("ddMMMyyyy"),
                new SimpleDateFormat("dMMMMyyyy"),
                new SimpleDateFormat("--MM-dd"),
                new SimpleDateFormat("yyyy.MM.dd"),
                new SimpleDateFormat("yy-MM-dd"),
                new SimpleDateFormat("yyMMdd"),
                new SimpleDateFormat("yy.MM.dd"),
                new SimpleDateFormat("MMMMdd,yyyy"),
                new SimpleDateFormat("MMMdd,yyyy"),
                new SimpleDateFormat("MMMdd,yyyy"),
                new SimpleDateFormat("d.MMMMyyyy"),
                new SimpleDateFormat("dd/MMM/yyyy"),
                new SimpleDateFormat("MMMMdd"),
                new SimpleDateFormat("MMMM,dd"),
                new SimpleDateFormat("ddMMM"),
                new SimpleDateFormat("dMMMM"),
                new SimpleDateFormat("yy/MM/dd"),
                new SimpleDateFormat("MM-dd"),
                new SimpleDateFormat("MMdd"),
                new SimpleDateFormat("MM/dd"),
                new SimpleDateFormat("MM.dd")};
        // Collects into a local list that is published only after the whole cursor has been read.
        List<ContactsEvent> events = new ArrayList<>();

        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Event.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Event.CONTACT_ID,
                ContactsContract.CommonDataKinds.Event.PHOTO_URI,
                ContactsContract.CommonDataKinds.Event.START_DATE,
                ContactsContract.CommonDataKinds.Event.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Event.TYPE,
                ContactsContract.CommonDataKinds.Event.LABEL
        };
        // Restricts the Data rows to the event mimetype.
        String where = ContactsContract.CommonDataKinds.Event.MIMETYPE + "= ?";
        String[] args = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        String sortOrder = null;

        Cursor cursor = context.getContentResolver().query(uri, projection, where, args, sortOrder);
        if (cursor == null)
            return;

        int eventNameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME);
        int startDateColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);
        int idColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.CONTACT_ID);
        int lookupKeyColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LOOKUP_KEY);
        int typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE);
        int labelColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL);
        Calendar c = Calendar.getInstance();

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String displayName = cursor.getString(eventNameColumn);
                String dob1 = cursor.getString(startDateColumn);
                // Every skip must advance the cursor itself, or the loop would never end.
                if (null == dob1) {
                    cursor.moveToNext();
                    continue;
                }

                // Spaces are removed so that text like "Jan 5, 1990" becomes "Jan5,1990", which
                // matches patterns such as "MMMdd,yyyy".
                dob1 = dob1.replaceAll(" ", "");
                if (dob1.isEmpty()) {
                    cursor.moveToNext();
                    continue;
                }

                String id = cursor.getString(idColumn);
                String lookupKey = cursor.getString(lookupKeyColumn);
                // Stays 3 when the type column is null or not a number.
                int typeID = 3; // default: ContactsContract.CommonDataKinds.Event.TYPE_OTHER
                try {
                    typeID = Integer.valueOf(cursor.getString(typeColumn));
                } catch (Exception ex) {
                }
                String label = cursor.getString(labelColumn);

                // Builds a lookup URI that stays valid even if the contact id changes. The photo
                // URI below is derived from the contact id instead.
                Uri lookupUri = ContactsContract.Contacts.getLookupUri(Long.valueOf(id), lookupKey);

                long androidId = Long.parseLong(id);
                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, androidId);
                Uri picUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                // Both values are reset for each row, so a date from an earlier row cannot leak
                // into this one.
                boolean yearIsKnown = false;
                Date date = null;
                for (SimpleDateFormat sdf : formats) {
                    try {
                        date = sdf.parse(dob1);
                        c.setTime(date);
                        int year = c.get(Calendar.YEAR);
                        // Treats the date as yearless when the parsed year's digits are not in the
                        // text. Example: "--05-12" parsed with "--MM-dd" gets the default year
                        // 1970, and "1970" is absent, so the date is moved to the current year.
                        if (!dob1.contains(String.valueOf(year))) {
                            // no year in the date string -> birthday without year
                            c.setTime(new Date());
                            int currentYear = c.get(Calendar.YEAR);
                            c.setTime(date);
                            c.set(Calendar.YEAR, currentYear);
                            date = c.getTime();
                        } else {
                            yearIsKnown = true;
                        }
                        break;
                    } catch (ParseException ex) {
                    }
                }

                // Still null only when no pattern parsed the text, so the row is skipped.
                if (null == date) {
                    cursor.moveToNext();
                    continue;
                }

                ContactsEvent event = ContactsEvent.createContactEvent(
                        context,
                        typeID,
                        label,
                        lookupUri,
                        displayName,
                        date,
                        picUri,
                        yearIsKnown
                );

                events.add(event);
                cursor.moveToNext();
            }

        }

        // Publishing replaces the cache in one assignment, after which the cursor is closed.
        this.events = events;
        cursor.close();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Used by getInstance on every call, and it changes the context used by later loads and by
     * created events.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Holds one yearly slice from splitRange. yearOfRange is fixed from the start date at
     * construction, in the default time zone, and does not follow later setStart calls.
     */
    private static class DateRange {
        private Date start;
        private Date end;
        private int yearOfRange;

        public DateRange(Date start, Date end) {
            Calendar c = Calendar.getInstance();
            c.setTime(start);
            yearOfRange = c.get(Calendar.YEAR);
            setStart(start);
            setEnd(end);
        }

        public Date getStart() {
            return start;
        }

        public void setStart(Date start) {
            this.start = start;
        }

        public Date getEnd() {
            return end;
        }

        public void setEnd(Date end) {
            this.end = end;
        }

        public int getYearOfRange() {
            return yearOfRange;
        }
    }
}
