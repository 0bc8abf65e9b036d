/*
 * Builds its own CalendarSettingsGeneral for the widget and forwards most calls to it. It moves
 * the start of the event range back to seven days before the first of the current month, so the
 * range also covers the last week of the previous month. Past days of split multi-day events are
 * never hidden. Task and contact switches are read straight from the widget settings rather than
 * through the wrapped object.
 */
package de.welnenor.android.calendar.core.settings;

import android.content.Context;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.utility.EventFilter;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class CalendarSettingsMonthOverviewWithPastEvents implements CalendarSettings {

	/**
	 * Created in the constructor and never replaced. All delegated calls go to it.
	 */
	CalendarSettings settings;

	/**
	 * Each instance creates its own CalendarSettingsGeneral, which runs that class's constructor
	 * logic. This includes setting the time frame to the month length when the displayed month is
	 * not today's.
	 */
	public CalendarSettingsMonthOverviewWithPastEvents(Context context, int appWidgetId) {
		settings = new CalendarSettingsGeneral(context, appWidgetId);
	}

	/**
	 * Starts from the current date, not from the displayed month or the widget's start date. It
	 * sets the day to the first, steps back seven days and drops the time of day. For example, any
	 * day in March gives February 22 in a non-leap year, and any day in May gives April 24.
	 */
	@Override
	public Long getStartDateInMillis() {
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
        now.set(Calendar.DAY_OF_MONTH, 1);
		now.add(Calendar.DATE, -7);
		return Utility.getDateWithNoTimeElapsed(now.getTime()).getTime();
	}

    /**
     * Fixed to false, so past days stay visible even when the general settings would hide them.
     */
    @Override
    public boolean isHidePastDaysOfSplittedMultiDayEvents() {
        return false;
    }

	@Override
	public WidgetInstanceSettings getWidgetSettings() {
		return settings.getWidgetSettings();
	}

    /**
     * Reads the widget settings directly, as do the task and contact switches below. With
     * CalendarSettingsGeneral as the wrapped object, this gives the same value as delegating.
     */
    @Override
    public boolean isTasksShowOnlyTasksWithDueDate() {
        return settings.getWidgetSettings().isTasksShowOnlyTasksWithDueDate();
    }

	@Override
	public boolean isTasksEnabled() {
		return settings.getWidgetSettings().isTasksEnabled();
	}

	@Override
	public boolean isContactEventsEnabled() {
		return settings.getWidgetSettings().isContactEventsEnabled();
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
	public int getRelevantTimeframeInDays() {
		return settings.getRelevantTimeframeInDays();
	}

	/**
	 * Only the start is changed in this class. The range end stays what CalendarSettingsGeneral
	 * computes.
	 */
	@Override
	public long getRelevantTimeframeInMillis() {
		return settings.getRelevantTimeframeInMillis();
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
	public int getFirstDayOfWeek() {
		return settings.getFirstDayOfWeek();
	}

	@Override
	public void setRelevantTimeFrame(int relevantTimeFrame) {
		settings.setRelevantTimeFrame(relevantTimeFrame);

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
		return settings.isForMonthIndicators();
	}

	@Override
	public void setIsForMonthIndicators(boolean isForMonthIndicators) {
		settings.setIsForMonthIndicators(isForMonthIndicators);
	}

	@Override
	public void setEventFilter(Set<EventFilter> eventFilter) {
		settings.setEventFilter(eventFilter);
	}

	@Override
	public Set<EventFilter> getEventFilter() {
		return settings.getEventFilter();
	}
}
