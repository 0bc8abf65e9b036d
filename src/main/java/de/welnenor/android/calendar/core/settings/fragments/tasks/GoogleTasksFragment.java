/*
 * Connects the shared tasks settings screen to Google Tasks. prepare points the base class's
 * enable, account, list and open-other-app settings at the Google keys, and sets the default app
 * package. The overrides tell the base class whether tasks can sync, which device Google accounts
 * can be chosen and which task lists belong to them. Selected accounts are stored as a single
 * string under TasksAccounts and resolved against the device accounts through
 * Utility.resolveAccountNames. taskEnabledSummary is left null.
 */
package de.welnenor.android.calendar.core.settings.fragments.tasks;

import android.accounts.Account;
import android.content.Context;

import de.welnenor.android.calendar.core.settings.MultiSelectValue;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.tasks.google.AsyncTaskCallback;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GoogleTasksFragment extends TasksFragment implements AsyncTaskCallback{

    @Override
    protected void prepare() {
        tasksEnabledSetting = Settings.TasksEnabled;
        tasksAccountSetting = Settings.TasksAccounts;
        tasksListSetting = Settings.TasksLists;

        openOtherAppSetting = Settings.TasksOpenOtherApp;
        openOtherAppAppPackageSetting = Settings.TasksOpenOtherAppAppPackage;
        openOtherAppAppPackageDefaultApp = "com.google.android.apps.tasks";

        taskEnabledSummary = null;
    }

    @Override
    protected void tasksEnableChanged(android.content.Context context, Boolean newValue) {
        // The new value is saved before setupDependentSettings runs, so later reads through
        // SettingsManager, such as the one in canSyncTasks, see it instead of the old value.
        SettingsManager.getInstance().save(context, appWidgetId, new SettingsManager.SimpleSetting(tasksEnabledSetting, newValue.toString()));
        setupDependentSettings();
    }

    @Override
    protected boolean canSyncTasks() {
        // Both conditions are needed: the enabled flag, which falls back to
        // Constants.TASKS_ENABLED when unset, and a non-empty stored account string. The string is
        // not resolved here, so an account that has been removed from the device still counts.
        boolean canOpen = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, tasksEnabledSetting, String.valueOf(Constants.TASKS_ENABLED)));
        String selAccount = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksAccounts, "");
        return canOpen && !selAccount.isEmpty();
    }

    @Override
    protected boolean canEnableDependentTaskSettings(boolean canVisible) {
        String selAccounts = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksAccounts, "");
        // Unlike canSyncTasks, this resolves the stored names against the device, so it depends
        // only on whether at least one account still resolves; canVisible is ignored.
        boolean anyAccounts = !Utility.resolveAccountNames(context, Utility.stringToSet(selAccounts, "-1")).isEmpty();
        return anyAccounts;
    }

    @Override
    protected List<? extends MultiSelectValue> getTasksLists(Context context){
        List<String> selAccounts = new ArrayList<>();
        // Only the resolved account names, copied into a list, are passed to taskAccessor.
        selAccounts.addAll(Utility.resolveAccountNames(context, Utility.stringToSet(getSelectedAccountsString(), "-1")));

        return taskAccessor.getTaskLists(context, selAccounts);
    }

    @Override
    String getSelectedAccountsString() {
        return SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksAccounts, "");
    }

    @Override
    Set<String> getSelectedAccounts() {
        String selAccounts = getSelectedAccountsString();
        return Utility.resolveAccountNames(context, Utility.stringToSet(selAccounts, "-2"));
    }

    @Override
    protected List<String> getAvailableAccounts(Context context){
        // Each device Google account adds its name, in the order Utility.getGoogleAccounts returns
        // them.
        Account[] availableAccounts = Utility.getGoogleAccounts(context);
        List<String> s = new ArrayList<>();
        for (Account availableAccount : availableAccounts) {
            s.add(availableAccount.name);
        }
        return s;
    }
}
