package de.welnenor.android.calendar.core.settings;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.utility.EventFilter;

import java.util.Set;

/**
 * What the event loaders ask about one widget's query: the window from getStartDateInMillis to
 * getRelevantTimeframeInMillis (both epoch millis), its length in days, and which events to keep.
 */
public interface CalendarSettings {

    /**
     * Stored values of the relevant timeframe setting that are not a day count. The value is
     * negative, so it never equals a real count and the custom-input dialog's "0".
     */
    enum RelevantTimeframe {
        CURRENT_WEEK(-1);

        private final int value;

        RelevantTimeframe(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    WidgetInstanceSettings getWidgetSettings();

    int getMaxNumberOfEvents();

    void setMaxNumberOfEvents(int maxNumberOfEvents);

    CalendarSettingsGeneral.PresentationMode getShowWeeks();

    void setShowWeeks(CalendarSettingsGeneral.PresentationMode presentationMode);

    int getRelevantTimeframeInDays();

    long getRelevantTimeframeInMillis();

    long getRangeToEndOfMonth();

    int getMonthMaxDays();

    String getCommaSeparatedCalendarIds();

    boolean getShowCompletedEvents();

    void setShowCompletedEvents(boolean showCompletedEvents);

    boolean getShowDeclinedEvents();

    boolean getShowAllDayEvents();

    boolean getShowAgendaDaysWithoutEvents();

    boolean getShowTextOnAgendaDaysWithoutEvents();

    boolean getHideNoEvents();

    boolean getShowWeekEvents();

    boolean getHideMultiDayEventCount();

    boolean getSplitMultiDayEvents();

    void setSplitMultiDayEvents(boolean splitMultiDayEvents);

    boolean isHidePastDaysOfSplittedMultiDayEvents();

    int getFirstDayOfWeek();

    Long getStartDateInMillis();

    void setRelevantTimeFrame(int relevantTimeFrameInDays);

    int getAppWidgetId();

    boolean isShowAttendeeStatus();

    boolean isForMonthIndicators();

    void setIsForMonthIndicators(boolean isForMonthIndicators);

    Set<EventFilter> getEventFilter();

    void setEventFilter(Set<EventFilter> eventFilter);

    boolean isTasksShowOnlyTasksWithDueDate();

    boolean isTasksEnabled();

    boolean isContactEventsEnabled();
}
