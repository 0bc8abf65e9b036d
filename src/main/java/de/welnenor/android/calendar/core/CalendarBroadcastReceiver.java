/*
 * Singleton broadcast receiver that reacts to a custom calendar-data-changed action and to
 * screen-off, screen-on and user-present events. Screen off stops both heartbeat services, and
 * screen on restarts services and refreshes every widget. Unlocking schedules a delayed refresh of
 * the notification widget. The widget with id Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION gets
 * extra handling when its settings mark it as shown only on the lockscreen. Any other action,
 * including the custom one, ends in a refresh of all widgets.
 */
package de.welnenor.android.calendar.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import de.welnenor.android.calendar.core.contacts.ContactEventsAccessor;
import de.welnenor.android.calendar.core.services.HeartbeatService;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Date;

public class CalendarBroadcastReceiver extends BroadcastReceiver {
    private static CalendarBroadcastReceiver instance;
    public static String ACTION_CALENDAR_DATA_CHANGED = "calendar_data_changed";

    private CalendarBroadcastReceiver() {
    }

    /**
     * The instance is created lazily on the first call, and later calls return that same object.
     */
    public static CalendarBroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new CalendarBroadcastReceiver();
        }
        return instance;
    }

    /*
     * React if
     *  - calendar data changed
     *  - screen changed
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // A null action is mapped to "" so that the equals checks below cannot throw. It then
        // falls through to the final all-widgets broadcast.
        String intentAction = intent.getAction() != null ? intent.getAction() : "";

        // Contact events are reloaded before the refresh, and true is passed on to the final
        // broadcast. In the screen-on branch this flag is always false, so there only
        // Utility.isHuawei() decides.
        boolean updateAll = intentAction.equals(ACTION_CALENDAR_DATA_CHANGED);
        if (updateAll) {
            ContactEventsAccessor.getInstance(context).loadContactEvents();
        }
        if (intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
            //deactivate heartbeat services while the screen is off
            context.stopService(new Intent(context, HeartbeatService.class));
            de.welnenor.android.calendar.core.services.api26.HeartbeatService.getInstance(context).stop();

            //update notification widget on screen off if it is only shown on the lockscreen
            WidgetInstanceSettings settings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);
            if (settings.isWidgetNotificationOnlyOnLockscreen()) {
                // The next-update timestamp is set to the current time before the update broadcast
                // is sent.
                settings.setNextUpdateTimestampInMillis(new Date().getTime());
                Utility.broadcastUpdateWidget(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);
            }

            // Screen off skips the final all-widgets broadcast.
            return;
        } else if (intentAction.equals(Intent.ACTION_SCREEN_ON)) {
            Utility.startServices(context);
            Utility.invalidateCacheForHuawei();
            Utility.broadcastUpdateAllWidgets(context, Utility.isHuawei() || updateAll);
            return;
        } else if (intentAction.equals(Intent.ACTION_USER_PRESENT)) {
            WidgetInstanceSettings settings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);
            if (settings.isWidgetNotificationOnlyOnLockscreen()) {
                //update the notification widget shortly after unlocking
                Handler handler = new Handler(Looper.getMainLooper());
                // The update is posted on the main looper with a 100 ms delay rather than sent at
                // once.
                handler.postDelayed(() -> Utility.broadcastUpdateWidget(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION), 100);
            }
            return;
        }

        Utility.broadcastUpdateAllWidgets(context, updateAll);
    }
}
