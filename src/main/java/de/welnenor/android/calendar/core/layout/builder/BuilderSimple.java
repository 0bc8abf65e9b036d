/*
 * Adjusts the default builder for the simple layout. The all-day text is dropped whenever a day is
 * selected. Unless time is shown on top, all-day events have no time string and timed events show
 * a begin–end range in the widget's time format.
 */
package de.welnenor.android.calendar.core.layout.builder;

import android.content.Context;

import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.events.Event;

public class BuilderSimple extends BuilderDefault {

	public BuilderSimple(final WidgetInstanceSettings settings) {
		super(settings);
	}

	@Override
	protected String appendAllDayString(final Context context, final String message) {
        if(settings.hasSelectedDay()) {
            return "";
        }
		return message;
	}


	@Override
	public String getTimeString(final Context context, final Event event) {
		if(settings.isTimeShowOnTop()) {
			return super.getTimeString(context, event);
		} else {
			if(event.isAllDay()) return "";
			return concatTimes(settings.getTimeFormat().format(event.getBegin()), settings.getTimeFormat().format(event.getEnd()), true, false);
		}
	}
}
