/*
 * Drives the offline task list from its settings fragment through TaskAccessor: turning tasks on
 * gives a list under the source name ycw-offline whose id is the app name, a task added there is
 * returned by getEvents, and once it is completed it no longer is. No task server URL is set here,
 * so the flow runs only against local storage.
 */
package de.welnenor.android.calendar.core.settings.fragments.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class YCWOfflineTasksFragmentTest {

    @Test
    public void offlineListKeepsTasksWithoutAnyServer() throws Exception { // no stand-in runs
        // AsyncTask bodies run inline on the calling thread; work posted back to the main thread
        // still waits for the looper idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WidgetHost.place(activity.getApplication(), 7);
        YCWOfflineTasksFragment fragment = new YCWOfflineTasksFragment();
        Bundle args = new Bundle();
        // Ties the fragment to widget 7, the id placed just above.
        args.putInt("appWidgetId", 7);
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.tasksEnableChanged(activity, true); // the "tasks_enabled" switch turned on
        TaskAccessor accessor = new TaskAccessor(activity);
        String listId = activity.getString(R.string.app_name);
        // The offline source's lists are looked up by the name ycw-offline, and the first one's id
        // must equal the app name string.
        assertEquals(listId, accessor.getTaskLists(activity, Collections.singletonList("ycw-offline")).get(0).getTaskListId());

        // As the widget's popup adds and completes a task.
        accessor.addTask("ycw-offline", "ycw-offline", "Buy milk", null, listId);
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> lists = Collections.singleton(listId);
        // getEvents reads widget 7's general settings and returns tasks only from the named lists.
        TaskEvent[] shown = accessor.getEvents(new CalendarSettingsGeneral(activity, 7), lists).toArray(new TaskEvent[0]);
        assertEquals("Buy milk", shown[0].getRawTitle());

        accessor.completeTask("ycw-offline", shown[0].getTaskId(), listId);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty result shows that completed tasks are left out of the widget's events.
        assertTrue(accessor.getEvents(new CalendarSettingsGeneral(activity, 7), lists).isEmpty());
    }
}
