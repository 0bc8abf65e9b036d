/*
 * Draws a horizontal timeline into a widget's RemoteViews, with hour labels, a current-time
 * indicator and one bar for each timed calendar event. setupTimeline decides whether the timeline
 * is visible, inflates the scale and places the events, then calls updateTime(views) to scroll the
 * strip so the current time, or the navigation start on a selected day, comes into view. Positions
 * use one dp per minute, scaled to two thirds when a day is selected. The helper keeps the widget
 * id, the AppWidgetManager and a settings object fetched once in its constructor. Calling
 * updateTime with no views rebuilds the views from the layout factory and pushes a partial update
 * itself.
 */
package de.welnenor.android.calendar.core.layout;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.EventHappen;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimelineHelper {

	/**
	 * The widget this helper draws for; it is also written into the click intents.
	 */
	private int appWidgetId;
	/**
	 * Fetched or created once in the constructor and read again on every call.
	 */
	private WidgetInstanceSettings widgetSettings;
	private Context context;
	private AppWidgetManager appWidgetManager;

	public TimelineHelper(Context context, int appWidgetId) {
		this.context = context;
		this.appWidgetId = appWidgetId;
		this.appWidgetManager = AppWidgetManager.getInstance(context);
		this.widgetSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
	}

	/**
	 * Standalone variant: it builds its own views and updates the widget itself.
	 */
	public void updateTime() {
		updateTime(null);
	}

	/*
	 * Shifts the timeline so that the current time is visible. Without given views the widget is updated directly.
	 */
	public void updateTime(RemoteViews out) {
		int appWidgetId = this.appWidgetId;
		boolean forceUpdate = false;
		// Null means the caller has no views, so fresh ones are built and pushed here. Views that
		// are passed in are only changed, and the caller pushes them.
		RemoteViews views = out;

		if (views == null) {
			views = AppConfigurationProvider.get().getLayoutFactory().getRemotView(context, widgetSettings);
			forceUpdate = true;

			// On the standalone path only, a disabled timeline is hidden and pushed before any
			// scrolling work is done.
			if (!widgetSettings.isTimelineEnabled()) {
				views.setViewVisibility(R.id.timeline_root, View.GONE);
				appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
				return;
			}
		}
		// The strip is scrolled so the current time sits this many minutes from the left edge.
		// With a selected day the value is 30, which setupPadding shrinks to 20 dp.
		float padding = 10;
		if (widgetSettings.hasSelectedDay()) {
			padding = 30;
		}
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(new Date(System.currentTimeMillis()));
		// On a selected day the position is measured from midnight plus the navigation start
		// offset rather than from the clock. The offset is cast to an int number of milliseconds.
		if (widgetSettings.hasSelectedDay()) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.add(Calendar.MILLISECOND, (int) widgetSettings.getTimelineNavigationStartTimeInMillis());
		}
		// Example without a selected day at 14:25: left = -10 + 840 + 25 = 855 minutes.
		int left = (int) -padding + (int) TimeUnit.HOURS.toMinutes(calendar.get(Calendar.HOUR_OF_DAY)) + calendar.get(Calendar.MINUTE);

		// Example with a selected day and a 09:00 start: -30 + 540 = 510, and 510 × 0.666 = 339.66
		// rounds to 340.
		left = setupPadding(left);
		int leftPaddingInDp = Utility.dpToPx(context, left);
		// A negative left padding shifts the whole strip to the left, which scrolls the timeline.
		views.setViewPadding(R.id.time_with_events, -leftPaddingInDp, 0, 0, 0);

		// Only the standalone path pushes. Otherwise the changes go out with the caller's own
		// update.
		if (forceUpdate) {
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * Styles the fixed parts of the timeline: the background shape, the now-indicator color, the
	 * bottom padding and 47 hour labels with their ticks.
	 */
	private void setupTimelayout(RemoteViews views) {

		views.setViewVisibility(R.id.timeline_root, View.VISIBLE);
		int corners = 0;
		if (widgetSettings.isListitemBackgroundEnabled()) {
			corners = widgetSettings.getListitemBorderRadius();
		}

		// When the header and the timeline share one background and week events are hidden,
		// rounded corners go only on the side that forms the outer edge of the combined block.
		if (widgetSettings.headerAndTimelineShareSameBackground() && !widgetSettings.isShowWeekEvents()) {
			if (widgetSettings.isListitemsDivide() || widgetSettings.isInlineAgendaDisplayMode()) {
				// Create a rectangle with rounded corners at the bottom.
				Utility.setBackgroundColor(views, R.id.timeline_background, widgetSettings.getTimeline().backgroundColor(), corners, false, Utility.BackgroundType.Bottom);
			} else {
				if (widgetSettings.isInvisibleHeader() || Utility.isTransparent(widgetSettings.getBasePanel().backgroundColor())) {
					// Create a rectangle with rounded corners at the top.
					Utility.setBackgroundColor(views, R.id.timeline_background, widgetSettings.getTimeline().backgroundColor(), corners, false, Utility.BackgroundType.Top);
				} else {
					// Create a rectangle with no rounded corners.
					Utility.setBackgroundColor(views, R.id.timeline_background, widgetSettings.getTimeline().backgroundColor(), corners, false, Utility.BackgroundType.NoRadius);
				}
			}
		} else {
			// Otherwise the timeline background is drawn on its own with the same radius and no
			// shape type.
			Utility.setBackgroundColor(views, R.id.timeline_background, widgetSettings.getTimeline().backgroundColor(), corners, false);
		}

		views.setInt(R.id.now, "setBackgroundColor", widgetSettings.getTimelineCurrentTimeIndicatorColor());

		// Two dp of bottom padding only when list-item backgrounds are on, items are not divided
		// and the widget background is shown.
		int bottomPadding = 0;
		if (widgetSettings.isListitemBackgroundEnabled() && !widgetSettings.isListitemsDivide() && !widgetSettings.isListitemHideWidgetBackground()) {
			bottomPadding = widgetSettings.getTwoDP();
		}
		if (widgetSettings.isListitemBackgroundEnabled() && widgetSettings.isListitemHideWidgetBackground()) {
			views.setViewPadding(R.id.timeline_root, 0, 0, 0, bottomPadding);
		} else {
			views.setViewPadding(R.id.timeline_root, 0, 0, 0, bottomPadding);
		}

		Calendar calendar = Calendar.getInstance();

		// Starts at midnight of today; each loop step adds one hour.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		// One label and one tick for each hour from midnight, so the last label shows hour 46,
		// which is 22:00 of the next day. Both constant lists need at least 47 entries.
		for (int i = 0; i < 47; i++) {
			views.setInt(Constants.TIMELINE_INDICATORS.get(i), "setBackgroundColor", widgetSettings.getTimeline().fontColor());
			if (widgetSettings.getTimeline().bold()) {
				String timeString = widgetSettings.getTimeFormat().format(calendar.getTime());
				// Calendar.HOUR is the 12-hour field, so only bold labels at 0, 4 and 8 of each
				// half-day keep their am/pm suffix. For example, "1 PM" becomes "1".
				int hour = calendar.get(Calendar.HOUR);
				if (hour % 4 != 0) {
					timeString = timeString.toLowerCase().replace("am", "").replace("pm", "").trim();
				}
				SpannableString spannableString = new SpannableString(timeString);
				spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				views.setTextViewText(Constants.TIMELINE_TIME_LABELS.get(i), spannableString);
			} else {
				views.setTextViewText(Constants.TIMELINE_TIME_LABELS.get(i), widgetSettings.getTimeFormat().format(calendar.getTime()));
			}
			views.setTextColor(Constants.TIMELINE_TIME_LABELS.get(i), widgetSettings.getTimeline().fontColor());
			// The font size is 9 dip times the timeline scale; for example, a scale of 1.5 gives
			// 13.5.
			views.setTextViewTextSize(Constants.TIMELINE_TIME_LABELS.get(i), TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(String.valueOf(widgetSettings.getTimeline().scale() * 9.0)));
			calendar.add(Calendar.HOUR_OF_DAY, 1);
		}
	}

	/**
	 * With a selected day, offsets shrink to two thirds to match the scaled layout; for example,
	 * 300 × 0.666 = 199.8 rounds to 200. Otherwise the value is only rounded.
	 */
	private int setupPadding(float left) {
		if (widgetSettings.hasSelectedDay()) {
			return Math.round(left * 0.666f);
		}
		return Math.round(left);
	}

	/**
	 * Fills the given views, and the caller pushes them. The exception is a hidden timeline, for
	 * which this method pushes a partial update itself.
	 */
	public void setupTimeline(RemoteViews views) {

		int appWidgetId = this.appWidgetId;

		// Hidden when disabled, or while navigating unless a single day (not a week) is selected.
		// So navigating with a visible timeline always means a selected day.
		if (!widgetSettings.isTimelineEnabled() || (widgetSettings.isNavigating() && !(widgetSettings.hasSelectedDay() && !widgetSettings.isWeekNavigation()))) {
			views.setViewVisibility(R.id.timeline_root, View.GONE);
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
			return;
		}

		views.removeAllViews(R.id.time_scala_container);
		// The scaled scale layout is used while navigating, which matches the two-thirds factor
		// setupPadding applies for a selected day.
		views.addView(R.id.time_scala_container, new RemoteViews(context.getPackageName(), widgetSettings.isNavigating() ? R.layout.timeline_time_scaled : R.layout.timeline_time));
		// Widget ids at or below the preview limit get a placeholder layout in the timeline
		// container.
		if (appWidgetId <= Constants.PREVIEW_WIDGET_ID_LIMITED_DETAILS) {
			views.setInt(R.id.timeline_container, "setVisibility", View.VISIBLE);
			views.removeAllViews(R.id.timeline_container);
			views.addView(R.id.timeline_container, new RemoteViews(context.getPackageName(), R.layout.placeholder_no_timeline));
			views.setViewPadding(R.id.timeline_container, 0, 0, 0, 0);
		}

		// Fixed styling runs unless a next-month event view is shown while neither today's month
		// calendar nor a selected day applies.
		if (!widgetSettings.isNextMonthEvent() || widgetSettings.isMonthCalendarInTodayDate() || widgetSettings.hasSelectedDay()) {
			setupTimelayout(views);
		}

		Calendar calendar = Calendar.getInstance();

		// Day origin: midnight of the selected day or of today. Event offsets are measured from
		// it.
		Date date = widgetSettings.hasSelectedDay() ? widgetSettings.getSelectedDay() : new Date();

		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		int corners = 0;
		// Event bars get a fixed radius of 3 when the settings call for rounded corners.
		boolean roundCorners = Utility.hasRoundCorners(widgetSettings, 2);
		if (roundCorners) {
			corners = 3;
		}
		Event[] events = widgetSettings.getEvents();
		views.removeAllViews(R.id.event_container);
		if (events != null && events.length > 0) {
			Event event = null;
			for (int i = 0; i < events.length; i++) {
				event = events[i];

				// Both styles take this event's source calendar color, so any coloring based on it
				// follows the current event.
				widgetSettings.getTimelineEvent().setSourceCalendarColor(event.getSourceCalendarColor());
				widgetSettings.getTimeline().setSourceCalendarColor(event.getSourceCalendarColor());

				EventHappen key = event.when();
				// Only calendar events that are not all-day get a bar.
				if (!(event instanceof CalendarEvent)) {
					continue;
				}
				// skip all-day events
				if (event.isAllDay()) {
					continue;
				}

				// Without a selected day, only today's, current, tomorrow's or completed events
				// are drawn. Tomorrow's events fall past the 24-hour mark of the strip.
				if (widgetSettings.hasSelectedDay() || key == EventHappen.Today || key == EventHappen.Now || key == EventHappen.Tomorrow || key == EventHappen.Completed) {

					long beginInMs = event.getBegin().getTime();
					long calendarInMs = calendar.getTime().getTime();
					long diff = beginInMs - calendarInMs;
					long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);

					// Minutes from the day origin plus 31; for example, an event at 08:15 gives
					// 495 + 31 = 526 before conversion.
					int left = (int) minutes + 30 + 1;
					// one pixel is subtracted after the conversion to pixels
					left = setupPadding(Utility.dpToPx(context, left) - 1);

					// first set up the positioning container
					final RemoteViews timelineEvent = new RemoteViews(context.getPackageName(), R.layout.timeline_event);
					timelineEvent.setViewPadding(R.id.event_wrapper, left, 0, 0, 0);
					Utility.setBackgroundColor(timelineEvent, R.id.event_background, widgetSettings.getTimelineEvent().backgroundColor(), corners);

					// now the real element that is being positioned
					timelineEvent.setTextColor(R.id.event_text, widgetSettings.getTimelineEvent().fontColor());

					SpannableString title = new SpannableString(event.getTitle());

					// The background is cleared while the style is applied to the title, so the
					// text gets no span background over the bar. It is then restored so the shared
					// style object stays unchanged for later events.
					int backgroundColor = widgetSettings.getTimelineEvent().backgroundColor();
					widgetSettings.getTimelineEvent().setBackgroundColor(Color.TRANSPARENT);
					widgetSettings.getTimelineEvent().apply(title);
					widgetSettings.getTimelineEvent().setBackgroundColor(backgroundColor);

					// The width is the duration at one dp per minute, scaled the same way as the
					// offset. For example, a 90-minute event gives 90 dp, or 60 with a selected
					// day (59.94 rounded).
					long ms = event.getEnd().getTime() - event.getBegin().getTime();

					int width = (int) TimeUnit.MILLISECONDS.toMinutes(ms);
					width = Utility.dpToPx(context, width);

					width = setupPadding(width);

					timelineEvent.setViewPadding(R.id.event, width, 0, 0, 0);

					timelineEvent.setTextViewText(R.id.event_text, title);

					addClickListener(context, timelineEvent, event, R.id.event_text, appWidgetId);

					views.addView(R.id.event_container, timelineEvent);
				}
			}
		}

		// Scrolling comes last, once the content is in place, and works on the same views without
		// pushing them.
		updateTime(views);

	}

	/**
	 * Packs the event id, the widget id, the original occurrence start and end, and whether this
	 * is the promotion event, for the receiver of the click broadcast.
	 */
	private void setEventItemExtras(Intent intent, Event event, int appWidgetId) {
		Bundle extras = new Bundle();
		extras.putInt("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_ID", event.getEventId());
		extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		extras.putLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_START", event.getOriginalStartDateInMillis());
		extras.putLong("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_END", event.getOriginalEndDateInMillis());
		extras.putBoolean("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.IS_PROMOTION_EVENT", Constants.PROMOTION_EVENT_ID == event.getEventId());

		intent.putExtras(extras);
	}

	/**
	 * Sends the click as a broadcast to the configured widget provider class.
	 */
	private void addClickListener(Context context, RemoteViews views, Event event, int viewId, int appWidgetId) {

		Intent naviIntent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
		setEventItemExtras(naviIntent, event, appWidgetId);
		naviIntent.setAction("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ENTRY_CLICKED");
		int eventId = event.getEventId();
		// For example, widget 12 and event 7 give timeline:12/7/<original start millis>.
		naviIntent.setData(Uri.fromParts("timeline", appWidgetId + "/" + eventId + "/" + event.getOriginalStartDateInMillis(), null));
		// The event id is the request code. The data keeps intents apart per widget and
		// occurrence, so FLAG_UPDATE_CURRENT only refreshes the extras of the same occurrence.
		views.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context.getApplicationContext(), eventId, naviIntent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
	}

}
