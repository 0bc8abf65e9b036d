/*
 * Builds the RemoteViews for a day-agenda home-screen widget. It produces a header with the date
 * and the current time, an hour grid starting at 7:00 on which timed calendar events sit as
 * positioned blocks, a list filled by a remote adapter, a month calendar, a timeline, and toolbar
 * icons wired to broadcast or activity PendingIntents. configure sets the locale, loads the
 * WidgetInstanceSettings for the widget id into a field, and hands off to configureAgendaDay. That
 * method either rebuilds the whole view tree or reuses the RemoteViews cached in those settings
 * and only notifies the list. The private setup helpers read the context and widgetSettings
 * fields, so they depend on configure having run first, while the static updateAgendaDayTime
 * refreshes only the time marker and the header through a partial update. deploy seeds a database
 * with this layout's properties and general template defaults.
 */
package de.welnenor.android.agenda;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import de.welnenor.android.agenda.collisiondetection.CollisionDetection;
import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.calendar.CalendarActions;
import de.welnenor.android.calendar.core.database.QueryManager;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.layout.Layout;
import de.welnenor.android.calendar.core.layout.MonthCalendarHelper;
import de.welnenor.android.calendar.core.layout.TimelineHelper;
import de.welnenor.android.calendar.core.layout.builder.BuilderDefault;
import de.welnenor.android.calendar.core.layout.factory.AgendaInlineListWidgetService;
import de.welnenor.android.calendar.core.preview.PreviewRemoteView;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.Padding;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.SimpleLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.UIElements;
import de.welnenor.android.calendar.core.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Layout implementation for the "simple" style; one instance keeps the context, settings and
 * optional preview of the widget it last configured.
 */
public class SimpleLayout implements Layout {

    /**
     * Public keys for intent actions and extras, shared with the receivers that read them back
     * from click broadcasts; changing a value breaks that match.
     */
    public static final String ACTION_ADD_EVENT_DATE = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_DATE";
    public static final String ACTION_ADD_EVENT_NO_POPUP = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_NO_POPUP";
    public static final String EXTRA_CALENDAR_ID = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_ID";
    public static final String EXTRA_CALENDAR_EVENT_START_MILLIS = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_START";
    public static final String EXTRA_CALENDAR_EVENT_END_MILLIS = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_END";
    public static final String EXTRA_IS_PROMOTION_EVENT = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.IS_PROMOTION_EVENT";
    /**
     * Returned by getStyleId and replaceable through setStyleId; it starts as "simple".
     */
    String styleId = "simple";
    /**
     * Assigned in configure before configureAgendaDay runs; nearly every private helper
     * dereferences it, so those helpers need configure to have run first.
     */
    private WidgetInstanceSettings widgetSettings;
    /**
     * Assigned in configure and used by the helpers that build intents and convert dp to pixels.
     */
    private Context context;
    /**
     * When set, configureAgendaDay writes into this view instead of the freshly inflated one.
     */
    private PreviewRemoteView previewRemoteView;
    /**
     * When true, configureAgendaDay rebuilds the views even if a cached RemoteViews exists.
     */
    private boolean forceUpdate = false;

    /**
     * Refreshes only the current-time marker and the header text, without rebuilding the event
     * grid or touching the list adapter.
     */
    public static void updateAgendaDayTime(Context context, WidgetInstanceSettings widgetSettings) {
        // Uses the same layout as the full build so that the view ids set below exist in the
        // widget already shown.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_simple_calendar_day);
        setupAgendaDayTime(context, updateViews, widgetSettings);
        setupDateAndTime(context, updateViews, widgetSettings);
        // partiallyUpdateAppWidget merges these actions into the views already on screen, so
        // everything else configured earlier stays as it was.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetSettings.getAppWidgetId(), updateViews);
    }

    private static void setupAgendaDayTime(Context context, RemoteViews views, WidgetInstanceSettings widgetSettings) {
        // minutes elapsed since 7:00, the first hour shown in the day view
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Example: at 9:30 this gives 9*60 + 30 - 420 = 150 minutes; before 7:00 the value is
        // negative.
        long timeDifference = TimeUnit.HOURS.toMinutes(calendar.get(Calendar.HOUR_OF_DAY)) + calendar.get(Calendar.MINUTE) - TimeUnit.HOURS.toMinutes(7);
        // The marker is hidden before 7:00, because it would sit above the grid, and while
        // navigating, because another day is then displayed.
        if (timeDifference >= 0 && !widgetSettings.isNavigating()) {
            views.setViewVisibility(R.id.positionTop, View.VISIBLE);
            // The grid uses 50 dp per hour, so 150 minutes become 150/60*50 = 125 dp, converted to
            // pixels and then shifted up by half of getFiveDP().
            views.setViewPadding(R.id.positionTop, 0, Utility.dpToPx(context, Math.round(timeDifference / 60f * 50)) - widgetSettings.getFiveDP() / 2, 0, 0);

            // The dot and the line get the same tint and alpha so that both read as one marker.
            views.setInt(R.id.dotTop, "setColorFilter", widgetSettings.getEventPositionColor());
            views.setInt(R.id.dotTop, "setAlpha", widgetSettings.getEventPositionColorAlpha());

            views.setInt(R.id.lineTop, "setColorFilter", widgetSettings.getEventPositionColor());
            views.setInt(R.id.lineTop, "setAlpha", widgetSettings.getEventPositionColorAlpha());
        } else {
            views.setViewVisibility(R.id.positionTop, View.GONE);
        }
    }

    /**
     * Writes the header text into date_left in two parts: a month or date part and a
     * weekday-plus-clock part, joined into one span string.
     */
    public static void setupDateAndTime(Context context, RemoteViews views, WidgetInstanceSettings widgetSettings) {
        int todayDateColor = widgetSettings.getTodayDateColor();
        SettingsManager.LayoutElementSettings todayDateIcon = widgetSettings.getTodayDateIcon();
        int fontSize = 14;
        int font2Size = 22;
        String newLine = "\n";
        // A small header puts both parts on one line joined by ", " with equal font sizes of 16;
        // otherwise a line break separates them, with sizes 14 and 22.
        if (widgetSettings.isSmallHeader()) {
            newLine = ", ";
            fontSize = 16;
            font2Size = 16;
        }


        //Day calendar
        Date date = new Date();
        Calendar monthCalendarCal = Calendar.getInstance();
        boolean showMonth = false;
        // The selected day takes precedence over today.
        if (widgetSettings.hasSelectedDay()) {
            date = widgetSettings.getSelectedDay();
        }

        // With no selected day, and the month calendar showing a month other than the current one,
        // the header shows the first day of that month and switches to month formatting through
        // showMonth.
        if (!widgetSettings.hasSelectedDay() && !widgetSettings.isMonthCalendarInTodaysMonth()) {
            monthCalendarCal.setTime(widgetSettings.getMonthCalendarsCurrentMonth());
            monthCalendarCal.set(Calendar.DAY_OF_MONTH, 1);
            date = monthCalendarCal.getTime();
            showMonth = true;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        SpannableString dateText;

        // The year is appended only when navigating to a date in a year other than the current
        // one, so the current year never shows it.
        if (!widgetSettings.isNavigating() || Utility.sameYear(date, new Date())) {

            dateText = new SpannableString(Utility.getMonthFormatForTodayAgendaDay(context, showMonth, widgetSettings.isHeaderAbbreviateMonth()).format(date) + newLine + "");
        } else {
            dateText = new SpannableString(Utility.getMonthFormatForTodayAgendaDay(context, showMonth, widgetSettings.isHeaderAbbreviateMonth()).format(date) + " " + cal.get(Calendar.YEAR) + newLine + "");

        }

        System.out.println("sadsadsa" + dateText);
        // The clock always shows the current time in HH:mm, even when another day is displayed;
        // the three leading spaces separate it from the weekday.
        String timeText = "   " + new SimpleDateFormat("HH:mm").format(new Date());
        // In small-header month mode the weekday part also carries the year of the shown month,
        // because only this part is displayed in that case.
        String dayAndTimeText = Utility.getWeekdayFormatForTodayAgendaDay(context, showMonth).format(date.getTime()) + ((showMonth && widgetSettings.isSmallHeader()) ? (" " + monthCalendarCal.get(Calendar.YEAR)) : "") + timeText;
        SpannableString dateText2 = new SpannableString(dayAndTimeText);


        // The settings object's scale is multiplied by the header size only while the spans are
        // applied and is set back at the end. Example: scale 1.0 with header size 1.5 gives 1.5
        // during styling and 1.0 afterwards.
        double scaling = todayDateIcon.scale();
        todayDateIcon.setScale(widgetSettings.getHeaderSize().floatValue() * scaling);
        todayDateIcon.setFontSize(fontSize);
        todayDateIcon.setFontColor(todayDateColor);
        todayDateIcon.apply(dateText);
        todayDateIcon.setFontColor(todayDateColor);
        // The second part is styled once with fontSize and then again with font2Size; with a small
        // header both are 16.
        todayDateIcon.apply(dateText2);
        todayDateIcon.setFontSize(font2Size);
        todayDateIcon.apply(dateText2);
        todayDateIcon.setScale(scaling);

        SpannableString combinedString = new SpannableString(TextUtils.concat(dateText, dateText2));
        // In small-header month mode only the weekday-and-year part is shown; otherwise both parts
        // are shown joined.
        views.setTextViewText(R.id.date_left, (showMonth && widgetSettings.isSmallHeader()) ? dateText2 : combinedString);

    }


    @Override
    public String getStyleId() {
        return styleId;
    }

    @Override
    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    /**
     * Read by configureAgendaDay to decide whether a cached RemoteViews may be reused.
     */
    @Override
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    @Override
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * Builds the intent that binds the list's RemoteViewsService for one widget id.
     */
    protected Intent getListServiceIntent(Context context, int appWidgetId, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        if (Utility.isHuawei()) {
            //nonce for huawei devices
            if (widgetSettings.isNextMonthEvent()) {
                intent.putExtra("nonce", widgetSettings.getListViewNonce());
            } else {
                int nonce = new Random().nextInt();
                intent.putExtra("nonce", nonce);
                widgetSettings.setListViewNonce(nonce);
            }
        }
        // Intent equality ignores extras, so copying the whole intent, extras included, into its
        // data URI makes intents for different widget ids or nonces count as different adapters.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return intent;
    }

    /**
     * Entry point for a widget refresh: sets the locale, loads the per-widget settings, then
     * builds the views.
     */
    @Override
    public RemoteViews configure(Context context, AppWidgetManager appWidgetManager,
                                 int appWidgetId) {
        this.context = context;
        // A null manager is replaced by the one for this context, so callers may pass null.
        if (appWidgetManager == null) {
            appWidgetManager = AppWidgetManager.getInstance(context);
        }

        // The stored value is a string; Boolean.valueOf yields true only for "true" in any letter
        // case, so any other value selects the system locale.
        if (Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, de.welnenor.android.calendar.core.utility.Constants.GENERAL_SETTINGS, Settings.UseEnglishLocale, "false"))) {
            Utility.setWidgetLocale(context, Locale.ENGLISH);
        } else {
            Utility.setWidgetLocale(context, Resources.getSystem().getConfiguration().locale);
        }

        // Must run before configureAgendaDay, which reads widgetSettings throughout.
        this.widgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
        return configureAgendaDay(context, appWidgetManager, appWidgetId);

    }

    /**
     * Returns either a newly built RemoteViews, already pushed to the widget and cached in the
     * settings, or the cached one unchanged.
     */
    public RemoteViews configureAgendaDay(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews rv = widgetSettings.getWidgetRemoteView();


        // Computed before the rebuild so that both branches below can notify the list when event
        // data has changed.
        boolean notify = widgetSettings.getEventsChanged() || widgetSettings.hasEventsThatNeedUpdate();
        // rebuild the views unless the cached ones can be reused
        if (isForceUpdate() || rv == null || widgetSettings.hasDayChanged() || appWidgetId == de.welnenor.android.calendar.core.utility.Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION || widgetSettings.isDisableScrolling()) {


            // Scrolling disabled means the branch runs on every call and never sets a list
            // adapter, so the list view gets no data service.
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_simple_calendar_day);
            if (!widgetSettings.isDisableScrolling()) {
                Intent switchViewIntent = getListServiceIntent(context, appWidgetId, AgendaInlineListWidgetService.class);
                rv.setRemoteAdapter(R.id.listview, switchViewIntent);
            }


            // With a preview present, all later steps write into the preview. A manually updated
            // preview is returned at once, without being pushed to a widget or cached.
            if (getPreviewRemoteView() != null) {
                PreviewRemoteView previewView = getPreviewRemoteView();
                rv = previewView;
                if (previewView.manuallyUpdated()) {
                    return rv;
                }
            }

            setupWrapWidgetContent(rv);
            // Every event slot is hidden first; only the slots filled below for this day are made
            // visible again.
            for (int i = 0; i < Constants.EVENT_WRAPPER.size(); i++) {
                rv.setViewVisibility(Constants.EVENT_WRAPPER.get(i), View.GONE);
            }


            // A standalone style for the hour labels that takes its color from the timeline
            // settings and its scale from the widget scaling.
            SettingsManager.LayoutElementSettings settingsMarker = SettingsManager.createEmptySettings(GeneralLayoutElements.ProgressBar);
            settingsMarker.setTypeface("sans-serif-medium");
            settingsMarker.setFontColor(widgetSettings.getTimeline().fontColor());
            settingsMarker.setScale(widgetSettings.getScaling().doubleValue());
            settingsMarker.setFontSize(12);

            //Time label
            int hour = 7;
            for (Integer timeLabelId : Constants.AGENDA_DAY_TIME_LABELS) {
                SpannableString description = new SpannableString(String.valueOf(hour));
                settingsMarker.apply(description);
                rv.setTextViewText(timeLabelId, description);
                hour++;
            }


            // In portrait the launcher's minimum width and maximum height describe the real size;
            // in landscape the maximum width and minimum height do, hence the swap.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            }


            // Every hour cell gets the same bordered transparent drawable tinted with the timeline
            // background color.
            for (Integer cellBackgroundId : Constants.AGENDA_DAY_BACKGROUND) {
                Utility.setupIconColor(rv, cellBackgroundId,
                        R.drawable.background_transparent_border,
                        widgetSettings.getTimeline().backgroundColor().intValue());
            }


            // The return button appears only while navigating; its label is the navigation sign
            // padded with spaces on a half-transparent grey background with radius 99.
            if (!widgetSettings.isNavigating()) {
                rv.setViewVisibility(R.id.returnButton, View.GONE);
                rv.setViewVisibility(R.id.returnButtonBackground, View.GONE);
            } else {
                rv.setViewVisibility(R.id.returnButton, View.VISIBLE);
                rv.setViewVisibility(R.id.returnButtonBackground, View.VISIBLE);


                String str = "   " + de.welnenor.android.calendar.core.utility.Constants.NAVIGATION_SIGN + "   ";
                SpannableString sb = new SpannableString(str);
                widgetSettings.getDefaultTitleSettings().apply(sb);
                rv.setTextViewText(R.id.returnButton, sb);
                Utility.setBackgroundColor(rv, R.id.returnButtonBackground, Color.argb(150, 50, 50, 50), 99, true);

            }

            // The events come from the settings; a null or empty array skips placement below.
            Event[] events = widgetSettings.getEvents();
            // Midnight of the current day.
            Calendar cl = Calendar.getInstance();
            cl.setTime(new Date());
            cl.set(Calendar.HOUR_OF_DAY, 0);
            cl.set(Calendar.MINUTE, 0);
            cl.set(Calendar.SECOND, 0);
            cl.set(Calendar.MILLISECOND, 0);


            long offset = TimeUnit.HOURS.toMillis(7);

            // Draws the current-time marker into the full layout as well, using the same rules as
            // updateAgendaDayTime.
            setupAgendaDayTime(context, rv, widgetSettings);

            //Events
            int margin = 165;
            margin = minWidth - 10 - margin;
            int eventWidth = Utility.dpToPx(context, margin);


            // Collision detection assigns each event a column position, a span length and a column
            // count; the results are indexed like events, and all-day overlaps are ignored.
            CollisionDetection collision = new CollisionDetection();
            collision.setIgnoreAllDayEventCollisions(true);
            CollisionDetection.CollisionResult[] eventPlacements = collision.evaluate(events);
            if (events != null && events.length > 0) {
                // i walks the events and their placements, while j counts the blocks drawn and
                // picks the next slot from the Constants id lists, so the size of those lists
                // bounds how many events can appear.
                int j = 0;
                for (int i = 0; i < events.length; i++) {
                    Event event = events[i];
                    // Only timed calendar events are drawn on the grid; tasks and all-day events
                    // are skipped.
                    if (event instanceof CalendarEvent
                            && !(event instanceof TaskEvent)
                            && !event.isAllDay()) {

                        // The event's calendar color is pushed into the timeline settings before
                        // they are applied, so each block takes its own calendar's color.
                        widgetSettings.getTimelineEvent().setSourceCalendarColor(event.getSourceCalendarColor());
                        widgetSettings.getTimeline().setSourceCalendarColor(event.getSourceCalendarColor());
                        Date differentDate = new Date();

                        // Only events beginning on the displayed day are placed: the selected day
                        // if one is set, otherwise today.
                        if (widgetSettings.hasSelectedDay()) {
                            differentDate = widgetSettings.getSelectedDay();
                        }

                        if (Utility.datesAreOnSameDay(event.getBeginForSort(), differentDate)) {

                            long diff = event.getBegin().getTime() - cl.getTime().getTime();
                            int offsetMillis = (int) TimeUnit.MILLISECONDS.toMinutes(diff);
                            int startPositionTimeView = (int) (offset + offsetMillis);
                            int startOffset = Utility.dpToPx(context, startPositionTimeView);

                            cl.setTime(event.getBegin());
                            // Minutes from 7:00 to the event start, clamped to 0 so that earlier
                            // events are pinned to the top of the grid.
                            long timeDifference = TimeUnit.HOURS.toMinutes(cl.get(Calendar.HOUR_OF_DAY)) + cl.get(Calendar.MINUTE) - TimeUnit.HOURS.toMinutes(7);
                            if (timeDifference < 0) {
                                timeDifference = 0;
                            }

                            // Example: a start at 8:15 is 75 minutes, which gives 75/60*50 = 62.5
                            // dp from the top.
                            float eventPositionTopDp = ((int) timeDifference / 60f) * 50;
                            int eventPositionTop = Utility.dpToPx(context, eventPositionTopDp);
                            int positionRight = 0;
                            int wrapper = Constants.EVENT_WRAPPER.get(j);
                            int eventText = Constants.EVENT_TEXT.get(j);
                            int eventBackground = Constants.EVENT_BACKGROUND.get(j);
                            int eventView = Constants.EVENT.get(j);
                            // Overlapping events share the width. Example: 3 columns over 300 px
                            // gives a width of 100; position 2 with length 1 gives left 100 and
                            // right 100*(3-(2+1-1)) = 100, so the block fills the middle third.
                            if (!event.isAllDay() && eventPlacements[i].getRequiredColumns() > 1) {
                                int requiredColumns = eventPlacements[i].getRequiredColumns();
                                int width = eventWidth / requiredColumns;

                                // Positions from collision detection start at 1, so one is
                                // subtracted to get a zero-based column.
                                int column = eventPlacements[i].getPosition() - 1;
                                int left = column * width;
                                positionRight = width * (requiredColumns - (eventPlacements[i].getPosition() + eventPlacements[i].getLength() - 1));
                                rv.setViewPadding(wrapper, left, eventPositionTop, positionRight, 0);
                            } else {
                                // An event without overlaps spans the full event width.
                                rv.setViewPadding(wrapper, 0, eventPositionTop, positionRight, 0);
                            }

                            Utility.setBackgroundColor(rv, eventBackground, widgetSettings.getTimelineEvent().backgroundColor(), 2);
                            rv.setTextColor(eventText, widgetSettings.getTimelineEvent().fontColor());
                            SpannableString eventContent = new SpannableString(event.getTitle());
                            // The background is cleared while the title span is styled, so the
                            // text carries no background of its own over the already colored
                            // block. The color is restored because the same settings object serves
                            // the following events.
                            int bgColor = widgetSettings.getTimelineEvent().backgroundColor();
                            widgetSettings.getTimelineEvent().setBackgroundColor(0);
                            widgetSettings.getTimelineEvent().apply(eventContent);
                            widgetSettings.getTimelineEvent().setBackgroundColor(bgColor);

                            // The block height is set as top padding of the event view: the
                            // duration minus one minute at 50 dp per hour. Example: 9:00 to 10:00
                            // gives 59 minutes, or about 49.2 dp.
                            rv.setViewPadding(eventView, 0, Utility.dpToPx(context, (int) TimeUnit.MILLISECONDS.toMinutes(event.getEnd().getTime() - TimeUnit.MINUTES.toMillis(1) - event.getBegin().getTime()) * 50 / 60f), 0, 0);
                            rv.setTextViewText(eventText, eventContent);
                            rv.setViewVisibility(wrapper, View.VISIBLE);
                            // Each drawn block gets its own click intent that carries the event's
                            // identity.
                            addClickListener(context, rv, event, eventText, appWidgetId);

                            j++;
                        }

                    }
                }

            }

            // The hour cells start at 7:00 of the displayed day, and each following cell id gets
            // the next hour; this must match the label order above.
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());

            if (widgetSettings.hasSelectedDay()) {
                now.setTime(widgetSettings.getSelectedDay());
            }

            now.set(Calendar.HOUR_OF_DAY, 7);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);

            for (Integer id : Constants.AGENDA_DAY_BACKGROUND) {
                addHourCellAddEventClick(rv, id, now.getTimeInMillis());
                now.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY) + 1);
            }


            int todayDateColor = widgetSettings.getTodayDateColor();
            SettingsManager.LayoutElementSettings todayDateIcon = widgetSettings.getTodayDateIcon();
            SettingsManager.LayoutElementSettings baseSettings = widgetSettings.getBasePanel();


            setupDateAndTime(context, rv, widgetSettings);


            // The imageView view is hidden in this layout; addOpenCalendar still gives it a click
            // target.
            rv.setInt(R.id.imageView, "setVisibility", View.GONE);

            // setupIcons runs before the padding and background steps; setupRootPadding runs last
            // so that its paddings are the final ones.
            setupNavigationButtons(rv);
            setupHeader(rv);
            setupIcons(rv);
            setupBackground(rv, appWidgetId, appWidgetManager, baseSettings.backgroundColor());
            setupDivider(rv);
            // Click intents are attached only for ids above the preview range, so preview widgets
            // receive no handlers.
            if (appWidgetId > de.welnenor.android.calendar.core.utility.Constants.PREVIEW_WIDGET_ID_RANGE) {
                addOpenCalendar(rv);
                addOpenCalendarItem(rv, appWidgetId);
                addOpenPreferenceEvent(rv, appWidgetId);
                addNewCalendarEntryEvent(rv);
            }

            setupMonthCalendar(rv);

            setupTimeline(rv);

            setupRootPadding(rv);

            // Pushes the complete view tree, replacing whatever the widget showed before.
            appWidgetManager.updateAppWidget(appWidgetId, rv);


            // The list is notified after the update so the adapter bound in this tree reloads its
            // rows.
            if (notify) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listview);
            }
            // Cached so the next call can skip the rebuild when none of the rebuild conditions
            // hold.
            widgetSettings.setWidgetRemoteView(rv);
        } else if (notify) {
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listview);
        }
        return rv;
    }

    /**
     * Makes a tap on an event block send an explicit broadcast to CalendarWidgetProvider with the
     * event's extras.
     */
    private void addClickListener(Context context, RemoteViews rv, Event event, int eventText, int appWidgetId) {
        Intent clickIntentTemplate = new Intent(context.getApplicationContext(), CalendarWidgetProvider.class);
        setEventItemExtras(clickIntentTemplate, event, appWidgetId);
        clickIntentTemplate.setAction("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ENTRY_CLICKED");
        String eventTitle = event.getTitle();
        int size = eventTitle.length();
        int pendingIntentRequestCode = (int) event.getBegin().getTime() % 100000;
        // The data URI combines widget id, event id and original start, so repeated occurrences of
        // the same event get separate intents.
        clickIntentTemplate.setData(Uri.fromParts("grid", appWidgetId + "/" + event.getEventId() + "/" + event.getOriginalStartDateInMillis(), null));
        // The event id is the request code. The data keeps intents apart per widget and
        // occurrence, so FLAG_UPDATE_CURRENT only refreshes the extras of the same occurrence.
        PendingIntent clickPI = PendingIntent.getBroadcast(context.getApplicationContext(), event.getEventId(), clickIntentTemplate, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        rv.setOnClickPendingIntent(eventText, clickPI);
    }

    /**
     * Packs the extras the click receiver reads: the event id, the widget id, the original start
     * and end in milliseconds, and a false promotion flag.
     */
    private void setEventItemExtras(Intent clickIntentTemplate, Event event, int appWidgetId) {
        Bundle eventItemExtras = new Bundle();
        eventItemExtras.putInt(EXTRA_CALENDAR_ID, event.getEventId());
        eventItemExtras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        eventItemExtras.putLong(EXTRA_CALENDAR_EVENT_START_MILLIS, event.getOriginalStartDateInMillis());
        eventItemExtras.putLong(EXTRA_CALENDAR_EVENT_END_MILLIS, event.getOriginalEndDateInMillis());
        eventItemExtras.putBoolean(EXTRA_IS_PROMOTION_EVENT, false);
        clickIntentTemplate.putExtras(eventItemExtras);
    }

    /**
     * Makes an hour cell send an add-event broadcast carrying the cell's start time, a no-popup
     * flag and the widget id.
     */
    private void addHourCellAddEventClick(RemoteViews rv, int viewID, Long time) {
        Intent calendarEntry = new Intent(context, CalendarWidgetProvider.class);
        calendarEntry.setAction("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_CLICKED");
        calendarEntry.putExtra(ACTION_ADD_EVENT_DATE, time);
        calendarEntry.putExtra(ACTION_ADD_EVENT_NO_POPUP, true);
        calendarEntry.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetSettings.getAppWidgetId());
        // The view id serves as request code, so each cell owns its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the time on each rebuild so it follows the displayed day.
        rv.setOnClickPendingIntent(viewID, PendingIntent.getBroadcast(context, viewID, calendarEntry, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    /**
     * Delegates the month grid to MonthCalendarHelper for this widget id and makes the second
     * separator transparent.
     */
    private void setupMonthCalendar(RemoteViews rv) {
        MonthCalendarHelper monthCalendarHelper = new MonthCalendarHelper(context, rv, widgetSettings.getAppWidgetId());
        monthCalendarHelper.setupCalendar();
        rv.setInt(R.id.separator2, "setBackgroundColor", Color.TRANSPARENT);


    }

    /**
     * Delegates the timeline to TimelineHelper for this widget id.
     */
    public void setupTimeline(RemoteViews rv) {

        TimelineHelper timelineHelper = new TimelineHelper(context, widgetSettings.getAppWidgetId());
        timelineHelper.setupTimeline(rv);

    }

    /**
     * The divider is hidden when the month grid is shown, or when list item backgrounds replace
     * the widget background; otherwise it gets the separator color.
     */
    private void setupDivider(RemoteViews rv) {
        if (widgetSettings.isMonthCalendarGridShow() || (widgetSettings.isListitemBackgroundEnabled() && widgetSettings.isListitemHideWidgetBackground())) {
            rv.setInt(R.id.separator, "setVisibility", View.GONE);
            return;
        }
        rv.setInt(R.id.separator, "setBackgroundColor", widgetSettings.getSeparatorColor());
        rv.setInt(R.id.separator, "setVisibility", View.VISIBLE);
    }

    /**
     * First resets the four containers to a default Padding, then applies the configured paddings;
     * a later padding call on the same view replaces an earlier one.
     */
    private void setupRootPadding(RemoteViews rv) {
        Padding defaultPadding = new Padding();
        Utility.applyPadding(rv, R.id.outer_container_header_month, defaultPadding);
        Utility.applyPadding(rv, R.id.month_container, defaultPadding);
        Utility.applyPadding(rv, R.id.list_container, defaultPadding);
        Utility.applyPadding(rv, R.id.root, defaultPadding);


        //no left toolbar padding for widget ids below the notification widget id
        if (widgetSettings.getAppWidgetId() < de.welnenor.android.calendar.core.utility.Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            // Changes the settings object itself, so the zero left padding also holds for later
            // reads of the toolbar padding.
            widgetSettings.getToolbarPadding().setLeft(0);
        }


        if (widgetSettings.isNotificationWidget()) {
            Utility.applyPadding(rv, R.id.root, defaultPadding);
        }

        // Widget ids up to the notification id pad the outer header container; all others pad the
        // left header view.
        if (widgetSettings.getAppWidgetId() <= de.welnenor.android.calendar.core.utility.Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            Utility.applyPadding(rv, R.id.outer_container_header_month, widgetSettings.getToolbarPadding());
            if (widgetSettings.getAppWidgetId() < de.welnenor.android.calendar.core.utility.Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
                if (widgetSettings.isWidgetNotificationNoLeftRightPadding()) {
                    // With no left or right padding requested, the left padding is replaced by the
                    // right value so that both sides are equal.
                    rv.setViewPadding(R.id.outer_container_header_month, widgetSettings.getToolbarPadding().getRight(), widgetSettings.getToolbarPadding().getTop(), widgetSettings.getToolbarPadding().getRight(), widgetSettings.getToolbarPadding().getBottom());
                }
            }

        } else {
            Utility.applyPadding(rv, R.id.left, widgetSettings.getToolbarPadding());
        }
        Utility.applyPadding(rv, R.id.month_container, widgetSettings.getMonthContainerPadding());
        Utility.applyPadding(rv, R.id.list_container, widgetSettings.getListPadding());
        Utility.applyPadding(rv, R.id.root, widgetSettings.getRootPadding());

        // The header's left padding defaults to twice getThreeDP().
        int headerPaddingTop = 0;
        int headerPaddingBottom = 0;
        int headerPaddingLeft = widgetSettings.getThreeDP() * 2;

        // A compact or icon header gets top and bottom padding, but a visible month calendar
        // removes it again.
        if (widgetSettings.isCompactHeader() || widgetSettings.isHeaderWithIcon()) {
            headerPaddingTop = widgetSettings.getFiveDP();
            headerPaddingBottom = widgetSettings.getThreeDP();
        }
        if (widgetSettings.isMonthCalendarShow()) {
            headerPaddingBottom = 0;
            headerPaddingTop = 0;
        }

        // Without a month calendar the left padding becomes 0 for an icon header, otherwise
        // getThreeDP().
        if (!widgetSettings.isMonthCalendarShow()) {
            if (widgetSettings.isHeaderWithIcon()) {
                headerPaddingLeft = 0;
            } else {
                headerPaddingLeft = widgetSettings.getThreeDP();
            }
        }

        // The right padding adds getOneDP() unless the single-line layout is used.
        rv.setViewPadding(R.id.toolbar_inner_wrapper, headerPaddingLeft, headerPaddingTop, widgetSettings.getWidget_padding_right() + (widgetSettings.isUseSinglelineLayout() ? 0 : widgetSettings.getOneDP()), headerPaddingBottom);

    }

    /**
     * Sets the widget background image, its optional border and the corner radius.
     */
    private synchronized void setupBackground(RemoteViews rv, int appWidgetId, AppWidgetManager appWidgetManager, int backgroundColor) {

        rv.setInt(R.id.header_and_month_calendar_background, "setVisibility", View.GONE);
        rv.setInt(R.id.imageView3, "setVisibility", View.GONE);

        // The border view is shown only when its color is not transparent; the shared-background
        // case below may hide it again.
        rv.setInt(R.id.widget_bg_border, "setVisibility", View.GONE);
        rv.setInt(R.id.imageView3, "setVisibility", View.VISIBLE);
        if (!Utility.isTransparent(widgetSettings.getWidgetBorderColor())) {
            rv.setInt(R.id.widget_bg_border, "setVisibility", View.VISIBLE);
        }
        // The bitmap is cleared and the root made transparent, so the background comes only from
        // the color drawables set below.
        rv.setImageViewBitmap(R.id.imageView3, null);
        rv.setInt(R.id.new_root, "setBackgroundColor", Color.TRANSPARENT);


        // The radius is 0 without round corners. With list item backgrounds hiding the widget
        // background and no month calendar, the list item radius is used instead.
        int radius = widgetSettings.isRoundCorners() ? widgetSettings.getBackgroundCornersRadius() : 0;
        if (widgetSettings.isRoundCorners() && widgetSettings.isListitemBackgroundEnabled()) {
            radius = widgetSettings.isMonthCalendarShow() ? radius : (widgetSettings.isListitemHideWidgetBackground() ? widgetSettings.getListitemBorderRadius() : radius);
        }
        // With a shared header and timeline background, only the top shape is drawn and the border
        // is hidden.
        if (widgetSettings.headerAndTimelineShareSameBackground() && (widgetSettings.isTimelineEnabled() || !widgetSettings.isInlineAgendaDisplayMode())) {
            Utility.setBackgroundColor(rv, R.id.imageView3, backgroundColor, radius, false, Utility.BackgroundType.Top);
            rv.setInt(R.id.widget_bg_border, "setVisibility", View.GONE);

        } else {
            // Otherwise the background is drawn one unit rounder than the border. Example: a
            // radius of 8 gives 9 for the background and 8 for the border.
            Utility.setBackgroundColor(rv, R.id.imageView3, backgroundColor, radius + 1, false);

            Utility.setBackgroundColor(rv, R.id.widget_bg_border, widgetSettings.getWidgetBorderColor(), radius, false, true, Utility.BackgroundType.Normal);
        }

    }

    /**
     * Shows the navigation pane and wires the previous-day and next-day broadcasts for this widget
     * id.
     */
    private void setupNavigationButtons(RemoteViews rv) {
        rv.setInt(R.id.navigation_button_pane, "setVisibility", View.VISIBLE);
        // The simple navigation pane is shown only in simple mode without a month calendar.
        if (widgetSettings.isSimpleDisplayMode() && !widgetSettings.isMonthCalendarShow()) {
            rv.setInt(R.id.navigation_button_pane_simple, "setVisibility", View.VISIBLE);
        }
        String prevActionId = CalendarActions.ACTION_PREVIOUS_DAY_CLICKED;
        String nextActionId = CalendarActions.ACTION_NEXT_DAY_CLICKED;

        Intent prev = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
        prev.setAction(prevActionId);
        prev.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetSettings.getAppWidgetId());
        // The request code is the clock truncated to int; previous and next may get the same code,
        // but their different actions still keep the two PendingIntents apart.
        int reqCode = (int) System.currentTimeMillis();
        PendingIntent prevPI = PendingIntent.getBroadcast(context, reqCode, prev, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        rv.setOnClickPendingIntent(R.id.previous_day, prevPI);
        rv.setOnClickPendingIntent(R.id.previous_day_simple, prevPI);
        // Three views share the previous-day intent, while only two views get the next-day intent.
        rv.setOnClickPendingIntent(R.id.navigation_previous_day, prevPI);


        Intent next = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
        next.setAction(nextActionId);
        next.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetSettings.getAppWidgetId());
        reqCode = (int) System.currentTimeMillis();
        PendingIntent nextPI = PendingIntent.getBroadcast(context, reqCode, next, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        rv.setOnClickPendingIntent(R.id.next_day, nextPI);
        rv.setOnClickPendingIntent(R.id.next_day_simple, nextPI);

        // Hidden navigation icons are drawn with color 0 and alpha 0, so they become fully
        // transparent while their views keep their click intents.
        if (widgetSettings.isHideNavigationIcons()) {
            setupIconColor(rv, R.id.previous_day, R.drawable.previous_day, 0, 0);
            setupIconColor(rv, R.id.next_day, R.drawable.next_day, 0, 0);
        } else {
            setupIconColor(rv, R.id.previous_day, R.drawable.previous_day);
            setupIconColor(rv, R.id.next_day, R.drawable.next_day);
        }
        setupIconColor(rv, R.id.previous_day_simple, R.drawable.previous_day);
        setupIconColor(rv, R.id.next_day_simple, R.drawable.next_day);
        // -1 is opaque white as an ARGB int, drawn at full alpha 255.
        setupIconColor(rv, R.id.navigation_next_day_icon, R.drawable.next_day, -1, 255);

    }

    /**
     * Configures the header: line limit, the left or right icon, paddings, the icon column and the
     * header's visibility.
     */
    private void setupHeader(RemoteViews rv) {
        boolean simpleDate = widgetSettings.isSmallHeader();

        // A small header is limited to one line; otherwise up to 99 lines are allowed.
        rv.setInt(R.id.date_left, "setMaxLines", simpleDate ? 1 : 99);
        rv.setInt(R.id.header_icon_right, "setVisibility", View.GONE);
        rv.setInt(R.id.header_icon_left, "setVisibility", View.GONE);
        // Both icon views are hidden first, then only the one matching the left-alignment setting
        // is shown.
        int iconViewId = widgetSettings.isAgendaDayAlignToLeft() ? R.id.header_icon_left : R.id.header_icon_right;
        int iconID = widgetSettings.getAgendaDayIconId();

        rv.setInt(iconViewId, "setVisibility", View.VISIBLE);

        if (widgetSettings.isInlineAgendaDisplayMode() && widgetSettings.isListitemBackgroundEnabled()) {
            rv.setViewPadding(iconViewId, widgetSettings.getTextPaddingLeft(), Utility.dpToPx(context, 7), widgetSettings.getAgendaDayPaddingRight(), widgetSettings.getThreeDP());
        } else {
            rv.setViewPadding(iconViewId, widgetSettings.isAgendaDayUseBigDayNumberStyle() ? widgetSettings.getHeaderIconPadding() : widgetSettings.getAgendaDayPaddingLeft(), Utility.dpToPx(context, 7), widgetSettings.getAgendaDayPaddingRight(), widgetSettings.getThreeDP());
        }
        int topPadding = widgetSettings.getThreeDP();
        // With list item backgrounds in agenda mode and no month calendar, the date text gets half
        // the list item height as vertical padding, but at least getThreeDP(). Example: a height
        // of 40 gives 20.
        if (widgetSettings.isListitemBackgroundEnabled() && widgetSettings.isAgendaDisplayMode() && !widgetSettings.isMonthCalendarShow()) {


            int margin = widgetSettings.getListitemHeight() / 2;

            topPadding = Math.max(widgetSettings.getThreeDP(), margin);
        }

        // The icon column appears only for an icon header without a month calendar. The day view
        // gets a fixed width only in agenda mode that is not inline agenda.
        if (widgetSettings.isHeaderWithIcon() && !widgetSettings.isMonthCalendarShow()) {

            rv.setInt(R.id.first_column_wrapper, "setVisibility", View.VISIBLE);

            if (widgetSettings.isAgendaDisplayMode() && !widgetSettings.isInlineAgendaDisplayMode()) {
                rv.setInt(R.id.day, "setMinWidth", widgetSettings.getDay_info_absolute_width());
                rv.setInt(R.id.day, "setMaxWidth", widgetSettings.getDay_info_absolute_width());
                rv.setInt(R.id.day, "setVisibility", View.VISIBLE);
                rv.setViewPadding(R.id.date_left, 0, topPadding, 0, topPadding);
            } else {
                rv.setInt(R.id.day, "setVisibility", View.GONE);
            }
            rv.setImageViewResource(iconViewId, iconID);
            rv.setInt(iconViewId, "setAlpha", widgetSettings.getIconColorAlpha());
            rv.setInt(iconViewId, "setColorFilter", widgetSettings.getIconColorSolid());
        } else {
            rv.setInt(R.id.first_column_wrapper, "setVisibility", View.GONE);
        }

        if (widgetSettings.isInvisibleHeader()) {
            rv.setInt(R.id.left, "setVisibility", View.GONE);
        } else {
            //in simple mode a compact or icon header is hidden when the month calendar is shown
            int visibility = widgetSettings.isSimpleDisplayMode() && (widgetSettings.isCompactHeader() || widgetSettings.isHeaderWithIcon()) && widgetSettings.isMonthCalendarShow() ? 1 : 0;

            // The value 1 hides the header's left view, and 0 shows it.
            rv.setInt(R.id.left, "setVisibility", visibility == 0 ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Reports true exactly when the header is configured to be invisible.
     */
    public boolean settingsLayerRequired() {
        return widgetSettings.isInvisibleHeader();
    }

    /**
     * The sync icon is hidden unless task sync is enabled.
     */
    private void setupSyncButton(RemoteViews rv) {
        rv.setViewVisibility(R.id.sync_icon, View.GONE);
        if (!widgetSettings.isTasksSyncButton()) {
            return;
        }
        rv.setViewVisibility(R.id.sync_icon, View.VISIBLE);
        // Only real widgets, with ids above the preview range, get the sync broadcast; its request
        // code is a random value from 0 to 499.
        if (widgetSettings.getAppWidgetId() > de.welnenor.android.calendar.core.utility.Constants.PREVIEW_WIDGET_ID_RANGE) {
            Intent syncTasks = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
            syncTasks.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetSettings.getAppWidgetId());
            syncTasks.setAction("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_SYNC_TASKS");

            rv.setOnClickPendingIntent(R.id.sync_icon, PendingIntent.getBroadcast(context, (int) (Math.random() * 500), syncTasks, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
        }
        setupIconColor(rv, R.id.sync_icon, R.drawable.ic_sync_black_24dp, widgetSettings.getIconColorSolid(), widgetSettings.getIconColorAlpha());
    }

    /**
     * Hides the add-event and settings icons, then shows the settings icon with color and alpha 0.
     * The two calls at the end decide what is finally visible.
     */
    private void setupIcons(RemoteViews rv) {

        int settingViewIds[] = new int[]{R.id.settings_icon};
        int addEventViewIds[] = new int[]{R.id.add_event_icon};
        setupSyncButton(rv);
        for (int i = 0; i < addEventViewIds.length; i++) {
            rv.setInt(addEventViewIds[i], "setVisibility", View.GONE);
        }
        for (int i = 0; i < settingViewIds.length; i++) {
            rv.setInt(settingViewIds[i], "setVisibility", View.GONE);
        }

        rv.setInt(R.id.settings_icon, "setVisibility", View.VISIBLE);
        setupIconColor(rv, R.id.settings_icon, R.drawable.ic_settings, 0, 0);


        // These must run after the resets above: they restore the add-event icon and give the
        // settings icon its real color, or hide it.
        setupAddEventButton(rv);
        setupSettingsButton(rv);


    }

    /**
     * Shows the add-event icon unless the setting hides it or the free-version condition below
     * applies; if either applies, it stays hidden from setupIcons.
     */
    private void setupAddEventButton(RemoteViews rv) {
        if (widgetSettings.isHideAddEventButton()) {
            return;
        }
        // The icon stays hidden in simple mode without a month calendar on a free version, except
        // for the notification widget.
        boolean hiddenByLongpress = widgetSettings.isSimpleDisplayMode() && !widgetSettings.isMonthCalendarShow() && widgetSettings.getAppWidgetId() != de.welnenor.android.calendar.core.utility.Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION;
        hiddenByLongpress = hiddenByLongpress && Utility.isFreeVersion(context, widgetSettings.getAppWidgetId());
        if (hiddenByLongpress) {
            return;
        }

        rv.setInt(R.id.add_event_icon, "setVisibility", View.VISIBLE);

        setupIconColor(rv, R.id.add_event_icon, R.drawable.ic_add_event);
    }

    /**
     * Sets the icon image, then its tint and alpha; color 0 with alpha 0 renders it invisible.
     */
    private void setupIconColor(RemoteViews rv, int iconID, int drawableID, int color, int alpha) {
        rv.setImageViewResource(iconID, drawableID);
        rv.setInt(iconID, "setColorFilter", color);
        rv.setInt(iconID, "setAlpha", alpha);
    }


    /**
     * Uses the widget's configured icon color and alpha.
     */
    private void setupIconColor(RemoteViews rv, int iconID, int drawableID) {
        setupIconColor(rv, iconID, drawableID, widgetSettings.getIconColorSolid(), widgetSettings.getIconColorAlpha());

    }

    /**
     * Hides the settings icon when the preference asks for it; otherwise shows it with the
     * configured tint and alpha.
     */
    private void setupSettingsButton(RemoteViews rv) {
        if (widgetSettings.isHidePreferenceIcon()) {
            rv.setViewVisibility(R.id.settings_icon, View.GONE);
            return;
        }
        rv.setInt(R.id.settings_icon, "setVisibility", View.VISIBLE);

        rv.setImageViewResource(R.id.settings_icon, R.drawable.ic_settings);
        rv.setInt(R.id.settings_icon, "setAlpha", widgetSettings.getIconColorAlpha());
        rv.setInt(R.id.settings_icon, "setColorFilter", widgetSettings.getIconColorSolid());
    }

    /**
     * Opens the calendar app at the selected day when the header is clicked
     *
     * @param views RemoteViews to set OnClick Event
     */
    private void addOpenCalendar(RemoteViews views) {

        // A calendar provider URI of the form time/<millis> opened with ACTION_VIEW asks the
        // calendar app to show that instant: the selected day if one is set, otherwise now.
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, widgetSettings.getSelectedDay() != null ? widgetSettings.getSelectedDay().getTime() : Calendar.getInstance().getTimeInMillis());
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
        // The request code is the current time in seconds; the same PendingIntent is attached to
        // every header view.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() / 1000), intent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.imageView, pendingIntent);
        views.setOnClickPendingIntent(R.id.title, pendingIntent);
        views.setOnClickPendingIntent(R.id.date_left, pendingIntent);
        views.setOnClickPendingIntent(R.id.header_icon_left, pendingIntent);
        views.setOnClickPendingIntent(R.id.header_icon_right, pendingIntent);

        //return to today's month when another month or day is shown
        if (!widgetSettings.isMonthCalendarInTodaysMonth() || widgetSettings.hasSelectedDay()) {
            // The return button sends a broadcast asking the provider to go back to today's month.
            Intent returnToTodayIntent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
            returnToTodayIntent.setAction(CalendarActions.MONTH_CALENDAR_RETURN_TO_TODAYS_MONTH);
            returnToTodayIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetSettings.getAppWidgetId());
            views.setOnClickPendingIntent(R.id.returnButtonBackground, PendingIntent.getBroadcast(context, (int) (System.currentTimeMillis()), returnToTodayIntent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
        }
    }

    private void addOpenPreferenceEvent(RemoteViews views, int appWidgetId) {


        // Opens the settings screen for this widget in a new task that replaces any existing one.
        Intent preferencesIntent = new Intent(context, SettingsActivity.class);
        preferencesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        preferencesIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // A data URI per widget id keeps the PendingIntents of different widgets apart, because
        // extras alone do not distinguish them.
        preferencesIntent.setData(Uri.withAppendedPath(Uri.parse("calendar://widget/id/"), String.valueOf(appWidgetId)));
        PendingIntent preferencesPendingIntent = PendingIntent.getActivity(context, 0, preferencesIntent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.settings_icon, preferencesPendingIntent);
        views.setOnClickPendingIntent(R.id.settings_icon, PendingIntent.getActivity(context, 1, preferencesIntent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT)));

        if (!widgetSettings.isInvisibleHeader()) {
            widgetSettings.getShowWeeks().contains(CalendarSettingsGeneral.PresentationMode.DAYS.toString());
        }

    }

    private void addNewCalendarEntryEvent(RemoteViews rv) {
        // Broadcast for the toolbar add-event icon; unlike the hour cells, it carries no start
        // time.
        Intent calendarEntry = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
        calendarEntry.setAction("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_CLICKED");
        calendarEntry.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetSettings.getAppWidgetId());
        int reqCode = (int) System.currentTimeMillis();
        rv.setOnClickPendingIntent(R.id.add_event_icon, PendingIntent.getBroadcast(context, reqCode, calendarEntry, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    private void addOpenCalendarItem(RemoteViews rv, int appWidgetId) {
        // Template for taps on list rows; each row adds its own fill-in intent.
        Intent onItemIntent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
        onItemIntent.setAction("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ENTRY_CLICKED");
        onItemIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // FLAG_MUTABLE lets the fill-in intents of the list rows merge their extras into this
        // template.
        rv.setPendingIntentTemplate(R.id.listview,
                PendingIntent.getBroadcast(context, 0, onItemIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    /**
     * Adds a progress bar element with the layout's constant colors; its height is carried in the
     * font-size field.
     */
    private void setProgressBarSettings(List<SettingsManager.LayoutElementSettings> elementsSettings) {
        SettingsManager.LayoutElementSettings progressBar = SettingsManager.createEmptySettings(GeneralLayoutElements.ProgressBar);
        progressBar.setFontColor(de.welnenor.android.calendar.core.utility.Constants.SIMPLE_LAYOUT_PROGRESS_COLOR);
        progressBar.setBackgroundColor(de.welnenor.android.calendar.core.utility.Constants.SIMPLE_LAYOUT_PROGRESS_BACKGROUND_COLOR);
        progressBar.setFontSize(de.welnenor.android.calendar.core.utility.Constants.PROGRESSBAR_HEIGHT_IN_DP);
        elementsSettings.add(progressBar);
    }

    /**
     * Builds the default element settings for the notification variant: each entry is created
     * empty for one element id, given colors and sizes, and appended to the list.
     */
    private List<SettingsManager.LayoutElementSettings> defaultWidgetAsNotification() {
        List<SettingsManager.LayoutElementSettings> settings = new ArrayList<>();
        setProgressBarSettings(settings);

        int badgeSoon = de.welnenor.android.calendar.core.utility.Constants.SIMPLE_LAYOUT_BADGE_SOON;

        int color = Color.rgb(91, 169, 255);
        int titleColor = Color.rgb(0, 0, 0);
        int completedTitleColor = Color.rgb(185, 185, 185);

        SettingsManager.LayoutElementSettings title = SettingsManager.createEmptySettings(GeneralLayoutElements.Title);
        title.setFontColor(titleColor);
        title.setFontSize(13);
        title.setBold(false);
        settings.add(title);

        // Completed entries use a separate id built with isCompleted(true) and get a
        // strike-through in light grey.
        SettingsManager.LayoutElementSettings completedTitle = SettingsManager.createEmptySettings(new BuilderDefault(widgetSettings).property(GeneralLayoutElements.Title).isCompleted(true).build());
        completedTitle.setStrikeThrough(true);
        completedTitle.setFontColor(completedTitleColor);
        settings.add(completedTitle);

        SettingsManager.LayoutElementSettings dayModeDateInfo = SettingsManager.createEmptySettings(SimpleLayoutElements.DateInformationForDayMode);
        dayModeDateInfo.setFontColor(Color.rgb(130, 130, 130));
        dayModeDateInfo.setFontSize(8);
        dayModeDateInfo.setBold(true);

        settings.add(dayModeDateInfo);

        SettingsManager.LayoutElementSettings basePanel = SettingsManager.createEmptySettings(GeneralLayoutElements.BasePanel);
        // From API level 29 the base panel is transparent; below it, the panel is opaque white.
        if (Build.VERSION.SDK_INT >= 29) {
            basePanel.setBackgroundColor(Color.TRANSPARENT);
        } else {
            basePanel.setBackgroundColor(Color.argb(255, 255, 255, 255));
        }
        settings.add(basePanel);

        // Week information gets a transparent color at size 4, so its text is not visible.
        SettingsManager.LayoutElementSettings weekInformation = SettingsManager.createEmptySettings(GeneralLayoutElements.WeekInformation);
        weekInformation.setFontColor(Color.TRANSPARENT);

        weekInformation.setFontSize(4);
        settings.add(weekInformation);

        SettingsManager.LayoutElementSettings details = SettingsManager.createEmptySettings(GeneralLayoutElements.AppointmentDetails);
        details.setFontSize(12);
        details.setTypeface("sans-serif-medium");
        details.setFontColor(Color.rgb(130, 130, 130));
        settings.add(details);

        SettingsManager.LayoutElementSettings completedDetails = SettingsManager.createEmptySettings(new BuilderDefault(widgetSettings).property(GeneralLayoutElements.AppointmentDetails).isCompleted(true).build());
        completedDetails.setFontSize(12);
        completedDetails.setFontColor(Color.rgb(185, 185, 185));
        settings.add(completedDetails);

        // The today badge uses the layout's soon-badge color, and the now badge uses a light blue;
        // both have white text.
        SettingsManager.LayoutElementSettings badge = SettingsManager.createEmptySettings(new BuilderDefault(widgetSettings).property(GeneralLayoutElements.BadgeToday).build());

        badge.setFontColor(Color.WHITE);
        badge.setBackgroundColor(badgeSoon);
        settings.add(badge);
        badge = SettingsManager.createEmptySettings(new BuilderDefault(widgetSettings).property(GeneralLayoutElements.BadgeNow).build());
        badge.setFontColor(Color.WHITE);

        badge.setBackgroundColor(color);
        settings.add(badge);

        SettingsManager.LayoutElementSettings element = SettingsManager.createEmptySettings(UIElements.TodayDatePaperOfIcon);
        element.setFontColor(Color.TRANSPARENT);
        element.setBackgroundColor(Color.TRANSPARENT);
        settings.add(element);

        element = SettingsManager.createEmptySettings(UIElements.TodayDateIcon);
        element.setFontColor(Color.rgb(120, 120, 120));
        settings.add(element);

        element = SettingsManager.createEmptySettings(UIElements.TodayDateDateInIcon);
        element.setFontColor(titleColor);
        element.setFontSize(48);
        settings.add(element);


        element = SettingsManager.createEmptySettings(UIElements.TodayDatePanel);
        element.setBackgroundColor(Color.argb(55, 255, 255, 255));

        settings.add(element);

        element = SettingsManager.createEmptySettings(UIElements.TodayDateWeekday);
        element.setFontSize(11);
        element.setFontColor(Color.WHITE);
        element.setBackgroundColor(titleColor);
        settings.add(element);


        element = SettingsManager.createEmptySettings(UIElements.TodayDateMonthOfYear);
        element.setFontColor(titleColor);
        element.setFontSize(11);
        element.setBackgroundColor(Color.rgb(200, 200, 200));
        settings.add(element);

        element = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY);
        element.setFontColor(titleColor);
        element.setFontSize(12);

        element.setBackgroundColor(Color.TRANSPARENT);
        settings.add(element);

        element = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_TODAY);
        element.setFontColor(titleColor);
        element.setFontSize(12);
        element.setUnderlined(true);
        element.setBackgroundColor(Color.argb(200, 220, 220, 220));
        settings.add(element);

        element = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_OF_OTHER_MONTH);
        element.setFontColor(Color.argb(200, 180, 180, 180));
        element.setFontSize(12);
        element.setBackgroundColor(Color.TRANSPARENT);
        settings.add(element);

        element = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEK_NUMBERS);
        element.setFontColor(Color.rgb(180, 180, 180));
        element.setFontSize(9);

        element.setBackgroundColor(Color.TRANSPARENT);
        settings.add(element);

        element = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEKDAYS_CAPTION);
        element.setFontColor(Color.rgb(180, 180, 180));
        element.setFontSize(12);
        element.setBackgroundColor(Color.TRANSPARENT);
        settings.add(element);

        return settings;
    }

    /**
     * The navigation panel is visible only while navigating and only when navigation icons are not
     * hidden.
     */
    private void setupBackButton(RemoteViews remoteViews) {
        if (widgetSettings.isNavigating() && !widgetSettings.isHideNavigationIcons()) {
            remoteViews.setViewVisibility(R.id.navigation_panel, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.navigation_panel, View.GONE);
        }
    }

    public PreviewRemoteView getPreviewRemoteView() {
        return previewRemoteView;
    }

    @Override
    public void setPreviewRemoteView(PreviewRemoteView previewRemoteView) {
        this.previewRemoteView = previewRemoteView;
    }

    private void setupWrapWidgetContent(RemoteViews rv) {

    }

    /**
     * Creates the layout row in the database and stores the properties from the asset file and the
     * general defaults; any failure propagates to the caller.
     */
    @Override
    public void deploy(Context context, SQLiteDatabase db) throws Exception {

        int selectedLayout = QueryManager.createLayout(db, "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.SIMPLEWIDGET", "simple");
        Map<String, String> props = new BackupManagerImpl(context, SettingsManager.getInstance()).readFileFromAssets("home_white.config");
        String sql = "";
        // Keys starting with widget_property are stored as general properties with that prefix
        // removed. All other keys are stored as layout properties with every "layout" substring
        // removed.
        for (Map.Entry<String, String> stringStringEntry : props.entrySet()) {
            if (stringStringEntry.getKey().startsWith("widget_property")) {

                // The widget column is 0, so these rows belong to the layout template and not to
                // one widget.
                sql = "insert or replace into property (category,property_2_widget,property_2_layout,key,value) values ('general_property',0,?,?,?);";
                SettingsManager.getInstance().saveProperty(db, selectedLayout, stringStringEntry.getKey().replaceAll("widget_property", ""), stringStringEntry.getValue(), sql);

            } else {
                sql = "insert or replace into property (category,property_2_widget,property_2_layout,key,value) values ('layout',0,?,?,?);";
                SettingsManager.getInstance().saveProperty(db, selectedLayout, stringStringEntry.getKey().replace("layout", ""), stringStringEntry.getValue(), sql);
            }
        }


        // General defaults: up to 999 events, a one-day time frame, scaling 1.0, no notifications,
        // inline agenda presentation, with the timeline and completed events on.
        SettingsManager.getInstance().saveAsGeneralTemplate(db, 0, new SettingsManager.SimpleSetting(Settings.MaxNumberOfEvents, "999"));
        SettingsManager.getInstance().saveAsGeneralTemplate(db, 0, new SettingsManager.SimpleSetting(Settings.RelevantTimeFrameInDays, "1"));
        SettingsManager.getInstance().saveAsGeneralTemplate(db, 0, new SettingsManager.SimpleSetting(Settings.Scaling, "1.0"));
        SettingsManager.getInstance().saveAsGeneralTemplate(db, 0, new SettingsManager.SimpleSetting(Settings.ShowNotifications, "-1"));

        SettingsManager.getInstance().saveAsGeneralTemplate(db, 0, new SettingsManager.SimpleSetting(Settings.PersistentNotification, Boolean.FALSE.toString()));
        SettingsManager.getInstance().saveAsGeneralTemplate(db, 0, new SettingsManager.SimpleSetting(Settings.HideAddEventIcon, Boolean.FALSE.toString()));
        SettingsManager.getInstance().saveAsGeneralTemplate(db, 0, new SettingsManager.SimpleSetting(Settings.ShowWeeksEvents, "false"));
        SettingsManager.getInstance().saveAsGeneralTemplate(db, 0, new SettingsManager.SimpleSetting(Settings.ShowWeeks, CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA.toString()));
        SettingsManager.getInstance().saveAsGeneralTemplate(db, 0, new SettingsManager.SimpleSetting(Settings.TimelineEnabled, "true"));
        SettingsManager.getInstance().saveAsGeneralTemplate(db, 0, new SettingsManager.SimpleSetting(Settings.ShowCompletedEvents, "true"));

    }


    @Override
    public String getLayoutID() {
        // Must equal the identifier passed to createLayout in deploy so that the stored layout row
        // matches this layout.
        return "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.SIMPLEWIDGET";
    }

}
