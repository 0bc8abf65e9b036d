package de.welnenor.android.calendar.core.layout.factory;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.RemoteViews;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.activities.WidgetInstancesOverviewActivity;
import de.welnenor.android.calendar.core.calendar.CalendarAccessor;
import de.welnenor.android.calendar.core.calendar.CalendarActionsPopup;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.ChangelogEvent;
import de.welnenor.android.calendar.core.events.ContactsAnniversaryEvent;
import de.welnenor.android.calendar.core.events.ContactsBirthdayPreviewEvent;
import de.welnenor.android.calendar.core.events.ContactsEvent;
import de.welnenor.android.calendar.core.events.ContactsEventFromOtherMonth;
import de.welnenor.android.calendar.core.events.DayCaptionEvent;
import de.welnenor.android.calendar.core.events.EmptyDayPlaceholderEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.EventHappen;
import de.welnenor.android.calendar.core.events.NoEventsPlaceholderEvent;
import de.welnenor.android.calendar.core.events.PromotionEvent;
import de.welnenor.android.calendar.core.events.SecondItemPlaceholderEvent;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.events.WeekDividerEvent;
import de.welnenor.android.calendar.core.layout.builder.Builder;
import de.welnenor.android.calendar.core.layout.builder.BuilderContactEvents;
import de.welnenor.android.calendar.core.layout.builder.BuilderDefault;
import de.welnenor.android.calendar.core.layout.builder.BuilderForDaily;
import de.welnenor.android.calendar.core.layout.builder.BuilderForSimpleSingleLine;
import de.welnenor.android.calendar.core.layout.builder.BuilderForSingleLine;
import de.welnenor.android.calendar.core.layout.builder.BuilderSimple;
import de.welnenor.android.calendar.core.layout.builder.BuilderTaskEvents;
import de.welnenor.android.calendar.core.preview.PreviewRemoteView;
import de.welnenor.android.calendar.core.promotion.PromotionActivity;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.decorator.EventIsNowDecorator;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.ImageFactory;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class ListRemoteViewsFactoryBase {

    protected static final String spaces = "   ";
    protected final Context context;
    protected final int appWidgetId;
    protected Event[] events;
    protected CalendarAccessor accessor;
    protected int currentListElementFontColorAlpha = 255;
    protected int titleId;
    protected int hiddenTitleId;
    SettingsManager.LayoutElementSettings lastUsedSettingsForDetailSpan = null;
    boolean eventsOfTodaySectionIsDisplayed = false;
    int agendaDayId = R.id.day;
    private WidgetInstanceSettings widgetSettings;
    boolean isEventToday;
    private PreviewRemoteView previewRemoteView;
    private boolean isNotification = false;
    int paddingTopFirstElement;
    int paddingLeft;
    int paddingRightForTitleAndDetailsWithBorderRadius;
    int paddingBottom;
    private boolean hasActiveEventsToday;

    /**
     * The widget id comes from the intent extras. INVALID_APPWIDGET_ID is used when it is absent,
     * and settings are still looked up for that id.
     */
    public ListRemoteViewsFactoryBase(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.accessor = new CalendarAccessor(context);
        widgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
        paddingTopFirstElement = Utility.dpToPx(context, 5);
        paddingLeft = Utility.dpToPx(context, 2);
        // The left padding is kept only in the two inline agenda modes.
        if (!(widgetSettings.isInlineAgendaDisplayMode() || widgetSettings.isInlineAgendaSingleLineDisplayMode())) {
            paddingLeft = 0;
        }

        // Re-reads the settings and fills events with the full, unfiltered list. The all-day
        // filter for agenda-day widgets is applied only by loadEvents.
        initializeSettings();

        paddingRightForTitleAndDetailsWithBorderRadius = 0;
        if (widgetSettings.isListitemBackgroundEnabled()) {
            // Same inset as the shaped-background padding in setupPadding: radius / 3 + 3 in
            // integer math, passed to dpToPx. A radius of 12 gives 7 and a radius of 10 gives 6.
            paddingRightForTitleAndDetailsWithBorderRadius = Utility.dpToPx(context, (widgetSettings.getListitemBorderRadius() / 3) + 3);
        }
        paddingBottom = widgetSettings.getSpaceBetweenListitems();
        agendaDayId = widgetSettings.isAgendaDayAlignToLeft() ? R.id.day2 : R.id.day;
        agendaDayId = widgetSettings.isAgendaDayUseBigDayNumberStyle() ? R.id.day_string : agendaDayId;

        hasActiveEventsToday = widgetSettings.hasActiveEventsForToday();
    }

    protected int getPaddingTop() {
        return widgetSettings.getSpaceBetweenDifferentAgendaDays();
    }

    /**
     * Agenda-day widgets keep only all-day events, in their original order. No match yields an
     * empty array, not null.
     */
    public void loadEvents() {
        if (!AppConfigurationProvider.get().isAgendaDayWidget()) {
            events = widgetSettings.getEvents();
        } else {
            Event[] allEvents = widgetSettings.getEvents();
            List<Event> allDayEvents = new ArrayList<>();
            for (Event event : allEvents) {
                if (event.isAllDay()) {
                    allDayEvents.add(event);
                }
            }
            events = new Event[allDayEvents.size()];
            events = allDayEvents.toArray(events);
        }
    }

    public Event[] getEvents() {
        return events;
    }

    public RemoteViews getViewAt(int position) {
        if (events != null && position < events.length) {
            Event event = events[position];
            // Placeholder items get an invisible layout and are never styled or cached.
            if (event instanceof SecondItemPlaceholderEvent) {
                return new RemoteViews(context.getPackageName(), R.layout.listitem_not_visible_just_placeholder);
            }

            // Must be set before loadFromCache and the build steps, because they read this field
            // instead of recomputing it.
            isEventToday = Utility.eventIsToday(event, new Date());
            // Load event from cache
            RemoteViews rv = loadFromCache(event);
            if (rv != null) {
                // A cached view still gets its position line redone, since whether the line shows
                // depends on the current time. Background and padding are not redone for cached
                // views.
                setupPositionLine(rv, position);
                return rv;
            }
            if (event instanceof PromotionEvent) {
                return setupPromotionView(event);
            } else if (event instanceof ChangelogEvent) {
                return setupChangelogView(event);
            } else {

                // Recomputed for every built view because initializeSettings can replace
                // widgetSettings after the constructor set these.
                agendaDayId = widgetSettings.isAgendaDayAlignToLeft() ? R.id.day2 : R.id.day;
                agendaDayId = widgetSettings.isAgendaDayUseBigDayNumberStyle() ? R.id.day_string : agendaDayId;

                // With the time shown on top, the padding-free title view is used. Empty-day
                // placeholders always use the padded one. The other view is hidden below.
                if (widgetSettings.isTimeShowOnTop() && !(event instanceof EmptyDayPlaceholderEvent)) {
                    titleId = R.id.titleWithoutPadding;
                    hiddenTitleId = R.id.title;
                } else {
                    titleId = R.id.title;
                    hiddenTitleId = R.id.titleWithoutPadding;
                }
                RemoteViews remoteView = buildView(position, event);
                if (event instanceof TaskEvent) {
                    remoteView.setViewVisibility(R.id.source_calendar_color, View.GONE);
                    remoteView.setViewVisibility(R.id.source_calendar_color_rectangle, View.GONE);
                    remoteView.setViewVisibility(R.id.time, View.GONE);
                }
                remoteView.setViewVisibility(hiddenTitleId, View.GONE);
                remoteView.setViewVisibility(titleId, View.VISIBLE);
                if (widgetSettings.hasShapedBackgroundDays()) {
                    // Only written when shaped backgrounds are on. Otherwise the event keeps
                    // whatever BACKGROUND_SHAPE it already carries, which is null if it was never
                    // set.
                    event.setAdditionalInfo(Event.AdditionalInfo.BACKGROUND_SHAPE, getBackgroundType(position));
                }
                // Runs before the background and padding steps. It stores EVENT_POSITION_VISIBLE
                // on the event, and both of those steps read it to decide which corners stay
                // square and which side skips the extra corner padding.
                setupPositionLine(remoteView, position);
                // Stores BACKGROUND_COLOR on the event, which setupPadding reads next. On its
                // early returns nothing is stored, and the event keeps any earlier value.
                setupListitemBackground(remoteView, event);
                setupPadding(remoteView, event); // padding should always be set after listitem background. It uses the state of drawing the background

                if (event instanceof ContactsEvent)
                    setupContactsEvent(remoteView, (ContactsEvent) event);
                if (event != null) {
                    event.setRemoteView(remoteView);
                }
                return remoteView;
            }
        } else {
            // A null event array or an out-of-range position yields an empty item rather than an
            // exception.
            return new RemoteViews(context.getPackageName(), R.layout.listitem_empty);
        }
    }

    /**
     * Sets vertical padding from the list item height and adds room for rounded corners. Relies on
     * BACKGROUND_SHAPE, EVENT_POSITION_VISIBLE and BACKGROUND_COLOR already being stored on the
     * event.
     */
    protected void setupPadding(RemoteViews rv, Event event) {
        // Both wrappers are zeroed first so only the element chosen below keeps any padding.
        rv.setViewPadding(R.id.padding_wrapper, 0, 0, 0, 0);
        rv.setViewPadding(R.id.padding_wrapper2, 0, 0, 0, 0);
        rv.setViewPadding(R.id.additional_info_wrapper, 0, 0, widgetSettings.getWidget_padding_right(), 0);

        if (widgetSettings.isListitemBackgroundEnabled()) {
            // Half the item height goes above and half below. Day captions with their own
            // background use the caption height instead.
            int paddingTop = widgetSettings.getListitemHeight() / 2;
            boolean isDayCapitonListitem = event instanceof DayCaptionEvent;
            if (isDayCapitonListitem && widgetSettings.isAgendaDayCaptionBackgroundEnabled())
                paddingTop = widgetSettings.getListitemInlineAgendaDayHeight() / 2;
            int paddingBottom = paddingTop;

            boolean displayAbove = widgetSettings.isEventPositionEnabled() && event.getAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, EventPositionLine.None) == EventPositionLine.Above;
            boolean displayBelow = widgetSettings.isEventPositionEnabled() && event.getAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, EventPositionLine.None) == EventPositionLine.Below;
            Integer bgColor = (Integer) event.getAdditionalInfo(Event.AdditionalInfo.BACKGROUND_COLOR, null);
            // Extra corner room is added only for a visible, non-transparent, rounded item
            // background. BACKGROUND_COLOR is null when setupListitemBackground returned before
            // storing it.
            if (widgetSettings.getListitemBorderRadius() > 0 && bgColor != null && widgetSettings.isListitemBackgroundEnabled() && bgColor != Color.TRANSPARENT && !isDayCapitonListitem) {

                // Integer division: radius 12 gives 12 / 3 + 3 = 7, and radius 8 gives 5, before
                // dpToPx.
                int extraSpaceForShapedBackgroundX = Utility.dpToPx(context, (widgetSettings.getListitemBorderRadius() / 3) + 3);
                // Extra space goes only on rounded ends. It is skipped on an end where the
                // position line is drawn, because setupListitemBackground squares that corner.
                if (event.getAdditionalInfo(Event.AdditionalInfo.BACKGROUND_SHAPE, null) == Utility.BackgroundType.Top) {
                    paddingTop += displayAbove ? 0 : extraSpaceForShapedBackgroundX;
                } else if (event.getAdditionalInfo(Event.AdditionalInfo.BACKGROUND_SHAPE, null) == Utility.BackgroundType.Bottom) {
                    paddingBottom += displayBelow ? 0 : extraSpaceForShapedBackgroundX;
                } else if (event.getAdditionalInfo(Event.AdditionalInfo.BACKGROUND_SHAPE, null) == Utility.BackgroundType.Normal) {
                    paddingBottom += displayBelow ? 0 : extraSpaceForShapedBackgroundX;
                    paddingTop += displayAbove ? 0 : extraSpaceForShapedBackgroundX;
                }
            }

            rv.setViewPadding(widgetSettings.getPaddingWrapperElement(), widgetSettings.getTextPaddingLeft(), paddingTop, 0, paddingBottom);

        } else {
            rv.setViewPadding(R.id.padding_wrapper, widgetSettings.getTextPaddingLeft(), 0, 0, 0);
        }

        // Day captions without their own background get a small fixed left inset that replaces the
        // one set above.
        if (event instanceof DayCaptionEvent && !widgetSettings.isAgendaDayCaptionBackgroundEnabled()) {
            rv.setViewPadding(R.id.padding_wrapper, widgetSettings.getFourDP(), 0, 0, 0);
        }
    }

    protected RemoteViews setupPromotionView(Event event) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.listitem_promotion);
        String text = context.getString(R.string.app_name);
        String details = context.getString(R.string.promotion_event_title2);
        SpannableString promoTitle = new SpannableString(text);
        SpannableString promoDescription = new SpannableString(details);
        SpannableString promoHide = new SpannableString(context.getResources().getStringArray(R.array.preference_show_profile_pictures)[0].toUpperCase());

        rv.setImageViewResource(R.id.profile_picture, AppConfigurationProvider.get().getAppLogoResource());
        widgetSettings.getDefaultTitleSettings().apply(promoHide);
        widgetSettings.getDefaultTitleSettings().applyFontColor(promoHide, Color.rgb(150, 150, 150));
        rv.setTextViewText(R.id.hide, promoHide);


        widgetSettings.getDefaultTitleSettings().apply(promoTitle);
        widgetSettings.getDefaultDetailSettings().apply(promoDescription);
        widgetSettings.getDefaultTitleSettings().applyFontColor(promoTitle, Color.rgb(0, 0, 0));
        widgetSettings.getDefaultDetailSettings().applyFontColor(promoDescription, Color.rgb(150, 150, 150));
        rv.setTextViewText(R.id.title, promoTitle);
        rv.setTextViewText(R.id.details, promoDescription);

        // Taps on the hide button and the item go to the widget provider as ACTION_ENTRY_CLICKED
        // with IS_PROMOTION_EVENT set.
        Intent hideIntent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
        Bundle hideExtras = new Bundle();
        hideExtras.putInt("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_ID", event.getEventId());
        hideExtras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hideExtras.putLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_START", event.getOriginalStartDateInMillis());
        hideExtras.putLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_END", event.getOriginalEndDateInMillis());
        hideExtras.putBoolean("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.IS_PROMOTION_EVENT", true);
        hideIntent.putExtras(hideExtras);
        hideIntent.setAction("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ENTRY_CLICKED");
        rv.setOnClickFillInIntent(R.id.hide, hideIntent);
        rv.setOnClickFillInIntent(R.id.click_layer, hideIntent);

        Intent promoIntent = new Intent(context, PromotionActivity.class);
        promoIntent.putExtra(PromotionActivity.HIDE_PROMO_EVENT_AVAILABLE, true);
        promoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int length = event.getTitle().length();
        // The cast binds before %, so the truncated millis are reduced modulo 100000 and the
        // result may be negative.
        int eventId = (int) event.getBegin().getTime() % 100000 + length;
        // Request codes vary with the clock so each PendingIntent stays distinct. With the same
        // intent and code, FLAG_UPDATE_CURRENT would update the existing one.
        PendingIntent hidePendingIntent = PendingIntent.getActivity(context.getApplicationContext(), (int) System.currentTimeMillis() + eventId, promoIntent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        rv.setOnClickPendingIntent(R.id.hide, hidePendingIntent);

        int id = (int) System.currentTimeMillis() + event.getTitle().length();
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), (int) System.currentTimeMillis() + id, promoIntent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        rv.setOnClickPendingIntent(R.id.click_layer, pendingIntent);

        return rv;
    }


    protected RemoteViews setupChangelogView(Event event) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.listitem_changelog);
        String text = context.getString(R.string.general_new_version);
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Keeps the version up to its last dot, so a.b.c shows as a.b. The name must contain a
            // dot.
            text += " " + version.substring(0, version.lastIndexOf("."));
        } catch (PackageManager.NameNotFoundException pe) {

        }
        String appName = context.getString(R.string.app_name);
        SpannableString changelogTitle = new SpannableString(text);
        SpannableString changelogDescription = new SpannableString(appName);
        SpannableString changelogHide = new SpannableString(context.getString(R.string.general_whats_new));

        rv.setImageViewResource(R.id.profile_picture, AppConfigurationProvider.get().getAppLogoResource());
        widgetSettings.getDefaultTitleSettings().apply(changelogHide);
        widgetSettings.getDefaultTitleSettings().applyFontColor(changelogHide, Color.rgb(150, 150, 150));
        changelogHide.setSpan(new StyleSpan(Typeface.BOLD), 0, changelogHide.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        rv.setTextViewText(R.id.hide, changelogHide);

        Utility.setBackgroundColor(rv, R.id.background, Color.WHITE, 3, true);


        widgetSettings.getDefaultTitleSettings().apply(changelogTitle);
        widgetSettings.getDefaultDetailSettings().apply(changelogDescription);
        widgetSettings.getDefaultTitleSettings().applyFontColor(changelogTitle, Color.rgb(0, 0, 0));
        widgetSettings.getDefaultDetailSettings().applyFontColor(changelogDescription, Color.rgb(150, 150, 150));
        changelogTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, changelogTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        widgetSettings.getDefaultTitleSettings().applyFontSize(changelogTitle, 14);
        rv.setTextViewText(R.id.title, changelogTitle);

        changelogDescription.setSpan(new StyleSpan(Typeface.BOLD), 0, changelogDescription.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        rv.setTextViewText(R.id.details, changelogDescription);


        Intent hideIntent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
        Bundle hideExtras = new Bundle();
        hideExtras.putInt("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_ID", event.getEventId());
        hideExtras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hideExtras.putLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_START", event.getOriginalStartDateInMillis());
        hideExtras.putLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_END", event.getOriginalEndDateInMillis());
        hideIntent.putExtras(hideExtras);
        hideIntent.setAction("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ENTRY_CLICKED");
        // The hide button's visibility follows the setting, but its click handlers are attached
        // either way.
        rv.setInt(R.id.hide, "setVisibility", widgetSettings.hideChangelogButton() ? View.GONE : View.VISIBLE);
        rv.setOnClickFillInIntent(R.id.hide, hideIntent);
        rv.setOnClickFillInIntent(R.id.click_layer, hideIntent);

        // Notification widgets open the overview activity with the changelog. Other widgets send
        // the click to the widget provider as a broadcast.
        if (widgetSettings.isNotificationWidget()) {
            Intent promoIntent = new Intent(context, WidgetInstancesOverviewActivity.class);
            promoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            promoIntent.putExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_SHOW_CHANGELOG", true);

            // The changelog event's title must be a number, because it serves as the request code.
            int eventId = Integer.valueOf(event.getTitle());
            PendingIntent hidePendingIntent = PendingIntent.getActivity(context.getApplicationContext(), eventId, promoIntent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
            rv.setOnClickPendingIntent(R.id.hide, hidePendingIntent);
            rv.setOnClickPendingIntent(R.id.click_layer, hidePendingIntent);
        } else {
            int id = Integer.valueOf(event.getTitle());

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, hideIntent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
            rv.setOnClickPendingIntent(R.id.hide, pendingIntent);
            rv.setOnClickPendingIntent(R.id.click_layer, pendingIntent);
        }

        return rv;
    }

    /**
     * Shows one of three indicators (a line, a rectangle or a round dot) or none. Its alpha
     * follows currentListElementFontColorAlpha, so getTitle must have run for this event first.
     */
    public void setupCalendarColorIndicator(RemoteViews rv, Event event) {
        // Base horizontal padding is 2 x fiveDP + oneDP. The big indicator removes 1.5 x oneDP,
        // with the half taken by integer division.
        int padding = ((widgetSettings.getFiveDP() * 2) + widgetSettings.getOneDP());
        if (widgetSettings.isShowCalendarColorBigIndicator()) {
            padding -= (widgetSettings.getOneDP() + (widgetSettings.getOneDP() / 2));
        }
        // Ratio of the title size to 13, capped at 2. The factor below works out to 2 minus this
        // ratio: size 13 gives 1, size 10 about 1.23, and size 26 or more gives 0.
        float paddingScaledViaSettings = Math.min(2, ((float) widgetSettings.getDefaultTitleSettings().fontSize() / (float) 13));
        float paddingScaleFactor = 1;
        if (widgetSettings.getScaling() > 1) {
            paddingScaleFactor = 2 - paddingScaledViaSettings;
        } else {
            paddingScaleFactor = 1 - paddingScaledViaSettings + 1;
        }
        // Contacts showing a profile picture get no padding around it.
        if (event instanceof ContactsEvent && !widgetSettings.noPictureAsProfilePicture() && ((ContactsEvent) event).hasProfilePicture()) {
            padding = 0;
        }
        // The compound assignment truncates to int: padding 11 with factor 1.23 becomes 13.
        padding *= paddingScaleFactor;
        rv.setViewPadding(R.id.imageViewForRoundCalendarIndicator, padding, 0, padding, 0);

        // The bitmap is cleared on every rebuild. setupContactsEvent sets a picture afterwards in
        // getViewAt when one applies.
        rv.setImageViewBitmap(R.id.imageViewForRoundCalendarIndicator, null);
        if (widgetSettings.isShowCalendarColor()) {
            if (widgetSettings.isCalendarColorLineVisible()) {
                rv.setInt(R.id.source_calendar_color, "setBackgroundColor", Color.TRANSPARENT);
                Utility.setBackgroundColor(rv, R.id.source_calendar_color_image,
                        Utility.applyAlphaOfSecondColor(event.getSourceCalendarColor(), Color.argb(currentListElementFontColorAlpha, 0, 0, 0)),
                        widgetSettings.isShowCalendarColorUseRoundEdges() ? 5 : 0, false);
                rv.setInt(R.id.source_calendar_color, "setVisibility", View.VISIBLE);
                rv.setInt(R.id.imageViewForRoundCalendarIndicator, "setVisibility", View.GONE);
                rv.setInt(R.id.source_calendar_color_rectangle, "setVisibility", View.GONE);
            } else if (widgetSettings.isCalendarColorRectangleVisible()) {
                rv.setInt(R.id.source_calendar_color_rectangle, "setBackgroundColor", Color.TRANSPARENT);
                rv.setInt(R.id.source_calendar_color_rectangle, "setVisibility", View.VISIBLE);
                rv.setInt(R.id.imageViewForRoundCalendarIndicator, "setVisibility", View.GONE);
                rv.setInt(R.id.source_calendar_color, "setVisibility", View.GONE);

                // Uses the size getTitle stored for this event, or the default title size if none
                // was stored. With 40 px after conversion, the paddings are left 2, right 10,
                // width 36 and vertical 7.
                float size = (Integer) event.getAdditionalInfo(Event.AdditionalInfo.TITLE_FONT_SIZE, widgetSettings.getDefaultTitleSettings().fontSize());
                size = Utility.dpToPx(context, (int) size);
                int padding2 = Math.round(0.0416f * size);
                int padding3 = Math.round((0.25f * size));
                padding = Math.round(0.903f * size);
                rv.setViewPadding(R.id.source_calendar_color_width, 0, 0, padding, 0);
                padding = Math.round(padding * (0.2f));
                rv.setViewPadding(R.id.source_calendar_color_rectangle, padding2, padding, padding3, padding);
                Utility.setBackgroundColor(rv, R.id.source_calendar_color_image_rectangle,
                        Utility.applyAlphaOfSecondColor(event.getSourceCalendarColor(), Color.argb(currentListElementFontColorAlpha, 0, 0, 0)),
                        widgetSettings.isShowCalendarColorUseRoundEdges() ? 3 : 0, false);
            } else {
                Utility.clearIconColor(rv, R.id.imageViewForRoundCalendarIndicator);
                rv.setImageViewResource(R.id.imageViewForRoundCalendarIndicator, R.drawable.circle);
                Utility.setupIconColor(rv, R.id.imageViewForRoundCalendarIndicator,
                        Utility.applyAlphaOfSecondColor(event.getSourceCalendarColor(), Color.argb(currentListElementFontColorAlpha, 0, 0, 0)));
                rv.setInt(R.id.imageViewForRoundCalendarIndicator, "setVisibility", View.VISIBLE);
                rv.setInt(R.id.source_calendar_color, "setVisibility", View.GONE);
                rv.setInt(R.id.source_calendar_color_rectangle, "setVisibility", View.GONE);
            }
        } else {
            rv.setInt(R.id.source_calendar_color, "setVisibility", View.GONE);
            rv.setInt(R.id.source_calendar_color_rectangle, "setVisibility", View.GONE);
            rv.setInt(R.id.imageViewForRoundCalendarIndicator, "setVisibility", View.GONE);
        }
    }

    /**
     * Picks which corners of an item background are rounded, so that consecutive items of one day
     * read as one block. Top opens a block, Bottom closes it, Normal does both and NoRadius
     * neither.
     */
    protected Utility.BackgroundType getBackgroundType(int position) {

        Utility.BackgroundType backgroundType = Utility.BackgroundType.NoRadius;
        // If none of these hold, the list is drawn as one continuous block, and only its first and
        // last items get rounded ends.
        boolean isInlineAgenda = widgetSettings.isInlineAgendaDisplayMode() || !widgetSettings.isListitemHideWidgetBackground() || widgetSettings.isListitemsDivide() || widgetSettings.isIncreaseSpaceBetweenDifferentAgendaDays();
        if (!isInlineAgenda) {
            if (position == 0 && (widgetSettings.isInvisibleHeader() || widgetSettings.isSimpleDisplayMode())) {
                backgroundType = Utility.BackgroundType.Top;
            } else if (position == events.length - 1) {
                backgroundType = Utility.BackgroundType.Bottom;
            }
            return backgroundType;
        }

        // PREVIOUS_EVENT_IS_ON_SAME_DAY is written by setupPaddings during buildView. Items built
        // without setupPaddings fall back to false.
        boolean previousEventIsOnSameDay = position > 0 && (Utility.eventsAreOnSameDay(events[position - 1], events[position])
                || (Boolean) events[position].getAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, false));
        boolean previousIsDivider = position > 0 && events[position - 1] instanceof WeekDividerEvent;
        boolean previousIsDayCaption = position > 0 && events[position - 1] instanceof DayCaptionEvent;
        if (widgetSettings.isAgendaDayCaptionBackgroundEnabled() && !Utility.isTransparent(widgetSettings.getListitemBackgroundColorAgendaDay())) {
            previousIsDayCaption = false; // overwrite the border radius in case of a visible background color to display a rounded background if there is a DayCaptionEvent
        }
        // Divided items with caption backgrounds give the caption its own fully rounded shape.
        if (events[position] instanceof DayCaptionEvent && widgetSettings.isAgendaDayCaptionBackgroundEnabled() && widgetSettings.isListitemsDivide()) {
            return Utility.BackgroundType.Normal;
        }
        if (position == 0 || previousIsDayCaption || previousIsDivider || !previousEventIsOnSameDay) {
            backgroundType = Utility.BackgroundType.Top;
        }
        boolean nextEventIsCalendarEvent = false;
        if (position != events.length - 1) {
            // For the next item, the flag comes from that item's last build. Before it has been
            // built, the default false applies.
            nextEventIsCalendarEvent = (Utility.eventsAreOnSameDay(events[position + 1], events[position])
                    || (Boolean) events[position + 1].getAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, false))
                    && (events[position + 1] instanceof CalendarEvent);
        }
        if (!widgetSettings.isInlineAgendaDisplayMode() && position == 0 && widgetSettings.headerAndTimelineShareSameBackground()) {
            // overwrite default behaviour as in inline agenda mode the day caption get a rounded border
            return !nextEventIsCalendarEvent ? Utility.BackgroundType.Bottom : Utility.BackgroundType.NoRadius;
        }
        if (!nextEventIsCalendarEvent) {
            // An item that both opens and closes a block becomes Normal, and one that only closes
            // it becomes Bottom. Three events on one day give Top, NoRadius, Bottom; a single
            // event gives Normal.
            backgroundType = backgroundType == Utility.BackgroundType.Top ? Utility.BackgroundType.Normal : Utility.BackgroundType.Bottom;
        }

        return backgroundType;
    }

    /**
     * Simple mode wins over inline agenda, which wins over agenda. Contacts events get a contacts
     * builder except in simple mode, and task events always wrap the default builder.
     */
    protected Builder createBuilder(Event event) {
        Builder.LAYOUT_TYPE layoutType = null;
        if (widgetSettings.isSimpleDisplayMode()) {
            layoutType = Builder.LAYOUT_TYPE.SIMPLE;
        } else if (widgetSettings.isInlineAgendaDisplayMode()) {
            layoutType = Builder.LAYOUT_TYPE.INLINE;
        } else {
            layoutType = Builder.LAYOUT_TYPE.AGENDA;
        }
        BuilderDefault builderDefault = null;
        if (widgetSettings.isUseSinglelineLayout()) {
            if (layoutType == Builder.LAYOUT_TYPE.SIMPLE) {
                builderDefault = new BuilderForSimpleSingleLine(widgetSettings).property(GeneralLayoutElements.AppointmentDetails);
            } else if (layoutType == Builder.LAYOUT_TYPE.AGENDA || layoutType == Builder.LAYOUT_TYPE.INLINE) {
                builderDefault = new BuilderForSingleLine(widgetSettings).property(GeneralLayoutElements.AppointmentDetails);
            }
        } else if (layoutType == Builder.LAYOUT_TYPE.SIMPLE) {
            builderDefault = new BuilderSimple(widgetSettings).property(GeneralLayoutElements.AppointmentDetails);
        } else if (layoutType == Builder.LAYOUT_TYPE.AGENDA || layoutType == Builder.LAYOUT_TYPE.INLINE) {
            builderDefault = new BuilderForDaily(widgetSettings).property(GeneralLayoutElements.AppointmentDetails);
        }
        if (event instanceof ContactsEvent && layoutType != Builder.LAYOUT_TYPE.SIMPLE) {
            return new BuilderContactEvents(builderDefault, context, widgetSettings, (ContactsEvent) event);
        } else if (event instanceof TaskEvent) {
            return new BuilderTaskEvents(builderDefault, widgetSettings);
        } else {
            return builderDefault;
        }
    }

    /**
     * All four background views start hidden, and only the configured pair is shown again. The
     * early returns below leave BACKGROUND_COLOR unwritten.
     */
    protected void setupListitemBackground(RemoteViews rv, Event event) {
        rv.setInt(R.id.item_background, "setVisibility", View.GONE);
        rv.setInt(R.id.item_background2, "setVisibility", View.GONE);
        rv.setInt(R.id.item_background_border, "setVisibility", View.GONE);
        rv.setInt(R.id.item_background2_border, "setVisibility", View.GONE);

        // set default colors
        Utility.setBackgroundColor(rv, R.id.positionBackground, Color.TRANSPARENT, 0);
        Utility.setBackgroundColor(rv, R.id.positionBackgroundTop, Color.TRANSPARENT, 0);
        if (!widgetSettings.isListitemBackgroundEnabled()) {
            return;
        }
        boolean isDayCapitonListitem = event instanceof DayCaptionEvent;
        if (isDayCapitonListitem && !widgetSettings.isAgendaDayCaptionBackgroundEnabled()) {
            return;
        }
        rv.setInt(widgetSettings.getListItemBackgroundElement(), "setVisibility", View.VISIBLE);
        rv.setInt(widgetSettings.getListItemBackgroundBorderElement(), "setVisibility", View.VISIBLE);


        int radius = widgetSettings.getListitemBorderRadius();
        // Clamped to the LISTITEM_MIN/MAX range here. setupPadding and the constructor still use
        // the raw setting.
        if (radius < Constants.LISTITEM_MIN_BORDER_RADIUS) {
            radius = Constants.LISTITEM_MIN_BORDER_RADIUS;
        }
        if (radius > Constants.LISTITEM_MAX_BORDER_RADIUS) {
            radius = Constants.LISTITEM_MAX_BORDER_RADIUS;
        }
        if (event instanceof EmptyDayPlaceholderEvent) { // return early, as no info is available
            Utility.setBackgroundColor(rv, widgetSettings.getListItemBackgroundElement(), Color.TRANSPARENT, radius);
            return;
        }
        // backgroundType2 shapes the listitem background, backgroundType the position line background
        Utility.BackgroundType backgroundType2 = Utility.BackgroundType.Normal;
        Utility.BackgroundType backgroundType = Utility.BackgroundType.Normal;
        // Without a stored shape, both backgrounds stay Normal, which is fully rounded.
        if (event.getAdditionalInfo(Event.AdditionalInfo.BACKGROUND_SHAPE, null) != null) {
            backgroundType = (Utility.BackgroundType) event.getAdditionalInfo(Event.AdditionalInfo.BACKGROUND_SHAPE, null);
            backgroundType2 = backgroundType;

            if (event.getAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, null) != null) {
                // When the line sits on the item's rounded end, the item corner is squared so the
                // line background continues it. A Normal item is split: the line background takes
                // the line's side, and the item keeps its rounding on the other side.
                if (event.getAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, null) == EventPositionLine.Above && backgroundType == Utility.BackgroundType.Top ||
                        event.getAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, null) == EventPositionLine.Below && backgroundType == Utility.BackgroundType.Bottom) {
                    backgroundType2 = Utility.BackgroundType.NoRadius;
                } else if (event.getAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, null) == EventPositionLine.Below && backgroundType == Utility.BackgroundType.Top) {
                    backgroundType = Utility.BackgroundType.NoRadius;
                } else if (backgroundType == Utility.BackgroundType.Normal) {
                    if (event.getAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, null) == EventPositionLine.Above) {
                        backgroundType2 = Utility.BackgroundType.Bottom;
                        backgroundType = Utility.BackgroundType.Top;
                    } else if (event.getAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, null) == EventPositionLine.Below) {
                        backgroundType2 = Utility.BackgroundType.Top;
                        backgroundType = Utility.BackgroundType.Bottom;
                    }
                }
            }

        }

        int backgroundColorViewId = widgetSettings.getListItemBackgroundElement();
        int borderColorViewId = widgetSettings.getListItemBackgroundBorderElement();

        int borderColor = widgetSettings.getListitemBorderUseSourceCalendarColor() ? Utility.applyAlphaOfSecondColor(event.getSourceCalendarColor(), widgetSettings.getListitemBorderColor()) : widgetSettings.getListitemBorderColor();

        // With a border colour, the border view's radius is one less than the fill's radius.
        int borderRadius = widgetSettings.hasListitemBorderColor() ? radius - 1 : radius;

        int color;
        if (isDayCapitonListitem) {
            color = widgetSettings.getListitemBackgroundColorAgendaDay();
            Utility.setBackgroundColor(rv, backgroundColorViewId, color, radius, false, backgroundType2);
            Utility.setBackgroundColor(rv, borderColorViewId, borderColor, borderRadius, false, true, backgroundType2);
        } else if (isEventToday) {
            // Running events of today use the 'current' colour, and other events of today use the
            // 'today' colour.
            if (event.when().now()) {
                if (widgetSettings.isListitemBackgroundColorCurrentUseSourceCalendarColor()) {
                    color = Utility.applyAlphaOfSecondColor(event.getSourceCalendarColor(), widgetSettings.getListitemBackgroundColorCurrent());
                    Utility.setBackgroundColor(rv, backgroundColorViewId, color, radius, true, backgroundType2);
                    Utility.setBackgroundColor(rv, borderColorViewId, borderColor, borderRadius, true, true, backgroundType2);
                } else {
                    color = widgetSettings.getListitemBackgroundColorCurrent();
                    Utility.setBackgroundColor(rv, backgroundColorViewId, color, radius, true, backgroundType2);
                    Utility.setBackgroundColor(rv, borderColorViewId, borderColor, borderRadius, true, true, backgroundType2);
                }
            } else {
                int transparency = 255; // 100%
                // Completed items keep only the alpha of the today colour, scaled by the title
                // alpha unless the widget background is hidden. A today alpha of 200 and a title
                // alpha of 128 give round(128 * 200 / 255) = 100.
                if (event.isCompleted()) {
                    transparency = Utility.getAlpha(widgetSettings.getListitemBackgroundColorToday());
                    transparency = widgetSettings.isListitemHideWidgetBackground() ? transparency : Math.round(currentListElementFontColorAlpha * (transparency / 255f));
                }
                color = widgetSettings.isListitemBackgroundColorTodayUseSourceCalendarColor() ?
                        Utility.applyAlphaOfSecondColor(event.getSourceCalendarColor(), !event.isCompleted() ? widgetSettings.getListitemBackgroundColorToday() : Color.argb(transparency, 1, 1, 1)) :
                        Utility.applyAlphaOfSecondColor(widgetSettings.getListitemBackgroundColorToday(), !event.isCompleted() ? widgetSettings.getListitemBackgroundColorToday() : Color.argb(transparency, 1, 1, 1));

                Utility.setBackgroundColor(rv, backgroundColorViewId, color, radius, true, backgroundType2);
                Utility.setBackgroundColor(rv, borderColorViewId, borderColor, borderRadius, true, true, backgroundType2);

            }
        } else { // background color
            color = widgetSettings.isListitemBackgroundColorUseSourceCalendarColor() ? Utility.applyAlphaOfSecondColor(event.getSourceCalendarColor(), widgetSettings.getListitemBackgroundColor()) : widgetSettings.getListitemBackgroundColor();
            Utility.setBackgroundColor(rv, backgroundColorViewId, color, radius, true, backgroundType2);
            Utility.setBackgroundColor(rv, borderColorViewId, borderColor, borderRadius, true, true, backgroundType2);
        }

        // background color of the position line, transparent if the listitems are divided
        int simpleDisplayBackgroundColor = color;
        if (widgetSettings.isListitemBackgroundEnabled() && widgetSettings.isListitemsDivide()) {
            simpleDisplayBackgroundColor = Color.TRANSPARENT;
        }
        Utility.setBackgroundColor(rv, R.id.positionBackground, simpleDisplayBackgroundColor, radius, false, backgroundType);
        Utility.setBackgroundColor(rv, R.id.positionBackgroundTop, simpleDisplayBackgroundColor, radius, false, backgroundType);
        // Stored for setupPadding, which adds corner room only when this value is non-null and not
        // transparent. Divided items store transparent here.
        event.setAdditionalInfo(Event.AdditionalInfo.BACKGROUND_COLOR, simpleDisplayBackgroundColor);
    }

    /**
     * For today, all-day beats running, which beats completed, so an all-day event of today is
     * never marked running or completed here. On other days, tomorrow beats completed.
     */
    protected void setupWhen(Event event, EventHappen whenType, Builder builder) {
        if (whenType.today()) {
            builder.isToday(true);
            if (event.isAllDay()) {
                builder.isAllDay(true);
            } else if (whenType.now()) {
                builder.isNow(true);
            } else if (whenType.isCompleted()) {
                builder.isCompleted(true);
            }
        } else if (whenType.tomorrow()) {
            builder.isTomorrow(true);
        } else if (whenType.isCompleted()) {
            builder.isCompleted(true);
        }
    }

    // Never cache events from current day.
    public RemoteViews loadFromCache(Event event) {
        if (event == null)
            return null;

        // All-day events of today still come from the cache. Only timed events of today are
        // rebuilt, as their state changes with the clock.
        if (isEventToday && !event.isAllDay()) // events from today should not be cached
            return null;
        else
            return event.getRemoteView();
    }

    public void init() {
        loadEvents();
    }

    public void onDestroy() {
    }

    /**
     * initializeSettings resets events to the unfiltered list, so onCreate must follow to run
     * loadEvents again.
     */
    public void onDataSetChanged() {
        initializeSettings();

        onCreate();
    }

    public int getCount() {
        // Returns 0 until events have been loaded.
        return (events == null) ? 0 : events.length;
    }

    /**
     * Ids equal positions, so the stable ids hold only while the item order stays the same between
     * refreshes.
     */
    public long getItemId(int pos) {
        return pos;
    }

    public boolean hasStableIds() {
        return true;
    }

    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    public int getViewTypeCount() {
        // The host needs this to be at least the number of distinct item layouts getViewAt can
        // return.
        return 10;
    }

    protected void initializeSettings() {
        widgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
        events = widgetSettings.getEvents();
    }

    protected RemoteViews handleEmptyList(Event event) {
        SettingsManager.LayoutElementSettings titleSettings = widgetSettings.getDefaultTitleSettings();
        SpannableString text = new SpannableString(context.getString(R.string.general_no_events));
        titleSettings.apply(text);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.listitem_simple_no_events);
        rv.setTextViewText(R.id.no_events_textview, text);
        addOpenCalendarItem(rv, event);
        return rv;
    }

    /**
     * Picture order is the profile photo, else the default icon if allowed. Any failure falls back
     * to the default icon, and if that fails too, the indicator is hidden.
     */
    private void setupContactsEvent(RemoteViews rv, ContactsEvent element) {
        if (widgetSettings.noPictureAsProfilePicture()) {
            return;
        }
        rv.setViewVisibility(R.id.imageViewForRoundCalendarIndicator, View.VISIBLE);
        Utility.clearIconColor(rv, R.id.imageViewForRoundCalendarIndicator);
        boolean isAnniversary = element instanceof ContactsAnniversaryEvent;
        if (element instanceof ContactsEventFromOtherMonth) {
            isAnniversary = ((ContactsEventFromOtherMonth) element).isAnniversary();
        }
        try {
            if (widgetSettings.showProfilePicture()) {
                // Preview birthday events use a fixed placeholder picture.
                if (element instanceof ContactsBirthdayPreviewEvent) {
                    useDefaultBirthdayPicture(rv, element, R.drawable.user_picture);
                } else {
                    setProfilePicture(rv, element);
                }
            } else if (widgetSettings.canShowDefaultIconAsProfilePicture()) {
                useDefaultBirthdayPicture(rv, element, isAnniversary ? R.drawable.anniversary : R.drawable.birthday_cake);
            }
        } catch (Exception e) {
            // picture could not be loaded, fall back to the default icon if allowed
            if (widgetSettings.canShowDefaultIconAsProfilePicture()) {
                try {
                    useDefaultBirthdayPicture(rv, element, isAnniversary ? R.drawable.anniversary : R.drawable.birthday_cake);
                } catch (Exception ex) {
                    rv.setViewVisibility(R.id.imageViewForRoundCalendarIndicator, View.INVISIBLE);
                }
            } else {
                rv.setViewVisibility(R.id.imageViewForRoundCalendarIndicator, View.INVISIBLE);
            }
        }
    }

    private void setProfilePicture(RemoteViews rv, ContactsEvent element) throws IOException {
        Uri contactUri = element.getProfilePicture();
        Bitmap photo = MediaStore.Images.Media.getBitmap(context.getContentResolver(), contactUri);
        rv.setImageViewBitmap(R.id.imageViewForRoundCalendarIndicator, Utility.getRoundedCornerBitmap(photo, Utility.dpToPx(context, 20)));
    }

    /**
     * Tints the icon with the event's TITLE_FONT_COLOR, or black if getTitle has not stored one.
     * If building the bitmap fails, the plain cake resource is used.
     */
    private void useDefaultBirthdayPicture(RemoteViews rv, ContactsEvent element, int id) {
        try {
            Bitmap b = Utility.getBitmapFromVectorDrawable(context, id, getWidgetSettings().getScaling()
            );
            b = Utility.getRoundedCornerBitmap(b, Utility.dpToPx(context, 20));
            rv.setImageViewBitmap(R.id.imageViewForRoundCalendarIndicator, b);
            Integer c = (Integer) element.getAdditionalInfo(Event.AdditionalInfo.TITLE_FONT_COLOR, Color.BLACK);
            Utility.setupIconColor(rv, R.id.imageViewForRoundCalendarIndicator, c);
            rv.setViewPadding(R.id.imageViewForRoundCalendarIndicator, widgetSettings.getThreeDP(), 0, widgetSettings.getThreeDP(), 0);
        } catch (Exception e) {
            rv.setImageViewResource(R.id.imageViewForRoundCalendarIndicator, R.drawable.birthday_cake);
            Integer c = (Integer) element.getAdditionalInfo(Event.AdditionalInfo.TITLE_FONT_COLOR, Color.BLACK);
            Utility.setupIconColor(rv, R.id.imageViewForRoundCalendarIndicator, c);
        }
    }

    /**
     * Draws a dot and line marking 'now' between today's events. It goes above the first event of
     * today, or below the last past or running event when the next one is upcoming. The choice is
     * stored in EVENT_POSITION_VISIBLE for the background and padding steps.
     */
    public void setupPositionLine(RemoteViews rv, int position) {
        rv.setViewVisibility(R.id.positionTop, View.GONE);
        rv.setViewVisibility(R.id.positionBottom, View.GONE);
        if (!widgetSettings.isEventPositionEnabled()) {
            return;
        }
        // While navigating, the line appears only when today is selected or when the item begins
        // today.
        boolean selectedToday = widgetSettings.isNavigating() && widgetSettings.hasSelectedDay() && Utility.datesAreOnSameDay(new Date(), widgetSettings.getSelectedDay());

        if (widgetSettings.isNavigating() && !selectedToday && !Utility.datesAreOnSameDay(new Date(), events[position].getBeginForSort())) {
            return;
        }
        if (!(events[position] instanceof CalendarEvent)) {
            return; // for now position line in contacts, tasks, etc is not supported yet
        }

        EventHappen whenType = events[position].when();
        // Later and tomorrow items never get a line.
        boolean future = whenType == EventHappen.Later || whenType == EventHappen.Tomorrow;
        // no position line for events after today
        if (future) {
            return;
        }
        if (whenType == EventHappen.Now && widgetSettings.isEventPositionHideOnRunningEvents()) {
            return;
        }
        boolean isPastOrRunningEvent = whenType == EventHappen.Now || whenType == EventHappen.Completed;
        EventHappen whenTypeNext = EventHappen.Later;
        if (position + 1 < events.length) {
            whenTypeNext = events[position + 1].when();
            // A following non-calendar item counts as upcoming, so the line can still be drawn
            // below this item.
            if (!(events[position + 1] instanceof CalendarEvent)) {
                whenTypeNext = EventHappen.Later;
            }
        }
        int threeDP = widgetSettings.getThreeDP();
        if (position == 0) {
            rv.setViewVisibility(R.id.positionBottom, View.GONE);
        }
        // Reset before deciding. The early returns above leave any earlier value in place.
        events[position].setAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, EventPositionLine.None);

        int animatedPaddingTop = 0;
        int animatedPaddingBottom = 0;
        boolean drawPositionBelow = false;
        boolean drawPositionAbove = false;
        // Counts as first at position 0, or at position 1 when it follows a non-calendar item.
        boolean isFirstTodayEventInDayMode = position == 0 || (position == 1 && !(events[0] instanceof CalendarEvent));

        // in day mode without selected day the first event of today counts as first event
        if (widgetSettings.isNavigating() && !widgetSettings.hasSelectedDay() && whenType == EventHappen.Today && !(Boolean) events[position].getAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, false)) {
            isFirstTodayEventInDayMode = true;
        }

        int colorAlpha = widgetSettings.getEventPositionColorAlpha();
        // With no active events today, the line takes the alpha of the title colour instead of its
        // own setting.
        if (!widgetSettings.hasActiveEventsForToday() && events[position].getAdditionalInfo(Event.AdditionalInfo.TITLE_FONT_COLOR, null) != null) {
            colorAlpha = Utility.getAlpha((Integer) events[position].getAdditionalInfo(Event.AdditionalInfo.TITLE_FONT_COLOR, null));
        }

        if (isFirstTodayEventInDayMode && whenType == EventHappen.Today) {
            events[position].setAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, EventPositionLine.Above);

            rv.setViewVisibility(R.id.positionTop, View.VISIBLE);
            rv.setInt(R.id.dotTop, "setColorFilter", widgetSettings.getEventPositionColor());
            rv.setInt(R.id.dotTop, "setAlpha", colorAlpha);
            rv.setInt(R.id.lineTop, "setColorFilter", widgetSettings.getEventPositionColor());
            rv.setInt(R.id.lineTop, "setAlpha", colorAlpha);
            drawPositionAbove = true;
            animatedPaddingTop = threeDP;
        } else {
            // A running or past event gets the line below only if the next item is neither running
            // nor completed. The extra bottom padding is added only when the next item is tomorrow
            // or later.
            if (isPastOrRunningEvent && whenTypeNext != EventHappen.Now && whenTypeNext != EventHappen.Completed) {
                events[position].setAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, EventPositionLine.Below);
                rv.setViewVisibility(R.id.positionBottom, View.VISIBLE);
                rv.setInt(R.id.dot, "setColorFilter", widgetSettings.getEventPositionColor());
                rv.setInt(R.id.dot, "setAlpha", colorAlpha);
                rv.setInt(R.id.line, "setColorFilter", widgetSettings.getEventPositionColor());
                rv.setInt(R.id.line, "setAlpha", colorAlpha);

                if (whenTypeNext == EventHappen.Tomorrow || whenTypeNext == EventHappen.Later) {
                    drawPositionBelow = true;
                    animatedPaddingBottom = threeDP;
                }
            }
        }
        int paddingRight = 0;
        if (widgetSettings.isNotificationWidget()) {
            paddingRight = widgetSettings.getFiveDP();
        }
        if (widgetSettings.hasShapedBackgroundDays()) {
            paddingRight += widgetSettings.getTextPaddingLeft() / 2;
        }

        if (widgetSettings.hasShapedBackgroundDays() && (drawPositionAbove || drawPositionBelow)) {
            if (drawPositionAbove) {
                // Shaped backgrounds push the line past the rounded corner by 1.2 x radius, so
                // radius 10 adds 12.
                animatedPaddingTop += Math.round(widgetSettings.getListitemBorderRadius() * 1.2f);
            } else if (drawPositionBelow) {
                animatedPaddingBottom += Math.round(widgetSettings.getListitemBorderRadius() * 1.2f);
            }
        }
        int animatedPaddingLeft = 0;
        if (widgetSettings.isInlineAgendaDisplayMode()) {
            animatedPaddingLeft = widgetSettings.getFourDP();
        }
        if (widgetSettings.hasShapedBackgroundDays()) {
            animatedPaddingLeft += widgetSettings.getTextPaddingLeft();
        }

        // In plain agenda mode with a full-width item background, the line starts after the day
        // column.
        int animatedPaddingAbsoluteDayWidth = animatedPaddingLeft;
        if (widgetSettings.isAgendaDisplayMode() && !widgetSettings.isInlineAgendaDisplayMode() && !widgetSettings.isListitemBackgroundEventOnly()) {
            animatedPaddingAbsoluteDayWidth = widgetSettings.getDay_info_absolute_width();
        }

        rv.setViewPadding(R.id.elementForLeftMargin, 0, 0, 0, 0);
        rv.setViewPadding(R.id.elementForLeftMarginTop, 0, 0, 0, 0);

        // Taken only when backgrounds are on, items are divided, and the background does not cover
        // just the event. In that case the line sits on the item's edge.
        if (widgetSettings.isListitemBackgroundEnabled() && (!widgetSettings.isListitemBackgroundEnabled() || (widgetSettings.isListitemsDivide() && !widgetSettings.isListitemBackgroundEventOnly()))) { // displays position at the edge of the top and bottom border if listitem is set to divide list
            rv.setViewPadding(R.id.positionContent, 0, widgetSettings.isListitemsIncreaseSpaceBetweenListitems() ? widgetSettings.getThreeDP() : widgetSettings.getOneDP(), paddingRight + (widgetSettings.getTwoDP() / 4), 0);
            rv.setViewPadding(R.id.positionContentTop, 0, 0, paddingRight + (widgetSettings.getTwoDP() / 4), widgetSettings.getTwoDP() / 2);
        } else {
            if (widgetSettings.isListitemBackgroundEnabled() && !widgetSettings.isListitemBackgroundEventOnly()) {
                paddingRight = threeDP + widgetSettings.getFourDP();
            }
            rv.setViewPadding(R.id.positionContent, animatedPaddingAbsoluteDayWidth, widgetSettings.isListitemsIncreaseSpaceBetweenListitems() ? widgetSettings.getThreeDP() : widgetSettings.getTwoDP(), paddingRight + widgetSettings.getTwoDP(), animatedPaddingBottom);
            rv.setViewPadding(R.id.positionContentTop, animatedPaddingAbsoluteDayWidth, animatedPaddingTop, paddingRight + widgetSettings.getTwoDP(), widgetSettings.getThreeDP());
            // With an event-only background, the day column width is added as a separate margin
            // instead.
            if (widgetSettings.isAgendaDisplayMode() && !widgetSettings.isInlineAgendaDisplayMode() && widgetSettings.isListitemBackgroundEventOnly()) {
                rv.setViewPadding(R.id.elementForLeftMargin, widgetSettings.getDay_info_absolute_width(), 0, 0, 0);
                rv.setViewPadding(R.id.elementForLeftMarginTop, widgetSettings.getDay_info_absolute_width(), 0, 0, 0);
            }
        }
    }

    // Builds the RemoteViews from the week divider event
    protected RemoteViews buildAgendaWeekListitem(WeekDividerEvent weekDividerEvent, int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.listitem_week);
        // Preview widgets draw into the shared preview view instead of a new layout.
        if (getPreviewRemoteView() != null) {
            rv = getPreviewRemoteView();
        }
        // The first item has no divider line above it.
        if (position == 0) {
            rv.setInt(R.id.divider, "setVisibility", View.GONE);
        } else {
            rv.setInt(R.id.divider, "setBackgroundColor", widgetSettings.getSeparatorColor());
            rv.setInt(R.id.divider, "setVisibility", View.VISIBLE);
        }

        // Hide the text view if font size is 0 in widget settings
        if (widgetSettings.getWeekSettings().fontSize() == 0) {
            rv.setInt(R.id.week_info, "setVisibility", View.GONE);
            weekDividerEvent.setRemoteView(rv);
            return rv;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, 7);

        String subTitle = weekDividerEvent.getTitle(); // may be something like: "5"
        String dateRange = Utility.getDateRange(widgetSettings, weekDividerEvent.getBegin(), weekDividerEvent.getEnd(), false, true);
        // The count in parentheses falls back to 0 when the title is empty.
        String title = " (" + (subTitle.length() > 0 ? subTitle : "0") + ")";
        dateRange += title;
        Calendar cal = Calendar.getInstance();
        cal.setTime(weekDividerEvent.getBegin());
        // The week number follows the configured first day of the week. The minimal days of the
        // first week still come from the default locale.
        cal.setFirstDayOfWeek(widgetSettings.getFirstDayOfWeek());
        int weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
        // The week number is left out only when navigating by week with a full header and no month
        // calendar.
        SpannableString info = widgetSettings.isNavigatingInWeek() && !widgetSettings.isSmallHeader() && !widgetSettings.isCompactHeader() && !widgetSettings.isMonthCalendarShow() ? new SpannableString(dateRange) : new SpannableString(dateRange + " | " + widgetSettings.getWeekNumber() + " " + weekOfYear);

        widgetSettings.getWeekSettings().apply(info);
        if (widgetSettings.getWeekSettings().typeface(false) == null && widgetSettings.getWeekSettings().bold()) {
            info.setSpan(new TypefaceSpan("sans-serif-light"), 0, info.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        rv.setTextViewText(R.id.week_info, info);
        rv.setInt(R.id.week_info, "setVisibility", View.VISIBLE);

        if (widgetSettings.getWeekBackgroundColor() != 0) { // hide divider line if the background of the week divider is none transparent
            rv.setInt(R.id.divider, "setVisibility", View.GONE);
        }
        rv.setInt(R.id.root, "setBackgroundColor", widgetSettings.getWeekBackgroundColor());
        weekDividerEvent.setRemoteView(rv);
        return rv;
    }

    public void onCreate() {
        loadEvents();
    }

    protected abstract RemoteViews buildView(int position, Event event);

    /**
     * Builds the styled title. As side effects it stores TITLE_FONT_COLOR and TITLE_FONT_SIZE on
     * the event and sets currentListElementFontColorAlpha. The colour indicator, contact icons,
     * completed day text and position line read these, so this must run first for the same event.
     */
    protected SpannableString getTitle(Event event, Builder builder) {
        WidgetInstanceSettings allSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
        SpannableString text = new SpannableString(event.getTitle());
        SettingsManager.LayoutElementSettings titleSettings = widgetSettings.getDefaultTitleSettings();
        boolean shouldApplyCalendarColor = widgetSettings.isTitleUseCalendarColor();
        boolean isEmptyDayPlaceholderEvent = event instanceof EmptyDayPlaceholderEvent;
        if (builder.isCompleted() && !widgetSettings.isTitleUseDefaultCompleted() && widgetSettings.isShowCompletedEvents()) {
            titleSettings = SettingsManager.getInstance().loadSetting(allSettings.getAllWidgetSettings(), builder.build(), GeneralLayoutElements.Title);
            shouldApplyCalendarColor = widgetSettings.isTitleUseCalendarColorCompleted();
        } else if (builder.isNow()) {
            if (!widgetSettings.isTitleUseDefaultNow()) {
                titleSettings = SettingsManager.getInstance().loadSetting(allSettings.getAllWidgetSettings(), builder.build(), GeneralLayoutElements.Title);
                shouldApplyCalendarColor = widgetSettings.isTitleUseCalendarColorNow();
                if (isEmptyDayPlaceholderEvent) {
                    titleSettings.setFontColor(allSettings.getDefaultTitleSettings().fontColor());
                }
            }
        } else if (builder.isToday()) {
            if (!builder.isCompleted() && !widgetSettings.isTitleUseDefaultToday()) {
                titleSettings = SettingsManager.getInstance().loadSetting(allSettings.getAllWidgetSettings(), builder.build(), GeneralLayoutElements.Title);
                shouldApplyCalendarColor = widgetSettings.isTitleUseCalendarColorToday();
            }
            // Upcoming events of today fade their title towards the 'now' colour. This is skipped
            // for preview widgets and when list item backgrounds are on.
            if (!Utility.isPreviewWidget(appWidgetId) && !widgetSettings.isTitleUseDefaultNow() && !allSettings.isListitemBackgroundEnabled()) {
                long diff = Utility.getDateDiff(new Date(), event.getBeginForSort(), TimeUnit.MILLISECONDS, true);
                // Counts only events starting within the soon threshold plus 10 s, the same window
                // setupTimeCount uses.
                if (diff < (Utility.getSoonHappeningEventMillis(widgetSettings) + 10000)) {
                    SettingsManager.LayoutElementSettings nowTitleSettings = SettingsManager.getInstance().loadSetting(allSettings.getAllWidgetSettings(), new EventIsNowDecorator(GeneralLayoutElements.Title), GeneralLayoutElements.Title);
                    if (widgetSettings.isTitleUseCalendarColorNow()) {
                        nowTitleSettings.setFontColor(event.getSourceCalendarColor());
                    }
                    if (Utility.isSameColor(titleSettings.fontColor(), nowTitleSettings.fontColor(), true)) {
                        // blend towards the "now" color the closer the event start is (within one hour)
                        float variance = (float) 60 * 60 * 1000;
                        // The blend weight grows as the start nears. 15 min away (900000 ms) gives
                        // (3600000 - 900000) / 3600000 = 0.75, and at the start it is 1.
                        variance = ((variance - diff) / variance) * 1.0f;
                        titleSettings.setFontColor(Utility.mergeColors(titleSettings.fontColor(), nowTitleSettings.fontColor(), variance));
                    }
                }
            }
        } else if (builder.isTomorrow() && !widgetSettings.isTitleUseDefaultTomorrow()) {
            titleSettings = SettingsManager.getInstance().loadSetting(allSettings.getAllWidgetSettings(), builder.build(), GeneralLayoutElements.Title);
            shouldApplyCalendarColor = widgetSettings.isTitleUseCalendarColorTomorrow();
        }
        if (shouldApplyCalendarColor) {
            titleSettings.setFontColor(event.getSourceCalendarColor());
        }


        titleSettings.apply(text);
        if (isEmptyDayPlaceholderEvent) {
            // Empty-day placeholder titles use 90 % of the scaled size. Scaling 1.5 and size 14
            // give round(round(21) * 0.9) = 19.
            titleSettings.applyFontSize(text, Math.round(Math.round(allSettings.getScaling() * titleSettings.fontSizeUnscaled()) * 0.9f));
        }
        event.setAdditionalInfo(Event.AdditionalInfo.TITLE_FONT_COLOR, titleSettings.fontColor());
        event.setAdditionalInfo(Event.AdditionalInfo.TITLE_FONT_SIZE, titleSettings.fontSize());


        // A transparent span hides the hint but keeps its text, so the item keeps the height of a
        // text line.
        if (isEmptyDayPlaceholderEvent && widgetSettings.isHideNoEventsHint()) {
            text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        currentListElementFontColorAlpha = Utility.getAlpha(titleSettings.fontColor());
        return text;
    }

    /**
     * Also stores the chosen detail settings in lastUsedSettingsForDetailSpan.
     * setupAdditionalTimeInformation and getAdditionTimeInfoSpan style with that field, so this
     * must run before them for the same event.
     */
    protected SpannableString getDetailsSpan(RemoteViews rv, Builder builder, Event event) {
        WidgetInstanceSettings allSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
        rv.setViewPadding(R.id.details, 0, 0, allSettings.isUseSinglelineLayout() ? 0 : this.paddingRightForTitleAndDetailsWithBorderRadius, 0);
        this.lastUsedSettingsForDetailSpan = null;
        if (builder.isNow()) {
            if (!widgetSettings.isDetailsUseDefaultNow()) {
                this.lastUsedSettingsForDetailSpan = SettingsManager.getInstance().loadSetting(allSettings.getAllWidgetSettings(), builder.build(), GeneralLayoutElements.AppointmentDetails);
            }
        } else if (builder.isToday()) {
            if (builder.isCompleted() && !widgetSettings.isDetailsUseDefaultCompleted() && widgetSettings.isShowCompletedEvents()) {
                this.lastUsedSettingsForDetailSpan = SettingsManager.getInstance().loadSetting(allSettings.getAllWidgetSettings(), builder.build(), GeneralLayoutElements.AppointmentDetails);
            } else if (!builder.isCompleted() && !widgetSettings.isDetailsUseDefaultToday()) {
                this.lastUsedSettingsForDetailSpan = SettingsManager.getInstance().loadSetting(allSettings.getAllWidgetSettings(), builder.build(), GeneralLayoutElements.AppointmentDetails);
            }
        } else if (builder.isTomorrow()) {
            if (!widgetSettings.isDetailsUseDefaultTomorrow()) {
                this.lastUsedSettingsForDetailSpan = SettingsManager.getInstance().loadSetting(allSettings.getAllWidgetSettings(), builder.build(), GeneralLayoutElements.AppointmentDetails);
            }
        } else if (builder.isCompleted()) {
            if (builder.isCompleted() && !widgetSettings.isDetailsUseDefaultCompleted() && widgetSettings.isShowCompletedEvents()) {
                this.lastUsedSettingsForDetailSpan = SettingsManager.getInstance().loadSetting(allSettings.getAllWidgetSettings(), builder.build(), GeneralLayoutElements.AppointmentDetails);
            }
        }
        // Falls back to the default detail settings whenever no state-specific settings apply.
        if (this.lastUsedSettingsForDetailSpan == null) {
            this.lastUsedSettingsForDetailSpan = widgetSettings.getDefaultDetailSettings();
        }

        SpannableString eventDetails;
        // Items with a badge, and every item that is neither later nor tomorrow, use the builder's
        // details as they are. Later and tomorrow items may get an all-day or state prefix.
        if (builder.hasBadge(context, event) || !(event.when().later() || event.when().tomorrow())) {
            eventDetails = new SpannableString(builder.buildEventDetails(context, event, widgetSettings.getDateFormat(), widgetSettings.getTimeFormat()));
            this.lastUsedSettingsForDetailSpan.apply(eventDetails);
            if (allSettings.isTimeShowOnTop()) {
                rv.setViewVisibility(R.id.time, View.VISIBLE);
                String s = builder.getTimeString(context, event);
                SpannableString span = new SpannableString(s);
                span = this.lastUsedSettingsForDetailSpan.apply(span);
                rv.setTextViewText(R.id.time, span);
            } else {
                rv.setViewVisibility(R.id.time, View.GONE);
            }
            return eventDetails;
        } else {
            SpannableString allDayIdentifier = new SpannableString("");
            if (event.isAllDay() && !(event instanceof ContactsEvent) && !(event instanceof TaskEvent) && !allSettings.isTimeShowOnTop()) {
                allDayIdentifier = new SpannableString(Utility.getAllDayText(context, appWidgetId));
            }
            if (event.when().tomorrow()) {
                allDayIdentifier = new SpannableString(builder.buildEventState(context, event));
            }
            String eventDetailsString = builder.buildEventDetails(context, event, widgetSettings.getDateFormat(), widgetSettings.getTimeFormat());
            eventDetails = new SpannableString("");
            // Empty details show only the prefix, except in simple single-line mode, where the
            // empty details are kept.
            if (eventDetailsString.isEmpty() && !allSettings.isSimpleSingleDisplayMode()) {
                eventDetails = new SpannableString(allDayIdentifier);
            } else {
                if (builder instanceof BuilderForDaily) {
                    if (allDayIdentifier.toString().isEmpty()) {
                        eventDetails = new SpannableString(eventDetailsString);
                    } else {
                        // Joined as prefix, three spaces, a bullet, three spaces, then the
                        // details.
                        eventDetails = new SpannableString(allDayIdentifier + spaces + "•" + spaces + eventDetailsString);
                    }
                } else {
                    if (allDayIdentifier.toString().isEmpty()) {
                        eventDetails = new SpannableString(eventDetailsString);
                    } else if (event.isAllDay() && event.when().later()) {
                        eventDetails = new SpannableString(eventDetailsString);
                    } else {
                        eventDetails = new SpannableString(allDayIdentifier + spaces + "•" + spaces + eventDetailsString);
                    }
                }
            }

            this.lastUsedSettingsForDetailSpan.apply(eventDetails);
            if (allSettings.isTimeShowOnTop()) {
                rv.setViewVisibility(R.id.time, View.VISIBLE);
                String s = builder.getTimeString(context, event);
                SpannableString span = new SpannableString(s);
                span = this.lastUsedSettingsForDetailSpan.apply(span);
                rv.setTextViewText(R.id.time, span);
            } else {
                rv.setViewVisibility(R.id.time, View.GONE);
            }

            return eventDetails;
        }
    }

    protected void setupBadge(RemoteViews rv, Builder builder, Event event) {
        Bitmap bitmap = getEventStateBitmap(builder, event);
        rv.setImageViewBitmap(R.id.imageViewForBadge, bitmap);
        if (bitmap == null) {
            rv.setInt(R.id.imageViewForBadge, "setVisibility", View.GONE);
        } else {
            rv.setInt(R.id.imageViewForBadge, "setVisibility", View.VISIBLE);
        }
    }

    protected Bitmap getEventStateBitmap(Builder builder, Event event) {
        if (!builder.hasBadge(context, event)) {
            return null;
        }


        String badgeTitle = builder.buildEventState(context, event);
        if (badgeTitle.isEmpty()) {
            return null;
        }
        // Only badges of running events are cached (see below), so a reused badge was built while
        // the event was running. All-day events keep it afterwards.
        if (event.getBadge() != null && (event.isAllDay() || builder.isCurrentlyHappening())) {
            return event.getBadge();
        }
        boolean useDefault = true;
        SettingsManager.LayoutElementSettings composeSettings;
        if (builder.isCurrentlyHappening()) {
            useDefault = widgetSettings.isBadgeBordered();
            if (widgetSettings.isDetailsUseDefaultNow()) {
                composeSettings = widgetSettings.getBadgeCurrentEvent();
            } else {
                composeSettings = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.BadgeNow, builder.build(), GeneralLayoutElements.AppointmentDetails);
            }
        } else {
            useDefault = widgetSettings.isBadgeBorderedSoonUpcoming();
            if (widgetSettings.isDetailsUseDefaultToday()) {
                composeSettings = widgetSettings.getBadgeSoonEvent();
            } else {
                composeSettings = SettingsManager.getInstance().loadSetting(context, appWidgetId, GeneralLayoutElements.BadgeToday, builder.build(), GeneralLayoutElements.AppointmentDetails);

                // if the created SettingsManager.LayoutElementSettings is transparent, invert the font color if dark mode is enabled
                if (Utility.isTransparent(composeSettings.backgroundColor()) && Utility.isDarkMode(context) && widgetSettings.adaptToDarkMode()) {
                    composeSettings.setFontColor(Utility.invertColor(composeSettings.fontColor()));
                }
            }
        }

        if ((builder.isCurrentlyHappening() && widgetSettings.isBadgeUseCalendarColor())) {
            composeSettings.setBackgroundColor(event.getSourceCalendarColor());
            composeSettings.setFontColor(Color.WHITE);
        }


        // A transparent badge background always uses the default style, whatever the bordered
        // setting says.
        if (composeSettings.backgroundColor() == Color.TRANSPARENT) {
            useDefault = true;
        }

        // Three spaces on each side pad the text inside the badge.
        badgeTitle = spaces + badgeTitle + spaces;

        Bitmap bitmap = Utility.createBorderedText(context, badgeTitle, composeSettings, useDefault, widgetSettings.getBadgeBorderRadius());

        if (builder.isCurrentlyHappening()) {
            event.setBadge(bitmap);
        }
        return bitmap;
    }

    public boolean isNotification() {
        return isNotification;
    }

    public void setNotification(boolean notification) {
        isNotification = notification;
    }

    /**
     * Extras for the fill-in intent, which the collection merges into its click template. Task and
     * placeholder entries also carry the widget id under the add-event key.
     */
    private void setEventItemExtras(Intent intent, Event event) {
        Bundle extras = new Bundle();
        extras.putInt("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_ID", event.getEventId());
        extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        extras.putLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_START", event.getOriginalStartDateInMillis());
        extras.putLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_END", event.getOriginalEndDateInMillis());
        extras.putBoolean("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.IS_PROMOTION_EVENT", Constants.PROMOTION_EVENT_ID == event.getEventId());
        if (event instanceof ContactsEvent) {
            extras.putParcelable("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.CONTACT_LOOKUP_URI", ((ContactsEvent) event).getContactUri());
        }
        if (event instanceof TaskEvent) {
            extras.putBoolean("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.IS_TASK_EVENT", true);
            extras.putInt("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_CLICKED_WIDGET_ID", appWidgetId);
            extras.putString("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID", ((TaskEvent) event).getTaskId());
            extras.putString("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_PROVIDER", ((TaskEvent) event).getProvider());
            // The task provider goes on the intent itself as well as in the bundle.
            intent.putExtra(CalendarActionsPopup.POPUP_VIEW_TASK_PROVIDER, ((TaskEvent) event).getProvider());
        }
        if (event instanceof EmptyDayPlaceholderEvent || event instanceof NoEventsPlaceholderEvent) {
            extras.putBoolean("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_IS_EMPTY_DAY_PLACEHOLDER", true);
            extras.putInt("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_CLICKED_WIDGET_ID", appWidgetId);
        }
        intent.putExtras(extras);
    }

    protected void openPromotionActivity(RemoteViews rv) {
        Intent promoIntent = new Intent(context, PromotionActivity.class);
        promoIntent.putExtra(PromotionActivity.HIDE_PROMO_EVENT_AVAILABLE, true);
        int eventId = (int) (System.currentTimeMillis() / 1000);
        PendingIntent hidePendingIntent = PendingIntent.getActivity(context, eventId, promoIntent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        rv.setOnClickPendingIntent(R.id.click_layer, hidePendingIntent);
    }

    protected void addOpenCalendarItemForNotificationWidget(RemoteViews rv, Event event) {
        // Preview widget ids get no click handler.
        if (appWidgetId <= Constants.PREVIEW_WIDGET_ID_RANGE) {
            return;
        }
        if (event.getEventId() == Constants.PROMOTION_EVENT_ID) {
            openPromotionActivity(rv);
            return;
        }
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getEventId());
        boolean isContacts = event instanceof ContactsEvent;
        // Contacts open their contact URI, but the begin and end extras are still attached.
        if (isContacts) uri = ((ContactsEvent) event).getContactUri();
        Intent intentOpenEntry = new Intent(Intent.ACTION_VIEW).setData(uri);
        intentOpenEntry.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getOriginalStartDateInMillis());
        intentOpenEntry.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getOriginalEndDateInMillis());
        if (isContacts) {
            intentOpenEntry.putExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.CONTACT_LOOKUP_URI", ((ContactsEvent) event).getContactUri());
        }

        intentOpenEntry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int eventId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, eventId, intentOpenEntry, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        if (widgetSettings.isListitemBackgroundEnabled()) {
            rv.setOnClickPendingIntent(widgetSettings.getListItemBackgroundElement(), pendingIntent);
        } else {
            rv.setOnClickPendingIntent(R.id.click_layer, pendingIntent);
        }
    }

    protected void addOpenCalendarItem(RemoteViews rv, Event event) {
        // Widget ids below WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION get no click handling.
        if (widgetSettings.getAppWidgetId() < Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            return;
        }

        // Notification and non-scrolling widgets attach complete PendingIntents. The else branch
        // uses fill-in intents instead.
        if (isNotification() || widgetSettings.isDisableScrolling()) {
            if (widgetSettings.isProVersion() && !(event instanceof TaskEvent)) {
                addOpenCalendarItemForNotificationWidget(rv, event);
                return;
            }
            WidgetInstanceSettings allSettings = getWidgetSettings();
            int appWidgetId = allSettings.getAppWidgetId();
            Intent intent = null;
            if (event.getEventId() == Constants.CHANGELOG_EVENT_ID) {
                intent = new Intent(context, WidgetInstancesOverviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_SHOW_CHANGELOG", true);
            } else {
                if (event instanceof EmptyDayPlaceholderEvent) {
                    // date of the empty day with the current time of day
                    Date eventDate = new Date(event.getOriginalStartDateInMillis());
                    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(eventDate);
                    Calendar calNow1 = Calendar.getInstance();
                    calNow1.setTime(new Date());
                    cal.set(Calendar.HOUR_OF_DAY, calNow1.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, calNow1.get(Calendar.MINUTE));
                    eventDate = cal.getTime();
                    // Creates the event straight away when tasks are off or always-create is set.
                    // Otherwise a popup lets the user choose, and isAlwaysCreateTask restricts it
                    // to tasks.
                    if (allSettings.isAlwaysCreateEvent() || !allSettings.isTasksEnabled()) {
                        Utility.addEvent(context, eventDate);
                        return;
                    } else {
                        intent = new Intent(context, CalendarActionsPopup.class);
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        intent.putExtra(CalendarActionsPopup.POPUP_VIEW_DUE_DATE, eventDate.getTime());
                        intent.putExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID", intent.getStringExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID"));
                        intent.putExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_PROVIDER", intent.getStringExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_PROVIDER"));
                        intent.putExtra(CalendarActionsPopup.POPUP_VIEW_TYPE, CalendarActionsPopup.POPUP_VIEW_ADD_EVENT_OR_TASK);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (allSettings.isAlwaysCreateTask()) {
                        intent.putExtra(CalendarActionsPopup.POPUP_VIEW_TYPE, CalendarActionsPopup.POPUP_VIEW_ADD_TASK);
                    }
                }
                else if (event instanceof TaskEvent) {
                    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;
                    TaskEvent taskEvent = (TaskEvent) event;

                    // A configured task app is launched directly. Otherwise the popup opens in
                    // update-task mode.
                    if (allSettings.getTaskAppPackage(taskEvent.getProvider()) != null && !(allSettings.getTaskAppPackage(taskEvent.getProvider()).isEmpty())) {
                        intent = context.getPackageManager().getLaunchIntentForPackage(allSettings.getTaskAppPackage(taskEvent.getProvider()));
                    } else {
                        intent = new Intent(context, CalendarActionsPopup.class);
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        intent.putExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID", taskEvent.getTaskId());
                        intent.putExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_PROVIDER", taskEvent.getProvider());
                        intent.putExtra(CalendarActionsPopup.POPUP_VIEW_TYPE, CalendarActionsPopup.POPUP_VIEW_UPDATE_TASK);
                        intent.putExtra(CalendarActionsPopup.POPUP_VIEW_TASK_PROVIDER, taskEvent.getProvider());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }

                } else {
                    Uri uri = null;
                    if (event instanceof ContactsEvent) {
                        uri = ((ContactsEvent) event).getContactUri();
                    }
                    if (uri != null) {
                        Intent contactIntent = new Intent(Intent.ACTION_VIEW, uri);
                        contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Used only when some activity can handle the contact URI.
                        if (contactIntent.resolveActivity(context.getPackageManager()) != null) {
                            intent = contactIntent;
                        }
                    } else { // opens the original calendar app
                        intent = getIntentForOpenCalendarItem(context, event);
                    }
                }
            }
            if (intent == null) {
                return;
            }
            // The widget id plus the clock keep the request code distinct per item.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), appWidgetId + (int) System.currentTimeMillis(), intent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
            if (widgetSettings.isListitemBackgroundEnabled()) {
                rv.setOnClickPendingIntent(widgetSettings.getListItemBackgroundElement(), pendingIntent);
            } else {
                rv.setOnClickPendingIntent(R.id.click_layer, pendingIntent);
            }
        } else {
            Intent fillInIntent = new Intent();
            setEventItemExtras(fillInIntent, event);

            if (widgetSettings.isListitemBackgroundEnabled()) {
                rv.setOnClickFillInIntent(widgetSettings.getListItemBackgroundElement(), fillInIntent);
                if (event instanceof EmptyDayPlaceholderEvent) { // and empty day event
                    rv.setOnClickFillInIntent(R.id.click_layer, fillInIntent);
                }
            } else {
                rv.setOnClickFillInIntent(R.id.click_layer, fillInIntent);
            }
        }
    }

    /**
     * Opens the event by its Events URI, and the begin and end extras select the occurrence.
     */
    public Intent getIntentForOpenCalendarItem(Context context, Event calendarEvent){
        int eventIDtoOpen = calendarEvent.getEventId();
        long beginTime = calendarEvent.getOriginalStartDateInMillis();
        long endTime = calendarEvent.getOriginalEndDateInMillis();
        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, (long)  eventIDtoOpen);
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(eventUri);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Same steps as the agenda layout but without the day column. getTitle still precedes the
     * colour indicator.
     */
    protected RemoteViews getInlineAgendaSingleLineLayout(Event event, Builder builder, int position) {
        RemoteViews rv = null;
        if (event instanceof EmptyDayPlaceholderEvent) {
            rv = new RemoteViews(context.getPackageName(), R.layout.listitem_inline_agenda_empty_day);
        } else {
            if (widgetSettings.isListitemBackgroundEnabled()) {
                rv = new RemoteViews(context.getPackageName(), R.layout.listitem_inlineagenda_single_line_with_listbackground);
            } else {
                rv = new RemoteViews(context.getPackageName(), R.layout.listitem_inlineagenda_single_line);
            }
        }

        // Setup view for preview widgets
        if (getPreviewRemoteView() != null) {
            rv = getPreviewRemoteView();
            if (getPreviewRemoteView().manuallyUpdated(this, event, position)) {
                return rv;
            }
        }
        rv.removeAllViews(R.id.progress);
        rv.setInt(R.id.progress, "setVisibility", View.GONE);
        rv.setInt(R.id.remaining_time, "setVisibility", View.GONE);
        EventHappen whenType = event.when();
        setupWhen(event, whenType, builder);
        setupEventDetails(rv, builder, event, position, whenType);
        setupMultiline(rv);
        setupProgressBar(rv, builder, event);
        setupBadge(rv, builder, event);
        builder.property(GeneralLayoutElements.Title);
        SpannableString title = getTitle(event, builder);
        rv.setTextViewText(this.titleId, title);
        setupCalendarColorIndicator(rv, event);
        return rv;
    }

    public void setupEventDetails(RemoteViews rv, Builder builder, Event event, int position, EventHappen whenType) {
        SpannableString details = getDetailsSpan(rv, builder, event);
        setupAdditionalTimeInformation(rv, event, whenType, position, details);
        // Right-aligned details go into remaining_time through setupDetails, so the details view
        // stays hidden.
        if (widgetSettings.isDetailsRightAligned() || details.length() == 0) {
            rv.setInt(R.id.details, "setVisibility", View.GONE);
        } else {
            rv.setInt(R.id.details, "setVisibility", View.VISIBLE);
            rv.setTextViewText(R.id.details, details);
        }
        // Details shift right to make room for a badge, except in single-line layout.
        boolean hasBadge = builder.hasBadge(context, event) && !builder.buildEventState(context, event).isEmpty() && !widgetSettings.isUseSinglelineLayout();
        rv.setViewPadding(R.id.details, hasBadge ? widgetSettings.getPaddingForBadge() : 0,
                0, widgetSettings.isUseSinglelineLayout() ? 0 : paddingRightForTitleAndDetailsWithBorderRadius, 0);
    }

    /**
     * True when this item should show the day counter. That is always the case while navigating
     * without a selected day, for the first item, and for the first item of each day.
     * repeatDayCounter shows it on all items unless a day is selected.
     */
    protected boolean setupDayCounterVisibility(Event event, EventHappen whenType, int position) {
        if (widgetSettings.isNavigating() && !widgetSettings.hasSelectedDay()) {
            return true;
        }
        if (position == 0) { // Always show day count for the first element
            return true;
        }
        boolean previousEventVisible;
        if (widgetSettings.isInlineAgendaSingleLineDisplayMode() || widgetSettings.isInlineAgendaDisplayMode()) {
            previousEventVisible = events[position - 1] instanceof DayCaptionEvent;
        } else if (!widgetSettings.isSimpleSingleDisplayMode() && !widgetSettings.isSimpleDisplayMode()) {
            previousEventVisible = !(Boolean) event.getAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, false)
                    || (Boolean) event.getAdditionalInfo(Event.AdditionalInfo.PREVIOUS_IS_DIVIDER, false);
        } else if (whenType.later()) {
            // prints day info if new day happens
            previousEventVisible = !(events[position - 1] instanceof CalendarEvent)
                    || !Utility.datesAreOnSameDay(event.getBeginForSort(), events[position - 1].getBeginForSort());
        } else {
            previousEventVisible = false;
        }
        if (widgetSettings.repeatDayCounter() && !widgetSettings.hasSelectedDay()) {
            previousEventVisible = true;
        }
        return previousEventVisible;
    }

    protected String setupTimeCount(RemoteViews rv, Event event, EventHappen whenType) {
        if (!event.isAllDay() && whenType.today()) {
            long diff = Utility.getDateDiff(new Date(), event.getBeginForSort(), TimeUnit.MILLISECONDS, true);
            if (diff < (Utility.getSoonHappeningEventMillis(widgetSettings) + 10000)) {
                return context.getString(R.string.general_in_small) + " " + Utility.millisToNextEvent(context, diff, true);
            }
        }
        return "";
    }

    protected String setupRemainingTime(RemoteViews rv, Event event, EventHappen whenType) {
        // Applies to running timed events and to running multi-day all-day events with more than
        // 24 h left.
        if ((!event.isAllDay() || (Utility.isMultiDayEvent(event) && Utility.isEventLongerThan24Hours(new Date(), event.getEnd()))) && whenType.now()) {
            boolean asPrefix = event.isAllDay();
            String timeString = Utility.millisToNextEvent(context, Utility.getDateDiff(new Date(), event.getEnd(), TimeUnit.MILLISECONDS, true), true, true, asPrefix);
            return context.getString(R.string.remaining_time_short, timeString);
        }
        return "";
    }

    /**
     * Fills remaining_time with a day countdown, the remaining time or the time until start. Uses
     * lastUsedSettingsForDetailSpan, so getDetailsSpan must have run first.
     */
    protected void setupAdditionalTimeInformation(RemoteViews rv, Event event, EventHappen whenType, int position, SpannableString details) {
        rv.setInt(R.id.remaining_time, "setVisibility", View.INVISIBLE);
        rv.setTextViewText(R.id.remaining_time, "");
        String additionalTimeInfo = "";
        boolean previousEventVisible = true;

        if (widgetSettings.isShowDayCountdown() && (whenType.later() || whenType.tomorrow()) && !widgetSettings.isInlineAgendaDisplayMode()) {
            previousEventVisible = true;
            additionalTimeInfo = whenType.tomorrow() ? context.getString(R.string.general_tomorrow_short) : Utility.getDayCountString(context, event);
            // The counter shows once per day, and setupDayCounterVisibility decides whether this
            // item is the one.
            previousEventVisible = setupDayCounterVisibility(event, whenType, position);

        } else if (whenType.now() && widgetSettings.isUseSinglelineLayout()) {
            if (!widgetSettings.isHideRemainingTimeCount()) {
                additionalTimeInfo = setupRemainingTime(rv, event, whenType);
            }
        } else if (whenType.today() && !whenType.now() && !widgetSettings.isHideTimeCountForSoonUpcomingEvents() && ((widgetSettings.isUseSinglelineLayout() || (!widgetSettings.isUseBadgeSoonUpcoming() && Utility.eventIsSoon(event))))) {
            additionalTimeInfo = setupTimeCount(rv, event, whenType);
        }
        if (widgetSettings.isDetailsRightAligned()) {
            setupDetails(rv, details, getAdditionTimeInfoSpan(previousEventVisible ? additionalTimeInfo : "", false));
        } else {
            // With nothing to show, an invisible 'd' in the detail style holds the view's line
            // height.
            SpannableString remainingTimeInfo = new SpannableString("d");
            if (!additionalTimeInfo.isEmpty()) {
                remainingTimeInfo = getAdditionTimeInfoSpan(additionalTimeInfo);
                rv.setTextViewText(R.id.remaining_time, remainingTimeInfo);
                rv.setInt(R.id.remaining_time, "setVisibility", previousEventVisible ? View.VISIBLE : 4);
            } else {
                remainingTimeInfo = new SpannableString("d");
                this.lastUsedSettingsForDetailSpan.apply(remainingTimeInfo);
                rv.setTextViewText(R.id.remaining_time, remainingTimeInfo);
            }
        }
    }

    /**
     * Time info comes first and the details follow, in one view.
     */
    protected void setupDetails(RemoteViews rv, SpannableString details, SpannableString additionTimeInfoSpan) {
        if (additionTimeInfoSpan.length() == 0) {
            rv.setTextViewText(R.id.remaining_time, details);
        } else if (details.length() == 0) {
            rv.setTextViewText(R.id.remaining_time, additionTimeInfoSpan);
        } else {
            rv.setTextViewText(R.id.remaining_time, TextUtils.concat(additionTimeInfoSpan, details));
        }
        rv.setInt(R.id.remaining_time, "setVisibility", View.VISIBLE);
    }

    protected SpannableString getAdditionTimeInfoSpan(String additionalTimeInfo) {
        return getAdditionTimeInfoSpan(additionalTimeInfo, true);
    }

    /**
     * Styles the countdown with the detail settings at 95 % size, a medium typeface and alpha
     * capped at 160. It then restores size, colour and typeface, because the same object styles
     * the detail text. Size 14 gives round(13.3) = 13. Returns empty when there is no text or no
     * detail settings yet.
     */
    protected SpannableString getAdditionTimeInfoSpan(String additionalTimeInfo, boolean addExtraPadding) {
        if (additionalTimeInfo.length() > 0 && this.lastUsedSettingsForDetailSpan != null) {
            if (addExtraPadding) {
                additionalTimeInfo = "  " + additionalTimeInfo + spaces; // extra padding to the left and to the right
            }
            if (!addExtraPadding) {
                // Without extra padding, only two trailing spaces separate it from the details
                // that setupDetails appends.
                additionalTimeInfo = additionalTimeInfo + "  ";
            }
            int defaultTextSize = this.lastUsedSettingsForDetailSpan.fontSizeUnscaled();
            this.lastUsedSettingsForDetailSpan.setFontSize((int) Math.round(defaultTextSize * 0.95));
            SpannableString remainingTimeInfo = new SpannableString(additionalTimeInfo);
            int fontColor = this.lastUsedSettingsForDetailSpan.fontColor();
            String fontTypeface = this.lastUsedSettingsForDetailSpan.typeface();
            this.lastUsedSettingsForDetailSpan.setTypeface("sans-serif-medium");
            int alpha = Math.min(Utility.getAlpha(fontColor), 160);
            this.lastUsedSettingsForDetailSpan.setFontColor(Utility.applyAlphaOfSecondColor(fontColor, Color.argb(alpha, 0, 0, 0)));
            this.lastUsedSettingsForDetailSpan.apply(remainingTimeInfo);
            // restore the detail settings
            this.lastUsedSettingsForDetailSpan.setFontSize(defaultTextSize);
            this.lastUsedSettingsForDetailSpan.setFontColor(fontColor);
            this.lastUsedSettingsForDetailSpan.setTypeface(fontTypeface);
            remainingTimeInfo.setSpan(new StyleSpan(Typeface.ITALIC), 0, remainingTimeInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return remainingTimeInfo;
        } else {
            return new SpannableString("");
        }
    }


    /**
     * Step order matters here. setupPaddings stores the flags that setupAgendaDayText reads.
     * getDetailsSpan, called inside setupEventDetails, must precede the badge. getTitle must
     * precede the colour indicator.
     */
    protected RemoteViews getSingleLineLayoutAgenda(Event event, Builder builder, int position) {
        RemoteViews rv = null;
        if (event instanceof EmptyDayPlaceholderEvent) {
            rv = new RemoteViews(context.getPackageName(), R.layout.listitem_agenda_empty_day);
        } else {
            if (widgetSettings.isListitemBackgroundEnabled()) {
                rv = new RemoteViews(context.getPackageName(), R.layout.listitem_agenda_single_line_with_listbackground);
            } else {
                rv = new RemoteViews(context.getPackageName(), R.layout.listitem_agenda_single_line);
            }
        }

        // Setup view for preview widgets
        if (getPreviewRemoteView() != null) {
            rv = getPreviewRemoteView();
            // A preview that updated itself is returned without the steps below.
            if (getPreviewRemoteView().manuallyUpdated(this, event, position)) {
                return rv;
            }
        }

        rv.removeAllViews(R.id.progress);
        rv.setInt(R.id.progress, "setVisibility", View.GONE);
        rv.setInt(R.id.remaining_time, "setVisibility", View.GONE);
        builder.isCompleted(event.isCompleted());
        setupPaddings(rv, event, position);
        EventHappen whenType = event.when();
        // The day text is bold for the first two items when today still has active events.
        boolean show_day = position <= 1 && widgetSettings.hasActiveEventsForToday();
        setupWhen(event, whenType, builder);
        setupMultiline(rv);
        setupProgressBar(rv, builder, event);
        setupEventDetails(rv, builder, event, position, whenType);
        setupBadge(rv, builder, event);
        // Switches the builder to title settings before getTitle looks them up.
        builder.property(GeneralLayoutElements.Title);
        rv.setTextViewText(this.titleId, getTitle(event, builder));
        setupAgendaDayText(rv, event, whenType, show_day);
        setupCalendarColorIndicator(rv, event);
        return rv;
    }

    public void setupAgendaDayText(RemoteViews rv, Event event, EventHappen whenType, boolean showBold) {
        rv.setTextViewText(this.agendaDayId, setupDate(rv, event, whenType, showBold));
    }

    /**
     * Returns the styled day label for the date column and sets the big day number and the
     * column's click target. Writes eventsOfTodaySectionIsDisplayed, which setupPaddings reads
     * when building the next item.
     */
    public SpannableString setupDate(RemoteViews rv, Event event, EventHappen whenType, boolean alwaysDisplayDay) {
        if (widgetSettings.getDay_info_absolute_width() == 0) {
            rv.setViewVisibility(R.id.agenda_day, View.GONE);
            return new SpannableString("");
        }
        SpannableString dayNumberText = new SpannableString("");
        SpannableString text;
        Date date = event.getBegin();
        boolean differentMonth = !widgetSettings.isNavigating() && widgetSettings.isAgendaDayUseBigDayShowMonth() && !Utility.sameMonth(event.getBegin(), new Date()) && !Utility.eventIsToday(event, new Date());
        boolean displayDay = true;
        // displayDay stays true unless navigating without a selected day while the item begins
        // neither today nor tomorrow. The short 'today' word needs it to be true.
        if (widgetSettings.isNavigating() && !widgetSettings.hasSelectedDay() && !Utility.datesAreOnSameDay(event.getBegin(), new Date())) {
            Date begin = event.getBegin();
            Date nextDay = new Date(new Date().getTime() + TimeUnit.DAYS.toMillis(1));
            displayDay = Utility.datesAreOnSameDay(begin, nextDay);
        }
        Bundle extras = new Bundle();
        extras.putLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_START_IN_MILLIS", event.getBegin().getTime());
        boolean boldDayText = false;
        boolean isToday = false;
        if (Utility.eventIsToday(whenType)) {
            // For today's items, the click opens the calendar at the current time rather than at
            // the event start.
            extras.putLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_START_IN_MILLIS", new Date().getTime());
            if (widgetSettings.isShowTodayTomorrowInsteadOfDate() && displayDay) {
                text = new SpannableString(context.getString(R.string.general_today_short));
                boldDayText = true;
            } else if (!widgetSettings.isMonthCalendarInTodaysMonth()) {
                text = new SpannableString((differentMonth ? widgetSettings.getDateFormatForDayOtherMonth() : widgetSettings.getDateFormatForDay()).format(event.getBegin()));
                date = event.getBegin();
            } else {
                text = new SpannableString((differentMonth ? widgetSettings.getDateFormatForDayOtherMonth() : widgetSettings.getDateFormatForDay()).format(new Date()));
                date = new Date();
            }

            if (alwaysDisplayDay || widgetSettings.getDateInformationInDayModeSettings().bold()) {
                boldDayText = true;
            }
            eventsOfTodaySectionIsDisplayed = true;
            isToday = true;
        } else if (whenType == EventHappen.Tomorrow) {
            if (widgetSettings.isShowTodayTomorrowInsteadOfDate() && !widgetSettings.isShowDayCountdown()) {
                text = new SpannableString(context.getString(R.string.general_tomorrow_short));
            } else {
                text = new SpannableString((differentMonth ? widgetSettings.getDateFormatForDayOtherMonth() : widgetSettings.getDateFormatForDay()).format(event.getBeginForSort()));
            }
            date = event.getBeginForSort();
            eventsOfTodaySectionIsDisplayed = false;
        } else {
            SimpleDateFormat simpleDateFormat = widgetSettings.getDateFormatForDay();
            text = new SpannableString((differentMonth ? widgetSettings.getDateFormatForDayOtherMonth() : simpleDateFormat).format(event.getBegin()));
            eventsOfTodaySectionIsDisplayed = false;
        }

        if (widgetSettings.isAgendaDayUseBigDayNumberStyle()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String dateWithoutBackground = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            dayNumberText = new SpannableString(dateWithoutBackground);
        }
        if (widgetSettings.isAgendaDayShowRangeOfEvent() && !widgetSettings.isSplitMultiDayEvents()) {
            if ((Boolean) (event.getAdditionalInfo(Event.AdditionalInfo.IS_MULTIDAY_EVENT, false))) {
                String dateRange = Utility.getDateRange(widgetSettings, event.getBegin(), event.getEnd());
                text = new SpannableString(dateRange);
            }
        }
        // Upper-casing builds a new SpannableString and drops earlier spans, so it must stay
        // before the styling below.
        if (widgetSettings.isAgendaDayUppercase()) {
            text = new SpannableString(text.toString().toUpperCase());
        }

        widgetSettings.getDateInformationInDayModeSettings().apply(text);
        SpannableString dayText = widgetSettings.getDateInformationInDayModeSettings().applyFontColor(dayNumberText, widgetSettings.getDateInformationInDayModeSettings().fontColor());

        if (widgetSettings.isAgendaDayUppercase()) {
            text.setSpan(new TypefaceSpan("sans-serif-light"), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (boldDayText) {
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (isToday) {
            text = widgetSettings.getDateInformationInDayModeSettings().applyFontColor(text, widgetSettings.getDateInformationInDayModeSettingsTodayDayColor());
            dayText = widgetSettings.getDateInformationInDayModeSettings().applyFontColor(dayText, widgetSettings.getDateInformationInDayModeSettingsTodayDayColor());
        }

        if (!widgetSettings.isAgendaDayUseBigDayNumberStyle()) {
            // This reduces to completed items with no default completed title and no calendar
            // colour for completed titles. Those dates take the title's colour.
            if (!widgetSettings.isTitleUseDefaultCompleted() && whenType == EventHappen.Completed &&
                    (widgetSettings.isAgendaDayRepeatAgendaDate() || !alwaysDisplayDay) &&
                    (widgetSettings.isTitleUseDefaultCompleted() || !widgetSettings.isTitleUseCalendarColorCompleted())) {
                text = widgetSettings.getDateInformationInDayModeSettings().applyFontColor(text, (Integer) event.getAdditionalInfo(Event.AdditionalInfo.TITLE_FONT_COLOR, Color.BLACK));
            }
        }
        text = widgetSettings.getDateInformationInDayModeSettings().applyTypeFaceIfSet(text);
        dayText = widgetSettings.getDateInformationInDayModeSettings().applyTypeFaceIfSet(dayText);
        if (widgetSettings.isAgendaDayUseBigDayNumberStyle()) {
            if (isToday) {
                dayText = widgetSettings.getDateInformationInDayModeSettings().applyFontColor(dayText, widgetSettings.getAgendaDayUseBigDayTextColor());
            }
            widgetSettings.getDateInformationInDayModeSettings().applyFontSize(dayText, widgetSettings.getAgendaDayUseBigDayTextSize());
            rv.setTextViewText(R.id.day_number, dayText);
            rv.setTextViewText(R.id.day_number_no_background, dayText);
        }
        setupBigDate(rv, event, date);
        // AGENDA_DAY_DATE_VISIBLE is stored either as a Boolean or as the string false. Going
        // through String.valueOf accepts both, and a missing value counts as false.
        if (!Boolean.valueOf(String.valueOf(event.getAdditionalInfo(Event.AdditionalInfo.AGENDA_DAY_DATE_VISIBLE, "false")))) {
            widgetSettings.getDateInformationInDayModeSettings().applyFontSize(text, 1);
        }

        setOpenCalendar(rv, extras);
        return text;
    }

    private void setupBigDate(RemoteViews rv, Event event, Date date) {
        // set background
        if (widgetSettings.isAgendaDayUseBigDayNumberStyle()) {
            boolean isToday = Utility.datesAreOnSameDay(date, new Date());
            rv.setViewVisibility(R.id.agenda_day, View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            boolean shouldDisplayDayNumber = !isToday || !Boolean.valueOf(String.valueOf(event.getAdditionalInfo(Event.AdditionalInfo.AGENDA_DAY_DATE_VISIBLE, "false"))) || !widgetSettings.isAgendaDayUseBigDayNumberBackgroundShow();
            boolean displayBackgroundOnToday = isToday && (widgetSettings.isAgendaDayUseBigDayNumberBackgroundShow());
            int transparency = widgetSettings.getAgendaDayUseBigDayNumberBackgroundColor();
            if (widgetSettings.isAgendaDayUseBigDayNumberBackgroundRoundShape()) {
                rv.setImageViewBitmap(R.id.day_background,
                        ImageFactory.getInstance().getDotImage(context, widgetSettings.getAgendaDayUseBigDayNumberWidth(),
                                !displayBackgroundOnToday ? Color.TRANSPARENT : transparency, shouldDisplayDayNumber));
            } else {
                // Rectangles get a 3 dp corner radius with rounded calendar days. They also get it
                // with rounded item backgrounds, as long as today is not round and no visible
                // month grid is drawn.
                int radius = Boolean.valueOf(widgetSettings.isListitemBackgroundEnabled() && !widgetSettings.isMonthCalendarRoundShapeForToday() && widgetSettings.getListitemBorderRadius() > 0 && (!widgetSettings.isMonthCalendarGridShow() || Utility.isTransparent(widgetSettings.getMonthCalendarGridColor()))) || widgetSettings.isMonthCalendarRoundedCalendarDays() ? widgetSettings.getThreeDP() : 0;
                rv.setImageViewBitmap(R.id.day_background,
                        ImageFactory.getInstance().getRectangleImage(context, widgetSettings.getAgendaDayUseBigDayNumberWidth(),
                                displayBackgroundOnToday ? transparency : Color.TRANSPARENT, radius, shouldDisplayDayNumber));
                rv.setInt(R.id.day_background, "setBackgroundColor", Color.TRANSPARENT);
            }

            if (Boolean.valueOf(String.valueOf(event.getAdditionalInfo(Event.AdditionalInfo.AGENDA_DAY_DATE_VISIBLE, "false")))) {
                rv.setViewVisibility(R.id.day_number, (displayBackgroundOnToday ? View.VISIBLE : View.INVISIBLE));
                rv.setViewVisibility(R.id.day_number_no_background, (displayBackgroundOnToday ? View.INVISIBLE : View.VISIBLE));
                rv.setViewVisibility(R.id.day_background, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.day_number, View.GONE);
                rv.setViewVisibility(R.id.day_number_no_background, View.GONE);
                rv.setViewVisibility(R.id.day_background, View.INVISIBLE);
            }
        } else {
            rv.setViewVisibility(R.id.agenda_day, View.GONE);
        }
    }

    private void setDayNumberVisibility(RemoteViews rv, Event event, boolean visible) {
        event.setAdditionalInfo(Event.AdditionalInfo.AGENDA_DAY_DATE_VISIBLE, visible);
    }

    /**
     * Stores PREVIOUS_EVENT_IS_ON_SAME_DAY, PREVIOUS_IS_DIVIDER and IS_FIRST_ELEMENT on the event.
     * It also hides the date of follow-up items on the same day and sets the item's top and bottom
     * spacing.
     */
    public void setupPaddings(RemoteViews rv, Event event, int position) {
        int defaultPaddingBottom = widgetSettings.getSpaceBetweenListitems();

        rv.setInt(R.id.day, "setVisibility", View.GONE);
        rv.setInt(R.id.day2, "setVisibility", View.GONE);

        event.setAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, false);
        if (position > 0) {

            // Relies on eventsOfTodaySectionIsDisplayed as setupDate left it for the item built
            // just before, so items are expected to be built in list order.
            if (widgetSettings.isSplitMultiDayEvents() || !eventsOfTodaySectionIsDisplayed && !Utility.eventIsToday(events[position - 1].when())) {
                if (event != null && events[position - 1] != null) {
                    // This checks against the beginning time, when multiday events are included in the query and no splitting is enabled
                    boolean eventsAreOnSameDay = Utility.datesAreOnSameDay(event.getBeginForSort(), events[position - 1].getBeginForSort());
                    event.setAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, eventsAreOnSameDay);
                }
            } else {

                // Inside today's section, every item beginning on or before the end of today joins
                // the previous one, so events that began earlier stay grouped with today.
                long today = Utility.getTodayDateWithLastPossibleTime().getTime();
                if (event != null && events[position - 1] != null) {
                    boolean todayCheck = widgetSettings.isNavigating() ? Utility.datesAreOnSameDay(event.getBegin(), events[position - 1].getBegin()) : event.getBeginForSort().getTime() <= today && events[position - 1].getBeginForSort().getTime() <= today;
                    event.setAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, todayCheck);
                }
            }
        }
        event.setAdditionalInfo(Event.AdditionalInfo.PREVIOUS_IS_DIVIDER, false);
        if (position > 0) {
            event.setAdditionalInfo(Event.AdditionalInfo.PREVIOUS_IS_DIVIDER, events[position - 1] instanceof WeekDividerEvent);
        }
        event.setAdditionalInfo(Event.AdditionalInfo.IS_FIRST_ELEMENT, false);
        if (position == 0 && (event instanceof CalendarEvent || event instanceof EmptyDayPlaceholderEvent)) {
            event.setAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, false);
            event.setAdditionalInfo(Event.AdditionalInfo.IS_FIRST_ELEMENT, true);
        }
        if (getWidgetSettings().isAgendaDayUseBigDayNumberStyle()) {
            rv.setInt(R.id.day_width, "setMinWidth", widgetSettings.getDay_info_absolute_width());
            rv.setInt(R.id.day_width, "setMaxWidth", widgetSettings.getDay_info_absolute_width());
        } else {
            rv.setInt(agendaDayId, "setMinWidth", widgetSettings.getDay_info_absolute_width());
            rv.setInt(agendaDayId, "setMaxWidth", widgetSettings.getDay_info_absolute_width());
        }
        rv.setViewPadding(agendaDayId, this.widgetSettings.getAgendaDayPaddingLeft(), this.widgetSettings.getAgendaDayPaddingTop(), this.widgetSettings.getAgendaDayPaddingRight(), this.widgetSettings.getAgendaDayPaddingBottom());

        // hide date because it is a same day event
        if (((Boolean) event.getAdditionalInfo(Event.AdditionalInfo.PREVIOUS_EVENT_IS_ON_SAME_DAY, false) && !(Boolean) event.getAdditionalInfo(Event.AdditionalInfo.PREVIOUS_IS_DIVIDER, false)) &&
                !(event instanceof EmptyDayPlaceholderEvent)) {
            // INVISIBLE keeps the column width, so titles stay aligned.
            rv.setInt(agendaDayId, "setVisibility", View.INVISIBLE);
            event.setAdditionalInfo(Event.AdditionalInfo.AGENDA_DAY_DATE_VISIBLE, "false");
            setDayNumberVisibility(rv, event, false);

            // Below a divided item that shows the position line beneath it, the top gap shrinks to
            // 1 dp.
            if (widgetSettings.isListitemsIncreaseSpaceBetweenListitems() && widgetSettings.isListitemBackgroundEnabled() && widgetSettings.isListitemsDivide() && widgetSettings.isEventPositionEnabled() && position > 0
                    && events[position - 1].getAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, null) != null && events[position - 1].getAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, null) == EventPositionLine.Below) {

                rv.setViewPadding(R.id.root, paddingLeft, widgetSettings.isListitemsIncreaseSpaceBetweenListitems() ? widgetSettings.getOneDP() : widgetSettings.getTwoDP(), 0, defaultPaddingBottom);
            } else {
                rv.setViewPadding(R.id.root, paddingLeft, defaultPaddingBottom, 0, defaultPaddingBottom);
            }
        } else { // show date
            rv.setInt(agendaDayId, "setVisibility", View.VISIBLE);
            setDayNumberVisibility(rv, event, true);

            int defaultPaddingTop = getPaddingTop();
            if ((Boolean) event.getAdditionalInfo(Event.AdditionalInfo.PREVIOUS_IS_DIVIDER, false)) {
                defaultPaddingTop = defaultPaddingBottom;
            }
            // Top spacing equals bottom spacing after a week divider. It also does unless larger
            // gaps between days are on and the mode is not simple.
            if (!widgetSettings.isIncreaseSpaceBetweenDifferentAgendaDays() || widgetSettings.isSimpleDisplayMode()) {
                defaultPaddingTop = defaultPaddingBottom;
            }
            rv.setViewPadding(R.id.root, paddingLeft, defaultPaddingTop, 0, defaultPaddingBottom);
            if ((Boolean) event.getAdditionalInfo(Event.AdditionalInfo.IS_FIRST_ELEMENT, false)) {
                // The first item gets twice the item spacing with backgrounds, and otherwise the
                // fixed top padding set in the constructor.
                rv.setViewPadding(R.id.root, paddingLeft, widgetSettings.isListitemBackgroundEnabled() ? defaultPaddingBottom * 2 : paddingTopFirstElement, 0, defaultPaddingBottom);
            }
        }
        // The overrides below run after the same-day hiding. Repeated dates, multi-day ranges and
        // a zero-width column have the last word, in that order.
        if (this.widgetSettings.isAgendaDayRepeatAgendaDate()) {
            rv.setInt(agendaDayId, "setVisibility", View.VISIBLE);
            setDayNumberVisibility(rv, event, true);
        }
        if (this.widgetSettings.isAgendaDayShowRangeOfEvent() && !widgetSettings.isSplitMultiDayEvents()) {
            boolean isMultidayEvent = (Boolean) event.getAdditionalInfo(Event.AdditionalInfo.IS_MULTIDAY_EVENT, false);
            // Dates of events from yesterday will get displayed again, as the display range setting is set
            if (isMultidayEvent || (!isMultidayEvent && position > 0 && eventsOfTodaySectionIsDisplayed && (Boolean) events[position - 1].getAdditionalInfo(Event.AdditionalInfo.IS_MULTIDAY_EVENT, false))) {
                rv.setInt(agendaDayId, "setVisibility", View.VISIBLE);
                setDayNumberVisibility(rv, event, true);
            }

        }
        if (widgetSettings.getDay_info_absolute_width() == 0) { // hides the date column if width is 0
            rv.setInt(agendaDayId, "setVisibility", View.GONE);
            setDayNumberVisibility(rv, event, false);
        }

        setOpenCalendar(rv, event);
    }

    public PreviewRemoteView getPreviewRemoteView() {
        return previewRemoteView;
    }

    public void setPreviewRemoteView(PreviewRemoteView previewRemoteView) {
        this.previewRemoteView = previewRemoteView;
    }

    public void setupTitle(RemoteViews rv, Event event) {
        Builder builder = createBuilder(event);
        EventHappen whenType = event.when();
        setupWhen(event, whenType, builder);
        builder.property(GeneralLayoutElements.Title);
        rv.setTextViewText(titleId, getTitle(event, builder));
    }

    public void setupDetails(RemoteViews rv, Event event, int position) {
        Builder builder = createBuilder(event);
        EventHappen whenType = event.when();
        setupWhen(event, whenType, builder);
        builder.property(GeneralLayoutElements.AppointmentDetails);
        setupEventDetails(rv, builder, event, position, whenType);
    }

    public void setupProgressBar(RemoteViews rv, Builder builder, Event event) {
        // Only for running events that are timed or multi-day.
        if (widgetSettings.isProgressbarEnable() && (builder.isCurrentlyHappening() && (!event.isAllDay() || (Boolean) event.getAdditionalInfo(Event.AdditionalInfo.IS_MULTIDAY_EVENT, false)))) {
            rv.setInt(R.id.progress, "setVisibility", View.VISIBLE);
            RemoteViews progressBar = Utility.getProgressLayout(context, Utility.getProgress(event));
            if (getPreviewRemoteView() != null) {
                progressBar = getPreviewRemoteView();
            }
            SpannableString progressText = new SpannableString(" ");
            widgetSettings.getTransparentText().apply(progressText, false);
            progressBar.setTextViewText(R.id.progress_text, progressText);
            progressBar.setTextViewText(R.id.progress_text2, progressText);
            int fontColor = (widgetSettings.isProgressbarUseCalendarColor() ? event.getSourceCalendarColor() : widgetSettings.getProgressbarSettings().fontColor());
            Utility.setupIconColor(progressBar, R.id.done_background, Integer.valueOf(R.drawable.rad_left100), fontColor);
            int openColor = widgetSettings.getProgressbarSettings().backgroundColor();
            Utility.setupIconColor(progressBar, R.id.open_background, Integer.valueOf(R.drawable.rad_right100), openColor);
            rv.addView(R.id.progress, progressBar);
        }
    }

    public WidgetInstanceSettings getWidgetSettings() {
        return widgetSettings;
    }

    protected void setOpenCalendar(RemoteViews rv, Event event) {
        setOpenCalendar(rv, event, R.id.agenda_day_click_layer);
    }

    protected void setOpenCalendar(RemoteViews rv, Event event, int clickLayerElement) {
        if (appWidgetId <= Constants.PREVIEW_WIDGET_ID_RANGE) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_START_IN_MILLIS", event.getBegin().getTime());

        setOpenCalendar(rv, extras, clickLayerElement);
    }

    protected void setOpenCalendar(RemoteViews rv, Bundle extras) {
        setOpenCalendar(rv, extras, R.id.agenda_day_click_layer);
    }

    protected void setOpenCalendar(RemoteViews rv, Bundle extras, int clickLayerElement) {
        // Notifications open the calendar provider's time view at the start millis. List items use
        // a fill-in intent that carries only those millis.
        if (isNotification()) {
            Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
            builder.appendPath("time");
            ContentUris.appendId(builder, extras.getLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_START_IN_MILLIS"));
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
            // The request code is the seconds since the epoch, truncated to int.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() / 1000), intent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
            rv.setOnClickPendingIntent(clickLayerElement, pendingIntent);
        } else {
            Bundle extras2 = new Bundle();
            extras2.putLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_START_IN_MILLIS", extras.getLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_START_IN_MILLIS"));
            Intent fillInIntentDate = new Intent();
            fillInIntentDate.putExtras(extras2);

            rv.setOnClickFillInIntent(clickLayerElement, fillInIntentDate);
        }
    }

    public boolean isHasActiveEventsToday() {
        return hasActiveEventsToday;
    }

    public void setHasActiveEventsToday(boolean hasActiveEventsToday) {
        this.hasActiveEventsToday = hasActiveEventsToday;
    }

    protected void setupMultiline(RemoteViews rv) {
        rv.setInt(this.titleId, "setMaxLines", widgetSettings.getMaxLinesForTitle());
        rv.setInt(R.id.details, "setMaxLines", widgetSettings.getMaxLinesForDetails());
    }

    public enum EventPositionLine {

        Above, Below, None
    }
}
