/*
 * Builds the detail line and the short state label for one event in the daily layout.
 * buildEventDetails first picks a core text from the event's timing as the inherited
 * getEventHappens() reports it (now, today, tomorrow or later) and from whether the event is
 * all-day. It then joins the location, puts a remaining-time prefix in front of running events and
 * puts the state from buildEventState in front of today's all-day events. Last, it hands the
 * result to the inherited countdown and description helpers. Both methods read the inherited
 * isAllDay field and settings, so that builder state has to be set before either is called.
 */
package de.welnenor.android.calendar.core.layout.builder;

import android.content.Context;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.events.ContactsEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class BuilderForDaily extends BuilderDefault {

    public BuilderForDaily(final WidgetInstanceSettings settings) {
        super(settings);
    }

    @Override
    public String buildEventDetails(final Context context, final Event event, final SimpleDateFormat mFormatDate, final SimpleDateFormat mFormatTime) {
        currentEvent = event;
        final String dateBegin = mFormatDate.format(event.getBegin());
        final String dateEnd = mFormatDate.format(event.getEnd());
        final String timeBegin = mFormatTime.format(event.getBegin());
        final String timeEnd = mFormatTime.format(event.getEnd());

        String result = "";
        boolean remainingShown = false;
        // The inherited isAllDay flag is builder state and can differ from event.isAllDay(), so a
        // timed event can enter this branch while the flag is set, and a running all-day event
        // takes the inner all-day path.
        if (getEventHappens().now() || isAllDay) {
            if (event.isAllDay()) {

                // All-day events get a short remaining count only when more than 24 hours are left
                // from now and the count is not hidden; remainingShown then stops the second,
                // longer count further down from being added as well.
                if (Utility.isEventLongerThan24Hours(new Date(), event.getEnd()) && !settings.isHideRemainingTimeCount()) {
                    final long diff = Utility.getDateDiff(new Date(), event.getEnd(), TimeUnit.MILLISECONDS, true);
                    final String remaining = Utility.millisToNextEvent(context, diff, true, true, true);
                    result = context.getString(R.string.remaining_time_short, remaining);
                    remainingShown = true;
                }
            } else if (Utility.isEventLongerThan24Hours(event.getBeginForSort(), event.getEnd())) {
                result = concatMultipleDaysWithTime(dateBegin, timeBegin, dateEnd, timeEnd);
            } else {
                // The last argument is true for events shorter than one minute: begin and end both
                // at 10:00 give 0 ms, which is below 60000 ms, so it is true.
                result = concatTimes(timeBegin, timeEnd, event.getEnd().getTime() - event.getBegin().getTime() < TimeUnit.MINUTES.toMillis(1));
            }
        } else {
            // Events that are not running and start today or tomorrow: an all-day event shows only
            // a begin–end date range, and only when it spans more than 24 hours and the date range
            // is not hidden. Otherwise the result stays empty here.
            if (getEventHappens().today() || getEventHappens().tomorrow()) {
                if (event.isAllDay()) {
                    if (Utility.isEventLongerThan24Hours(event.getBeginForSort(), event.getEnd()) && !settings.hideDateRange()) {
                        result = dateBegin + " - " + dateEnd;
                    }
                } else {
                    if (Utility.isEventLongerThan24Hours(event.getBeginForSort(), event.getEnd())) {
                        result = concatMultipleDaysWithTime(dateBegin, timeBegin, dateEnd, timeEnd);
                    } else {
                        result = concatTimes(timeBegin, timeEnd, event.getEnd().getTime() - event.getBegin().getTime() < TimeUnit.MINUTES.toMillis(1));
                    }
                }
            } else if (getEventHappens().later()) {
                if (!event.isAllDay()) {
                    if (Utility.isEventLongerThan24Hours(event.getBeginForSort(), event.getEnd())) {
                        result = concatMultipleDaysWithTime(dateBegin, timeBegin, dateEnd, timeEnd);
                    } else {
                        result = concatTimes(timeBegin, timeEnd, event.getEnd().getTime() - event.getBegin().getTime() < TimeUnit.MINUTES.toMillis(1));
                    }
                } else {
                    if (Utility.isEventLongerThan24Hours(event.getBeginForSort(), event.getEnd()) && !settings.hideDateRange()) {
                        result = dateBegin + " - " + dateEnd;
                    }
                }
            }
        }

        // The bullet separator is added only when text already exists, so the result is either
        // "10:00 - 11:00   •   Room 4" or just "Room 4".
        if (event.getLocation() != null && !event.getLocation().isEmpty()) {
            result += (!result.isEmpty() ? "   \u2022   " : "") + event.getLocation();
        }
        // Running events get the remaining time until their end as a prefix, with any existing
        // text kept after a bullet; this is skipped when the short count was already set above.
        if (getEventHappens().now() && !settings.isHideRemainingTimeCount() && !remainingShown) {
            final long diff = Utility.getDateDiff(new Date(), event.getEnd(), TimeUnit.MILLISECONDS, true);
            final String remaining = Utility.millisToNextEvent(context, diff, true, true);
            final String prefix = context.getString(R.string.remaining_time, remaining);
            final String suffix = !result.isEmpty() ? "   \u2022   " + result : "";
            result = prefix + suffix;
        }

        // The state is put in front only for all-day events today, when now/all-day badges are not
        // shown and the event has no badge of its own; an empty state leaves the text unchanged.
        if (!isShowBadgesNowAllDay() && !hasBadge(context, event) && event.when().today() && event.isAllDay()) {
            if (result.isEmpty()) {
                result = buildEventState(context, event);
            } else {
                final String eventState = buildEventState(context, event);
                if (!eventState.isEmpty()) {
                    result = eventState + "   \u2022   " + result;
                }
            }
        }

        // The countdown prefix is applied before the description is appended, so the description
        // ends up after the countdown text.
        return concatDescription(prependCountdownTime(context, event, result), event);
    }

    @Override
    public String buildEventState(final Context context, final Event event) {
        if (event instanceof ContactsEvent) {
            return "";
        }
        if (isAllDay) {
            if (settings.isTimeShowOnTop()) {
                return "";
            }
            return Utility.getAllDayText(context, settings.getAppWidgetId());
        } else {
            if (getEventHappens().now()) {
                return context.getString(R.string.general_now);
            } else if (getEventHappens().today()) {
                if (!hasBadge(context, event)) {
                    return "";
                }
                final long diff = Utility.getDateDiff(new Date(), event.getBeginForSort(), TimeUnit.MILLISECONDS, true);
                return context.getString(R.string.general_in_small) + " " + Utility.millisToNextEvent(context, diff);
            } else if (getEventHappens().tomorrow()) {
                if (event.isAllDay()) {
                    if (settings.isTimeShowOnTop()) {
                        return "";
                    }
                    return Utility.getAllDayText(context, settings.getAppWidgetId());
                }
            } else {
                // Measuring from the start of today makes the value for later days depend only on
                // the calendar day, not on the current time of day.
                return Utility.millisToNextEvent(context, Utility.getDateDiff(Utility.getTodayDateWithNoTimeElapsed(), event.getBeginForSort(), TimeUnit.MILLISECONDS));
            }
        }
        return "";
    }
}
