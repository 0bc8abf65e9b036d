/*
 * Serves as the app's home-screen widget provider: it turns system and custom broadcasts into
 * redraws, day and month navigation, and click handling for calendar entries, tasks, contacts and
 * promotions. Redraws go through onUpdate. The static update helpers build a fresh provider
 * carrying the force flag and call onUpdate directly, so redraws happen in the caller's thread
 * rather than through another broadcast. Navigation actions first change the per-widget
 * WidgetInstanceSettings, then force a redraw, and only then clear the next-month flag. Task sync
 * results come back through onTaskCompleted, which broadcasts a forced refresh of every widget.
 */
package de.welnenor.android.agenda;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.Toast;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.activities.WidgetInstancesOverviewActivity;
import de.welnenor.android.calendar.core.ads.PromotionPopupManager;
import de.welnenor.android.calendar.core.calendar.CalendarActions;
import de.welnenor.android.calendar.core.calendar.CalendarActionsPopup;
import de.welnenor.android.calendar.core.database.WidgetContract;
import de.welnenor.android.calendar.core.eventnotifier.EventNotifier;
import de.welnenor.android.calendar.core.layout.Layout;
import de.welnenor.android.calendar.core.layout.TimelineHelper;
import de.welnenor.android.calendar.core.promotion.PromotionActivity;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.services.api26.HeartbeatService;
import de.welnenor.android.calendar.core.settings.PreferenceShowNotificationWidget;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.KeyDecorator;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskBase;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskCallback;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;
import de.welnenor.android.calendar.core.tasks.google.TaskManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Implements AsyncTaskCallback so that the sync-tasks branch can hand this instance to
 * TaskAccessor.syncTasks and receive the outcome in onTaskCompleted.
 */
public class CalendarWidgetProvider extends AppWidgetProvider implements AsyncTaskCallback {
    /**
     * True by default, so instances the framework creates always redraw fully. When false,
     * onUpdate redraws only if Utility.isUpdatedNeededForWidget or changed events ask for it, and
     * it also refreshes the agenda day time and the timeline position.
     */
    private boolean forceWidgetUpdate = true;

    /**
     * The framework creates the receiver through this constructor, so system-driven updates run
     * with forceWidgetUpdate left at true.
     */
    public CalendarWidgetProvider() {

    }

    /**
     * Used by the static helpers to choose between a forced redraw and a conditional one.
     */
    public CalendarWidgetProvider(boolean forceUpdate) {
        forceWidgetUpdate = forceUpdate;
    }

    /**
     * Task data sync is requested before the widgets are read, then every instance id from
     * Utility.getAllWidgetInstanceIds goes through onUpdate. The custom update-all broadcast and
     * the heartbeat reach this method; the heartbeat passes false.
     */
    public static void updateAll(final Context context, boolean forceUpdate) {
        TaskManager.getInstance(context).syncTaskData(context);

        int[] appWidgetIds = Utility.getAllWidgetInstanceIds(context, true);
        new CalendarWidgetProvider(forceUpdate).onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
    }

    /**
     * Always forced, because navigation changes only the stored settings and would otherwise fail
     * the isUpdatedNeededForWidget check.
     */
    public static void update(final Context context, int widgetId) {
        int[] appWidgetIds = new int[]{widgetId};
        new CalendarWidgetProvider(true).onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // The framework calls onEnabled when the first instance of this widget is added, so the
        // background services start at that point.
        Utility.startServices(context);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context c) {
        // The setting is read under the reserved notification widget id with Off as default.
        // Services stop only when it still equals Off; otherwise they keep running after the last
        // home-screen instance is removed.
        if (SettingsManager.getInstance().loadSetting(c, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Off.toString()).equals(PreferenceShowNotificationWidget.Off.toString())) {
            Utility.stopServices(c);
        }
        super.onDisabled(c);
        // Runs whether or not the services were stopped.
        Utility.showWidgetAsNotification(c);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts (update, deleted, enabled, disabled,
        // options changed, restored) to their callbacks first. Those actions then fall through to
        // the final else branch below, which restarts services and matches none of its inner
        // actions.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        // A missing extra yields INVALID_APPWIDGET_ID; branches that need a real widget check for
        // it themselves.
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (action == null) {
            return;
        }

        // Preview widgets are dropped before any action runs, including the global ones such as
        // time changes.
        if (Utility.isPreviewWidget(appWidgetId)) {
            return;
        }
        if (action.equals("de.welnenor.android.calendar.core.WIDGET_UPDATE_ALL")) {
            // Without the extra the update is forced.
            boolean forceUpdate = intent.getBooleanExtra("de.welnenor.android.calendar.core.WIDGET_UPDATE_ALL_FORCE_UPDATE", true);
            updateAll(context, forceUpdate);
        } else if (action.equals("de.welnenor.android.calendar.core.WIDGET_UPDATE")) {
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                return;
            }
            update(context, appWidgetId);
        } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
            // The settings cache is cleared before the forced update broadcast, so every widget
            // rebuilds from freshly loaded settings under the new clock or zone.
            SettingsManager.getInstance().clearSettingsCache();
            Utility.broadcastUpdateAllWidgets(context, true);
        } else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            SettingsManager.getInstance().clearSettingsCache();
            Utility.broadcastUpdateAllWidgets(context, true);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            // After boot or an app update, services and the notification widget are started on the
            // main thread 300 ms later; TimeUnit.MILLISECONDS.toMillis(300) is simply 300.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utility.startServices(context);
                    Utility.showWidgetAsNotification(context);
                }
            }, TimeUnit.MILLISECONDS.toMillis(300));
        } else if (action.equals("de.welnenor.android.calendar.action.REANIMATE_WIDGET_SERVICE")) {
            Utility.startServices(context, false);
        } else if (action.equals("de.welnenor.android.calendar.action.HEARTBEAT_WIDGET_SERVICE")) {
            // A heartbeat performs a non-forced update of all widgets and then starts the
            // heartbeat again, so it keeps recurring.
            updateAll(context, false);
            HeartbeatService.getInstance(context).start();
        } else {
            // Every action not matched above, including the standard widget broadcasts, restarts
            // the services before the click and navigation branches are checked.
            Utility.restartServices(context);
            if (action.equals("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ENTRY_CLICKED")) {
                // Closing the notification shade with ACTION_CLOSE_SYSTEM_DIALOGS is attempted
                // only up to API 30, because Android 12 (API 31) restricts apps from sending that
                // broadcast.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    Intent closeDialogIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    context.sendBroadcast(closeDialogIntent);
                }

                // Entry clicks coming from widget ids at or below PREVIEW_WIDGET_ID_RANGE are
                // ignored, after the shade has already been closed.
                if (intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) <= Constants.PREVIEW_WIDGET_ID_RANGE) {
                    return;
                }

                // The changelog entry is recognised by its calendar id extra. It opens the
                // overview activity in a fresh task with the changelog flag set, instead of
                // opening a calendar event.
                if (intent.getIntExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_ID", 0) == Constants.CHANGELOG_EVENT_ID) {
                    Intent openAppIntent = new Intent(context, WidgetInstancesOverviewActivity.class);
                    openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    openAppIntent.putExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_SHOW_CHANGELOG", true);
                    context.startActivity(openAppIntent);
                    return;
                }

                // An empty-day placeholder means "add something on this day". The day comes from
                // the start extra, which defaults to now, and the hour and minute come from the
                // current clock. For example, a placeholder at midnight clicked at 14:35 gives
                // 14:35 on that day; seconds and milliseconds are kept from the extra.
                final boolean agendaTimelineClicked = intent.getBooleanExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_IS_EMPTY_DAY_PLACEHOLDER", false);
                if (agendaTimelineClicked) {
                    long timelineTime = intent.getLongExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_START", new Date().getTime());
                    Date timelineTimeDate = new Date(timelineTime);
                    int addEventWidgetId = intent.getIntExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_CLICKED_WIDGET_ID", 0);
                    // 0 means the widget id extra is missing, so nothing is created.
                    if (addEventWidgetId == 0) {
                        return;
                    }


                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(timelineTimeDate);

                    Calendar now = Calendar.getInstance();
                    now.setTime(new Date());
                    calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));

                    Date eventDueDate = calendar.getTime();

                    WidgetInstanceSettings selectedWidgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, addEventWidgetId);
                    // An event is created directly when the widget always creates events or has
                    // tasks disabled. Otherwise a chooser popup opens, narrowed to task-only when
                    // the widget always creates tasks.
                    if (selectedWidgetSettings.isAlwaysCreateEvent() || !selectedWidgetSettings.isTasksEnabled()) {
                        Utility.addEvent(context, eventDueDate);
                        return;
                    } else {
                        Intent popupIntent = new Intent(context, CalendarActionsPopup.class);
                        popupIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, addEventWidgetId);
                        popupIntent.putExtra(CalendarActionsPopup.POPUP_VIEW_DUE_DATE, eventDueDate.getTime());
                        popupIntent.putExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID", intent.getStringExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID"));
                        popupIntent.putExtra(CalendarActionsPopup.POPUP_VIEW_TYPE, CalendarActionsPopup.POPUP_VIEW_ADD_EVENT_OR_TASK);
                        popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (selectedWidgetSettings.isAlwaysCreateTask()) {
                            // This putExtra uses the same key as the earlier one, so it replaces
                            // the add-event-or-task view type.
                            popupIntent.putExtra(CalendarActionsPopup.POPUP_VIEW_TYPE, CalendarActionsPopup.POPUP_VIEW_ADD_TASK);
                        }
                        context.startActivity(popupIntent);
                        return;
                    }
                }

                // Task entries open the external task app configured for the entry's provider when
                // one is set and launchable. Otherwise they fall back to the update-task popup.
                final boolean isTaskEvent = intent.getBooleanExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.IS_TASK_EVENT", false);
                if (isTaskEvent) {
                    final int appId = intent.getIntExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_CLICKED_WIDGET_ID", 0);
                    if (appId == 0) {
                        return;
                    }

                    WidgetInstanceSettings selectedWidgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appId);
                    String taskProvider = intent.getStringExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_PROVIDER");
                    // A null or empty package skips the launch attempt. getLaunchIntentForPackage
                    // returns null for an uninstalled or non-launchable package, which also falls
                    // through to the popup.
                    if (selectedWidgetSettings.getTaskAppPackage(taskProvider) != null && !selectedWidgetSettings.getTaskAppPackage(taskProvider).isEmpty()) {
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(selectedWidgetSettings.getTaskAppPackage(taskProvider));
                        if (launchIntent != null) {
                            context.startActivity(launchIntent);
                            return;
                        }
                    }

                    Intent popupIntent = new Intent(context, CalendarActionsPopup.class);
                    popupIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appId);
                    popupIntent.putExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID", intent.getStringExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID"));
                    popupIntent.putExtra(CalendarActionsPopup.POPUP_VIEW_TASK_PROVIDER, intent.getStringExtra(CalendarActionsPopup.POPUP_VIEW_TASK_PROVIDER));
                    popupIntent.putExtra(CalendarActionsPopup.POPUP_VIEW_TYPE, CalendarActionsPopup.POPUP_VIEW_UPDATE_TASK);
                    popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(popupIntent);
                    return;
                }
                // For ordinary entries the promotion manager may show a popup first; if it does,
                // the click is consumed. Promotion entries skip this check so that
                // openCalendarItem can open the promotion screen.
                if (!intent.getBooleanExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.IS_PROMOTION_EVENT", false) && showPromotionPopup(context, appWidgetId)) {
                    return;
                }

                Uri contactUrl = null;
                // An entry carrying a contact lookup URI opens the contact instead of a calendar
                // event.
                if (intent.getExtras().get("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.CONTACT_LOOKUP_URI") != null) {
                    contactUrl = (Uri) intent.getExtras().get("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.CONTACT_LOOKUP_URI");
                }
                if (contactUrl != null) {
                    viewContact(context, contactUrl);
                } else {
                    openCalendarItem(context, intent);
                }
            } else if (action.equals("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_CLICKED")) {
                WidgetInstanceSettings selectedWidgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    Intent closeDialogIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    context.sendBroadcast(closeDialogIntent);
                }

                // The due date extra is 0 when absent, and that 0 is also what the popup receives
                // in the else branch.
                Long eventDueDate = intent.getLongExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_DATE", 0);
                // Requesting no popup forces direct event creation even when tasks are enabled.
                boolean hideAdd = intent.getBooleanExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_NO_POPUP", false);

                if (selectedWidgetSettings.isAlwaysCreateEvent() || !selectedWidgetSettings.isTasksEnabled() || hideAdd) {
                    // Date precedence: an explicit positive due date, then the month calendar's
                    // selected day, then the current time. For example, with no due date extra and
                    // no selected day, the event starts from now.
                    Date date = new Date();
                    if (eventDueDate > 0) {
                        date = new Date(eventDueDate);
                    } else if (selectedWidgetSettings.hasSelectedDay()) {
                        date = selectedWidgetSettings.getMonthCalendarSelectedDay();
                    }
                    Utility.addEvent(context, date);
                    return;
                } else {
                    Intent popupIntent = new Intent(context, CalendarActionsPopup.class);
                    // The widget id is read from the intent again; it is the same value as
                    // appWidgetId.
                    popupIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
                    popupIntent.putExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID", intent.getStringExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID"));
                    popupIntent.putExtra(CalendarActionsPopup.POPUP_VIEW_DUE_DATE, eventDueDate);
                    popupIntent.putExtra(CalendarActionsPopup.POPUP_VIEW_TYPE, CalendarActionsPopup.POPUP_VIEW_ADD_EVENT_OR_TASK);
                    popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (selectedWidgetSettings.isAlwaysCreateTask()) {
                        popupIntent.putExtra(CalendarActionsPopup.POPUP_VIEW_TYPE, CalendarActionsPopup.POPUP_VIEW_ADD_TASK);
                    }
                    context.startActivity(popupIntent);
                    return;
                }
            } else if (action.equals("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_SYNC_TASKS")) {
                // The toast appears only when syncTasks reports that the sync started. The result
                // arrives later in onTaskCompleted, because this instance is passed as the
                // callback.
                int[] appWidgetIds = Utility.getAllWidgetInstanceIds(context, true);
                TaskAccessor taskAccessor = new TaskAccessor(context);
                if (taskAccessor.syncTasks(context, this, appWidgetIds)) {
                    Toast.makeText(context, context.getString(R.string.message_sync_task_data_started), Toast.LENGTH_LONG).show();
                }
            } else if (action.equals("de.welnenor.android.calendar.CalendarWidgetProvider.NOTIFICATION_DISMISSED")) {
                // The stored dismissed-id string is kept per widget, keyed by the id carried in
                // this intent.
                final String eventId = intent.getStringExtra("eventId");
                if (!eventId.isEmpty()) {
                    // The new id is placed in front of the stored string, so newest ids come first
                    // and cutting the string to 5000 characters drops the oldest tail.
                    String allEventIds = eventId + SettingsManager.getInstance().loadSetting(context, appWidgetId, new KeyDecorator(Constants.DISMISSED_EVENT_IDS));
                    // Keep the stored list of dismissed ids bounded
                    if (allEventIds.length() > 5000) {
                        allEventIds = allEventIds.substring(0, 5000);
                    }
                    SettingsManager.getInstance().save(context, appWidgetId, new SettingsManager.SimpleSetting(new KeyDecorator(Constants.DISMISSED_EVENT_IDS), allEventIds));
                }
            } else if (action.equals(CalendarActions.MONTH_CALENDAR_CALENDAR_DAY_CLICKED)) {
                // The promotion popup is checked before the widget id is validated, so it may
                // appear even for an intent without a widget id.
                if (showPromotionPopup(context, appWidgetId)) {
                    return;
                }
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    return;
                }
                // 0 means no day was sent, and the click is ignored.
                final Long calendarDay = intent.getExtras().getLong(CalendarActions.MONTH_CALENDAR_CALENDAR_DAY_SELECTED_DAY, 0);
                if (calendarDay == 0) {
                    return;
                }
                Date calendarDayDate = new Date(calendarDay);

                WidgetInstanceSettings widgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);

                // Clicking the day that is already selected opens the calendar app at that day.
                // Any other day becomes the selection and triggers a redraw.
                if (widgetSettings.getMonthCalendarSelectedDay() != null && Utility.datesAreOnSameDay(widgetSettings.getMonthCalendarSelectedDay(), calendarDayDate)) {
                    Utility.openCalendar(context, calendarDay);
                    return;
                }

                widgetSettings.evCalendarDayClicked(calendarDayDate);
                update(context, appWidgetId);
                // The flag is cleared only after update returns, so during that redraw it still
                // holds whatever the ev calls left in it.
                widgetSettings.setIsNextMonthEvent(false);
            } else if (action.equals(CalendarActions.MONTH_CALENDAR_NEXT_MONTH)) {
                if (showPromotionPopup(context, appWidgetId)) {
                    return;
                }
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    return;
                }

                WidgetInstanceSettings widgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
                // The month is moved first, then the day sent with the intent, if any, becomes the
                // selection inside the new month.
                widgetSettings.evNextMonthInMonthCalendar();
                final Long calendarDay = intent.getExtras().getLong(CalendarActions.MONTH_CALENDAR_CALENDAR_DAY_SELECTED_DAY, 0);
                if (calendarDay != 0) {
                    Date calendarDayDate = new Date(calendarDay);
                    widgetSettings.evCalendarDayClicked(calendarDayDate);
                }
                update(context, appWidgetId);
                widgetSettings.setIsNextMonthEvent(false);
            } else if (action.equals(CalendarActions.MONTH_CALENDAR_PREVIOUS_MONTH)) {
                if (showPromotionPopup(context, appWidgetId)) {
                    return;
                }
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    return;
                }

                WidgetInstanceSettings widgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
                // Same order as next month: move the month, then select the sent day if one is
                // present.
                widgetSettings.evPreviousMonthInMonthCalendar();
                final Long calendarDay = intent.getExtras().getLong(CalendarActions.MONTH_CALENDAR_CALENDAR_DAY_SELECTED_DAY, 0);
                if (calendarDay != 0) {
                    Date calendarDayDate = new Date(calendarDay);
                    widgetSettings.evCalendarDayClicked(calendarDayDate);
                }
                update(context, appWidgetId);
                widgetSettings.setIsNextMonthEvent(false);
            } else if (action.equals(CalendarActions.MONTH_CALENDAR_RETURN_TO_TODAYS_MONTH)) {
                // Unlike the other navigation branches, returning to today's month never shows the
                // promotion popup.
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    return;
                }

                WidgetInstanceSettings widgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
                widgetSettings.evReturnToTodaysMonth();
                update(context, appWidgetId);
                widgetSettings.setIsNextMonthEvent(false);
            } else if (action.equals(CalendarActions.ACTION_NEXT_DAY_CLICKED) || action.equals(CalendarActions.ACTION_PREVIOUS_DAY_CLICKED) || action.equals(CalendarActions.ACTION_ENABLE_NAVIGATION_CLICKED)) {
                if (showPromotionPopup(context, appWidgetId)) {
                    return;
                }
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    return;
                }

                WidgetInstanceSettings widgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
                // ENABLE_NAVIGATION skips the whole block below and only redraws, so the
                // selectedDay value set here is used only by the next and previous actions.
                Date selectedDay = new Date();
                if (!action.equals(CalendarActions.ACTION_ENABLE_NAVIGATION_CLICKED)) {
                    boolean next = action.equals(CalendarActions.ACTION_NEXT_DAY_CLICKED);
                    Calendar startDay = Calendar.getInstance();
                    startDay.setTime(new Date());
                    if (widgetSettings.hasSelectedDay()) {
                        selectedDay = widgetSettings.getSelectedDay();
                    }
                    // Without a selected day outside today's month, jump to the last (previous)
                    // or first (next) day of the shown month instead of moving the day
                    boolean modifyDay = false;
                    // Example: going to previous with no selected day while a 30-day month is
                    // shown selects day 30 of that month. modifyDay stays false, so the old and
                    // new day of month are equal and no month event fires.
                    if (!widgetSettings.hasSelectedDay() && !widgetSettings.isMonthCalendarInTodaysMonth()) {
                        startDay.setTime(widgetSettings.getMonthCalendarsCurrentMonth());
                        if (!next) {
                            startDay.set(Calendar.DAY_OF_MONTH, startDay.getActualMaximum(Calendar.DAY_OF_MONTH));
                        } else {
                            startDay.set(Calendar.DAY_OF_MONTH, 1);
                        }
                        selectedDay = startDay.getTime();
                        modifyDay = false;
                    } else {
                        modifyDay = true;
                    }
                    startDay.setTime(selectedDay);
                    // The day of month before the step is used to detect a move across a month
                    // boundary. A step forward that lowers the day, or a step back that raises it,
                    // must have changed month.
                    int selectedDayOfMonthOld = startDay.get(Calendar.DAY_OF_MONTH);
                    if (modifyDay) {
                        // Calendar days, not fixed 24-hour spans, so the clock time stays across a
                        // daylight saving change.
                        if (next) {
                            // Steps are 7 days with week navigation and 1 day otherwise.
                            startDay.add(Calendar.DAY_OF_MONTH, !widgetSettings.isWeekNavigation() ? 1 : 7);
                        } else {
                            startDay.add(Calendar.DAY_OF_MONTH, !widgetSettings.isWeekNavigation() ? -1 : -7);
                        }
                        selectedDay = startDay.getTime();
                    }
                    startDay.setTime(selectedDay);
                    int selectedDayOfMonthNew = startDay.get(Calendar.DAY_OF_MONTH);
                    // Example: from day 29 of a 31-day month, a week forward lands on day 5; since
                    // 5 is less than 29, the month calendar advances as well. From day 3, a week
                    // back lands in the previous month on a day above 3, so the month calendar
                    // goes back.
                    if (next && selectedDayOfMonthNew < selectedDayOfMonthOld) {
                        widgetSettings.evNextMonthInMonthCalendar();
                    } else if (!next && selectedDayOfMonthNew > selectedDayOfMonthOld) {
                        widgetSettings.evPreviousMonthInMonthCalendar();
                    }
                    // The day is stored after any month change, so the selection lies inside the
                    // month now shown.
                    widgetSettings.evCalendarDayClicked(selectedDay);
                }
                update(context, appWidgetId);
                widgetSettings.setIsNextMonthEvent(false);
            }
        }
    }

    /**
     * The contact is opened only when some activity resolves the view intent; otherwise the click
     * has no effect.
     */
    public void viewContact(Context context, Uri contactUrl) {
        Intent openCalendarIntent = new Intent(Intent.ACTION_VIEW, contactUrl);
        openCalendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (openCalendarIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(openCalendarIntent);
        }
    }

    /**
     * A positive start time opens the calendar app at that moment through the time path of
     * CalendarContract.CONTENT_URI. Without one, a promotion entry opens the promotion screen and
     * any other entry opens its event by id with begin and end times. Any exception, for example
     * when no activity handles the intent, is swallowed, so the click does nothing instead of
     * crashing the receiver.
     */
    public void openCalendarItem(Context context, Intent intent) {
        try {
            // getLong returns 0 when the extra is missing, which leads to the event-by-id branch.
            Long start = intent.getExtras().getLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_START_IN_MILLIS");
            if (start > 0) {
                Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                builder.appendPath("time");
                ContentUris.appendId(builder, start);
                Intent intent1 = new Intent(Intent.ACTION_VIEW).setData(builder.build());
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            } else {
                if (intent.getBooleanExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.IS_PROMOTION_EVENT", false)) {
                    Intent promoIntent = new Intent(context, PromotionActivity.class);
                    promoIntent.putExtra(PromotionActivity.HIDE_PROMO_EVENT_AVAILABLE, true);
                    promoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(promoIntent);
                    return;
                }
                // A missing id gives 0 and a missing time gives 0; the view intent is still sent
                // with those values.
                int eventId = intent.getIntExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_ID", 0);
                long begin = intent.getLongExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_START", 0);
                long end = intent.getLongExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_END", 0);
                Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
                Intent intent1 = new Intent(Intent.ACTION_VIEW).setData(uri);
                intent1.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
                intent1.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
        } catch (Exception e) {
        }
    }

    private boolean showPromotionPopup(Context context, int widgetId) {
        return PromotionPopupManager.getInstance().showPromotionPopup(context, widgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // The widgets' database rows are removed and all of this app's notifications are
        // cancelled. The notification widget is then redrawn through a forced update, which can
        // show it again.
        WidgetContract.Widget.deleteWidget(context, appWidgetIds);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        super.onDeleted(context, appWidgetIds);

        update(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // After a resize or other option change, the cached remote view is cleared so the layout
        // is rebuilt. Both this widget and the notification widget are redrawn, using this
        // instance's force flag.
        WidgetInstanceSettings settings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
        settings.setWidgetRemoteView(null);
        onUpdate(context, appWidgetManager, new int[]{appWidgetId, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION});
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * While the timeline is enabled, its time is updated on each call. Once it is disabled, the
     * first call marks it hidden for today and updates it one last time; later calls skip both
     * branches while that flag stays set.
     */
    private void updateTimelineTime(Context context, WidgetInstanceSettings settings, int widgetId) {
        if (settings.isTimelineEnabled()) {
            TimelineHelper timelineHelper = new TimelineHelper(context, widgetId);
            timelineHelper.updateTime();
        } else if (!settings.isTimelineHiddenForToday()) {
            settings.setTimelineHiddenForToday(true);
            TimelineHelper timelineHelper = new TimelineHelper(context, widgetId);
            timelineHelper.updateTime();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        // Pro status is checked once for the whole batch and reused by the partial updates below.
        boolean isProVersion = Utility.isProVersion(context, InAppProduct.CalendarWidgetProForHomescreenWidget);
        // Widget ids are processed from the last to the first.
        for (int i = N - 1; i >= 0; i--) {
            int appWidgetId = appWidgetIds[i];
            WidgetInstanceSettings settings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
            // updateEvents reports whether the event list changed; that result can trigger a
            // redraw even on a non-forced pass.
            boolean hasEventsChanged = settings.updateEvents(forceWidgetUpdate);

            // Notify handler
            EventNotifier.notify(context, forceWidgetUpdate, settings.getEvents(), appWidgetId);

            if (!forceWidgetUpdate) {
                SimpleLayout.updateAgendaDayTime(context, settings);
            }

            // This condition matches the two branches of updateTimelineTime, so the call is
            // skipped once the timeline is disabled and already hidden for today.
            if (!forceWidgetUpdate && (settings.isTimelineEnabled() || !settings.isTimelineHiddenForToday())) {
                updateTimelineTime(context, settings, appWidgetId);
            }


            // A redraw happens when it is forced, when Utility.isUpdatedNeededForWidget asks for
            // it, or when the events changed. The reserved notification id is drawn as a
            // notification. Widgets with scrolling disabled get a partial update built by
            // Utility.getNotificationWidgetRemoteViews. All others are rebuilt by a layout from
            // the configured factory.
            if (forceWidgetUpdate || Utility.isUpdatedNeededForWidget(settings) || hasEventsChanged) {
                if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
                    Utility.showWidgetAsNotification(context);
                } else {
                    if (settings.isDisableScrolling()) {
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, Utility.getNotificationWidgetRemoteViews(context, appWidgetId, isProVersion));
                    } else {
                        Layout layout = AppConfigurationProvider.get().getLayoutFactory().createLayout();
                        layout.setForceUpdate(forceWidgetUpdate);

                        layout.configure(context, appWidgetManager, appWidgetId);
                    }
                }
                // The next update time is scheduled only for widgets that were redrawn in this
                // pass.
                Utility.setNextUpdateTime(context, appWidgetId);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }


    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        // When widgets are restored from a backup, the stored instance rows are moved from the old
        // ids to the newly assigned ones.
        WidgetContract.Widget.updateWidgetInstanceIds(context, oldWidgetIds, newWidgetIds);
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onTaskCompleted(AsyncTaskBase.TASK_TYPE type, AsyncTaskBase.TASK_RESULT result) {
        if (type == AsyncTaskBase.TASK_TYPE.SYNC_TASK_DATA) {
            if (result == AsyncTaskBase.TASK_RESULT.OK && result.getContext() != null) {
                Toast.makeText(result.getContext(), result.getContext().getString(R.string.message_update_widgets), Toast.LENGTH_LONG).show();
            }
            Utility.broadcastUpdateAllWidgets(result.getContext(), true);
        }
    }
}
