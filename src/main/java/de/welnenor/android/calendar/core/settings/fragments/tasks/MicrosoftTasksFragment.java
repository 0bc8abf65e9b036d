/*
 * Connects the shared tasks settings screen to Microsoft To Do. Here, turning tasks on means
 * signing in through MicrosoftHelper.login rather than picking device accounts. A successful
 * sign-in stores the enabled flag and the username under TasksAccountsMicrosoft, then refreshes
 * the account list, the dependent settings and the task sync. An error or a cancel stores the flag
 * as false and turns the toggle back off. The one stored username is the only account, so the
 * available accounts, the selected accounts and the task-list query are all built from that value.
 */
package de.welnenor.android.calendar.core.settings.fragments.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.preference.MultiSelectListPreference;
import android.widget.Toast;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.MultiSelectValue;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.tasks.microsoft.MicrosoftHelper;
import de.welnenor.android.calendar.core.utility.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MicrosoftTasksFragment extends TasksFragment {

    @Override
    protected void prepare() {
        // getString needs the fragment to be attached, so prepare must run after attachment.
        taskEnabledSummary = getString(R.string.general_microsoft_tasks_enable_summary);
        tasksEnabledSetting = Settings.TasksEnabledMicrosoft;
        tasksListSetting = Settings.TasksListsMicrosoft;
        openOtherAppSetting = Settings.TasksOpenOtherAppMicrosoft;
        openOtherAppAppPackageSetting = Settings.TasksOpenOtherAppAppPackageMicrosoft;
        openOtherAppAppPackageDefaultApp = "com.microsoft.todos";
    }

    @Override
    protected void tasksEnableChanged(final android.content.Context context, Boolean enabled) {
        if(enabled) {
            // Sign-in needs an Activity. When getActivity returns null, API 23 and later fall back
            // to casting getContext; otherwise the change is dropped.
            Activity a = getActivity();
            if(a==null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    a = (Activity)getContext();
                }
                if(a==null){
                    // Returning here saves nothing and leaves the stored flag as it was.
                    return;
                }
            }
            try {
                final Activity activity = a;
                // The flag is saved as true only inside onSuccess, so a failed or cancelled
                // sign-in never leaves tasks stored as enabled.
                MicrosoftHelper.login(a, new AuthenticationCallback() {
                    @Override
                    public void onSuccess(IAuthenticationResult authenticationResult) {
                        // A result with no account saves nothing and leaves the toggle as it is.
                        if (authenticationResult.getAccount() != null) {
                            String username = authenticationResult.getAccount().getUsername();
                            // The flag and username are saved before the refresh calls, because
                            // getAvailableAccounts, getTasksLists and canSyncTasks read them back
                            // from SettingsManager.
                            SettingsManager.getInstance().save(context, appWidgetId, new SettingsManager.SimpleSetting(tasksEnabledSetting, "true"));
                            SettingsManager.getInstance().save(context, appWidgetId, new SettingsManager.SimpleSetting(Settings.TasksAccountsMicrosoft, username));

                            // Rebuilding the "tasks_accounts" preference picks up the new username
                            // as its only entry.
                            setAccountListPreferenceData((MultiSelectListPreference) findPreference("tasks_accounts"));
                            setupDependentSettings();
                            syncTasks();
                        }
                    }
                    @Override
                    public void onError(MsalException exception) {
                        Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
                        SettingsManager.getInstance().save(context, appWidgetId, new SettingsManager.SimpleSetting(tasksEnabledSetting, "false"));
                        // Storing false and flipping the toggle back keeps the UI in line with the
                        // stored value after a failed sign-in.
                        disableTaskEnabledTooge();
                    }
                    @Override
                    public void onCancel() {
                        SettingsManager.getInstance().save(context, appWidgetId, new SettingsManager.SimpleSetting(tasksEnabledSetting, "false"));
                        disableTaskEnabledTooge();
                    }
                });
            }catch(Exception e){
                // An exception thrown by login itself is only shown as a toast; the enabled flag
                // is not saved.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }else {
            // Disabling does not clear the stored username. It stores false, refreshes the account
            // list and passes false to setupDependentSettings.
            SettingsManager.getInstance().save(context, appWidgetId, new SettingsManager.SimpleSetting(tasksEnabledSetting, "false"));
            setAccountListPreferenceData((MultiSelectListPreference)findPreference("tasks_accounts"));
            setupDependentSettings(false);
        }
    }

    @Override
    protected boolean canSyncTasks() {
        boolean enabled = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, tasksEnabledSetting, String.valueOf(Constants.TASKS_ENABLED)));
        String selAccount = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksAccountsMicrosoft, "");
        // Sync needs both the enabled flag and a non-empty stored username.
        return enabled && !selAccount.isEmpty();
    }

    @Override
    protected boolean canEnableDependentTaskSettings(boolean canVisible) {
        // No account check is made here; the base class's visibility value is returned unchanged.
        return canVisible;
    }

    @Override
    protected List<? extends MultiSelectValue> getTasksLists(Context context){
        String selAccount = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksAccountsMicrosoft, "");

        // Task lists are requested for exactly the one stored username, even when it is "" before
        // any sign-in.
        return taskAccessor.getTaskLists(context, new ArrayList<>(Arrays.asList(selAccount)));
    }

    @Override
    String getSelectedAccountsString() {
        return SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksAccountsMicrosoft, "");
    }

    @Override
    Set<String> getSelectedAccounts() {
        String sel = getSelectedAccountsString();
        Set<String> tmp = new HashSet<>();
        // Always a one-element set holding the stored string, which may be "".
        tmp.add(sel);
        return tmp;
    }

    @Override
    protected List<String> getAvailableAccounts(Context context){
        String account = SettingsManager.getInstance().loadSetting(context, appWidgetId, Settings.TasksAccountsMicrosoft, "");
        List<String> tmp = new ArrayList<>();
        // Built from the same single value as getSelectedAccounts, so the account picker offers
        // exactly the signed-in account.
        tmp.add(account);
        return tmp;
    }
}
