/*
 * Keeps an inexact repeating alarm that sends an ACTION_REANIMATE broadcast to the widget provider
 * class from AppConfigurationProvider about every ten minutes. One instance keeps the context and
 * AlarmManager from the first getInstance call. start cancels any alarm this instance set earlier
 * and then sets a new one that first fires ten minutes later. stop cancels it.
 */
package de.welnenor.android.calendar.core.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.concurrent.TimeUnit;

public class ReanimationService {

    public static final String ACTION_REANIMATE = "de.welnenor.android.calendar.action.REANIMATE_WIDGET_SERVICE";
    private static ReanimationService instance;

    AlarmManager alarmMgr;
    PendingIntent alarmIntent = null;

    private Context context;

    private ReanimationService(Context context) {
        this.context = context;
        this.alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static ReanimationService getInstance(Context context) {
        if (instance == null) {
            instance = new ReanimationService(context);
        }
        return instance;
    }

    public void start() {
        stop();

        Intent intent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
        intent.setAction(ACTION_REANIMATE);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, Utility.enhanceFlag(0));

        // ELAPSED_REALTIME does not wake the device, so a due alarm waits until it is awake, and
        // the inexact timing lets the system batch deliveries.
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() +
                        TimeUnit.MINUTES.toMillis(10),
                TimeUnit.MINUTES.toMillis(10), alarmIntent);
    }

    public void stop() {
        // alarmIntent stays null until start has run, so calling stop before that does nothing.
        if (alarmMgr != null && alarmIntent != null) {
            alarmMgr.cancel(alarmIntent);
        }
    }
}
