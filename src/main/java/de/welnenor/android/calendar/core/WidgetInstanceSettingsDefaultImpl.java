package de.welnenor.android.calendar.core;

import android.content.Context;
import android.widget.RemoteViews;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.settings.MonthCalendarType;
import de.welnenor.android.calendar.core.settings.Padding;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.EventFilter;
import de.welnenor.android.calendar.core.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds the settings and the month or week navigation state for one app widget id, built from that
 * widget's stored key/value settings.
 */
public class WidgetInstanceSettingsDefaultImpl implements WidgetInstanceSettings {

  private boolean agendaDayAlignToLeft;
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
  private int agendaDayUseBigDayNumberWidth;
  private int agendaDayUseBigDayTextColor;
  private int agendaDayUseBigDayTextSize;
  private int amountOfItemsBeforeBigNotificationLayout;
  private long appFirstOpenedDateInMillis;
  private int badgeBorderRadius;
  private boolean badgeBordered;
  private boolean badgeBorderedSoonUpcoming;
  private SettingsManager.LayoutElementSettings badgeCurrentEvent;
  private boolean badgeRoundBadge;
  private SettingsManager.LayoutElementSettings badgeSoonEvent;
  private boolean badgeUseCalendarColor;
  private SettingsManager.LayoutElementSettings basePanel;
  private SettingsManager.LayoutElementSettings calendarDays;
  private SettingsManager.LayoutElementSettings calendarDaysOtherMonth;
  private SettingsManager.LayoutElementSettings calendarDaysWeekend;
  private int calendarRowHeight;
  private int colorOfCurrentWeek;
  private boolean compactHeader;
  private boolean contactEventsEnabled;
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
  private int firstDayOfWeek;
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
  private boolean inlineAgendaCaptionShowMonth;
  private boolean invisibleHeader;
  private boolean isInvisibleNavigationButton;
  private boolean isProVersion;
  private boolean isTaskSyncRequired;
  private boolean isWeekNavigation;
  private Date lastDayOfWeekNavigation;
  private int leftPaddingInPx;
  private Padding listPadding;
  private int listitemBackgroundBorderElement;
  private int listitemBackgroundColor;
  private int listitemBackgroundColorAgendaDay;
  private int listitemBackgroundColorCurrent;
  private boolean listitemBackgroundColorCurrentUseSourceCalendarColor;
  private boolean listitemBackgroundColorCurrentUseTodaysSettings;
  private int listitemBackgroundColorToday;
  private boolean listitemBackgroundColorTodayUseSourceCalendarColor;
  private boolean listitemBackgroundColorUseSourceCalendarColor;
  private int listitemBackgroundElement;
  private boolean listitemBackgroundEnabled;
  private boolean listitemBackgroundEventOnly;
  private int listitemBorderColor;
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
  private String monthCalendarType;
  private int monthClassicEventIndicatorColorAlpha;
  private int monthClassicEventIndicatorColorSolid;
  private Padding monthContainerPadding;
  private boolean navigationEnableMonthNavigation;
  private int notification_widget_padding_left;
  private int notification_widget_padding_right;
  private int oneDP;
  private Integer originalAppWidgetId;
  private int paddingForBadge;
  private int paddingWhenBordered;
  private int paddingWrapperElement;
  private boolean progressbarEnable;
  private SettingsManager.LayoutElementSettings progressbarSettings;
  private boolean progressbarUseCalendarColor;
  private int relevantTimeframeInDays;
  private Padding rootPadding;
  private boolean roundCorners;
  private Float scaling;
  private int separatorColor;
  private boolean showAgendaDaysWithoutEvents;
  private boolean showAllDayEvents;
  private boolean showAllDayEventsNotAfter;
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
  private String showWeeks;
  private boolean showWidgetAsNotification;
  private boolean showWidgetAsNotificationOnHighPriority;
  private boolean showWidgetAsNotificationOnlyIfNotEmpty;
  private SimpleDateFormat simpleDateFormat;
  private boolean smallHeader;
  private String sourceCalendars;
  private int spaceBetweenDifferentAgendaDays;
  public int spaceBetweenListitems;
  private boolean splitMultiDayEvents;
  private Map<String, String> taskAppPackage;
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
  public boolean agendaDayUseBigDayNumberStyle = true;
  private Map<Integer, Integer> monthCalendarHighlightedDay = new HashMap<>();
  private Set<EventFilter> eventFilter = new HashSet<>();
  private Set<String> tasksLists = Collections.emptySet();
  private int textPaddingLeft = 0;
  private int backgroundCornersRadius = 15;
  private boolean singleLineModeShowEndTime = false;
  private boolean useSinglelineLayout = false;
  private boolean detailsRightAligned = false;
  private Date monthCalendarSelectedMonth = null;
  private Date monthCalendarSelectedDay = null;
  private int listViewNone = 0;
  private boolean hideRemainingTimeCount = false;
  private boolean agendaDayCaptionBackgroundEnabled = false;
  private boolean agendaDayUseBigDayNumberBackgroundShow = false;
  private boolean agendaDayUseBigDayShowMonth = false;
  private boolean persistentNotification = false;
  private boolean allDayEventsRemoved = false;
  private boolean regularCheckToRemoveCompletedEventsRequired = true;
  private boolean timelineHiddenForToday = false;
  private long timeInMillisOfLastEventOfToday = 0L;
  private boolean hideTimeCountForSoonUpcomingEvents = false;
  private boolean showTimeCountForTodaysEvents = false;
  private boolean headerAbbreviateWeekday = true;
  private Date monthCalendarPreviousSelectedDay = null;
  private int addEventButtonAction = 1;
  private boolean nextMonthEvent = false;
  /**
   * Taken when the instance is constructed, so it holds the day of year at creation until it is
   * updated.
   */
  private int dayOfLastUpdate = Utility.getDayOfYear();
  private Event[] events = null;
  private long nextUpdateInMillis = 0L;
  private boolean eventsChanged = true;
  private boolean dayHasChanged = true;
  private RemoteViews widgetRemoteView = null;
  private boolean monthCalendarSubsequentDayChangeEvent = false;
  private boolean blurredBackground = false;
  private int blurredBackgroundRadius = 15;
  private boolean disableToastsForSyncAndRefresh = false;
  private boolean isAndroid31 = false;
  private Context context;
  private int appWidgetId;
  private Map<String, String> allWidgetSettings;

  /**
   * This constructor leaves context and allWidgetSettings null. getDefaultSpaceBetweenListitems
   * needs the context, and reading settings needs a map set through setAllWidgetSettings.
   */
  public WidgetInstanceSettingsDefaultImpl() {
    // Do nothing
  }

  public WidgetInstanceSettingsDefaultImpl(Context context, int appWidgetId) {
    this.context = context;
    this.appWidgetId = appWidgetId;
    // The loaded map passes through invertColorsOfConfig before initSettings runs, so every value
    // initSettings reads from it reflects that step.
    allWidgetSettings = SettingsManager.getInstance().loadAllWidgetSettings(context, appWidgetId);
    invertColorsOfConfig(allWidgetSettings);
    initSettings();
  }

  @Override
  public Integer getOriginalAppWidgetId() {
    // Falls back to this widget's own id when no original id has been set.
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
    // True only when a day is selected, that selection replaced an earlier one, and the next-month
    // event flag is set.
    return monthCalendarSelectedDay != null && monthCalendarSubsequentDayChangeEvent && isNextMonthEvent();
  }

  @Override
  public Date getMonthCalendarsCurrentMonth() {
    // A null selected month means the current month. A new Date is taken on each call, so the
    // result moves with the clock.
    if(monthCalendarSelectedMonth == null) {
      return new Date();
    }

    return monthCalendarSelectedMonth;
  }

  @Override
  public boolean isMonthCalendarInTodaysMonth() {
    // A selected day counts as leaving today's month even when that day lies in the current month.
    if(hasSelectedDay()) return false;

    return monthCalendarSelectedMonth == null;
  }

  @Override
  public void evNextMonthInMonthCalendar() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(getMonthCalendarsCurrentMonth());
    // Calendar.add clamps the day of month, so 31 January plus one month becomes the last day of
    // February.
    calendar.add(Calendar.MONTH, 1);
    monthCalendarSelectedMonth = calendar.getTime();
    // Moving the month clears the selected day, which also ends week navigation, since that needs
    // a selected day.
    clearDaySelection();
    setIsNextMonthEvent(true);
  }

  @Override
  public void evCalendarDayClicked(Date day) {

    // The previous day is kept only when this click replaces an earlier selection. The
    // subsequent-change flag records that case, and monthCalendarIsSubsquentDayChangeEvent reads
    // it.
    if (monthCalendarSelectedDay != null) {
      monthCalendarSubsequentDayChangeEvent = true;
      monthCalendarPreviousSelectedDay = monthCalendarSelectedDay;
    } else {
      monthCalendarSubsequentDayChangeEvent = false;
    }

    setIsNextMonthEvent(true);
    monthCalendarSelectedDay = day;
    // The selected month follows the clicked day, so clicking a day of a neighbouring month also
    // moves the month view there.
    monthCalendarSelectedMonth = monthCalendarSelectedDay;

    if (isNavigatingInWeek()) {
      // converts the widget's first day of week setting to Java's Calendar day constants
      int firstDayOfWeekJavaStandard = (firstDayOfWeek + 5) % 7 + 1;
      // The expression maps the widget's first-day-of-week setting onto Java Calendar day
      // constants: a setting of 2 gives (2 + 5) % 7 + 1 = 1, a setting of 3 gives 2, and a setting
      // of 1 gives 7. The week is then found as the one containing the selected day.
      this.lastDayOfWeekNavigation = Utility.getLastDayOfWeek(getSelectedDay(), firstDayOfWeekJavaStandard, false);
      this.lastDayOfWeekNavigation = Utility.getDateWithLastPossibleTime(lastDayOfWeekNavigation);
      firstDayOfWeekNavigation = Utility.getDateWithNoTimeElapsed(lastDayOfWeekNavigation);
      // The first day is the start of the week's last day minus six whole days. Subtracting a
      // fixed 6 × 24 h lands off midnight when a daylight-saving change falls inside that week, so
      // the next line normalises the result again.
      this.firstDayOfWeekNavigation = new Date(firstDayOfWeekNavigation.getTime() - TimeUnit.DAYS.toMillis(6));
      firstDayOfWeekNavigation = Utility.getDateWithNoTimeElapsed(firstDayOfWeekNavigation);
    }
  }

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
    calendar.setTime(getMonthCalendarsCurrentMonth());
    calendar.add(Calendar.MONTH, -1);
    monthCalendarSelectedMonth = calendar.getTime();
    clearDaySelection();
    setIsNextMonthEvent(true);
  }

  @Override
  public void evReturnToTodaysMonth() {
    // When the month calendar is shown, month navigation is off, or this is a notification widget,
    // the day selection and the week range are dropped here. The branch below then sees no
    // selected day and resets the month as well.
    if(monthCalendarShow || ! navigationEnableMonthNavigation || isNotificationWidget()) {
      monthCalendarSelectedDay = null;
      firstDayOfWeekNavigation = null;
      lastDayOfWeekNavigation = null;
      monthCalendarPreviousSelectedDay = null;
    }
    // A selected day can only still be set when the block above did not run. In that case the
    // first return keeps the chosen month and only leaves the day, and a second return resets the
    // month to today's.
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
    return getStartDateInMillis(false);
  }

  @Override
  public Long getStartDateInMillis(boolean includeCompletedEvents) {
    // Outside today's month, or while a day is selected, events are loaded from local midnight on
    // the first of the shown month.
    if ( ! isMonthCalendarInTodaysMonth()) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(getMonthCalendarsCurrentMonth());
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      Date firstOfMonth = Utility.getDateWithNoTimeElapsed(calendar.getTime());
      return firstOfMonth.getTime();
    }

    if (isShowCompletedEvents()) {
      // With a duration of 120 minutes at 01:00, now minus two hours is 23:00 yesterday, so max
      // returns today's midnight. A duration of zero or less shows every completed event since
      // midnight.
      if (getShowCompletedEventsDuration() > 0) {
        // use max to avoid showing completed events from yesterday
        return Math.max(new Date().getTime() - TimeUnit.MINUTES.toMillis(getShowCompletedEventsDuration()),
            Utility.getDateWithNoTimeElapsed(new Date()).getTime());
      } else {
        return Utility.getDateWithNoTimeElapsed(new Date()).getTime();
      }
    } else {
      // Without completed events, loading starts at the current instant, so anything that has
      // already ended is left out.
      return new Date().getTime();
    }
  }

  @Override
  public boolean isModernMonthCalendar() {
    // Needs monthCalendarType to be non-null. The comparison is case-sensitive against the enum
    // constant's toString.
    return monthCalendarType.equals(MonthCalendarType.Modern.toString());
  }

  @Override
  public Map<String, String> getAllWidgetSettings() {
    // The field itself is returned, so changes made by a caller show up in this instance.
    return allWidgetSettings;
  }

  @Override
  public void setAllWidgetSettings(Map<String, String> widgetSettings) {
    this.allWidgetSettings = widgetSettings;
  }

  @Override
  public int getSpaceBetweenListitems() {
    return spaceBetweenListitems;
  }

  @Override
  public int getDefaultSpaceBetweenListitems() {
    // The default is 1.5 dp. The single-line layout is checked last, so its 1 dp wins over the
    // list-item background spacing.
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
    // The stored value is a time of day as milliseconds after midnight, and -1 means unset, which
    // falls back to 10:00. A value that is not a number makes Long.valueOf throw
    // NumberFormatException.
    long expireTimestamp = Long.valueOf(
        SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowAllDayEventsNotAfterTimeInMillis, "-1")
    );

    if (expireTimestamp == -1) {
      expireTimestamp = TimeUnit.HOURS.toMillis(10);
    }

    // For example, 37,800,000 ms gives hour 10 and minute 30, so the expiry is today at
    // 10:30:00.000. Seconds and milliseconds in the stored value are dropped.
    int hour = (int) TimeUnit.MILLISECONDS.toHours(expireTimestamp);
    long minuteWithHoursRemoved = expireTimestamp - TimeUnit.HOURS.toMillis(hour);
    int minute = (int) TimeUnit.MILLISECONDS.toMinutes(minuteWithHoursRemoved);

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    // Calendar is lenient by default, so an hour of 24 or more rolls over into a following day
    // instead of failing.
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    this.showAllDayEventsNotAfterTimeInMillis = calendar.getTimeInMillis();
  }

  @Override
  public boolean noPictureAsProfilePicture() {
    return contactEventsShowProfilePicture.equals("hide");
  }

  @Override
  public boolean showProfilePicture() {
    // The "if no profile picture" variant also counts as showing the profile picture. Any other
    // value, including "hide", returns false. A null setting throws.
    return this.contactEventsShowProfilePicture.equals("show_profile_picture") ||
        this.contactEventsShowProfilePicture.equals("show_placeholder_icon_if_no_profile_picture");
  }

  @Override
  public boolean onlyDefaultIconAsProfilePicture() {
    return this.contactEventsShowProfilePicture.equals("show_placeholder_icon");
  }
}
