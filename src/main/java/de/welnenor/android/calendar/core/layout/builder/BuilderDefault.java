/*
 * Builds the layout identifier and the secondary texts for one calendar event row. The timing is a
 * single EventHappen value, which isToday, isNow and isTomorrow overwrite, so the last call wins
 * and passing false resets it to Later. build() wraps the base identifier in decorators chosen
 * from that value and from the all-day and completed flags. buildEventDetails joins a time part,
 * the location, the remaining time, a state text, a countdown and the description with a bullet
 * separator. It also records the event in currentEvent, which concatTimes reads to mark split
 * events with arrows.
 */
package de.welnenor.android.calendar.core.layout.builder;

import android.content.Context;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.events.ContactsEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.EventHappen;
import de.welnenor.android.calendar.core.events.SplitCalendarEventFirstPart;
import de.welnenor.android.calendar.core.events.SplitCalendarEventLastPart;
import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;
import de.welnenor.android.calendar.core.settings.identifier.decorator.EventIsAllDayDecorator;
import de.welnenor.android.calendar.core.settings.identifier.decorator.EventIsCompletedDecorator;
import de.welnenor.android.calendar.core.settings.identifier.decorator.EventIsNowDecorator;
import de.welnenor.android.calendar.core.settings.identifier.decorator.EventIsTodayDecorator;
import de.welnenor.android.calendar.core.settings.identifier.decorator.EventIsTomorrowDecorator;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class BuilderDefault implements Builder {

    /**
     * Base identifier that build() wraps; set through property().
     */
    protected LayoutSettingIdentifier element;
    protected boolean isAllDay = false;
    protected boolean isCompleted = false;
    String timeString = "Constant value";
    WidgetInstanceSettings settings;
    /**
     * One shared timing state. Starts as Later until a setter changes it.
     */
    private EventHappen eventHappens = EventHappen.Later;
    /**
     * Both badge flags stay true when the constructor receives null settings.
     */
    private boolean showBadgesNowAllDay = true;
    private boolean showBadgesSoon = true;
    /**
     * Last event passed to buildEventDetails. concatTimes uses it to pick the separator.
     */
    Event currentEvent;

    /**
     * Creates a builder
     *
     */
    public BuilderDefault(WidgetInstanceSettings settings) {
        // With null settings the settings field stays null, and the badge flags keep their
        // defaults.
        if (settings != null) {
            this.settings = settings;

            showBadgesNowAllDay = this.settings.isUseBadge();
            showBadgesSoon = this.settings.isUseBadgeSoonUpcoming();
        }
    }

    /**
     * The main Provider
     *
     */
    public BuilderDefault property(LayoutSettingIdentifier element) {
        this.element = element;
        return this;
    }

    /**
     * Decorator register Method
     *
     */
    public BuilderDefault isToday(boolean value) {
        // isToday(false) sets Later even when the state was Now or Tomorrow, so calling it after
        // isNow(true) clears "now".
        if (value) {
            eventHappens = EventHappen.Today;
        } else {
            eventHappens = EventHappen.Later;
        }
        return this;
    }

    public Builder isCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
        return this;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public boolean isToday() {
        // Reports false whenever isCurrentlyHappening holds, e.g. for an all-day event whose state
        // counts as today, so "today" and "now" do not both hold.
        return eventHappens == EventHappen.Today && !isCurrentlyHappening();
    }

    /**
     * Decorator register Method
     *
     */
    public BuilderDefault isNow(boolean value) {
        if (value) {
            eventHappens = EventHappen.Now;
        } else {
            eventHappens = EventHappen.Later;
        }
        return this;
    }

    public boolean isNow() {
        // An all-day event of today reads as now here, even when its state was set through
        // isToday.
        return isCurrentlyHappening();
    }

    public boolean isCurrentlyHappening() {
        return eventHappens == EventHappen.Now || isAllDay && eventHappens.today();
    }

    /**
     * Decorator register Method
     *
     */
    public BuilderDefault isTomorrow(boolean value) {
        if (value) {
            eventHappens = EventHappen.Tomorrow;
        } else {
            eventHappens = EventHappen.Later;
        }
        return this;
    }

    public boolean isTomorrow() {
        return eventHappens == EventHappen.Tomorrow;
    }

    public BuilderDefault isAllDay(boolean value) {
        if (value) {
            isAllDay = true;
        } else {
            isAllDay = false;
        }
        return this;
    }

    /**
     * Builds the element
     *
     */
    public LayoutSettingIdentifier build() {
        // The all-day decorator goes on first. Then at most one timing decorator is added, checked
        // in the order completed, tomorrow, now, today, and the first match wins. Example: all-day
        // with state Today gives EventIsTodayDecorator(EventIsAllDayDecorator(element)).
        LayoutSettingIdentifier element = this.element;
        if (isAllDay)
            element = new EventIsAllDayDecorator(element);
        if (isCompleted)
            element = new EventIsCompletedDecorator(element);
        else if (eventHappens.tomorrow())
            element = new EventIsTomorrowDecorator(element);
        else if (eventHappens.now())
            element = new EventIsNowDecorator(element);
        else if (eventHappens.today())
            element = new EventIsTodayDecorator(element);

        return element;
    }

    protected String appendAllDayString(final Context context, final String source) {
        // When the time is shown on top, the source comes back unchanged and no all-day text is
        // added.
        if (settings.isTimeShowOnTop()) return source;

        String secondPart = "";

        // An empty source gives the all-day text alone. Otherwise a source "X" gives "X   •   "
        // followed by the all-day text.
        if (source.isEmpty()) {
            secondPart = Utility.getAllDayText(context, settings.getAppWidgetId());
        } else
            secondPart = source + "   \u2022   " + Utility.getAllDayText(context, settings.getAppWidgetId());

        return secondPart;
    }

    protected String prependCountdownTime(final Context context, final Event e, final String source) {
        // A selected day turns on countdowns for today and tomorrow events even when the countdown
        // setting is off.
        boolean hasOwnDay = settings.hasSelectedDay();

        boolean tomorrowEvent = hasOwnDay && (eventHappens.tomorrow() || eventHappens.today());

        if (!settings.isShowTimeCountForTodaysEvents() && !tomorrowEvent)
            return source;

        if (!eventHappens.today() && !tomorrowEvent)
            return source;

        if (e.isAllDay())
            return source;

        // Events that begin within the soon window get no countdown here, except tomorrow's
        // events.
        if (e.getBegin().getTime() <= new Date().getTime() + TimeUnit.MINUTES.toMillis(Constants.EVENT_HAPPEN_SOON_TIME_IN_MINUTES) && !eventHappens.tomorrow())
            return source;

        // Time from now to the event's begin, formatted and prefixed with the "in" text. With an
        // empty source the countdown stands alone.
        long diffMillis = Utility.getDateDiff(new Date(), e.getBeginForSort(), TimeUnit.MILLISECONDS, true);

        final String countdown = context.getString(R.string.general_in_small) + " " + Utility.millisToNextEvent(context, diffMillis);

        if(source.isEmpty())
            return countdown;

        return countdown + "   \u2022   " + source;
    }

    public String buildEventDetails(final Context context, Event event, final SimpleDateFormat dateFormat, final SimpleDateFormat timeFormat) {
        // Must be set before any concatTimes call below, so that split-event parts get their
        // arrows.
        currentEvent = event;
        String begin = dateFormat.format(event.getBegin());
        String end = dateFormat.format(event.getEnd());
        String beginTime = timeFormat.format(event.getBegin());
        String endTime = timeFormat.format(event.getEnd());
        String timeString = "";

        // Events happening now or flagged all-day. A timed event shows its range. An all-day event
        // shows the remaining time only when it ends more than 24 hours from now and remaining
        // times are not hidden.
        if (eventHappens.now() || isAllDay) {
            if (!event.isAllDay()) {
                if (Utility.isEventLongerThan24Hours(event.getBeginForSort(), event.getEnd())) {
                    timeString = concatMultipleDaysWithTime(begin, beginTime, end, endTime);
                } else {
                    // The flag is true when the event lasts under one minute, so equal begin and
                    // end times collapse to one, e.g. "10:00" instead of "10:00 - 10:00".
                    timeString = concatTimes(beginTime, endTime, event.getEnd().getTime() - event.getBegin().getTime() < TimeUnit.MINUTES.toMillis(1));
                }
            } else {
                if (Utility.isEventLongerThan24Hours(new Date(), event.getEnd()) && !settings.isHideRemainingTimeCount()) {
                    long millisToEnd = Utility.getDateDiff(new Date(), event.getEnd(), TimeUnit.MILLISECONDS, true);
                    timeString = context.getString(R.string.remaining_time_short, Utility.millisToNextEvent(context, millisToEnd, true, true, true));
                } else
                    timeString = "";
            }
            //Today or tomorrow or completed
        } else if (eventHappens.today() || eventHappens.tomorrow() || isCompleted()) {
            if (event.isAllDay()) {
                if (Utility.isEventLongerThan24Hours(event.getBeginForSort(), event.getEnd())) {
                    timeString = begin + " - " + end;
                } else {
                    timeString = appendAllDayString(context, "");
                }
            } else
            {
                if (Utility.isEventLongerThan24Hours(event.getBeginForSort(), event.getEnd())) {
                    timeString = concatMultipleDaysWithTime(begin, beginTime, end, endTime);
                } else {
                    timeString = concatTimes(beginTime, endTime, event.getEnd().getTime() - event.getBegin().getTime() < TimeUnit.MINUTES.toMillis(1));
                }
            }
            //later
        } else if (eventHappens.later()) {
            // Later events always carry a date. An all-day event shows its range or end date with
            // the all-day text appended.
            if (event.isAllDay()) {
                if (Utility.isEventLongerThan24Hours(event.getBeginForSort(), event.getEnd())) {
                    timeString = appendAllDayString(context, begin + " - " + end);
                } else
                    timeString = appendAllDayString(context, end);
            } else {
                if (Utility.isEventLongerThan24Hours(event.getBeginForSort(), event.getEnd())) {
                    timeString = concatMultipleDaysWithTime(begin, beginTime, end, endTime);
                } else {
                    String res = concatTimes(beginTime, endTime);

                    // Without a selected day the date is put before the times. With a selected day
                    // only the times remain, since the day is already known.
                    if (!settings.hasSelectedDay()) {
                        if (!res.isEmpty())
                            timeString = begin + "   \u2022   " + res;
                        else
                            timeString = begin;
                    }
                    else {
                        if (!res.isEmpty())
                            timeString = res;
                        else
                            timeString = "";
                    }
                }
            }
        } else {
            timeString = "";
        }

        // The location is appended after the time part, with a separator only when the time part
        // is non-empty.
        if(event.getLocation() != null && !event.getLocation().isEmpty()) {
            timeString += ((timeString.isEmpty()) ? "" : "   \u2022   ") + event.getLocation();
        }

        // For events happening now, the remaining time goes in front unless remaining times are
        // hidden.
        if (eventHappens.now()) {
            if (!settings.isHideRemainingTimeCount()) {
                long millisToEnd = Utility.getDateDiff(new Date(), event.getEnd(), TimeUnit.MILLISECONDS, true);
                String millisToEndFormatted = Utility.millisToNextEvent(context, millisToEnd, true, true);

                timeString = timeString.isEmpty() ? context.getString(R.string.remaining_time, millisToEndFormatted) :
                        context.getString(R.string.remaining_time, millisToEndFormatted) + "   \u2022   " + timeString;
            }
        } else if (eventHappens.today()) {
            if (event.isAllDay()) {
            }
        }

        // Puts the state text in front for today's all-day events when the now/all-day badge is
        // off and no badge is shown. This check reads the event's own when(), not the builder's
        // state.
        if (!isShowBadgesNowAllDay() && !hasBadge(context, event) && event.when().today() && event.isAllDay()) {
            if (timeString.isEmpty())
                timeString = buildEventState(context, event);
            else if (!buildEventState(context, event).isEmpty())
                timeString = buildEventState(context, event) + "   \u2022   " + timeString;
        }

        // The countdown goes in front of everything built so far, and the description is appended
        // last.
        timeString =prependCountdownTime(context, event, timeString);

        timeString = concatDescription(timeString, event);

        return timeString;
    }

    /**
     * Combines times to one singleline text.
     * Is there a difference between time1 and time2?
     * If not, only on time is returned; if they differ, they get combined.
     * NOT preceded by a separator like ":".
     * @param time1 First part
     * @param time2 Second part
     * @return combined or single time part, if they are equal.
     */
    protected String concatTimes(final String time1, final String time2, boolean singleIfEqual) {
        return concatTimes(time1, time2, singleIfEqual, true);
    }

    /**
     * Combines times to one singleline text.
     * Is there a difference between time1 and time2?
     * If not, only on time is returned; if they differ, they get combined.
     * NOT preceded by a separator like ":".
     * @param time1 First part
     * @param time2 Second part
     * @param singleIfEqual if param time 1 and 2 are equal, return just time1
     * @param hideOnTop whether this config resolves to an empty string in case of TimeShowOnTop
     * @return combined or single time part, if they are equal.
     */
    protected String concatTimes(String time1, String time2, boolean singleIfEqual, boolean hideOnTop) {
        // Split events are marked with arrows. A first part shows "begin ⇢", and a last part shows
        // "⇢ end".
        String separator = " - ";

        if(currentEvent instanceof SplitCalendarEventFirstPart) {
            separator = " \u21e2";
            time2 = "";
        }
        else if(currentEvent instanceof SplitCalendarEventLastPart) {
            separator = "\u21e2 ";
            time1 = "";
        }

        // Hidden when the time is already shown on top, unless hideOnTop is false.
        if(hideOnTop && settings.isTimeShowOnTop())
            return "";

        // Example: "10:00" and "10:00" with singleIfEqual give "10:00". Without that flag the
        // result is "10:00 - 10:00".
        if(singleIfEqual && time1.equals(time2))
            return time1;

        return time1 + separator + time2;
    }

    /**
     * Never collapses equal times, and gives an empty string when the time is on top.
     */
    protected String concatTimes(final String time1, final String time2) {
        return concatTimes(time1, time2, false);
    }

    protected String concatMultipleDaysWithTime(final String begin, final String beginTime, final String end, final String endTime) {
        return concatMultipleDaysWithTime(begin, beginTime, end, endTime, true);
    }

    /**
     * Hiding the date range leaves only the times. With the time on top, only the dates are shown.
     */
    protected String concatMultipleDaysWithTime(final String begin, final String beginTime, final String end, final String endTime, boolean hideDoubleOnTop) {
        if(settings.hideDateRange())
            return concatTimes(beginTime, endTime);

        if(hideDoubleOnTop && settings.isTimeShowOnTop())
            return begin + " - " + end;
        // Example: dates "A" and "B" with times "10:00" and "12:00" give "A - B   •   10:00 -
        // 12:00".
        String all = concatTimes(beginTime, endTime);
        if(all.isEmpty())
            return begin + " - " + end;

        return begin + " - " + end + "   \u2022   " + all;
    }

    /**
     * The all-day flag takes priority over the timing state. It gives the all-day text, or nothing
     * when the time is on top.
     */
    public String buildEventState(final Context context, final Event event) {
        if (isAllDay) {
            if(settings.isTimeShowOnTop()) {
                return "";
            }
            else
                return Utility.getAllDayText(context, settings.getAppWidgetId());
        }

        if (eventHappens.now()) {
            return context.getString(R.string.general_now);
        } else if (eventHappens.today()) {
            // For today's events, a countdown is shown only when there is a badge and
            // soon-upcoming counts are not hidden.
            if (hasBadge(context, event) && !settings.isHideTimeCountForSoonUpcomingEvents()) {
                long diffMillis = Utility.getDateDiff(new Date(), event.getBeginForSort(), TimeUnit.MILLISECONDS, true);

                String remainingTime = Utility.millisToNextEvent(context, diffMillis);

                return context.getString(R.string.general_in_small) + " " + remainingTime;
            }

            return "";
        } else if (eventHappens.tomorrow()) {
            // With a selected day the "tomorrow" label is left out.
            if(settings.hasSelectedDay())
                return "";

            return context.getString(R.string.general_tomorrow);
        } else {
            // Later events measure from midnight today to the begin, so the formatted value does
            // not depend on the current time of day.
            long dateDiffDays = Utility.getDateDiff(Utility.getTodayDateWithNoTimeElapsed(), event.getBeginForSort(), TimeUnit.MILLISECONDS);

            return Utility.millisToNextEvent(context, dateDiffDays);
        }
    }

    /**
     * Does NOT contain prefixed text like ": "
     */
    public String getTimeString(Context context, Event event) {
        // Uses the settings' own time format and passes hideOnTop false, so a time is returned
        // even when the time is shown on top. Split-event arrows follow currentEvent from the last
        // buildEventDetails call.
        if(event.isAllDay()) {
            return Utility.getAllDayText(context, settings.getAppWidgetId());
        }
        else {
            return concatTimes(
                    settings.getTimeFormat().format(event.getBegin()),
                    settings.getTimeFormat().format(event.getEnd()), true, false);
        }
    }

    protected boolean isShowBadgesNowAllDay() {
        return showBadgesNowAllDay;
    }

    protected void setShowBadgesNowAllDay(boolean showBadgesNowAllDay) {
        this.showBadgesNowAllDay = showBadgesNowAllDay;
    }

    public EventHappen getEventHappens() {
        return eventHappens;
    }

    public void setEventHappens(EventHappen eventHappens) {
        this.eventHappens = eventHappens;
    }

    /**
     * Contact events never get a badge from this builder. Completed events never get one either
     * while any badge flag is on.
     */
    public boolean hasBadge(final Context context, final Event event) {
        if(event instanceof ContactsEvent)
            return false;

        if (showBadgesNowAllDay || showBadgesSoon) {
            if (isCompleted)
                return false;

            // Events happening now, and all-day events of today, follow only the now/all-day badge
            // flag.
            if ((isAllDay && eventHappens.today()) || eventHappens.now()) {
                if (showBadgesNowAllDay)
                    return true;

                return false;
            } else if (Utility.eventIsSoon(event)) {
                if (showBadgesSoon) {
                    return !settings.isHideTimeCountForSoonUpcomingEvents();
                }

                return false;
            } else if (!event.isAllDay() && !event.isInProgress() && eventHappens.today() && !settings.isHideTimeCountForSoonUpcomingEvents()) {
                // Timed events of today that are not in progress get a badge when they begin
                // within the soon window plus 10 seconds. Example: an N-minute window gives a
                // threshold of N×60000+10000 ms.
                long dateDiffMillis = Utility.getDateDiff(new Date(), Utility.clearSeconds(event.getBeginForSort()), TimeUnit.MILLISECONDS);
                return dateDiffMillis < TimeUnit.MINUTES.toMillis(Constants.EVENT_HAPPEN_SOON_TIME_IN_MINUTES) + 10000;
            }
        }

        return false;
    }

	protected String concatDescription(String text, Event event) {
		// The description is appended only when the setting is on and the description is
		// non-empty, after a separator if text precedes it.
		if(!settings.isShowEventDescription())
			return text;
		
		if(event.getDescription() != null && event.getDescription().length() > 0) {
			text += (text.length() > 0 ? "   \u2022   " : "") + event.getDescription();
		}
		
		return text;
	}

}
