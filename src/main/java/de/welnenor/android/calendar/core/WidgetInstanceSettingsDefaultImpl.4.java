package de.welnenor.android.calendar.core;

import android.content.Context;
import android.widget.RemoteViews;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.EventFilter;
import de.welnenor.android.calendar.core.utility.Utility;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Per-widget settings together with runtime state: loaded events, month-calendar navigation,
 * timeline timing and the last RemoteViews set. Many getters answer differently while navigating.
 */
public class WidgetInstanceSettingsDefaultImpl implements WidgetInstanceSettings {
    private boolean isTaskSyncRequired;
    private boolean agendaDayShowRangeOfEvent;
    public boolean agendaDayUseBigDayNumberStyle = true;

    private Map<String, Set<String>> tasksAccounts;
    private boolean tasksEnabled;
    private boolean tasksShowOnlyTasksWithDueDate;
    private Map<String, String> taskAppPackage;
    private boolean tasksSyncButton;
    private Set<EventFilter> eventFilter = new HashSet<>();
    private boolean eventFilterEnabled;
    private boolean eventFilterDisableWhileNavigating;
    private boolean eventFilterKeepInMonthCalendar;
    /**
     * The default is the immutable empty set from Collections, so it must be replaced through
     * setTasksLists rather than added to.
     */
    private Set<String> tasksLists = Collections.emptySet();
    private int tasksSyncInterval;
    private int tasksSourceColor;
    private boolean isProVersion;
    private boolean hasTaskSubscription;
    private boolean splitMultiDayEvents;
    private boolean detectDuplicateEvents;
    private boolean progressbarEnable;
    private boolean progressbarUseCalendarColor;
    private SettingsManager.LayoutElementSettings progressbarSettings;
    private SettingsManager.LayoutElementSettings transparentText;
    private boolean roundCorners;
    private SettingsManager.LayoutElementSettings weekSettings;
    private Integer weekBackgroundColor;
    private int textPaddingLeft = 0;
    private int backgroundCornersRadius = 15;
    private boolean showCalendarColor;
    private String showCalendarColorType;
    private boolean showCalendarColorUseRoundEdges;
    private boolean showCalendarColorBigIndicator;

    private Date monthCalendarSelectedMonth = null;
    private Date monthCalendarSelectedDay = null;
    private Date monthCalendarPreviousSelectedDay = null;
    private boolean isWeekNavigation;
    private Date firstDayOfWeekNavigation;
    private Date lastDayOfWeekNavigation;

    private boolean showDayCountdown;
    private boolean showCompletedEvents;
    private int showCompletedEventsDuration;
    private boolean regularCheckToRemoveCompletedEventsRequired = true;
    private boolean timelineEnabled;
    private boolean timelineHiddenForToday = false;
    private boolean timelineHideIfNoActiveEvents;
    /**
     * Epoch millis of the end of today's last running timed event, seconds cleared; 0 when there
     * is none.
     */
    private long timeInMillisOfLastEventOfToday = 0;
    private boolean timelineOnlyInNavigation;
    private boolean showAllDayEventsNotAfter;
    private int maxNumberOfEvents;
    private boolean hideTimeCountForSoonUpcomingEvents = false;
    private boolean showTimeCountForTodaysEvents = false;
    private boolean hideAllDayText;
    private boolean headerAbbreviateMonth;
    private boolean headerAbbreviateWeekday = true;

    // 1 = always create an event, 2 = always create a task
    private int addEventButtonAction = 1;
    private boolean nextMonthEvent = false;

    private boolean monthCalendarShow;
    private SettingsManager.LayoutElementSettings todayDateIcon;
    private int todayDateColor;
    private SettingsManager.LayoutElementSettings headerFirstRow;
    private SettingsManager.LayoutElementSettings headerSecondRow;
    private SettingsManager.LayoutElementSettings headerMonthCalendar;
    private SettingsManager.LayoutElementSettings basePanel;
    private SettingsManager.LayoutElementSettings timeline;
    private boolean listitemBackgroundEnabled;
    private boolean listitemBackgroundEventOnly;
    private boolean listitemHideWidgetBackground;
    private boolean listitemsDivide;
    private boolean invisibleHeader;

    private Event[] events = null;
    private long nextUpdateInMillis = 0;
    /**
     * Both start true, so the first check after creation reports a change.
     */
    private boolean eventsChanged = true;
    private boolean dayHasChanged = true;

    private RemoteViews widgetRemoteView = null;

    private Context context;
    private int appWidgetId;
    private boolean smallHeader;
    private Float headerSize;

    /**
     * Recomputes the end time of today's last still-running timed event and clears the
     * hidden-for-today flag. Both are reset first, so a null events array or a day with nothing
     * left leaves the timestamp at 0, which hasActiveEventsInTimeline reads as no active events.
     */
    private void setupTimeOfLastEventOfToday() {
        setTimelineHiddenForToday(false);
        timeInMillisOfLastEventOfToday = 0;
        if (events == null)
            return;

        Event lastEventOfToday = null;
        Date today = new Date();
        for (Event event : events) {
            if (!(event instanceof CalendarEvent))
                continue;

            // The scan stops at the first calendar event that is not today, so events must be
            // ordered with today's entries first. Any entry of today placed after another day's
            // event is never seen.
            if (!Utility.eventIsToday(event, today))
                break;

            // Only timed, non-task events count toward the timeline end.
            if (event.isAllDay() || event instanceof TaskEvent) {
                continue;
            }

            // Keeps the last qualifying event in array order, not the one with the latest end.
            // With events ending 14:00 and then 13:00, both still ahead, 13:00 wins.
            if (event.getEnd().getTime() >= today.getTime()) {
                lastEventOfToday = event;
            }
        }

        if (lastEventOfToday != null) {
            // Seconds are cleared so the stored time falls on a whole minute; an end of 15:42:37
            // is stored as 15:42:00.
            timeInMillisOfLastEventOfToday = Utility.clearSeconds(lastEventOfToday.getEnd()).getTime();
        }
    }

    @Override
    public long getNextUpdateTimestampInMillis() {
        return nextUpdateInMillis;
    }

    @Override
    public void setNextUpdateTimestampInMillis(long nextUpdateInMillis) {
        this.nextUpdateInMillis = nextUpdateInMillis;
    }

    @Override
    public boolean getEventsChanged() {
        return eventsChanged;
    }

    @Override
    public boolean hasEventsThatNeedUpdate() {
        if (events == null || events.length == 0)
            return false;

        Date today = new Date();
        for (Event event : events) {
            if (!(event instanceof CalendarEvent))
                continue;
            if (!Utility.eventIsToday(event, today))
                break;
            if (!event.isAllDay()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean hideDateRange() {
        // A date range is hidden only in the multi-line agenda mode, with range display on and
        // multi-day events not split.
        return agendaDayShowRangeOfEvent && !splitMultiDayEvents && isAgendaDisplayMode() && !isAgendaSinglelineDisplayMode();
    }

    /**
     * Returns the new value so the call can be used directly in a condition.
     */
    private boolean setEventsChanged(boolean eventsChanged) {
        this.eventsChanged = eventsChanged;
        return this.eventsChanged;
    }

    @Override
    public RemoteViews getWidgetRemoteView() {
        return widgetRemoteView;
    }

    @Override
    public void setWidgetRemoteView(RemoteViews widgetRemoteView) {
        this.widgetRemoteView = widgetRemoteView;
    }

    @Override
    public boolean hasDayChanged() {
        return this.dayHasChanged;
    }

    @Override
    public boolean isNextMonthEvent() {
        return nextMonthEvent;
    }

    /**
     * True only when neither a month nor a day is selected; either one being set counts as leaving
     * today's date.
     */
    @Override
    public boolean isMonthCalendarInTodayDate() {
        return monthCalendarSelectedMonth == null
                && monthCalendarSelectedDay == null;
    }

    @Override
    public void setIsNextMonthEvent(boolean nextMonthEvent) {
        this.nextMonthEvent = nextMonthEvent;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getAppWidgetId() {
        return appWidgetId;
    }

    @Override
    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    @Override
    public boolean hasShapedBackgroundDays() {
        return listitemBackgroundEnabled && !listitemsDivide;
    }

    @Override
    public int getMaxNumberOfEvents() {
        // While navigating, 9999 takes the place of the stored limit.
        return isNavigating() ? 9999 : maxNumberOfEvents;
    }

    @Override
    public void setMaxNumberOfEvents(int maxNumberOfEvents) {
        this.maxNumberOfEvents = maxNumberOfEvents;
    }

    @Override
    public boolean isShowAllDayEventsNotAfter() {
        // While navigating, all-day events are never held back by this setting.
        return isNavigating() ? false : showAllDayEventsNotAfter;
    }

    @Override
    public boolean isNavigating() {
        // Navigating means a day is selected or the month calendar is not on the current month.
        // Several getters below override the stored settings while this holds.
        return hasSelectedDay() || !isMonthCalendarInTodaysMonth();
    }

    @Override
    public boolean isShowCompletedEvents() {
        // While navigating, completed events are always shown, and getShowCompletedEventsDuration
        // returns 0.
        return isNavigating() ? true : showCompletedEvents;
    }

    /**
     * Any addEventButtonAction other than 1 or 2 makes both isAlwaysCreateTask and
     * isAlwaysCreateEvent false.
     */
    @Override
    public boolean isAlwaysCreateTask() {
        return addEventButtonAction == 2;
    }

    @Override
    public boolean isAlwaysCreateEvent() {
        return addEventButtonAction == 1;
    }

    @Override
    public boolean isShowDayCountdown() {
        return isNavigating() ? true : showDayCountdown;
    }

    @Override
    public boolean repeatDayCounter() {
        // Day counters repeat only while navigating.
        return isNavigating() ? true : false;
    }

    @Override
    public Date getMonthCalendarPreviousSelectedDay() {
        return monthCalendarPreviousSelectedDay;
    }

    @Override
    public boolean isMonthCalendarShow() {
        return monthCalendarShow;
    }

    @Override
    public void setMonthCalendarShow(boolean monthCalendarShow) {
        this.monthCalendarShow = monthCalendarShow;
    }

    @Override
    public SettingsManager.LayoutElementSettings getTodayDateIcon() {
        return todayDateIcon;
    }


    @Override
    public int getTodayDateColor() {
        return todayDateColor;
    }

    @Override
    public boolean isSmallHeader() {
        return smallHeader;
    }

    @Override
    public boolean isHeaderAbbreviateMonth() {
        return headerAbbreviateMonth;
    }

    @Override
    public Float getHeaderSize() {
        return headerSize;
    }

    @Override
    public SettingsManager.LayoutElementSettings getHeaderFirstRow() {
        return headerFirstRow;
    }

    @Override
    public SettingsManager.LayoutElementSettings getHeaderSecondRow() {
        return headerSecondRow;
    }

    @Override
    public SettingsManager.LayoutElementSettings getHeaderMonthCalendar() {
        return headerMonthCalendar;
    }

    @Override
    public void setHeaderMonthCalendar(SettingsManager.LayoutElementSettings headerMonthCalendar) {
        this.headerMonthCalendar = headerMonthCalendar;
    }

    @Override
    public boolean isHeaderAbbreviateWeekday() {
        return headerAbbreviateWeekday;
    }

    @Override
    public void setHeaderAbbreviateWeekday(boolean headerAbbreviateWeekday) {
        this.headerAbbreviateWeekday = headerAbbreviateWeekday;
    }

    @Override
    public boolean isAgendaDayUseBigDayNumberStyle() {
        return agendaDayUseBigDayNumberStyle;
    }

    @Override
    public void setAgendaDayUseBigDayNumberStyle(boolean agendaDayUseBigDayNumberStyle) {
        this.agendaDayUseBigDayNumberStyle = agendaDayUseBigDayNumberStyle;
    }

    @Override
    public boolean headerAndTimelineShareSameBackground() {
        // This reduces to two cases. With the timeline enabled, the result is true exactly when
        // its background is not transparent. With it disabled, the result is true only with
        // undivided list items, backgrounds not limited to events, a visible header and a
        // non-transparent base panel. The timeline is only dereferenced when timelineEnabled is
        // true, and basePanel only when the timeline part has not already decided.
        return !isSimpleDisplayMode()
                && listitemHideWidgetBackground
                && (
                (
                        timelineEnabled
                                && !Utility.isTransparent(timeline.backgroundColor()))
                        || ((
                        !timelineEnabled
                                || !Utility.isTransparent(timeline.backgroundColor())
                )
                        && !listitemsDivide
                        && !listitemBackgroundEventOnly
                        && !invisibleHeader
                        && !Utility.isTransparent(basePanel.backgroundColor())))
                ;
    }

    @Override
    public boolean isShowTimeCountForTodaysEvents() {
        return showTimeCountForTodaysEvents;
    }

    @Override
    public void setShowTimeCountForTodaysEvents(boolean showTimeCountForTodaysEvents) {
        this.showTimeCountForTodaysEvents = showTimeCountForTodaysEvents;
    }

    @Override
    public boolean isHideTimeCountForSoonUpcomingEvents() {
        // Only a selected day suppresses this setting; being on another month without a selected
        // day keeps it.
        return hasSelectedDay() ? false : hideTimeCountForSoonUpcomingEvents;
    }

    @Override
    public void setHideTimeCountForSoonUpcomingEvents(boolean hideTimeCountForSoonUpcomingEvents) {
        this.hideTimeCountForSoonUpcomingEvents = hideTimeCountForSoonUpcomingEvents;
    }

    /**
     * A value of 0 means no timed event is left today; otherwise the stored end must not yet be in
     * the past. The value is only as current as the last setupTimeOfLastEventOfToday run.
     */
    private boolean hasActiveEventsInTimeline() {
        return timeInMillisOfLastEventOfToday != 0 && timeInMillisOfLastEventOfToday >= new Date().getTime();
    }

    @Override
    public boolean hasActiveEventsForToday() {
        if (events == null) {
            return false;
        }

        Date today = new Date();
        for (Event event : events) {
            if (!(event instanceof CalendarEvent)) {
                continue;
            }

            if (!Utility.eventIsToday(event, today)) {
                return false;
            }

            if (event.getEnd().getTime() >= today.getTime()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isTimelineEnabled() {
        // Navigation and preview widgets bypass the hide-if-no-active-events rule. Preview widgets
        // also ignore timelineOnlyInNavigation, so a preview shows the timeline whenever it is
        // enabled.
        boolean isPreviewWidget = Utility.isPreviewWidget(this.getAppWidgetId());

        if (!isNavigating() && !isPreviewWidget) {
            if (timelineHideIfNoActiveEvents && !hasActiveEventsInTimeline()) {
                return false;
            }
        }

        return timelineOnlyInNavigation && !isPreviewWidget
                ? (isNavigating() && timelineEnabled)
                : timelineEnabled;
    }

    @Override
    public void setTimelineEnabled(boolean enabled) {
        this.timelineEnabled = enabled;
    }

    @Override
    public boolean isTimelineNeedsTimeUpdate() {
        // This is the same hide rule as in isTimelineEnabled but without the only-in-navigation
        // restriction, so it can be true while the timeline is not drawn.
        if (!isNavigating()) {
            if (!Utility.isPreviewWidget(getAppWidgetId())) {
                if (timelineHideIfNoActiveEvents && !hasActiveEventsInTimeline()) {
                    return false;
                }
            }
        }
        return timelineEnabled;
    }

    @Override
    public boolean isTimelineHiddenForToday() {
        return timelineHiddenForToday;
    }

    @Override
    public void setTimelineHiddenForToday(boolean enabled) {
        this.timelineHiddenForToday = enabled;
    }

    @Override
    public boolean isWeekNavigation() {
        return isWeekNavigation;
    }

    @Override
    public void setWeekNavigation(boolean isWeekNavigation) {
        this.isWeekNavigation = isWeekNavigation;
    }

    @Override
    public Date getFirstDayOfWeekNavigation() {
        return firstDayOfWeekNavigation;
    }

    @Override
    public Date getLastDayOfWeekNavigation() {
        return lastDayOfWeekNavigation;
    }

    @Override
    public boolean isDetectDuplicateEvents() {
        return detectDuplicateEvents;
    }

    @Override
    public void setDetectDuplicateEvents(boolean detectDuplicateEvents) {
        this.detectDuplicateEvents = detectDuplicateEvents;
    }

    private boolean isRegularCheckToRemoveCompletedEventsRequired() {
        return regularCheckToRemoveCompletedEventsRequired;
    }

    private void setRegularCheckToRemoveCompletedEventsRequired(boolean regularCheckToRemoveCompletedEventsRequired) {
        this.regularCheckToRemoveCompletedEventsRequired = regularCheckToRemoveCompletedEventsRequired;
    }

    private int getShowCompletedEventsDuration() {
        return isNavigating() ? 0 : showCompletedEventsDuration;
    }

    @Override
    public Set<EventFilter> getEventFilter() {
        // Returns the stored set itself, so changes made by the caller alter this instance's
        // filters.
        return eventFilter;
    }

    @Override
    public void setEventFilter(Set<EventFilter> eventFilter) {
        this.eventFilter = eventFilter;
    }

    @Override
    public boolean isEventFilterEnabled() {
        return eventFilterEnabled;
    }

    @Override
    public void setEventFilterEnabled(boolean eventFilterEnabled) {
        this.eventFilterEnabled = eventFilterEnabled;
    }

    @Override
    public boolean isEventFilterDisableWhileNavigating() {
        return eventFilterDisableWhileNavigating;
    }

    @Override
    public void setEventFilterDisableWhileNavigating(boolean eventFilterDisableWhileNavigating) {
        this.eventFilterDisableWhileNavigating = eventFilterDisableWhileNavigating;
    }

    @Override
    public boolean isEventFilterKeepInMonthCalendar() {
        return eventFilterKeepInMonthCalendar;
    }

    @Override
    public void setEventFilterKeepInMonthCalendar(boolean eventFilterKeepInMonthCalendar) {
        this.eventFilterKeepInMonthCalendar = eventFilterKeepInMonthCalendar;
    }

    @Override
    public boolean isHideAllDayText() {
        return hideAllDayText;
    }

    @Override
    public void setHideAllDayText(boolean hideAllDayText) {
        this.hideAllDayText = hideAllDayText;
    }

    @Override
    public boolean isTaskSyncRequired() {
        return isTaskSyncRequired;
    }

    @Override
    public boolean isTasksEnabled() {
        return tasksEnabled;
    }

    @Override
    public void setTasksEnabled(boolean enabled) {
        this.tasksEnabled = enabled;
    }

    @Override
    public boolean isTasksShowOnlyTasksWithDueDate() {
        return tasksShowOnlyTasksWithDueDate;
    }

    @Override
    public void setTasksShowOnlyTasksWithDueDate(boolean tasksShowOnlyTasksWithDueDate) {
        this.tasksShowOnlyTasksWithDueDate = tasksShowOnlyTasksWithDueDate;
    }

    @Override
    public String getTaskAppPackage(String taskSystem) {
        // Returns null when no package is mapped for the given task system.
        return taskAppPackage.get(taskSystem);
    }

    @Override
    public boolean isTasksSyncButton() {
        return tasksSyncButton;
    }

    @Override
    public void setTasksSyncButton(boolean tasksSyncButton) {
        this.tasksSyncButton = tasksSyncButton;
    }

    @Override
    public Set<String> getTasksAccounts(String taskSystem) {
        return tasksAccounts.get(taskSystem);
    }

    @Override
    public Set<String> getAllTasksAccounts() {
        // This is a union over all task systems, so an account listed under two systems appears
        // once. A new set is built on every call. tasksAccounts must be set beforehand, since it
        // is used without a null check.
        Set<String> tmp = new HashSet<>();

        for (Map.Entry<String, Set<String>> taskAccounts : tasksAccounts.entrySet()) {
            tmp.addAll(taskAccounts.getValue());
        }

        return tmp;
    }

    @Override
    public Set<String> getTasksLists() {
        return tasksLists;
    }

    @Override
    public void setTasksLists(Set<String> tasksLists) {
        this.tasksLists = tasksLists;
    }

    @Override
    public int getTasksSyncInterval() {
        return tasksSyncInterval;
    }

    @Override
    public void setTasksSyncInterval(int tasksSyncInterval) {
        this.tasksSyncInterval = tasksSyncInterval;
    }

    @Override
    public int getTasksSourceColor() {
        return tasksSourceColor;
    }

    @Override
    public void setTasksSourceColor(int tasksSourceColor) {
        this.tasksSourceColor = tasksSourceColor;
    }

    @Override
    public boolean isProVersion() {
        return isProVersion;
    }

    @Override
    public void setProVersion(boolean proVersion) {
        isProVersion = proVersion;
    }

    @Override
    public boolean isHasTaskSubscription() {
        return hasTaskSubscription;
    }

    @Override
    public void setHasTaskSubscription(boolean hasTaskSubscription) {
        this.hasTaskSubscription = hasTaskSubscription;
    }

    @Override
    public int getTextPaddingLeft() {
        return textPaddingLeft;
    }

    @Override
    public void setTextPaddingLeft(int textPaddingLeft) {
        this.textPaddingLeft = textPaddingLeft;
    }

    @Override
    public boolean isRoundCorners() {
        return roundCorners;
    }

    @Override
    public void setRoundCorners(boolean roundCorners) {
        this.roundCorners = roundCorners;
    }

    @Override
    public int getBackgroundCornersRadius() {
        return backgroundCornersRadius;
    }

    @Override
    public void setBackgroundCornersRadius(int backgroundCornersRadius) {
        this.backgroundCornersRadius = backgroundCornersRadius;
    }

    @Override
    public SettingsManager.LayoutElementSettings getWeekSettings() {
        return weekSettings;
    }

    @Override
    public void setWeekSettings(SettingsManager.LayoutElementSettings weekSettings) {
        this.weekSettings = weekSettings;
    }

    @Override
    public Integer getWeekBackgroundColor() {
        return weekBackgroundColor;
    }

    @Override
    public void setWeekBackgroundColor(Integer weekBackgroundColor) {
        this.weekBackgroundColor = weekBackgroundColor;
    }

    @Override
    public SettingsManager.LayoutElementSettings getProgressbarSettings() {
        return progressbarSettings;
    }

    @Override
    public void setProgressbarSettings(SettingsManager.LayoutElementSettings progressbarSettings) {
        this.progressbarSettings = progressbarSettings;
    }

    @Override
    public SettingsManager.LayoutElementSettings getTransparentText() {
        return transparentText;
    }

    @Override
    public void setTransparentText(SettingsManager.LayoutElementSettings transparentTextColorBackground) {
        this.transparentText = transparentTextColorBackground;
    }

    @Override
    public boolean isProgressbarUseCalendarColor() {
        return progressbarUseCalendarColor;
    }

    @Override
    public void setProgressbarUseCalendarColor(boolean progressbarUseCalendarColor) {
        this.progressbarUseCalendarColor = progressbarUseCalendarColor;
    }

    @Override
    public boolean isProgressbarEnable() {
        return progressbarEnable;
    }

    @Override
    public void setProgressbarEnable(boolean progressbarEnable) {
        this.progressbarEnable = progressbarEnable;
    }

    @Override
    public boolean isShowCalendarColor() {
        return showCalendarColor;
    }

    @Override
    public void setShowCalendarColor(boolean showCalendarColor) {
        this.showCalendarColor = showCalendarColor;
    }

    @Override
    public String getShowCalendarColorType() {
        return showCalendarColorType;
    }

    @Override
    public void setShowCalendarColorType(String showCalendarColorType) {
        this.showCalendarColorType = showCalendarColorType;
    }

    @Override
    public boolean isShowCalendarColorUseRoundEdges() {
        return showCalendarColorUseRoundEdges;
    }

    @Override
    public void setShowCalendarColorUseRoundEdges(boolean showCalendarColorRoundEdges) {
        this.showCalendarColorUseRoundEdges = showCalendarColorRoundEdges;
    }

    @Override
    public boolean isShowCalendarColorBigIndicator() {
        return showCalendarColorBigIndicator;
    }
}
