package de.welnenor.android.calendar.core.services.api26;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.utility.Utility;

/**
 * The per-minute tick of services.HeartbeatService as an alarm, for API 26+ where background
 * services are limited: start() schedules one heartbeat broadcast to the widget provider just after
 * the next full minute, and the provider calls start() again when it arrives.
 */
public class HeartbeatService {

    private static final String ACTION_HEARTBEAT = "de.welnenor.android.calendar.action.HEARTBEAT_WIDGET_SERVICE";
    private static HeartbeatService instance;

    private final Context context;
    private final AlarmManager alarmMgr;

    private HeartbeatService(Context context) {
        this.context = context.getApplicationContext();
        this.alarmMgr = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    public static HeartbeatService getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new HeartbeatService(context);
        }
        return instance;
    }

    public void start() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Same 100 ms past the minute as the older service; a new alarm replaces a pending one.
        long triggerAt = SystemClock.elapsedRealtime() + Utility.millisUntilNextMinute() + 100;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmMgr.canScheduleExactAlarms()) {
            alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME, triggerAt, heartbeatIntent());
        } else {
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME, triggerAt, heartbeatIntent());
        }
    }

    public void stop() {
        alarmMgr.cancel(heartbeatIntent());
    }

    private PendingIntent heartbeatIntent() {
        Intent intent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
        intent.setAction(ACTION_HEARTBEAT);
        return PendingIntent.getBroadcast(context, 0, intent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
