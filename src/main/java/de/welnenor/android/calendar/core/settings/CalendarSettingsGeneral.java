/*
 * Holds the settings for one widget, built once from the WidgetInstanceSettings that
 * SettingsManager returns for the widget id. The constructor copies most values into fields and
 * derives the presentation mode from the stored show-weeks string. After that, getters answer from
 * these copies, while the time range ends, start date, task and contact switches, and month values
 * are read from the widget settings on each call. Range values depend on whether the month
 * calendar shows today's month; if it does not, the range covers the whole displayed month. The
 * event filter is replaced by an empty set for month indicators or while navigating, when the
 * matching widget options are set.
 */
package de.welnenor.android.calendar.core.settings;

import android.content.Context;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.EventFilter;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CalendarSettingsGeneral implements CalendarSettings {
	/**
	 * Display modes, each tied to a stored string. toString returns that string, which
	 * setupPresentationMode compares against the saved value. Single-line variants append
	 * Constants.SINGLE_LINE_SUFFIX to the base string.
	 */
	public enum PresentationMode {
	    FLAT("flat"),
		FLAT_SINGLE_LINE("flat" + Constants.SINGLE_LINE_SUFFIX),
		WEEKS("weeks"),
		DAYS("days"),
		DAYS_SINGLE_LINE("days" + Constants.SINGLE_LINE_SUFFIX),
		INLINE_AGENDA("days_inline"),
		INLINE_AGENDA_SINGLE_LINE("days_inline" + Constants.SINGLE_LINE_SUFFIX);


		private final String mode;

		PresentationMode(String mode) {
			this.mode = mode;
		}

		@Override
		public String toString() {
			return mode;
		}
	}

	/**
	 * Derived from showWeeks by setupPresentationMode in the constructor. setShowWeeks replaces it
	 * directly and leaves showWeeks unchanged.
	 */
	PresentationMode presentationMode;
	boolean hideNoEventsHint = false;
	boolean hideMultiDayEventCount = false;
	boolean splitMultiDayEvents = true;
	boolean showCompletedEvents = false;
	boolean showDeclinedEvents = true;
	boolean showAllDayEvents = true;
	boolean showAgendaDaysWithoutEvents = false;
	boolean showTextOnAgendaDaysWithoutEvents = true;
	int firstDayOfWeek = Calendar.MONDAY;
	int maxNumberOfEvents = 99;
	/**
	 * Raw mode string as stored in the widget settings. A null value maps to DAYS.
	 */
	private String showWeeks;
	private boolean showAttendeeStatus = false;
	private Date startDate = null;
	private int relevantTimeFrame = 30;
	private boolean showWeekEvents = true;
	private boolean isForMonthIndicators = false;
	private Set<EventFilter> eventFilter;
	/**
	 * Together with isNavigating and eventFilterDisableWhileNavigating, these flags decide in
	 * getEventFilter whether the stored filter is returned or replaced by an empty set.
	 */
	private boolean eventFilterKeepInMonthCalendar;
	private boolean isNavigating;
	private boolean eventFilterDisableWhileNavigating;

	final int appWidgetId;
	public final WidgetInstanceSettings widgetSettings;


	public CalendarSettingsGeneral(Context context, int appWidgetId) {
		this.appWidgetId = appWidgetId;

		// Gets or creates the settings for this widget id. Every later widget read in this class
		// goes through this object.
		widgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
		showCompletedEvents = widgetSettings.isShowCompletedEvents();
		showDeclinedEvents = widgetSettings.isShowDeclinedEvents();
		showAttendeeStatus = widgetSettings.isShowAttendeeStatus();
		showAllDayEvents = widgetSettings.isShowAllDayEvents();
		showAgendaDaysWithoutEvents = widgetSettings.isShowAgendaDaysWithoutEvents();
		firstDayOfWeek = widgetSettings.getFirstDayOfWeek();
		hideNoEventsHint = widgetSettings.isHideNoEventsHint();
		hideMultiDayEventCount = widgetSettings.isHideMultiDayEventCount();
		splitMultiDayEvents = widgetSettings.isSplitMultiDayEvents();
		showWeeks = widgetSettings.getShowWeeks();
		maxNumberOfEvents = widgetSettings.getMaxNumberOfEvents();
		relevantTimeFrame = widgetSettings.getRelevantTimeframeInDays();
		showTextOnAgendaDaysWithoutEvents = widgetSettings.isHideNoEventsHint();
		showWeekEvents = widgetSettings.isShowWeekEvents();
		setEventFilter(widgetSettings.getEventFilter());
		eventFilterKeepInMonthCalendar = widgetSettings.isEventFilterKeepInMonthCalendar();
		// Must run after showWeeks is assigned above, because it reads that field.
		setupPresentationMode();
		isNavigating = widgetSettings.isNavigating();
		eventFilterDisableWhileNavigating = widgetSettings.isEventFilterDisableWhileNavigating();

		// When the month calendar shows a month other than today's, the day count becomes that
		// month's length, overriding the stored time frame. For example, February in a non-leap
		// year gives 28.
		if (!widgetSettings.isMonthCalendarInTodaysMonth())
			setRelevantTimeFrame(getMonthMaxDays());
	}

	public WidgetInstanceSettings getWidgetSettings() {
		return widgetSettings;
	}

	/**
	 * Checks run in order and the first match wins. Base modes need an exact match, while
	 * single-line modes need only a prefix match, and INLINE_AGENDA_SINGLE_LINE is tested before
	 * DAYS_SINGLE_LINE. A null string gives DAYS, and any unmatched string falls back to FLAT.
	 */
	private void setupPresentationMode() {
		if (this.showWeeks == null)
			presentationMode = PresentationMode.DAYS;
		else if (showWeeks.equals(PresentationMode.FLAT.toString()))
			presentationMode = PresentationMode.FLAT;
		else if (showWeeks.startsWith(PresentationMode.FLAT_SINGLE_LINE.toString()))
			presentationMode = PresentationMode.FLAT_SINGLE_LINE;
        else if (showWeeks.equals(PresentationMode.WEEKS.toString()))
			presentationMode = PresentationMode.WEEKS;
		else if (showWeeks.equals(PresentationMode.DAYS.toString()))
			presentationMode = PresentationMode.DAYS;
		else if (showWeeks.equals(PresentationMode.INLINE_AGENDA.toString()))
			presentationMode = PresentationMode.INLINE_AGENDA;
		else if (showWeeks.startsWith(PresentationMode.INLINE_AGENDA_SINGLE_LINE.toString()))
			presentationMode = PresentationMode.INLINE_AGENDA_SINGLE_LINE;
		else if (showWeeks.startsWith(PresentationMode.DAYS_SINGLE_LINE.toString()))
			presentationMode = PresentationMode.DAYS_SINGLE_LINE;
		else
			presentationMode = PresentationMode.FLAT;
	}

	public int getMaxNumberOfEvents() {
		return maxNumberOfEvents;
	}

	public void setMaxNumberOfEvents(int maxNumberOfEvents) {
		this.maxNumberOfEvents = maxNumberOfEvents;
	}

	public PresentationMode getShowWeeks() {
		return presentationMode;
	}

	public void setShowWeeks(PresentationMode presentationMode) {
		this.presentationMode = presentationMode;
	}

	public int getRelevantTimeframeInDays() {
		return relevantTimeFrame;
	}

	/**
	 * Returns the range end as epoch millis at the last possible time of a day. Outside today's
	 * month it is the end of the displayed month. Otherwise it counts from now, adding
	 * relevantTimeframeInDays - 1 days: 1 gives the end of today, and 3 gives the end of the day
	 * after tomorrow.
	 */
	public long getRelevantTimeframeInMillis() {
		if (!widgetSettings.isMonthCalendarInTodaysMonth()) {
			return getRangeToEndOfMonth();
		}

		int relevantTimeframeInDays = getRelevantTimeframeInDays();

		if (relevantTimeframeInDays == 1)
			return Utility.getTodayDateWithLastPossibleTime().getTime();
		else
			return Utility.getDateWithLastPossibleTime(new Date(new Date().getTime() + TimeUnit.DAYS.toMillis(relevantTimeframeInDays - 1))).getTime();
	}

	/**
	 * Moves the displayed month's date to the last day of that month and then to that day's last
	 * possible time. For example, any date in April gives April 30 at the end of the day.
	 */
	public long getRangeToEndOfMonth() {
		Calendar c = Calendar.getInstance();
		c.setTime(widgetSettings.getMonthCalendarsCurrentMonth());
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return Utility.getDateWithLastPossibleTime(c.getTime()).getTime();
	}

	/**
	 * Number of days in the displayed month, e.g. 31 for January. The constructor uses it to set
	 * the time frame.
	 */
	public int getMonthMaxDays() {
		Calendar c = Calendar.getInstance();
		c.setTime(widgetSettings.getMonthCalendarsCurrentMonth());
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getCommaSeparatedCalendarIds() {
		return widgetSettings.getSourceCalendars();
	}

	public boolean getShowCompletedEvents() {
		return showCompletedEvents;
	}

	public void setShowCompletedEvents(boolean showCompletedEvents) {
		this.showCompletedEvents = showCompletedEvents;
	}

	public boolean getShowDeclinedEvents() {
		return showDeclinedEvents;
	}

	public boolean getShowAllDayEvents() {
		return showAllDayEvents;
	}

	public boolean getShowAgendaDaysWithoutEvents() {
		return showAgendaDaysWithoutEvents;
	}

	public boolean getShowTextOnAgendaDaysWithoutEvents() {
		return showTextOnAgendaDaysWithoutEvents;
	}

	public boolean getHideNoEvents() {
		return hideNoEventsHint;
	}

	public boolean getShowWeekEvents() {
		return showWeekEvents;
	}

	public boolean getHideMultiDayEventCount() {
		return hideMultiDayEventCount;
	}

	public boolean getSplitMultiDayEvents() {
		return splitMultiDayEvents;
	}

	public void setSplitMultiDayEvents(boolean splitMultiDayEvents) {
		this.splitMultiDayEvents = splitMultiDayEvents;
	}

    /**
     * Hides past days of split multi-day events only while the month calendar shows today's month.
     */
    @Override
    public boolean isHidePastDaysOfSplittedMultiDayEvents() {
        return getWidgetSettings().isMonthCalendarInTodaysMonth();
    }

    public int getFirstDayOfWeek() {
		return firstDayOfWeek;
	}

	public Long getStartDateInMillis() {
		return widgetSettings.getStartDateInMillis();
	}

	public void setRelevantTimeFrame(int relevantTimeFrame) {
		this.relevantTimeFrame = relevantTimeFrame;
	}

	public int getAppWidgetId() {
		return appWidgetId;
	}

	public boolean isShowAttendeeStatus() {
		return showAttendeeStatus;
	}

	public boolean isForMonthIndicators() {
		return isForMonthIndicators;
	}

	public void setIsForMonthIndicators(boolean isForMonthIndicators) {
		this.isForMonthIndicators = isForMonthIndicators;
	}

	/**
	 * Returns a new empty set instead of the stored filter in two cases: this object is for month
	 * indicators and eventFilterKeepInMonthCalendar is set, or the widget is navigating and
	 * eventFilterDisableWhileNavigating is set. Otherwise it returns the stored set.
	 */
	public Set<EventFilter> getEventFilter() {
		if ((isForMonthIndicators() && eventFilterKeepInMonthCalendar) ||
				(isNavigating && eventFilterDisableWhileNavigating)) {
			return new HashSet<>();
		} else
			return eventFilter;
	}

	/**
	 * Stores the reference as given. getEventFilter may still withhold it depending on the flags
	 * above.
	 */
	public void setEventFilter(Set<EventFilter> eventFilter) {
		this.eventFilter = eventFilter;
	}

    @Override
    public boolean isTasksShowOnlyTasksWithDueDate() {
        return widgetSettings.isTasksShowOnlyTasksWithDueDate();
    }

    @Override
	public boolean isTasksEnabled() {
		return widgetSettings.isTasksEnabled();
	}

	@Override
	public boolean isContactEventsEnabled() {
		return widgetSettings.isContactEventsEnabled();
	}
}
