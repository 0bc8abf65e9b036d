/*
 * Declares what one widget instance exposes: a raw string map of all settings, many typed getters
 * and setters, the current events with their update timing, the remote view, and month-calendar,
 * week and timeline navigation state. WidgetInstanceSettingsFactoryImpl builds every instance that
 * comes from a map in a fixed order: setContext, setAppWidgetId, setAllWidgetSettings,
 * invertColorsOfConfig for imported maps only, then initSettings. For example, fromTheme(c, 5,
 * name) reads the asset map, sets c and id 5, stores the map, passes it to invertColorsOfConfig
 * and finally calls initSettings. Several getters come in near-duplicate pairs that are declared
 * independently.
 */
package de.welnenor.android.calendar.core;

import android.content.Context;
import android.widget.RemoteViews;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.settings.Padding;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.EventFilter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * The settings and navigation state of one widget instance, as layouts, builders and preference
 * screens read them. Created through WidgetInstanceSettingsFactory.
 */
public interface WidgetInstanceSettings {
    /**
     * This returns a boxed Integer, so it can be null. Unboxing a null, as in int id =
     * s.getOriginalAppWidgetId(), throws NullPointerException. It is separate from getAppWidgetId,
     * and build in WidgetInstanceSettingsFactoryImpl never sets it.
     */
    Integer getOriginalAppWidgetId();

    void setOriginalAppWidgetId(Integer originalAppWidgetId);

    boolean isBlurredBackground();

    int getBlurredBackgroundRadius();

    int getPaddingWrapperElement();

    /**
     * Differs from getListitemBackgroundElement only in the case of one letter. Java treats them
     * as two methods, so an implementation must provide both and a caller must pick the intended
     * one.
     */
    int getListItemBackgroundElement();

    int getListItemBackgroundBorderElement();

    /**
     * Not the same method as isMonthCalendarSubsequentDayChangeEvent, whose setter is
     * setMonthCalendarSubsequentDayChangeEvent; no link between the two is declared.
     */
    boolean monthCalendarIsSubsquentDayChangeEvent();

    /**
     * java.util.Date is mutable. A caller that calls setTime on a returned Date changes that
     * object for every holder of the same reference, so work on a new Date when shifting months or
     * days.
     */
    Date getMonthCalendarsCurrentMonth();

    boolean isMonthCalendarInTodaysMonth();

    void evNextMonthInMonthCalendar();

    void evCalendarDayClicked(Date day);

    boolean hasSelectedDay();

    boolean isNavigatingInWeek();

    Date getSelectedDay();

    void evPreviousMonthInMonthCalendar();

    void evReturnToTodaysMonth();

    /**
     * There are two overloads, the second taking a flag for completed events. Both return a boxed
     * Long, so a caller that needs a long must handle null before unboxing.
     */
    Long getStartDateInMillis();

    Long getStartDateInMillis(boolean includeCompletedEvents);

    boolean isModernMonthCalendar();

    /**
     * The factory's copy wraps this map in a new HashMap. Putting or removing a key in the copy's
     * map leaves the source's map untouched, and since keys and values are immutable Strings,
     * nothing else is shared.
     */
    Map<String, String> getAllWidgetSettings();

    /**
     * build stores the map here before invertColorsOfConfig and initSettings run. It hands the
     * same map object to invertColorsOfConfig, so anything that method writes into its argument
     * lands in the stored settings.
     */
    void setAllWidgetSettings(Map<String, String> widgetSettings);

    int getSpaceBetweenListitems();

    int getDefaultSpaceBetweenListitems();

    boolean noPictureAsProfilePicture();

    boolean showProfilePicture();

    boolean onlyDefaultIconAsProfilePicture();

    boolean canShowDefaultIconAsProfilePicture();

    boolean adaptToDarkMode();

    boolean disableToastsForSyncAndRefresh();

    /**
     * The factory calls this only for maps read from Properties, an XML stream, a backup file or
     * an asset theme, and never for copy or create.
     */
    void invertColorsOfConfig(Map<String, String> allWidgetSettings);

    /**
     * This is the last step of build, after context, id, map and any colour inversion are set. An
     * instance assembled by hand should keep that order, e.g. setAllWidgetSettings(map) first and
     * then initSettings(), not the reverse.
     */
    void initSettings();

    boolean hasListitemBorderColor();

    int getListitemBorderColor();

    boolean getListitemBorderUseSourceCalendarColor();

    boolean isMonthCalendarVisible();

    boolean isCalendarColorLineVisible();

    boolean isCalendarColorRectangleVisible();

    boolean isCalendarColorDotVisible();

    boolean isAgendaDisplayMode();

    boolean isAgendaSinglelineDisplayMode();

    boolean isInlineAgendaDisplayMode();

    boolean isInlineAgendaSingleLineDisplayMode();

    boolean isSimpleDisplayMode();

    boolean isSimpleSingleDisplayMode();

    boolean updateEvents(boolean forceUpdate);

    boolean isNotificationWidget();

    Event[] getEvents();

    void setEvents(Event[] events);

    /**
     * Separate from the getNextUpdateInMillis and setNextUpdateInMillis pair further down; the two
     * pairs are declared independently, so update code should read the same one it writes.
     */
    long getNextUpdateTimestampInMillis();

    void setNextUpdateTimestampInMillis(long nextUpdateInMillis);

    /**
     * Distinct from isEventsChanged; neither has a setter in this interface.
     */
    boolean getEventsChanged();

    boolean hasEventsThatNeedUpdate();

    boolean hideDateRange();

    RemoteViews getWidgetRemoteView();

    void setWidgetRemoteView(RemoteViews widgetRemoteView);

    /**
     * Distinct from isDayHasChanged, which alone has a setter, setDayHasChanged; writing through
     * that setter is not declared to affect this method.
     */
    boolean hasDayChanged();

    boolean isNextMonthEvent();

    boolean isMonthCalendarInTodayDate();

    void setIsNextMonthEvent(boolean nextMonthEvent);

    /**
     * The factory's copy reads this to give the new instance the source's context, and build calls
     * setContext before anything else.
     */
    Context getContext();

    void setContext(Context context);

    /**
     * In copy, the new instance's id is the oldId argument, not this value of the source. So
     * copy(source, 7) yields id 7 whatever the source returns here.
     */
    int getAppWidgetId();

    void setAppWidgetId(int appWidgetId);

    boolean hasShapedBackgroundDays();

    int getMaxNumberOfEvents();

    void setMaxNumberOfEvents(int maxNumberOfEvents);

    boolean isShowAllDayEventsNotAfter();

    boolean isNavigating();

    boolean isShowCompletedEvents();

    boolean isAlwaysCreateTask();

    boolean isAlwaysCreateEvent();

    boolean isShowDayCountdown();

    boolean repeatDayCounter();

    Date getMonthCalendarPreviousSelectedDay();

    boolean isMonthCalendarShow();

    void setMonthCalendarShow(boolean monthCalendarShow);

    SettingsManager.LayoutElementSettings getTodayDateIcon();

    int getTodayDateColor();

    boolean isSmallHeader();

    boolean isHeaderAbbreviateMonth();

    /**
     * This returns a boxed Float that can be null, and float arithmetic on a null unboxes it and
     * throws NullPointerException.
     */
    Float getHeaderSize();

    SettingsManager.LayoutElementSettings getHeaderFirstRow();

    SettingsManager.LayoutElementSettings getHeaderSecondRow();

    SettingsManager.LayoutElementSettings getHeaderMonthCalendar();

    void setHeaderMonthCalendar(SettingsManager.LayoutElementSettings headerMonthCalendar);

    boolean isHeaderAbbreviateWeekday();

    void setHeaderAbbreviateWeekday(boolean headerAbbreviateWeekday);

    boolean isAgendaDayUseBigDayNumberStyle();

    void setAgendaDayUseBigDayNumberStyle(boolean agendaDayUseBigDayNumberStyle);

    boolean headerAndTimelineShareSameBackground();

    boolean isShowTimeCountForTodaysEvents();

    void setShowTimeCountForTodaysEvents(boolean showTimeCountForTodaysEvents);

    boolean isHideTimeCountForSoonUpcomingEvents();

    void setHideTimeCountForSoonUpcomingEvents(boolean hideTimeCountForSoonUpcomingEvents);

    boolean hasActiveEventsForToday();

    boolean isTimelineEnabled();

    void setTimelineEnabled(boolean enabled);

    boolean isTimelineNeedsTimeUpdate();

    boolean isTimelineHiddenForToday();

    void setTimelineHiddenForToday(boolean enabled);

    boolean isWeekNavigation();

    void setWeekNavigation(boolean isWeekNavigation);

    Date getFirstDayOfWeekNavigation();

    Date getLastDayOfWeekNavigation();

    boolean isDetectDuplicateEvents();

    void setDetectDuplicateEvents(boolean detectDuplicateEvents);

    Set<EventFilter> getEventFilter();

    void setEventFilter(Set<EventFilter> eventFilter);

    boolean isEventFilterEnabled();

    void setEventFilterEnabled(boolean eventFilterEnabled);

    boolean isEventFilterDisableWhileNavigating();

    void setEventFilterDisableWhileNavigating(boolean eventFilterDisableWhileNavigating);

    boolean isEventFilterKeepInMonthCalendar();

    void setEventFilterKeepInMonthCalendar(boolean eventFilterKeepInMonthCalendar);

    boolean isHideAllDayText();

    void setHideAllDayText(boolean hideAllDayText);

    boolean isTaskSyncRequired();

    boolean isTasksEnabled();

    void setTasksEnabled(boolean enabled);

    boolean isTasksShowOnlyTasksWithDueDate();

    void setTasksShowOnlyTasksWithDueDate(boolean tasksShowOnlyTasksWithDueDate);

    /**
     * Keyed by a task system name, as getTasksAccounts is; getAllTasksAccounts takes no key.
     */
    String getTaskAppPackage(String taskSystem);

    boolean isTasksSyncButton();

    void setTasksSyncButton(boolean tasksSyncButton);

    Set<String> getTasksAccounts(String taskSystem);

    Set<String> getAllTasksAccounts();

    Set<String> getTasksLists();

    void setTasksLists(Set<String> tasksLists);

    int getTasksSyncInterval();

    void setTasksSyncInterval(int tasksSyncInterval);

    int getTasksSourceColor();

    void setTasksSourceColor(int tasksSourceColor);

    boolean isProVersion();

    void setProVersion(boolean proVersion);

    boolean isHasTaskSubscription();

    void setHasTaskSubscription(boolean hasTaskSubscription);

    int getTextPaddingLeft();

    void setTextPaddingLeft(int textPaddingLeft);

    boolean isRoundCorners();

    void setRoundCorners(boolean roundCorners);

    int getBackgroundCornersRadius();

    void setBackgroundCornersRadius(int backgroundCornersRadius);

    SettingsManager.LayoutElementSettings getWeekSettings();

    void setWeekSettings(SettingsManager.LayoutElementSettings weekSettings);

    /**
     * Unlike most colour getters here, this one returns Integer, and its setter takes Integer, so
     * null can be stored. Check for null before using the value as an int.
     */
    Integer getWeekBackgroundColor();

    void setWeekBackgroundColor(Integer weekBackgroundColor);

    SettingsManager.LayoutElementSettings getProgressbarSettings();

    void setProgressbarSettings(SettingsManager.LayoutElementSettings progressbarSettings);

    SettingsManager.LayoutElementSettings getTransparentText();

    void setTransparentText(SettingsManager.LayoutElementSettings transparentTextColorBackground);

    boolean isProgressbarUseCalendarColor();

    void setProgressbarUseCalendarColor(boolean progressbarUseCalendarColor);

    boolean isProgressbarEnable();

    void setProgressbarEnable(boolean progressbarEnable);

    boolean isShowCalendarColor();

    void setShowCalendarColor(boolean showCalendarColor);

    String getShowCalendarColorType();

    void setShowCalendarColorType(String showCalendarColorType);

    boolean isShowCalendarColorUseRoundEdges();

    void setShowCalendarColorUseRoundEdges(boolean showCalendarColorRoundEdges);

    boolean isShowCalendarColorBigIndicator();

    boolean isTitleUseDefaultNow();

    boolean isTitleUseDefaultToday();

    boolean isTitleUseDefaultTomorrow();

    boolean isTitleUseDefaultCompleted();

    boolean isDetailsUseDefaultNow();

    boolean isDetailsUseDefaultToday();

    boolean isDetailsUseDefaultTomorrow();

    boolean isDetailsUseDefaultCompleted();

    boolean isShowDeclinedEvents();

    boolean isShowAttendeeStatus();

    boolean isShowTodayTomorrowInsteadOfDate();

    boolean isShowAgendaDaysWithoutEvents();

    boolean isShowInlineAgendaDaysSeparator();

    /**
     * SimpleDateFormat is not synchronized, so a formatter returned here and used from more than
     * one thread needs outside locking or one instance per thread. The same holds for
     * getTimeFormat and the four day formats below.
     */
    SimpleDateFormat getDateFormat();

    SimpleDateFormat getTimeFormat();

    int getMaxLinesForTitle();

    int getMaxLinesForDetails();

    String getWeekNumber();

    int getPaddingForBadge();

    int getFirstDayOfWeek();

    SettingsManager.LayoutElementSettings getDateInformationInDayModeSettings();

    int getDateInformationInDayModeSettingsTodayDayColor();

    SimpleDateFormat getDateFormatForDay();

    SimpleDateFormat getDateFormatForDayOtherMonth();

    SimpleDateFormat getDateFormatForDayRange();

    SimpleDateFormat getDateFormatForDayRangeSameDay();

    int getDay_info_absolute_width();

    String getShowWeeks();

    String getSourceCalendars();

    boolean isHidePreferenceIcon();

    boolean isHideNavigationIcons();

    int getSeparatorColor();

    int getIconColorSolid();

    int getIconColorAlpha();

    int getWidgetBorderColor();

    boolean isHeaderWithIcon();

    boolean isInvisibleHeader();

    boolean isCompactHeader();

    boolean isHideAddEventButton();

    boolean isBadgeUseCalendarColor();

    int getBadgeBorderRadius();

    boolean isBadgeBordered();

    boolean isBadgeBorderedSoonUpcoming();

    boolean isUseBadge();

    boolean isUseBadgeSoonUpcoming();

    boolean isTimeShowOnTop();

    boolean isTitleUseCalendarColor();

    boolean isTitleUseCalendarColorNow();

    boolean isTitleUseCalendarColorToday();

    boolean isTitleUseCalendarColorTomorrow();

    boolean isTitleUseCalendarColorCompleted();

    boolean isHideNoEventsHint();

    boolean isHideMultiDayEventCount();

    boolean isSplitMultiDayEvents();

    void setSplitMultiDayEvents(boolean splitMultiDayEvents);

    boolean isShowAllDayEvents();

    boolean isShowOnlyNextOccurrence();

    boolean isShowEventLocation();

    boolean isShowEventDescription();

    int getRelevantTimeframeInDays();

    /**
     * Boxed Float like getHeaderSize, with the same null rule before unboxing.
     */
    Float getScaling();

    SettingsManager.LayoutElementSettings getDefaultTitleSettings();

    SettingsManager.LayoutElementSettings getDefaultDetailSettings();

    SettingsManager.LayoutElementSettings getBadgeCurrentEvent();

    void setBadgeCurrentEvent(SettingsManager.LayoutElementSettings badgeCurrentEvent);

    SettingsManager.LayoutElementSettings getBadgeSoonEvent();

    void setBadgeSoonEvent(SettingsManager.LayoutElementSettings badgeSoonEvent);

    int getCalendarRowHeight();

    void setCalendarRowHeight(int calendarRowHeight);

    SettingsManager.LayoutElementSettings getTodayDay();

    void setTodayDay(SettingsManager.LayoutElementSettings todayDay);

    SettingsManager.LayoutElementSettings getCalendarDays();

    void setCalendarDays(SettingsManager.LayoutElementSettings calendarDays);

    SettingsManager.LayoutElementSettings getCalendarDaysOtherMonth();

    void setCalendarDaysOtherMonth(SettingsManager.LayoutElementSettings calendarDaysOtherMonth);

    SettingsManager.LayoutElementSettings getCalendarDaysWeekend();

    void setCalendarDaysWeekend(SettingsManager.LayoutElementSettings calendarDaysWeekend);

    SettingsManager.LayoutElementSettings getWeekNumbers();

    void setWeekNumbers(SettingsManager.LayoutElementSettings weekNumbers);

    SettingsManager.LayoutElementSettings getWeekdaysCaption();

    void setWeekdaysCaption(SettingsManager.LayoutElementSettings weekdaysCaption);

    SettingsManager.LayoutElementSettings getBasePanel();

    void setBasePanel(SettingsManager.LayoutElementSettings basePanel);

    String getMonthCalendarDaysOfWeekend();

    void setMonthCalendarDaysOfWeekend(String monthCalendarDaysOfWeekend);

    int getMonthCalendarTodayDateHighlightColor();

    void setMonthCalendarTodayDateHighlightColor(int monthCalendarTodayDateHighlightColor);

    int getColorOfCurrentWeek();

    void setColorOfCurrentWeek(int colorOfCurrentWeek);

    int getMonthClassicEventIndicatorColorSolid();

    void setMonthClassicEventIndicatorColorSolid(int monthClassicEventIndicatorColorSolid);

    int getMonthClassicEventIndicatorColorAlpha();

    void setMonthClassicEventIndicatorColorAlpha(int monthClassicEventIndicatorColorAlpha);

    boolean isMonthCalendarShowWeekNumbers();

    void setMonthCalendarShowWeekNumbers(boolean monthCalendarShowWeekNumbers);

    boolean isMonthCalendarCaptionsUppercase();

    void setMonthCalendarCaptionsUppercase(boolean monthCalendarCaptionsUppercase);

    boolean isMonthCalendarShowIndicatorsOfPastEvents();

    void setMonthCalendarShowIndicatorsOfPastEvents(boolean monthCalendarShowIndicatorsOfPastEvents);

    boolean isMonthCalendarGroupEventIndicators();

    void setMonthCalendarGroupEventIndicators(boolean monthCalendarGroupEventIndicators);

    boolean isMonthCalendarShowIndicatorsOfNeighborMonth();

    void setMonthCalendarShowIndicatorsOfNeighborMonth(boolean monthCalendarShowIndicatorsOfNeighborMonth);

    String getMonthCalendarType();

    void setMonthCalendarType(String monthCalendarType);

    boolean isMonthCalendarGridShow();

    void setMonthCalendarGridShow(boolean monthCalendarGridShow);

    boolean isMonthCalendarRoundShapeForToday();

    void setMonthCalendarRoundShapeForToday(boolean monthCalendarRoundShapeForToday);

    int getMonthCalendarGridColor();

    void setMonthCalendarGridColor(int monthCalendarGridColor);

    boolean isShowWidgetAsNotification();

    void setShowWidgetAsNotification(boolean showWidgetAsNotification);

    boolean isShowWidgetAsNotificationOnHighPriority();

    void setShowWidgetAsNotificationOnHighPriority(boolean showWidgetAsNotificationOnHighPriority);

    boolean isShowWidgetAsNotificationOnlyIfNotEmpty();

    void setShowWidgetAsNotificationOnlyIfNotEmpty(boolean showWidgetAsNotificationOnlyIfNotEmpty);

    boolean isWidgetNotificationNoLeftRightPadding();

    void setWidgetNotificationNoLeftRightPadding(boolean widgetNotificationNoLeftRightPadding);

    boolean isWidgetNotificationTransparentIcon();

    void setWidgetNotificationTransparentIcon(boolean widgetNotificationTransparentIcon);

    boolean isWidgetNotificationOnlyOnLockscreen();

    void setWidgetNotificationOnlyOnLockscreen(boolean widgetNotificationOnlyOnLockscreen);

    int getWidget_padding_left_right();

    void setWidget_padding_left_right(int widget_padding_left_right);

    int getWidget_padding_right();

    void setWidget_padding_right(int widget_padding_right);

    int getNotification_widget_padding_right();

    void setNotification_widget_padding_right(int notification_widget_padding_right);

    int getNotification_widget_padding_left();

    void setNotification_widget_padding_left(int notification_widget_padding_left);

    int getShowNotificationsInMinutes();

    void setShowNotificationsInMinutes(int showNotificationsInMinutes);

    int getAmountOfItemsBeforeBigNotificationLayout();

    void setAmountOfItemsBeforeBigNotificationLayout(int amountOfItemsBeforeBigNotificationLayout);

    boolean isDisableScrolling();

    void setDisableScrolling(boolean disableScrolling);

    boolean isShowWeekEvents();

    void setShowWeekEvents(boolean showWeekEvents);

    boolean isSingleLineModeShowEndTime();

    void setSingleLineModeShowEndTime(boolean singleLineModeShowEndTime);

    boolean isUseSinglelineLayout();

    void setUseSinglelineLayout(boolean useSinglelineLayout);

    boolean isDetailsRightAligned();

    void setDetailsRightAligned(boolean detailsRightAligned);

    int getOneDP();

    void setOneDP(int oneDP);

    int getTwoDP();

    void setTwoDP(int twoDP);

    int getThreeDP();

    void setThreeDP(int threeDP);

    int getFourDP();

    void setFourDP(int fourDP);

    int getFiveDP();

    void setFiveDP(int fiveDP);

    int getPaddingWhenBordered();

    void setPaddingWhenBordered(int paddingWhenBordered);

    Date getMonthCalendarSelectedMonth();

    void setMonthCalendarSelectedMonth(Date monthCalendarSelectedMonth);

    Date getMonthCalendarSelectedDay();

    void setMonthCalendarSelectedDay(Date monthCalendarSelectedDay);

    int getListViewNonce();

    void setListViewNonce(int listViewNonce);

    boolean isHideRemainingTimeCount();

    void setHideRemainingTimeCount(boolean hideRemainingTimeCount);

    boolean isIncreaseSpaceBetweenDifferentAgendaDays();

    void setIncreaseSpaceBetweenDifferentAgendaDays(boolean increaseSpaceBetweenDifferentAgendaDays);

    int getSpaceBetweenDifferentAgendaDays();

    void setSpaceBetweenDifferentAgendaDays(int spaceBetweenDifferentAgendaDays);

    boolean isAgendaDayCaptionBackgroundEnabled();

    void setAgendaDayCaptionBackgroundEnabled(boolean agendaDayCaptionBackgroundEnabled);

    boolean isAgendaDayRepeatAgendaDate();

    void setAgendaDayRepeatAgendaDate(boolean agendaDayRepeatAgendaDate);

    boolean isAgendaDayShowRangeOfEvent();

    void setAgendaDayShowRangeOfEvent(boolean agendaDayShowRangeOfEvent);

    boolean isAgendaDayIncreasePadding();

    void setAgendaDayIncreasePadding(boolean agendaDayIncreasePadding);

    boolean isAgendaDayUppercase();

    void setAgendaDayUppercase(boolean agendaDayUppercase);

    boolean isListitemBackgroundEnabled();

    void setListitemBackgroundEnabled(boolean listitemBackgroundEnabled);

    boolean isListitemBackgroundEventOnly();

    void setListitemBackgroundEventOnly(boolean listitemBackgroundEventOnly);

    boolean isListitemHideWidgetBackground();

    void setListitemHideWidgetBackground(boolean listitemHideWidgetBackground);

    int getListitemHeight();

    void setListitemHeight(int listitemHeight);

    int getListitemInlineAgendaDayHeight();

    void setListitemInlineAgendaDayHeight(int listitemInlineAgendaDayHeight);

    int getListitemBorderRadius();

    void setListitemBorderRadius(int listitemBorderRadius);

    int getListitemBackgroundColorAgendaDay();

    void setListitemBackgroundColorAgendaDay(int listitemBackgroundColorAgendaDay);

    int getListitemBackgroundColor();

    void setListitemBackgroundColor(int backgroundColor);

    boolean isListitemBackgroundColorUseSourceCalendarColor();

    void setListitemBackgroundColorUseSourceCalendarColor(boolean useSourceCalendarColor);

    boolean isListitemBackgroundColorTodayUseSourceCalendarColor();

    void setListitemBackgroundColorTodayUseSourceCalendarColor(boolean useSourceCalendarColor);

    boolean isListitemBackgroundColorCurrentUseSourceCalendarColor();

    void setListitemBackgroundColorCurrentUseSourceCalendarColor(boolean useSourceCalendarColor);

    boolean isListitemBackgroundColorCurrentUseTodaysSettings();

    void setListitemBackgroundColorCurrentUseTodaysSettings(boolean useTodaysSettings);

    int getListitemBackgroundColorToday();

    void setListitemBackgroundColorToday(int backgroundColor);

    int getListitemBackgroundColorCurrent();

    void setListitemBackgroundColorCurrent(int backgroundColor);

    boolean isListitemsDivide();

    void setListitemsDivide(boolean divide);

    boolean isListitemsIncreaseSpaceBetweenListitems();

    void setListitemsIncreaseSpaceBetweenListitems(boolean increaseSpaceBetweenListitems);

    boolean isContactEventsEnabled();

    void setContactEventsEnabled(boolean contactEventsEnabled);

    String getContactEventsShowProfilePicture();

    void setContactEventsShowProfilePicture(String showProfilePicture);

    int getContactEventsSourceColor();

    void setContactEventsSourceColor(int contactEventsSourceColor);

    int getAgendaDayIconId();

    void setAgendaDayIconId(int agendaDayIconId);

    boolean isAgendaDayAlignToLeft();

    void setAgendaDayAlignToLeft(boolean agendaDayAlignToLeft);

    int getAgendaDayPaddingLeft();

    void setAgendaDayPaddingLeft(int agendaDayPaddingLeft);

    int getHeaderIconPadding();

    void setHeaderIconPadding(int headerIconPadding);

    int getAgendaDayPaddingRight();

    void setAgendaDayPaddingRight(int agendaDayPaddingRight);

    int getAgendaDayPaddingTop();

    void setAgendaDayPaddingTop(int agendaDayPaddingTop);

    int getAgendaDayPaddingBottom();

    void setAgendaDayPaddingBottom(int agendaDayPaddingBottom);

    SettingsManager.LayoutElementSettings getTimeline();

    void setTimeline(SettingsManager.LayoutElementSettings timeline);

    SettingsManager.LayoutElementSettings getTimelineEvent();

    void setTimelineEvent(SettingsManager.LayoutElementSettings timelineEvent);

    int getTimelineCurrentTimeIndicatorColor();

    void setTimelineCurrentTimeIndicatorColor(int timelineCurrentTimeIndicatorColor);

    long getTimelineNavigationStartTimeInMillis();

    void setTimelineNavigationStartTimeInMillis(long timelineNavigationStartTimeInMillis);

    boolean isEventPositionEnabled();

    void setEventPositionEnabled(boolean eventPositionEnabled);

    boolean isEventPositionHideOnRunningEvents();

    void setEventPositionHideOnRunningEvents(boolean eventPositionHideOnRunningEvents);

    int getEventPositionColor();

    void setEventPositionColor(int eventPositionColor);

    int getEventPositionColorAlpha();

    void setEventPositionColorAlpha(int eventPositionColorAlpha);

    Padding getRootPadding();

    void setRootPadding(Padding rootPadding);

    Padding getListPadding();

    void setListPadding(Padding listPadding);

    Padding getToolbarPadding();

    void setToolbarPadding(Padding toolbarPadding);

    Padding getMonthContainerPadding();

    void setMonthContainerPadding(Padding monthContainerPadding);

    long getAppFirstOpenedDateInMillis();

    void setAppFirstOpenedDateInMillis(long appFirstOpenedDateInMillis);

    boolean isAgendaDayUseBigDayNumberBackgroundShow();

    void setAgendaDayUseBigDayNumberBackgroundShow(boolean agendaDayUseBigDayNumberBackgroundShow);

    boolean isAgendaDayUseBigDayNumberBackgroundRoundShape();

    void setAgendaDayUseBigDayNumberBackgroundRoundShape(boolean agendaDayUseBigDayNumberBackgroundRoundShape);

    int getAgendaDayUseBigDayNumberWidth();

    void setAgendaDayUseBigDayNumberWidth(int agendaDayUseBigDayNumberWidth);

    int getAgendaDayUseBigDayNumberBackgroundColor();

    void setAgendaDayUseBigDayNumberBackgroundColor(int agendaDayUseBigDayNumberBackgroundColor);

    int getAgendaDayUseBigDayTextColor();

    void setAgendaDayUseBigDayTextColor(int agendaDayUseBigDayTextColor);

    int getAgendaDayUseBigDayTextSize();

    void setAgendaDayUseBigDayTextSize(int agendaDayUseBigDayTextSize);

    boolean isAgendaDayUseBigDayShowMonth();

    void setAgendaDayUseBigDayShowMonth(boolean agendaDayUseBigDayShowMonth);

    long getShowAllDayEventsNotAfterTimeInMillis();

    void setShowAllDayEventsNotAfterTimeInMillis(long showAllDayEventsNotAfterTimeInMillis);

    boolean isPersistentNotification();

    void setPersistentNotification(boolean persistentNotification);

    boolean isAllDayEventsRemoved();

    void setAllDayEventsRemoved(boolean allDayEventsRemoved);

    SettingsManager.LayoutElementSettings getHeaderStyle();

    void setHeaderStyle(SettingsManager.LayoutElementSettings headerStyle);

    boolean isTimelineOnlyInNavigation();

    void setTimelineOnlyInNavigation(boolean timelineOnlyInNavigation);

    boolean isTimelineHideIfNoActiveEvents();

    void setTimelineHideIfNoActiveEvents(boolean timelineHideIfNoActiveEvents);

    long getTimeInMillisOfLastEventOfToday();

    void setTimeInMillisOfLastEventOfToday(long timeInMillisOfLastEventOfToday);

    int getAddEventButtonAction();

    void setAddEventButtonAction(int action);

    /**
     * Case-distinct twin of getListItemBackgroundElement; only this one has a setter.
     */
    int getListitemBackgroundElement();

    void setListitemBackgroundElement(int listitemBackgroundElement);

    int getDayOfLastUpdate();

    void setDayOfLastUpdate(int dayOfLastUpdate);

    /**
     * Second update-time pair; see getNextUpdateTimestampInMillis for the first.
     */
    long getNextUpdateInMillis();

    void setNextUpdateInMillis(long nextUpdateInMillis);

    /**
     * Twin of getEventsChanged, declared separately.
     */
    boolean isEventsChanged();

    boolean isDayHasChanged();

    void setDayHasChanged(boolean dayHasChanged);

    /**
     * Twin of monthCalendarIsSubsquentDayChangeEvent; setting the value through the next setter is
     * not declared to change that method's result.
     */
    boolean isMonthCalendarSubsequentDayChangeEvent();

    void setMonthCalendarSubsequentDayChangeEvent(boolean subsequentDayChangeEvent);

    /**
     * Map.get returns null for a missing key, and unboxing that null Integer into an int throws
     * NullPointerException.
     */
    Map<Integer, Integer> getMonthCalendarHighlightedDay();

    String getMonthCalendarHighlightSourceCalendars();

    boolean isMonthCalendarHighlightShowTasks();

    boolean isMonthCalendarHighlightShowContacts();

    int getMonthCalendarHighlightAlpha();

    boolean isMonthCalendarHighlightEnabled();

    boolean isMonthCalendarRoundedCalendarDays();

    boolean isHeaderUppercase();

    boolean isInlineAgendaCaptionShortDay();

    boolean isInlineAgendaCaptionShortMonth();

    boolean isInlineAgendaCaptionShowMonth();

    boolean isInvisibleNavigationButton();

    boolean hideChangelogButton();

    boolean isMonthDaySelectionMandatory();
}
