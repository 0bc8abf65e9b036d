/*
 * Renders one widget's month grid into Android RemoteViews and connects each day cell to a
 * broadcast that selects a day or switches the month. setupCalendar is the entry point. It either
 * builds a fresh month layout, fills it through setup and attaches it to the parent's month
 * container, or, for a next-month event, writes straight into the parent and may redraw just the
 * previously and newly selected cells. setup walks the grid cells in date order from the first
 * displayed date and sets each cell's click handling, day text, background and event indicators,
 * consuming the event lists from the front as it goes. Highlight colors are collected per cell
 * index in a map held by the widget settings; the background methods read that map, and
 * setupBackgroundShapes revisits it after the loop, when every neighbor is known.
 */
package de.welnenor.android.calendar.core.layout;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.calendar.CalendarAccessor;
import de.welnenor.android.calendar.core.calendar.CalendarActions;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.ContactsEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.NoEventsPlaceholderEvent;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.settings.CalendarSettings;
import de.welnenor.android.calendar.core.settings.CalendarSettingsForMonthDayHighlighting;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.CalendarSettingsMonthOverviewWithPastEvents;
import de.welnenor.android.calendar.core.settings.CalendarSettingsOtherMonth;
import de.welnenor.android.calendar.core.settings.MonthCalendarType;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.ImageFactory;
import de.welnenor.android.calendar.core.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Instances carry state for one render: setupCalendar assigns rv before setup or
 * handleSubsequentDayChanged writes any cell, so those two must not run first.
 */
public class MonthCalendarHelper {
    Context context;
    /**
     * Target for all cell view ids; it is either a new layout from createRemoteView or the parent
     * itself when a next-month event updates the views in place.
     */
    RemoteViews rv;
    /**
     * Parent views that own R.id.month_container; visibility and child replacement of the month
     * area happen here.
     */
    RemoteViews rvOfParent;
    int appWidgetId;
    WidgetInstanceSettings widgetSettings;

    public MonthCalendarHelper(Context context, RemoteViews parent, int widgetId) {
        rvOfParent = parent;
        this.context = context;
        this.appWidgetId = widgetId;
        // Fetched once per helper; every later method reads this instance, and setup also writes
        // into its highlighted-day map.
        widgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, widgetId);
    }

    /**
     * Chooses one of six month layouts: a border variant when the grid is shown with a
     * non-transparent grid color, then modern versus classic type, and for modern a round variant
     * when today gets a round shape; classic has no round variant.
     */
    private static RemoteViews createRemoteView(Context context, WidgetInstanceSettings widgetSettings) {
        boolean colorIsTransparent  = Utility.isTransparent(widgetSettings.getMonthCalendarGridColor());
        RemoteViews rv;
        if (widgetSettings.isMonthCalendarGridShow() && !colorIsTransparent) {
            if (widgetSettings.getMonthCalendarType().equals(MonthCalendarType.Modern.toString())) {
                if (widgetSettings.isMonthCalendarRoundShapeForToday())
                    rv = new RemoteViews(context.getPackageName(),
                            R.layout.widget_month_border_round);
                else
                    rv = new RemoteViews(context.getPackageName(),
                            R.layout.widget_month_border);
            } else {
                rv = new RemoteViews(context.getPackageName(),
                        R.layout.widget_month_border_classic);
            }
        } else {
            if (widgetSettings.getMonthCalendarType().equals(MonthCalendarType.Modern.toString())) {
                if (widgetSettings.isMonthCalendarRoundShapeForToday())
                    rv = new RemoteViews(context.getPackageName(),
                            R.layout.widget_month_round);
                else
                    rv = new RemoteViews(context.getPackageName(),
                            R.layout.widget_month);
            } else {
                rv = new RemoteViews(context.getPackageName(),
                        R.layout.widget_month_classic);
            }
        }
        return rv;
    }

    private List<Event> readCalendarEventsForMonthOverview(Context context, CalendarSettings calendarSettings) {
        CalendarAccessor ca = new CalendarAccessor(context);
        // The accessor's array is copied into an ArrayList because the indicator and highlight
        // code remove entries while walking it, and a bare Arrays.asList list is fixed size and
        // throws on remove.
        List<Event> events = new ArrayList<>(Arrays.asList(ca.getEvents(calendarSettings)));
        return events;
    }

    private CalendarSettings getCalendarSettingsForOverview(Context context, int appWidgetId){
        CalendarSettings calendarSettings;
        // The settings class is chosen from widgetSettings: past-event variant for today's month
        // with past indicators, other-month variant when another month is shown, general
        // otherwise.
        if (widgetSettings.isMonthCalendarInTodaysMonth() && widgetSettings.isMonthCalendarShowIndicatorsOfPastEvents())
            calendarSettings = new CalendarSettingsMonthOverviewWithPastEvents(context, appWidgetId);
        else if (!widgetSettings.isMonthCalendarInTodaysMonth())
            calendarSettings = new CalendarSettingsOtherMonth(context, appWidgetId);
        else
            calendarSettings = new CalendarSettingsGeneral(context, appWidgetId);

        calendarSettings.setShowWeeks(
                CalendarSettingsGeneral.PresentationMode.DAYS);
        calendarSettings.setSplitMultiDayEvents(true);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // The time frame is counted from today, not from the displayed month: the days left in
        // this month plus three weeks, e.g. the 10th of a 30-day month gives 30 - 10 + 21 = 41
        // days.
        int currentMonthDays = cal.getActualMaximum(
                Calendar.DAY_OF_MONTH);
        int daysPassed = cal.get(Calendar.DAY_OF_MONTH);
        // A cap this high keeps the event count from cutting off indicators inside the window.
        calendarSettings.setMaxNumberOfEvents(99999);
        calendarSettings.setRelevantTimeFrame(currentMonthDays - daysPassed + 7 * 3);
        calendarSettings.setIsForMonthIndicators(true);
        return calendarSettings;
    }

    /**
     * Maps a zero-based grid cell index to its row container id, whole-row id and one-based week
     * row: 0–6 is row 1, 7–13 row 2, up to 35–41 in row 6; an index above 41 matches no branch and
     * keeps ids 0 and week 1.
     */
    private static class LayoutInfo {
        private int complete_row = 0;
        private int row = 0;
        private int week = 1;

        public LayoutInfo(int dateNumber){
            if (dateNumber <= 6) {
                setRow(R.id.row1_container);
                setCompleteRow(R.id.row1);
                setWeek(1);
            } else if (dateNumber <= 13) {
                setRow(R.id.row2_container);
                setCompleteRow(R.id.row2);
                setWeek(2);
            } else if (dateNumber <= 20) {
                setRow(R.id.row3_container);
                setCompleteRow(R.id.row3);
                setWeek(3);
            } else if (dateNumber <= 27) {
                setRow(R.id.row4_container);
                setCompleteRow(R.id.row4);
                setWeek(4);
            } else if (dateNumber <= 34) {
                setRow(R.id.row5_container);
                setCompleteRow(R.id.row5);
                setWeek(5);
            } else if (dateNumber <= 41) {
                setRow(R.id.row6_container);
                setCompleteRow(R.id.row6);
                setWeek(6);
            }
        }

        private int getCompleteRow() {
            return complete_row;
        }

        private void setCompleteRow(int complete_row) {
            this.complete_row = complete_row;
        }

        private int getRow() {
            return row;
        }

        private void setRow(int row) {
            this.row = row;
        }

        private int getWeek() {
            return week;
        }

        private void setWeek(int week) {
            this.week = week;
        }
    }

    private LayoutInfo getRow(int dateNumber){
        return new LayoutInfo(dateNumber);
    }

    /**
     * Returns a blank style based on the BadgeNow element, which callers then fill with
     * calendar-day settings.
     */
    private SettingsManager.LayoutElementSettings getEmptySettings(){
        return SettingsManager.createEmptySettings(GeneralLayoutElements.BadgeNow);
    }

    private void setupRowSize(RemoteViews rv){
        for (int rowId:Constants.CALENDAR_ROW_SIZER) {
            // Top padding equal to the configured row height on each sizer view is what gives the
            // grid rows their height.
            rv.setViewPadding(rowId, 0, widgetSettings.getCalendarRowHeight(), 0, 0);
        }
    }

    /**
     * Builds the bullet string for one day by consuming the front of the shared event list, so it
     * must be called cell by cell in date order with the same list.
     */
    private SpannableString getIndicators(List<Event> eventsDay, Date currentDate, boolean isCurrentMonth) {
        SettingsManager.LayoutElementSettings settings = getEmptySettings();

        // This smaller size only styles the empty start string; each bullet below is set to the
        // day font size plus 10, e.g. 12 gives 22.
        settings.setFontSize(Math.round(widgetSettings.getCalendarDays().fontSize() * 0.75f));

        SpannableString charSequence = new SpannableString("");
        settings.apply(charSequence);
        Set<Integer> colorsApplied = new HashSet<>();

        // Comparisons use the day's start so events ending earlier that day still count as on this
        // day.
        Date currentDateWithoutTime = Utility.getDateWithNoTimeElapsed(currentDate);
        settings.setScale(widgetSettings.getCalendarDays().scale());

        // The index moves forward only past task events; every other branch removes the element at
        // i or stops, so entries for later days remain for the next cell's call.
        for (int i = 0; eventsDay.size() > 0 && i < eventsDay.size();) {
            // Non-calendar events are dropped without producing a bullet.
            if (!(eventsDay.get(i) instanceof CalendarEvent)) {
                eventsDay.remove(i);
                continue;
            }
            if (Utility.eventIsToday(eventsDay.get(i), currentDateWithoutTime)) {
                int eventColor = eventsDay.get(i).getSourceCalendarColor();
                // With grouping enabled, a calendar color gets one bullet per day; further events
                // of that color are still removed below.
                if (!widgetSettings.isMonthCalendarGroupEventIndicators() || !colorsApplied.contains(eventColor)) { //Indicator not added
                    if (!(eventsDay.get(i) instanceof NoEventsPlaceholderEvent)) {   //No placeholder for "no events"
                        if (isCurrentMonth)
                            settings.setFontColor(eventColor);
                        else{
                            // Outside the displayed month the calendar color is given the
                            // other-month font color's alpha, so bullets fade like the day
                            // numbers.
                            int newColor = Utility.applyAlphaOfSecondColor(eventColor, widgetSettings.getCalendarDaysOtherMonth().fontColor());
                            settings.setFontColor(newColor);
                        }
                        colorsApplied.add(eventColor);
                        SpannableString ss = new SpannableString("\u2022");
                        settings.setFontSize((widgetSettings.getCalendarDays().fontSize() +10));
                        settings.apply(ss);
                        charSequence = new SpannableString(TextUtils.concat(charSequence, ss));
                    }
                }
                // Removal happens whether or not a bullet was added, so grouped duplicates and
                // placeholders are consumed too.
                eventsDay.remove(i);
            } else if (eventsDay.get(i).getEnd().getTime() < currentDateWithoutTime.getTime()) {    //Event is from a day before currently inspected day
                eventsDay.remove(i);
            } else if (eventsDay.get(i) instanceof TaskEvent) {
                i++;
            } else {
                // The first other event for a later day ends the scan; the entries after it are
                // left for later cells.
                break;
            }


        }
        return charSequence;
    }

    /**
     * Fills the week number views from the grid's first date, stepping seven days per view so each
     * row shows the week of year under the configured first weekday.
     */
    private void setupWeekNumbers(RemoteViews rv, Date date) {

        if (!widgetSettings.isMonthCalendarShowWeekNumbers())
            return;

        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(widgetSettings.getFirstDayOfWeek());
        cal.setTime(date);
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        List<Integer> items = Constants.CALENDAR_WEEK_NUMBERS_CLASSIC;

        SettingsManager.LayoutElementSettings settings = widgetSettings.getWeekNumbers();

        for (Integer viewId:items
             ) {
            SpannableString weekNumber = new SpannableString(String.valueOf(week));
            settings.apply(weekNumber);
            rv.setTextViewText(viewId.intValue(), weekNumber);
            rv.setInt(viewId.intValue(), "setVisibility", View.VISIBLE);
            cal.add(Calendar.DAY_OF_YEAR, 7);
            week = cal.get(Calendar.WEEK_OF_YEAR);
        }
    }

    private void setupWeekdaysCaption(RemoteViews rv) {
        SettingsManager.LayoutElementSettings settings = widgetSettings.getWeekdaysCaption();
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(widgetSettings.getFirstDayOfWeek());
        cal.setTime(new Date());
        // Moves to the configured first weekday within the current week so the captions start with
        // it; the loop then advances one day per caption view.
        cal.set(Calendar.DAY_OF_WEEK, widgetSettings.getFirstDayOfWeek());
        String dayName;
        SimpleDateFormat sdf = Utility.getDateFormatForDay();
        for (Integer viewId:Constants.CALENDAR_WEEKDAYS_CAPTION) {
            // Periods are removed from the formatted name, so an abbreviation ending in a dot
            // shows without it.
            dayName =  String.valueOf(sdf.format(cal.getTime())).replace(".","");
            if(widgetSettings.isMonthCalendarCaptionsUppercase())
                dayName = dayName.toUpperCase();
            SpannableString dayCaption = new SpannableString(dayName);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            settings.apply(dayCaption);
            rv.setTextViewText(viewId.intValue(), dayCaption);
        }
    }

    /**
     * Draws the today marker in one of three ways: a dot bitmap on the background view for round
     * shape, a radius-3 drawable on the border view for rounded days, or a plain rectangle
     * drawable on the background view.
     */
    private void setTodayDateBorder(int i, boolean isCurrentMonth){
        int todayColor = widgetSettings.getMonthCalendarTodayDateHighlightColor();
        // For other-month cells the highlight color takes the other-month font color's alpha.
        if (!isCurrentMonth)
            todayColor = Utility.applyAlphaOfSecondColor(widgetSettings.getMonthCalendarTodayDateHighlightColor(), widgetSettings.getCalendarDaysOtherMonth().fontColor());
        if (widgetSettings.isMonthCalendarRoundShapeForToday()) {
            rv.setImageViewBitmap(
                    Constants.CALENDAR_DATES_BACKGROUND.get(i),
                    ImageFactory.getInstance().getDotImage(context, 50,
                            todayColor, false, false));
        }
        else if(hasRoundBorders()) {
            Utility.setBackground(rv, Constants.CALENDAR_DATES_BACKGROUND_BORDER.get(i), R.drawable.background__today_day_rectangle_rad3, todayColor, Utility.getAlpha(todayColor));
        }else
            Utility.setBackground(rv, Constants.CALENDAR_DATES_BACKGROUND.get(i), R.drawable.background__today_day_rectangle, todayColor, Utility.getAlpha(todayColor));
    }

    /**
     * Three paths: a hidden calendar collapses the container, a next-month event redraws inside
     * the parent, preview ids get a placeholder, and anything else gets a freshly built grid.
     */
    public void setupCalendar(){
        if (!widgetSettings.isMonthCalendarVisible()) {
            rvOfParent.setInt(R.id.month_container, "setVisibility", View.GONE);
            return;
        } else {
            rvOfParent.setInt(R.id.month_container, "setVisibility", View.VISIBLE);
        }

        // For a next-month event the month views already sit in the parent, so rv points at the
        // parent and ids are written there directly.
        if (widgetSettings.isNextMonthEvent()) {
            rv = rvOfParent;
            // With a selected day in the displayed month only two cells are redrawn; a false
            // return means the month changed and falls through to a full setup.
            if(widgetSettings.hasSelectedDay() && widgetSettings.monthCalendarIsSubsquentDayChangeEvent()){
                if (handleSubsequentDayChanged()) {
                    return;
                }
            }
            setup();
        }
        else if (appWidgetId == Constants.PREVIEW_WIDGET_ID
                || appWidgetId <= Constants.PREVIEW_WIDGET_ID_LIMITED_DETAILS) {
            // Preview widgets get a placeholder layout with zero padding instead of the grid.
            rvOfParent.setInt(R.id.month_container, "setVisibility", View.VISIBLE);
            rvOfParent.removeAllViews(R.id.month_container);
            rvOfParent.addView(R.id.month_container, new RemoteViews(context.getPackageName(), R.layout.placeholder_no_monthcalendar));
            rvOfParent.setViewPadding(R.id.month_container, 0, 0, 0, 0);
        }
        else {
            // The new layout is filled before it is attached; removeAllViews first leaves the
            // container holding just this grid.
            rv = createRemoteView(context, widgetSettings);
            setup();
            rvOfParent.removeAllViews(R.id.month_container);
            rvOfParent.addView(R.id.month_container, rv);
            return;
        }
    }

    /**
     * Both the image resource and the bitmap are cleared on both background views, since the today
     * marker may sit on either view depending on the style.
     */
    private void clearTodayDateBorder(int i){
        rv.setImageViewResource(Constants.CALENDAR_DATES_BACKGROUND.get(i), 0);
        rv.setImageViewBitmap(Constants.CALENDAR_DATES_BACKGROUND.get(i), null);
        rv.setImageViewResource(Constants.CALENDAR_DATES_BACKGROUND_BORDER.get(i), 0);
        rv.setImageViewBitmap(Constants.CALENDAR_DATES_BACKGROUND_BORDER.get(i), null);
    }

    /**
     * Redraws the previously selected cell as a plain current-month day and the newly selected
     * cell as the current day, then restores the today marker on either if it is today; returns
     * false without drawing when the previous selection lies in a month other than the displayed
     * one.
     */
    protected boolean handleSubsequentDayChanged() {
        Calendar c = Calendar.getInstance();
        c.setTime(widgetSettings.getMonthCalendarsCurrentMonth());
        int displayedMonth = c.get(Calendar.MONTH);
        // Without a previous selection c still holds the displayed month, so the month comparison
        // below holds.
        if (widgetSettings.getMonthCalendarPreviousSelectedDay() != null)
            c.setTime(widgetSettings.getMonthCalendarPreviousSelectedDay());
        Date currentDay = new Date();

        if(displayedMonth == c.get(Calendar.MONTH)) {
            //Setup displayed calendar
            c.setTime(getFirstDateOfCalendar());

            c.set(Calendar.HOUR, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            // Reference point for turning a day into its cell index.
            long timeOfFirstDateInMillis = c.getTimeInMillis();

            int i;
            c.setFirstDayOfWeek(widgetSettings.getFirstDayOfWeek());
            if(widgetSettings.getMonthCalendarPreviousSelectedDay() != null) {
                c.setTime(widgetSettings.getMonthCalendarPreviousSelectedDay());

                int dayOfWeek =c.get(Calendar.DAY_OF_WEEK);
                boolean isWeekend = widgetSettings.getMonthCalendarDaysOfWeekend().contains(String.valueOf(dayOfWeek));
                // The cell index is the whole number of days between the day and the first grid
                // date, truncated by TimeUnit; a grid starting four days before the 1st puts the
                // 3rd at index 6.
                i = (int) TimeUnit.DAYS.convert(c.getTimeInMillis()-timeOfFirstDateInMillis, TimeUnit.MILLISECONDS);
                // The month check above places the previous day in the displayed month, so it is
                // drawn as a current-month, non-selected cell.
                setupCalendarDay(rv, false, true, isWeekend, String.valueOf(c.get(Calendar.DAY_OF_MONTH)), i);
                setupDayBackground(rv, false, true, false, isWeekend, i);

                if (Utility.datesAreOnSameDay(currentDay, widgetSettings.getMonthCalendarPreviousSelectedDay())) {
                    setTodayDateBorder(i, true);
                }
            }

            // The newly selected day is drawn as the current day with the same index arithmetic.
            c.setTime(widgetSettings.getSelectedDay());

            i = (int) TimeUnit.DAYS.convert(c.getTimeInMillis()-timeOfFirstDateInMillis, TimeUnit.MILLISECONDS);

            int dayOfWeek =c.get(Calendar.DAY_OF_WEEK);
            boolean isWeekend = widgetSettings.getMonthCalendarDaysOfWeekend().contains(String.valueOf(dayOfWeek));
            setupCalendarDay(rv, true, true, isWeekend, String.valueOf(c.get(Calendar.DAY_OF_MONTH)), i);
            setupDayBackground(rv, true, true, false, isWeekend, i);

            if (Utility.datesAreOnSameDay(currentDay, widgetSettings.getSelectedDay())) {
                setTodayDateBorder(i, true);
            }
            // True tells setupCalendar to skip the full setup.
            return true;
        }
        return false;
    }

    /**
     * Takes the first cell date from Utility; when that date is the first weekday and the date six
     * days later is in the same month, it steps back one week so the grid opens with an earlier
     * row.
     */
    private Date getFirstDateOfCalendar() {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(widgetSettings.getFirstDayOfWeek());
        c.setTime(widgetSettings.getMonthCalendarsCurrentMonth());

        c.setTime(Utility.getFirstDateForCalendarView(widgetSettings.getFirstDayOfWeek(), widgetSettings.getMonthCalendarsCurrentMonth()));
        if (c.get(Calendar.DAY_OF_WEEK) == widgetSettings.getFirstDayOfWeek()) {  //The first of the month is on the first day of week
            Calendar lastDayOfFirstWeek = Calendar.getInstance();
            c.setFirstDayOfWeek(widgetSettings.getFirstDayOfWeek());
            lastDayOfFirstWeek.setTime(c.getTime());
            lastDayOfFirstWeek.add(Calendar.DAY_OF_YEAR, 6);
            if (c.get(Calendar.MONTH) == lastDayOfFirstWeek.get(Calendar.MONTH)) {
                c.add(Calendar.DAY_OF_YEAR, -7);
            }
        }
        return c.getTime();
    }

    private void setup(){
        List<Event> events = new ArrayList<>();
        List<Event> eventsForHighlighting = new ArrayList<>();
        int alpha = Utility.getAlpha(widgetSettings.getCalendarDaysOtherMonth().fontColor());
        // Other-month font alpha as a fraction, e.g. 128 gives about 0.50; it scales the highlight
        // alpha for other-month cells.
        final double overallAlpha=alpha/255.0F;

        // Preview widgets draw the events stored in their settings rather than reading the
        // calendar.
        if (widgetSettings.getAppWidgetId() <= Constants.PREVIEW_WIDGET_ID_RANGE) { //Preview or placeholder widget
            if (widgetSettings.getEvents() != null)
                events = new ArrayList<>(Arrays.asList(widgetSettings.getEvents()));
        }
        else if(!widgetSettings.monthCalendarIsSubsquentDayChangeEvent()) {
            // On a subsequent day change event nothing is read: both lists stay empty and the
            // highlight map keeps its previous entries.
            CalendarSettings calendarSettings = getCalendarSettingsForOverview(context, appWidgetId);
            events = readCalendarEventsForMonthOverview(context, calendarSettings);
            if (widgetSettings.isMonthCalendarHighlightEnabled()) {
                // Highlight events are read with settings that wrap the overview settings.
                calendarSettings = new CalendarSettingsForMonthDayHighlighting(calendarSettings);
                eventsForHighlighting = readCalendarEventsForMonthOverview(context, calendarSettings);
            }
            // The map is rebuilt by the loop below, cell by cell.
            widgetSettings.getMonthCalendarHighlightedDay().clear();
        }

        Date currentDate = widgetSettings.getMonthCalendarsCurrentMonth();
        Calendar c = Calendar.getInstance();

        c.setFirstDayOfWeek(widgetSettings.getFirstDayOfWeek());
        c.setTime(currentDate);
        // The displayed date's month and week decide which cells count as current month and
        // current week.
        int currentMonth = c.get(Calendar.MONTH);
        int currentWeek = c.get(Calendar.WEEK_OF_YEAR);

        c.setTime(getFirstDateOfCalendar());
        c.setFirstDayOfWeek(widgetSettings.getFirstDayOfWeek());

        int separatorColor = widgetSettings.getSeparatorColor();
        // The separator is transparent when the grid is shown or list item backgrounds cover that
        // area; otherwise it gets the separator color.
        if (widgetSettings.isMonthCalendarGridShow() || (widgetSettings.isListitemBackgroundEnabled() && (!widgetSettings.isTimelineEnabled() || widgetSettings.isListitemHideWidgetBackground()))) {
            rv.setInt(R.id.separator2, "setBackgroundColor", 0);
        }else {
            rv.setInt(R.id.separator2, "setBackgroundColor", separatorColor);
        }

        setupWeekNumbers(rv, c.getTime());

        // Row sizes, captions and border colors are set on a fresh layout; when drawing into the
        // parent for a next-month event they are left as they are.
        if(!widgetSettings.isNextMonthEvent()) {
            setupRowSize(rv);
            setupWeekdaysCaption(rv);
            setupBorderColor(rv);
        }

        int i = 0;
        int todayDateIndex = -1;
        // The loop count comes from CALENDAR_DATES; every other per-cell id list indexed by i
        // needs at least that many entries.
        int size = Constants.CALENDAR_DATES.size();
        Date todayDate = new Date();

        for (; i < size; i++) {
            int clickHandlerId = Constants.CALENDAR_DATES_CLICK_LAYER.get(i);
            int dayOfWeek =c.get(Calendar.DAY_OF_WEEK);
            boolean isWeekend = widgetSettings.getMonthCalendarDaysOfWeekend().contains(String.valueOf(dayOfWeek));
            boolean isCurrentMonth = c.get(Calendar.MONTH) == currentMonth;
            boolean isCurrentWeek = widgetSettings.isMonthCalendarInTodaysMonth() && c.get(Calendar.WEEK_OF_YEAR) == currentWeek;
            boolean isCurrentDay = widgetSettings.isMonthCalendarInTodaysMonth() && Utility.datesAreOnSameDay(c.getTime(), currentDate) && c.get(Calendar.MONTH) == currentMonth;

            // With a selected day, isCurrentDay marks the selected cell instead, even outside
            // today's month.
            if(widgetSettings.hasSelectedDay()){
                isCurrentDay = Utility.datesAreOnSameDay(c.getTime(), widgetSettings.getMonthCalendarSelectedDay());
            }

            // The last matching cell wins; -1 means no cell matched.
            if (isCurrentDay)
                todayDateIndex = i;

            // Cells of the displayed month send a day-clicked broadcast; other cells send a
            // previous or next month broadcast.
            if (isCurrentMonth)
                calendarDayClicked(rv, clickHandlerId, c.getTime().getTime());
            else {
                boolean nextOrPreviousMonth = isPreviousMonth(c.getTime());
                long date;
                // first and last cell only switch the month unless a day selection is mandatory
                if ((i != 0 && i != Constants.CALENDAR_DATES.size() - 1) || widgetSettings.isMonthDaySelectionMandatory())
                    date = c.getTime().getTime();
                else
                    date = 0;
                // isPreviousMonth decides the direction; true here means the earlier month.
                if (nextOrPreviousMonth)
                    previousMonthClicked(rv, clickHandlerId, date);
                else
                    nextMonthClicked(rv, clickHandlerId, date);
            }

            // Resetting the color first keeps an earlier highlight from lingering on this cell.
            rv.setInt(Constants.CALENDAR_DATES_BACKGROUND.get(i), "setBackgroundColor", 0);
            setupCalendarDay(rv, isCurrentDay, isCurrentMonth, isWeekend, String.valueOf(c.get(Calendar.DAY_OF_MONTH)), i);

            // Consumes highlight events up to this date; null when none falls on the day.
            Integer backgroundColor = highlightColorFor(eventsForHighlighting, c.getTime(), isCurrentMonth, overallAlpha);

            // Stored before setupDayBackground reads this cell's entry; cells after i are not in
            // the map yet, so their shapes are finished by setupBackgroundShapes.
            if (backgroundColor!=null) widgetSettings.getMonthCalendarHighlightedDay().put(i, backgroundColor);

            setupDayBackground(rv, isCurrentDay, isCurrentMonth, isCurrentWeek, isWeekend, i);

            // Consumes the indicator events for this date from the same list the previous cells
            // used.
            setupEventIndicators(rv, events, isCurrentMonth, c.getTime(), i);

            // Any marker left on this cell by an earlier render is removed before the checks below
            // may draw it again.
            if(hasRoundBorders())
                clearTodayDateBorder(i);
            // While navigating, today gets its marker unless it is also the selected day under the
            // round shape.
            if (widgetSettings.isNavigating() && Utility.datesAreOnSameDay(todayDate, c.getTime()) && (!widgetSettings.hasSelectedDay() || !widgetSettings.isMonthCalendarRoundShapeForToday() || !Utility.datesAreOnSameDay(todayDate, widgetSettings.getSelectedDay()))) {
                setTodayDateBorder(i, isCurrentMonth);
            }

            // With highlighting enabled, today gets its marker on every render.
            if (widgetSettings.isMonthCalendarHighlightEnabled() && Utility.datesAreOnSameDay(todayDate, c.getTime())) {
                setTodayDateBorder(i, isCurrentMonth);
            }


            // Each cell is one day after the previous one.
            c.add(Calendar.DATE, 1);
        }
        // Runs after the loop so every highlighted cell's neighbors are in the map.
        setupBackgroundShapes(rv, todayDateIndex);
    }

    /**
     * For rounded days, redraws each highlighted cell with radius-3 corners shaped by its
     * highlighted neighbors, then, when highlighting is off or the user is navigating, redraws the
     * today or selected cell as the current day; index 0 is not redrawn here.
     */
    private void setupBackgroundShapes(RemoteViews rv, int todayDateIndex){
        if(!hasRoundBorders()) return;
        for (Map.Entry<Integer,Integer> entry: widgetSettings.getMonthCalendarHighlightedDay().entrySet()) {
            int index=entry.getKey();
            int backgroundColor = widgetSettings.getMonthCalendarHighlightedDay().get(index);
            Utility.BackgroundType backgroundType = getBackgroundType(index, todayDateIndex);
            Utility.setBackgroundColor(rv, Constants.CALENDAR_DATES_BACKGROUND.get(index), backgroundColor, 3, false, backgroundType);
        }
        if(todayDateIndex>0 && (!widgetSettings.isMonthCalendarHighlightEnabled() || widgetSettings.isNavigating()))
            setupDayBackground(rv, true, true, true, true, todayDateIndex);
    }

    /**
     * Picks which corners stay rounded from which of the four neighbors are highlighted; the cell
     * at todayDateIndex never counts as a neighbor.
     */
    private Utility.BackgroundType getBackgroundType(int i, int todayDateIndex){
        boolean neighborAbove=false;
        boolean neighborBelow=false;
        boolean neighborLeft=false;
        boolean neighborRight=false;

        // Neighbors above and below are seven cells away; keys outside the grid are absent from
        // the map and give null.
        int index = i-7;
        if(widgetSettings.getMonthCalendarHighlightedDay().get(index)!=null && index!=todayDateIndex) {
            neighborAbove = true;
        }
        index = i+7;
        if(widgetSettings.getMonthCalendarHighlightedDay().get(index)!=null && index!=todayDateIndex) {
            neighborBelow = true;
        }
        // Left and right are checked within the same row only, so cell 7 does not see cell 6 as
        // its left neighbor.
        if(i%7 > 0) {
            index = i-1;
            if(widgetSettings.getMonthCalendarHighlightedDay().get(index)!=null && index!=todayDateIndex) {
                neighborLeft = true;
            }
        }
        if(i%7<6) {
            index = i+1;
            if(widgetSettings.getMonthCalendarHighlightedDay().get(index)!=null && index!=todayDateIndex) {
                neighborRight = true;
            }
        }
        // An opposite pair joins straight through; three or four neighbors always include such a
        // pair, so they end here too.
        if(neighborAbove && neighborBelow || neighborLeft && neighborRight)
            return Utility.BackgroundType.NoRadius;
        // A single neighbor rounds the side away from it, e.g. only a neighbor above gives Bottom.
        if(neighborAbove && !neighborBelow && !neighborLeft && !neighborRight)
            return Utility.BackgroundType.Bottom;
        if(!neighborAbove && neighborBelow && !neighborLeft && !neighborRight)
            return Utility.BackgroundType.Top;
        if(!neighborAbove && !neighborBelow && neighborLeft && !neighborRight)
            return Utility.BackgroundType.Right;
        if(!neighborAbove && !neighborBelow && !neighborLeft && neighborRight)
            return Utility.BackgroundType.Left;
        // Two perpendicular neighbors round the far corner, e.g. cell 9 with highlighted cells 2
        // and 10 gives BottomLeft.
        if(!neighborAbove && neighborBelow && !neighborLeft && neighborRight)
            return Utility.BackgroundType.TopLeft;
        if(!neighborAbove && neighborBelow && neighborLeft && !neighborRight)
            return Utility.BackgroundType.TopRight;
        if(neighborAbove && !neighborBelow && !neighborLeft && neighborRight)
            return Utility.BackgroundType.BottomLeft;
        if(neighborAbove && !neighborBelow && neighborLeft && !neighborRight)
            return Utility.BackgroundType.BottomRight;

        // No highlighted neighbor keeps the normal rounded shape.
        return Utility.BackgroundType.Normal;
    }

    /**
     * Consumes the front of the highlight list up to the given date and returns the color of the
     * last event on that day, or null when none is; events that ended before the date are dropped.
     */
    Integer highlightColorFor(List<Event> events, Date date, boolean isCurrentMonth, double overallAlpha){
        Integer backgroundColor = null;
        while (!events.isEmpty() && (Utility.eventIsToday(events.get(0), date)||
                events.get(0).getEnd().getTime()<date.getTime())) {
            if(Utility.eventIsToday(events.get(0), date)) {
                // The calendar color takes the highlight alpha; for other-month cells that alpha
                // is scaled, e.g. 200 with overallAlpha 0.5 gives 100.
                backgroundColor = isCurrentMonth ?
                        Utility.applyAlphaOfSecondColor(events.get(0).getSourceCalendarColor(),
                                widgetSettings.getMonthCalendarHighlightAlpha())
                        :
                        Utility.applyAlphaOfSecondColor(
                                events.get(0).getSourceCalendarColor(),
                                Color.argb((int) (Utility.getAlpha(widgetSettings.getMonthCalendarHighlightAlpha()) * overallAlpha), 0, 0, 0));

                // A task or contact event on the day ends the loop after its removal, so any
                // further events stay at the head for the next call.
                boolean removed=false;
                if(events.get(0) instanceof TaskEvent || events.get(0) instanceof ContactsEvent) removed=true;
                events.remove(0);
                if(removed) break;
            }
            else if(events.get(0).getEnd().getTime()<date.getTime())
                events.remove(0);
        }
        return backgroundColor;
    }

    private void setupCalendarDay(RemoteViews rv, boolean isCurrentDay, boolean isCurrentMonth,
                                  boolean isWeekend, String dayText, int i) {

        int dateId = Constants.CALENDAR_DATES.get(i);
        // When day selection is optional the first cell shows an up arrow and cell 41 a down
        // arrow, after the number in the modern type and before it otherwise.
        if (i == 0 && !widgetSettings.isMonthDaySelectionMandatory())
            dayText = "\u2191" + dayText;
        else if (i == 41 && !widgetSettings.isMonthDaySelectionMandatory()) {
            if (widgetSettings.isModernMonthCalendar()) {
                dayText += "\u2193";
            } else {
                dayText = "\u2193" + dayText;
            }
        }

        // Starts from the calendar-day style; the current day then overrides bold, underline and
        // size.
        SettingsManager.LayoutElementSettings settings = SettingsManager.createEmptySettings(GeneralLayoutElements.BadgeNow);
        SpannableString ss = new SpannableString(dayText);
        settings.setUnderlined(false);
        settings.setBold(widgetSettings.getCalendarDays().bold());
        settings.setFontSize(widgetSettings.getCalendarDays().fontSize());
        settings.setTypeface(widgetSettings.getCalendarDays().typeface());
        if (isCurrentDay) {
            settings.setBold(widgetSettings.getTodayDay().bold());
            settings.setUnderlined(widgetSettings.getTodayDay().underlined());
            settings.setFontSize(widgetSettings.getTodayDay().fontSize());

        }
        settings.apply(ss);

        // The weekend font color is applied when one is configured, on weekend cells that are not
        // the current day or when today is bordered; other-month cells get the other-month alpha.
        if ((!isCurrentDay || todayIsBordered()) && isWeekend && widgetSettings.getCalendarDaysWeekend().fontColor(false) != null) {
            int fontColor = widgetSettings.getCalendarDaysWeekend().fontColor();
            if (!isCurrentMonth) {
                int newColor = Utility.applyAlphaOfSecondColor(fontColor, widgetSettings.getCalendarDaysOtherMonth().fontColor());
                settings.applyFontColor(ss, newColor);
            } else
                settings.applyFontColor(ss, fontColor);
        }

        rv.setTextViewText(dateId, ss);
    }

    /**
     * True when highlighting is on and the user is not navigating, which is when today's marker is
     * drawn by setTodayDateBorder rather than day styling.
     */
    private boolean todayIsBordered(){
        return widgetSettings.isMonthCalendarHighlightEnabled() && !widgetSettings.isNavigating();
    }

    private void setupEventIndicators(RemoteViews rv, List<Event> events, boolean isCurrentMonth, Date date, int i) {
        // Indicators sit below the day number at 40% of the row height, e.g. a row height of 50
        // gives 20.
        int topHeight = Math.round(widgetSettings.getCalendarRowHeight() * 0.4f);
        int indicatorId = Constants.CALENDAR_DATES_INDICATOR_CLASSIC.get(i);
        int eventIndicatorId = Constants.CALENDAR_DATES_EVENT_INDICATOR.get(i);

        // On a subsequent day change event the indicator views keep their earlier content.
        if(!widgetSettings.monthCalendarIsSubsquentDayChangeEvent()) {
            SpannableString events_string = getIndicators(events, date, isCurrentMonth);
            rv.setTextViewText(eventIndicatorId, events_string);
            rv.setViewPadding(eventIndicatorId, 0, topHeight, 0, 0);

            // Shown when the day has bullets and either belongs to the displayed month or
            // neighbor-month indicators are enabled.
            if (events_string.length() > 0 &&
                    (isCurrentMonth || widgetSettings.isMonthCalendarShowIndicatorsOfNeighborMonth())) {
                rv.setInt(eventIndicatorId, "setVisibility", View.VISIBLE);
                rv.setInt(indicatorId, "setVisibility", View.VISIBLE);
                rv.setImageViewResource(indicatorId, R.drawable.classic_indicator);
                rv.setInt(indicatorId, "setColorFilter", widgetSettings.getMonthClassicEventIndicatorColorSolid());
                if (isCurrentMonth)
                    rv.setInt(indicatorId, "setAlpha", widgetSettings.getMonthClassicEventIndicatorColorAlpha());
                else
                    rv.setInt(indicatorId, "setAlpha", Math.min(widgetSettings.getMonthClassicEventIndicatorColorAlpha(), Utility.getAlpha(widgetSettings.getCalendarDaysOtherMonth().fontColor())));
            } else {
                rv.setInt(eventIndicatorId, "setVisibility", View.GONE);
                rv.setInt(indicatorId, "setVisibility", View.GONE);
            }
        }
    }

    /**
     * Sets a cell's text color and layered background: month base color, then weekend, current
     * week and today colors merged in turn, then the stored highlight color, then the round-dot or
     * rounded-square drawing.
     */
    private void setupDayBackground(RemoteViews rv, boolean isCurrentDay, boolean isCurrentMonth, boolean isCurrentWeek, boolean isWeekend, int i) {
        int dateId = Constants.CALENDAR_DATES.get(i);
        int dateLayoutId =Constants.CALENDAR_DATES_BACKGROUND.get(i);
        int day=0;

        // With highlighting enabled, the current-day look applies only while navigating.
        if (widgetSettings.isMonthCalendarHighlightEnabled()) {
            isCurrentDay = isCurrentDay && widgetSettings.isNavigating();
        }

        if (isCurrentMonth) {
            if (isCurrentDay) {
                rv.setTextColor(dateId, widgetSettings.getTodayDay().fontColor());
                day = widgetSettings.getCalendarDays().backgroundColor();
            } else {
                rv.setTextColor(dateId, widgetSettings.getCalendarDays().fontColor());
                day = widgetSettings.getCalendarDays().backgroundColor();
            }
        } else {
            rv.setTextColor(dateId, widgetSettings.getCalendarDaysOtherMonth().fontColor());
            day = widgetSettings.getCalendarDaysOtherMonth().backgroundColor();
        }

        if (isWeekend) {
            day = Utility.mergeColors(widgetSettings.getCalendarDaysWeekend().backgroundColor(), day);
        }
        if (isCurrentWeek) {
            day = Utility.mergeColors(widgetSettings.getColorOfCurrentWeek(), day);
        }
        if (isCurrentDay && !widgetSettings.isMonthCalendarRoundShapeForToday()) {
            day = Utility.mergeColors(widgetSettings.getTodayDay().backgroundColor(), day);
        }
        // The base color is set first; the steps below may replace it for highlighted or current
        // cells.
        rv.setInt(dateLayoutId, "setBackgroundColor", day);

        int backgroundColor=day;
        if (widgetSettings.getMonthCalendarHighlightedDay().containsKey(i)){
            backgroundColor=widgetSettings.getMonthCalendarHighlightedDay().get(i);
        }

        // Highlighted cells that are not the current day show the highlight color instead.
        if (widgetSettings.getMonthCalendarHighlightedDay().containsKey(i) && !isCurrentDay){
            rv.setInt(Constants.CALENDAR_DATES_BACKGROUND.get(i), "setBackgroundColor", backgroundColor);
        }

        if (isCurrentDay) {
            // The dot is drawn over the highlight or day color, and the 2dp padding insets it
            // within the cell.
            if (widgetSettings.isMonthCalendarRoundShapeForToday()) {
                rv.setImageViewBitmap(dateLayoutId,
                        ImageFactory.getInstance().getDotImage(context, 50, widgetSettings.getTodayDay().backgroundColor()));
                rv.setInt(dateLayoutId, "setBackgroundColor", backgroundColor);

                rv.setViewPadding(dateLayoutId,widgetSettings.getTwoDP(),widgetSettings.getTwoDP(),widgetSettings.getTwoDP(),widgetSettings.getTwoDP());

            }else if (hasRoundBorders()){
                // The flat color is cleared so the rounded radius-3 shape in the day color shows
                // alone.
                rv.setInt(dateLayoutId, "setBackgroundColor", 0);
                Utility.setBackgroundColor(rv, dateLayoutId, day, 3, false);
            }
        }else {
            // Resets any inset left by an earlier round current-day draw.
            rv.setViewPadding(dateLayoutId, 0, 0, 0, 0);
            if (hasRoundBorders() && widgetSettings.getMonthCalendarHighlightedDay().get(i) != null) {
                rv.setInt(dateLayoutId, "setBackgroundColor", 0);
                // Passing -1 means no cell is excluded as a neighbor; on the setup pass cells
                // after i are not in the map yet.
                Utility.setBackgroundColor(rv, dateLayoutId, widgetSettings.getMonthCalendarHighlightedDay().get(i), 3, false, getBackgroundType(i, -1));
            }
            else
                rv.setImageViewBitmap(dateLayoutId, null);

        }
    }

    private boolean hasRoundBorders(){
        return widgetSettings.isMonthCalendarRoundedCalendarDays();
    }

    /**
     * A date counts as previous when its year is earlier, or its month is earlier within the same
     * year; a December cell in a January grid returns true through the year test even though its
     * month number is larger.
     */
    private boolean isPreviousMonth(Date date) {
        Calendar current = Calendar.getInstance();
        Calendar checked = Calendar.getInstance();
        current.setTime(widgetSettings.getMonthCalendarsCurrentMonth());
        checked.setTime(date);

        if (checked.get(Calendar.YEAR) < current.get(Calendar.YEAR) ) {
            return true;
        } else //noinspection RedundantIfStatement
            if (checked.get(Calendar.MONTH) < current.get(Calendar.MONTH)
                && checked.get(Calendar.YEAR) <= current.get(Calendar.YEAR) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Paints each border view with the grid color, and only when the grid is shown.
     */
    private void setupBorderColor(RemoteViews rv) {
        if (!widgetSettings.isMonthCalendarGridShow())
            return;
        for (Integer item:Constants.CALENDAR_DATES_BORDER ) {
            rv.setInt(item, "setBackgroundColor", widgetSettings.getMonthCalendarGridColor());
        }
    }

    /**
     * Prepends a newline styled at font size 4, returning a new string with a small gap above the
     * text.
     */
    private SpannableString addSpace(SpannableString s){
        SettingsManager settingsManager = SettingsManager.getInstance();
        SettingsManager.LayoutElementSettings settings = settingsManager.createEmptySettings(GeneralLayoutElements.BadgeNow);
        settings.setFontSize(4);
        SpannableString space = new SpannableString("\n");
        settings.apply(space);
        s = new SpannableString(TextUtils.concat(space,s));
        return s;
    }

    /**
     * Makes the cell open the calendar provider's time URI at the given day; preview ids get no
     * handler, and the request code is the current time in seconds.
     */
    private void addCalendarDayEvent(RemoteViews rv, int dateLayoutId, Date startTimeOfClickedDay) {

        if (appWidgetId <= Constants.PREVIEW_WIDGET_ID_RANGE)
            return;
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, startTimeOfClickedDay.getTime());
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
        rv.setOnClickPendingIntent(
                dateLayoutId,
                PendingIntent.getActivity(context,
                        (int) (System.currentTimeMillis()/1000),
                        intent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    /**
     * An epochMillis of 0 adds no selected-day extra, so the receiver only switches to the
     * previous month.
     */
    private void previousMonthClicked(RemoteViews rv, int dateLayoutId, long epochMillis) {

        if (appWidgetId <= Constants.PREVIEW_WIDGET_ID_RANGE)
            return;
        Intent intent;
        intent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
        intent.setAction(CalendarActions.MONTH_CALENDAR_PREVIOUS_MONTH);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        if (epochMillis != 0)
            intent.putExtra(CalendarActions.MONTH_CALENDAR_CALENDAR_DAY_SELECTED_DAY , epochMillis);
        // The day's epoch millis, cast to int, serve as request code, so each cell's PendingIntent
        // stays distinct from others built from an equal intent. The data keeps widgets apart.
        intent.setData(Uri.fromParts("monthcell", appWidgetId + "/" + epochMillis, null));
        rv.setOnClickPendingIntent(dateLayoutId,
                PendingIntent.getBroadcast(context, (int) epochMillis,
                        intent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    /**
     * Mirrors previousMonthClicked for the following month; the per-widget, per-millis data URI
     * and millis-based request code keep each cell's PendingIntent distinct.
     */
    private void nextMonthClicked(RemoteViews rv, int dateLayoutId, long epochMillis) {

        if (appWidgetId <= Constants.PREVIEW_WIDGET_ID_RANGE)
            return;
        Intent intent;
        intent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
        intent.setAction(CalendarActions.MONTH_CALENDAR_NEXT_MONTH);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        if (epochMillis != 0)
            intent.putExtra(CalendarActions.MONTH_CALENDAR_CALENDAR_DAY_SELECTED_DAY, epochMillis);
        intent.setData(Uri.fromParts("monthcell", appWidgetId + "/" + epochMillis, null));
        rv.setOnClickPendingIntent(dateLayoutId,
                PendingIntent.getBroadcast(context,
                        (int) epochMillis,
                        intent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    /**
     * Cells of the displayed month always carry their day's millis as the selected day; preview
     * ids get no handler.
     */
    private void calendarDayClicked(RemoteViews rv, int dateLayoutId, long epochMillis) {

        if (appWidgetId <= Constants.PREVIEW_WIDGET_ID_RANGE)
            return;
        Intent intent;
        intent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
        intent.setAction(CalendarActions.MONTH_CALENDAR_CALENDAR_DAY_CLICKED);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(CalendarActions.MONTH_CALENDAR_CALENDAR_DAY_SELECTED_DAY, epochMillis);
        rv.setOnClickPendingIntent(dateLayoutId,
                PendingIntent.getBroadcast(context,
                        (int) epochMillis,
                        intent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
    }
}
