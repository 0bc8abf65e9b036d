/*
 * Watches for content changes and turns each one into a direct onReceive call on the
 * CalendarBroadcastReceiver singleton with ACTION_CALENDAR_DATA_CHANGED, then stores the time in
 * lastSync. Both onChange overloads take this path; the Uri is not used.
 */
package de.welnenor.android.calendar.core.calendar;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import de.welnenor.android.calendar.core.CalendarBroadcastReceiver;

import java.util.Date;

public class CalendarObserver extends ContentObserver {

    private static CalendarObserver instance;
    private Context context;
    Date lastSync = new Date();

    private CalendarObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    /**
     * The handler and context of the first call are kept; later calls return the same instance and
     * ignore their arguments.
     */
    public static CalendarObserver getInstance(Handler handler, Context context) {
        if (instance == null) {
            instance = new CalendarObserver(handler, context);
        }
        return instance;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(CalendarBroadcastReceiver.ACTION_CALENDAR_DATA_CHANGED);
        // onReceive is called directly in this process instead of sending a broadcast.
        CalendarBroadcastReceiver.getInstance().onReceive(context, intent);
        lastSync = new Date();
    }


}
