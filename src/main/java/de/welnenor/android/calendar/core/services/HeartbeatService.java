/*
 * Android service that triggers a widget update about once a minute by calling
 * CalendarBroadcastReceiver's onReceive directly with an empty Intent. onStartCommand schedules
 * the first run just after the next full minute, and each run schedules the next one 60 seconds
 * later on a main-looper Handler. onCreate puts the service in the foreground on Android 8.0 and
 * later with a notification. onDestroy clears every pending run from the handler, which ends the
 * chain.
 */
package de.welnenor.android.calendar.core.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import de.welnenor.android.calendar.core.CalendarBroadcastReceiver;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.utility.Utility;

public class HeartbeatService extends Service {
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra 100 ms makes the first run land just past the minute boundary.
        startRunner(Utility.millisUntilNextMinute() + 100);
        return super.onStartCommand(intent, flags, startId);
    }

    // Re-posts itself every minute and triggers a widget update each time
    protected final void startRunner(long delay) {
        // postAtTime counts in uptimeMillis, which pauses during deep sleep, so runs can arrive
        // late.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // Scheduled before the update, so the next tick comes 60 s after this run starts
                // rather than after the update finishes.
                startRunner(60000);
                CalendarBroadcastReceiver.getInstance().onReceive(HeartbeatService.this, new Intent());
            }
        }, SystemClock.uptimeMillis() + delay);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // A null token removes every callback and message, including the pending run.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        // On API 26 and later the service enters the foreground as soon as it is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground();
        }
        super.onCreate();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startForeground() {
        String NOTIFICATION_CHANNEL_ID = "HeartbeatService";

        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_my_calendar)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.foreground_service_description))
                .setContentIntent(pendingIntent)
                .build();

        startForeground(1338, notification);
    }
}
