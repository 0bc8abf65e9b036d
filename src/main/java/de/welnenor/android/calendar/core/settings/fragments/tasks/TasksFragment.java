/*
 * Builds and drives a widget's task settings screen. loadSettings fills the preferences from
 * SettingsManager for the current appWidgetId, onSettingChanged saves each edited preference and
 * refreshes the ones that depend on it, and onTaskCompleted reacts to finished syncs. Subclasses
 * must set the setting identifiers in prepare, which runs before any of them is read, and they
 * supply the accounts, the task lists and whether syncing and dependent settings are allowed. A
 * successful task list sync starts a task data sync, and a successful data sync may select every
 * list and rebuild the list picker.
 */
package de.welnenor.android.calendar.core.settings.fragments.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.widget.Toast;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.preferences.CustomMultiSelectPreference;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.purchase.InAppPurchaseManager;
import de.welnenor.android.calendar.core.purchase.PurchaseCallback;
import de.welnenor.android.calendar.core.settings.MultiSelectAdapter;
import de.welnenor.android.calendar.core.settings.MultiSelectValue;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.fragments.BasePreferenceFragment;
import de.welnenor.android.calendar.core.settings.identifier.SimpleSettingIdentifier;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskBase;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskCallback;
import de.welnenor.android.calendar.core.tasks.google.PreferenceLoadAppListAsyncTask;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;
import de.welnenor.android.calendar.core.tasks.google.TaskList;
import de.welnenor.android.calendar.core.tasks.google.TaskManager;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains all the task settings
 */
public abstract class TasksFragment extends BasePreferenceFragment implements AsyncTaskCallback {
	/**
	 * Identifiers are set by subclasses in prepare; openOtherAppSetting and
	 * openOtherAppAppPackageSetting may stay null, and the code checks for null before it uses
	 * them.
	 */
	SimpleSettingIdentifier tasksEnabledSetting;
	SimpleSettingIdentifier tasksAccountSetting;
	SimpleSettingIdentifier tasksListSetting;
	SimpleSettingIdentifier openOtherAppSetting;
	SimpleSettingIdentifier openOtherAppAppPackageSetting;
	/**
	 * Package used when nothing is saved under openOtherAppAppPackageSetting.
	 */
	String openOtherAppAppPackageDefaultApp;

	/**
	 * When not null, loadSettings shows this as the summary of whichever enabled toggle exists.
	 */
	String taskEnabledSummary;

	/**
	 * Shared accessor that starts syncs with this fragment as callback and reads task lists for
	 * the list picker.
	 */
	TaskAccessor taskAccessor = new TaskAccessor(context);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Deliberately empty: no instance state is saved
	}

	/**
	 * Only a successful return from the task access request syncs tasks, and only for this widget;
	 * every other result goes to the base class alone.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TaskAccessor.REQUEST_TASK_ACCESS && resultCode == Activity.RESULT_OK) {
			taskAccessor.syncTasks(getActivity(), this, new int[]{appWidgetId});
			setSettingsChanged(true);
		}
	}

	protected abstract void prepare();

	/**
	 * Unchecks the toggle in the UI without saving anything; it does nothing when a subclass has
	 * removed the preference.
	 */
	public void disableTaskEnabledTooge() {
		final SwitchPreference pref = (SwitchPreference) findPreference("tasks_enabled");

		if (pref == null)
			return;

		pref.setChecked(false);
	}

	protected abstract void tasksEnableChanged(Context context, Boolean newVal);

	/**
	 * Dispatches on the preference key, and most branches save under appWidgetId; branches that
	 * set saved to false have already saved and rebuilt their preference themselves before the
	 * base call.
	 */
	@Override
	public void onSettingChanged(String key, final Preference pref, Object newValue, boolean saved) {
		if (pref.getKey().equals("tasks_enabled")) {
			tasksEnableChanged(pref.getContext(), Boolean.valueOf(newValue.toString()));
		} else if (pref.getKey().equals("tasks_accounts")) {
			if (tasksAccountSetting != null) {
				// Account names are stored hashed, while the preference keeps the raw names for
				// display.
				Set<String> accountNames = (Set<String>) newValue;
				SettingsManager.getInstance().save(pref.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.TasksAccounts, Utility.setToString(Utility.hashAccountNames(accountNames))));
				MultiSelectListPreference contactSourcePref = (MultiSelectListPreference) pref;
				contactSourcePref.setValues(accountNames);
				pref.setSummary(Utility.setToString(contactSourcePref.getValues(), ""));
			}
			// A change of accounts re-evaluates which preferences are enabled and starts a full
			// sync, which canSyncTasks can veto.
			setupDependentSettings();
			syncTasks();
			saved = false;
		} else if (pref.getKey().equals("tasks_only_with_due_date")) {
			SettingsManager.getInstance().save(pref.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.TasksOnlyWithDueDate, newValue.toString()));
		} else if (pref.getKey().equals("tasks_lists")) {
			CustomMultiSelectPreference customPref = (CustomMultiSelectPreference) pref;
			Set<String> selectedItems = (Set<String>) newValue;
			// The selected list ids go under the subclass's tasksListSetting, so every variant
			// keeps its own selection.
			SettingsManager.getInstance().save(pref.getContext(), appWidgetId, new SettingsManager.SimpleSetting(tasksListSetting, Utility.setToString(selectedItems)));
			customPref.setValues(selectedItems);
			pref.setSummary(customPref.getSummary());
			saved = false;
		} else if (pref.getKey().equals("tasks_open_other_app")) {
			SettingsManager.getInstance().save(pref.getContext(), appWidgetId, new SettingsManager.SimpleSetting(openOtherAppSetting, newValue.toString()));
			// Relies on the save above, because the boolean overload re-reads the saved flag to
			// enable or disable the package picker.
			setupTaskAppPreference(true);
		} else if (pref.getKey().equals("tasks_open_other_app_package")) {
			SettingsManager.getInstance().save(pref.getContext(), appWidgetId, new SettingsManager.SimpleSetting(openOtherAppAppPackageSetting, newValue.toString()));
			// The String overload takes the new package directly, so the summary does not depend
			// on reading the value back.
			setupTaskAppPreference(newValue.toString());
		} else if (pref.getKey().equals("tasks_sync_interval")) {
			// Stored under GENERAL_SETTINGS rather than appWidgetId, so the interval is shared by
			// all widgets; TaskManager then reschedules from the saved value.
			SettingsManager.getInstance().save(pref.getContext(), Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.TasksSyncInterval, newValue.toString()));
			ListPreference list = (ListPreference) pref;
			list.setValue(newValue.toString());
			TaskManager.getInstance(context).updateSyncInterval();
			setupSyncSummary();
			saved = false;
		} else if (pref.getKey().equals("tasks_sync_button_show")) {
			SettingsManager.getInstance().save(pref.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.TasksSyncButtonShow, newValue.toString()));
		} else if (pref.getKey().equals("tasks_source_color")) {
			SettingsManager.getInstance().saveAsLayoutProperty(pref.getContext(), appWidgetId, new SettingsManager.SimpleSetting(Settings.TasksSourceColor, newValue.toString()));
		}
		super.onSettingChanged(key, pref, newValue, saved);
	}

	protected abstract boolean canSyncTasks();

	/**
	 * Does nothing when the subclass disallows syncing; otherwise it clears this widget's settings
	 * in SettingsManager, shows a toast and syncs all tasks, reporting back through
	 * onTaskCompleted.
	 */
	protected void syncTasks() {
		if (!canSyncTasks())
			return;
		SettingsManager.getInstance().clearSettings(appWidgetId);
		Toast.makeText(getActivity(), getActivity().getString(R.string.message_sync_task_data_started), Toast.LENGTH_LONG).show();
		taskAccessor.syncAllTasks(getActivity(), this, new int[]{appWidgetId});
	}

	protected abstract boolean canEnableDependentTaskSettings(boolean tasksEnabled);

	protected void setupDependentSettings() {
		// Uses the saved enabled flag, defaulting to Constants.TASKS_ENABLED, not the access check
		// that loadSettings applies.
		setupDependentSettings(Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, tasksEnabledSetting, String.valueOf(Constants.TASKS_ENABLED))));
	}

	/**
	 * Acts only when force is true and openOtherAppSetting is set, so a call with false changes
	 * nothing.
	 */
	private void setupTaskAppPreference(boolean force) {
		if (force && openOtherAppSetting != null) {
			boolean openOtherApp = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, openOtherAppSetting, "false"));
			Preference target = findPreference("tasks_open_other_app_package");
			if (target != null) {
				target.setEnabled(openOtherApp);
			}
		}
	}

	/**
	 * Every listed key is enabled only when tasks are on and the subclass allows it; the accounts
	 * picker depends on the toggle alone, and keys a subclass deleted are skipped.
	 */
	protected void setupDependentSettings(boolean tasksEnabled) {
		boolean availbale = canEnableDependentTaskSettings(tasksEnabled);
		String[] keys = {"tasks_only_with_due_date", "tasks_source_color", "tasks_sync_interval", "tasks_lists", "sync_tasks", "add_event_action", "tasks_sync_button_show", "tasks_open_other_app", "tasks_open_other_app_package"};

		for (String k : Arrays.asList(keys)) {
			Preference target = findPreference(k);
			if (target != null) {
				target.setEnabled(tasksEnabled && availbale);
			}
		}

		Preference target = findPreference("tasks_accounts");
		if (target != null) {
			target.setEnabled(tasksEnabled);
		}

		// Runs after the loop, so the package picker follows the open-other-app flag: with tasks
		// on and the flag false, the loop enables it and this call disables it again. With tasks
		// off it stays disabled.
		if (tasksEnabled) {
			setupTaskAppPreference(tasksEnabled);
		}
	}

	@Override
	public void initSettings() {
		// The XML has to be inflated before loadSettings, because every step there looks
		// preferences up by key.
		addPreferencesFromResource(R.xml.tasks_settings);
		loadSettings();
	}

	protected abstract List<? extends MultiSelectValue> getTasksLists(Context context);

	/**
	 * The list value must parse as an integer. A positive value such as "60" gives the prefix, a
	 * space and the entry; zero or less shows the entry alone. Both cases then get the info text
	 * in parentheses on a new line.
	 */
	private void setupSyncSummary() {
		ListPreference syncInterval = (ListPreference) findPreference("tasks_sync_interval");
		if (syncInterval != null) {

			if (Integer.valueOf(syncInterval.getValue()) > 0) {
				syncInterval.setSummary(syncInterval.getContext().getString(R.string.preference_sync_interval_prefix) + " " + syncInterval.getEntry());
			} else {
				syncInterval.setSummary(syncInterval.getEntry());
			}
			syncInterval.setSummary(syncInterval.getSummary() + "\n(" + syncInterval.getContext().getString(R.string.preference_sync_interval_info) + ")");
		}
	}

	/**
	 * Removes only preferences that sit directly in the task_settings category, and does nothing
	 * if either lookup fails.
	 */
	protected void deleteSetting(String preferenceKey) {
		PreferenceCategory cat = (PreferenceCategory) findPreference("task_settings");
		Preference pref = findPreference(preferenceKey);
		if (cat != null && pref != null) {
			cat.removePreference(pref);
		}
	}

	@Override
	public void loadSettings() {
		// Must come first, since the loads below read the identifiers that prepare sets.
		prepare();

		// The effective flag stays false unless the task access check below passes, whatever value
		// is saved.
		Boolean tasksEnabled = Boolean.FALSE;
		// The accounts picker starts disabled with an empty summary; setupDependentSettings
		// re-enables it when tasks are on.
		disableAccountsWithSummary("");

		String tasksEnabledString = SettingsManager.getInstance().loadSetting(context, appWidgetId, tasksEnabledSetting, String.valueOf(Constants.TASKS_ENABLED));
		Boolean tasksEnabledSaved = Boolean.valueOf(tasksEnabledString);
		String tasksListsString = SettingsManager.getInstance().loadSetting(context, appWidgetId, tasksListSetting, "");

		Boolean onlyWithDueDate = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksOnlyWithDueDate, "false"));

		Boolean openOtherApp = false;
		if (openOtherAppSetting != null) {
			openOtherApp = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, openOtherAppSetting, "false"));
		}

		if (this.taskEnabledSummary != null) {
			Preference prefTasksEnabled = findPreference("tasks_enabled");
			// Depending on the layout, the toggle exists under one of these two keys.
			if (prefTasksEnabled == null) {
				prefTasksEnabled = findPreference("tasks_enabled_noactivate");
			}
			if (prefTasksEnabled != null) {
				prefTasksEnabled.setSummary(this.taskEnabledSummary);
			}
		}

		String addEventAction = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.AddEventAction, "0");

		final String syncInterval = SettingsManager.getInstance().loadSetting(context, Constants.GENERAL_SETTINGS, Settings.TasksSyncInterval, String.valueOf(Constants.TASKS_SYNC_INTERVAL));

		int contactsDefaultColor = Integer.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksSourceColor, String.valueOf(Constants.CONTACT_EVENTS_SOURCE_COLOR)));

		Boolean syncButtonShow = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksSyncButtonShow, "false"));

		// Null selects the String overload, which loads the saved package or the default and shows
		// that app's label.
		setupTaskAppPreference(null);

		if (!Utility.hasTaskAccess(getActivity())) {
			// Free versions and subscribers get the placeholder with no click action; only a pro
			// version without a subscription gets a purchase listener and a price lookup.
			if (!Utility.isProVersion(context, appWidgetId) || Utility.hasProSubscription(context)) {
				removePlaceholderPreferences((PreferenceGroup) findPreference("task_settings"), findPreference("tasks_enabled"), false, new Integer(R.string.general_google_tasks_subscription_required), null);
			} else {
				removePlaceholderPreferences((PreferenceGroup) findPreference("task_settings"), findPreference("tasks_enabled"), false, new Integer(R.string.general_google_tasks_subscription_required), new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						new InAppPurchaseManager().requestPurchase(getActivity(), InAppProduct.TaskIntegration, new PurchaseCallback() {
							@Override
							public void callback(int result, String price) {

							}

							@Override
							public void callback(int result, int resultCode) {
								// A resultCode of 1 counts as a completed purchase: the settings
								// cache is cleared and the app restarts on this widget's settings
								// screen.
								if (resultCode == 1) {
									SettingsManager.getInstance().clearSettingsCache();
									Utility.restartApp(getActivity(), AppConfigurationProvider.get().getWidgetSettingsClass(), appWidgetId);
								}
							}
						});
						return false;
					}
				});
				// The price only goes into the summary when that summary has exactly two lines.
				// For example, "A\nB" with price "1,99" becomes "A (1,99)\nB", and the update is
				// posted to the main looper.
				new InAppPurchaseManager().getPrice(getActivity(), InAppProduct.TaskIntegration, new PurchaseCallback() {
					@Override
					public void callback(int result, String price) {
						if (price != null && !price.isEmpty()) {
							final Preference pref = findPreference("tasks_enabled_noactivate");

							if (pref != null) {
								String summary = pref.getSummary().toString();
								String[] lines = summary.split("\n");
								if (lines.length == 2) {
									final String newSummary = lines[0] + " (" + price + ")\n" + lines[1];

									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											try {
												pref.setSummary(newSummary);
											} catch (Exception e) {
											}
										}
									});
								}
							}
						}
					}

					@Override
					public void callback(int result, int resultCode) {

					}
				});
			}
		} else {
			// Only with task access does the saved value become the effective one.
			tasksEnabled = tasksEnabledSaved;
		}

		// Enabled states are settled before settingsHelper binds the values below.
		setupDependentSettings(tasksEnabled);

		// The list of installed apps for the package picker is loaded asynchronously.
		PreferenceLoadAppListAsyncTask task = new PreferenceLoadAppListAsyncTask(context, (ListPreference) findPreference("tasks_open_other_app_package"));
		task.execute();


		settingsHelper.preference("tasks_open_other_app_package");
		settingsHelper.checkbox("tasks_only_with_due_date", onlyWithDueDate);
		settingsHelper.checkbox("tasks_open_other_app", openOtherApp);
		settingsHelper.checkbox("tasks_sync_button_show", syncButtonShow);
		settingsHelper.listWithValueAsSummary("add_event_action", addEventAction);


		settingsHelper.colorPicker("tasks_source_color", contactsDefaultColor);

		settingsHelper.listWithValueAsSummary("tasks_sync_interval", syncInterval);
		setupSyncSummary();

		// Receives the effective flag, so without task access the toggle shows off even if it was
		// saved as on.
		settingsHelper.checkbox("tasks_enabled", tasksEnabled);

		getListener().setupContactEventsProperties(tasksEnabled);


		//tasks
		settingsHelper.preference("tasks_accounts");
		setAccountListPreferenceData((MultiSelectListPreference) findPreference("tasks_accounts"));

		final Preference pref1 = findPreference("sync_tasks");
		if (pref1 != null) {
			// A manual sync first rebuilds the list picker from the saved selection, then starts
			// the sync.
			pref1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					setupTaskLists();
					syncTasks();
					return false;
				}
			});
		}
		// Uses the selection read at the start of this method.
		setupTaskLists(tasksListsString);

		// Runs last, so the hint follows any summary that settingsHelper has set.
		addCommonSettingHint();

	}

	/**
	 * Adds the hint on a new line after an existing summary, or uses it alone when a preference
	 * has no summary.
	 */
	private void addCommonSettingHint() {
		String keys[] = {"tasks_source_color", "add_event_action", "tasks_only_with_due_date", "tasks_sync_button_show"};

		for (int i = 0; i < keys.length; i++) {
			Preference target = findPreference(keys[i]);
			if (target != null) {
				if (target.getSummary() != null) {
					target.setSummary(target.getSummary() + "\n(" + getActivity().getString(R.string.tasks_common_setting_hint) + ")");
				} else {
					target.setSummary("(" + getActivity().getString(R.string.tasks_common_setting_hint) + ")");
				}
			}
		}
	}

	public void disableAccountsWithSummary(String newSummary) {
		Preference pref = findPreference("tasks_accounts");
		if (pref == null)
			return;

		pref.setSummary(newSummary);
		pref.setEnabled(false);
	}

	/**
	 * Null means the saved package is used; without openOtherAppAppPackageSetting the method
	 * returns early. An empty name or a package that is not installed leaves the summary empty.
	 */
	private void setupTaskAppPreference(String appPackageTarget) {
		if (appPackageTarget == null) {
			if (openOtherAppAppPackageSetting != null) {
				appPackageTarget = SettingsManager.getInstance().loadSetting(context, appWidgetId, openOtherAppAppPackageSetting, openOtherAppAppPackageDefaultApp);
			} else {
				return;
			}
		}

		String summary = "";
		PackageManager pm = context.getPackageManager();
		if (pm != null && !"".equals(appPackageTarget)) {
			try {
				CharSequence nonLocalisedLabel = pm.getApplicationLabel(pm.getApplicationInfo(appPackageTarget, PackageManager.GET_META_DATA));
				summary = nonLocalisedLabel.toString();
			} catch (PackageManager.NameNotFoundException ex) {
			}
		}

		Preference pref = findPreference("tasks_open_other_app_package");
		if (pref != null) {
			pref.setSummary(summary);
		}
	}

	protected void setupTaskLists() {
		setupTaskLists(SettingsManager.getInstance().loadSetting(context, appWidgetId, tasksListSetting, ""));
	}

	/**
	 * Rebuilds the picker's choices from getTasksLists, then its selection, adapter and summary;
	 * it returns early when the subclass has removed the picker.
	 */
	protected void setupTaskLists(String listIdString) {
		CustomMultiSelectPreference list = (CustomMultiSelectPreference) findPreference("tasks_lists");
		if (list == null)
			return;

		settingsHelper.preference("tasks_lists");
		Activity activity = getActivity();
		List<? extends MultiSelectValue> tasksLists = getTasksLists(activity);
		list.setAvailableValues((List) tasksLists);


		Set<String> selectedItems = new HashSet<>();
		selectedItems.addAll(Utility.stringToSet(listIdString, "-1"));

		// An empty parsed selection marks every available list as selected in the picker only;
		// nothing is saved here.
		if (!selectedItems.isEmpty()) {
			list.setValues(selectedItems);
		} else {
			for (MultiSelectValue item : tasksLists) {
				selectedItems.add(item.getKey());
			}
			list.setValues(selectedItems);
		}
		list.setAdapter(new MultiSelectAdapter<>(activity, R.layout.preference_multi_select_listview_listitem, R.id.text1, (List) tasksLists, list.getSelectedItems()));
		list.setSummary(list.getSummary());
	}

	abstract Set<String> getSelectedAccounts();

	abstract String getSelectedAccountsString();

	/**
	 * Entries and entry values are both the raw account names. The markers "-1" and "-2" are
	 * removed from the set that getValues returns before the summary is built.
	 */
	protected void setAccountListPreferenceData(MultiSelectListPreference lp) {
		if (lp == null)
			return;

		List<String> accountNames = getAvailableAccounts(getActivity());
		Set<String> selectedItems = getSelectedAccounts();
		CharSequence[] entries = accountNames.toArray(new CharSequence[accountNames.size()]);
		CharSequence[] entryValues = accountNames.toArray(new CharSequence[accountNames.size()]);
		lp.setEntries(entries);
		lp.setEntryValues(entryValues);
		lp.setValues(selectedItems);
		Set<String> values = lp.getValues();
		values.remove("-1");
		values.remove("-2");
		lp.setSummary(Utility.setToString(lp.getValues(), ""));
	}

	protected abstract List<String> getAvailableAccounts(Context context);

	@Override
	public void onTaskCompleted(AsyncTaskBase.TASK_TYPE taskType, AsyncTaskBase.TASK_RESULT taskResult) {
		// After task lists sync, the list picker is rebuilt and a task data sync follows with this
		// fragment as callback.
		if (taskType == AsyncTaskBase.TASK_TYPE.SYNC_TASKLISTS && taskResult == AsyncTaskBase.TASK_RESULT.OK) {
			setupTaskLists();

			taskAccessor.syncTasks(getActivity(), this, new int[]{appWidgetId});
			setSettingsChanged(true);
		} else if (taskType == AsyncTaskBase.TASK_TYPE.SYNC_TASK_DATA && taskResult == AsyncTaskBase.TASK_RESULT.OK) {
			selectAllListsByDefault();
			setupTaskLists();
			setSettingsChanged(true);
			Toast.makeText(getActivity(), getActivity().getString(R.string.message_sync_task_data_completed), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Acts only while the saved selection is "-1", which is also the default when nothing is
	 * saved. It then saves the ids of all lists for the selected accounts and leaves an existing
	 * selection untouched.
	 */
	protected void selectAllListsByDefault() {
		String selection = SettingsManager.getInstance().loadSetting(context, appWidgetId, tasksListSetting, "-1");

		if (selection.equals("-1")) {
			List<String> accounts = new ArrayList<>();
			accounts.addAll(getSelectedAccounts());
			List<TaskList> lists = taskAccessor.getTaskLists(getActivity(), accounts);
			Set<String> listIds = new HashSet<>();
			for (TaskList l : lists) {
				listIds.add(l.getTaskListId());
			}

			SettingsManager.getInstance().save(getActivity(), appWidgetId, new SettingsManager.SimpleSetting(tasksListSetting, Utility.setToString(listIds)));
		}
	}
}
