package de.welnenor.android.calendar.core;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import java.util.Date;

/**
 * Per-widget settings holder. Apart from the right notification padding, each accessor stores or
 * returns its field unchanged. Nothing validates ranges, null or empty input, and nothing is
 * guarded by a lock, so whichever code shares an instance across threads has to order the writes
 * and reads itself.
 */
public class WidgetInstanceSettingsDefaultImpl implements WidgetInstanceSettings {

    /**
     * Both dates stay null until set, and callers must handle a null selection. The setter keeps
     * the caller's java.util.Date reference and the getter hands it back. Because Date is mutable,
     * changing the passed or returned object changes this setting too.
     */
    private Date monthCalendarSelectedMonth = null;
    private Date monthCalendarSelectedDay = null;
    /**
     * Layout element settings are held by reference. An object passed to a setter is shared with
     * the caller, and a getter returns that same object. Each reads null until its setter runs.
     */
    private SettingsManager.LayoutElementSettings basePanel;
    private SettingsManager.LayoutElementSettings calendarDays;
    private SettingsManager.LayoutElementSettings calendarDaysOtherMonth;
    private SettingsManager.LayoutElementSettings calendarDaysWeekend;
    private SettingsManager.LayoutElementSettings weekNumbers;
    private SettingsManager.LayoutElementSettings weekdaysCaption;
    private SettingsManager.LayoutElementSettings todayDay;
    /**
     * Colour fields default to 0 until set. Getters return that 0, not a fallback colour, so a
     * setting never written reads as 0.
     */
    private int colorOfCurrentWeek;
    private SettingsManager.LayoutElementSettings badgeCurrentEvent;
    private SettingsManager.LayoutElementSettings badgeSoonEvent;
    /**
     * Defaults to 0 until set. The value is returned unchanged, with no lower bound applied.
     */
    private int calendarRowHeight;
    /**
     * The five size values are stored exactly as passed. None is computed from another, so for
     * example setting oneDP to 3 leaves twoDP unchanged at whatever it held, 0 if never set.
     */
    private int oneDP;
    private int twoDP;
    private int threeDP;
    private int fourDP;
    private int fiveDP;
    /**
     * Defaults to 0 until set, like the other int sizes, so an unset value adds no padding where
     * it is used as one.
     */
    private int paddingWhenBordered;
    /**
     * Both strings are null until set, and empty strings are stored as they are. Any parsing of
     * their content happens outside this class.
     */
    private String monthCalendarDaysOfWeekend;
    private String monthCalendarType;
    /**
     * Grid and today-highlight colours are independent of the layout element settings. Setting one
     * does not touch the other.
     */
    private int monthCalendarGridColor;
    private int monthCalendarTodayDateHighlightColor;
    /**
     * The solid and alpha indicator colours are two separate fields. Neither is derived from the
     * other, so both must be set.
     */
    private int monthClassicEventIndicatorColorSolid;
    private int monthClassicEventIndicatorColorAlpha;
    /**
     * Heights and radius default to 0 and are not checked. A negative or zero value is returned as
     * given.
     */
    private int listitemHeight;
    private int listitemInlineAgendaDayHeight;
    private int listitemBorderRadius;
    private boolean listitemBackgroundEnabled = false;
    private boolean listitemBackgroundEventOnly = false;
    private boolean listitemHideWidgetBackground = false;
    /**
     * Each notification flag starts false and is stored independently. None of these setters
     * changes another flag, so combinations like OnlyIfNotEmpty without ShowWidgetAsNotification
     * are accepted.
     */
    private boolean showWidgetAsNotification = false;
    private boolean showWidgetAsNotificationOnHighPriority = false;
    private boolean widgetNotificationNoLeftRightPadding = false;
    private boolean widgetNotificationTransparentIcon = false;
    private boolean showWidgetAsNotificationOnlyIfNotEmpty = false;
    private boolean widgetNotificationOnlyOnLockscreen = false;
    /**
     * The left-right and right-only widget paddings are separate fields. Setting one never updates
     * the other.
     */
    private int widget_padding_left_right;
    private int widget_padding_right;
    private int notification_widget_padding_right;
    private int notification_widget_padding_left;
    /**
     * Stored unchanged, with no range check. 0 and negative values pass through.
     */
    private int showNotificationsInMinutes;
    /**
     * Stored unchanged. 0 and negative values are accepted as they are.
     */
    private int amountOfItemsBeforeBigNotificationLayout;
    private boolean disableScrolling = false;
    private boolean showWeekEvents = false;
    private boolean singleLineModeShowEndTime = false;
    private boolean useSinglelineLayout = false;
    private boolean detailsRightAligned = false;
    /**
     * Explicitly 0, which is also Java's default for an int field.
     */
    private int listViewNone = 0;
    private boolean hideRemainingTimeCount = false;
    private boolean agendaDayCaptionBackgroundEnabled = false;
    private boolean agendaDayRepeatAgendaDate = false;
    private boolean agendaDayShowRangeOfEvent = false;
    private boolean agendaDayIncreasePadding = false;
    private boolean agendaDayUppercase = false;

    /**
     * The flag and the amount below are independent. Setting the amount does not turn the flag on,
     * and turning the flag off does not clear the amount.
     */
    private boolean increaseSpaceBetweenDifferentAgendaDays = false;

    private int spaceBetweenDifferentAgendaDays;

    /**
     * This flag only gates getNotification_widget_padding_right. No other accessor reads it, and
     * no accessor in this class exposes it. It starts false, so the stored right padding is
     * returned until the flag is changed.
     */
    private boolean isAndroid31 = false;

    private boolean monthCalendarShowWeekNumbers = false;
    private boolean monthCalendarCaptionsUppercase = false;
    private boolean monthCalendarShowIndicatorsOfPastEvents = false;
    private boolean monthCalendarGroupEventIndicators = false;
    /**
     * These two have no explicit initializer, but Java's field default gives false, the same
     * starting value as the flags above.
     */
    private boolean monthCalendarShowIndicatorsOfNeighborMonth;
    private boolean monthCalendarGridShow;
    private boolean monthCalendarRoundShapeForToday = false;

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
        return calendarRowHeight;
    }

    @Override
    public void setCalendarRowHeight(int calendarRowHeight) {
        this.calendarRowHeight = calendarRowHeight;
    }

    @Override
    public SettingsManager.LayoutElementSettings getTodayDay() {
        return todayDay;
    }

    @Override
    public void setTodayDay(SettingsManager.LayoutElementSettings todayDay) {
        this.todayDay = todayDay;
    }

    @Override
    public SettingsManager.LayoutElementSettings getCalendarDays() {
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
        return monthCalendarTodayDateHighlightColor;
    }

    @Override
    public void setMonthCalendarTodayDateHighlightColor(int monthCalendarTodayDateHighlightColor) {
        this.monthCalendarTodayDateHighlightColor = monthCalendarTodayDateHighlightColor;
    }

    @Override
    public int getColorOfCurrentWeek() {
        return colorOfCurrentWeek;
    }

    @Override
    public void setColorOfCurrentWeek(int colorOfCurrentWeek) {
        this.colorOfCurrentWeek = colorOfCurrentWeek;
    }

    @Override
    public int getMonthClassicEventIndicatorColorSolid() {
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

    /**
     * The override at the next check applies only to this getter. The setter below stores its
     * argument unconditionally.
     */
    @Override
    public int getNotification_widget_padding_right() {
        // While isAndroid31 is true this getter returns 0 whatever the setter stored. The stored
        // value is kept, not cleared, so it reappears as soon as the flag is false again. A
        // maintainer must not assume a set-then-get round trip holds here.
        if (isAndroid31) {
            return 0;
        }
        return notification_widget_padding_right;
    }

    @Override
    public void setNotification_widget_padding_right(int notification_widget_padding_right) {
        this.notification_widget_padding_right = notification_widget_padding_right;
    }

    /**
     * Unlike the right padding, the left notification padding is never masked by isAndroid31. It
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
        return monthCalendarSelectedMonth;
    }

    /**
     * Stores the reference as given, with no copy or null check. Passing null resets the month to
     * its unset state.
     */
    @Override
    public void setMonthCalendarSelectedMonth(Date monthCalendarSelectedMonth) {
        this.monthCalendarSelectedMonth = monthCalendarSelectedMonth;
    }

    @Override
    public Date getMonthCalendarSelectedDay() {
        return monthCalendarSelectedDay;
    }

    /**
     * Same as the month: stores the reference as given, and null resets the selected day.
     */
    @Override
    public void setMonthCalendarSelectedDay(Date monthCalendarSelectedDay) {
        this.monthCalendarSelectedDay = monthCalendarSelectedDay;
    }

    @Override
    public int getListViewNone() {
        return listViewNone;
    }

    @Override
    public void setListViewNone(int listViewNone) {
        this.listViewNone = listViewNone;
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
        return listitemBorderRadius;
    }

}
