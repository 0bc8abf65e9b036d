/*
 * Maps provider identifiers to fresh TaskSync instances. Both get overloads compare against the
 * toString() of each TASK_PROVIDER constant, and any other string throws IllegalArgumentException.
 * getAll builds the group that the periodic sync visits, creating new instances on every call.
 */
package de.welnenor.android.calendar.core.tasks;

import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.tasks.google.GoogleTaskSync;
import de.welnenor.android.calendar.core.tasks.microsoft.MicrosoftTaskSync;
import de.welnenor.android.calendar.core.tasks.ycw.YCWOfflineTaskSync;
import de.welnenor.android.calendar.core.tasks.ycw.YCWTaskSync;

import java.util.ArrayList;
import java.util.List;

public class TaskSyncFactory {

    /**
     * Get {@link TaskSync} implementation by {@link TaskContract.TASK_PROVIDER}
     */
    public static TaskSync get(TaskContract.TASK_PROVIDER taskProvider) {
        return get(taskProvider.toString());
    }

    /**
     * Get {@link TaskSync} implementation by provider string ({@link TaskContract.TASK_PROVIDER#toString()})
     */
    public static TaskSync get(String providerString) {
        // The constant's string is the receiver of equals, so a null providerString matches
        // nothing and ends in the IllegalArgumentException rather than a NullPointerException.
        if (TaskContract.TASK_PROVIDER.GOOGLE.toString().equals(providerString))
            return new GoogleTaskSync();
        else if (TaskContract.TASK_PROVIDER.MICROSOFT.toString().equals(providerString))
            return new MicrosoftTaskSync();
        else if (TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET.toString().equals(providerString))
            return new YCWTaskSync();
        else if (TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET_OFFLINE.toString().equals(providerString))
            return new YCWOfflineTaskSync();
        // When this runs inside an AsyncTaskBase subclass, the exception becomes REQUEST_FAILED
        // with this message as error details.
        throw new IllegalArgumentException("Unknown provider " + providerString);
    }

    /**
     * YCWOfflineTaskSync is not included here, so AsyncTaskSyncTaskData never visits it; it is
     * only reachable through get.
     */
    public static TaskSync[] getAll() {
        List<TaskSync> taskSyncs = new ArrayList<>();
        taskSyncs.add(new GoogleTaskSync());
        taskSyncs.add(new MicrosoftTaskSync());
        taskSyncs.add(new YCWTaskSync());
        return taskSyncs.toArray(new TaskSync[taskSyncs.size()]);
    }
}
