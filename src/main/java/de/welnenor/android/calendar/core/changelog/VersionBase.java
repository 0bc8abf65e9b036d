/*
 * Base for Version implementations that adds a helper for building a Date from a day, month and
 * year.
 */
package de.welnenor.android.calendar.core.changelog;

import java.util.Calendar;
import java.util.Date;

public abstract class VersionBase implements Version {

    protected Date getDate(final int date, final int month, final int year) {
        // The calendar starts at the current moment. Only the year, month and day are replaced, so
        // the time of day stays the current one.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // The value goes straight into Calendar.MONTH, which is zero-based: 0 is January and 11 is
        // December.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, date);
        return calendar.getTime();
    }
}
