/*
 * Offline task settings that work with the app's local task list instead of a synced account.
 * prepare removes the sync, account, list and app-opening preferences and points the enabled and
 * list settings at offline identifiers. The only account is the app name, syncing is never
 * allowed, and the remaining preferences follow the toggle. Turning the toggle on or off saves the
 * flag, stores the app name as the list selection and persists the local task list.
 */
package de.welnenor.android.calendar.core.settings.fragments.tasks;

import android.content.Context;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.settings.MultiSelectValue;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YCWOfflineTasksFragment extends TasksFragment {
	/**
	 * Built in prepare from the app name and a localized suffix; it is the persisted list's name
	 * and the filter passed to getTaskLists.
	 */
	String tasklistName;

	@Override
	protected void prepare() {
		tasklistName = context.getString(R.string.app_name) + " (" + context.getString(R.string.general_ycw_local_tasklist_name) + ")";
		this.taskEnabledSummary = getString(R.string.general_ycw_tasks_enable_summary);
		this.tasksEnabledSetting = Settings.TasksEnabledYCWOffline;
		this.tasksListSetting = Settings.TasksListsYCWOffline;
		// Each removal relies on the preference sitting in the task_settings category.
		deleteSetting("tasks_lists");
		deleteSetting("tasks_accounts");
		deleteSetting("tasks_open_other_app");
		deleteSetting("tasks_open_other_app_package");
		deleteSetting("tasks_only_with_due_date");
		deleteSetting("tasks_sync_interval");
		deleteSetting("tasks_sync_button_show");
		deleteSetting("sync_tasks");

	}

	@Override
	protected void tasksEnableChanged(Context context, Boolean newVal) {
		SettingsManager.getInstance().save(context, appWidgetId, new SettingsManager.SimpleSetting(tasksEnabledSetting, newVal.toString()));
		// The stored selection is the app name rather than a list id.
		SettingsManager.getInstance().save(context, appWidgetId, new SettingsManager.SimpleSetting(Settings.TasksListsYCWOffline, context.getString(R.string.app_name)));

		//Make sure the local tasklist is created
		try {
			TaskContract.TASK_PROVIDER provider = TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET_OFFLINE;
			TaskContract.persistTaskList(context, provider.toString(), provider.toString(), context.getString(R.string.app_name), tasklistName);
		} catch (Exception e) {
		}

		// Refreshes the enabled state of the preferences that are left.
		setupDependentSettings(newVal);
	}

	@Override
	protected boolean canSyncTasks() {
		// Returning false makes every syncTasks call a no-op here.
		return false;
	}

	@Override
	protected boolean canEnableDependentTaskSettings(boolean tasksEnabled) {
		// The remaining preferences follow the toggle alone.
		return tasksEnabled;
	}


	@Override
	protected List<? extends MultiSelectValue> getTasksLists(Context context) {
		// Lists are looked up by tasklistName, while getSelectedAccounts returns the app name.
		return taskAccessor.getTaskLists(context, new ArrayList<>(Arrays.asList(tasklistName)));
	}

	@Override
	String getSelectedAccountsString() {
		return context.getString(R.string.app_name);
	}

	@Override
	Set<String> getSelectedAccounts() {
		Set<String> items = new HashSet<>();
		items.add(getSelectedAccountsString());
		return items;
	}

	@Override
	protected List<String> getAvailableAccounts(Context context) {
		return new ArrayList<>(Arrays.asList(context.getString(R.string.app_name)));
	}
}
