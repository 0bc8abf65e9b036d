/*
 * Builds the RemoteViews rows of an inline agenda list widget, where day captions, week dividers
 * and event rows share one list. The widget service creates this factory with the application
 * context and the request intent. The base class supplies the events array, the per-widget
 * settings and shared row helpers. buildView, overridden from the base class, dispatches each
 * position's event by type: event and empty-day rows go through buildItem or a single-line layout
 * and then get position-dependent padding, while captions go through setupCaptionEvent. Caption
 * styling temporarily changes the shared date-caption font settings and restores them before
 * returning, so each caption starts from the stored values.
 */
package de.welnenor.android.calendar.core.layout.factory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.DayCaptionEvent;
import de.welnenor.android.calendar.core.events.EmptyDayPlaceholderEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.EventHappen;
import de.welnenor.android.calendar.core.events.NoEventsPlaceholderEvent;
import de.welnenor.android.calendar.core.events.WeekDividerEvent;
import de.welnenor.android.calendar.core.layout.builder.Builder;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.utility.Utility;

import java.text.DateFormat;
import java.util.Date;

public class AgendaInlineListRemoteViewsFactory extends ListRemoteViewsFactoryBase implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Layout the widget host shows while a row's real view is still being built.
     */
    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(), R.layout.listitem_loading);
    }

    public AgendaInlineListRemoteViewsFactory(Context applicationContext, Intent intent) {
        super(applicationContext, intent);
        setupPadding();
    }


    /**
     * Sets the inherited paddingLeft to 0 when list-item backgrounds are enabled; otherwise it
     * keeps the value the base class holds. buildView passes this value as the left padding of
     * event rows.
     */
    private void setupPadding() {
        if (getWidgetSettings().isListitemBackgroundEnabled()) {
            paddingLeft = 0;
        }
    }

    @Override
    public void onDataSetChanged() {
        // The base refresh runs first, so the padding check below reads the settings as they stand
        // after that refresh.
        super.onDataSetChanged();
        setupPadding();
    }

    @Override
    protected RemoteViews buildView(int position, Event event) {


        // Event rows and empty-day placeholders share the padding and open-calendar handling
        // below. Only real CalendarEvents can use the single-line layout, so an empty day always
        // goes through buildItem.
        if (event instanceof CalendarEvent || event instanceof EmptyDayPlaceholderEvent) {
            WidgetInstanceSettings settings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
            RemoteViews rv;
            if (event instanceof CalendarEvent && settings.isUseSinglelineLayout()) {
                rv = getInlineAgendaSingleLineLayout(event, createBuilder(event), position);
            } else {
                rv = buildItem(event, position);
            }
            //setup padding depending on position
            if (position == 0) {
                // First row: the top padding is twice the item spacing with list backgrounds (a
                // spacing of 6 gives 12) or a fixed 4 dp without them; the bottom padding is the
                // item spacing.
                rv.setViewPadding(R.id.root, paddingLeft,
                        getWidgetSettings().isListitemBackgroundEnabled() ? (getWidgetSettings().getSpaceBetweenListitems() * 2) : Utility.dpToPx(context, 4),
                        0,
                        getWidgetSettings().getSpaceBetweenListitems());
            } else if (getWidgetSettings().isListitemBackgroundEnabled() && getWidgetSettings().isListitemsDivide() && getWidgetSettings().isListitemsIncreaseSpaceBetweenListitems()
                    && getWidgetSettings().isEventPositionEnabled() && position > 0 && events[position - 1].getAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, null) != null
                    && events[position - 1].getAdditionalInfo(Event.AdditionalInfo.EVENT_POSITION_VISIBLE, null) == EventPositionLine.Below) {
                // The previous row is marked with its position line below it, and backgrounds,
                // dividers, increased spacing and event position are all enabled: the top padding
                // shrinks to one dp instead of the item spacing.
                rv.setViewPadding(R.id.root, paddingLeft, getWidgetSettings().getOneDP(), 0, getWidgetSettings().getSpaceBetweenListitems());
            } else {
                // Every other row gets the item spacing above and below.
                rv.setViewPadding(R.id.root, paddingLeft, getWidgetSettings().getSpaceBetweenListitems(), 0, getWidgetSettings().getSpaceBetweenListitems());
            }


            // The open-calendar action is attached to the finished, padded row.
            addOpenCalendarItem(rv, event);
            return rv;
        } else if (event instanceof WeekDividerEvent) {
            return buildAgendaWeekListitem((WeekDividerEvent) event, position);
        } else if (event instanceof DayCaptionEvent) {
            return setupCaptionEvent(event, position);
        } else if (event instanceof WeekDividerEvent) {
            return buildAgendaWeekListitem((WeekDividerEvent) event, position);
        } else if (event instanceof NoEventsPlaceholderEvent) {
            return handleEmptyList(event);
        }

        // Any other event type gets an empty row layout.
        return new RemoteViews(context.getPackageName(), R.layout.listitem_empty);

    }

    /**
     * Builds a multi-line event or empty-day row. The layout depends on the event type and the
     * list-background setting. A preview view, when present, replaces it, and if its
     * manuallyUpdated call returns true the row is returned as is. Otherwise a Builder created for
     * the event fills the row in this order: time state, multiline, progress bar, details, badge,
     * then the title (rendered after the builder is switched to the Title property) and the
     * calendar colour indicator. Padding is not set here; buildView sets it.
     */
    protected RemoteViews buildItem(Event event, int position) {

        RemoteViews rv;

        if (event instanceof EmptyDayPlaceholderEvent) {
            rv = new RemoteViews(context.getPackageName(), R.layout.listitem_inline_agenda_empty_day);
        } else {
            if (getWidgetSettings().isListitemBackgroundEnabled()) {
                rv = new RemoteViews(context.getPackageName(), R.layout.listitem_inline_agenda_with_listbackground);
            } else {
                rv = new RemoteViews(context.getPackageName(), R.layout.listitem_inline_agenda);
            }
        }

        //call factory to manually update view in memory
        if (getPreviewRemoteView() != null) {
            rv = getPreviewRemoteView();
            if (getPreviewRemoteView().manuallyUpdated(this, event, position)) {
                return rv;
            }
        }

        // The progress container is emptied and hidden first, so setupProgressBar starts from a
        // blank, hidden state; this matters when the preview view is reused between calls.
        rv.removeAllViews(R.id.progress);
        rv.setInt(R.id.progress, "setVisibility", View.GONE);

        Builder b = createBuilder(event);

        EventHappen when = event.when();
        setupWhen(event, when, b);
        setupMultiline(rv);
        setupProgressBar(rv, b, event);
        setupEventDetails(rv, b, event, position, when);
        setupBadge(rv, b, event);

        //set title
        b.property(GeneralLayoutElements.Title);
        rv.setTextViewText(titleId, getTitle(event, b));

        setupCalendarColorIndicator(rv, event);

        return rv;
    }


    /**
     * Builds a day caption row. A date-caption font size of 0 hides captions by returning an
     * invisible placeholder. The date format shows the month when that is configured or when
     * Utility.sameMonth reports a different month, and the text is upper-cased when the uppercase
     * setting is on.
     */
    private RemoteViews setupCaptionEvent(Event event, int position) {
        boolean different = !Utility.sameMonth(getWidgetSettings(), event);
        if (getWidgetSettings().getDateInformationInDayModeSettings().fontSize() == 0) {
            return new RemoteViews(context.getPackageName(), R.layout.listitem_not_visible_just_placeholder);
        }
        RemoteViews rv;
        if (getWidgetSettings().isListitemBackgroundEnabled()) {
            rv = new RemoteViews(context.getPackageName(), R.layout.listitem_caption_day_with_listbackground);
        } else {
            rv = new RemoteViews(context.getPackageName(), R.layout.listitem_caption_day);
        }

        if (getPreviewRemoteView() != null) {
            rv = getPreviewRemoteView();
        }

        DateFormat format = Utility.getDateFormatForTodayDayLongMonth(context, getWidgetSettings().isInlineAgendaCaptionShortDay(), getWidgetSettings().isInlineAgendaCaptionShortMonth(), getWidgetSettings().isInlineAgendaCaptionShowMonth() || different);
        String dayNumber = format.format(event.getBegin());
        if (getWidgetSettings().isAgendaDayUppercase()) {
            dayNumber = dayNumber.toUpperCase();
        }


        // A caption directly below a week divider is treated like the first caption: it gets no
        // separator line and the larger top padding.
        boolean topCaption = (position > 0 && events[position - 1] instanceof WeekDividerEvent);

        //first caption or caption right below a week divider
        boolean showDivider = position == 0 || topCaption;

        //bold today's caption if there are active events today
        boolean importantLine = position > 1 ? false : getWidgetSettings().hasActiveEventsForToday();
        // Only the captions at positions 0 and 1 can be bolded through hasActiveEventsForToday;
        // whether the caption is today is judged against the current time.
        boolean today = Utility.eventIsToday(event, new Date());

        //divider line
        rv.setInt(R.id.separator, "setBackgroundColor", getWidgetSettings().isShowInlineAgendaDaysSeparator() && !showDivider && !getWidgetSettings().isListitemBackgroundEnabled() ? getWidgetSettings().getSeparatorColor() : Color.TRANSPARENT);

        // True only for today's caption while the widget header is shown; together with the
        // today/tomorrow setting it sends today or tomorrow into the label branch further down.
        boolean todayWithVisibleHeader = today && !getWidgetSettings().isInvisibleHeader();

        // Because && binds tighter than ||, any caption that is neither today nor tomorrow always
        // takes this date branch. The else branch only handles today or tomorrow when labels are
        // shown instead of dates or todayWithVisibleHeader is set.
        if (!getWidgetSettings().isShowTodayTomorrowInsteadOfDate() && !todayWithVisibleHeader || (!today && !((DayCaptionEvent) event).isTomorrow())) {
            boolean tomorrow = ((DayCaptionEvent) event).isTomorrow();
            // With labels enabled, tomorrow's caption is just the localized Tomorrow text in the
            // caption style.
            if (tomorrow && getWidgetSettings().isShowTodayTomorrowInsteadOfDate()) {
                String tomorrowText = context.getString(R.string.general_tomorrow);
                if (getWidgetSettings().isAgendaDayUppercase()) {
                    tomorrowText = tomorrowText.toUpperCase();
                }
                rv.setTextViewText(R.id.day, getWidgetSettings().getDateInformationInDayModeSettings().apply(new SpannableString(tomorrowText)));
            } else {
                // The extra text is the day count from Utility.getDayCountString, replaced by the
                // Tomorrow text for tomorrow; the countdown check further down decides whether it
                // is shown.
                String extraInformation = Utility.getDayCountString(context, event);
                if (tomorrow) {
                    extraInformation = context.getString(R.string.general_tomorrow);
                }
                if (getWidgetSettings().isAgendaDayUppercase()) {
                    extraInformation = extraInformation.toUpperCase();
                }
                SpannableString spannableDay = new SpannableString(dayNumber);
                SpannableString spannableDivider = new SpannableString("   |   ");
                SpannableString spannableExtraInformation = new SpannableString(extraInformation + "   ");

                // With a selected day outside week navigation and a visible today-date colour, the
                // date and divider are blanked, so at most the extra text remains.
                if (getWidgetSettings().hasSelectedDay() && !getWidgetSettings().isWeekNavigation() && !Utility.isTransparent(getWidgetSettings().getTodayDateColor())) {
                    spannableDay = new SpannableString("");
                    spannableDivider = new SpannableString("");
                }


                // The caption settings object is shared and is mutated below to style the spans.
                // Its colour and size are saved here and restored after styling; without the
                // restore, later captions would inherit the dimmed colour and the smaller size.
                int originalFontColor = getWidgetSettings().getDateInformationInDayModeSettings().fontColor();
                int originalFontSize = getWidgetSettings().getDateInformationInDayModeSettings().fontSizeUnscaled();

                // For today, the date is bold if importantLine is set or it was already bold, and
                // it takes the today colour; the bold flag is then reset to its stored value.
                if (today) {
                    boolean bold = getWidgetSettings().getDateInformationInDayModeSettings().bold();
                    getWidgetSettings().getDateInformationInDayModeSettings().setBold(importantLine || bold);
                    spannableDay = getWidgetSettings().getDateInformationInDayModeSettings().apply(spannableDay);
                    getWidgetSettings().getDateInformationInDayModeSettings().applyFontColor(spannableDay, getWidgetSettings().getDateInformationInDayModeSettingsTodayDayColor());
                    getWidgetSettings().getDateInformationInDayModeSettings().setBold(bold);
                } else {
                    getWidgetSettings().getDateInformationInDayModeSettings().apply(spannableDay);
                    // The divider and extra text use black whose alpha is the original colour's
                    // alpha capped at 180, combined through applyAlphaOfSecondColor. For example,
                    // an opaque colour (alpha 255) gives 180, and alpha 100 stays 100.
                    int newColor = Color.argb(Math.min(Utility.getAlpha(originalFontColor), 180), 0, 0, 0);
                    getWidgetSettings().getDateInformationInDayModeSettings().setFontColor(Utility.applyAlphaOfSecondColor(originalFontColor, newColor));
                    getWidgetSettings().getDateInformationInDayModeSettings().apply(spannableDivider);

                    // The extra text is 95% of the unscaled size, rounded: 20 gives 19, and 15
                    // gives 14 (from 14.25).
                    getWidgetSettings().getDateInformationInDayModeSettings().setFontSize(Math.round(originalFontSize * 0.95f));
                    getWidgetSettings().getDateInformationInDayModeSettings().apply(spannableExtraInformation);
                }
                //restore the original font settings
                getWidgetSettings().getDateInformationInDayModeSettings().setFontColor(originalFontColor);
                getWidgetSettings().getDateInformationInDayModeSettings().setFontSize(originalFontSize);

                //show the day countdown only for upcoming days
                if (getWidgetSettings().isShowDayCountdown() && (event.when() == EventHappen.Later || event.when() == EventHappen.Tomorrow) && !today) {
                    rv.setTextViewText(R.id.day, TextUtils.concat(spannableDay, spannableDivider, spannableExtraInformation));
                } else {
                    rv.setTextViewText(R.id.day, spannableDay);
                }
            }
        } else {
            SpannableString spannableDay;
            // Label branch: reached only for today or tomorrow, when labels are on or today's
            // header is visible.
            if (((DayCaptionEvent) event).isTomorrow()) {
                String tomorrow = context.getString(R.string.general_tomorrow);
                if (getWidgetSettings().isAgendaDayUppercase()) {
                    tomorrow = tomorrow.toUpperCase();
                }
                spannableDay = new SpannableString(tomorrow);
                spannableDay = getWidgetSettings().getDateInformationInDayModeSettings().apply(spannableDay);
            } else {
                //use correct date for today: it might be different
                DateFormat dateFormatForTodayDay = Utility.getDateFormatForTodayDayLongMonth(context, getWidgetSettings().isInlineAgendaCaptionShortDay(), getWidgetSettings().isInlineAgendaCaptionShortMonth(), getWidgetSettings().isInlineAgendaCaptionShowMonth() || different);
                dayNumber = dateFormatForTodayDay.format(new Date());

                // Bold is changed only while the Today span is styled and is then restored, as in
                // the date branch.
                boolean bold = getWidgetSettings().getDateInformationInDayModeSettings().bold();
                getWidgetSettings().getDateInformationInDayModeSettings().setBold(importantLine || bold);
                String today1 = context.getString(R.string.general_today);
                if (getWidgetSettings().isAgendaDayUppercase()) {
                    today1 = today1.toUpperCase();
                }
                spannableDay = new SpannableString(today1);
                spannableDay = getWidgetSettings().getDateInformationInDayModeSettings().apply(spannableDay);
                spannableDay = getWidgetSettings().getDateInformationInDayModeSettings().applyFontColor(spannableDay, getWidgetSettings().getDateInformationInDayModeSettingsTodayDayColor());
                getWidgetSettings().getDateInformationInDayModeSettings().setBold(bold);
            }

            if (getWidgetSettings().isShowTodayTomorrowInsteadOfDate() || todayWithVisibleHeader) {
                rv.setTextViewText(R.id.day, spannableDay);
            } else {
                rv.setTextViewText(R.id.day, getWidgetSettings().getDateInformationInDayModeSettings().apply(new SpannableString(dayNumber)));
            }
        }

        // Top padding is withheld only for the first caption, when the widget background is hidden
        // and the header is visible.
        boolean applyTopPadding = !(position == 0 && getWidgetSettings().isListitemHideWidgetBackground() && !getWidgetSettings().isInvisibleHeader());
        int dynamicSpaceBetweenAgendaDays = 0;
        if (getWidgetSettings().isIncreaseSpaceBetweenDifferentAgendaDays()) {
            dynamicSpaceBetweenAgendaDays = getWidgetSettings().getSpaceBetweenDifferentAgendaDays();
        }

        // finalPadding is 0 when increased day spacing is off. When it is on, finalPadding is
        // topPadding if top padding applies and the day spacing otherwise. topPadding is the base
        // class value, or twice the item spacing for divider captions (a spacing of 6 gives 12).
        int finalPadding = dynamicSpaceBetweenAgendaDays;
        int topPadding = getPaddingTop();
        if (showDivider) {
            topPadding = getWidgetSettings().getSpaceBetweenListitems() * 2;
        }
        if (applyTopPadding && getWidgetSettings().isIncreaseSpaceBetweenDifferentAgendaDays()) {
            finalPadding = topPadding;
        }

        // With caption backgrounds, the root gets the day spacing on top, except divider captions
        // that take top padding, which get two dp. The day text is inset by 4 dp instead of the
        // text padding.
        if (getWidgetSettings().isListitemBackgroundEnabled() && getWidgetSettings().isAgendaDayCaptionBackgroundEnabled()) {
            rv.setViewPadding(R.id.root, 0, !showDivider || !applyTopPadding ? dynamicSpaceBetweenAgendaDays : getWidgetSettings().getTwoDP(), 0, 0);
            rv.setViewPadding(R.id.day, getWidgetSettings().getFourDP(), 0, 0, 0);
        } else {
            // Without caption backgrounds, the root is indented by the text padding, and unless
            // increased item spacing is on it gets twice the item spacing below.
            rv.setViewPadding(R.id.root, getWidgetSettings().getTextPaddingLeft(), finalPadding, 0, getWidgetSettings().isListitemsIncreaseSpaceBetweenListitems() ? 0 : getWidgetSettings().getSpaceBetweenListitems() * 2);
            rv.setViewPadding(R.id.day, 0, 0, 0, 0);
        }

        // The padding_wrapper view becomes the caption's open-calendar target.
        setOpenCalendar(rv, event, R.id.padding_wrapper);

        return rv;
    }


    @Override
    public void onDestroy() {

    }
}
