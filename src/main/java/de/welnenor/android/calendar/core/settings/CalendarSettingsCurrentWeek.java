/*
 * Wraps a CalendarSettingsGeneral for the same widget and overrides only the end of the window and
 * its day count. Both are computed once in the constructor from the current date, so an instance
 * keeps the week in which it was created. The start and every other setting are read from the
 * wrapped object on each call.
 */
package de.welnenor.android.calendar.core.settings;

import android.content.Context;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.utility.EventFilter;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/**
 * Settings for the relevant timeframe "current week": the general start (now, or today's midnight
 * with completed events) through the end of the last day of this week, by the widget's first day
 * of week. Everything else is forwarded to the general settings of the same widget.
 */
public class CalendarSettingsCurrentWeek implements CalendarSettings {

    /**
     * Every method except the two timeframe getters delegates to this object.
     */
    CalendarSettings settings;

    /**
     * Fixed in the constructor; it does not move as time passes.
     */
    final Date lastDayOfWeek;

    /**
     * Days from today through the last day of the week, today included, so always 1..7.
     */
    final int relevantTimeFrameInDays;

    public CalendarSettingsCurrentWeek(Context context, final int appWidgetId) {
        // Built for the same widget; its first day of week drives both computed fields below.
        settings = new CalendarSettingsGeneral(context, appWidgetId);
        // The widget stores Calendar day constants for the first day; the day before it ends the
        // week, e.g. first day MONDAY (2) gives SUNDAY (1).
        int lastDay = (settings.getFirstDayOfWeek() + 5) % 7 + 1;
        // Today is read once, so the end date and the day count come from the same instant in the
        // default time zone.
        Calendar today = Calendar.getInstance();
        lastDayOfWeek = Utility.getLastDayOfWeek(today.getTime(), lastDay, false);
        // Today counts too: 1 on the week's last day, 7 on its first.
        relevantTimeFrameInDays = (lastDay - today.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 1;
    }

    /**
     * E.g. first day MONDAY and today WEDNESDAY (4): lastDay is SUNDAY (1), and (1 - 4 + 7) % 7 +
     * 1 = 5 days, Wednesday through Sunday.
     */
    @Override
    public int getRelevantTimeframeInDays() {
        return relevantTimeFrameInDays;
    }

    /**
     * Returns an epoch time in millis: 23:59:59 of the week's last day.
     */
    @Override
    public long getRelevantTimeframeInMillis() {
        // Returns the value cached at construction, not a fresh calculation.
        return lastDayOfWeek.getTime();
    }

    /**
     * The getters from here on return the general values unchanged; setters change the wrapped
     * object, which later getters read from.
     */
    @Override
    public WidgetInstanceSettings getWidgetSettings() {
        return settings.getWidgetSettings();
    }

    @Override
    public int getMaxNumberOfEvents() {
        return settings.getMaxNumberOfEvents();
    }

    @Override
    public void setMaxNumberOfEvents(int maxNumberOfEvents) {
        settings.setMaxNumberOfEvents(maxNumberOfEvents);
    }

    @Override
    public CalendarSettingsGeneral.PresentationMode getShowWeeks() {
        return settings.getShowWeeks();
    }

    @Override
    public void setShowWeeks(CalendarSettingsGeneral.PresentationMode presentationMode) {
        settings.setShowWeeks(presentationMode);
    }

    @Override
    public long getRangeToEndOfMonth() {
        return settings.getRangeToEndOfMonth();
    }

    @Override
    public int getMonthMaxDays() {
        return settings.getMonthMaxDays();
    }

    @Override
    public String getCommaSeparatedCalendarIds() {
        return settings.getCommaSeparatedCalendarIds();
    }

    @Override
    public boolean getShowCompletedEvents() {
        return settings.getShowCompletedEvents();
    }

    @Override
    public void setShowCompletedEvents(boolean showCompletedEvents) {
        settings.setShowCompletedEvents(showCompletedEvents);
    }

    @Override
    public boolean getShowDeclinedEvents() {
        return settings.getShowDeclinedEvents();
    }

    @Override
    public boolean getShowAllDayEvents() {
        return settings.getShowAllDayEvents();
    }

    @Override
    public boolean getShowAgendaDaysWithoutEvents() {
        return settings.getShowAgendaDaysWithoutEvents();
    }

    @Override
    public boolean getShowTextOnAgendaDaysWithoutEvents() {
        return settings.getShowTextOnAgendaDaysWithoutEvents();
    }

    @Override
    public boolean getHideNoEvents() {
        return settings.getHideNoEvents();
    }

    @Override
    public boolean getShowWeekEvents() {
        return settings.getShowWeekEvents();
    }

    @Override
    public boolean getHideMultiDayEventCount() {
        return settings.getHideMultiDayEventCount();
    }

    @Override
    public boolean getSplitMultiDayEvents() {
        return settings.getSplitMultiDayEvents();
    }

    @Override
    public void setSplitMultiDayEvents(boolean splitMultiDayEvents) {
        settings.setSplitMultiDayEvents(splitMultiDayEvents);
    }

    @Override
    public boolean isHidePastDaysOfSplittedMultiDayEvents() {
        return settings.isHidePastDaysOfSplittedMultiDayEvents();
    }

    @Override
    public int getFirstDayOfWeek() {
        // The same value the constructor used to derive the last day of the week.
        return settings.getFirstDayOfWeek();
    }

    /**
     * Not overridden, so the window starts at the general start, not at the first day of the week.
     */
    @Override
    public Long getStartDateInMillis() {
        return settings.getStartDateInMillis();
    }

    /**
     * Changes only the wrapped settings; the end and day count computed here stay as they were.
     */
    @Override
    public void setRelevantTimeFrame(int relevantTimeFrameInDays) {
        settings.setRelevantTimeFrame(relevantTimeFrameInDays);
    }

    @Override
    public int getAppWidgetId() {
        return settings.getAppWidgetId();
    }

    @Override
    public boolean isShowAttendeeStatus() {
        return settings.isShowAttendeeStatus();
    }

    @Override
    public boolean isForMonthIndicators() {
        // Forwarded, so the month-indicator flag is shared with the wrapped object.
        return settings.isForMonthIndicators();
    }

    @Override
    public void setIsForMonthIndicators(boolean isForMonthIndicators) {
        settings.setIsForMonthIndicators(isForMonthIndicators);
    }

    @Override
    public Set<EventFilter> getEventFilter() {
        // The filter set comes straight from the general settings; this class adds no filtering of
        // its own.
        return settings.getEventFilter();
    }

    @Override
    public void setEventFilter(Set<EventFilter> eventFilter) {
        settings.setEventFilter(eventFilter);
    }

    @Override
    public boolean isTasksShowOnlyTasksWithDueDate() {
        return settings.isTasksShowOnlyTasksWithDueDate();
    }

    @Override
    public boolean isTasksEnabled() {
        return settings.isTasksEnabled();
    }

    @Override
    public boolean isContactEventsEnabled() {
        return settings.isContactEventsEnabled();
    }
}
