package de.welnenor.android.calendar.core;

import de.welnenor.android.calendar.core.settings.SettingsManager;

import java.text.SimpleDateFormat;

/**
 * Holds the settings of one widget instance as plain fields. Setters store values as given, with
 * no range checks and no defaults beyond Java's own: false for booleans, 0 for ints and null for
 * objects until the matching setter runs.
 */
public class WidgetInstanceSettingsDefaultImpl implements WidgetInstanceSettings {
	private boolean showAttendeeStatus;
	private boolean showDeclinedEvents;
	private boolean showTodayTomorrowInsteadOfDate;
	/**
	 * All SimpleDateFormat fields hold the reference that was passed in, so every holder shares
	 * one formatter object. SimpleDateFormat keeps mutable state while formatting, so formatting
	 * from several threads at once must not share one of these without synchronization.
	 */
	private SimpleDateFormat simpleDateFormat;
	private int maxLinesForTitle;
	private int maxLinesForDetails;
	/**
	 * This is a boxed Float rather than a primitive, so it stays null until setScaling is called.
	 * Readers must handle null before unboxing, or they get a NullPointerException.
	 */
	private Float scaling;
	private int relevantTimeframeInDays;
	private boolean showEventLocation;
	private boolean showEventDescription;
	private boolean showOnlyNextOccurrence;
	private boolean showAllDayEvents;
	private boolean splitMultiDayEvents;
	private boolean hideMultiDayEventCount;
	private boolean hideNoEventsHint;
	private boolean showCalendarColorBigIndicator;

	private SettingsManager.LayoutElementSettings defaultTitleSettings;
	private SettingsManager.LayoutElementSettings defaultDetailSettings;

	/**
	 * There is one flag per event state (now, today, tomorrow, completed) for details, and the
	 * same set for titles below. Each setter touches only its own flag, so switching one state
	 * does not change the others or defaultDetailSettings.
	 */
	private boolean detailsUseDefaultNow;
	private boolean detailsUseDefaultToday;
	private boolean detailsUseDefaultTomorrow;
	private boolean detailsUseDefaultCompleted;

	private boolean titleUseDefaultNow;
	private boolean titleUseDefaultToday;
	private boolean titleUseDefaultTomorrow;
	private boolean titleUseDefaultCompleted;

	/**
	 * The general flag and the per-state flags are stored independently. Nothing in this class
	 * combines them, so the caller decides which one wins when they disagree.
	 */
	private boolean titleUseCalendarColor;
	private boolean titleUseCalendarColorNow;
	private boolean titleUseCalendarColorToday;
	private boolean titleUseCalendarColorTomorrow;
	private boolean titleUseCalendarColorCompleted;

	private boolean timeShowLeadingZero;
	private boolean timeShowOnTop;
	/**
	 * The plain badge flags and their SoonUpcoming counterparts are independent fields. Turning
	 * off useBadge does not clear useBadgeSoonUpcoming, so any dependency between them lives in
	 * the caller.
	 */
	private boolean useBadge;
	private boolean useBadgeSoonUpcoming;
	private boolean badgeRoundBadge;
	private boolean badgeBordered;
	private boolean badgeBorderedSoonUpcoming;
	private int badgeBorderRadius;
	private boolean badgeUseCalendarColor;
	private SettingsManager.LayoutElementSettings badgeCurrentEvent;
	private boolean compactHeader;
	private boolean invisibleHeader;
	private boolean headerWithIcon;
	private boolean hidePreferenceIcon;
	private boolean hideNavigationIcons;
	private boolean navigationEnableMonthNavigation;

	private boolean hideInvisibleSettingsArea;
	private boolean hideAddEventButton;
	/**
	 * Both paddings are plain ints with no check for negative values. Per its name,
	 * leftPaddingInPx is in pixels, so callers convert any density-independent values before
	 * setting it.
	 */
	private int leftPaddingInPx;
	private int paddingForBadge;

	/**
	 * Stored as a plain int with no range check. A value of 0 also means it was never set, so
	 * readers cannot tell the two apart.
	 */
	private int firstDayOfWeek;

	/**
	 * The field name is used unchanged in its getter and setter, so renaming it also renames those
	 * public methods.
	 */
	private int day_info_absolute_width;
	private SettingsManager.LayoutElementSettings dateInformationInDayModeSettings;
	private int dateInformationInDayModeSettingsTodayDayColor;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat dateFormatForDay;
	private SimpleDateFormat dateFormatForDayOtherMonth;
	private SimpleDateFormat dateFormatForDayRange;
	private SimpleDateFormat dateFormatForDayRangeSameDay;

	private boolean showAgendaDaysWithoutEvents;
	private boolean showInlineAgendaDaysSeparator;

	/**
	 * These strings, like weekNumber below, are kept exactly as passed, including null. No parsing
	 * or validation happens here, so their format is whatever the code that sets them writes.
	 */
	private String showWeeks;
	private String sourceCalendars;

	private int separatorColor;

	/**
	 * The solid and alpha icon colors are kept as two separate ints. Setting one does not derive
	 * or update the other.
	 */
	private int iconColorSolid;
	private int iconColorAlpha;
	private int widgetBorderColor;

	/**
	 * widgetBorderColor alone cannot tell whether a color was chosen, because it reads 0 both
	 * before any call to setWidgetBorderColor and after setting it to 0. This flag carries that
	 * distinction, and the two setters are independent, so callers must set both.
	 */
	private boolean hasWidgetBorderColor;

	private String weekNumber;

	public void setShowCalendarColorBigIndicator(boolean showCalendarColorBigIndicator) {
		this.showCalendarColorBigIndicator = showCalendarColorBigIndicator;
	}

	public boolean isTitleUseDefaultNow() {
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
		return dateFormat;
	}

	/**
	 * Keeps the caller's instance. Later changes to its pattern or time zone by the caller show up
	 * here too.
	 */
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
		return maxLinesForTitle;
	}

	public int getMaxLinesForDetails() {
		return maxLinesForDetails;
	}

	public String getWeekNumber() {
		return weekNumber;
	}

	public void setWeekNumber(String weekNumber) {
		this.weekNumber = weekNumber;
	}

	public int getLeftPaddingInPx() {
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
		return day_info_absolute_width;
	}

	public void setDay_info_absolute_width(int day_info_absolute_width) {
		this.day_info_absolute_width = day_info_absolute_width;
	}

	public String getShowWeeks() {
		return showWeeks;
	}

	public void setShowWeeks(String showWeeks) {
		this.showWeeks = showWeeks;
	}

	public String getSourceCalendars() {
		return sourceCalendars;
	}

	public void setSourceCalendars(String sourceCalendars) {
		this.sourceCalendars = sourceCalendars;
	}

	public boolean isHidePreferenceIcon() {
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
		return separatorColor;
	}

	public void setSeparatorColor(int separatorColor) {
		this.separatorColor = separatorColor;
	}

	public int getIconColorSolid() {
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
		return widgetBorderColor;
	}

	public void setWidgetBorderColor(int widgetBorderColor) {
		this.widgetBorderColor = widgetBorderColor;
	}

	/**
	 * Check this before reading getWidgetBorderColor(). Setting the color does not set this flag,
	 * and clearing this flag does not reset the color.
	 */
	public boolean isHasWidgetBorderColor() {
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

	/**
	 * Returns true only while the widget is not navigating, even if invisibleHeader was set, so
	 * that the header stays reachable during navigation. For example, with invisibleHeader set to
	 * true and isNavigating() true, this returns false; once navigation ends, it returns true
	 * again.
	 */
	public boolean isInvisibleHeader() {
		//while navigating, the header is shown
		return (invisibleHeader && !isNavigating());
	}

	/**
	 * Stores the raw user choice. Use isInvisibleHeader() to read it back, because that getter
	 * also checks the navigation state and can report false while this flag is true.
	 */
	public void setInvisibleHeader(boolean invisibleHeader) {
		this.invisibleHeader = invisibleHeader;
	}

	public boolean isCompactHeader() {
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
		return badgeUseCalendarColor;
	}

	public void setBadgeUseCalendarColor(boolean badgeUseCalendarColor) {
		this.badgeUseCalendarColor = badgeUseCalendarColor;
	}

	public int getBadgeBorderRadius() {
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

	/**
	 * May return null when no scaling has been set. Unboxing the result directly into a float
	 * throws in that case.
	 */
	public Float getScaling() {
		return scaling;
	}

	public void setScaling(Float scaling) {
		this.scaling = scaling;
	}

	/**
	 * Returns the stored reference, not a copy. Changing the returned object changes what every
	 * later caller of this getter sees.
	 */
	public SettingsManager.LayoutElementSettings getDefaultTitleSettings() {
		return defaultTitleSettings;
	}

	public void setDefaultTitleSettings(SettingsManager.LayoutElementSettings defaultTitleSettings) {
		this.defaultTitleSettings = defaultTitleSettings;
	}

	public SettingsManager.LayoutElementSettings getDefaultDetailSettings() {
		return defaultDetailSettings;
	}

	/**
	 * The title and detail defaults are separate objects. Setting one leaves the other as it was,
	 * including null if it was never set.
	 */
	public void setDefaultDetailSettings(SettingsManager.LayoutElementSettings defaultDetailSettings) {
		this.defaultDetailSettings = defaultDetailSettings;
	}

	public SettingsManager.LayoutElementSettings getBadgeCurrentEvent() {
		return badgeCurrentEvent;
	}

}
