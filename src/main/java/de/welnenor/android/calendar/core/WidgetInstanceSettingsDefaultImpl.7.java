package de.welnenor.android.calendar.core;

import de.welnenor.android.calendar.core.settings.Padding;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Utility;
import java.util.HashMap;
import java.util.Map;

/**
 * Mutable holder for the settings of one widget instance. Every setter stores its argument as
 * given, with no range, null or consistency check. Getters for object-typed fields return the
 * stored reference itself, so a caller that changes a returned Padding, LayoutElementSettings or
 * Map changes this instance's settings as well.
 */
public class WidgetInstanceSettingsDefaultImpl implements WidgetInstanceSettings {
    /**
     * The four Padding fields start null, so their getters return null until set.
     */
    private Padding rootPadding;
    private Padding listPadding;
    private Padding toolbarPadding;
    private Padding monthContainerPadding;
    private int listitemBorderRadius;
    private boolean listitemBackgroundColorUseSourceCalendarColor;
    private boolean listitemBackgroundColorTodayUseSourceCalendarColor;
    private boolean listitemBackgroundColorCurrentUseSourceCalendarColor;
    private int listitemBackgroundColor;
    private int listitemBackgroundColorAgendaDay;
    private int listitemBackgroundColorToday;
    private int listitemBackgroundColorCurrent;
    private boolean listitemsDivide;
    private boolean listitemsIncreaseSpaceBetweenListitems;
    private boolean contactEventsEnabled;
    /**
     * Held as a String, not a boolean, and null until setContactEventsShowProfilePicture is
     * called.
     */
    private String contactEventsShowProfilePicture;
    private int contactEventsSourceColor;
    private long appFirstOpenedDateInMillis;
    private int agendaDayIconId;
    private int headerIconPadding;
    private boolean agendaDayAlignToLeft;
    private int agendaDayPaddingLeft;
    private int agendaDayPaddingRight;
    private int agendaDayPaddingTop;
    private int agendaDayPaddingBottom;
    private SettingsManager.LayoutElementSettings timeline;
    private SettingsManager.LayoutElementSettings timelineEvent;
    private int timelineCurrentTimeIndicatorColor;
    private boolean timelineOnlyInNavigation;
    private long timelineNavigationStartTimeInMillis;
    private boolean timelineHideIfNoActiveEvents;
    private boolean eventPositionEnabled;
    private int eventPositionColor;
    /**
     * Stored separately from eventPositionColor. This class never merges the two values.
     */
    private int eventPositionColorAlpha;
    private boolean eventPositionHideOnRunningEvents;
    private boolean agendaDayUseBigDayNumberBackgroundShow = false;
    private boolean agendaDayUseBigDayNumberBackgroundRoundShape;
    private int agendaDayUseBigDayNumberWidth;
    private int agendaDayUseBigDayNumberBackgroundColor;
    private int agendaDayUseBigDayTextColor;
    private int agendaDayUseBigDayTextSize;
    private boolean agendaDayUseBigDayShowMonth = false;
    private boolean persistentNotification = false;
    private long showAllDayEventsNotAfterTimeInMillis;
    private boolean allDayEventsRemoved = false;
    private SettingsManager.LayoutElementSettings headerStyle;
    /**
     * Defaults to 1 rather than 0, so an instance whose action was never set does not report the
     * int default.
     */
    private int addEventButtonAction = 1;
    private int listitemBackgroundElement;
    /**
     * Zero until setTimeInMillisOfLastEventOfToday is called. Readers cannot tell "not yet
     * computed" from an explicit 0.
     */
    private long timeInMillisOfLastEventOfToday = 0;
    /**
     * Utility.getDayOfYear() runs once, when the instance is constructed, not when the value is
     * first read. An instance built earlier keeps that construction-time value until
     * setDayOfLastUpdate replaces it.
     */
    private int dayOfLastUpdate = Utility.getDayOfYear();
    /**
     * Zero until a schedule is stored. As a millisecond timestamp, 0 lies before any current time.
     */
    private long nextUpdateInMillis = 0;
    /**
     * Both flags start as true, so a fresh instance reports events and day as changed before any
     * update has run. Within this class nothing but this initializer writes eventsChanged, so
     * isEventsChanged returns true for every instance of this class.
     */
    private boolean eventsChanged = true;
    private boolean dayHasChanged = true;
    private boolean monthCalendarSubsequentDayChangeEvent = false;
    /**
     * Created eagerly, so getMonthCalendarHighlightedDay never returns null for this class. The
     * getter hands out this same map, so entries callers add or remove persist in this instance.
     */
    private Map<Integer, Integer> monthCalendarHighlightedDay = new HashMap<>();
    /**
     * Within this class the fields from here down are read through getters only. They keep their
     * Java defaults (null for the String, 0 for the int, false for the booleans) unless code
     * outside this listing assigns them.
     */
    private String monthCalendarHighlightSourceCalendars;
    private boolean monthCalendarHighlightShowTasks;
    private boolean monthCalendarHighlightShowContacts;
    private int monthCalendarHighlightAlpha;
    private boolean monthCalendarHighlightEnabled;
    private boolean monthCalendarRoundedCalendarDays;
    private boolean headerUppercase;
    private boolean inlineAgendaCaptionShortDay;
    private boolean inlineAgendaCaptionShortMonth;
    private boolean inlineAgendaCaptionShowMonth;
    private boolean isInvisibleNavigationButton;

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

    /**
     * Declared among the methods rather than with the other fields. Like them, it defaults to
     * false until setListitemBackgroundColorCurrentUseTodaysSettings is called.
     */
    private boolean listitemBackgroundColorCurrentUseTodaysSettings;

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
        return agendaDayPaddingLeft;
    }

    @Override
    public void setAgendaDayPaddingLeft(int agendaDayPaddingLeft) {
        this.agendaDayPaddingLeft = agendaDayPaddingLeft;
    }

    @Override
    public int getHeaderIconPadding() {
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

    /**
     * May return null until setTimeline is called.
     */
    @Override
    public SettingsManager.LayoutElementSettings getTimeline() {
        return timeline;
    }

    @Override
    public void setTimeline(SettingsManager.LayoutElementSettings timeline) {
        this.timeline = timeline;
    }

    /**
     * May return null until setTimelineEvent is called.
     */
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

    /**
     * Defaults to 0 until set. The value is stored without adjustment.
     */
    @Override
    public long getTimelineNavigationStartTimeInMillis() {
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

    /**
     * May return null until setRootPadding is called.
     */
    @Override
    public Padding getRootPadding() {
        return rootPadding;
    }

    @Override
    public void setRootPadding(Padding rootPadding) {
        this.rootPadding = rootPadding;
    }

    /**
     * May return null until setListPadding is called.
     */
    @Override
    public Padding getListPadding() {
        return listPadding;
    }

    @Override
    public void setListPadding(Padding listPadding) {
        this.listPadding = listPadding;
    }

    /**
     * May return null until setToolbarPadding is called.
     */
    @Override
    public Padding getToolbarPadding() {
        return toolbarPadding;
    }

    @Override
    public void setToolbarPadding(Padding toolbarPadding) {
        this.toolbarPadding = toolbarPadding;
    }

    /**
     * May return null until setMonthContainerPadding is called.
     */
    @Override
    public Padding getMonthContainerPadding() {
        return monthContainerPadding;
    }

    @Override
    public void setMonthContainerPadding(Padding monthContainerPadding) {
        this.monthContainerPadding = monthContainerPadding;
    }

    /**
     * Defaults to 0 until set.
     */
    @Override
    public long getAppFirstOpenedDateInMillis() {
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

    /**
     * Defaults to 0 until set. The value is stored without adjustment.
     */
    @Override
    public long getShowAllDayEventsNotAfterTimeInMillis() {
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
        return allDayEventsRemoved;
    }

    @Override
    public void setAllDayEventsRemoved(boolean allDayEventsRemoved) {
        this.allDayEventsRemoved = allDayEventsRemoved;
    }

    /**
     * May return null until setHeaderStyle is called.
     */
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
        return timeInMillisOfLastEventOfToday;
    }

    @Override
    public void setTimeInMillisOfLastEventOfToday(long timeInMillisOfLastEventOfToday) {
        this.timeInMillisOfLastEventOfToday = timeInMillisOfLastEventOfToday;
    }

    @Override
    public int getAddEventButtonAction() {
        return addEventButtonAction;
    }

    @Override
    public void setAddEventButtonAction(int action) {
        this.addEventButtonAction = action;
    }

    /**
     * Defaults to 0 until set.
     */
    @Override
    public int getListitemBackgroundElement() {
        return listitemBackgroundElement;
    }

    @Override
    public void setListitemBackgroundElement(int listitemBackgroundElement) {
        this.listitemBackgroundElement = listitemBackgroundElement;
    }

    @Override
    public int getDayOfLastUpdate() {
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

    /**
     * No setter exists in this class, so the value is always the initializer's true.
     */
    @Override
    public boolean isEventsChanged() {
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

    /**
     * Defaults to false and is changed only through its setter.
     */
    @Override
    public boolean isMonthCalendarSubsequentDayChangeEvent() {
        return monthCalendarSubsequentDayChangeEvent;
    }

    @Override
    public void setMonthCalendarSubsequentDayChangeEvent(boolean subsequentDayChangeEvent) {
        this.monthCalendarSubsequentDayChangeEvent = subsequentDayChangeEvent;
    }

    @Override
    public Map<Integer, Integer> getMonthCalendarHighlightedDay() {
        return monthCalendarHighlightedDay;
    }

    @Override
    public String getMonthCalendarHighlightSourceCalendars() {
        return monthCalendarHighlightSourceCalendars;
    }

    @Override
    public boolean isMonthCalendarHighlightShowTasks() {
        return monthCalendarHighlightShowTasks;
    }

    @Override
    public boolean isMonthCalendarHighlightShowContacts() {
        return monthCalendarHighlightShowContacts;
    }

    @Override
    public int getMonthCalendarHighlightAlpha() {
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

    /**
     * The field shares the getter's "is" prefix. It is a plain boolean that defaults to false.
     */
    @Override
    public boolean isInvisibleNavigationButton() {
        return isInvisibleNavigationButton;
    }

    /**
     * This implementation always returns false. The class is not final, so a subclass may override
     * it to return another value.
     */
    @Override
    public boolean hideChangelogButton() {
        return false;
    }

    /**
     * This implementation always returns false. The class is not final, so a subclass may override
     * it to return another value.
     */
    @Override
    public boolean isMonthDaySelectionMandatory() {
        return false;
    }
}
