package de.welnenor.android.calendar.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.LayoutDefaultValues;
import de.welnenor.android.calendar.core.settings.MonthCalendarType;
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Per-widget settings. initSettings() converts the raw string map into typed fields and derived
 * pixel sizes used for layout.
 */
public class WidgetInstanceSettingsDefaultImpl implements WidgetInstanceSettings {

    /**
     * Raw key-to-string setting values for this widget. Every loadSetting call that takes it reads
     * from here.
     */
    private Map<String, String> allWidgetSettings;

    private boolean compactHeader;
    private boolean invisibleHeader;
    private boolean headerWithIcon;

    private boolean hideNavigationIcons;

    private int fiveDP;
    private int fourDP;

    private SettingsManager.LayoutElementSettings basePanel;

    private Float headerSize;
    private boolean agendaDayAlignToLeft;
    private int agendaDayIconId;
    private boolean agendaDayIncreasePadding;
    private int agendaDayPaddingLeft;
    private int agendaDayPaddingRight;
    private int agendaDayPaddingTop;
    private int agendaDayPaddingBottom;
    private int leftPaddingInPx;
    private boolean agendaDayRepeatAgendaDate;
    private boolean agendaDayShowRangeOfEvent;
    private boolean agendaDayUppercase;
    private int agendaDayUseBigDayNumberBackgroundColor;
    private boolean agendaDayUseBigDayNumberBackgroundRoundShape;
    private int agendaDayUseBigDayNumberWidth;
    private int agendaDayUseBigDayTextColor;
    private int agendaDayUseBigDayTextSize;
    private boolean hasTaskSubscription;
    private boolean isTaskSyncRequired;
    private SettingsManager.LayoutElementSettings defaultTitleSettings;
    private SettingsManager.LayoutElementSettings defaultDetailSettings;
    private boolean headerAbbreviateMonth;
    private int firstDayOfWeek;
    /**
     * Epoch milliseconds. Falls back to the current time when none has been stored.
     */
    private long appFirstOpenedDateInMillis;
    private SettingsManager.LayoutElementSettings dateInformationInDayModeSettings;
    private SettingsManager.LayoutElementSettings headerStyle;
    private boolean headerUppercase;
    private SettingsManager.LayoutElementSettings headerFirstRow;
    private SettingsManager.LayoutElementSettings headerSecondRow;
    private SettingsManager.LayoutElementSettings headerMonthCalendar;
    private boolean eventPositionEnabled;
    private boolean eventPositionHideOnRunningEvents;
    private int eventPositionColor;
    private int eventPositionColorAlpha;
    private boolean hideAllDayText;
    private SimpleDateFormat dateFormatForDay;
    private SimpleDateFormat dateFormatForDayOtherMonth;
    private SimpleDateFormat dateFormatForDayRange;
    private SimpleDateFormat dateFormatForDayRangeSameDay;

    // inline agenda specific caption settings
    private boolean inlineAgendaCaptionShowMonth;
    private boolean inlineAgendaCaptionShortDay;
    private boolean inlineAgendaCaptionShortMonth;
    private int dateInformationInDayModeSettingsTodayDayColor;
    private int day_info_absolute_width;

    private int amountOfItemsBeforeBigNotificationLayout;
    private SimpleDateFormat dateFormat;
    private int iconColorSolid;
    private int iconColorAlpha;
    private boolean hasWidgetBorderColor;
    private boolean disableScrolling;

    /**
     * Refreshed by both adaptToDarkMode() and initSettings() through checkForProVersion().
     */
    private boolean isProVersion;

    private boolean hideAddEventButton;
    private boolean hideNoEventsHint;
    private boolean hideMultiDayEventCount;
    private boolean hideInvisibleSettingsArea;
    private boolean hidePreferenceIcon;

    private SettingsManager.LayoutElementSettings badgeCurrentEvent;
    private SettingsManager.LayoutElementSettings badgeSoonEvent;
    private boolean badgeUseCalendarColor;
    private int badgeBorderRadius;
    private boolean badgeRoundBadge;
    private boolean badgeBordered;
    private boolean badgeBorderedSoonUpcoming;
    private int oneDP;

    private int headerIconPadding;

    private boolean contactEventsEnabled;
    private int contactEventsSourceColor;
    /**
     * Null until initSettings() has run, so canShowDefaultIconAsProfilePicture() needs
     * initSettings() first.
     */
    private String contactEventsShowProfilePicture;

    private boolean detailsUseDefaultNow;
    private boolean detailsUseDefaultToday;
    private boolean detailsUseDefaultTomorrow;
    private boolean detailsUseDefaultCompleted;

    private boolean eventFilterEnabled;
    private boolean eventFilterDisableWhileNavigating;
    private boolean increaseSpaceBetweenDifferentAgendaDays;
    private boolean isInvisibleNavigationButton;
    private boolean isWeekNavigation;
    private boolean detectDuplicateEvents;

    private SettingsManager.LayoutElementSettings calendarDays;
    private SettingsManager.LayoutElementSettings calendarDaysOtherMonth;
    private SettingsManager.LayoutElementSettings calendarDaysWeekend;
    private int calendarRowHeight;
    private int colorOfCurrentWeek;

    private boolean listitemBackgroundEnabled;
    private boolean listitemBackgroundColorUseSourceCalendarColor;
    private boolean listitemBackgroundColorTodayUseSourceCalendarColor;
    private int listitemBackgroundColor;
    private int listitemBackgroundColorAgendaDay;
    private int listitemBackgroundColorToday;
    private int listitemBackgroundColorCurrent;

    // if true listitemBackgroundColorCurrent = listitemBackgroundColorToday
    private boolean listitemBackgroundColorCurrentUseTodaysSettings;
    private boolean listitemBackgroundColorCurrentUseSourceCalendarColor;

    /**
     * View ids chosen in initSettings(). They depend on whether the background sits behind the
     * event only.
     */
    private int listitemBackgroundBorderElement;
    private int listitemBackgroundElement;

    private boolean eventFilterKeepInMonthCalendar;

    /**
     * Compared against WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION and PREVIEW_WIDGET_ID_RANGE to switch
     * notification and preview behavior.
     */
    private int appWidgetId;

    @Override
    public boolean canShowDefaultIconAsProfilePicture() {
        return contactEventsShowProfilePicture.equals("show_placeholder_icon") ||
                contactEventsShowProfilePicture.equals("show_placeholder_icon_if_no_profile_picture");
    }

    @Override
    public boolean adaptToDarkMode() {
        isProVersion = checkForProVersion();

        // Defaults to true only for the notification widget on SDK 29 or higher. The value is
        // boxed so toString() can supply the default string.
        Boolean adaptToDarkModeDefault = getAppWidgetId() == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION && Build.VERSION.SDK_INT >= 29;
        boolean adaptToDarkModeUserSelected = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AdaptToDarkMode, adaptToDarkModeDefault.toString()));
        return (isProVersion || isNotificationWidget()) && adaptToDarkModeUserSelected;
    }

    private boolean disableToastsForSyncAndRefresh = false;

    @Override
    public boolean disableToastsForSyncAndRefresh() {
        return disableToastsForSyncAndRefresh;
    }

    private Context context;

    @Override
    public void invertColorsOfConfig(Map<String, String> allWidgetSettings) {
        if (!Utility.isDarkMode(context)) {
            return;
        }
        if (!adaptToDarkMode()) {
            return;
        }
        List<String> settingsToSkip = new ArrayList<>();
        settingsToSkip.add("ContactEventsSourceColor");
        settingsToSkip.add("TasksSourceColor");
        for (Map.Entry<String, String> widgetIdentifierSetting : allWidgetSettings.entrySet()) {
            if (widgetIdentifierSetting.getKey().toLowerCase().contains("color") &&
                    !widgetIdentifierSetting.getKey().contains(GeneralLayoutElements.BadgeNow.getIdentifier()) &&
                    !widgetIdentifierSetting.getKey().contains(Settings.ContactEventsSourceColor.getIdentifier()) &&
                    !widgetIdentifierSetting.getKey().contains(Settings.TasksSourceColor.getIdentifier())){
                try {
                    // Colors are stored as signed decimal ints. Any ARGB value with alpha of 0x80
                    // or more is negative; opaque white, for example, is stored as -1.
                    int color = Integer.parseInt(widgetIdentifierSetting.getValue());
                    int invertedColor = Utility.invertColor(color);
                    widgetIdentifierSetting.setValue(String.valueOf(invertedColor));
                    // An inverted base panel color is swapped for dark gray rgb(33, 33, 33) only
                    // when it equals Color.BLACK exactly (0xFF000000). A translucent black has a
                    // different alpha, so it fails the equality and stays as it is.
                    if (widgetIdentifierSetting.getKey().contains(GeneralLayoutElements.BasePanel.getIdentifier()) &&
                            invertedColor == Color.BLACK) {
                        widgetIdentifierSetting.setValue(String.valueOf(Color.rgb(33, 33, 33)));
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Evaluated on every call rather than cached.
     */
    protected boolean checkForProVersion() {
        return Utility.isProVersion(context, appWidgetId);
    }

    @Override
    public void initSettings() {
        isProVersion = checkForProVersion();

        // A stored "0" means no first-open time has been recorded, so the current time is used
        // instead.
        String firstOpenTime = SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.GeneralFirstOpenDate, "0");
        // Long.valueOf throws NumberFormatException if the stored value isn't numeric.
        this.appFirstOpenedDateInMillis = Long.valueOf(firstOpenTime);
        if (appFirstOpenedDateInMillis == 0) {
            this.appFirstOpenedDateInMillis = new Date().getTime();
        }

        eventFilterEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.EventFilterEnabled, "false"));
        // Filters load only for pro users with filtering enabled. Both texts are lowercased and
        // split on newlines, each line becomes one filter, and duplicate lines collapse because
        // the result is a Set.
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
        // The not-after cutoff only applies while all-day events are shown at all.
        showAllDayEventsNotAfter = showAllDayEvents && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowAllDayEventsNotAfter, "false"));
        // The default cutoff is TimeUnit.HOURS.toMillis(10), which is 36,000,000 ms.
        showAllDayEventsNotAfterTimeInMillis = Long.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowAllDayEventsNotAfterTimeInMillis, String.valueOf(TimeUnit.HOURS.toMillis(10))));
        // Must run after both all-day values above are loaded.
        setExpireDateForAllDayEvents();

        hasTaskSubscription = Utility.hasTaskAccess(context);

        // getDimension returns pixels as a float, which is rounded here. For example, 2.75 px
        // becomes 3.
        oneDP = Math.round(context.getResources().getDimension(R.dimen.general_one_dp));
        twoDP = Math.round(context.getResources().getDimension(R.dimen.general_two_dp));
        threeDP = Math.round(context.getResources().getDimension(R.dimen.general_three_dp));
        fourDP = Math.round(context.getResources().getDimension(R.dimen.general_four_dp));
        fiveDP = Math.round(context.getResources().getDimension(R.dimen.general_five_dp));
        // Several sizes further down are multiplied by this factor, so it must be set before them.
        scaling = Float.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.Scaling, "1.0"));

        paddingWhenBordered = Math.round(context.getResources().getDimension(R.dimen.widget_padding_when_border));

        showWeeks = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowWeeks, CalendarSettingsGeneral.PresentationMode.DAYS.toString());

        listitemBackgroundEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBackgroundEnabled, Constants.LISTITEM_BACKGROUND_ENABLED));
        // An event-only background needs the list item background enabled. It also needs a plain
        // agenda mode: inline and inline single-line agendas never get it.
        listitemBackgroundEventOnly = listitemBackgroundEnabled && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemEventOnly, Constants.LISTITEM_EVENT_ONLY));
        listitemBackgroundEventOnly = listitemBackgroundEventOnly && (isAgendaDisplayMode() && !isInlineAgendaDisplayMode() && !isInlineAgendaSingleLineDisplayMode());
        // The event-only layout uses the "2" variants of the background, border and padding
        // wrapper views.
        listitemBackgroundElement = listitemBackgroundEventOnly ? R.id.item_background2 : R.id.item_background;
        listitemBackgroundBorderElement = listitemBackgroundEventOnly ? R.id.item_background2_border : R.id.item_background_border;
        paddingWrapperElement = listitemBackgroundEventOnly ? R.id.padding_wrapper2 : R.id.padding_wrapper;

        // Dividing items requires a background, and extra space between items requires dividing.
        listitemsDivide = listitemBackgroundEnabled && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemDivide, Constants.LISTITEM_DIVIDE));
        listitemsIncreaseSpaceBetweenListitems = listitemsDivide && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemIncreaseSpaceBetweenListitems, Constants.LISTITEM_INCREASE_SPACE_BETWEEN_LISTITEMS));

        if (listitemsDivide) {
            listitemBorderColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBorderColor, String.valueOf(Color.TRANSPARENT)));
            listitemBorderColorUseSourceCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBorderColorUseSourceCalendarColor, String.valueOf(Boolean.FALSE)));
            // A border color with alpha 0 counts as no border at all.
            listitemBorderEnabled = Utility.getAlpha(listitemBorderColor) != 0;
        } else {
            // Without dividers there is never a border, whatever color is stored.
            listitemBorderEnabled = false;
            listitemBorderColor = Color.TRANSPARENT;
            listitemBorderColorUseSourceCalendarColor = false;
        }

        // The single-line layout is recognised by a suffix in the mode string. Right-aligned
        // details and the end time option exist only in that layout.
        useSinglelineLayout = showWeeks.contains(Constants.SINGLE_LINE_SUFFIX);
        detailsRightAligned = useSinglelineLayout && showWeeks.contains(Constants.DETAILS_RIGHT_ALIGN_KEY);
        singleLineModeShowEndTime = useSinglelineLayout && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.SingleLineModeShowEndDate, String.valueOf(Constants.SINGLE_LINE_MODE_SHOW_END_TIME)));
        agendaDayIncreasePadding = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayIncreasePadding, Constants.AGENDA_DAYS_INCREASE_PADDING));

        agendaDayAlignToLeft = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayAlignLeft, Constants.AGENDA_DAYS_ALIGN_TO_LEFT));

        // The agenda day paddings are adjusted in a fixed order below: halved for event-only
        // backgrounds, replaced for left alignment without a background, extended by the extra
        // padding, swapped for left alignment, zeroed on the left for the big-day style, and
        // finally overridden by the big-day block further down. Changing the order changes which
        // side each amount ends up on.
        agendaDayPaddingTop = 0;
        agendaDayPaddingBottom = 0;
        agendaDayPaddingLeft = Math.round(context.getResources().getDimension(R.dimen.agenda_day_padding_left));
        agendaDayPaddingRight = Math.round(context.getResources().getDimension(R.dimen.agenda_day_padding_right));

        agendaDayUseBigDayNumberStyle = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayStyle, "false"));

        // The notification widget never gets a blurred background.
        blurredBackground = appWidgetId != Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.BlurredBackground, "false"));
        blurredBackgroundRadius = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.BlurredBackgroundRadius, "15"));

        disableToastsForSyncAndRefresh = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.DisableToastsForSyncAndRefresh, "false"));

        // listitem background
        if (listitemBackgroundEnabled && listitemBackgroundEventOnly) {
            // Integer division rounds down, so an odd padding of 9 px becomes 4.
            agendaDayPaddingRight = agendaDayPaddingRight / 2;
        }

        // Inline AGENDA VIEW
        if (isInlineAgendaDisplayMode()) {
            // Inline agenda ignores the left-align setting, yet always uses the left calendar
            // icon.
            agendaDayAlignToLeft = false;
        }
        agendaDayIconId = agendaDayAlignToLeft ? R.drawable.ic_calendar_icon_left : R.drawable.ic_calendar_icon;
        if (isInlineAgendaDisplayMode()) {
            agendaDayIconId = R.drawable.ic_calendar_icon_left;
        }

        // This runs before the swap below. For left-aligned captions without a list item
        // background, this value therefore ends up as the left padding.
        if (!listitemBackgroundEnabled && agendaDayAlignToLeft) {
            agendaDayPaddingRight = Math.round(context.getResources().getDimension(R.dimen.widget_left_right_padding));
        }

        if (agendaDayIncreasePadding) {
            agendaDayPaddingRight += Math.round(context.getResources().getDimension(R.dimen.agenda_day_padding_right_additional));
        }
        if (agendaDayAlignToLeft && !isInlineAgendaDisplayMode()) {
            // Mirrors the paddings for left-aligned day captions. Any extra padding added just
            // above moves to the left side with it.
            int tmp = agendaDayPaddingLeft;
            agendaDayPaddingLeft = agendaDayPaddingRight;
            agendaDayPaddingRight = tmp;
        }

        // The big-day style drops the left padding. The header icon padding becomes three times
        // fourDP; with fourDP at 8 px that is 24 px.
        if (isAgendaDayUseBigDayNumberStyle()) {
            agendaDayPaddingLeft = 0;
            headerIconPadding = fourDP + fourDP + fourDP;
        }

        boolean googleTasksEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksEnabled, String.valueOf(Constants.TASKS_ENABLED)));
        boolean yourCalendarWidgetTasksEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksEnabledYCW, String.valueOf(Constants.TASKS_ENABLED)));
        boolean yourCalendarWidgetOfflineTasksEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksEnabledYCWOffline, String.valueOf(Constants.TASKS_ENABLED)));
        boolean microsoftTasksEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksEnabledMicrosoft, String.valueOf(Constants.TASKS_ENABLED)));
        // Tasks count as enabled when any provider is. Sync is required only for the three
        // non-offline providers.
        tasksEnabled = googleTasksEnabled || yourCalendarWidgetTasksEnabled || microsoftTasksEnabled || yourCalendarWidgetOfflineTasksEnabled;
        isTaskSyncRequired = googleTasksEnabled || yourCalendarWidgetTasksEnabled || microsoftTasksEnabled;

        // Tasks are switched off without task access, except on preview widgets.
        if (!hasTaskSubscription && !Utility.isPreviewWidget(appWidgetId)) {
            tasksEnabled = false;
        }

        tasksAccounts = new HashMap<>();
        // The entry under the GOOGLE key is always written, whether or not tasks are enabled.
        tasksAccounts.put(TaskContract.TASK_PROVIDER.GOOGLE.toString(), Utility.resolveAccountNames(
                context, Utility.stringToSet(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksAccounts, "-1"), "-1"))
        );
        if (yourCalendarWidgetTasksEnabled) {
            // The local providers use their own provider name as the single account entry.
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
            // This provider gets an entry only when a non-empty account name is stored.
            if (!accountName.isEmpty()) {
                Set<String> accountNameSet = new HashSet<>();
                accountNameSet.add(accountName);
                tasksAccounts.put(TaskContract.TASK_PROVIDER.MICROSOFT.toString(), accountNameSet);
            }
        }

        if (tasksAccounts.isEmpty() && !Utility.isPreviewWidget(appWidgetId)) {
            tasksEnabled = false;
        }

        // Task app packages, lists, sync interval, source color and due-date filtering are loaded
        // only while tasks are enabled. Otherwise they keep whatever values they already had.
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
            tasksLists = new HashSet<>();
            if (googleTasksEnabled) {
                tasksLists.addAll(Utility.stringToSet(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksLists, "-1"), "-1"));
            }
            if (yourCalendarWidgetTasksEnabled) {
                tasksLists.addAll(Utility.stringToSet(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksListsYCW, "-1"), "-1"));
            }
            if (yourCalendarWidgetOfflineTasksEnabled) {
                // The offline provider's single list is named by the app_name string resource.
                tasksLists.addAll(Utility.stringToSet(context.getString(R.string.app_name), "-1"));
            }
            if (microsoftTasksEnabled) {
                tasksLists.addAll(Utility.stringToSet(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksListsMicrosoft, "-1"), "-1"));
            }
            // An unset task color falls back to the same constant as the contact events color.
            tasksSourceColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksSourceColor, String.valueOf(Constants.CONTACT_EVENTS_SOURCE_COLOR)));
            tasksShowOnlyTasksWithDueDate = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksOnlyWithDueDate, "false"));
        }
        tasksSyncButton = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TasksSyncButtonShow, "false"));

        contactEventsEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ContactEventsEnabled, String.valueOf(Constants.CONTACT_EVENTS_ENABLED)));
        contactEventsSourceColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ContactEventsSourceColor, String.valueOf(Constants.CONTACT_EVENTS_SOURCE_COLOR)));
        contactEventsShowProfilePicture = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ContactEventsProfilePictures, String.valueOf(Constants.CONTACT_EVENTS_PROFILE_PICTURE));

        listitemBackgroundColorTodayUseSourceCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListitemBackgroundTodayUseSourceCalendarColor, Constants.LISTITEM_BACKGROUND_TODAY_USE_SOURCE_CALENDAR_COLOR));
        listitemBackgroundColorUseSourceCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListitemBackgroundUseSourceCalendarColor, Constants.LISTITEM_BACKGROUND_USE_SOURCE_CALENDAR_COLOR));
        listitemBackgroundColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBackgroundColor, Constants.LISTITEM_BACKGROUND_COLOR));
        listitemBackgroundColorAgendaDay = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBackgroundColorAgendaDay, Constants.LISTITEM_BACKGROUND_COLOR_AGENDA_DAY));
        listitemBackgroundColorToday = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBackgroundColorToday, Constants.LISTITEM_BACKGROUND_COLOR_TODAY));
        listitemBackgroundColorCurrentUseTodaysSettings = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBackgroundColorCurrentUseTodaySettings, Constants.LISTITEM_BACKGROUND_COLOR_CURRENT_USE_TODAY_SETTINGS));

        if (!listitemBackgroundColorCurrentUseTodaysSettings) {
            listitemBackgroundColorCurrent = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListItemBackgroundColorCurrent, String.valueOf(listitemBackgroundColorToday)));
            listitemBackgroundColorCurrentUseSourceCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListitemBackgroundCurrentUseSourceCalendarColor, String.valueOf(listitemBackgroundColorTodayUseSourceCalendarColor)));
        } else {
            listitemBackgroundColorCurrent = listitemBackgroundColorToday;
            listitemBackgroundColorCurrentUseSourceCalendarColor = listitemBackgroundColorTodayUseSourceCalendarColor;
        }

        listitemHideWidgetBackground = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListitemHideWidgetBackround, Constants.LISTITEM_HIDE_WIDGET_BACKGROUND));
        // The stored height is multiplied by scaling and rounded; a height of 40 at scaling 1.5
        // gives 60.
        listitemHeight = Math.round(scaling * Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListitemHeight, Constants.LISTITEM_HEIGHT)));
        listitemInlineAgendaDayHeight = Math.round(scaling * Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayBackgroundHeight, String.valueOf(listitemHeight))));
        // Scaled like the height. textPaddingLeft later uses half of this value with integer
        // division.
        listitemBorderRadius = Math.round(scaling * Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ListitemBorderRadius, Constants.LISTITEM_BORDER_RADIUS)));

        // Simple display mode never gets extra space between agenda days.
        increaseSpaceBetweenDifferentAgendaDays = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.IncreaseSpaceBetweenDifferentAgendaDays, "true")) && !isSimpleDisplayMode();
        String defaultDayDistance = isInlineAgendaDisplayMode() ? "15" : "10";
        // The default is 15 dp for inline agenda and 10 dp otherwise. It is converted to pixels
        // before scaling, so 10 dp at 20 px with scaling 1.5 gives 30 px.
        spaceBetweenDifferentAgendaDays = Math.round(scaling * Utility.dpToPx(context, Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.IncreaseSpaceBetweenDifferentAgendaDaysSpace, defaultDayDistance))));
        spaceBetweenListitems = getDefaultSpaceBetweenListitems();

        // With a background but no dividers, items sit directly against each other.
        if (!listitemsDivide && listitemBackgroundEnabled) {
            spaceBetweenListitems = 0;
        }
        // The extra space adds twoDP to both the item spacing and the agenda day spacing.
        if (listitemBackgroundEnabled && listitemsDivide && listitemsIncreaseSpaceBetweenListitems) {
            spaceBetweenListitems += twoDP;
            spaceBetweenDifferentAgendaDays += twoDP;
        }

        showCalendarColorType = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowCalendarColor, "off");
        // Boolean values are accepted as well: "true" maps to "line_round_borders" and "false" to
        // "off".
        if (showCalendarColorType.equals("true")) {
            showCalendarColorType = "line_round_borders";
        } else if (showCalendarColorType.equals("false")) {
            showCalendarColorType = "off";
        }

        showCalendarColor = !showCalendarColorType.equals("off");
        // Any type containing "round_borders" turns on round edges. A "_big" in the name selects
        // the big indicator.
        if (showCalendarColorType.contains("round_borders")) {
            showCalendarColorUseRoundEdges = true;
        }
        showCalendarColorBigIndicator = showCalendarColorType.contains("_big");

        widget_padding_left_right = Math.round(context.getResources().getDimension(R.dimen.widget_left_right_padding));
        widget_padding_right = Math.round(context.getResources().getDimension(R.dimen.widget_right_padding));
        // A header type of "none" also counts as compact. The type default is "normal".
        invisibleHeader = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HeaderType, "normal").equals("none");
        compactHeader = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HeaderType, "normal").equals("compact");
        if (invisibleHeader) {
            compactHeader = true;
        }
        notification_widget_padding_right = Math.round(context.getResources().getDimension(R.dimen.widget_right_padding_notification));
        notification_widget_padding_left = Math.round(context.getResources().getDimension(R.dimen.widget_left_padding_notification));
        // In simple mode without a header, the notification's left padding grows by threeDP plus
        // twoDP.
        if (isSimpleDisplayMode() && invisibleHeader) {
            notification_widget_padding_left += threeDP + twoDP;
        }

        showDayCountdown = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowDayCount, "false"));
        hideRemainingTimeCount = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideRemainingTimeCountOnCurrentEvents, "false"));
        hideTimeCountForSoonUpcomingEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideTimeCountForSoonHappeningEvents, "false"));
        agendaDayRepeatAgendaDate = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayRepeatAgendaDate, Constants.AGENDA_DAYS_REPEAT_AGENDA_DATE));
        agendaDayCaptionBackgroundEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayBackgroundEnabled, "false"));
        showTimeCountForTodaysEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowTimecountForToday, "false"));
        // Hiding the time count for soon events also turns off the time count for today's events.
        if (hideTimeCountForSoonUpcomingEvents) {
            showTimeCountForTodaysEvents = false;
        }
        // The event range is shown only in the multi-line agenda mode.
        agendaDayShowRangeOfEvent = isAgendaDisplayMode() && !isAgendaSinglelineDisplayMode() && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayShowRangeOfEvent, Constants.AGENDA_DAYS_SHOW_RANGE_OF_EVENT));
        agendaDayUppercase = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDaysUppercase, "false"));

        // Notification settings apply only to the notification widget. Every other widget gets all
        // of them false.
        if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            this.amountOfItemsBeforeBigNotificationLayout = 0;

            String showNotificationPreference = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Off.toString());
            // Any preference other than Off shows the notification. IfNotEmpty additionally
            // restricts it to a non-empty list.
            this.showWidgetAsNotification = !showNotificationPreference.equals(PreferenceShowNotificationWidget.Off.toString());
            this.showWidgetAsNotificationOnHighPriority = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.WidgetNotificationPriority, Boolean.FALSE.toString()));
            this.showWidgetAsNotificationOnlyIfNotEmpty = showNotificationPreference.equals(PreferenceShowNotificationWidget.IfNotEmpty.toString());
            // Showing the notification only on the lockscreen requires high priority.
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
        // The HeaderBold fallback applies only when the header style returns null from both
        // bold(false) and typeface(false).
        if (headerStyle.bold(false) == null && headerStyle.typeface(false) == null) {
            if (Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HeaderBold, String.valueOf(Constants.HEADER_BOLD)))) {
                headerStyle.setTypeface("sans-serif-medium");
            }
        }

        showEventLocation = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowEventLocation, "true"));
        showEventDescription = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowEventDescription, "false"));
        sourceCalendars = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.SourceCalendars, "");
        maxNumberOfEvents = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MaxNumberOfEvents, "99"));
        relevantTimeframeInDays = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.RelevantTimeFrameInDays, "30"));

        basePanel = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.BasePanel);
        defaultTitleSettings = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.Title);
        defaultDetailSettings = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.AppointmentDetails);

        badgeCurrentEvent = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.BadgeNow, GeneralLayoutElements.AppointmentDetails);
        badgeSoonEvent = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.BadgeToday, GeneralLayoutElements.AppointmentDetails);
        badgeUseCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.UseBadgesColorFromCalendar, "false"));
        badgeBorderRadius = Utility.dpToPx(context, Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.BadgesBorderRadius, String.valueOf(Constants.BADGE_DEFAULT_RADIUS))));
        // A radius of 0 means square badges.
        badgeRoundBadge = badgeBorderRadius != 0;
        badgeBordered = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.BadgeBordered, String.valueOf(Constants.BADGE_BORDERED)));
        badgeBorderedSoonUpcoming = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.BadgeBorderedForSoonUpcoming, String.valueOf(Constants.BADGE_BORDERED)));
        useBadge = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.UseBadges, "true"));
        useBadgeSoonUpcoming = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.UseBadgesForSoonUpcoming, "true"));

        titleUseCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TitleUseCalendarColorGeneral, "false"));
        // Each per-state title color setting defaults to the general one.
        titleUseCalendarColorNow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TitleUseCalendarColorNow, String.valueOf(titleUseCalendarColor)));
        titleUseCalendarColorToday = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TitleUseCalendarColorToday, String.valueOf(titleUseCalendarColor)));
        titleUseCalendarColorTomorrow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TitleUseCalendarColorTomorrow, String.valueOf(titleUseCalendarColor)));
        titleUseCalendarColorCompleted = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TitleUseCalendarColorCompleted, String.valueOf(titleUseCalendarColor)));

        hideNoEventsHint = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideNoEventsHint, "false"));
        hideMultiDayEventCount = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideMultiDayEventCounter, "false"));
        splitMultiDayEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.SplitMultiDayEvents, "false"));
        hideInvisibleSettingsArea = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideInvisibleSettingsArea, "false"));
        navigationEnableMonthNavigation = false;

        hidePreferenceIcon = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HidePreferenceIcon, "false"));
        // Widget ids up to PREVIEW_WIDGET_ID_RANGE always hide the preference icon.
        if (this.appWidgetId <= Constants.PREVIEW_WIDGET_ID_RANGE) {
            hidePreferenceIcon = true;
        }

        widgetBorderColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.WidgetBorderColor, String.valueOf(Constants.DEFAULT_WIDGET_BORDER_COLOR)));
        // The notification widget never draws a border, whatever color is stored.
        if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            widgetBorderColor = Color.TRANSPARENT;
        }
        hasWidgetBorderColor = !Utility.isTransparent(widgetBorderColor);

        // Alpha and RGB of the icon color are kept separately. Both values are parsed from the
        // same setting.
        iconColorAlpha = Utility.getAlpha(Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ColorOfIcons, String.valueOf(Constants.DEFAULT_ICON_COLOR))));
        iconColorSolid = Utility.removeAlpha(Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ColorOfIcons, String.valueOf(Constants.DEFAULT_ICON_COLOR))));

        separatorColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, SimpleLayoutSettings.SeparatorColor, String.valueOf(Color.rgb(170, 170, 170))));

        // Must follow the headerStyle load above.
        todayDateColor = headerStyle.fontColor();

        // Any type other than "normal" counts as small, including "none" and "three_columns".
        smallHeader = !SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HeaderType, "normal").equals("normal");
        headerWithIcon = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HeaderType, "normal").equals("three_columns");

        hideAddEventButton = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.HideAddEventIcon, Boolean.FALSE.toString()));
        if (tasksEnabled) {
            // The add button action is read only when tasks are enabled; otherwise the field keeps
            // its current value.
            addEventButtonAction = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AddEventAction, "0"));
        }
        todayDateIcon = SettingsManager.getInstance().loadSetting(allWidgetSettings, UIElements.TodayDateDateInIcon);

        // The header rows are rebuilt from empty settings on every init. They then take bold,
        // typeface, scale and color from headerStyle.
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

        // A missing icon scale counts as 1. An icon scale of 1.2 with a header size of 1.5 gives
        // 1.8.
        double scaleValue = todayDateIcon.scale != null ? todayDateIcon.scale.doubleValue() : 1;
        scaleValue = scaleValue * getHeaderSize();
        headerFirstRow.setScale(scaleValue);
        headerSecondRow.setScale(scaleValue);
        headerMonthCalendar.setScale(scaleValue);

        headerFirstRow.setFontColor(getTodayDateColor());
        headerSecondRow.setFontColor(getTodayDateColor());
        headerMonthCalendar.setFontColor(getTodayDateColor());

        headerFirstRow.setFontSize(14);
        headerSecondRow.setFontSize(22);
        headerMonthCalendar.setFontSize(18);

        // Simple mode wins over the small header. It enlarges only the second row, to 28.
        if (isSimpleDisplayMode()) {
            headerSecondRow.setFontSize(28);
        } else if (isSmallHeader()) {
            headerFirstRow.setFontSize(16);
            headerSecondRow.setFontSize(16);
        }

        showWeekEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowWeeksEvents, "true"));
        weekNumber = context.getString(R.string.general_week_number_short);
        paddingForBadge = Utility.convertDiptoPix(context, 8);
        leftPaddingInPx = 0;

        roundCorners = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.RoundCorners, "true"));
        backgroundCornersRadius = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.BackgroundBorderRadius, String.valueOf(Constants.BACKGROUND_DEFAULT_RADIUS)));
        // Rounded corners follow the radius: 0 turns them off.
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

        if (isSimpleSingleDisplayMode()) {
            // Removes every "M" (month) when details are right-aligned and every "E" (weekday)
            // otherwise. Doubled spaces collapse and the ends are trimmed, so "EEE d MMM" becomes
            // "EEE d" or "d MMM".
            dateFormat = detailsRightAligned ? new SimpleDateFormat(dateFormat.toPattern().replaceAll("M", "").replaceAll("  ", " ").trim()) : new SimpleDateFormat(dateFormat.toPattern().replaceAll("E", "").replaceAll("  ", " ").trim());
        }

        timeShowOnTop = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimeShowOnTop, "false"));
        // The single-line layout never puts the time on top.
        if (useSinglelineLayout) {
            timeShowOnTop = false;
        }
        timeShowLeadingZero = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimeShowLeadingZero, "false"));
        timeFormat = timeShowLeadingZero ? Utility.getTimeFormatWithLeadingZero(context) : Utility.getTimeFormat(context);
        simpleDateFormat = Utility.getDateFormatWithoutDay(context);

        weekSettings = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.WeekInformation);
        // This one is read through context and appWidgetId rather than from allWidgetSettings.
        weekBackgroundColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.WeekInformationBackgroundColor, String.valueOf(Constants.DEFAULT_WEEK_BACKGROUND_COLOR)));

        showCompletedEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowCompletedEvents, "false"));
        showCompletedEventsDuration = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowCompletedEventsDuration, "0"));
        // With completed events hidden, their duration is forced to 0.
        if (!showCompletedEvents) {
            showCompletedEventsDuration = 0;
        }
        showDeclinedEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowDeclinedEvents, "true"));
        showAttendeeStatus = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowAttendeeStatus, "false"));

        showTodayTomorrowInsteadOfDate = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowTodayTomorrowInsteadOfDate, "true"));
        // The big-day style in plain agenda mode replaces today/tomorrow words with dates.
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
        firstDayOfWeek = Integer.valueOf(firstDayOfWeekString);

        progressbarSettings = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.ProgressBar);
        // The font size is converted from the unscaled dp value to pixels.
        progressbarSettings.setFontSize(Utility.dpToPx(context, progressbarSettings.fontSizeUnscaled()));
        progressbarEnable = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ProgressBarEnable, "false"));
        progressbarUseCalendarColor = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ProgressBarUseCalendarColor, "false"));

        // Same font size as the progress bar, drawn in a transparent color.
        transparentText = SettingsManager.createEmptySettings(GeneralLayoutElements.ProgressBar);
        transparentText.setFontSize(progressbarSettings.fontSize());
        transparentText.setFontColor(Color.TRANSPARENT);

        showNotificationsInMinutes = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.ShowNotifications, "-1"));

        isAndroid31 = Build.VERSION.SDK_INT >= 30;
        widgetNotificationNoLeftRightPadding = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.WidgetNotificationUseLeftRightPadding, String.valueOf(!Utility.isXiaomi())));
        // From SDK 30 on, this flag is always false.
        if (isAndroid31) {
            widgetNotificationNoLeftRightPadding = false;
        }
        persistentNotification = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.PersistentNotification, "false"));

        // Single-line days without the big-day style, the big-day style, and everything else each
        // get their own day formats. Only the first two may differ for days of another month.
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

        dateInformationInDayModeSettingsTodayDayColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayTodayDateColor, String.valueOf(dateInformationInDayModeSettings.fontColor())));

        // 75 dp multiplied by scaling and the width factor, then truncated by the int cast. A
        // dpToPx result of 150 px with scaling 1.2 and factor 1.0 gives 180.
        day_info_absolute_width = (int) (this.scaling * Utility.dpToPx(context, 75) * Double.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.CalendarDayInformationWidthScaling, "1.0")));

        agendaDayUseBigDayShowMonth = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayShowMonth, "false"));

        if (isAgendaDayUseBigDayNumberStyle() && !isInlineAgendaDisplayMode() && !isSimpleDisplayMode()) {
            agendaDayUseBigDayNumberBackgroundShow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayBackgroundShow, "false"));
            agendaDayUseBigDayNumberBackgroundRoundShape = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayBackgroundRoundShape, "true"));
            int value = Math.round(this.scaling * Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayWidth, "29")));
            // Stores half of the configured width. With scaling 1.0 and the default 29, a dpToPx
            // result of 58 px gives 29 px.
            agendaDayUseBigDayNumberWidth = Utility.dpToPx(context, value) / 2;
            agendaDayUseBigDayNumberBackgroundColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayBackgroundColor, String.valueOf(Constants.ACCENT_COLOR)));
            agendaDayUseBigDayTextSize = Math.round(this.scaling * Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayTextSize, "14")));
            agendaDayUseBigDayTextColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.AgendaDayUseBigDayTextColor, String.valueOf(dateInformationInDayModeSettingsTodayDayColor)));

            // The big-day style in plain agenda mode overrides the padding, alignment, range and
            // today/tomorrow values computed earlier. That only works because this block runs
            // after them.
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
        isInvisibleNavigationButton = !isNotificationWidget() && !hideNavigationIcons && Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.NavigationInvisibleNavigationButton, "false"));

        // The month selection is cleared on every init.
        monthCalendarSelectedMonth = null;
        monthCalendarSelectedDay = null;
        monthCalendarPreviousSelectedDay = null;

        todayDay = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.MONTH_CALENDAR_DAY_TODAY);

        // Month calendar styles load only while the calendar is visible. Otherwise the day styles,
        // week numbers and captions are null and the row height is 0.
        if (isMonthCalendarVisible()) {
            monthCalendarHighlightEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarHighlightEnabled, "false"));
            monthCalendarHighlightShowTasks = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarHighlightShowTasks, "false")) && tasksEnabled;
            monthCalendarHighlightShowContacts = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarHighlightShowContacts, "false")) && contactEventsEnabled;
            // The default highlight is argb(75, 0, 0, 0).
            monthCalendarHighlightAlpha = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarHighlightTransparency, String.valueOf(Color.argb(75, 0, 0, 0))));
            monthCalendarHighlightSourceCalendars = SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarHighlightSourceCalendars, "-1");

            calendarDays = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.MONTH_CALENDAR_DAY);
            calendarDaysOtherMonth = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.MONTH_CALENDAR_DAY_OF_OTHER_MONTH);
            calendarDaysWeekend = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.MONTH_CALENDAR_DAYS_OF_WEEKEND);
            // The weekend background falls back to a default when none is set.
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
            // The round shape for today exists only for the Modern calendar type.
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

        // Week navigation is off while the month calendar is shown and in simple mode.
        isWeekNavigation = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.NavigationEnableWeekNavigation, "false")) && !isMonthCalendarShow() && !isSimpleDisplayMode();

        timelineEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimelineEnabled, Constants.TIMELINE_ENABLED));

        // The notification widget never shows the timeline.
        if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            timelineEnabled = false;
        }

        if (isTimelineEnabled()) {
            timelineOnlyInNavigation = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimelineOnlyInNavigation, "false"));
            timelineHideIfNoActiveEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimelineHideIfNotEvents, "true"));

            timelineNavigationStartTimeInMillis = Long.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimelineNavigationStartTime, String.valueOf(TimeUnit.HOURS.toMillis(9))));

            timeline = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.Timeline);
            timelineEvent = SettingsManager.getInstance().loadSetting(allWidgetSettings, GeneralLayoutElements.TimelineEvent);

            Float timelineScaling = Float.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimelineScaling, String.valueOf(Constants.TIMELINE_SCALING)));

            // Layout defaults are applied before the extra timeline scaling is multiplied in.
            LayoutDefaultValues.timeline(timeline);
            LayoutDefaultValues.timelineEvent(timelineEvent);
            timeline.setScale(timeline.scale() * timelineScaling);
            timelineEvent.setScale(timelineEvent.scale() * timelineScaling);
            timelineCurrentTimeIndicatorColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.TimelineCurrentTimeIndicatorColor, String.valueOf(Constants.TIMELINE_CURRENT_TIME_INDICATOR_COLOR)));
        }

        eventPositionEnabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.EventPositionEnabled, Constants.EVENT_POSITION_ENABLED));
        eventPositionColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.EventPositionColor, String.valueOf(Constants.EVENT_POSITION_COLOR)));
        eventPositionHideOnRunningEvents = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.EventPositionHideOnRunningEvents, "false"));
        // The alpha must be read before removeAlpha overwrites the color.
        eventPositionColorAlpha = Utility.getAlpha(eventPositionColor);
        eventPositionColor = Utility.removeAlpha(eventPositionColor);

        textPaddingLeft = 0;

        if (listitemBackgroundEnabled) {
            // background only behind the event in the agenda mode
            boolean listitemBackgroundEventOnlyAdapted = listitemBackgroundEnabled && listitemBackgroundEventOnly;
            if (isSimpleLayout()) {
                if (listitemBackgroundEnabled) {
                    // Half the border radius, by integer division, is added to the fixed dp
                    // padding. A radius of 10 with an event-only background gives 7 + 5 = 12 dp.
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
            // Days default to rounded only when all of these hold: a list item background is
            // shown, today has no round shape, the radius is positive, and the grid is hidden or
            // transparent.
            Boolean monthCalendarRoundedCalendarDaysDefault = isListitemBackgroundEnabled() &&
                    !isMonthCalendarRoundShapeForToday() &&
                    getListitemBorderRadius() > 0 &&
                    (!isMonthCalendarGridShow() || Utility.isTransparent(getMonthCalendarGridColor()));

            monthCalendarRoundedCalendarDays = Boolean.valueOf(SettingsManager.getInstance().loadSetting(allWidgetSettings, Settings.MonthCalendarRoundedCalendarDays, monthCalendarRoundedCalendarDaysDefault.toString()));
        }

        initPadding();

        // Runs last so it can override any value loaded above.
        disableProSettings();
    }

}
