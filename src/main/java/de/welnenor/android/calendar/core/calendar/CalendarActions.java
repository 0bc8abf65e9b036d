/*
 * Holds the action strings that month-calendar and day-navigation senders and receivers compare
 * against. All of them are built from PACKAGE_PREFIX when the class is initialized.
 */
package de.welnenor.android.calendar.core.calendar;

public class CalendarActions {
    /**
     * Read only while the static fields below are initialized, so the action strings keep the
     * prefix they were built with.
     */
    private static String PACKAGE_PREFIX = "de.welnenor.android.calendar";


    /**
     * There is no '.' after the prefix, so the value is
     * "de.welnenor.android.calendarmonth_calendar_previous_month". Any sender or receiver must match
     * this exact string.
     */
    public static String MONTH_CALENDAR_PREVIOUS_MONTH = PACKAGE_PREFIX + "month_calendar_previous_month";
    /**
     * Like the previous-month action, this and the other month_calendar strings have no '.' after
     * the prefix.
     */
    public static String MONTH_CALENDAR_NEXT_MONTH = PACKAGE_PREFIX + "month_calendar_next_month";
    public static String MONTH_CALENDAR_RETURN_TO_TODAYS_MONTH = PACKAGE_PREFIX + "month_calendar_return_to_todays_month";
    public static String MONTH_CALENDAR_CALENDAR_DAY_CLICKED = PACKAGE_PREFIX + "month_calendar_calendar_day_clicked";
    /**
     * The three ACTION_ strings do add a '.', e.g.
     * "de.welnenor.android.calendar.ACTION_PREVIOUS_DAY".
     */
    public static final String ACTION_PREVIOUS_DAY_CLICKED = PACKAGE_PREFIX + ".ACTION_PREVIOUS_DAY";
    public static final String ACTION_NEXT_DAY_CLICKED = PACKAGE_PREFIX + ".ACTION_NEXT_DAY";
    public static final String ACTION_ENABLE_NAVIGATION_CLICKED = PACKAGE_PREFIX + ".ACTION_ENABLE_NAVIGATION";


    public static String MONTH_CALENDAR_CALENDAR_DAY_SELECTED_DAY = PACKAGE_PREFIX + "month_calendar_selected_calendar_day";


}
