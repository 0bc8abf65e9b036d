/*
 * Builds its own CalendarSettingsGeneral for the widget and forwards most calls to it, but widens
 * the event range on both sides. The start is the widget settings' start date, called with true,
 * moved back seven days. The end is the general range end plus fourteen days. Past days of split
 * multi-day events are never hidden, and task and contact switches are read straight from the
 * widget settings.
 */
package de.welnenor.android.calendar.core.settings;

import android.content.Context;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.utility.EventFilter;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CalendarSettingsOtherMonth implements CalendarSettings {
	/**
	 * Created in the constructor and never replaced. All delegated calls go to it.
	 */
	CalendarSettings settings;

	/**
	 * When the displayed month is not today's, the wrapped CalendarSettingsGeneral sets the time
	 * frame to that month's length, and its range end falls on the last moment of that month.
	 */
	public CalendarSettingsOtherMonth(Context context, int appWidgetId) {
		settings = new CalendarSettingsGeneral(context, appWidgetId);
	}

    /**
     * Fixed to false, so days of split multi-day events before today still show.
     */
    @Override
    public boolean isHidePastDaysOfSplittedMultiDayEvents() {
        return false;
    }

    /**
     * Taken straight from the widget settings, like the task and contact switches below.
     * CalendarSettingsGeneral reads the same values.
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
	public int getRelevantTimeframeInDays() {
		return settings.getRelevantTimeframeInDays();
	}

	/**
	 * Adds fourteen spans of 24 hours to the general end. For example, a base end at the last
	 * moment of April 30 moves to the same clock time on May 14.
	 */
	@Override
	public long getRelevantTimeframeInMillis() {
        // Extend the range by two weeks
		return settings.getRelevantTimeframeInMillis() + TimeUnit.DAYS.toMillis(14);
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

	/**
	 * Uses the widget settings' start date with the true argument instead of the wrapped
	 * getStartDateInMillis, then subtracts seven spans of 24 hours.
	 */
	@Override
	public Long getStartDateInMillis() {
        Long startDateInMillis = settings.getWidgetSettings().getStartDateInMillis(true) - TimeUnit.DAYS.toMillis(7);
        return startDateInMillis;
    }
}
