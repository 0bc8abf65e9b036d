/*
 * Process-wide throttle for syncing task data. syncTaskData starts a sync for all widgets only
 * when the configured interval has passed since the last one, or when the last sync fell on
 * another day. It records the start time in settings so the throttle survives restarts.
 * updateSyncInterval rereads the interval and also clears the stored last sync time, so the next
 * call syncs. When the sync task reports OK, onTaskCompleted passes a calendar-data-changed intent
 * straight to the broadcast receiver instance.
 */
package de.welnenor.android.calendar.core.tasks.google;

import android.content.Context;
import android.content.Intent;

import de.welnenor.android.calendar.core.CalendarBroadcastReceiver;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TaskManager implements AsyncTaskCallback {

    private static TaskManager instance;

    @SuppressWarnings("FieldCanBeLocal")
    private Context context;
    /**
     * Holds milliseconds after updateSyncInterval when positive. A negative stored value stays
     * negative and turns syncing off, and zero lets every call sync.
     */
    private long syncInterval;
    private Date lastSync;

    private TaskManager(Context context) {

        this.context = context;
        final String storedLastSync = SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.TasksLastSyncDate, "-1");
        updateSyncInterval();
        // updateSyncInterval resets the stored last sync time, so the value read before it is
        // written back here; creating the singleton therefore keeps the persisted time.
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.TasksLastSyncDate, storedLastSync));
    }

    public static TaskManager getInstance(Context context) {

        if (instance == null) {
            instance = new TaskManager(context);
        }

        // The context is replaced on every call, so the most recent caller's context is the one
        // used afterwards.
        instance.context = context;
        return instance;
    }

    public void updateSyncInterval() {

        final String interval = SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.TasksSyncInterval, String.valueOf(Constants.TASKS_SYNC_INTERVAL));
        // Integer.valueOf throws NumberFormatException if the stored value is not a whole number.
        syncInterval = Integer.valueOf(interval);

        lastSync = null;
        //reset the last sync date
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.TasksLastSyncDate, "-1"));

        if (syncInterval > 0) {
            //saved values are in minutes, thats why this conversion here.
            syncInterval = TimeUnit.MINUTES.toMillis(syncInterval);
        }
    }

    /***
     * Use this method to potentially sync the task data.
     */
    public void syncTaskData(Context context) {

        this.context = context;

        if (syncInterval < 0) {
            //a negative interval disables syncing
            return;
        }

        if (lastSync == null) {
            Long lastSyncDate = Long.valueOf(SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.TasksLastSyncDate, "-1"));
            if (lastSyncDate != -1) {
                this.lastSync = new Date(lastSyncDate);
            }
        }

        int delayUpdate = 0;

        // Example with a 15-minute interval, which is 900000 ms: after a sync at time T, a call at
        // T + 600000 returns early because T - 5000 + 900000 is larger. A call from T + 895000 on
        // syncs, giving the 5-second tolerance. A last sync on another calendar day skips this
        // check and syncs with a delay of 5000.
        boolean lastSyncAsWrongDate = lastSync != null && !Utility.datesAreOnSameDay(lastSync, new Date());
        if (lastSyncAsWrongDate) {
            delayUpdate = 5000;
        }

        //allow a tolerance of 5 sec
        if (!lastSyncAsWrongDate && lastSync != null && (lastSync.getTime() - 5000 + syncInterval) > new Date().getTime()) {
            //not enough time has passed to request another sync of task data
            return;
        }

        // The time is recorded before the sync starts, so calls made in the meantime are throttled
        // even if that sync later fails or turns out not to be needed.
        this.lastSync = new Date();
        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.TasksLastSyncDate, String.valueOf(lastSync.getTime())));

        TaskAccessor taskAccessor = new TaskAccessor(context);
        taskAccessor.syncTasksForAllWidgets(context, this, delayUpdate);

    }

    /**
     * Called by the sync task started in syncTaskData, since this manager passes itself as the
     * callback.
     */
    @Override
    public void onTaskCompleted(AsyncTaskBase.TASK_TYPE taskType, AsyncTaskBase.TASK_RESULT result) {

        // Only OK triggers a refresh; NO_SYNC_REQUIRED and every other result leave the widgets
        // unchanged.
        if (result == AsyncTaskBase.TASK_RESULT.OK) {

            // Notify the receiver that the calendar data changed
            Intent in = new Intent();
            in.setAction(CalendarBroadcastReceiver.ACTION_CALENDAR_DATA_CHANGED);
            // onReceive is called directly on the receiver instance instead of sending a system
            // broadcast.
            CalendarBroadcastReceiver.getInstance().onReceive(context, in);
        }
    }
}
