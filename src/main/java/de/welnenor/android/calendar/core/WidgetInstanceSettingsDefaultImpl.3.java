package de.welnenor.android.calendar.core;

import android.content.Context;

import de.welnenor.android.calendar.core.calendar.CalendarAccessor;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.DayCaptionEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.EventHappen;
import de.welnenor.android.calendar.core.events.NoEventsPlaceholderEvent;
import de.welnenor.android.calendar.core.events.PromotionEvent;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.events.WeekDividerEvent;
import de.welnenor.android.calendar.core.settings.CalendarSettings;
import de.welnenor.android.calendar.core.settings.CalendarSettingsCurrentWeek;
import de.welnenor.android.calendar.core.settings.CalendarSettingsDaySelected;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.CalendarSettingsOtherWeek;
import de.welnenor.android.calendar.core.settings.Padding;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.EventFilter;
import de.welnenor.android.calendar.core.utility.Utility;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WidgetInstanceSettingsDefaultImpl implements WidgetInstanceSettings {

    private Padding rootPadding;
    private Padding toolbarPadding;
    private Padding monthContainerPadding;
    private Padding listPadding;
    private boolean widgetNotificationNoLeftRightPadding = false;
    private int twoDP;
    private int maxLinesForTitle;
    private int maxLinesForDetails;
    private int calendarRowHeight;
    private String showCalendarColorType;
    private String showWeeks;
    private int relevantTimeframeInDays;
    private boolean badgeUseCalendarColor;
    private boolean progressbarUseCalendarColor;
    private boolean showWidgetAsNotification;
    private boolean showWidgetAsNotificationOnHighPriority;
    private boolean titleUseCalendarColor;
    private boolean titleUseCalendarColorToday;
    private boolean titleUseCalendarColorTomorrow;
    private boolean titleUseCalendarColorNow;
    private boolean titleUseCalendarColorCompleted;
    private boolean showAgendaDaysWithoutEvents;
    private int monthCalendarTodayDateHighlightColor;
    private boolean monthCalendarHighlightEnabled;
    private int monthCalendarGridColor;
    private boolean monthCalendarRoundedCalendarDays;
    private boolean monthCalendarShow;
    private boolean monthCalendarShowIndicatorsOfNeighborMonth;
    private boolean monthCalendarShowIndicatorsOfPastEvents;
    private boolean monthCalendarGroupEventIndicators;

    private int monthClassicEventIndicatorColorAlpha;
    private int monthClassicEventIndicatorColorSolid;


    private boolean monthCalendarRoundShapeForToday;

    private SettingsManager.LayoutElementSettings defaultTitleSettings;
    private SettingsManager.LayoutElementSettings progressbarSettings;
    private SettingsManager.LayoutElementSettings timelineEvent;

    private boolean timelineEnabled;
    private boolean timelineOnlyInNavigation;
    private boolean timelineHideIfNoActiveEvents;

    private long timelineNavigationStartTimeInMillis;
    private boolean hideNoEventsHint;
    private boolean headerUppercase;
    private boolean headerWithIcon;
    private boolean hidePreferenceIcon;
    private boolean showOnlyNextOccurrence;
    private boolean showEventLocation;
    private boolean splitMultiDayEvents;
    private boolean hideMultiDayEventCount;
    private boolean singleLineModeShowEndTime = false;
    private boolean listitemsIncreaseSpaceBetweenListitems;
    private boolean listitemBackgroundEnabled;
    private boolean listitemBackgroundEventOnly;
    private int listitemBackgroundElement;
    private int listitemBorderColor;
    boolean listitemBorderColorUseSourceCalendarColor;
    private boolean listitemBorderEnabled;
    private int listitemBorderRadius;

    private boolean listitemHideWidgetBackground;
    private boolean detectDuplicateEvents;
    private int paddingWrapperElement;
    private boolean hideAllDayText;
    private boolean agendaDayCaptionBackgroundEnabled = false;
    private boolean inlineAgendaCaptionShowMonth;
    private boolean inlineAgendaCaptionShortMonth;
    private boolean inlineAgendaCaptionShortDay;
    private boolean isWeekNavigation;
    private Date monthCalendarSelectedDay = null;
    private int agendaDayUseBigDayTextSize;
    private int agendaDayUseBigDayNumberBackgroundColor;
    private boolean agendaDayUseBigDayShowMonth = false;

    private boolean allDayEventsRemoved = false;

    private Set<EventFilter> eventFilter = new HashSet<>();
    private boolean eventFilterEnabled;
    private boolean eventFilterKeepInMonthCalendar;
    private boolean isInvisibleNavigationButton;

    private boolean showDayCountdown;
    private boolean timeShowLeadingZero;
    private boolean hideRemainingTimeCount = false;
    private boolean showTimeCountForTodaysEvents = false;

    private int dayOfLastUpdate = Utility.getDayOfYear();
    private boolean hasWidgetBorderColor;
    private int appWidgetId;
    private boolean dayHasChanged = true;

    private boolean showAllDayEvents;
    private Context context;
    private String contactEventsShowProfilePicture;
    private int contactEventsSourceColor;
    private boolean isProVersion;
    private boolean showDeclinedEvents;
    private int showCompletedEventsDuration;
    private boolean showCompletedEvents;

    private Event[] events = null;
    private boolean showAllDayEventsNotAfter;
    private boolean blurredBackground = false;
    private long showAllDayEventsNotAfterTimeInMillis;

    @Override
    public boolean hasListitemBorderColor() {
        return listitemBorderEnabled;
    }

    @Override
    public int getListitemBorderColor() {
        return listitemBorderColor;
    }

    @Override
    public boolean getListitemBorderUseSourceCalendarColor() {
        return listitemBorderColorUseSourceCalendarColor;
    }


    /**
     * Resets pro-only settings to their defaults unless the widget is pro or a preview widget,
     * which keep their configured values.
     */
    protected void disableProSettings() {
        if (!isProVersion && !Utility.isPreviewWidget(appWidgetId)) {
            blurredBackground = false;
            listitemBorderEnabled = false;
            listitemBorderColor = 0;
            listitemBorderColorUseSourceCalendarColor = false;
            inlineAgendaCaptionShowMonth = true;
            isInvisibleNavigationButton = false;
            inlineAgendaCaptionShortDay = false;
            inlineAgendaCaptionShortMonth = false;
            headerUppercase = false;
            monthCalendarHighlightEnabled = false;
            monthCalendarRoundedCalendarDays = false;
            showCompletedEventsDuration = 0;
            detectDuplicateEvents = false;
            monthCalendarTodayDateHighlightColor = Constants.ACCENT_COLOR;
            timelineOnlyInNavigation = false;
            timelineHideIfNoActiveEvents = false;
            eventFilterEnabled = false;
            eventFilterKeepInMonthCalendar = false;
            eventFilter = new HashSet<>();
            progressbarSettings.setFontColor(Constants.ACCENT_COLOR);
            agendaDayUseBigDayNumberBackgroundColor = Constants.ACCENT_COLOR;
            agendaDayUseBigDayShowMonth = false;
            agendaDayUseBigDayTextSize = 16;
            contactEventsShowProfilePicture = "hide";
            contactEventsSourceColor = Constants.CONTACT_EVENTS_SOURCE_COLOR;
            monthCalendarRoundShapeForToday = false;

            disableTimelineSettings();
            monthCalendarGroupEventIndicators = true;

            // The notification widget keeps its hideAllDayText choice.
            if (!isNotificationWidget()) {
                this.hideAllDayText = false;
            }
            this.agendaDayCaptionBackgroundEnabled = false;
            this.singleLineModeShowEndTime = false;
            this.listitemsIncreaseSpaceBetweenListitems = false;
            this.showAllDayEventsNotAfter = false;
            // 9 hours, i.e. 32,400,000 ms.
            this.timelineNavigationStartTimeInMillis = TimeUnit.HOURS.toMillis(9);
            this.listitemBackgroundEventOnly = false;
            this.listitemBackgroundElement = R.id.item_background;
            this.paddingWrapperElement = this.listitemBackgroundEventOnly ? R.id.padding_wrapper2 : R.id.padding_wrapper;
            this.showDayCountdown = false;
            this.timeShowLeadingZero = false;
            this.showWidgetAsNotificationOnHighPriority = false;
            this.hideRemainingTimeCount = false;

            this.monthCalendarShowIndicatorsOfPastEvents = false;
            this.monthCalendarShowIndicatorsOfNeighborMonth = false;
            this.showTimeCountForTodaysEvents = false;

            showAllDayEvents = true;
            showOnlyNextOccurrence = false;
            showEventLocation = true;
            splitMultiDayEvents = false;
            hideMultiDayEventCount = false;
            hidePreferenceIcon = false;

            maxLinesForTitle = 1;

            maxLinesForDetails = 1;

            this.showCompletedEvents = false;

            showDeclinedEvents = true;

            hideNoEventsHint = false;

            this.badgeUseCalendarColor = true;
            this.progressbarUseCalendarColor = false;
            this.titleUseCalendarColor = false;
            this.titleUseCalendarColorCompleted = false;
            this.titleUseCalendarColorNow = false;
            this.titleUseCalendarColorToday = false;
            this.titleUseCalendarColorTomorrow = false;

            showAgendaDaysWithoutEvents = false;

            calendarRowHeight = Utility.dpToPx(context, Integer.valueOf(Constants.MONTH_CALENDAR_ROW_HEIGHT_DEFAULT));
            monthCalendarGridColor = Constants.DEFAULT_GRID_COLOR;
            // The default indicator color is stored as a separate alpha and an opaque color.
            monthClassicEventIndicatorColorAlpha = Utility.getAlpha(Constants.DEFAULT_MONTH_EVENT_INDICATOR_COLOR);
            monthClassicEventIndicatorColorSolid = Utility.removeAlpha(Constants.DEFAULT_MONTH_EVENT_INDICATOR_COLOR);

            hasWidgetBorderColor = true;
        }
    }

    /**
     * Only timeline event colors are reset, and only when the timeline is enabled.
     */
    protected void disableTimelineSettings() {
        if (timelineEnabled) {
            timelineEvent.setBackgroundUseSourceCalendarColor(false);
            timelineEvent.setBackgroundColor(Constants.TIMELINE_EVENT_BACKGROUND_COLOR);
        }
    }


    /**
     * Decides whether the horizontal widget padding sits on the root or on the inner containers,
     * so it is never applied twice.
     */
    private void initPadding() {
        // && binds tighter than ||: item backgrounds that hide the widget background, or any
        // notification widget.
        boolean setPaddingOnItem = listitemBackgroundEnabled && listitemHideWidgetBackground || isNotificationWidget();
        int widgetLeftRightPadding = Math.round(context.getResources().getDimension(R.dimen.widget_left_right_padding));
        int widgetLeftRight2Padding = Math.round(context.getResources().getDimension(R.dimen.widget_right_padding_notification));
        // The notification inset is 0 unless widgetNotificationNoLeftRightPadding is set.
        if (!widgetNotificationNoLeftRightPadding) {
            widgetLeftRight2Padding = 0;
        }

        rootPadding = new Padding(widgetLeftRightPadding, 0, widgetLeftRightPadding, 0);
        listPadding = new Padding(widgetLeftRightPadding, 0, widgetLeftRightPadding, 0);
        toolbarPadding = new Padding(widgetLeftRightPadding, 0, widgetLeftRightPadding, 0);
        monthContainerPadding = new Padding(widgetLeftRightPadding, 0, widgetLeftRightPadding, 0);

        // Padding moves from the root to the items; the toolbar keeps only its left inset.
        if (setPaddingOnItem) {
            rootPadding = new Padding(0, 0, 0, 0);
            listPadding.setLeftRightPadding(0);
            toolbarPadding.setRight(0);
            if (listitemHideWidgetBackground && !monthCalendarShow) {
                // Adds half the item border radius, e.g. radius 16 adds 8 px.
                toolbarPadding.setLeft(toolbarPadding.getLeft() + listitemBorderRadius / 2);
                if (headerWithIcon) {
                    toolbarPadding.setLeft(0);
                }

                if (isCalendarColorDotVisible()) {
                    defaultTitleSettings.fontSize().intValue();
                }

            }

        } else {
            listPadding = new Padding(0, 0, 0, 0);
            toolbarPadding = new Padding(0, 0, 0, 0);
            monthContainerPadding = new Padding(0, 0, 0, 0);
        }

        // Notification widgets replace the horizontal padding with the notification inset and add
        // twoDP above and below the root.
        if (isNotificationWidget()) {
            listPadding.setLeftRightPadding(widgetLeftRight2Padding);
            toolbarPadding.setLeftRightPadding(widgetLeftRight2Padding);
            monthContainerPadding.setLeftRightPadding(widgetLeftRight2Padding);
            // When padding sits on the items, the root was zeroed and stays so horizontally.
            if (!setPaddingOnItem) {
                rootPadding.setLeftRightPadding(widgetLeftRight2Padding);
            }
            rootPadding.setTop(rootPadding.getTop() + twoDP);
            rootPadding.setBottom(rootPadding.getBottom() + twoDP);
        }

        // Applied last, so the simple layout's toolbar padding (6 dp left, 8 dp right) overrides
        // everything above.
        if (isSimpleDisplayMode()) {
            toolbarPadding = new Padding(Utility.dpToPx(context, 6), 0, Utility.dpToPx(context, 8), 0);
        }

    }

    @Override
    public boolean isMonthCalendarVisible() {
        // The notification widget never shows the month calendar, whatever the setting.
        if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            return false;
        }
        return monthCalendarShow;
    }

    @Override
    public boolean isCalendarColorLineVisible() {
        // Matched by prefix, so any type value starting with this text counts.
        return showCalendarColorType.startsWith("line");
    }

    @Override
    public boolean isCalendarColorRectangleVisible() {
        return showCalendarColorType.startsWith("rectangle");
    }

    @Override
    public boolean isCalendarColorDotVisible() {
        return showCalendarColorType.startsWith("circle");
    }

    @Override
    public boolean isAgendaDisplayMode() {
        // Matched by substring, so any mode value that merely contains this mode's text also
        // counts.
        return showWeeks.contains(CalendarSettingsGeneral.PresentationMode.DAYS.toString());
    }

    @Override
    public boolean isAgendaSinglelineDisplayMode() {
        return showWeeks.contains(CalendarSettingsGeneral.PresentationMode.DAYS_SINGLE_LINE.toString());
    }

    @Override
    public boolean isInlineAgendaDisplayMode() {
        return showWeeks.contains(CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA.toString()) ||
                showWeeks.contains(CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA_SINGLE_LINE.toString());
    }

    @Override
    public boolean isInlineAgendaSingleLineDisplayMode() {
        return showWeeks.contains(CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA_SINGLE_LINE.toString());
    }


    @Override
    public boolean isSimpleDisplayMode() {
        // Prefix match, unlike the substring checks of the other modes.
        return showWeeks.startsWith(CalendarSettingsGeneral.PresentationMode.FLAT.toString());
    }

    @Override
    public boolean isSimpleSingleDisplayMode() {
        return showWeeks.contains(CalendarSettingsGeneral.PresentationMode.FLAT_SINGLE_LINE.toString());
    }

    boolean isSimpleLayout() {
        return isSimpleDisplayMode() || isSimpleSingleDisplayMode();
    }

    /**
     * Returns true when the caller should redraw. Both flags are reset first so that a false
     * return leaves them cleared.
     */
    @Override
    public boolean updateEvents(boolean forceUpdate) {
        dayHasChanged = false;
        setEventsChanged(false);
        // A forced reload does not touch the day bookkeeping.
        if (forceUpdate) {
            loadEvents();
            return true;
        }
        int currentDayOfYear = Utility.getDayOfYear();
        if (currentDayOfYear != dayOfLastUpdate) {
            dayOfLastUpdate = currentDayOfYear;
            // Cleared before the new day's expiry is set up so today's all-day events can expire
            // again.
            this.allDayEventsRemoved = false;
            setExpireDateForAllDayEvents();
            // Reload all events for new day
            loadEvents();
            dayHasChanged = true;
            // A day selected in the month calendar does not survive a day change.
            clearMonthSelection();
            return true;
        } else {
            if (cleanupTodaysEvents()) {
                setEventsChanged(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the array was compacted. Nothing is done before events are loaded,
     * while navigating, or when no periodic check is armed.
     */
    private boolean cleanupTodaysEvents() {
        if (events == null ||
                isNavigating() || !isRegularCheckToRemoveCompletedEventsRequired()) {
            return false;
        }
        UpdateEventsResult updateEventsResult = deleteCompletedEvents();
        // Completed events are handled first because that call also recomputes the periodic-check
        // flag.
        int deletedEvents = updateEventsResult.getNumberOfDeletedEvents() + deleteTodaysAllDayExpiredEvents();
        if (deletedEvents > 0) {
            // If nothing is left today and empty agenda days are shown, a full widget update is
            // broadcast instead of compacting, and false is returned.
            if (!updateEventsResult.isHasEventsToday() && showAgendaDaysWithoutEvents) {
                Utility.broadcastUpdateWidget(context, appWidgetId);
                return false;
            }
            createNewEventArray(deletedEvents);
            clearListItemCache();
            return true;
        }

        return false;
    }

    /**
     * True when no expiry time is configured, nothing is loaded, all-day events are hidden, or
     * they were already removed today.
     */
    private boolean canSkipExpiringTodaysAllDayEvents() {
        return (!showAllDayEventsNotAfter || events == null || !showAllDayEvents || allDayEventsRemoved);
    }

    private int deleteTodaysAllDayExpiredEvents() {
        if (canSkipExpiringTodaysAllDayEvents()) {
            return 0;
        }
        // Nothing expires before the configured time of day is reached
        if (showAllDayEventsNotAfterTimeInMillis > new Date().getTime() + 5000) {
            return 0;
        }
        Date currentDateTime = new Date();
        int numberOfDeletedEvents = 0;
        // Set before the scan, so the expiry runs at most once a day; updateEvents clears it when
        // the day changes.
        allDayEventsRemoved = true;
        for (int i = 0; i < events.length; i++) {
            Event event = events[i];
            if (event instanceof TaskEvent) {
                continue;
            }
            if (!(event instanceof CalendarEvent)) {
                continue;
            }
            // Assumes today's events come first: the first calendar event not today ends the scan.
            if (!Utility.eventIsToday(event, currentDateTime)) {
                return numberOfDeletedEvents;
            }
            // Timed events and promotion entries are kept.
            if (!event.isAllDay() || event instanceof PromotionEvent) {
                continue;
            }
            // Nulled in place; createNewEventArray compacts the array afterwards.
            events[i] = null;
            numberOfDeletedEvents++;
        }
        return numberOfDeletedEvents;
    }

    @Override
    public boolean isNotificationWidget() {
        return appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION;
    }

    private void loadEvents() {
        // A notification widget with the notification turned off loads nothing; events stays null,
        // so getEvents tries again on every call.
        if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION && !showWidgetAsNotification) {
            return;
        }

        boolean isExpired;

        // Pro widgets are never treated as expired.
        if (Utility.isProVersion(context, appWidgetId)) {
            isExpired = false;
        } else {
            isExpired = Utility.isTestPhaseExpired(context);
        }

        loadEvents(isExpired);
    }

    private void loadEvents(boolean isExpired) {
        setEventsChanged(true);

        // A selected day either loads the whole navigated week, or loads day settings and keeps
        // only events beginning on that day.
        if (hasSelectedDay()) {
            if (isWeekNavigation) {
                CalendarSettingsOtherWeek settings = new CalendarSettingsOtherWeek(context, appWidgetId);
                setEvents(new CalendarAccessor(context).getEvents(settings, isExpired));
            } else {
                CalendarSettings settings = new CalendarSettingsDaySelected(context, appWidgetId);
                // Forced split gives each day of a multi-day event its own entry, so one that
                // began earlier still matches the selected day.
                settings.setSplitMultiDayEvents(true);

                Event[] loadedEvents = new CalendarAccessor(context).getEvents(settings, isExpired);
                List<Event> filteredEvents = new ArrayList<>();
                for (Event event : loadedEvents) {
                    if (Utility.datesAreOnSameDay(event.getBegin(), monthCalendarSelectedDay)) {
                        filteredEvents.add(event);
                    }
                }
                // If nothing matches and the accessor returned only the placeholder, the
                // placeholder is kept so the list is not empty.
                if (filteredEvents.size() == 0 && loadedEvents.length == 1 && loadedEvents[0] instanceof NoEventsPlaceholderEvent) {
                    filteredEvents.add(loadedEvents[0]);
                }
                setEvents(filteredEvents.toArray(new Event[filteredEvents.size()]));
            }

        } else {
            // Current-week settings apply only when not navigating and the timeframe is the
            // current week.
            CalendarSettings settings = (isNavigating() || relevantTimeframeInDays != CalendarSettings.RelevantTimeframe.CURRENT_WEEK.getValue()) ?
                    new CalendarSettingsGeneral(context, appWidgetId) :
                    new CalendarSettingsCurrentWeek(context, appWidgetId);
            setEvents(new CalendarAccessor(context).getEvents(settings, isExpired));
        }

    }

    private void clearListItemCache() {
        if (showCompletedEvents) {
            return;
        }
        // clear the remote views of the leading items up to and including the first calendar event
        for (Event event : getEvents()) {
            event.setRemoteView(null);
            if (event instanceof CalendarEvent) {
                break;
            }
        }
    }

    /**
     * Runs when completed events are hidden, or shown only for a limited time. Scanning stops at
     * the first Tomorrow or Later calendar event, so only today's leading part is examined.
     */
    private UpdateEventsResult deleteCompletedEvents() {
        int numberOfDeletedEvents = 0;
        boolean hasTimedEventsLeft = false;
        boolean hasEventsToday = false;
        if (!showCompletedEvents || getShowCompletedEventsDuration() > 0) {
            // Minutes to milliseconds, e.g. 15 becomes 900,000.
            int showCompletedEventsDuration = (int) TimeUnit.MINUTES.toMillis(getShowCompletedEventsDuration());
            for (int i = 0; i < events.length; i++) {
                Event event = events[i];
                if (event instanceof CalendarEvent) {
                    EventHappen when = event.when();
                    if (when == EventHappen.Tomorrow || when == EventHappen.Later) {
                        break;
                    }
                    // Tasks are never removed here but still count as events today.
                    if (event instanceof TaskEvent) {
                        hasEventsToday = true;
                        continue;
                    }
                    // Seconds of the end are cleared and 1 s of slack is allowed. Example: end
                    // 10:30:45 with a 15 minute duration is removed from 10:44:59 on.
                    long endTime = Utility.clearSeconds(event.getEnd()).getTime() + showCompletedEventsDuration;
                    if (endTime <= new Date().getTime() + 1000) {
                        events[i] = null;
                        numberOfDeletedEvents++;
                    } else {
                        hasTimedEventsLeft = !event.isAllDay();
                        hasEventsToday = true;
                    }
                }
            }
        }
        // Periodic checks stay armed only while timed events remain or today's all-day expiry is
        // still pending.
        setRegularCheckToRemoveCompletedEventsRequired(hasTimedEventsLeft || !canSkipExpiringTodaysAllDayEvents());
        return new UpdateEventsResult(numberOfDeletedEvents, hasEventsToday);
    }

    /**
     * Compacts the array after in-place deletions. Nulls are dropped, and a day caption directly
     * after another caption replaces it, as does a week divider after a divider or caption, so
     * emptied days leave no bare headers. Example: [caption A, null, caption B, event] becomes
     * [caption B, event]. lastEvent is not advanced on a replacement.
     */
    private void createNewEventArray(int numberOfDeletedEvents) {
        setEventsChanged(true);
        // A deletion count larger than the array leaves it untouched, though the change flag is
        // already set.
        if (events.length - numberOfDeletedEvents < 0) {
            return;
        }

        if (Utility.isEmpty(events)) {
            setEvents(hideNoEventsHint ? new Event[0] : new Event[]{new NoEventsPlaceholderEvent(new Date())});
        }

        List<Event> newEventList = new ArrayList<>();
        Event lastEvent = null;
        for (int i = 0; i < events.length; i++) {
            if (events[i] == null) {
                continue;
            }
            Event event = events[i];
            if (event instanceof DayCaptionEvent && lastEvent instanceof DayCaptionEvent) {
                newEventList.set(newEventList.size() - 1, event);
            } else if (event instanceof WeekDividerEvent && (lastEvent instanceof WeekDividerEvent || lastEvent instanceof DayCaptionEvent)) {
                newEventList.set(newEventList.size() - 1, event);
            } else {
                newEventList.add(event);
                lastEvent = event;
            }
        }
        events = new Event[newEventList.size()];
        events = newEventList.toArray(events);
        setEvents(events);
    }

    @Override
    public Event[] getEvents() {
        // Lazy load on first access; the result can still be null for a disabled notification
        // widget.
        if (events == null) {
            loadEvents();
        }
        return events;
    }

    /**
     * Every new array recomputes today's last event time and re-arms the periodic removal check.
     */
    @Override
    public void setEvents(Event[] events) {
        this.events = events;
        setupTimeOfLastEventOfToday();
        setRegularCheckToRemoveCompletedEventsRequired(true);
    }

}
