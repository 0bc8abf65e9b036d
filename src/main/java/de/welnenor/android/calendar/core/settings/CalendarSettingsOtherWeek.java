/*
 * Supplies the settings for a week widget that shows a navigated week rather than the current one.
 * Nearly every call is forwarded to a CalendarSettingsGeneral built for the same widget id,
 * including every setter. The start and end of the queried range come instead from the
 * week-navigation dates in the widget instance settings. A few flags are fixed to true or read
 * straight from those instance settings. Both navigation dates are read once in the constructor,
 * so a later change of the navigated week only shows up in a newly built instance.
 */
package de.welnenor.android.calendar.core.settings;

import android.content.Context;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.utility.EventFilter;

import java.util.Date;
import java.util.Set;

public class CalendarSettingsOtherWeek implements CalendarSettings {

    /**
     * Delegate that receives every call not answered locally, setters included.
     */
    CalendarSettings settings;

    /**
     * Per-widget settings from SettingsManager; it supplies the navigation dates and the task and
     * contact flags.
     */
    WidgetInstanceSettings widgetSettings;

    /**
     * Its epoch milliseconds are what getRelevantTimeframeInMillis returns.
     */
    final Date lastDayOfWeek;

    /**
     * Its epoch milliseconds are what getStartDateInMillis returns.
     */
    final Date firstDayOfWeek;

    int relevantTimeFrameInDays;

    public CalendarSettingsOtherWeek(Context context, final int appWidgetId) {

        settings = new CalendarSettingsGeneral(context, appWidgetId);
        // Uses the same appWidgetId as the delegate, so both objects describe one widget.
        widgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
        // Read once here; if either date is null, getStartDateInMillis or
        // getRelevantTimeframeInMillis throws a NullPointerException when called.
        lastDayOfWeek = widgetSettings.getLastDayOfWeekNavigation();
        firstDayOfWeek = widgetSettings.getFirstDayOfWeekNavigation();
        relevantTimeFrameInDays = 7;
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
    public WidgetInstanceSettings getWidgetSettings() {
        return settings.getWidgetSettings();
    }

    @Override
    public CalendarSettingsGeneral.PresentationMode getShowWeeks() {
        return settings.getShowWeeks();
    }

    @Override
    public void setShowWeeks(CalendarSettingsGeneral.PresentationMode showWeeks) {
        settings.setShowWeeks(showWeeks);
    }

    @Override
    public int getRelevantTimeframeInDays() {
        return 7;
    }

    /**
     * The task and contact flags bypass the delegate and come straight from the widget instance
     * settings.
     */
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

    @Override
    public Long getStartDateInMillis() {
        return firstDayOfWeek.getTime();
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
    public boolean getShowWeekEvents() {
        // always true, it's a week widget
        return true;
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
    public boolean getHideMultiDayEventCount() {
        return settings.getHideMultiDayEventCount();
    }

    @Override
    public boolean getSplitMultiDayEvents() {
        // always true
        return true;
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
        return settings.getFirstDayOfWeek();
    }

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
        return settings.isForMonthIndicators();
    }

    @Override
    public void setIsForMonthIndicators(boolean isForMonthIndicators) {
        settings.setIsForMonthIndicators(isForMonthIndicators);
    }

    @Override
    public Set<EventFilter> getEventFilter() {
        return settings.getEventFilter();
    }

    @Override
    public void setEventFilter(Set<EventFilter> eventFilter) {
        settings.setEventFilter(eventFilter);
    }

    @Override
    public long getRelevantTimeframeInMillis() {
        return lastDayOfWeek.getTime();
    }

}
