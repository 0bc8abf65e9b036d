/*
 * Wraps another CalendarSettings and forwards most calls to it unchanged, but changes the values
 * used when loading events for month day highlighting. It swaps the calendar list for the widget's
 * highlight source calendars, keeps days without events and the no-events hint hidden, turns off
 * week events, and limits tasks to those with a due date. Tasks and contact events are on only
 * when the general switch and the highlight-specific switch are both set. Setters write through to
 * the wrapped object, so changes made here are seen by it as well.
 */
package de.welnenor.android.calendar.core.settings;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.utility.EventFilter;

import java.util.Set;

public class CalendarSettingsForMonthDayHighlighting implements CalendarSettings {
	/**
	 * Wrapped settings object. Most methods dereference it, so it must be set before any of them
	 * are called.
	 */
	CalendarSettings settings;

	/**
	 * Keeps the reference as given, so later changes to the wrapped object show up here too.
	 */
	public CalendarSettingsForMonthDayHighlighting(CalendarSettings settings) {
		this.settings = settings;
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

	/**
	 * Returns the highlight source calendar string from the widget settings instead of the wrapped
	 * object's own calendar ids, so highlighting can use a different set of calendars than the
	 * main list.
	 */
	@Override
	public String getCommaSeparatedCalendarIds() {
		return settings.getWidgetSettings().getMonthCalendarHighlightSourceCalendars();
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

	/**
	 * Fixed to false, whatever the wrapped setting says.
	 */
	@Override
	public boolean getShowAgendaDaysWithoutEvents() {
		return false;
	}

	@Override
	public boolean getShowTextOnAgendaDaysWithoutEvents() {
		return settings.getShowTextOnAgendaDaysWithoutEvents();
	}

	/**
	 * Fixed to true, independent of the wrapped hideNoEvents value.
	 */
	@Override
	public boolean getHideNoEvents() {
		return true;
	}

	/**
	 * Fixed to false, so the wrapped showWeekEvents choice has no effect here.
	 */
	@Override
	public boolean getShowWeekEvents() {
		return false;
	}

	@Override
	public boolean getHideMultiDayEventCount() {
		return settings.getHideMultiDayEventCount();
	}

	/**
	 * Both switches must be on. For example, tasks enabled but highlight tasks off gives false.
	 */
	@Override
	public boolean isTasksEnabled() {
		return settings.isTasksEnabled() && settings.getWidgetSettings().isMonthCalendarHighlightShowTasks();
	}

	/**
	 * Same rule as for tasks: the general contact switch and the highlight contact switch must
	 * both be true.
	 */
	@Override
	public boolean isContactEventsEnabled() {
		return settings.isContactEventsEnabled() && settings.getWidgetSettings().isMonthCalendarHighlightShowContacts();
	}

	@Override
	public Long getStartDateInMillis() {
		return settings.getStartDateInMillis();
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

	/**
	 * Fixed to true, so only tasks with a due date count here, whatever the widget's own setting.
	 */
	@Override
	public boolean isTasksShowOnlyTasksWithDueDate() {
		return true;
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
