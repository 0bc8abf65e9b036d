/*
 * Turns one widget's stored key/value settings into typed, precomputed layout values, and also
 * keeps that widget's live state: the loaded event array, month and week navigation, and the
 * bookkeeping that trims finished events during the day. The constructor loads the map, may invert
 * its colors for dark mode, then runs initSettings. initSettings reads every value, derives sizes
 * and flags, builds paddings in initPadding and finally lets disableProSettings overwrite
 * restricted values. Event loading picks a settings class by navigation state and hands it to
 * CalendarAccessor. updateEvents then either reloads on a new day or removes completed and expired
 * all-day entries in place. The ev* handlers only move the selected month and day, and the next
 * loadEvents reads them.
 */
package de.welnenor.android.calendar.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;
import de.welnenor.android.calendar.core.calendar.CalendarAccessor;
import de.welnenor.android.calendar.core.database.TaskContract;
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
import de.welnenor.android.calendar.core.settings.LayoutDefaultValues;
import de.welnenor.android.calendar.core.settings.MonthCalendarType;
import de.welnenor.android.calendar.core.settings.Padding;
import de.welnenor.android.calendar.core.settings.PreferenceShowNotificationWidget;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.SimpleLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.SimpleLayoutSettings;
import de.welnenor.android.calendar.core.settings.identifier.UIElements;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.EventFilter;
import de.welnenor.android.calendar.core.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds the settings and the month or week navigation state for one app widget id, built from that
 * widget's stored key/value settings.
 *
 * Per-widget settings. initSettings() converts the raw string map into typed fields and derived
 * pixel sizes used for layout.
 *
 * Per-widget settings together with runtime state: loaded events, month-calendar navigation,
 * timeline timing and the last RemoteViews set. Many getters answer differently while navigating.
 *
 * Holds the settings of one widget instance as plain fields. Setters store values as given, with
 * no range checks and no defaults beyond Java's own: false for booleans, 0 for ints and null for
 * objects until the matching setter runs.
 *
 * Per-widget settings holder. Apart from the right notification padding, each accessor stores or
 * returns its field unchanged. Nothing validates ranges, null or empty input, and nothing is
 * guarded by a lock, so whichever code shares an instance across threads has to order the writes
 * and reads itself.
 *
 * Mutable holder for the settings of one widget instance. Every setter stores its argument as
 * given, with no range, null or consistency check. Getters for object-typed fields return the
 * stored reference itself, so a caller that changes a returned Padding, LayoutElementSettings or
 * Map changes this instance's settings as well.
 */
public class WidgetInstanceSettingsDefaultImpl implements WidgetInstanceSettings {

  /**
   * Read in initSettings, then forced false in either inline agenda mode and forced true by the
   * big day number style outside inline and simple modes. It also decides whether the two agenda
   * day paddings are swapped.
   */
  private boolean agendaDayAlignToLeft;
  /**
   * Drawable id for the agenda day icon. Inline agenda and left alignment pick the left variant,
   * every other case the plain one.
   */
  private int agendaDayIconId;
  private boolean agendaDayIncreasePadding;
  private int agendaDayPaddingBottom;
  private int agendaDayPaddingLeft;
  private int agendaDayPaddingRight;
  private int agendaDayPaddingTop;
  private boolean agendaDayRepeatAgendaDate;
  private boolean agendaDayShowRangeOfEvent;
  private boolean agendaDayUppercase;
  private int agendaDayUseBigDayNumberBackgroundColor;
  private boolean agendaDayUseBigDayNumberBackgroundRoundShape;
  /**
   * Half of the pixel width of the big day number, taken from the scaled width setting. See the
   * computation near the end of initSettings.
   */
  private int agendaDayUseBigDayNumberWidth;
  private int agendaDayUseBigDayTextColor;
  private int agendaDayUseBigDayTextSize;
  private int amountOfItemsBeforeBigNotificationLayout;
  /**
   * Epoch milliseconds read from the general settings store shared by all widgets, not from this
   * widget's map. A stored 0 is replaced by the current time.
   */
  private long appFirstOpenedDateInMillis;
  private int badgeBorderRadius;
  private boolean badgeBordered;
  private boolean badgeBorderedSoonUpcoming;
  /**
   * Style of the badge on the running event, loaded with AppointmentDetails passed to loadSetting
   * as a second element.
   */
  private SettingsManager.LayoutElementSettings badgeCurrentEvent;
  private boolean badgeRoundBadge;
  private SettingsManager.LayoutElementSettings badgeSoonEvent;
  private boolean badgeUseCalendarColor;
  private SettingsManager.LayoutElementSettings basePanel;
  private SettingsManager.LayoutElementSettings calendarDays;
  private SettingsManager.LayoutElementSettings calendarDaysOtherMonth;
  private SettingsManager.LayoutElementSettings calendarDaysWeekend;
  /**
   * Month row height in pixels, multiplied by scaling. It is 0 while the month calendar is hidden,
   * unless disableProSettings sets its default for a non-pro widget.
   */
  private int calendarRowHeight;
  private int colorOfCurrentWeek;
  private boolean compactHeader;
  private boolean contactEventsEnabled;
  /**
   * Holds one of the mode strings compared by the four profile-picture predicates. Those call
   * equals on it, so initSettings must have set it first.
   */
  private String contactEventsShowProfilePicture;
  private int contactEventsSourceColor;
  private SimpleDateFormat dateFormat;
  private SimpleDateFormat dateFormatForDay;
  private SimpleDateFormat dateFormatForDayOtherMonth;
  private SimpleDateFormat dateFormatForDayRange;
  private SimpleDateFormat dateFormatForDayRangeSameDay;
  private SettingsManager.LayoutElementSettings dateInformationInDayModeSettings;
  private int dateInformationInDayModeSettingsTodayDayColor;
  private int day_info_absolute_width;
  private SettingsManager.LayoutElementSettings defaultDetailSettings;
  private SettingsManager.LayoutElementSettings defaultTitleSettings;
  private boolean detailsUseDefaultCompleted;
  private boolean detailsUseDefaultNow;
  private boolean detailsUseDefaultToday;
  private boolean detailsUseDefaultTomorrow;
  private boolean detectDuplicateEvents;
  private boolean disableScrolling;
  private boolean eventFilterDisableWhileNavigating;
  private boolean eventFilterEnabled;
  private boolean eventFilterKeepInMonthCalendar;
  private int eventPositionColor;
  private int eventPositionColorAlpha;
  private boolean eventPositionEnabled;
  private boolean eventPositionHideOnRunningEvents;
  /**
   * Raw week-start setting, default 2. evCalendarDayClicked converts it to a java.util.Calendar
   * day constant before use.
   */
  private int firstDayOfWeek;
  /**
   * With lastDayOfWeekNavigation, bounds the week being browsed. Both are set by
   * evCalendarDayClicked during week navigation and cleared by evReturnToTodaysMonth under its
   * first condition.
   */
  private Date firstDayOfWeekNavigation;
  private int fiveDP;
  private int fourDP;
  private boolean hasTaskSubscription;
  private boolean hasWidgetBorderColor;
  private boolean headerAbbreviateMonth;
  private SettingsManager.LayoutElementSettings headerFirstRow;
  private int headerIconPadding;
  private SettingsManager.LayoutElementSettings headerMonthCalendar;
  private SettingsManager.LayoutElementSettings headerSecondRow;
  /**
   * Boxed multiplier from the HeaderSize setting, default 1.0. It is unboxed when the header row
   * scale is computed, so it must not be null by then.
   */
  private Float headerSize;
  private SettingsManager.LayoutElementSettings headerStyle;
  private boolean headerUppercase;
  private boolean headerWithIcon;
  private boolean hideAddEventButton;
  private boolean hideAllDayText;
  private boolean hideInvisibleSettingsArea;
  private boolean hideMultiDayEventCount;
  private boolean hideNavigationIcons;
  private boolean hideNoEventsHint;
  private boolean hidePreferenceIcon;
  private int iconColorAlpha;
  private int iconColorSolid;
  private boolean increaseSpaceBetweenDifferentAgendaDays;
  private boolean inlineAgendaCaptionShortDay;
  private boolean inlineAgendaCaptionShortMonth;
    // inline agenda specific caption settings
  private boolean inlineAgendaCaptionShowMonth;
  /**
   * Raw flag for header type "none". isInvisibleHeader reports it only while not navigating, while
   * headerAndTimelineShareSameBackground reads it directly.
   */
  private boolean invisibleHeader;
  private boolean isInvisibleNavigationButton;
  private boolean isProVersion;
  private boolean isTaskSyncRequired;
  /**
   * Week navigation flag. initSettings enables it only without a month calendar and outside the
   * simple mode.
   */
  private boolean isWeekNavigation;
  private Date lastDayOfWeekNavigation;
  private int leftPaddingInPx;
  private Padding listPadding;
  private int listitemBackgroundBorderElement;
  private int listitemBackgroundColor;
  private int listitemBackgroundColorAgendaDay;
  private int listitemBackgroundColorCurrent;
  private boolean listitemBackgroundColorCurrentUseSourceCalendarColor;
    // if true listitemBackgroundColorCurrent = listitemBackgroundColorToday
  private boolean listitemBackgroundColorCurrentUseTodaysSettings;
  private int listitemBackgroundColorToday;
  private boolean listitemBackgroundColorTodayUseSourceCalendarColor;
  private boolean listitemBackgroundColorUseSourceCalendarColor;
  private int listitemBackgroundElement;
  private boolean listitemBackgroundEnabled;
  private boolean listitemBackgroundEventOnly;
  private int listitemBorderColor;
  /**
   * Package-private, unlike its neighbours, so code in the same package can read or write it
   * without the accessor.
   */
  boolean listitemBorderColorUseSourceCalendarColor;
  private boolean listitemBorderEnabled;
  private int listitemBorderRadius;
  private int listitemHeight;
  private boolean listitemHideWidgetBackground;
  private int listitemInlineAgendaDayHeight;
  private boolean listitemsDivide;
  private boolean listitemsIncreaseSpaceBetweenListitems;
  private int maxLinesForDetails;
  private int maxLinesForTitle;
  /**
   * Stored limit. getMaxNumberOfEvents replaces it with 9999 while navigating.
   */
  private int maxNumberOfEvents;
  private boolean monthCalendarCaptionsUppercase;
  private String monthCalendarDaysOfWeekend;
  private int monthCalendarGridColor;
  private boolean monthCalendarGridShow;
  private boolean monthCalendarGroupEventIndicators;
  private int monthCalendarHighlightAlpha;
  private boolean monthCalendarHighlightEnabled;
  private boolean monthCalendarHighlightShowContacts;
  private boolean monthCalendarHighlightShowTasks;
  private String monthCalendarHighlightSourceCalendars;
  private boolean monthCalendarRoundShapeForToday;
  private boolean monthCalendarRoundedCalendarDays;
  private boolean monthCalendarShow;
  private boolean monthCalendarShowIndicatorsOfNeighborMonth;
  private boolean monthCalendarShowIndicatorsOfPastEvents;
  private boolean monthCalendarShowWeekNumbers;
  private int monthCalendarTodayDateHighlightColor;
  /**
   * Month calendar type as a string. It is compared with MonthCalendarType.Modern.toString(), so
   * it must be set before isModernMonthCalendar is called.
   */
  private String monthCalendarType;
  private int monthClassicEventIndicatorColorAlpha;
  private int monthClassicEventIndicatorColorSolid;
  private Padding monthContainerPadding;
  private boolean navigationEnableMonthNavigation;
  private int notification_widget_padding_left;
  private int notification_widget_padding_right;
  private int oneDP;
  /**
   * Null means no original id was recorded, and the getter then reports appWidgetId.
   */
  private Integer originalAppWidgetId;
  private int paddingForBadge;
  private int paddingWhenBordered;
  private int paddingWrapperElement;
  private boolean progressbarEnable;
  private SettingsManager.LayoutElementSettings progressbarSettings;
  private boolean progressbarUseCalendarColor;
  /**
   * Compared in loadEvents with the CURRENT_WEEK timeframe value to choose the settings class.
   */
  private int relevantTimeframeInDays;
  private Padding rootPadding;
  private boolean roundCorners;
  private Float scaling;
  private int separatorColor;
  private boolean showAgendaDaysWithoutEvents;
  private boolean showAllDayEvents;
  private boolean showAllDayEventsNotAfter;
  /**
   * An absolute timestamp for today, not an offset. setExpireDateForAllDayEvents turns the stored
   * time of day into today's date at that hour and minute.
   */
  private long showAllDayEventsNotAfterTimeInMillis;
  private boolean showAttendeeStatus;
  private boolean showCalendarColor;
  private boolean showCalendarColorBigIndicator;
  private String showCalendarColorType;
  private boolean showCalendarColorUseRoundEdges;
  private boolean showCompletedEvents;
  private int showCompletedEventsDuration;
  private boolean showDayCountdown;
  private boolean showDeclinedEvents;
  private boolean showEventDescription;
  private boolean showEventLocation;
  private boolean showInlineAgendaDaysSeparator;
  private int showNotificationsInMinutes;
  private boolean showOnlyNextOccurrence;
  private boolean showTodayTomorrowInsteadOfDate;
  private boolean showWeekEvents;
  /**
   * Presentation mode string. Every display-mode predicate parses it with contains or startsWith,
   * so it must be read before any of them runs.
   */
  private String showWeeks;
  private boolean showWidgetAsNotification;
  private boolean showWidgetAsNotificationOnHighPriority;
  private boolean showWidgetAsNotificationOnlyIfNotEmpty;
  private SimpleDateFormat simpleDateFormat;
  private boolean smallHeader;
  private String sourceCalendars;
  private int spaceBetweenDifferentAgendaDays;
  /**
   * Public and writable from outside, so its value may differ from what initSettings computed.
   */
  public int spaceBetweenListitems;
  private boolean splitMultiDayEvents;
  /**
   * Stays null until initSettings runs with tasks enabled.
   */
  private Map<String, String> taskAppPackage;
  /**
   * Account names keyed by TASK_PROVIDER toString values. A provider without an entry has no
   * accounts here.
   */
  private Map<String, Set<String>> tasksAccounts;
  private boolean tasksEnabled;
  private boolean tasksShowOnlyTasksWithDueDate;
  private int tasksSourceColor;
  private boolean tasksSyncButton;
  private int tasksSyncInterval;
  private int threeDP;
  private SimpleDateFormat timeFormat;
  private boolean timeShowLeadingZero;
  private boolean timeShowOnTop;
  private SettingsManager.LayoutElementSettings timeline;
  private int timelineCurrentTimeIndicatorColor;
  private boolean timelineEnabled;
  private SettingsManager.LayoutElementSettings timelineEvent;
  private boolean timelineHideIfNoActiveEvents;
  /**
   * Time of day in milliseconds after midnight. The default of 9 hours is 09:00.
   */
  private long timelineNavigationStartTimeInMillis;
  private boolean timelineOnlyInNavigation;
  private boolean titleUseCalendarColor;
  private boolean titleUseCalendarColorCompleted;
  private boolean titleUseCalendarColorNow;
  private boolean titleUseCalendarColorToday;
  private boolean titleUseCalendarColorTomorrow;
  private boolean titleUseDefaultCompleted;
  private boolean titleUseDefaultNow;
  private boolean titleUseDefaultToday;
  private boolean titleUseDefaultTomorrow;
  private int todayDateColor;
  private SettingsManager.LayoutElementSettings todayDateIcon;
  private SettingsManager.LayoutElementSettings todayDay;
  private Padding toolbarPadding;
  private SettingsManager.LayoutElementSettings transparentText;
  private int twoDP;
  private boolean useBadge;
  private boolean useBadgeSoonUpcoming;
  private Integer weekBackgroundColor;
  private String weekNumber;
  private SettingsManager.LayoutElementSettings weekNumbers;
  private SettingsManager.LayoutElementSettings weekSettings;
  private SettingsManager.LayoutElementSettings weekdaysCaption;
  private int widgetBorderColor;
  private boolean widgetNotificationNoLeftRightPadding;
  private boolean widgetNotificationOnlyOnLockscreen;
  private boolean widgetNotificationTransparentIcon;
  private int widget_padding_left_right;
  private int widget_padding_right;
  /**
   * Public and true until initSettings reads it with a default of false.
   */
  public boolean agendaDayUseBigDayNumberStyle = true;
  /**
   * Live map handed out by its getter. Nothing in this class fills it, so callers own its
   * contents.
   */
  private Map<Integer, Integer> monthCalendarHighlightedDay = new HashMap<>();
  /**
   * Filled by initSettings. disableProSettings replaces it with a new empty set.
   */
  private Set<EventFilter> eventFilter = new HashSet<>();
  /**
   * Collections.emptySet() is immutable, so adding to this default throws
   * UnsupportedOperationException. initSettings installs a mutable HashSet only when tasks are
   * enabled.
   */
  private Set<String> tasksLists = Collections.emptySet();
  private int textPaddingLeft = 0;
  private int backgroundCornersRadius = 15;
  private boolean singleLineModeShowEndTime = false;
  private boolean useSinglelineLayout = false;
  private boolean detailsRightAligned = false;
  /**
   * Null means today's month. evCalendarDayClicked also sets it to the clicked day.
   */
  private Date monthCalendarSelectedMonth = null;
  /**
   * Null means no day is selected. Any non-null value makes isNavigating true.
   */
  private Date monthCalendarSelectedDay = null;
  private int listViewNonce = 0;
  private boolean hideRemainingTimeCount = false;
  private boolean agendaDayCaptionBackgroundEnabled = false;
  private boolean agendaDayUseBigDayNumberBackgroundShow = false;
  private boolean agendaDayUseBigDayShowMonth = false;
  private boolean persistentNotification = false;
  /**
   * Once-per-day marker for the all-day expiry pass. updateEvents clears it when the day of year
   * changes.
   */
  private boolean allDayEventsRemoved = false;
  /**
   * Starts true and is set true again by every setEvents. deleteCompletedEvents lowers it when
   * nothing left today can expire, and cleanupTodaysEvents then stops scanning until the next
   * load.
   */
  private boolean regularCheckToRemoveCompletedEventsRequired = true;
  private boolean timelineHiddenForToday = false;
  /**
   * End time of today's last running or upcoming timed event, cut to the minute. 0 means there is
   * none.
   */
  private long timeInMillisOfLastEventOfToday = 0L;
  private boolean hideTimeCountForSoonUpcomingEvents = false;
  private boolean showTimeCountForTodaysEvents = false;
  private boolean headerAbbreviateWeekday = true;
  private Date monthCalendarPreviousSelectedDay = null;
    // 1 = always create an event, 2 = always create a task
  private int addEventButtonAction = 1;
  /**
   * Set true by the ev* navigation handlers. Only the setter turns it off again.
   */
  private boolean nextMonthEvent = false;
  /**
   * Day of year captured when the instance is created. updateEvents compares it with the current
   * day to detect a date change.
   */
  private int dayOfLastUpdate = Utility.getDayOfYear();
  /**
   * Null until the first load. Between a deletion pass and compaction, slots may be null.
   */
  private Event[] events = null;
  /**
   * One field behind two accessor pairs, getNextUpdateTimestampInMillis and getNextUpdateInMillis.
   */
  private long nextUpdateInMillis = 0L;
  /**
   * Both flags start true, so a fresh instance reports changed events and a changed day until
   * updateEvents clears them.
   */
  private boolean eventsChanged = true;
  private boolean dayHasChanged = true;
  private RemoteViews widgetRemoteView = null;
  private boolean monthCalendarSubsequentDayChangeEvent = false;
  private boolean blurredBackground = false;
  private int blurredBackgroundRadius = 15;
  private boolean disableToastsForSyncAndRefresh = false;
  /**
   * Stays false until initSettings reads the SDK level. While true, the right notification padding
   * getter returns 0.
   */
  private boolean isApi30OrLater = false;
  private Context context;
  private int appWidgetId;
  /**
   * The live map loaded in the constructor. invertColorsOfConfig edits its entries in place.
   */
  private Map<String, String> allWidgetSettings;

  /**
   * Leaves context and allWidgetSettings null. setContext, setAppWidgetId and setAllWidgetSettings
   * must run before initSettings can be called.
   */
  public WidgetInstanceSettingsDefaultImpl() {
    // Do nothing
  }

  public WidgetInstanceSettingsDefaultImpl(Context context, int appWidgetId) {
    this.context = context;
    this.appWidgetId = appWidgetId;
    // The map comes from SettingsManager for this widget id, and every later read goes through it.
    allWidgetSettings = SettingsManager.getInstance().loadAllWidgetSettings(context, appWidgetId);
    // Runs before initSettings, so every color parsed afterwards is already inverted. It needs
    // context and appWidgetId set above, because adaptToDarkMode checks the pro status with them.
    invertColorsOfConfig(allWidgetSettings);
    initSettings();
  }

  @Override
  public Integer getOriginalAppWidgetId() {
    // Returns a set value even if appWidgetId changes later.
    return this.originalAppWidgetId != null ? originalAppWidgetId : getAppWidgetId();
  }

  @Override
  public void setOriginalAppWidgetId(Integer originalAppWidgetId) {
    this.originalAppWidgetId = originalAppWidgetId;
  }

  @Override
  public boolean isBlurredBackground() {
    return blurredBackground;
  }

  @Override
  public int getBlurredBackgroundRadius() {
    return blurredBackgroundRadius;
  }

  @Override
  public int getPaddingWrapperElement() {
    return paddingWrapperElement;
  }

  @Override
  public int getListItemBackgroundElement() {
    return listitemBackgroundElement;
  }

  @Override
  public int getListItemBackgroundBorderElement() {
    return listitemBackgroundBorderElement;
  }

  @Override
  public boolean monthCalendarIsSubsquentDayChangeEvent() {
    // True only when all three hold: a day is selected, the last click replaced an earlier
    // selected day, and the navigation flag is still on. Example: clicking day 5 and then day 9
    // yields true, while the first click alone yields false because no day was selected before it.
    return monthCalendarSelectedDay != null && monthCalendarSubsequentDayChangeEvent && isNextMonthEvent();
  }

  @Override
  public Date getMonthCalendarsCurrentMonth() {
    // Returns a fresh Date on each call, so the result follows the clock.
    // evNextMonthInMonthCalendar and evPreviousMonthInMonthCalendar start their arithmetic from
    // it.
    if(monthCalendarSelectedMonth == null) {
      return new Date();
    }

    return monthCalendarSelectedMonth;
  }

  @Override
  public boolean isMonthCalendarInTodaysMonth() {
    // Any selected day counts as leaving today's month, even a day inside it, because
    // evCalendarDayClicked also sets the selected month to that day.
    if(hasSelectedDay()) return false;

    return monthCalendarSelectedMonth == null;
  }

  @Override
  public void evNextMonthInMonthCalendar() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(getMonthCalendarsCurrentMonth());
    // Calendar.add clamps the day of month: from 31 January the result is the last day of
    // February. The day is irrelevant afterwards, because getStartDateInMillis resets it to 1.
    calendar.add(Calendar.MONTH, 1);
    monthCalendarSelectedMonth = calendar.getTime();
    // The day selection is dropped so the new month is shown as a whole. The flag set next is what
    // monthCalendarIsSubsquentDayChangeEvent reads.
    clearDaySelection();
    setIsNextMonthEvent(true);
  }

  @Override
  public void evCalendarDayClicked(Date day) {

    // A second click keeps the earlier day in monthCalendarPreviousSelectedDay and marks a
    // subsequent change. A first click clears that mark but leaves any older previous day in
    // place.
    if (monthCalendarSelectedDay != null) {
      monthCalendarSubsequentDayChangeEvent = true;
      monthCalendarPreviousSelectedDay = monthCalendarSelectedDay;
    } else {
      monthCalendarSubsequentDayChangeEvent = false;
    }

    setIsNextMonthEvent(true);
    monthCalendarSelectedDay = day;
    // The clicked day also becomes the selected month, so getMonthCalendarsCurrentMonth and
    // getStartDateInMillis move to the clicked day's month.
    monthCalendarSelectedMonth = monthCalendarSelectedDay;

    // Week bounds are computed only with week navigation on. Otherwise they keep their earlier
    // values.
    if (isNavigatingInWeek()) {
      // converts the widget's first day of week setting to Java's Calendar day constants
      int firstDayOfWeekJavaStandard = (firstDayOfWeek + 5) % 7 + 1;
      // The conversion above maps the default setting 2 to (2 + 5) % 7 + 1 = 1, Calendar.SUNDAY,
      // and a setting of 1 to 7, Calendar.SATURDAY. The end bound is the last day of the clicked
      // day's week, pushed to its last possible time of day.
      this.lastDayOfWeekNavigation = Utility.getLastDayOfWeek(getSelectedDay(), firstDayOfWeekJavaStandard, false);
      this.lastDayOfWeekNavigation = Utility.getDateWithLastPossibleTime(lastDayOfWeekNavigation);
      // Midnight of that same last day is the starting point before stepping back.
      firstDayOfWeekNavigation = Utility.getDateWithNoTimeElapsed(lastDayOfWeekNavigation);
      // The first day is the start of the week's last day minus six calendar days. Calendar
      // arithmetic keeps the result on midnight even when a daylight-saving change falls inside
      // that week, and the line after it normalises the result again.
      Calendar firstDayCalendar = Calendar.getInstance();
      firstDayCalendar.setTime(firstDayOfWeekNavigation);
      firstDayCalendar.add(Calendar.DAY_OF_MONTH, -6);
      this.firstDayOfWeekNavigation = firstDayCalendar.getTime();
      firstDayOfWeekNavigation = Utility.getDateWithNoTimeElapsed(firstDayOfWeekNavigation);
    }
  }

  /**
   * Drops the selected and previous day but keeps the selected month. clearMonthSelection also
   * clears the month.
   */
  private void clearDaySelection() {
    monthCalendarSelectedDay = null;
    monthCalendarPreviousSelectedDay = null;
  }

  @Override
  public boolean hasSelectedDay() {
    return monthCalendarSelectedDay != null;
  }

  @Override
  public boolean isNavigatingInWeek() {
    // Both conditions are needed: the week navigation setting and a selected day.
    return isWeekNavigation() && hasSelectedDay();
  }

  @Override
  public Date getSelectedDay() {
    return monthCalendarSelectedDay;
  }

  private void clearMonthSelection() {
    monthCalendarSelectedMonth = null;
    monthCalendarSelectedDay = null;
    monthCalendarPreviousSelectedDay = null;
  }

  @Override
  public void evPreviousMonthInMonthCalendar() {
    Calendar calendar = Calendar.getInstance();
    // Mirrors evNextMonthInMonthCalendar. From 31 March, Calendar.add lands on the last day of
    // February.
    calendar.setTime(getMonthCalendarsCurrentMonth());
    calendar.add(Calendar.MONTH, -1);
    monthCalendarSelectedMonth = calendar.getTime();
    clearDaySelection();
    setIsNextMonthEvent(true);
  }

  @Override
  public void evReturnToTodaysMonth() {
    // This branch drops the day selection and the browsed week first when the month calendar is
    // shown, month navigation is off, or this is the notification widget. The else branch below
    // then clears the month too, so one call returns to today. initSettings always leaves month
    // navigation off.
    if(monthCalendarShow || ! navigationEnableMonthNavigation || isNotificationWidget()) {
      monthCalendarSelectedDay = null;
      firstDayOfWeekNavigation = null;
      lastDayOfWeekNavigation = null;
      monthCalendarPreviousSelectedDay = null;
    }
    // A day is still selected here only when the month calendar is hidden and month navigation was
    // switched on through its setter. One call then drops just the day and keeps the month, and a
    // second call clears the month.
    if(monthCalendarSelectedDay != null) {
      // reset to today but show month again
      monthCalendarSelectedDay = null;
      monthCalendarPreviousSelectedDay = null;
    }
    else{
      monthCalendarSelectedMonth = null;
      setIsNextMonthEvent(true);
    }

  }

  @Override
  public Long getStartDateInMillis() {
    // Delegates with includeCompletedEvents false.
    return getStartDateInMillis(false);
  }

  @Override
  public Long getStartDateInMillis(boolean includeCompletedEvents) {
    // Navigating starts the window at midnight on the first day of the shown month, whatever day
    // was clicked.
    if ( ! isMonthCalendarInTodaysMonth()) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(getMonthCalendarsCurrentMonth());
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      Date firstOfMonth = Utility.getDateWithNoTimeElapsed(calendar.getTime());
      return firstOfMonth.getTime();
    }

    // From here on nothing is selected, so the completed-events getters return their stored
    // values.
    if (isShowCompletedEvents()) {
      // Worked example: with a 30 minute duration at 00:10, now minus 30 minutes is 23:40
      // yesterday, so the max yields today's midnight. At 14:00 the same duration yields 13:30.
      if (getShowCompletedEventsDuration() > 0) {
        // use max to avoid showing completed events from yesterday
        return Math.max(new Date().getTime() - TimeUnit.MINUTES.toMillis(getShowCompletedEventsDuration()),
            Utility.getDateWithNoTimeElapsed(new Date()).getTime());
      } else {
        // Completed events shown without a duration: the whole of today from midnight.
        return Utility.getDateWithNoTimeElapsed(new Date()).getTime();
      }
    } else {
      // Completed events hidden: the window starts now, so anything that already ended is left
      // out.
      return new Date().getTime();
    }
  }

  @Override
  public boolean isModernMonthCalendar() {
    // Needs initSettings to have set monthCalendarType. Otherwise equals is called on null and
    // throws.
    return monthCalendarType.equals(MonthCalendarType.Modern.toString());
  }

  @Override
  public Map<String, String> getAllWidgetSettings() {
    // Returns the live map, so changes by the caller are seen by the next initSettings.
    return allWidgetSettings;
  }

  @Override
  public void setAllWidgetSettings(Map<String, String> widgetSettings) {
    // Replaces only the map reference. Nothing is parsed again until initSettings runs.
    this.allWidgetSettings = widgetSettings;
  }

  @Override
  public int getSpaceBetweenListitems() {
    return spaceBetweenListitems;
  }

  @Override
  public int getDefaultSpaceBetweenListitems() {
    // The checks run in order and the last match wins. Single-line layout gives 1 dp even with an
    // item background, a background alone gives the constant spacing, and otherwise the spacing is
    // 1.5 dp. Needs context set.
    int spaceBetweenListitems = Utility.dpToPx(this.context, 1.5f);
    if ((listitemBackgroundEnabled)) {
      spaceBetweenListitems = Utility.dpToPx(this.context, Constants.LISTITEM_BACKGROUND_SPACING_IN_DP);
    }
    if(useSinglelineLayout) {
      spaceBetweenListitems = Utility.dpToPx(this.context, 1.0f);
    }
    return spaceBetweenListitems;
  }

  private void setExpireDateForAllDayEvents() {
    // Reads the key itself rather than the field. The stored value is a time of day in
    // milliseconds after midnight, and -1 (no value) becomes 10 hours, that is 10:00.
    long expireTimestamp = Long.valueOf(
        SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowAllDayEventsNotAfterTimeInMillis, "-1")
    );

    if (expireTimestamp == -1) {
      expireTimestamp = TimeUnit.HOURS.toMillis(10);
    }

    // Example: 37,800,000 ms gives hour 10 and leaves 1,800,000 ms, which is minute 30, so today's
    // 10:30:00.000 is stored. Seconds inside the stored value are dropped.
    int hour = (int) TimeUnit.MILLISECONDS.toHours(expireTimestamp);
    long minuteWithHoursRemoved = expireTimestamp - TimeUnit.HOURS.toMillis(hour);
    int minute = (int) TimeUnit.MILLISECONDS.toMinutes(minuteWithHoursRemoved);

    Calendar calendar = Calendar.getInstance();
    // Uses today's date, so the timestamp has to be recomputed for each new day. updateEvents does
    // that when the day of year changes.
    calendar.setTime(new Date());
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    // Overwrites the raw offset initSettings read just before the call, so the field holds the
    // absolute form once initSettings returns.
    this.showAllDayEventsNotAfterTimeInMillis = calendar.getTimeInMillis();
  }

  @Override
  public boolean noPictureAsProfilePicture() {
    // All four profile-picture predicates compare the same mode string.
    // "show_placeholder_icon_if_no_profile_picture" satisfies both showProfilePicture and
    // canShowDefaultIconAsProfilePicture, while "hide" satisfies only this one. disableProSettings
    // sets "hide" for non-pro widgets.
    return contactEventsShowProfilePicture.equals("hide");
  }

  @Override
  public boolean showProfilePicture() {
    return this.contactEventsShowProfilePicture.equals("show_profile_picture") ||
        this.contactEventsShowProfilePicture.equals("show_placeholder_icon_if_no_profile_picture");
  }

  @Override
  public boolean onlyDefaultIconAsProfilePicture() {
    // True only for the plain placeholder mode, not for the mode that falls back to it when a
    // picture is missing.
    return this.contactEventsShowProfilePicture.equals("show_placeholder_icon");
  }

    @Override
    public boolean canShowDefaultIconAsProfilePicture() {
        return contactEventsShowProfilePicture.equals("show_placeholder_icon") ||
                contactEventsShowProfilePicture.equals("show_placeholder_icon_if_no_profile_picture");
    }

    @Override
    public boolean adaptToDarkMode() {
        // Refreshes isProVersion as a side effect, so a call from the constructor already leaves
        // that field set before initSettings runs.
        isProVersion = checkForProVersion();

        // Defaults to true only for the notification widget on API 29 or later. A stored
        // AdaptToDarkMode value overrides that default.
        Boolean adaptToDarkModeDefault = getAppWidgetId() == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION && Build.VERSION.SDK_INT >= 29;
        boolean adaptToDarkModeUserSelected = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AdaptToDarkMode, adaptToDarkModeDefault.toString()));
        // Even a stored true has no effect unless the widget is pro or is the notification widget.
        return (isProVersion || isNotificationWidget()) && adaptToDarkModeUserSelected;
    }

    @Override
    public boolean disableToastsForSyncAndRefresh() {
        return disableToastsForSyncAndRefresh;
    }

    @Override
    public void invertColorsOfConfig(Map<String, String> allWidgetSettings) {
        // Both guards must pass, dark mode on the device and adaptToDarkMode. Otherwise the map is
        // left untouched.
        if (!Utility.isDarkMode(context)) {
            return;
        }
        if (!adaptToDarkMode()) {
            return;
        }
        List<String> settingsToSkip = new ArrayList<>();
        settingsToSkip.add("ContactEventsSourceColor");
        settingsToSkip.add("TasksSourceColor");
        // Writes inverted values back through Map.Entry.setValue, so the caller's map itself
        // changes, and a second call would invert the already inverted values again.
        for (Map.Entry<String, String> widgetIdentifierSetting : allWidgetSettings.entrySet()) {
            // Targets keys whose lowercase form contains "color", skipping keys that contain the
            // BadgeNow identifier or either source-color identifier. Task and contact source
            // colors therefore keep their stored values.
            if (widgetIdentifierSetting.getKey().toLowerCase().contains("color") &&
                    !widgetIdentifierSetting.getKey().contains(GeneralLayoutElements.BadgeNow.getIdentifier()) &&
                    !widgetIdentifierSetting.getKey().contains(Settings.ContactEventsSourceColor.getIdentifier()) &&
                    !widgetIdentifierSetting.getKey().contains(Settings.TasksSourceColor.getIdentifier())){
                try {
                    // A value that is not an int throws NumberFormatException. The empty catch
                    // swallows it and leaves that entry unchanged.
                    int color = Integer.parseInt(widgetIdentifierSetting.getValue());
                    int invertedColor = Utility.invertColor(color);
                    widgetIdentifierSetting.setValue(String.valueOf(invertedColor));
                    // A base panel color that inverts to pure black is stored as rgb(33, 33, 33)
                    // instead.
                    if (widgetIdentifierSetting.getKey().contains(GeneralLayoutElements.BasePanel.getIdentifier()) &&
                            invertedColor == Color.BLACK) {
                        widgetIdentifierSetting.setValue(String.valueOf(Color.rgb(33, 33, 33)));
                    }
                } catch (Exception e) {}
            }
        }
    }

    protected boolean checkForProVersion() {
        // Protected, so a subclass can answer differently. Both adaptToDarkMode and initSettings
        // call it.
        return Utility.isProVersion(context, appWidgetId);
    }

    /**
     * Needs context, appWidgetId and allWidgetSettings set. Later steps depend on earlier ones:
     * showWeeks comes before the display-mode predicates, scaling before sizes, and headerStyle
     * before the header rows. Paddings are built near the end and disableProSettings overrides
     * last. An unparsable numeric string makes Integer.valueOf, Long.valueOf or Float.valueOf
     * throw NumberFormatException, and nothing here catches it.
     */
    @Override
    public void initSettings() {
        isProVersion = checkForProVersion();

        // A 0 in the general store means no first-open date exists yet, so one is created and the
        // current time is used for this instance.
        String firstOpenTime = SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.GeneralFirstOpenDate, "0");
        this.appFirstOpenedDateInMillis = Long.valueOf(firstOpenTime);
        if (appFirstOpenedDateInMillis == 0) {
            Utility.createFirstOpenDate(context);
            this.appFirstOpenedDateInMillis = new Date().getTime();
        }

        eventFilterEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.EventFilterEnabled, "false"));
        // Filters load only when enabled on a pro widget. Otherwise eventFilter keeps its contents
        // and the two navigation flags keep their defaults. The text is lowercased before it is
        // split on newlines, one filter per entry.
        if (eventFilterEnabled && isProVersion) {
            String stringToSet = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.EventFilterContains, "");
            Set<String> filterContains = Utility.stringToSet(stringToSet.toLowerCase(), "", "\n");
            for (String filterEntry : filterContains) {
                eventFilter.add(new EventFilter(filterEntry, EventFilter.FilterType.Contains));
            }

            stringToSet = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.EventFilterExactMatch, "");
            filterContains = Utility.stringToSet(stringToSet.toLowerCase(), "", "\n");
            for (String filterEntry : filterContains) {
                eventFilter.add(new EventFilter(filterEntry, EventFilter.FilterType.ExactMatch));
            }

            eventFilterDisableWhileNavigating = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.EventFilterDisableWhileNavigating, "true"));
            eventFilterKeepInMonthCalendar = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.EventFilterKeepInMonthCalendar, "false"));
        }

        hideAllDayText = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideAllDayText, "false"));
        headerAbbreviateMonth = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AbbreviateMonth, "false"));
        headerAbbreviateWeekday = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AbbreviateWeekday, "false"));
        showAllDayEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowAllDayEvents, "true"));
        showOnlyNextOccurrence = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.RepeatingEventsShowOnlyNextOccurrence, "false"));
        // With all-day events hidden there is nothing to expire, so this flag is false.
        showAllDayEventsNotAfter = showAllDayEvents && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowAllDayEventsNotAfter, "false"));
        showAllDayEventsNotAfterTimeInMillis = Long.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowAllDayEventsNotAfterTimeInMillis, String.valueOf(TimeUnit.HOURS.toMillis(10))));
        setExpireDateForAllDayEvents();

        hasTaskSubscription = Utility.hasTaskAccess(context);

        // Rounded pixel values of small dp dimensions, cached so later layout math reuses them.
        oneDP = Math.round(context.getResources().getDimension(R.dimen.general_one_dp));
        twoDP = Math.round(context.getResources().getDimension(R.dimen.general_two_dp));
        threeDP = Math.round(context.getResources().getDimension(R.dimen.general_three_dp));
        fourDP = Math.round(context.getResources().getDimension(R.dimen.general_four_dp));
        fiveDP = Math.round(context.getResources().getDimension(R.dimen.general_five_dp));
        // Read before the sizes that multiply by it. A scaling of 1.25 turns a stored height of 40
        // into 50.
        scaling = Float.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.Scaling, "1.0"));

        paddingWhenBordered = Math.round(context.getResources().getDimension(R.dimen.widget_padding_when_border));

        showWeeks = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowWeeks, CalendarSettingsGeneral.PresentationMode.DAYS.toString());

        listitemBackgroundEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBackgroundEnabled, Constants.LISTITEM_BACKGROUND_ENABLED));
        // Event-only backgrounds need a background, agenda mode, and neither inline agenda mode.
        // Outside those the flag is false even when stored true.
        listitemBackgroundEventOnly = listitemBackgroundEnabled && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemEventOnly, Constants.LISTITEM_EVENT_ONLY));
        listitemBackgroundEventOnly = listitemBackgroundEventOnly && (isAgendaDisplayMode() && !isInlineAgendaDisplayMode() && !isInlineAgendaSingleLineDisplayMode());
        // The three view ids follow the event-only flag and choose the second set of background,
        // border and wrapper views when it is on. disableProSettings resets two of them for
        // non-pro widgets.
        listitemBackgroundElement = listitemBackgroundEventOnly ? R.id.item_background2 : R.id.item_background;
        listitemBackgroundBorderElement = listitemBackgroundEventOnly ? R.id.item_background2_border : R.id.item_background_border;
        paddingWrapperElement = listitemBackgroundEventOnly ? R.id.padding_wrapper2 : R.id.padding_wrapper;

        // Each option needs the one before it: dividing needs a background, and extra space needs
        // dividing.
        listitemsDivide = listitemBackgroundEnabled && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemDivide, Constants.LISTITEM_DIVIDE));
        listitemsIncreaseSpaceBetweenListitems = listitemsDivide && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemIncreaseSpaceBetweenListitems, Constants.LISTITEM_INCREASE_SPACE_BETWEEN_LISTITEMS));

        // The border is enabled only when items are divided and its color has non-zero alpha.
        // Without division all three border values are reset.
        if (listitemsDivide) {
            listitemBorderColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBorderColor, String.valueOf(Color.TRANSPARENT)));
            listitemBorderColorUseSourceCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBorderColorUseSourceCalendarColor, String.valueOf(Boolean.FALSE)));
            listitemBorderEnabled = Utility.getAlpha(listitemBorderColor) != 0;
        } else {
            listitemBorderEnabled = false;
            listitemBorderColor = Color.TRANSPARENT;
            listitemBorderColorUseSourceCalendarColor = false;
        }

        // Single-line layout is detected from a suffix inside the mode string. Right-aligned
        // details and the end-time option are possible only with it.
        useSinglelineLayout = showWeeks.contains(Constants.SINGLE_LINE_SUFFIX);
        detailsRightAligned = useSinglelineLayout && showWeeks.contains(Constants.DETAILS_RIGHT_ALIGN_KEY);
        singleLineModeShowEndTime = useSinglelineLayout && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.SingleLineModeShowEndDate, String.valueOf(Constants.SINGLE_LINE_MODE_SHOW_END_TIME)));
        agendaDayIncreasePadding = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayIncreasePadding, Constants.AGENDA_DAYS_INCREASE_PADDING));

        agendaDayAlignToLeft = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayAlignLeft, Constants.AGENDA_DAYS_ALIGN_TO_LEFT));

        // Agenda day paddings start from dimensions and are adjusted step by step below. Order
        // matters, because the swap for left alignment exchanges whatever the earlier steps
        // produced.
        agendaDayPaddingTop = 0;
        agendaDayPaddingBottom = 0;
        agendaDayPaddingLeft = Math.round(context.getResources().getDimension(R.dimen.agenda_day_padding_left));
        agendaDayPaddingRight = Math.round(context.getResources().getDimension(R.dimen.agenda_day_padding_right));

        agendaDayUseBigDayNumberStyle = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayStyle, "false"));

        // Blur is never on for the notification widget id, whatever is stored.
        blurredBackground = appWidgetId != Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.BlurredBackground, "false"));
        blurredBackgroundRadius = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.BlurredBackgroundRadius, "15"));

        disableToastsForSyncAndRefresh = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.DisableToastsForSyncAndRefresh, "false"));

        // listitem background
        if (listitemBackgroundEnabled && listitemBackgroundEventOnly) {
            // Event-only backgrounds halve the right agenda padding. Integer division drops an odd
            // pixel.
            agendaDayPaddingRight = agendaDayPaddingRight / 2;
        }

        // Inline AGENDA VIEW
        if (isInlineAgendaDisplayMode()) {
            // Inline agenda never uses left alignment, so the swap below is skipped for it, and it
            // always gets the left icon.
            agendaDayAlignToLeft = false;
        }
        agendaDayIconId = agendaDayAlignToLeft ? R.drawable.ic_calendar_icon_left : R.drawable.ic_calendar_icon;
        if (isInlineAgendaDisplayMode()) {
            agendaDayIconId = R.drawable.ic_calendar_icon_left;
        }

        // Without item backgrounds, left alignment sets the right padding to the widget's side
        // padding before the swap moves it to the left.
        if (!listitemBackgroundEnabled && agendaDayAlignToLeft) {
            agendaDayPaddingRight = Math.round(context.getResources().getDimension(R.dimen.widget_left_right_padding));
        }

        if (agendaDayIncreasePadding) {
            // The extra amount is added on the right before the swap, so with left alignment it
            // ends up on the left.
            agendaDayPaddingRight += Math.round(context.getResources().getDimension(R.dimen.agenda_day_padding_right_additional));
        }
        // Worked example: left L and right R from dimens, left alignment and no background give
        // right = widget padding W. The swap then yields left W and right L.
        if (agendaDayAlignToLeft && !isInlineAgendaDisplayMode()) {
            int tmp = agendaDayPaddingLeft;
            agendaDayPaddingLeft = agendaDayPaddingRight;
            agendaDayPaddingRight = tmp;
        }

        // Big day number style drops the left padding and sets the header icon padding to three
        // times fourDP. Otherwise headerIconPadding keeps its int default of 0.
        if (isAgendaDayUseBigDayNumberStyle()) {
            agendaDayPaddingLeft = 0;
            headerIconPadding = fourDP + fourDP + fourDP;
        }

        // Four task sources are read independently. Any one enables tasks, but only three of them
        // require syncing: with the offline source alone, isTaskSyncRequired stays false.
        boolean googleTasksEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksEnabled, String.valueOf(Constants.TASKS_ENABLED)));
        boolean yourCalendarWidgetTasksEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksEnabledYCW, String.valueOf(Constants.TASKS_ENABLED)));
        boolean yourCalendarWidgetOfflineTasksEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksEnabledYCWOffline, String.valueOf(Constants.TASKS_ENABLED)));
        boolean microsoftTasksEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksEnabledMicrosoft, String.valueOf(Constants.TASKS_ENABLED)));
        tasksEnabled = googleTasksEnabled || yourCalendarWidgetTasksEnabled || microsoftTasksEnabled || yourCalendarWidgetOfflineTasksEnabled;
        isTaskSyncRequired = googleTasksEnabled || yourCalendarWidgetTasksEnabled || microsoftTasksEnabled;

        // Without task access, tasks are turned off except for preview widget ids.
        if (!hasTaskSubscription && !Utility.isPreviewWidget(appWidgetId)) {
            tasksEnabled = false;
        }

        // The GOOGLE entry is always put, from the TasksAccounts setting. The two local providers
        // get their own provider name as the single value, and MICROSOFT only gets an entry when a
        // non-empty account name is stored.
        tasksAccounts = new HashMap<>();
        tasksAccounts.put(TaskContract.TASK_PROVIDER.GOOGLE.toString(), Utility.resolveAccountNames(
                context, Utility.stringToSet(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksAccounts, "-1"), "-1"))
        );
        if (yourCalendarWidgetTasksEnabled) {
            Set<String> isLocalDatabaseValue = new HashSet<>();
            isLocalDatabaseValue.add(TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET.toString());
            tasksAccounts.put(TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET.toString(), isLocalDatabaseValue);
        }
        if (yourCalendarWidgetOfflineTasksEnabled) {
            Set<String> isLocalDatabaseValue = new HashSet<>();
            isLocalDatabaseValue.add(TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET_OFFLINE.toString());
            tasksAccounts.put(TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET_OFFLINE.toString(), isLocalDatabaseValue);
        }
        if (microsoftTasksEnabled) {
            String accountName = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksAccountsMicrosoft, "");
            if (!accountName.isEmpty()) {
                Set<String> accountNameSet = new HashSet<>();
                accountNameSet.add(accountName);
                tasksAccounts.put(TaskContract.TASK_PROVIDER.MICROSOFT.toString(), accountNameSet);
            }
        }

        if (tasksAccounts.isEmpty() && !Utility.isPreviewWidget(appWidgetId)) {
            tasksEnabled = false;
        }

        // Package overrides, sync interval, lists, source color and the due-date option are read
        // only with tasks enabled. Otherwise taskAppPackage stays null and the earlier lists and
        // interval remain.
        if (tasksEnabled) {
            taskAppPackage = new HashMap<>();
            boolean hasGoogleTasksTaskApp = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksOpenOtherApp, "false"));
            if (hasGoogleTasksTaskApp) {
                taskAppPackage.put(TaskContract.TASK_PROVIDER.GOOGLE.toString(), SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksOpenOtherAppAppPackage, "com.google.android.apps.tasks"));
            }
            boolean hasMicrosoftTasksTaskApp = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksOpenOtherAppMicrosoft, "false"));
            if (hasMicrosoftTasksTaskApp) {
                taskAppPackage.put(TaskContract.TASK_PROVIDER.MICROSOFT.toString(), SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksOpenOtherAppAppPackageMicrosoft, "com.microsoft.todos"));
            }
            tasksSyncInterval = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksSyncInterval, String.valueOf(Constants.TASKS_SYNC_INTERVAL)));
            // tasksLists becomes a mutable union of the list ids of each enabled source. The
            // offline source contributes the app name as its list.
            tasksLists = new HashSet<>();
            if (googleTasksEnabled) {
                tasksLists.addAll(Utility.stringToSet(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksLists, "-1"), "-1"));
            }
            if (yourCalendarWidgetTasksEnabled) {
                tasksLists.addAll(Utility.stringToSet(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksListsYCW, "-1"), "-1"));
            }
            if (yourCalendarWidgetOfflineTasksEnabled) {
                tasksLists.addAll(Utility.stringToSet(context.getString(R.string.app_name), "-1"));
            }
            if (microsoftTasksEnabled) {
                tasksLists.addAll(Utility.stringToSet(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksListsMicrosoft, "-1"), "-1"));
            }
            tasksSourceColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksSourceColor, String.valueOf(Constants.CONTACT_EVENTS_SOURCE_COLOR)));
            tasksShowOnlyTasksWithDueDate = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksOnlyWithDueDate, "false"));
        }
        // Read whether or not tasks are enabled.
        tasksSyncButton = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksSyncButtonShow, "false"));

        contactEventsEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ContactEventsEnabled, String.valueOf(Constants.CONTACT_EVENTS_ENABLED)));
        contactEventsSourceColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ContactEventsSourceColor, String.valueOf(Constants.CONTACT_EVENTS_SOURCE_COLOR)));
        contactEventsShowProfilePicture = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ContactEventsProfilePictures, String.valueOf(Constants.CONTACT_EVENTS_PROFILE_PICTURE));

        listitemBackgroundColorTodayUseSourceCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListitemBackgroundTodayUseSourceCalendarColor, Constants.LISTITEM_BACKGROUND_TODAY_USE_SOURCE_CALENDAR_COLOR));
        listitemBackgroundColorUseSourceCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListitemBackgroundUseSourceCalendarColor, Constants.LISTITEM_BACKGROUND_USE_SOURCE_CALENDAR_COLOR));
        listitemBackgroundColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBackgroundColor, Constants.LISTITEM_BACKGROUND_COLOR));
        listitemBackgroundColorAgendaDay = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBackgroundColorAgendaDay, Constants.LISTITEM_BACKGROUND_COLOR_AGENDA_DAY));
        listitemBackgroundColorToday = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBackgroundColorToday, Constants.LISTITEM_BACKGROUND_COLOR_TODAY));
        // Following today's settings copies both current values from today. Otherwise both are
        // read separately with today's values as defaults, so an unset key still matches today.
        listitemBackgroundColorCurrentUseTodaysSettings = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBackgroundColorCurrentUseTodaySettings, Constants.LISTITEM_BACKGROUND_COLOR_CURRENT_USE_TODAY_SETTINGS));

        if (!listitemBackgroundColorCurrentUseTodaysSettings) {
            listitemBackgroundColorCurrent = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBackgroundColorCurrent, String.valueOf(listitemBackgroundColorToday)));
            listitemBackgroundColorCurrentUseSourceCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListitemBackgroundCurrentUseSourceCalendarColor, String.valueOf(listitemBackgroundColorTodayUseSourceCalendarColor)));
        } else {
            listitemBackgroundColorCurrent = listitemBackgroundColorToday;
            listitemBackgroundColorCurrentUseSourceCalendarColor = listitemBackgroundColorTodayUseSourceCalendarColor;
        }

        listitemHideWidgetBackground = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListitemHideWidgetBackround, Constants.LISTITEM_HIDE_WIDGET_BACKGROUND));
        // Heights and radius are multiplied by scaling and rounded, so with scaling 1.5 a stored
        // 40 becomes 60. The inline agenda day height defaults to listitemHeight, which is already
        // scaled here, and that default is multiplied by scaling once more.
        listitemHeight = Math.round(scaling * Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListitemHeight, Constants.LISTITEM_HEIGHT)));
        listitemInlineAgendaDayHeight = Math.round(scaling * Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayBackgroundHeight, String.valueOf(listitemHeight))));
        listitemBorderRadius = Math.round(scaling * Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListitemBorderRadius, Constants.LISTITEM_BORDER_RADIUS)));

        // Extra space between agenda days is never used in the simple mode.
        increaseSpaceBetweenDifferentAgendaDays = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.IncreaseSpaceBetweenDifferentAgendaDays, "true")) && !isSimpleDisplayMode();
        String defaultDayDistance = isInlineAgendaDisplayMode() ? "15" : "10";
        // The distance is read in dp, converted to pixels, then scaled. The default is 15 dp for
        // inline agenda and 10 dp otherwise, so 10 dp at density 2 with scaling 1.2 gives 24 px.
        spaceBetweenDifferentAgendaDays = Math.round(scaling * Utility.dpToPx(context, Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.IncreaseSpaceBetweenDifferentAgendaDaysSpace, defaultDayDistance))));
        spaceBetweenListitems = getDefaultSpaceBetweenListitems();

        // A background without division draws items as one block, so the gap between them is 0.
        if (!listitemsDivide && listitemBackgroundEnabled) {
            spaceBetweenListitems = 0;
        }
        // Dividing with extra space adds twoDP to both gaps.
        if (listitemBackgroundEnabled && listitemsDivide && listitemsIncreaseSpaceBetweenListitems) {
            spaceBetweenListitems += twoDP;
            spaceBetweenDifferentAgendaDays += twoDP;
        }

        showCalendarColorType = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowCalendarColor, "off");
        // Older stored values "true" and "false" are mapped to "line_round_borders" and "off". The
        // shape predicates later match the mapped string by prefix.
        if (showCalendarColorType.equals("true")) {
            showCalendarColorType = "line_round_borders";
        } else if (showCalendarColorType.equals("false")) {
            showCalendarColorType = "off";
        }

        showCalendarColor = !showCalendarColorType.equals("off");
        // Round edges are set only when the type mentions round_borders. Otherwise the field keeps
        // its prior value.
        if (showCalendarColorType.contains("round_borders")) {
            showCalendarColorUseRoundEdges = true;
        }
        showCalendarColorBigIndicator = showCalendarColorType.contains("_big");

        widget_padding_left_right = Math.round(context.getResources().getDimension(R.dimen.widget_left_right_padding));
        widget_padding_right = Math.round(context.getResources().getDimension(R.dimen.widget_right_padding));
        // Header type "none" counts as both invisible and compact. smallHeader and headerWithIcon
        // further down read the same setting.
        invisibleHeader = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HeaderType, "normal").equals("none");
        compactHeader = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HeaderType, "normal").equals("compact");
        if (invisibleHeader) {
            compactHeader = true;
        }
        notification_widget_padding_right = Math.round(context.getResources().getDimension(R.dimen.widget_right_padding_notification));
        notification_widget_padding_left = Math.round(context.getResources().getDimension(R.dimen.widget_left_padding_notification));
        // A simple-mode widget without a header gets threeDP + twoDP more left notification
        // padding.
        if (isSimpleDisplayMode() && invisibleHeader) {
            notification_widget_padding_left += threeDP + twoDP;
        }

        showDayCountdown = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowDayCount, "false"));
        hideRemainingTimeCount = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideRemainingTimeCountOnCurrentEvents, "false"));
        hideTimeCountForSoonUpcomingEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideTimeCountForSoonHappeningEvents, "false"));
        agendaDayRepeatAgendaDate = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayRepeatAgendaDate, Constants.AGENDA_DAYS_REPEAT_AGENDA_DATE));
        agendaDayCaptionBackgroundEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayBackgroundEnabled, "false"));
        showTimeCountForTodaysEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowTimecountForToday, "false"));
        // Hiding the count for soon upcoming events overrides the option to show it for today's
        // events.
        if (hideTimeCountForSoonUpcomingEvents) {
            showTimeCountForTodaysEvents = false;
        }
        // The event range can only be shown in the multi-line agenda mode.
        agendaDayShowRangeOfEvent = isAgendaDisplayMode() && !isAgendaSinglelineDisplayMode() && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayShowRangeOfEvent, Constants.AGENDA_DAYS_SHOW_RANGE_OF_EVENT));
        agendaDayUppercase = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDaysUppercase, "false"));

        // Notification-only options are parsed only for the notification widget id. Other ids get
        // all five notification flags false.
        if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            this.amountOfItemsBeforeBigNotificationLayout = 0;

            String showNotificationPreference = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Off.toString());
            this.showWidgetAsNotification = !showNotificationPreference.equals(PreferenceShowNotificationWidget.Off.toString());
            this.showWidgetAsNotificationOnHighPriority = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.WidgetNotificationPriority, Boolean.FALSE.toString()));
            // The mode string decides two flags: anything but Off shows the notification, and
            // IfNotEmpty also asks for a non-empty list. Lockscreen-only needs high priority as
            // well.
            this.showWidgetAsNotificationOnlyIfNotEmpty = showNotificationPreference.equals(PreferenceShowNotificationWidget.IfNotEmpty.toString());
            this.widgetNotificationOnlyOnLockscreen = showWidgetAsNotificationOnHighPriority && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.WidgetNotificationOnlyOnLockscreen, Constants.NOTIFICATION_WIDGET_LOCKSCREEN_ONLY.toString()));
            widgetNotificationTransparentIcon = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.WidgetNotificationTransparentIcon, Boolean.FALSE.toString()));
        } else {
            this.showWidgetAsNotification = false;
            this.widgetNotificationOnlyOnLockscreen = false;
            this.widgetNotificationTransparentIcon = false;
            this.showWidgetAsNotificationOnlyIfNotEmpty = false;
            this.showWidgetAsNotificationOnHighPriority = false;
        }

        headerStyle = SettingsManager.getInstance().loadSetting(allWidgetSettings, UIElements.TodayDateIcon);

        disableScrolling = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.DisableScrolling, "false"));

        headerSize = Float.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HeaderSize, "1.0"));
        headerUppercase = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HeaderUppercase, "false"));
        // When the header style sets neither bold nor typeface, the HeaderBold option maps to the
        // medium sans-serif typeface. An explicit style wins over it.
        if (headerStyle.bold(false) == null && headerStyle.typeface(false) == null) {
            if (Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HeaderBold, String.valueOf(Constants.HEADER_BOLD)))) {
                headerStyle.setTypeface("sans-serif-medium");
            }
        }

        showEventLocation = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowEventLocation, "true"));
        showEventDescription = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowEventDescription, "false"));
        sourceCalendars = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.SourceCalendars, "");
        // Defaults are 99 events and a 30-day timeframe.
        maxNumberOfEvents = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MaxNumberOfEvents, "99"));
        relevantTimeframeInDays = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.RelevantTimeFrameInDays, "30"));

        basePanel = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.BasePanel);
        defaultTitleSettings = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.Title);
        defaultDetailSettings = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.AppointmentDetails);

        badgeCurrentEvent = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.BadgeNow, GeneralLayoutElements.AppointmentDetails);
        badgeSoonEvent = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.BadgeToday, GeneralLayoutElements.AppointmentDetails);
        badgeUseCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.UseBadgesColorFromCalendar, "false"));
        badgeBorderRadius = Utility.dpToPx(context, Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.BadgesBorderRadius, String.valueOf(Constants.BADGE_DEFAULT_RADIUS))));
        // The radius is converted from dp to pixels first, and 0 stays 0, giving square badges.
        badgeRoundBadge = badgeBorderRadius != 0;
        badgeBordered = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.BadgeBordered, String.valueOf(Constants.BADGE_BORDERED)));
        badgeBorderedSoonUpcoming = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.BadgeBorderedForSoonUpcoming, String.valueOf(Constants.BADGE_BORDERED)));
        useBadge = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.UseBadges, "true"));
        useBadgeSoonUpcoming = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.UseBadgesForSoonUpcoming, "true"));

        titleUseCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TitleUseCalendarColorGeneral, "false"));
        // Each per-state title color flag defaults to the general one. Setting only the general
        // option therefore applies it to all four states.
        titleUseCalendarColorNow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TitleUseCalendarColorNow, String.valueOf(titleUseCalendarColor)));
        titleUseCalendarColorToday = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TitleUseCalendarColorToday, String.valueOf(titleUseCalendarColor)));
        titleUseCalendarColorTomorrow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TitleUseCalendarColorTomorrow, String.valueOf(titleUseCalendarColor)));
        titleUseCalendarColorCompleted = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TitleUseCalendarColorCompleted, String.valueOf(titleUseCalendarColor)));

        hideNoEventsHint = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideNoEventsHint, "false"));
        hideMultiDayEventCount = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideMultiDayEventCounter, "false"));
        splitMultiDayEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.SplitMultiDayEvents, "false"));
        hideInvisibleSettingsArea = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideInvisibleSettingsArea, "false"));
        // Month navigation is always off after initSettings. Only its setter can turn it on, which
        // changes how evReturnToTodaysMonth behaves.
        navigationEnableMonthNavigation = false;

        hidePreferenceIcon = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HidePreferenceIcon, "false"));
        // Widget ids at or below PREVIEW_WIDGET_ID_RANGE hide the preference icon whatever is
        // stored.
        if (this.appWidgetId <= Constants.PREVIEW_WIDGET_ID_RANGE) {
            hidePreferenceIcon = true;
        }

        widgetBorderColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.WidgetBorderColor, String.valueOf(Constants.DEFAULT_WIDGET_BORDER_COLOR)));
        // The notification widget never has a border color, so hasWidgetBorderColor is false for
        // it here.
        if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            widgetBorderColor = Color.TRANSPARENT;
        }
        hasWidgetBorderColor = !Utility.isTransparent(widgetBorderColor);

        // The same stored value is split into its alpha and the color with alpha removed, kept in
        // two fields.
        iconColorAlpha = Utility.getAlpha(Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ColorOfIcons, String.valueOf(Constants.DEFAULT_ICON_COLOR))));
        iconColorSolid = Utility.removeAlpha(Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ColorOfIcons, String.valueOf(Constants.DEFAULT_ICON_COLOR))));

        separatorColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, SimpleLayoutSettings.SeparatorColor, String.valueOf(Color.rgb(170, 170, 170))));

        // Copies the header style's font color. The header rows below take their font color from
        // it.
        todayDateColor = headerStyle.fontColor();

        // Any header type other than "normal" counts as small, and "three_columns" adds the icon.
        smallHeader = !SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HeaderType, "normal").equals("normal");
        headerWithIcon = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HeaderType, "normal").equals("three_columns");

        hideAddEventButton = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideAddEventIcon, Boolean.FALSE.toString()));
        // Read only with tasks enabled, and then the default is 0, a value for which
        // isAlwaysCreateEvent and isAlwaysCreateTask are both false. Without tasks the field keeps
        // its default of 1.
        if (tasksEnabled) {
            addEventButtonAction = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AddEventAction, "0"));
        }
        todayDateIcon = SettingsManager.getInstance().loadSetting(allWidgetSettings, UIElements.TodayDateDateInIcon);

        // The three header rows start from empty settings and take bold, typeface, scale and color
        // from headerStyle and todayDateIcon. Later changes to headerStyle do not reach them.
        headerFirstRow = SettingsManager.createEmptySettings(GeneralLayoutElements.EmptySettings);
        headerSecondRow = SettingsManager.createEmptySettings(GeneralLayoutElements.EmptySettings);
        headerMonthCalendar = SettingsManager.createEmptySettings(GeneralLayoutElements.EmptySettings);

        todayDateIcon.setBold(headerStyle.bold());
        headerFirstRow.setBold(headerStyle.bold());
        headerSecondRow.setBold(headerStyle.bold());
        headerMonthCalendar.setBold(headerStyle.bold());

        todayDateIcon.setTypeface(headerStyle.typeface());
        headerFirstRow.setTypeface(headerStyle.typeface());
        headerSecondRow.setTypeface(headerStyle.typeface());
        headerMonthCalendar.setTypeface(headerStyle.typeface());

        // Example: a date icon scale of 1.2 and a header size of 1.5 give 1.8 for all three rows.
        // A missing icon scale counts as 1.
        double scaleValue = todayDateIcon.scale != null ? todayDateIcon.scale.doubleValue() : 1;
        scaleValue = scaleValue * getHeaderSize();
        headerFirstRow.setScale(scaleValue);
        headerSecondRow.setScale(scaleValue);
        headerMonthCalendar.setScale(scaleValue);

        headerFirstRow.setFontColor(getTodayDateColor());
        headerSecondRow.setFontColor(getTodayDateColor());
        headerMonthCalendar.setFontColor(getTodayDateColor());

        // Base font sizes are 14, 22 and 18. The simple mode enlarges the second row to 28, a
        // small header sets both rows to 16, and the simple mode wins when both apply.
        headerFirstRow.setFontSize(14);
        headerSecondRow.setFontSize(22);
        headerMonthCalendar.setFontSize(18);

        if (isSimpleDisplayMode()) {
            headerSecondRow.setFontSize(28);
        } else if (isSmallHeader()) {
            headerFirstRow.setFontSize(16);
            headerSecondRow.setFontSize(16);
        }

        showWeekEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowWeeksEvents, "true"));
        weekNumber = context.getString(R.string.general_week_number_short);
        // Eight dp converted to pixels, used around badges.
        paddingForBadge = Utility.convertDiptoPix(context, 8);
        leftPaddingInPx = 0;

        roundCorners = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.RoundCorners, "true"));
        backgroundCornersRadius = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.BackgroundBorderRadius, String.valueOf(Constants.BACKGROUND_DEFAULT_RADIUS)));
        // Replaces the RoundCorners value read just above: only a non-zero background radius
        // counts.
        roundCorners = backgroundCornersRadius != 0;

        titleUseDefaultNow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, SimpleLayoutSettings.TitleUseDefaultForNow, "true"));
        titleUseDefaultToday = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, SimpleLayoutSettings.TitleUseDefaultForToday, "true"));
        titleUseDefaultTomorrow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, SimpleLayoutSettings.TitleUseDefaultForTomorrow, "true"));
        titleUseDefaultCompleted = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, SimpleLayoutSettings.TitleUseDefaultForCompleted, "false"));
        detailsUseDefaultNow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, SimpleLayoutSettings.DetailsUseDefaultForNow, "true"));
        detailsUseDefaultToday = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, SimpleLayoutSettings.DetailsUseDefaultForToday, "true"));
        detailsUseDefaultTomorrow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, SimpleLayoutSettings.DetailsUseDefaultForTomorrow, "true"));
        detailsUseDefaultCompleted = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, SimpleLayoutSettings.DetailsUseDefaultForCompleted, "false"));

        dateFormat = Utility.getDateFormat(context);

        // Simple single-line mode strips one pattern letter: every "M" when details are
        // right-aligned, otherwise every "E". Double spaces are then collapsed and the ends
        // trimmed, so "EEE, d MMM" with right alignment becomes "EEE, d".
        if (isSimpleSingleDisplayMode()) {
            dateFormat = detailsRightAligned ? new SimpleDateFormat(dateFormat.toPattern().replaceAll("M", "").replaceAll("  ", " ").trim()) : new SimpleDateFormat(dateFormat.toPattern().replaceAll("E", "").replaceAll("  ", " ").trim());
        }

        timeShowOnTop = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimeShowOnTop, "false"));
        // Single-line layout never shows the time on top.
        if (useSinglelineLayout) {
            timeShowOnTop = false;
        }
        timeShowLeadingZero = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimeShowLeadingZero, "false"));
        // The time format is chosen once here. setTimeShowLeadingZero later does not rebuild it.
        timeFormat = timeShowLeadingZero ? Utility.getTimeFormatWithLeadingZero(context) : Utility.getTimeFormat(context);
        simpleDateFormat = Utility.getDateFormatWithoutDay(context);

        weekSettings = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.WeekInformation);
        // This read goes through context and appWidgetId instead of allWidgetSettings, so colors
        // inverted in the map by invertColorsOfConfig are not applied to it.
        weekBackgroundColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.WeekInformationBackgroundColor, String.valueOf(Constants.DEFAULT_WEEK_BACKGROUND_COLOR)));

        showCompletedEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowCompletedEvents, "false"));
        showCompletedEventsDuration = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowCompletedEventsDuration, "0"));
        // A duration is kept only when completed events are shown.
        if (!showCompletedEvents) {
            showCompletedEventsDuration = 0;
        }
        showDeclinedEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowDeclinedEvents, "true"));
        showAttendeeStatus = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowAttendeeStatus, "false"));

        showTodayTomorrowInsteadOfDate = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowTodayTomorrowInsteadOfDate, "true"));
        // The big day number style drops the today and tomorrow words outside the inline and
        // simple modes.
        if (isAgendaDayUseBigDayNumberStyle() && !isInlineAgendaDisplayMode() && !isSimpleDisplayMode()) {
            showTodayTomorrowInsteadOfDate = false;
        }
        showAgendaDaysWithoutEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowAgendaDaysWithoutEvents, "false"));

        // inline agenda specific caption settings
        showInlineAgendaDaysSeparator = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowInlineAgendaDaysSeparator, String.valueOf(true)));
        inlineAgendaCaptionShortDay = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.InlineAgendaCaptionShortDay, String.valueOf(false)));
        inlineAgendaCaptionShortMonth = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.InlineAgendaCaptionShortMonth, String.valueOf(false)));
        inlineAgendaCaptionShowMonth = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.InlineAgendaCaptionShowMonth, String.valueOf(true)));

        String maxLinesFromSetting = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AllowMultilineTitle, "1");
        maxLinesForTitle = Integer.valueOf(Utility.convertValueOfMultilineSetting(maxLinesFromSetting));
        maxLinesFromSetting = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AllowMultilineDetails, "1");
        maxLinesForDetails = Integer.valueOf(Utility.convertValueOfMultilineSetting(maxLinesFromSetting));

        String firstDayOfWeekString = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.FirstDayOfWeek, "2");
        // Default "2". A non-numeric value throws NumberFormatException here.
        firstDayOfWeek = Integer.valueOf(firstDayOfWeekString);

        progressbarSettings = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.ProgressBar);
        // Converts the unscaled dp font size to pixels and stores it back into the same settings
        // object. transparentText then copies that pixel size with a transparent color.
        progressbarSettings.setFontSize(Utility.dpToPx(context, progressbarSettings.fontSizeUnscaled()));
        progressbarEnable = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ProgressBarEnable, "false"));
        progressbarUseCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ProgressBarUseCalendarColor, "false"));

        transparentText = SettingsManager.createEmptySettings(GeneralLayoutElements.ProgressBar);
        transparentText.setFontSize(progressbarSettings.fontSize());
        transparentText.setFontColor(Color.TRANSPARENT);

        // Default -1 when nothing is stored.
        showNotificationsInMinutes = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowNotifications, "-1"));

        isApi30OrLater = Build.VERSION.SDK_INT >= 30;
        // The default comes from a device check in Utility. API 30 or later forces the flag false,
        // and initPadding then sets the notification side padding to 0.
        widgetNotificationNoLeftRightPadding = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.WidgetNotificationUseLeftRightPadding, String.valueOf(!Utility.isXiaomi())));
        if (isApi30OrLater) {
            widgetNotificationNoLeftRightPadding = false;
        }
        persistentNotification = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.PersistentNotification, "false"));

        // Three cases: single-line days mode without big day numbers, the big day number style,
        // and any other mode. In the last case one day-on-top format serves both the current and
        // other months.
        if (showWeeks.startsWith(CalendarSettingsGeneral.PresentationMode.DAYS_SINGLE_LINE.toString()) && !isAgendaDayUseBigDayNumberStyle()) {
            dateFormatForDay = Utility.getDateFormatForDaysInline(context, false);
            dateFormatForDayOtherMonth = Utility.getDateFormatForDaysInline(context, Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayShowMonth, "false")));
        } else if (isAgendaDayUseBigDayNumberStyle()) {
            dateFormatForDay = Utility.getDateFormatForDaysBigDay(context, false);
            dateFormatForDayOtherMonth = Utility.getDateFormatForDaysBigDay(context, true);
        } else {
            dateFormatForDay = Utility.getDateFormatForDaysDayOnTop(context);
            dateFormatForDayOtherMonth = dateFormatForDay;
        }
        dateFormatForDayRange = Utility.getDateFormatForDaysRange(context);
        dateFormatForDayRangeSameDay = Utility.getDateFormatForDaysWithRangeInSameMonth(context, true);

        dateInformationInDayModeSettings = SettingsManager.getInstance().loadSetting(allWidgetSettings, SimpleLayoutElements.DateInformationForDayMode);

        // Defaults to the font color of the day-mode date style, so today's day color matches it
        // unless set.
        dateInformationInDayModeSettingsTodayDayColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayTodayDateColor, String.valueOf(dateInformationInDayModeSettings.fontColor())));

        // Example: scaling 1, 75 dp at density 2 (150 px) and a width factor of 1.2 give 180. The
        // double product is truncated to int.
        day_info_absolute_width = (int) (this.scaling * Utility.dpToPx(context, 75) * Double.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.CalendarDayInformationWidthScaling, "1.0")));

        agendaDayUseBigDayShowMonth = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayShowMonth, "false"));

        // Only the big day style outside the inline and simple modes reads these values. The block
        // also forces left alignment and clears the right padding, the increased padding, the
        // range and the today/tomorrow text, overriding what was read earlier.
        if (isAgendaDayUseBigDayNumberStyle() && !isInlineAgendaDisplayMode() && !isSimpleDisplayMode()) {
            agendaDayUseBigDayNumberBackgroundShow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayBackgroundShow, "false"));
            agendaDayUseBigDayNumberBackgroundRoundShape = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayBackgroundRoundShape, "true"));
            int value = Math.round(this.scaling * Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayWidth, "29")));
            // Example: scaling 1 and the default 29 at density 3 give 87 px, halved by integer
            // division to 43.
            agendaDayUseBigDayNumberWidth = Utility.dpToPx(context, value) / 2;
            agendaDayUseBigDayNumberBackgroundColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayBackgroundColor, String.valueOf(Constants.ACCENT_COLOR)));
            agendaDayUseBigDayTextSize = Math.round(this.scaling * Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayTextSize, "14")));
            agendaDayUseBigDayTextColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayTextColor, String.valueOf(dateInformationInDayModeSettingsTodayDayColor)));

            agendaDayPaddingRight = 0;
            agendaDayAlignToLeft = true;
            agendaDayIncreasePadding = false;
            agendaDayShowRangeOfEvent = false;
            showTodayTomorrowInsteadOfDate = false;
        }

        monthCalendarType = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarType, MonthCalendarType.Modern.toString());

        monthCalendarShow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarShowMonthCalendar, Boolean.FALSE.toString()));
        monthCalendarCaptionsUppercase = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarCaptionsUppercase, Boolean.FALSE.toString()));
        monthCalendarShowIndicatorsOfPastEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarKeepIndicatorsOfCompletedEvents, Constants.MONTH_CALENDAR_KEEP_PAST_EVENT_INDICATORS));
        monthCalendarGroupEventIndicators = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarGroupEventIndicators, "true"));
        monthCalendarShowIndicatorsOfNeighborMonth = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarShowIndicatorsOfNeighborMonth, Constants.MONTH_CALENDAR_SHOW_INDICATORS_OF_NEIGHBOR_MONTH));
        hideNavigationIcons = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideNavigationIcons, String.valueOf(Constants.HIDE_NAVIGATION_BUTTONS)));
        // The notification widget never gets an invisible navigation button, and neither does a
        // widget with hidden navigation icons.
        isInvisibleNavigationButton = !isNotificationWidget() && !hideNavigationIcons && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.NavigationInvisibleNavigationButton, "false"));

        // Reinitialising drops any navigation, so the widget shows today's month again.
        monthCalendarSelectedMonth = null;
        monthCalendarSelectedDay = null;
        monthCalendarPreviousSelectedDay = null;

        todayDay = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.MONTH_CALENDAR_DAY_TODAY);

        // Month calendar styles load only when it is visible. Otherwise most are nulled, the
        // current week color becomes gray and the row height 0, while calendarDaysWeekend keeps
        // its earlier value.
        if (isMonthCalendarVisible()) {
            monthCalendarHighlightEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarHighlightEnabled, "false"));
            monthCalendarHighlightShowTasks = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarHighlightShowTasks, "false")) && tasksEnabled;
            monthCalendarHighlightShowContacts = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarHighlightShowContacts, "false")) && contactEventsEnabled;
            // The default is the whole color value Color.argb(75, 0, 0, 0), stored as is without
            // extracting its alpha byte.
            monthCalendarHighlightAlpha = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarHighlightTransparency, String.valueOf(Color.argb(75, 0, 0, 0))));
            monthCalendarHighlightSourceCalendars = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarHighlightSourceCalendars, "-1");

            calendarDays = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.MONTH_CALENDAR_DAY);
            calendarDaysOtherMonth = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.MONTH_CALENDAR_DAY_OF_OTHER_MONTH);
            calendarDaysWeekend = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.MONTH_CALENDAR_DAYS_OF_WEEKEND);
            // A weekend style without its own background color gets the default weekend
            // background.
            if (calendarDaysWeekend.backgroundColor(false) == null) {
                calendarDaysWeekend.setBackgroundColor(Constants.DEFAULT_WEEKEND_BACKGROUND);
            }
            monthCalendarDaysOfWeekend = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarDaysOfWeekend, Constants.DEFAULT_WEEKEND_DAYS_KEYS);
            calendarRowHeight = Utility.convertDiptoPix(context, scaling * Float.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarRowHeight, Constants.MONTH_CALENDAR_ROW_HEIGHT_DEFAULT)));
            weekNumbers = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.MONTH_CALENDAR_WEEK_NUMBERS);
            weekdaysCaption = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.MONTH_CALENDAR_WEEKDAYS_CAPTION);
            colorOfCurrentWeek = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarCurrentWeekColor, String.valueOf(0)));
            monthCalendarTodayDateHighlightColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarTodaysDateHighlightColor, String.valueOf(Constants.ACCENT_COLOR)));
            monthClassicEventIndicatorColorAlpha = Utility.getAlpha(Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarClassicEventIndicatorColor, String.valueOf(Constants.DEFAULT_MONTH_EVENT_INDICATOR_COLOR))));
            monthClassicEventIndicatorColorSolid = Utility.removeAlpha(Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarClassicEventIndicatorColor, String.valueOf(Constants.DEFAULT_MONTH_EVENT_INDICATOR_COLOR))));
            monthCalendarShowWeekNumbers = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarShowWeekNumbers, Boolean.FALSE.toString()));
            monthCalendarGridColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarGridColor, String.valueOf(Constants.DEFAULT_GRID_COLOR)));
            monthCalendarGridShow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarShowGrid, Boolean.TRUE.toString()));

            monthCalendarRoundShapeForToday = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarRoundShapeForSelectedDayBackground, Boolean.FALSE.toString()));
            // The round shape for today is kept only for the Modern calendar type.
            if (!this.monthCalendarType.equals(MonthCalendarType.Modern.toString())) {
                monthCalendarRoundShapeForToday = false;
            }
        } else {
            calendarDays = null;
            calendarDaysOtherMonth = null;
            weekNumbers = null;
            weekdaysCaption = null;
            colorOfCurrentWeek = Color.GRAY;
            monthCalendarShowWeekNumbers = false;
            calendarRowHeight = 0;
        }

        // Week navigation needs no month calendar and a mode other than simple.
        isWeekNavigation = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.NavigationEnableWeekNavigation, "false")) && !isMonthCalendarShow() && !isSimpleDisplayMode();

        timelineEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimelineEnabled, Constants.TIMELINE_ENABLED));

        // The notification widget never shows the timeline.
        if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            timelineEnabled = false;
        }

        // The agenda day's hour grid reads the timeline styles for its "now" marker and events, timeline shown or not.
        timeline = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.Timeline);
        // Each initSettings call reloads both styles, so the scaling further down is applied to
        // fresh values and never twice.
        timelineEvent = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.TimelineEvent);

        // LayoutDefaultValues fills defaults into the two loaded style objects in place.
        LayoutDefaultValues.timeline(timeline);
        LayoutDefaultValues.timelineEvent(timelineEvent);

        // The selection was just cleared, so isTimelineEnabled sees a widget that is not
        // navigating. On a first run the hide and only-in-navigation flags still hold false, so
        // the result equals timelineEnabled.
        if (isTimelineEnabled()) {
            timelineOnlyInNavigation = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimelineOnlyInNavigation, "false"));
            timelineHideIfNoActiveEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimelineHideIfNotEvents, "true"));

            timelineNavigationStartTimeInMillis = Long.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimelineNavigationStartTime, String.valueOf(TimeUnit.HOURS.toMillis(9))));

            Float timelineScaling = Float.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimelineScaling, String.valueOf(Constants.TIMELINE_SCALING)));

            // Scales multiply: a stored scale of 1.0 and a timeline scaling of 0.8 give 0.8 for
            // both styles.
            timeline.setScale(timeline.scale() * timelineScaling);
            timelineEvent.setScale(timelineEvent.scale() * timelineScaling);
            timelineCurrentTimeIndicatorColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimelineCurrentTimeIndicatorColor, String.valueOf(Constants.TIMELINE_CURRENT_TIME_INDICATOR_COLOR)));
        }

        eventPositionEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.EventPositionEnabled, Constants.EVENT_POSITION_ENABLED));
        eventPositionColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.EventPositionColor, String.valueOf(Constants.EVENT_POSITION_COLOR)));
        eventPositionHideOnRunningEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.EventPositionHideOnRunningEvents, "false"));
        // Splits the stored color into alpha and solid color. The order matters, because the alpha
        // is taken before the color field is replaced.
        eventPositionColorAlpha = Utility.getAlpha(eventPositionColor);
        eventPositionColor = Utility.removeAlpha(eventPositionColor);

        textPaddingLeft = 0;

        // Left text padding applies only with item backgrounds. Simple layouts get 4 dp, inline
        // agenda modes 2 dp and event-only backgrounds 7 dp, each plus half the border radius.
        // Example: event-only with radius 10 gives 7 + 5 = 12 dp, converted to pixels.
        if (listitemBackgroundEnabled) {
            // background only behind the event in the agenda mode
            boolean listitemBackgroundEventOnlyAdapted = listitemBackgroundEnabled && listitemBackgroundEventOnly;
            if (isSimpleLayout()) {
                if (listitemBackgroundEnabled) {
                    textPaddingLeft = Utility.dpToPx(context, 4 + listitemBorderRadius / 2);
                } else {
                    textPaddingLeft = Utility.dpToPx(context, 4);
                }
            } else if (isInlineAgendaDisplayMode() || isInlineAgendaSingleLineDisplayMode() || listitemBackgroundEventOnlyAdapted) {
                int staticPadding = 2;
                if (listitemBackgroundEventOnlyAdapted) {
                    staticPadding = 7;
                }
                if (listitemBackgroundEnabled) {
                    textPaddingLeft = Utility.dpToPx(context, staticPadding + listitemBorderRadius / 2);
                } else {
                    textPaddingLeft = Utility.dpToPx(context, staticPadding);
                }
            }
        }

        detectDuplicateEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.DetectDuplicateEvents, "false"));

        if (isMonthCalendarVisible()) {
            // Rounded day cells default to true only with item backgrounds, no round shape for
            // today, a positive radius and no visible grid. A stored value overrides that default.
            Boolean monthCalendarRoundedCalendarDaysDefault = isListitemBackgroundEnabled() &&
                    !isMonthCalendarRoundShapeForToday() &&
                    getListitemBorderRadius() > 0 &&
                    (!isMonthCalendarGridShow() || Utility.isTransparent(getMonthCalendarGridColor()));

            monthCalendarRoundedCalendarDays = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarRoundedCalendarDays, monthCalendarRoundedCalendarDaysDefault.toString()));
        }

        // Paddings are built once every flag they read is final, and disableProSettings runs last
        // so its resets win over everything parsed above.
        initPadding();

        disableProSettings();
    }

    @Override
    public boolean hasListitemBorderColor() {
        // Reports the flag derived in initSettings, not the color. disableProSettings forces it
        // false for non-pro widgets.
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
     * Protected, so a subclass can change the reset. For a non-pro, non-preview widget it
     * overwrites restricted options with fixed values, whatever initSettings read. Pro and preview
     * widgets keep their parsed values.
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
            // A new empty set replaces the reference, so a set obtained earlier from
            // getEventFilter keeps its entries.
            eventFilter = new HashSet<>();
            // Changes the progress bar style object in place, so holders of that reference see the
            // accent color.
            progressbarSettings.setFontColor(Constants.ACCENT_COLOR);
            agendaDayUseBigDayNumberBackgroundColor = Constants.ACCENT_COLOR;
            agendaDayUseBigDayShowMonth = false;
            agendaDayUseBigDayTextSize = 16;
            contactEventsShowProfilePicture = "hide";
            contactEventsSourceColor = Constants.CONTACT_EVENTS_SOURCE_COLOR;
            monthCalendarRoundShapeForToday = false;

            // disableTimelineSettings touches timelineEvent only while timelineEnabled is true.
            disableTimelineSettings();
            monthCalendarGroupEventIndicators = true;

            // The notification widget keeps its choice to hide the all-day text.
            if (!isNotificationWidget()) {
                this.hideAllDayText = false;
            }
            this.agendaDayCaptionBackgroundEnabled = false;
            this.singleLineModeShowEndTime = false;
            this.listitemsIncreaseSpaceBetweenListitems = false;
            this.showAllDayEventsNotAfter = false;
            this.timelineNavigationStartTimeInMillis = TimeUnit.HOURS.toMillis(9);
            this.listitemBackgroundEventOnly = false;
            this.listitemBackgroundElement = R.id.item_background;
            // listitemBackgroundEventOnly was set false two lines above, so this always picks
            // R.id.padding_wrapper.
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

            // Sets the default pixel row height even when the month calendar is hidden and
            // initSettings had stored 0.
            calendarRowHeight = Utility.dpToPx(context, Integer.valueOf(Constants.MONTH_CALENDAR_ROW_HEIGHT_DEFAULT));
            monthCalendarGridColor = Constants.DEFAULT_GRID_COLOR;
            monthClassicEventIndicatorColorAlpha = Utility.getAlpha(Constants.DEFAULT_MONTH_EVENT_INDICATOR_COLOR);
            monthClassicEventIndicatorColorSolid = Utility.removeAlpha(Constants.DEFAULT_MONTH_EVENT_INDICATOR_COLOR);

            // Non-pro widgets always report a widget border color.
            hasWidgetBorderColor = true;
        }
    }

    /**
     * Protected, and a no-op unless the timeline is enabled. It drops the calendar-color
     * background of timeline events in favour of the fixed default color.
     */
    protected void disableTimelineSettings() {
        if (timelineEnabled) {
            timelineEvent.setBackgroundUseSourceCalendarColor(false);
            timelineEvent.setBackgroundColor(Constants.TIMELINE_EVENT_BACKGROUND_COLOR);
        }
    }


    /**
     * Builds four Padding objects from scratch, so paddings handed out earlier are not updated. It
     * reads flags from initSettings and must run after them.
     */
    private void initPadding() {
        // && binds tighter than ||, so this is (background and hidden widget background) or
        // notification widget, and for the notification widget it is always true.
        boolean setPaddingOnItem = listitemBackgroundEnabled && listitemHideWidgetBackground || isNotificationWidget();
        int widgetLeftRightPadding = Math.round(context.getResources().getDimension(R.dimen.widget_left_right_padding));
        int widgetLeftRight2Padding = Math.round(context.getResources().getDimension(R.dimen.widget_right_padding_notification));
        // While this flag is false the notification side padding is 0. initSettings forces it
        // false on API 30 or later.
        if (!widgetNotificationNoLeftRightPadding) {
            widgetLeftRight2Padding = 0;
        }

        // All four paddings start with the widget's side padding W left and right and nothing top
        // or bottom. The branches below replace or trim them.
        rootPadding = new Padding(widgetLeftRightPadding, 0, widgetLeftRightPadding, 0);
        listPadding = new Padding(widgetLeftRightPadding, 0, widgetLeftRightPadding, 0);
        toolbarPadding = new Padding(widgetLeftRightPadding, 0, widgetLeftRightPadding, 0);
        monthContainerPadding = new Padding(widgetLeftRightPadding, 0, widgetLeftRightPadding, 0);

        // With padding on the items, the root loses all padding, the list loses its sides and the
        // toolbar its right side.
        if (setPaddingOnItem) {
            rootPadding = new Padding(0, 0, 0, 0);
            listPadding.setLeftRightPadding(0);
            toolbarPadding.setRight(0);
            if (listitemHideWidgetBackground && !monthCalendarShow) {
                // With the widget background hidden and no month calendar, the toolbar's left side
                // grows by half the item radius, unless the header has an icon, which sets it to
                // 0. Example: W 16 and radius 12 give 22.
                toolbarPadding.setLeft(toolbarPadding.getLeft() + listitemBorderRadius / 2);
                if (headerWithIcon) {
                    toolbarPadding.setLeft(0);
                }

                if (isCalendarColorDotVisible()) {
                    defaultTitleSettings.fontSize().intValue();
                }

            }

        } else {
            // Padding not on the items: only the root keeps W, while list, toolbar and month
            // container get none.
            listPadding = new Padding(0, 0, 0, 0);
            toolbarPadding = new Padding(0, 0, 0, 0);
            monthContainerPadding = new Padding(0, 0, 0, 0);
        }

        // The notification widget puts the notification side padding, or 0 when it is off, on
        // list, toolbar and month container, and adds twoDP above and below the root.
        if (isNotificationWidget()) {
            listPadding.setLeftRightPadding(widgetLeftRight2Padding);
            toolbarPadding.setLeftRightPadding(widgetLeftRight2Padding);
            monthContainerPadding.setLeftRightPadding(widgetLeftRight2Padding);
            if (!setPaddingOnItem) {
                rootPadding.setLeftRightPadding(widgetLeftRight2Padding);
            }
            rootPadding.setTop(rootPadding.getTop() + twoDP);
            rootPadding.setBottom(rootPadding.getBottom() + twoDP);
        }

        // The simple mode replaces whatever the toolbar got above with 6 dp left and 8 dp right.
        if (isSimpleDisplayMode()) {
            toolbarPadding = new Padding(Utility.dpToPx(context, 6), 0, Utility.dpToPx(context, 8), 0);
        }

    }

    @Override
    public boolean isMonthCalendarVisible() {
        if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            return false;
        }
        return monthCalendarShow;
    }

    @Override
    public boolean isCalendarColorLineVisible() {
        // The three shape predicates match the type string by prefix, so "line_round_borders"
        // counts as a line.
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
        // Uses contains, so a mode string that embeds the DAYS name among other text still
        // matches.
        return showWeeks.contains(CalendarSettingsGeneral.PresentationMode.DAYS.toString());
    }

    @Override
    public boolean isAgendaSinglelineDisplayMode() {
        return showWeeks.contains(CalendarSettingsGeneral.PresentationMode.DAYS_SINGLE_LINE.toString());
    }

    @Override
    public boolean isInlineAgendaDisplayMode() {
        // True for both inline agenda variants. isInlineAgendaSingleLineDisplayMode singles out
        // the second.
        return showWeeks.contains(CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA.toString()) ||
                showWeeks.contains(CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA_SINGLE_LINE.toString());
    }

    @Override
    public boolean isInlineAgendaSingleLineDisplayMode() {
        return showWeeks.contains(CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA_SINGLE_LINE.toString());
    }


    @Override
    public boolean isSimpleDisplayMode() {
        // Tested with startsWith, while isSimpleSingleDisplayMode below uses contains.
        // isSimpleLayout accepts either.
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
     * Returns true when the event array was reloaded or trimmed. A forced call reloads at once.
     * Otherwise a new day of year resets the day's expiry state and navigation and reloads, and on
     * the same day only completed and expired all-day events are removed.
     */
    @Override
    public boolean updateEvents(boolean forceUpdate) {
        // Both flags are cleared on every call, so afterwards they describe only this call's
        // outcome.
        dayHasChanged = false;
        setEventsChanged(false);
        if (forceUpdate) {
            loadEvents();
            return true;
        }
        int currentDayOfYear = Utility.getDayOfYear();
        if (currentDayOfYear != dayOfLastUpdate) {
            dayOfLastUpdate = currentDayOfYear;
            // A new day allows the all-day expiry pass again and recomputes its timestamp for the
            // new date before events are loaded.
            this.allDayEventsRemoved = false;
            setExpireDateForAllDayEvents();
            // A date change also leaves any browsed month or day.
            clearMonthSelection();
            // Reload all events for new day
            loadEvents();
            dayHasChanged = true;
            return true;
        } else {
            // Same day: only a trimming pass, which reports whether anything was removed.
            if (cleanupTodaysEvents()) {
                setEventsChanged(true);
                return true;
            }
        }
        return false;
    }

    private boolean cleanupTodaysEvents() {
        // Nothing is trimmed before a first load, while navigating, or after the last pass found
        // nothing left that could expire.
        if (events == null ||
                isNavigating() || !isRegularCheckToRemoveCompletedEventsRequired()) {
            return false;
        }
        UpdateEventsResult updateEventsResult = deleteCompletedEvents();
        // Completed events are removed first. The all-day pass then counts its own removals, and
        // both counts are summed.
        int deletedEvents = updateEventsResult.getNumberOfDeletedEvents() + deleteTodaysAllDayExpiredEvents();
        if (deletedEvents > 0) {
            // If today lost all its events and empty agenda days are shown, a full widget update
            // is broadcast instead of compacting here, and false is returned with the nulled slots
            // still in the array.
            if (!updateEventsResult.isHasEventsToday() && showAgendaDaysWithoutEvents) {
                Utility.broadcastUpdateWidget(context, appWidgetId);
                return false;
            }
            // Otherwise the nulled slots are compacted and the cached views of the leading items
            // are dropped so they are rebuilt.
            createNewEventArray(deletedEvents);
            clearListItemCache();
            return true;
        }

        return false;
    }

    private boolean canSkipExpiringTodaysAllDayEvents() {
        // True when there is nothing to expire: the option is off, no events are loaded, all-day
        // events are hidden, or today's pass already ran.
        return (!showAllDayEventsNotAfter || events == null || !showAllDayEvents || allDayEventsRemoved);
    }

    /**
     * The 5 second margin in the time check lets an expiry up to 5 seconds ahead count as reached.
     * Only calendar events that are not tasks are examined.
     */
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
        // Marked as done before scanning, so the pass runs once per day even when it removes
        // nothing.
        allDayEventsRemoved = true;
        for (int i = 0; i < events.length; i++) {
            Event event = events[i];
            if (event instanceof TaskEvent) {
                continue;
            }
            if (!(event instanceof CalendarEvent)) {
                continue;
            }
            // The scan relies on today's events coming first: the first calendar event that is not
            // today ends it.
            if (!Utility.eventIsToday(event, currentDateTime)) {
                return numberOfDeletedEvents;
            }
            if (!event.isAllDay() || event instanceof PromotionEvent) {
                continue;
            }
            // Slots are set to null rather than removed. createNewEventArray compacts them.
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
        // With the notification widget switched off nothing is loaded and events stays null, so
        // each getEvents call tries again.
        if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION && !showWidgetAsNotification) {
            return;
        }

        boolean isExpired;

        // Pro widgets never count as expired. Others ask Utility whether the test phase has ended,
        // and the result is passed on to the accessor.
        if (Utility.isProVersion(context, appWidgetId)) {
            isExpired = false;
        } else {
            isExpired = Utility.isTestPhaseExpired(context);
        }

        loadEvents(isExpired);
    }

    private void loadEvents(boolean isExpired) {
        // Flags the events as changed before loading. setEvents then stores the array and resets
        // the per-day bookkeeping.
        setEventsChanged(true);

        if (hasSelectedDay()) {
            if (isWeekNavigation) {
                // A selected day with week navigation loads the browsed week through
                // CalendarSettingsOtherWeek.
                CalendarSettingsOtherWeek settings = new CalendarSettingsOtherWeek(context, appWidgetId);
                setEvents(new CalendarAccessor(context).getEvents(settings, isExpired));
            } else {
                CalendarSettings settings = new CalendarSettingsDaySelected(context, appWidgetId);
                // For a single selected day, multi-day splitting is turned on in this settings
                // object before loading. The loop keeps only events that begin on that day.
                settings.setSplitMultiDayEvents(true);

                Event[] loadedEvents = new CalendarAccessor(context).getEvents(settings, isExpired);
                List<Event> filteredEvents = new ArrayList<>();
                for (Event event : loadedEvents) {
                    if (Utility.datesAreOnSameDay(event.getBegin(), monthCalendarSelectedDay)) {
                        filteredEvents.add(event);
                    }
                }
                // If the accessor returned only the no-events placeholder and the filter dropped
                // it, the placeholder is put back so the list is not empty.
                if (filteredEvents.size() == 0 && loadedEvents.length == 1 && loadedEvents[0] instanceof NoEventsPlaceholderEvent) {
                    filteredEvents.add(loadedEvents[0]);
                }
                setEvents(filteredEvents.toArray(new Event[filteredEvents.size()]));
            }

        } else {
            // Without a selected day, a selected month or any timeframe other than the current
            // week uses the general settings. Only the current-week timeframe without navigation
            // uses CalendarSettingsCurrentWeek.
            CalendarSettings settings = (isNavigating() || relevantTimeframeInDays != CalendarSettings.RelevantTimeframe.CURRENT_WEEK.getValue()) ?
                    new CalendarSettingsGeneral(context, appWidgetId) :
                    new CalendarSettingsCurrentWeek(context, appWidgetId);
            setEvents(new CalendarAccessor(context).getEvents(settings, isExpired));
        }

    }

    private void clearListItemCache() {
        // Skipped when completed events are shown. The loop reads through getEvents, which loads
        // if events is null, but the caller has just compacted a non-null array.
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
     * Sets completed slots of today to null and reports how many, plus whether today still has
     * events. It also decides whether later regular checks are needed.
     */
    private UpdateEventsResult deleteCompletedEvents() {
        int numberOfDeletedEvents = 0;
        boolean hasTimedEventsLeft = false;
        boolean hasEventsToday = false;
        // The pass runs when completed events are hidden or shown for a limited time. With
        // completed events shown indefinitely it deletes nothing and reports no events today.
        if (!showCompletedEvents || getShowCompletedEventsDuration() > 0) {
            // Minutes become milliseconds in an int, which holds durations up to 35,791 minutes.
            int showCompletedEventsDuration = (int) TimeUnit.MINUTES.toMillis(getShowCompletedEventsDuration());
            for (int i = 0; i < events.length; i++) {
                Event event = events[i];
                if (event instanceof CalendarEvent) {
                    EventHappen when = event.when();
                    // Only today's part of the array is scanned. The first event marked Tomorrow
                    // or Later ends it.
                    if (when == EventHappen.Tomorrow || when == EventHappen.Later) {
                        break;
                    }
                    // Tasks count as today's events but are never removed here.
                    if (event instanceof TaskEvent) {
                        hasEventsToday = true;
                        continue;
                    }
                    // Example: an end of 10:00:40 is cut to 10:00:00, and with a 15 minute
                    // duration the event goes once the clock reaches 10:14:59, because of the one
                    // second margin.
                    long endTime = Utility.clearSeconds(event.getEnd()).getTime() + showCompletedEventsDuration;
                    if (endTime <= new Date().getTime() + 1000) {
                        events[i] = null;
                        numberOfDeletedEvents++;
                    } else {
                        // Overwritten by each surviving event, so after the loop it reflects the
                        // last surviving event of today.
                        hasTimedEventsLeft = !event.isAllDay();
                        hasEventsToday = true;
                    }
                }
            }
        }
        // Regular checks continue only while a timed event remains or the all-day expiry is still
        // pending.
        setRegularCheckToRemoveCompletedEventsRequired(hasTimedEventsLeft || !canSkipExpiringTodaysAllDayEvents());
        return new UpdateEventsResult(numberOfDeletedEvents, hasEventsToday);
    }

    private void createNewEventArray(int numberOfDeletedEvents) {
        // Marks the events as changed before rebuilding. The guard below returns early only when
        // more deletions were counted than the array has slots.
        setEventsChanged(true);
        if (events.length - numberOfDeletedEvents < 0) {
            return;
        }

        // When Utility.isEmpty reports the array empty, events becomes an empty array or a single
        // placeholder, depending on hideNoEventsHint, and the loop below rebuilds from that.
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
            // Consecutive day captions collapse to the later one, and a week divider replaces a
            // preceding divider or caption. A day whose events were all removed thus loses its
            // caption when another caption or divider follows. Example: [Caption Mon, Caption Tue,
            // Event] becomes [Caption Tue, Event].
            if (event instanceof DayCaptionEvent && lastEvent instanceof DayCaptionEvent) {
                newEventList.set(newEventList.size() - 1, event);
            } else if (event instanceof WeekDividerEvent && (lastEvent instanceof WeekDividerEvent || lastEvent instanceof DayCaptionEvent)) {
                newEventList.set(newEventList.size() - 1, event);
            } else {
                newEventList.add(event);
                // lastEvent moves only on an append, so after a replacement the type of the entry
                // that was replaced still decides the next comparison.
                lastEvent = event;
            }
        }
        events = new Event[newEventList.size()];
        events = newEventList.toArray(events);
        // Passing the compacted array through setEvents refreshes the timing derived from it and
        // turns the regular check back on.
        setEvents(events);
    }

    @Override
    public Event[] getEvents() {
        // Lazily loads on first access. The result can still be null when loadEvents returns
        // without loading.
        if (events == null) {
            loadEvents();
        }
        return events;
    }

    @Override
    public void setEvents(Event[] events) {
        // Every new array recomputes today's last end time and turns the trimming check back on. A
        // null array leaves that time at 0.
        this.events = events;
        setupTimeOfLastEventOfToday();
        setRegularCheckToRemoveCompletedEventsRequired(true);
    }

    /**
     * Keeps the end of the last of today's timed calendar events, in array order, that has not
     * ended yet. Tasks and all-day events are ignored, the scan stops at the first event not on
     * today, and the timeline-hidden flag is cleared as well.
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

            if (!Utility.eventIsToday(event, today))
                break;

            if (event.isAllDay() || event instanceof TaskEvent) {
                continue;
            }

            if (event.getEnd().getTime() >= today.getTime()) {
                lastEventOfToday = event;
            }
        }

        if (lastEventOfToday != null) {
            // Stored cut to the minute: an end of 17:45:30 becomes 17:45:00.
            timeInMillisOfLastEventOfToday = Utility.clearSeconds(lastEventOfToday.getEnd()).getTime();
        }
    }

    @Override
    public long getNextUpdateTimestampInMillis() {
        // Same field as getNextUpdateInMillis. The two accessor pairs are interchangeable.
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
        // True when today's part of the array, before the first calendar event not on today, holds
        // a calendar event that is not all-day. Events that already ended count too.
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
        // agendaDayShowRangeOfEvent already requires the multi-line agenda mode in initSettings,
        // but the mode test here also covers values set through setters.
        return agendaDayShowRangeOfEvent && !splitMultiDayEvents && isAgendaDisplayMode() && !isAgendaSinglelineDisplayMode();
    }

    private boolean setEventsChanged(boolean eventsChanged) {
        // Callers in this class ignore the returned value.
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
        // True only after the updateEvents call that detected a new day. isDayHasChanged reads the
        // same field.
        return this.dayHasChanged;
    }

    @Override
    public boolean isNextMonthEvent() {
        return nextMonthEvent;
    }

    @Override
    public boolean isMonthCalendarInTodayDate() {
        // Same condition as isNavigating being false, since both selections must be null.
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
        // True for an item background without division, the case where initSettings sets the item
        // gap to 0.
        return listitemBackgroundEnabled && !listitemsDivide;
    }

    @Override
    public int getMaxNumberOfEvents() {
        // Navigation lifts the stored limit to 9999 so a browsed month or day is not cut short.
        return isNavigating() ? 9999 : maxNumberOfEvents;
    }

    @Override
    public void setMaxNumberOfEvents(int maxNumberOfEvents) {
        this.maxNumberOfEvents = maxNumberOfEvents;
    }

    @Override
    public boolean isShowAllDayEventsNotAfter() {
        // All-day expiry never applies while navigating.
        return isNavigating() ? false : showAllDayEventsNotAfter;
    }

    @Override
    public boolean isNavigating() {
        // Amounts to "a day or a month is selected", since isMonthCalendarInTodaysMonth is false
        // exactly when either is set.
        return hasSelectedDay() || !isMonthCalendarInTodaysMonth();
    }

    @Override
    public boolean isShowCompletedEvents() {
        // Navigation always shows completed events, and getStartDateInMillis starts a browsed
        // month at its first midnight.
        return isNavigating() ? true : showCompletedEvents;
    }

    @Override
    public boolean isAlwaysCreateTask() {
        // Compares with 2. The value 0 read when tasks are enabled matches neither this nor
        // isAlwaysCreateEvent.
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
        // Equals isNavigating.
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

    /**
     * True only outside the simple mode and with the widget background hidden, in one of two
     * cases. Either the timeline is enabled with a non-transparent background, or the timeline is
     * off or non-transparent while items are neither divided nor event-only, the header is not
     * "none" and the base panel is non-transparent. It reads the raw timelineEnabled and
     * invisibleHeader fields, so navigation does not change the answer.
     */
    @Override
    public boolean headerAndTimelineShareSameBackground() {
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
        // A selected day always shows the time count, whatever is stored.
        return hasSelectedDay() ? false : hideTimeCountForSoonUpcomingEvents;
    }

    @Override
    public void setHideTimeCountForSoonUpcomingEvents(boolean hideTimeCountForSoonUpcomingEvents) {
        this.hideTimeCountForSoonUpcomingEvents = hideTimeCountForSoonUpcomingEvents;
    }

    private boolean hasActiveEventsInTimeline() {
        // Needs a recorded end time that has not passed yet. With 0, meaning no timed event today,
        // it is false.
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

    /**
     * Outside navigation and for non-preview ids, the hide option turns the timeline off when no
     * timed event of today is still running or ahead. Otherwise, with only-in-navigation on a
     * non-preview widget, it shows only while navigating. Example: timelineEnabled true,
     * only-in-navigation true and no navigation give false.
     */
    @Override
    public boolean isTimelineEnabled() {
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

    /**
     * Same hide rule as isTimelineEnabled, but it ignores timelineOnlyInNavigation, so it can be
     * true while the timeline is not shown.
     */
    @Override
    public boolean isTimelineNeedsTimeUpdate() {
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
        // Navigation ignores the duration, so getStartDateInMillis and deleteCompletedEvents never
        // apply it then.
        return isNavigating() ? 0 : showCompletedEventsDuration;
    }

    @Override
    public Set<EventFilter> getEventFilter() {
        // Returns the live set, so a caller that adds filters changes this instance.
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

    /**
     * taskAppPackage exists only when tasks were enabled at the last initSettings, and a provider
     * without an override maps to null.
     */
    @Override
    public String getTaskAppPackage(String taskSystem) {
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
        Set<String> tmp = new HashSet<>();

        for (Map.Entry<String, Set<String>> taskAccounts : tasksAccounts.entrySet()) {
            tmp.addAll(taskAccounts.getValue());
        }

        return tmp;
    }

    @Override
    public Set<String> getTasksLists() {
        // Returns the stored set, which is the immutable empty set until tasks are enabled.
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
        // Refreshed by adaptToDarkMode and by initSettings, so it reflects the last of those
        // calls.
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
        // Pixel value computed near the end of initSettings. It is 0 without item backgrounds.
        return textPaddingLeft;
    }

    @Override
    public void setTextPaddingLeft(int textPaddingLeft) {
        this.textPaddingLeft = textPaddingLeft;
    }

    @Override
    public boolean isRoundCorners() {
        // True when the background radius read in initSettings is non-zero.
        // setBackgroundCornersRadius does not update it.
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
        // Boxed value read straight from the settings store, so dark-mode inversion of the map
        // does not change it.
        return weekBackgroundColor;
    }

    @Override
    public void setWeekBackgroundColor(Integer weekBackgroundColor) {
        this.weekBackgroundColor = weekBackgroundColor;
    }

    @Override
    public SettingsManager.LayoutElementSettings getProgressbarSettings() {
        // Its font size is in pixels after initSettings, and disableProSettings recolors it for
        // non-pro widgets.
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
        // Derived from the type string in initSettings. Setting the type later does not update
        // this flag.
        return showCalendarColor;
    }

    @Override
    public void setShowCalendarColor(boolean showCalendarColor) {
        this.showCalendarColor = showCalendarColor;
    }

    @Override
    public String getShowCalendarColorType() {
        // Holds the normalized string, with the older "true" and "false" values already mapped.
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
        // True when the type string contains "_big".
        return showCalendarColorBigIndicator;
    }

	public void setShowCalendarColorBigIndicator(boolean showCalendarColorBigIndicator) {
		this.showCalendarColorBigIndicator = showCalendarColorBigIndicator;
	}

	public boolean isTitleUseDefaultNow() {
		// Defaults to true for now, today and tomorrow and false for completed, for both title and
		// details.
		return titleUseDefaultNow;
	}

	public void setTitleUseDefaultNow(boolean titleUseDefaultNow) {
		this.titleUseDefaultNow = titleUseDefaultNow;
	}

	public boolean isTitleUseDefaultToday() {
		return titleUseDefaultToday;
	}

	public void setTitleUseDefaultToday(boolean titleUseDefaultToday) {
		this.titleUseDefaultToday = titleUseDefaultToday;
	}

	public boolean isTitleUseDefaultTomorrow() {
		return titleUseDefaultTomorrow;
	}

	public void setTitleUseDefaultTomorrow(boolean titleUseDefaultTomorrow) {
		this.titleUseDefaultTomorrow = titleUseDefaultTomorrow;
	}

	public boolean isTitleUseDefaultCompleted() {
		return titleUseDefaultCompleted;
	}

	public void setTitleUseDefaultCompleted(boolean titleUseDefaultCompleted) {
		this.titleUseDefaultCompleted = titleUseDefaultCompleted;
	}

	public boolean isDetailsUseDefaultNow() {
		return detailsUseDefaultNow;
	}

	public void setDetailsUseDefaultNow(boolean detailsUseDefaultNow) {
		this.detailsUseDefaultNow = detailsUseDefaultNow;
	}

	public boolean isDetailsUseDefaultToday() {
		return detailsUseDefaultToday;
	}

	public void setDetailsUseDefaultToday(boolean detailsUseDefaultToday) {
		this.detailsUseDefaultToday = detailsUseDefaultToday;
	}

	public boolean isDetailsUseDefaultTomorrow() {
		return detailsUseDefaultTomorrow;
	}

	public void setDetailsUseDefaultTomorrow(boolean detailsUseDefaultTomorrow) {
		this.detailsUseDefaultTomorrow = detailsUseDefaultTomorrow;
	}

	public boolean isDetailsUseDefaultCompleted() {
		return detailsUseDefaultCompleted;
	}

	public void setDetailsUseDefaultCompleted(boolean detailsUseDefaultCompleted) {
		this.detailsUseDefaultCompleted = detailsUseDefaultCompleted;
	}

	public boolean isShowDeclinedEvents() {
		// Defaults to true, and non-pro widgets are always forced back to true.
		return showDeclinedEvents;
	}

	public void setShowDeclinedEvents(boolean show_declined_events) {
		this.showDeclinedEvents = show_declined_events;
	}

	public boolean isShowAttendeeStatus() {
		return showAttendeeStatus;
	}

	public void setShowAttendeeStatus(boolean show_attendee_status) {
		this.showAttendeeStatus = show_attendee_status;
	}

	public boolean isShowTodayTomorrowInsteadOfDate() {
		// Defaults to true but is forced off by the big day number style outside the inline and
		// simple modes.
		return showTodayTomorrowInsteadOfDate;
	}

	public void setShowTodayTomorrowInsteadOfDate(boolean show_today_tomorrow_instead_of_date) {
		this.showTodayTomorrowInsteadOfDate = show_today_tomorrow_instead_of_date;
	}

	public boolean isShowAgendaDaysWithoutEvents() {
		return showAgendaDaysWithoutEvents;
	}

	public void setShowAgendaDaysWithoutEvents(boolean showAgendaDaysWithoutEvents) {
		this.showAgendaDaysWithoutEvents = showAgendaDaysWithoutEvents;
	}

	public boolean isShowInlineAgendaDaysSeparator() {
		return showInlineAgendaDaysSeparator;
	}

	public void setShowInlineAgendaDaysSeparator(boolean showInlineAgendaDaysSeparator) {
		this.showInlineAgendaDaysSeparator = showInlineAgendaDaysSeparator;
	}

	public SimpleDateFormat getDateFormat() {
		// Hands out the shared SimpleDateFormat instance, which is not thread-safe, so concurrent
		// formatting needs outside coordination.
		return dateFormat;
	}

	public void setDateFormat(SimpleDateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public SimpleDateFormat getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(SimpleDateFormat timeFormat) {
		this.timeFormat = timeFormat;
	}

	public SimpleDateFormat getSimpleDateFormat() {
		return simpleDateFormat;
	}

	public void setSimpleDateFormat(SimpleDateFormat simpleDateFormat) {
		this.simpleDateFormat = simpleDateFormat;
	}

	public int getMaxLinesForTitle() {
		// Both line limits are forced to 1 for non-pro widgets.
		return maxLinesForTitle;
	}

	public int getMaxLinesForDetails() {
		return maxLinesForDetails;
	}

	public String getWeekNumber() {
		// Short week label taken from the app's string resources.
		return weekNumber;
	}

	public void setWeekNumber(String weekNumber) {
		this.weekNumber = weekNumber;
	}

	public int getLeftPaddingInPx() {
		// Always 0 after initSettings. Only the setter changes it.
		return leftPaddingInPx;
	}

	public void setLeftPaddingInPx(int leftPaddingInPx) {
		this.leftPaddingInPx = leftPaddingInPx;
	}

	public int getPaddingForBadge() {
		return paddingForBadge;
	}

	public void setPaddingForBadge(int paddingForBadge) {
		this.paddingForBadge = paddingForBadge;
	}

	public int getFirstDayOfWeek() {
		// Raw setting. Use the conversion in evCalendarDayClicked before comparing it with
		// java.util.Calendar constants.
		return firstDayOfWeek;
	}

	public void setFirstDayOfWeek(int firstDayOfWeek) {
		this.firstDayOfWeek = firstDayOfWeek;
	}

	public SettingsManager.LayoutElementSettings getDateInformationInDayModeSettings() {
		return dateInformationInDayModeSettings;
	}

	public void setDateInformationInDayModeSettings(SettingsManager.LayoutElementSettings dateInformationInDayModeSettings) {
		this.dateInformationInDayModeSettings = dateInformationInDayModeSettings;
	}

	public int getDateInformationInDayModeSettingsTodayDayColor() {
		return dateInformationInDayModeSettingsTodayDayColor;
	}

	public void setDateInformationInDayModeSettingsTodayDayColor(int dateInformationInDayModeSettingsTodayDayColor) {
		this.dateInformationInDayModeSettingsTodayDayColor = dateInformationInDayModeSettingsTodayDayColor;
	}

	public SimpleDateFormat getDateFormatForDay() {
		return dateFormatForDay;
	}

	public void setDateFormatForDay(SimpleDateFormat dateFormatForDay) {
		this.dateFormatForDay = dateFormatForDay;
	}

	public SimpleDateFormat getDateFormatForDayOtherMonth() {
		return dateFormatForDayOtherMonth;
	}

	public void setDateFormatForDayOtherMonth(SimpleDateFormat dateFormatForDayOtherMonth) {
		this.dateFormatForDayOtherMonth = dateFormatForDayOtherMonth;
	}

	public SimpleDateFormat getDateFormatForDayRange() {
		return dateFormatForDayRange;
	}

	public void setDateFormatForDayRange(SimpleDateFormat dateFormatForDayRange) {
		this.dateFormatForDayRange = dateFormatForDayRange;
	}

	public SimpleDateFormat getDateFormatForDayRangeSameDay() {
		return dateFormatForDayRangeSameDay;
	}

	public void setDateFormatForDayRangeSameDay(SimpleDateFormat dateFormatForDayRangeSameDay) {
		this.dateFormatForDayRangeSameDay = dateFormatForDayRangeSameDay;
	}

	public int getDay_info_absolute_width() {
		// Pixel width computed from scaling and the width factor in initSettings.
		return day_info_absolute_width;
	}

	public void setDay_info_absolute_width(int day_info_absolute_width) {
		this.day_info_absolute_width = day_info_absolute_width;
	}

	public String getShowWeeks() {
		// Every display-mode predicate reads this string on each call, but flags derived from it
		// in initSettings keep their old values until it runs again.
		return showWeeks;
	}

	public void setShowWeeks(String showWeeks) {
		this.showWeeks = showWeeks;
	}

	public String getSourceCalendars() {
		// Raw stored string, empty by default.
		return sourceCalendars;
	}

	public void setSourceCalendars(String sourceCalendars) {
		this.sourceCalendars = sourceCalendars;
	}

	public boolean isHidePreferenceIcon() {
		// Forced false for non-pro widgets and true for preview ids.
		return hidePreferenceIcon;
	}

	public void setHidePreferenceIcon(boolean hidePreferenceIcon) {
		this.hidePreferenceIcon = hidePreferenceIcon;
	}

	public boolean isHideNavigationIcons() {
		return hideNavigationIcons;
	}

	public void setHideNavigationIcons(boolean hideNavigationIcons) {
		this.hideNavigationIcons = hideNavigationIcons;
	}

	public boolean isNavigationEnableMonthNavigation() {
		// initSettings always stores false here.
		return navigationEnableMonthNavigation;
	}

	public void setNavigationEnableMonthNavigation(boolean navigationEnableMonthNavigation) {
		this.navigationEnableMonthNavigation = navigationEnableMonthNavigation;
	}

	public boolean isHideInvisibleSettingsArea() {
		return hideInvisibleSettingsArea;
	}

	public void setHideInvisibleSettingsArea(boolean hideInvisibleSettingsArea) {
		this.hideInvisibleSettingsArea = hideInvisibleSettingsArea;
	}

	public int getSeparatorColor() {
		// Defaults to rgb(170, 170, 170).
		return separatorColor;
	}

	public void setSeparatorColor(int separatorColor) {
		this.separatorColor = separatorColor;
	}

	public int getIconColorSolid() {
		// Color with alpha removed. getIconColorAlpha returns the alpha from the same stored
		// value.
		return iconColorSolid;
	}

	public void setIconColorSolid(int iconColorSolid) {
		this.iconColorSolid = iconColorSolid;
	}

	public int getIconColorAlpha() {
		return iconColorAlpha;
	}

	public void setIconColorAlpha(int iconColorAlpha) {
		this.iconColorAlpha = iconColorAlpha;
	}

	public int getWidgetBorderColor() {
		// Transparent for the notification widget whatever is stored.
		return widgetBorderColor;
	}

	public void setWidgetBorderColor(int widgetBorderColor) {
		this.widgetBorderColor = widgetBorderColor;
	}

	public boolean isHasWidgetBorderColor() {
		// Derived from the border color in initSettings, and forced true for non-pro widgets.
		return hasWidgetBorderColor;
	}

	public void setHasWidgetBorderColor(boolean hasWidgetBorderColor) {
		this.hasWidgetBorderColor = hasWidgetBorderColor;
	}

	public boolean isHeaderWithIcon() {
		return headerWithIcon;
	}

	public void setHeaderWithIcon(boolean headerWithIcon) {
		this.headerWithIcon = headerWithIcon;
	}

	public boolean isInvisibleHeader() {
		//while navigating, the header is shown
		return (invisibleHeader && !isNavigating());
	}

	public void setInvisibleHeader(boolean invisibleHeader) {
		this.invisibleHeader = invisibleHeader;
	}

	public boolean isCompactHeader() {
		// Also true when the header type is "none".
		return compactHeader;
	}

	public void setCompactHeader(boolean compactHeader) {
		this.compactHeader = compactHeader;
	}

	public boolean isHideAddEventButton() {
		return hideAddEventButton;
	}

	public void setHideAddEventButton(boolean hideAddEventButton) {
		this.hideAddEventButton = hideAddEventButton;
	}

	public boolean isBadgeUseCalendarColor() {
		// Non-pro widgets always use the calendar color for badges.
		return badgeUseCalendarColor;
	}

	public void setBadgeUseCalendarColor(boolean badgeUseCalendarColor) {
		this.badgeUseCalendarColor = badgeUseCalendarColor;
	}

	public int getBadgeBorderRadius() {
		// Pixel radius converted from the stored dp value.
		return badgeBorderRadius;
	}

	public void setBadgeBorderRadius(int badgeBorderRadius) {
		this.badgeBorderRadius = badgeBorderRadius;
	}

	public boolean isBadgeBordered() {
		return badgeBordered;
	}

	public void setBadgeBordered(boolean badgeBordered) {
		this.badgeBordered = badgeBordered;
	}

	public boolean isBadgeBorderedSoonUpcoming() {
		return badgeBorderedSoonUpcoming;
	}

	public void setBadgeBorderedSoonUpcoming(boolean badgeBorderedSoonUpcoming) {
		this.badgeBorderedSoonUpcoming = badgeBorderedSoonUpcoming;
	}

	public boolean isBadgeRoundBadge() {
		// Derived from a non-zero radius in initSettings. setBadgeBorderRadius does not update it.
		return badgeRoundBadge;
	}

	public void setBadgeRoundBadge(boolean badgeRoundBadge) {
		this.badgeRoundBadge = badgeRoundBadge;
	}

	public boolean isUseBadge() {
		return useBadge;
	}

	public void setUseBadge(boolean useBadge) {
		this.useBadge = useBadge;
	}

	public boolean isUseBadgeSoonUpcoming() {
		return useBadgeSoonUpcoming;
	}

	public void setUseBadgeSoonUpcoming(boolean useBadgeSoonUpcoming) {
		this.useBadgeSoonUpcoming = useBadgeSoonUpcoming;
	}

	public boolean isTimeShowLeadingZero() {
		// The time format was chosen from this flag in initSettings, so changing it here leaves
		// getTimeFormat unchanged.
		return timeShowLeadingZero;
	}

	public void setTimeShowLeadingZero(boolean timeShowLeadingZero) {
		this.timeShowLeadingZero = timeShowLeadingZero;
	}

	public boolean isTimeShowOnTop() {
		return timeShowOnTop;
	}

	public void setTimeShowOnTop(boolean timeShowOnTop) {
		this.timeShowOnTop = timeShowOnTop;
	}

	public boolean isTitleUseCalendarColor() {
		return titleUseCalendarColor;
	}

	public void setTitleUseCalendarColor(boolean titleUseCalendarColor) {
		this.titleUseCalendarColor = titleUseCalendarColor;
	}

	public boolean isTitleUseCalendarColorNow() {
		// Each per-state flag defaults to the general title color flag. All five are forced false
		// for non-pro widgets.
		return titleUseCalendarColorNow;
	}

	public void setTitleUseCalendarColorNow(boolean titleUseCalendarColorNow) {
		this.titleUseCalendarColorNow = titleUseCalendarColorNow;
	}

	public boolean isTitleUseCalendarColorToday() {
		return titleUseCalendarColorToday;
	}

	public void setTitleUseCalendarColorToday(boolean titleUseCalendarColorToday) {
		this.titleUseCalendarColorToday = titleUseCalendarColorToday;
	}

	public boolean isTitleUseCalendarColorTomorrow() {
		return titleUseCalendarColorTomorrow;
	}

	public void setTitleUseCalendarColorTomorrow(boolean titleUseCalendarColorTomorrow) {
		this.titleUseCalendarColorTomorrow = titleUseCalendarColorTomorrow;
	}

	public boolean isTitleUseCalendarColorCompleted() {
		return titleUseCalendarColorCompleted;
	}

	public void setTitleUseCalendarColorCompleted(boolean titleUseCalendarColorCompleted) {
		this.titleUseCalendarColorCompleted = titleUseCalendarColorCompleted;
	}

	public boolean isHideNoEventsHint() {
		// createNewEventArray reads this flag to choose between an empty array and a placeholder.
		return hideNoEventsHint;
	}

	public void setHideNoEventsHint(boolean hideNoEventsHint) {
		this.hideNoEventsHint = hideNoEventsHint;
	}

	public boolean isHideMultiDayEventCount() {
		return hideMultiDayEventCount;
	}

	public void setHideMultiDayEventCount(boolean hideMultiDayEventCount) {
		this.hideMultiDayEventCount = hideMultiDayEventCount;
	}


	@Override
	public boolean isSplitMultiDayEvents() {
		return splitMultiDayEvents;
	}

	@Override
	public void setSplitMultiDayEvents(boolean splitMultiDayEvents) {
		this.splitMultiDayEvents = splitMultiDayEvents;
	}

	public boolean isShowAllDayEvents() {
		// Forced true for non-pro widgets. When false, all-day expiry is skipped.
		return showAllDayEvents;
	}

	public void setShowAllDayEvents(boolean showAllDayEvents) {
		this.showAllDayEvents = showAllDayEvents;
	}

	public boolean isShowOnlyNextOccurrence() {
		return showOnlyNextOccurrence;
	}

	public void setShowOnlyNextOccurrence(boolean showOnlyNextOccurrence) {
		this.showOnlyNextOccurrence = showOnlyNextOccurrence;
	}

	public boolean isShowEventLocation() {
		return showEventLocation;
	}

	public void setShowEventLocation(boolean showEventLocation) {
		this.showEventLocation = showEventLocation;
	}

	public boolean isShowEventDescription() {
		return showEventDescription;
	}

	public void setShowEventDescription(boolean showEventDescription) {
		this.showEventDescription = showEventDescription;
	}

	public int getRelevantTimeframeInDays() {
		return relevantTimeframeInDays;
	}

	public void setRelevantTimeframeInDays(int relevantTimeframeInDays) {
		this.relevantTimeframeInDays = relevantTimeframeInDays;
	}

	public Float getScaling() {
		// Boxed multiplier, 1.0 by default, that initSettings applies to most sizes.
		return scaling;
	}

	public void setScaling(Float scaling) {
		this.scaling = scaling;
	}

	public SettingsManager.LayoutElementSettings getDefaultTitleSettings() {
		// Returns the shared style object, so edits by a caller change this instance's title
		// style.
		return defaultTitleSettings;
	}

	public void setDefaultTitleSettings(SettingsManager.LayoutElementSettings defaultTitleSettings) {
		this.defaultTitleSettings = defaultTitleSettings;
	}

	public SettingsManager.LayoutElementSettings getDefaultDetailSettings() {
		return defaultDetailSettings;
	}

	public void setDefaultDetailSettings(SettingsManager.LayoutElementSettings defaultDetailSettings) {
		this.defaultDetailSettings = defaultDetailSettings;
	}

	public SettingsManager.LayoutElementSettings getBadgeCurrentEvent() {
		return badgeCurrentEvent;
	}

    @Override
    public void setBadgeCurrentEvent(SettingsManager.LayoutElementSettings badgeCurrentEvent) {
        this.badgeCurrentEvent = badgeCurrentEvent;
    }

    @Override
    public SettingsManager.LayoutElementSettings getBadgeSoonEvent() {
        return badgeSoonEvent;
    }

    @Override
    public void setBadgeSoonEvent(SettingsManager.LayoutElementSettings badgeSoonEvent) {
        this.badgeSoonEvent = badgeSoonEvent;
    }

    @Override
    public int getCalendarRowHeight() {
        // Pixel height. It is 0 when the month calendar is hidden on a pro widget.
        return calendarRowHeight;
    }

    @Override
    public void setCalendarRowHeight(int calendarRowHeight) {
        this.calendarRowHeight = calendarRowHeight;
    }

    @Override
    public SettingsManager.LayoutElementSettings getTodayDay() {
        // Loaded whether or not the month calendar is visible.
        return todayDay;
    }

    @Override
    public void setTodayDay(SettingsManager.LayoutElementSettings todayDay) {
        this.todayDay = todayDay;
    }

    @Override
    public SettingsManager.LayoutElementSettings getCalendarDays() {
        // Null when the month calendar was hidden at initSettings.
        return calendarDays;
    }

    @Override
    public void setCalendarDays(SettingsManager.LayoutElementSettings calendarDays) {
        this.calendarDays = calendarDays;
    }

    @Override
    public SettingsManager.LayoutElementSettings getCalendarDaysOtherMonth() {
        return calendarDaysOtherMonth;
    }

    @Override
    public void setCalendarDaysOtherMonth(SettingsManager.LayoutElementSettings calendarDaysOtherMonth) {
        this.calendarDaysOtherMonth = calendarDaysOtherMonth;
    }

    @Override
    public SettingsManager.LayoutElementSettings getCalendarDaysWeekend() {
        // Keeps any earlier value when the month calendar is hidden, and gets a default background
        // when it has none of its own.
        return calendarDaysWeekend;
    }

    @Override
    public void setCalendarDaysWeekend(SettingsManager.LayoutElementSettings calendarDaysWeekend) {
        this.calendarDaysWeekend = calendarDaysWeekend;
    }

    @Override
    public SettingsManager.LayoutElementSettings getWeekNumbers() {
        return weekNumbers;
    }

    @Override
    public void setWeekNumbers(SettingsManager.LayoutElementSettings weekNumbers) {
        this.weekNumbers = weekNumbers;
    }

    @Override
    public SettingsManager.LayoutElementSettings getWeekdaysCaption() {
        return weekdaysCaption;
    }

    @Override
    public void setWeekdaysCaption(SettingsManager.LayoutElementSettings weekdaysCaption) {
        this.weekdaysCaption = weekdaysCaption;
    }

    @Override
    public SettingsManager.LayoutElementSettings getBasePanel() {
        return basePanel;
    }

    @Override
    public void setBasePanel(SettingsManager.LayoutElementSettings basePanel) {
        this.basePanel = basePanel;
    }

    @Override
    public String getMonthCalendarDaysOfWeekend() {
        return monthCalendarDaysOfWeekend;
    }

    @Override
    public void setMonthCalendarDaysOfWeekend(String monthCalendarDaysOfWeekend) {
        this.monthCalendarDaysOfWeekend = monthCalendarDaysOfWeekend;
    }

    @Override
    public int getMonthCalendarTodayDateHighlightColor() {
        // Non-pro widgets always use the accent color.
        return monthCalendarTodayDateHighlightColor;
    }

    @Override
    public void setMonthCalendarTodayDateHighlightColor(int monthCalendarTodayDateHighlightColor) {
        this.monthCalendarTodayDateHighlightColor = monthCalendarTodayDateHighlightColor;
    }

    @Override
    public int getColorOfCurrentWeek() {
        // Gray when the month calendar is hidden. When visible, the default is 0.
        return colorOfCurrentWeek;
    }

    @Override
    public void setColorOfCurrentWeek(int colorOfCurrentWeek) {
        this.colorOfCurrentWeek = colorOfCurrentWeek;
    }

    @Override
    public int getMonthClassicEventIndicatorColorSolid() {
        // Solid and alpha parts are split from one stored color. Non-pro widgets get both from the
        // default indicator color.
        return monthClassicEventIndicatorColorSolid;
    }

    @Override
    public void setMonthClassicEventIndicatorColorSolid(int monthClassicEventIndicatorColorSolid) {
        this.monthClassicEventIndicatorColorSolid = monthClassicEventIndicatorColorSolid;
    }

    @Override
    public int getMonthClassicEventIndicatorColorAlpha() {
        return monthClassicEventIndicatorColorAlpha;
    }

    @Override
    public void setMonthClassicEventIndicatorColorAlpha(int monthClassicEventIndicatorColorAlpha) {
        this.monthClassicEventIndicatorColorAlpha = monthClassicEventIndicatorColorAlpha;
    }

    @Override
    public boolean isMonthCalendarShowWeekNumbers() {
        return monthCalendarShowWeekNumbers;
    }

    @Override
    public void setMonthCalendarShowWeekNumbers(boolean monthCalendarShowWeekNumbers) {
        this.monthCalendarShowWeekNumbers = monthCalendarShowWeekNumbers;
    }

    @Override
    public boolean isMonthCalendarCaptionsUppercase() {
        return monthCalendarCaptionsUppercase;
    }

    @Override
    public void setMonthCalendarCaptionsUppercase(boolean monthCalendarCaptionsUppercase) {
        this.monthCalendarCaptionsUppercase = monthCalendarCaptionsUppercase;
    }

    @Override
    public boolean isMonthCalendarShowIndicatorsOfPastEvents() {
        return monthCalendarShowIndicatorsOfPastEvents;
    }

    @Override
    public void setMonthCalendarShowIndicatorsOfPastEvents(boolean monthCalendarShowIndicatorsOfPastEvents) {
        this.monthCalendarShowIndicatorsOfPastEvents = monthCalendarShowIndicatorsOfPastEvents;
    }

    @Override
    public boolean isMonthCalendarGroupEventIndicators() {
        return monthCalendarGroupEventIndicators;
    }

    @Override
    public void setMonthCalendarGroupEventIndicators(boolean monthCalendarGroupEventIndicators) {
        this.monthCalendarGroupEventIndicators = monthCalendarGroupEventIndicators;
    }

    @Override
    public boolean isMonthCalendarShowIndicatorsOfNeighborMonth() {
        return monthCalendarShowIndicatorsOfNeighborMonth;
    }

    @Override
    public void setMonthCalendarShowIndicatorsOfNeighborMonth(boolean monthCalendarShowIndicatorsOfNeighborMonth) {
        this.monthCalendarShowIndicatorsOfNeighborMonth = monthCalendarShowIndicatorsOfNeighborMonth;
    }

    @Override
    public String getMonthCalendarType() {
        return monthCalendarType;
    }

    @Override
    public void setMonthCalendarType(String monthCalendarType) {
        this.monthCalendarType = monthCalendarType;
    }

    @Override
    public boolean isMonthCalendarGridShow() {
        return monthCalendarGridShow;
    }

    @Override
    public void setMonthCalendarGridShow(boolean monthCalendarGridShow) {
        this.monthCalendarGridShow = monthCalendarGridShow;
    }

    @Override
    public boolean isMonthCalendarRoundShapeForToday() {
        // Only ever true for the Modern calendar type, and never for non-pro widgets.
        return monthCalendarRoundShapeForToday;
    }

    @Override
    public void setMonthCalendarRoundShapeForToday(boolean monthCalendarRoundShapeForToday) {
        this.monthCalendarRoundShapeForToday = monthCalendarRoundShapeForToday;
    }

    @Override
    public int getMonthCalendarGridColor() {
        return monthCalendarGridColor;
    }

    @Override
    public void setMonthCalendarGridColor(int monthCalendarGridColor) {
        this.monthCalendarGridColor = monthCalendarGridColor;
    }

    @Override
    public boolean isShowWidgetAsNotification() {
        // Always false for widget ids other than the notification widget.
        return showWidgetAsNotification;
    }

    @Override
    public void setShowWidgetAsNotification(boolean showWidgetAsNotification) {
        this.showWidgetAsNotification = showWidgetAsNotification;
    }

    @Override
    public boolean isShowWidgetAsNotificationOnHighPriority() {
        return showWidgetAsNotificationOnHighPriority;
    }

    @Override
    public void setShowWidgetAsNotificationOnHighPriority(boolean showWidgetAsNotificationOnHighPriority) {
        this.showWidgetAsNotificationOnHighPriority = showWidgetAsNotificationOnHighPriority;
    }

    @Override
    public boolean isShowWidgetAsNotificationOnlyIfNotEmpty() {
        return showWidgetAsNotificationOnlyIfNotEmpty;
    }

    @Override
    public void setShowWidgetAsNotificationOnlyIfNotEmpty(boolean showWidgetAsNotificationOnlyIfNotEmpty) {
        this.showWidgetAsNotificationOnlyIfNotEmpty = showWidgetAsNotificationOnlyIfNotEmpty;
    }

    @Override
    public boolean isWidgetNotificationNoLeftRightPadding() {
        // While false, initPadding sets the notification side padding to 0. API 30 or later forces
        // it false.
        return widgetNotificationNoLeftRightPadding;
    }

    @Override
    public void setWidgetNotificationNoLeftRightPadding(boolean widgetNotificationNoLeftRightPadding) {
        this.widgetNotificationNoLeftRightPadding = widgetNotificationNoLeftRightPadding;
    }

    @Override
    public boolean isWidgetNotificationTransparentIcon() {
        return widgetNotificationTransparentIcon;
    }

    @Override
    public void setWidgetNotificationTransparentIcon(boolean widgetNotificationTransparentIcon) {
        this.widgetNotificationTransparentIcon = widgetNotificationTransparentIcon;
    }

    @Override
    public boolean isWidgetNotificationOnlyOnLockscreen() {
        return widgetNotificationOnlyOnLockscreen;
    }

    @Override
    public void setWidgetNotificationOnlyOnLockscreen(boolean widgetNotificationOnlyOnLockscreen) {
        this.widgetNotificationOnlyOnLockscreen = widgetNotificationOnlyOnLockscreen;
    }

    @Override
    public int getWidget_padding_left_right() {
        return widget_padding_left_right;
    }

    @Override
    public void setWidget_padding_left_right(int widget_padding_left_right) {
        this.widget_padding_left_right = widget_padding_left_right;
    }

    @Override
    public int getWidget_padding_right() {
        return widget_padding_right;
    }

    @Override
    public void setWidget_padding_right(int widget_padding_right) {
        this.widget_padding_right = widget_padding_right;
    }

    @Override
    public int getNotification_widget_padding_right() {
        // While isApi30OrLater is true this getter returns 0 whatever the setter stored. The stored
        // value is kept, not cleared, so it reappears as soon as the flag is false again. A
        // maintainer must not assume a set-then-get round trip holds here.
        if (isApi30OrLater) {
            return 0;
        }
        return notification_widget_padding_right;
    }

    @Override
    public void setNotification_widget_padding_right(int notification_widget_padding_right) {
        this.notification_widget_padding_right = notification_widget_padding_right;
    }

    /**
     * Unlike the right padding, the left notification padding is never masked by isApi30OrLater. It
     * always returns the stored value, so the two sides can differ on the same instance.
     */
    @Override
    public int getNotification_widget_padding_left() {
        return notification_widget_padding_left;
    }

    @Override
    public void setNotification_widget_padding_left(int notification_widget_padding_left) {
        this.notification_widget_padding_left = notification_widget_padding_left;
    }

    @Override
    public int getShowNotificationsInMinutes() {
        // -1 when nothing is stored.
        return showNotificationsInMinutes;
    }

    @Override
    public void setShowNotificationsInMinutes(int showNotificationsInMinutes) {
        this.showNotificationsInMinutes = showNotificationsInMinutes;
    }

    @Override
    public int getAmountOfItemsBeforeBigNotificationLayout() {
        return amountOfItemsBeforeBigNotificationLayout;
    }

    @Override
    public void setAmountOfItemsBeforeBigNotificationLayout(int amountOfItemsBeforeBigNotificationLayout) {
        this.amountOfItemsBeforeBigNotificationLayout = amountOfItemsBeforeBigNotificationLayout;
    }

    @Override
    public boolean isDisableScrolling() {
        return disableScrolling;
    }

    @Override
    public void setDisableScrolling(boolean disableScrolling) {
        this.disableScrolling = disableScrolling;
    }

    @Override
    public boolean isShowWeekEvents() {
        return showWeekEvents;
    }

    @Override
    public void setShowWeekEvents(boolean showWeekEvents) {
        this.showWeekEvents = showWeekEvents;
    }

    @Override
    public boolean isSingleLineModeShowEndTime() {
        // Possible only with single-line layout, and forced false for non-pro widgets.
        return singleLineModeShowEndTime;
    }

    @Override
    public void setSingleLineModeShowEndTime(boolean singleLineModeShowEndTime) {
        this.singleLineModeShowEndTime = singleLineModeShowEndTime;
    }

    @Override
    public boolean isUseSinglelineLayout() {
        return useSinglelineLayout;
    }

    @Override
    public void setUseSinglelineLayout(boolean useSinglelineLayout) {
        this.useSinglelineLayout = useSinglelineLayout;
    }

    @Override
    public boolean isDetailsRightAligned() {
        return detailsRightAligned;
    }

    @Override
    public void setDetailsRightAligned(boolean detailsRightAligned) {
        this.detailsRightAligned = detailsRightAligned;
    }

    @Override
    public int getOneDP() {
        // Rounded pixel size of the dimension, not a dp value.
        return oneDP;
    }

    @Override
    public void setOneDP(int oneDP) {
        this.oneDP = oneDP;
    }

    @Override
    public int getTwoDP() {
        return twoDP;
    }

    @Override
    public void setTwoDP(int twoDP) {
        this.twoDP = twoDP;
    }

    @Override
    public int getThreeDP() {
        return threeDP;
    }

    @Override
    public void setThreeDP(int threeDP) {
        this.threeDP = threeDP;
    }

    @Override
    public int getFourDP() {
        return fourDP;
    }

    @Override
    public void setFourDP(int fourDP) {
        this.fourDP = fourDP;
    }

    @Override
    public int getFiveDP() {
        return fiveDP;
    }

    @Override
    public void setFiveDP(int fiveDP) {
        this.fiveDP = fiveDP;
    }

    @Override
    public int getPaddingWhenBordered() {
        return paddingWhenBordered;
    }

    @Override
    public void setPaddingWhenBordered(int paddingWhenBordered) {
        this.paddingWhenBordered = paddingWhenBordered;
    }

    @Override
    public Date getMonthCalendarSelectedMonth() {
        // Raw value that may be null. getMonthCalendarsCurrentMonth replaces null with the current
        // date.
        return monthCalendarSelectedMonth;
    }

    @Override
    public void setMonthCalendarSelectedMonth(Date monthCalendarSelectedMonth) {
        this.monthCalendarSelectedMonth = monthCalendarSelectedMonth;
    }

    @Override
    public Date getMonthCalendarSelectedDay() {
        return monthCalendarSelectedDay;
    }

    @Override
    public void setMonthCalendarSelectedDay(Date monthCalendarSelectedDay) {
        // Sets the field directly, bypassing the previous-day and week-bound bookkeeping of
        // evCalendarDayClicked.
        this.monthCalendarSelectedDay = monthCalendarSelectedDay;
    }

    @Override
    public int getListViewNonce() {
        return listViewNonce;
    }

    @Override
    public void setListViewNonce(int listViewNonce) {
        this.listViewNonce = listViewNonce;
    }

    @Override
    public boolean isHideRemainingTimeCount() {
        return hideRemainingTimeCount;
    }

    @Override
    public void setHideRemainingTimeCount(boolean hideRemainingTimeCount) {
        this.hideRemainingTimeCount = hideRemainingTimeCount;
    }

    @Override
    public boolean isIncreaseSpaceBetweenDifferentAgendaDays() {
        return increaseSpaceBetweenDifferentAgendaDays;
    }

    @Override
    public void setIncreaseSpaceBetweenDifferentAgendaDays(boolean increaseSpaceBetweenDifferentAgendaDays) {
        this.increaseSpaceBetweenDifferentAgendaDays = increaseSpaceBetweenDifferentAgendaDays;
    }

    @Override
    public int getSpaceBetweenDifferentAgendaDays() {
        // Pixel value, scaled, with twoDP added when divided items get extra space.
        return spaceBetweenDifferentAgendaDays;
    }

    @Override
    public void setSpaceBetweenDifferentAgendaDays(int spaceBetweenDifferentAgendaDays) {
        this.spaceBetweenDifferentAgendaDays = spaceBetweenDifferentAgendaDays;
    }

    @Override
    public boolean isAgendaDayCaptionBackgroundEnabled() {
        return agendaDayCaptionBackgroundEnabled;
    }

    @Override
    public void setAgendaDayCaptionBackgroundEnabled(boolean agendaDayCaptionBackgroundEnabled) {
        this.agendaDayCaptionBackgroundEnabled = agendaDayCaptionBackgroundEnabled;
    }

    @Override
    public boolean isAgendaDayRepeatAgendaDate() {
        return agendaDayRepeatAgendaDate;
    }

    @Override
    public void setAgendaDayRepeatAgendaDate(boolean agendaDayRepeatAgendaDate) {
        this.agendaDayRepeatAgendaDate = agendaDayRepeatAgendaDate;
    }

    @Override
    public boolean isAgendaDayShowRangeOfEvent() {
        return agendaDayShowRangeOfEvent;
    }

    @Override
    public void setAgendaDayShowRangeOfEvent(boolean agendaDayShowRangeOfEvent) {
        this.agendaDayShowRangeOfEvent = agendaDayShowRangeOfEvent;
    }

    @Override
    public boolean isAgendaDayIncreasePadding() {
        return agendaDayIncreasePadding;
    }

    @Override
    public void setAgendaDayIncreasePadding(boolean agendaDayIncreasePadding) {
        this.agendaDayIncreasePadding = agendaDayIncreasePadding;
    }

    @Override
    public boolean isAgendaDayUppercase() {
        return agendaDayUppercase;
    }

    @Override
    public void setAgendaDayUppercase(boolean agendaDayUppercase) {
        this.agendaDayUppercase = agendaDayUppercase;
    }

    @Override
    public boolean isListitemBackgroundEnabled() {
        // Setters here change only the flag. Element ids, paddings and spacing derived from it
        // stay as initSettings left them.
        return listitemBackgroundEnabled;
    }

    @Override
    public void setListitemBackgroundEnabled(boolean listitemBackgroundEnabled) {
        this.listitemBackgroundEnabled = listitemBackgroundEnabled;
    }

    @Override
    public boolean isListitemBackgroundEventOnly() {
        return listitemBackgroundEventOnly;
    }

    @Override
    public void setListitemBackgroundEventOnly(boolean listitemBackgroundEventOnly) {
        this.listitemBackgroundEventOnly = listitemBackgroundEventOnly;
    }

    @Override
    public boolean isListitemHideWidgetBackground() {
        return listitemHideWidgetBackground;
    }

    @Override
    public void setListitemHideWidgetBackground(boolean listitemHideWidgetBackground) {
        this.listitemHideWidgetBackground = listitemHideWidgetBackground;
    }

    @Override
    public int getListitemHeight() {
        // Already multiplied by scaling.
        return listitemHeight;
    }

    @Override
    public void setListitemHeight(int listitemHeight) {
        this.listitemHeight = listitemHeight;
    }

    @Override
    public int getListitemInlineAgendaDayHeight() {
        return listitemInlineAgendaDayHeight;
    }

    @Override
    public void setListitemInlineAgendaDayHeight(int listitemInlineAgendaDayHeight) {
        this.listitemInlineAgendaDayHeight = listitemInlineAgendaDayHeight;
    }

    @Override
    public int getListitemBorderRadius() {
        // Multiplied by scaling. It is halved for several left paddings in initSettings and
        // initPadding.
        return listitemBorderRadius;
    }

    @Override
    public void setListitemBorderRadius(int listitemBorderRadius) {
        this.listitemBorderRadius = listitemBorderRadius;
    }

    @Override
    public int getListitemBackgroundColorAgendaDay() {
        return listitemBackgroundColorAgendaDay;
    }

    @Override
    public void setListitemBackgroundColorAgendaDay(int listitemBackgroundColorAgendaDay) {
        this.listitemBackgroundColorAgendaDay = listitemBackgroundColorAgendaDay;
    }

    @Override
    public int getListitemBackgroundColor() {
        return this.listitemBackgroundColor;
    }

    @Override
    public void setListitemBackgroundColor(int backgroundColor) {
        this.listitemBackgroundColor = backgroundColor;
    }

    @Override
    public boolean isListitemBackgroundColorUseSourceCalendarColor() {
        return listitemBackgroundColorUseSourceCalendarColor;
    }

    @Override
    public void setListitemBackgroundColorUseSourceCalendarColor(boolean useSourceCalendarColor) {
        this.listitemBackgroundColorUseSourceCalendarColor = useSourceCalendarColor;
    }

    @Override
    public boolean isListitemBackgroundColorTodayUseSourceCalendarColor() {
        return listitemBackgroundColorTodayUseSourceCalendarColor;
    }

    @Override
    public void setListitemBackgroundColorTodayUseSourceCalendarColor(boolean useSourceCalendarColor) {
        this.listitemBackgroundColorTodayUseSourceCalendarColor = useSourceCalendarColor;
    }

    @Override
    public boolean isListitemBackgroundColorCurrentUseSourceCalendarColor() {
        return listitemBackgroundColorCurrentUseSourceCalendarColor;
    }

    @Override
    public void setListitemBackgroundColorCurrentUseSourceCalendarColor(boolean useSourceCalendarColor) {
        this.listitemBackgroundColorCurrentUseSourceCalendarColor = useSourceCalendarColor;
    }

    @Override
    public boolean isListitemBackgroundColorCurrentUseTodaysSettings() {
        return listitemBackgroundColorCurrentUseTodaysSettings;
    }

    @Override
    public void setListitemBackgroundColorCurrentUseTodaysSettings(boolean useTodaysSettings) {
        this.listitemBackgroundColorCurrentUseTodaysSettings = useTodaysSettings;
    }

    @Override
    public int getListitemBackgroundColorToday() {
        return listitemBackgroundColorToday;
    }

    @Override
    public void setListitemBackgroundColorToday(int backgroundColor) {
        this.listitemBackgroundColorToday = backgroundColor;
    }

    @Override
    public int getListitemBackgroundColorCurrent() {
        // Equals today's color when the current item follows today's settings.
        return listitemBackgroundColorCurrent;
    }

    @Override
    public void setListitemBackgroundColorCurrent(int backgroundColor) {
        this.listitemBackgroundColorCurrent = backgroundColor;
    }

    @Override
    public boolean isListitemsDivide() {
        return listitemsDivide;
    }

    @Override
    public void setListitemsDivide(boolean divide) {
        this.listitemsDivide = divide;
    }

    @Override
    public boolean isListitemsIncreaseSpaceBetweenListitems() {
        return listitemsIncreaseSpaceBetweenListitems;
    }

    @Override
    public void setListitemsIncreaseSpaceBetweenListitems(boolean increaseSpaceBetweenListitems) {
        this.listitemsIncreaseSpaceBetweenListitems = increaseSpaceBetweenListitems;
    }

    @Override
    public boolean isContactEventsEnabled() {
        return contactEventsEnabled;
    }

    @Override
    public void setContactEventsEnabled(boolean contactEventsEnabled) {
        this.contactEventsEnabled = contactEventsEnabled;
    }

    @Override
    public String getContactEventsShowProfilePicture() {
        return contactEventsShowProfilePicture;
    }

    @Override
    public void setContactEventsShowProfilePicture(String showProfilePicture) {
        this.contactEventsShowProfilePicture = showProfilePicture;
    }

    @Override
    public int getContactEventsSourceColor() {
        return contactEventsSourceColor;
    }

    @Override
    public void setContactEventsSourceColor(int contactEventsSourceColor) {
        this.contactEventsSourceColor = contactEventsSourceColor;
    }

    @Override
    public int getAgendaDayIconId() {
        // Drawable id chosen in initSettings from alignment and mode.
        return agendaDayIconId;
    }

    @Override
    public void setAgendaDayIconId(int agendaDayIconId) {
        this.agendaDayIconId = agendaDayIconId;
    }

    @Override
    public boolean isAgendaDayAlignToLeft() {
        return agendaDayAlignToLeft;
    }

    @Override
    public void setAgendaDayAlignToLeft(boolean agendaDayAlignToLeft) {
        this.agendaDayAlignToLeft = agendaDayAlignToLeft;
    }

    @Override
    public int getAgendaDayPaddingLeft() {
        // Result of the alignment swap. It is 0 with the big day number style.
        return agendaDayPaddingLeft;
    }

    @Override
    public void setAgendaDayPaddingLeft(int agendaDayPaddingLeft) {
        this.agendaDayPaddingLeft = agendaDayPaddingLeft;
    }

    @Override
    public int getHeaderIconPadding() {
        // Three times fourDP with the big day number style, otherwise 0.
        return headerIconPadding;
    }

    @Override
    public void setHeaderIconPadding(int headerIconPadding) {
        this.headerIconPadding = headerIconPadding;
    }

    @Override
    public int getAgendaDayPaddingRight() {
        return agendaDayPaddingRight;
    }

    @Override
    public void setAgendaDayPaddingRight(int agendaDayPaddingRight) {
        this.agendaDayPaddingRight = agendaDayPaddingRight;
    }

    @Override
    public int getAgendaDayPaddingTop() {
        // Top and bottom agenda paddings are always 0 after initSettings.
        return agendaDayPaddingTop;
    }

    @Override
    public void setAgendaDayPaddingTop(int agendaDayPaddingTop) {
        this.agendaDayPaddingTop = agendaDayPaddingTop;
    }

    @Override
    public int getAgendaDayPaddingBottom() {
        return agendaDayPaddingBottom;
    }

    @Override
    public void setAgendaDayPaddingBottom(int agendaDayPaddingBottom) {
        this.agendaDayPaddingBottom = agendaDayPaddingBottom;
    }

    @Override
    public SettingsManager.LayoutElementSettings getTimeline() {
        // Style object whose scale was already multiplied by the timeline scaling when the
        // timeline was enabled at initSettings.
        return timeline;
    }

    @Override
    public void setTimeline(SettingsManager.LayoutElementSettings timeline) {
        this.timeline = timeline;
    }

    @Override
    public SettingsManager.LayoutElementSettings getTimelineEvent() {
        return timelineEvent;
    }

    @Override
    public void setTimelineEvent(SettingsManager.LayoutElementSettings timelineEvent) {
        this.timelineEvent = timelineEvent;
    }

    @Override
    public int getTimelineCurrentTimeIndicatorColor() {
        return timelineCurrentTimeIndicatorColor;
    }

    @Override
    public void setTimelineCurrentTimeIndicatorColor(int timelineCurrentTimeIndicatorColor) {
        this.timelineCurrentTimeIndicatorColor = timelineCurrentTimeIndicatorColor;
    }

    @Override
    public long getTimelineNavigationStartTimeInMillis() {
        // Time of day in milliseconds after midnight. Non-pro widgets get 9 hours.
        return timelineNavigationStartTimeInMillis;
    }

    @Override
    public void setTimelineNavigationStartTimeInMillis(long timelineNavigationStartTimeInMillis) {
        this.timelineNavigationStartTimeInMillis = timelineNavigationStartTimeInMillis;
    }

    @Override
    public boolean isEventPositionEnabled() {
        return eventPositionEnabled;
    }

    @Override
    public void setEventPositionEnabled(boolean eventPositionEnabled) {
        this.eventPositionEnabled = eventPositionEnabled;
    }

    @Override
    public boolean isEventPositionHideOnRunningEvents() {
        return eventPositionHideOnRunningEvents;
    }

    @Override
    public void setEventPositionHideOnRunningEvents(boolean eventPositionHideOnRunningEvents) {
        this.eventPositionHideOnRunningEvents = eventPositionHideOnRunningEvents;
    }

    @Override
    public int getEventPositionColor() {
        // Solid color without alpha. The alpha part is returned separately.
        return eventPositionColor;
    }

    @Override
    public void setEventPositionColor(int eventPositionColor) {
        this.eventPositionColor = eventPositionColor;
    }

    @Override
    public int getEventPositionColorAlpha() {
        return eventPositionColorAlpha;
    }

    @Override
    public void setEventPositionColorAlpha(int eventPositionColorAlpha) {
        this.eventPositionColorAlpha = eventPositionColorAlpha;
    }

    @Override
    public Padding getRootPadding() {
        // Returns the live Padding object built by initPadding, so changes by the caller affect
        // this instance until initPadding runs again.
        return rootPadding;
    }

    @Override
    public void setRootPadding(Padding rootPadding) {
        this.rootPadding = rootPadding;
    }

    @Override
    public Padding getListPadding() {
        return listPadding;
    }

    @Override
    public void setListPadding(Padding listPadding) {
        this.listPadding = listPadding;
    }

    @Override
    public Padding getToolbarPadding() {
        return toolbarPadding;
    }

    @Override
    public void setToolbarPadding(Padding toolbarPadding) {
        this.toolbarPadding = toolbarPadding;
    }

    @Override
    public Padding getMonthContainerPadding() {
        return monthContainerPadding;
    }

    @Override
    public void setMonthContainerPadding(Padding monthContainerPadding) {
        this.monthContainerPadding = monthContainerPadding;
    }

    @Override
    public long getAppFirstOpenedDateInMillis() {
        // Epoch milliseconds of the first app open, read from the general settings store.
        return appFirstOpenedDateInMillis;
    }

    @Override
    public void setAppFirstOpenedDateInMillis(long appFirstOpenedDateInMillis) {
        this.appFirstOpenedDateInMillis = appFirstOpenedDateInMillis;
    }

    @Override
    public boolean isAgendaDayUseBigDayNumberBackgroundShow() {
        return agendaDayUseBigDayNumberBackgroundShow;
    }

    @Override
    public void setAgendaDayUseBigDayNumberBackgroundShow(boolean agendaDayUseBigDayNumberBackgroundShow) {
        this.agendaDayUseBigDayNumberBackgroundShow = agendaDayUseBigDayNumberBackgroundShow;
    }

    @Override
    public boolean isAgendaDayUseBigDayNumberBackgroundRoundShape() {
        return agendaDayUseBigDayNumberBackgroundRoundShape;
    }

    @Override
    public void setAgendaDayUseBigDayNumberBackgroundRoundShape(boolean agendaDayUseBigDayNumberBackgroundRoundShape) {
        this.agendaDayUseBigDayNumberBackgroundRoundShape = agendaDayUseBigDayNumberBackgroundRoundShape;
    }

    @Override
    public int getAgendaDayUseBigDayNumberWidth() {
        // Half of the pixel width, rounded down.
        return agendaDayUseBigDayNumberWidth;
    }

    @Override
    public void setAgendaDayUseBigDayNumberWidth(int agendaDayUseBigDayNumberWidth) {
        this.agendaDayUseBigDayNumberWidth = agendaDayUseBigDayNumberWidth;
    }

    @Override
    public int getAgendaDayUseBigDayNumberBackgroundColor() {
        return agendaDayUseBigDayNumberBackgroundColor;
    }

    @Override
    public void setAgendaDayUseBigDayNumberBackgroundColor(int agendaDayUseBigDayNumberBackgroundColor) {
        this.agendaDayUseBigDayNumberBackgroundColor = agendaDayUseBigDayNumberBackgroundColor;
    }

    @Override
    public int getAgendaDayUseBigDayTextColor() {
        return agendaDayUseBigDayTextColor;
    }

    @Override
    public void setAgendaDayUseBigDayTextColor(int agendaDayUseBigDayTextColor) {
        this.agendaDayUseBigDayTextColor = agendaDayUseBigDayTextColor;
    }

    @Override
    public int getAgendaDayUseBigDayTextSize() {
        // Scaled from the stored size, and set to 16 for non-pro widgets.
        return agendaDayUseBigDayTextSize;
    }

    @Override
    public void setAgendaDayUseBigDayTextSize(int agendaDayUseBigDayTextSize) {
        this.agendaDayUseBigDayTextSize = agendaDayUseBigDayTextSize;
    }

    @Override
    public boolean isAgendaDayUseBigDayShowMonth() {
        return agendaDayUseBigDayShowMonth;
    }

    @Override
    public void setAgendaDayUseBigDayShowMonth(boolean agendaDayUseBigDayShowMonth) {
        this.agendaDayUseBigDayShowMonth = agendaDayUseBigDayShowMonth;
    }

    @Override
    public long getShowAllDayEventsNotAfterTimeInMillis() {
        // Absolute timestamp for today, recomputed on each date change.
        return showAllDayEventsNotAfterTimeInMillis;
    }

    @Override
    public void setShowAllDayEventsNotAfterTimeInMillis(long showAllDayEventsNotAfterTimeInMillis) {
        this.showAllDayEventsNotAfterTimeInMillis = showAllDayEventsNotAfterTimeInMillis;
    }

    @Override
    public boolean isPersistentNotification() {
        return persistentNotification;
    }

    @Override
    public void setPersistentNotification(boolean persistentNotification) {
        this.persistentNotification = persistentNotification;
    }

    @Override
    public boolean isAllDayEventsRemoved() {
        // Once-per-day marker of the all-day expiry pass.
        return allDayEventsRemoved;
    }

    @Override
    public void setAllDayEventsRemoved(boolean allDayEventsRemoved) {
        this.allDayEventsRemoved = allDayEventsRemoved;
    }

    @Override
    public SettingsManager.LayoutElementSettings getHeaderStyle() {
        return headerStyle;
    }

    @Override
    public void setHeaderStyle(SettingsManager.LayoutElementSettings headerStyle) {
        this.headerStyle = headerStyle;
    }

    @Override
    public boolean isTimelineOnlyInNavigation() {
        return timelineOnlyInNavigation;
    }

    @Override
    public void setTimelineOnlyInNavigation(boolean timelineOnlyInNavigation) {
        this.timelineOnlyInNavigation = timelineOnlyInNavigation;
    }

    @Override
    public boolean isTimelineHideIfNoActiveEvents() {
        return timelineHideIfNoActiveEvents;
    }

    @Override
    public void setTimelineHideIfNoActiveEvents(boolean timelineHideIfNoActiveEvents) {
        this.timelineHideIfNoActiveEvents = timelineHideIfNoActiveEvents;
    }

    @Override
    public long getTimeInMillisOfLastEventOfToday() {
        // 0 when today has no running or upcoming timed event.
        return timeInMillisOfLastEventOfToday;
    }

    @Override
    public void setTimeInMillisOfLastEventOfToday(long timeInMillisOfLastEventOfToday) {
        this.timeInMillisOfLastEventOfToday = timeInMillisOfLastEventOfToday;
    }

    @Override
    public int getAddEventButtonAction() {
        // 1 unless tasks are enabled, in which case the stored value is used and defaults to 0.
        return addEventButtonAction;
    }

    @Override
    public void setAddEventButtonAction(int action) {
        this.addEventButtonAction = action;
    }

    @Override
    public int getListitemBackgroundElement() {
        // Same field as getListItemBackgroundElement.
        return listitemBackgroundElement;
    }

    @Override
    public void setListitemBackgroundElement(int listitemBackgroundElement) {
        this.listitemBackgroundElement = listitemBackgroundElement;
    }

    @Override
    public int getDayOfLastUpdate() {
        // Day of year of the last detected date change, or of construction.
        return dayOfLastUpdate;
    }

    @Override
    public void setDayOfLastUpdate(int dayOfLastUpdate) {
        this.dayOfLastUpdate = dayOfLastUpdate;
    }

    @Override
    public long getNextUpdateInMillis() {
        return nextUpdateInMillis;
    }

    @Override
    public void setNextUpdateInMillis(long nextUpdateInMillis) {
        this.nextUpdateInMillis = nextUpdateInMillis;
    }

    @Override
    public boolean isEventsChanged() {
        // Same field as getEventsChanged.
        return eventsChanged;
    }

    @Override
    public boolean isDayHasChanged() {
        return dayHasChanged;
    }

    @Override
    public void setDayHasChanged(boolean dayHasChanged) {
        this.dayHasChanged = dayHasChanged;
    }

    @Override
    public boolean isMonthCalendarSubsequentDayChangeEvent() {
        // Raw flag. monthCalendarIsSubsquentDayChangeEvent also needs a selected day and the
        // navigation flag.
        return monthCalendarSubsequentDayChangeEvent;
    }

    @Override
    public void setMonthCalendarSubsequentDayChangeEvent(boolean subsequentDayChangeEvent) {
        this.monthCalendarSubsequentDayChangeEvent = subsequentDayChangeEvent;
    }

    @Override
    public Map<Integer, Integer> getMonthCalendarHighlightedDay() {
        // Live map that this class never fills.
        return monthCalendarHighlightedDay;
    }

    @Override
    public String getMonthCalendarHighlightSourceCalendars() {
        return monthCalendarHighlightSourceCalendars;
    }

    @Override
    public boolean isMonthCalendarHighlightShowTasks() {
        // Can only be true while tasks are enabled. The contact variant likewise needs contact
        // events.
        return monthCalendarHighlightShowTasks;
    }

    @Override
    public boolean isMonthCalendarHighlightShowContacts() {
        return monthCalendarHighlightShowContacts;
    }

    @Override
    public int getMonthCalendarHighlightAlpha() {
        // The stored int, by default the whole color value Color.argb(75, 0, 0, 0).
        return monthCalendarHighlightAlpha;
    }

    @Override
    public boolean isMonthCalendarHighlightEnabled() {
        return monthCalendarHighlightEnabled;
    }

    @Override
    public boolean isMonthCalendarRoundedCalendarDays() {
        return monthCalendarRoundedCalendarDays;
    }

    @Override
    public boolean isHeaderUppercase() {
        return headerUppercase;
    }

    @Override
    public boolean isInlineAgendaCaptionShortDay() {
        return inlineAgendaCaptionShortDay;
    }

    @Override
    public boolean isInlineAgendaCaptionShortMonth() {
        return inlineAgendaCaptionShortMonth;
    }

    @Override
    public boolean isInlineAgendaCaptionShowMonth() {
        return inlineAgendaCaptionShowMonth;
    }

    @Override
    public boolean isInvisibleNavigationButton() {
        return isInvisibleNavigationButton;
    }

    @Override
    public boolean hideChangelogButton() {
        // Always false in this implementation.
        return false;
    }

    @Override
    public boolean isMonthDaySelectionMandatory() {
        // Always false in this implementation.
        return false;
    }
}
