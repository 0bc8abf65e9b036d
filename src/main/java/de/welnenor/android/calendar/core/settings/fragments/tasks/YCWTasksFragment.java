/*
 * Lets the user turn on tasks from the widget's own task provider, signing in through Google
 * one-tap before tasks count as enabled. prepare points the inherited summary and setting keys at
 * this provider and removes the account and open-other-app preferences. Switching tasks on calls
 * startLogin; the sign-in result comes back to onActivityResult, which hands a Google ID token to
 * TokenFetcherYCW and stores the flag as "true". A later TOKEN_FETCH_RESULT with result code 1
 * triggers syncTasks. Switching off, or failing to start sign-in, stores "false" and disables the
 * dependent settings.
 */
package de.welnenor.android.calendar.core.settings.fragments.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.preference.MultiSelectListPreference;
import android.widget.Toast;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.database.TaskContract;
import de.welnenor.android.calendar.core.settings.MultiSelectValue;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.tasks.ycw.TokenFetcherYCW;
import de.welnenor.android.calendar.core.utility.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YCWTasksFragment extends TasksFragment {

    /**
     * Request code checked in onActivityResult; only together with result code 1 does it start
     * syncTasks.
     */
    public static final int TOKEN_FETCH_RESULT = 1221;
    /**
     * Request code given to the sign-in intent in startLogin and matched in onActivityResult to
     * pick out the sign-in result.
     */
    private final int GOOGLE_LOGIN = 1211;
    /**
     * Set in startLogin and read in onActivityResult to decode the credential, so a sign-in result
     * is only handled after startLogin has run on this instance.
     */
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;

    @Override
    protected void prepare() {
        taskEnabledSummary = getString(R.string.general_ycw_tasks_enable_summary);

        tasksEnabledSetting = Settings.TasksEnabledYCW;
        tasksListSetting = Settings.TasksListsYCW;

        // The account picker and the open-other-app preferences are removed by key, since the
        // account list is fixed to one provider.
        deleteSetting("tasks_accounts");
        deleteSetting("tasks_open_other_app");
        deleteSetting("tasks_open_other_app_package");
    }

    @Override
    protected void tasksEnableChanged(Context context, Boolean newValue) {
        // Enabling saves nothing here; the flag becomes "true" only once sign-in returns a token
        // in onActivityResult.
        if (newValue) {
            startLogin();
        } else {
            SettingsManager.getInstance().save(getActivity(), appWidgetId, new SettingsManager.SimpleSetting(tasksEnabledSetting, "false"));
            setAccountListPreferenceData((MultiSelectListPreference) findPreference("tasks_accounts"));
            setupDependentSettings(false);
        }
    }

    @Override
    protected boolean canSyncTasks() {
        // The default is Constants.TASKS_ENABLED as a string; Boolean.valueOf gives true only for
        // "true" in any letter case, so any other stored text reads as false.
        return Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, appWidgetId, tasksEnabledSetting, String.valueOf(Constants.TASKS_ENABLED)));
    }

    @Override
    protected List<? extends MultiSelectValue> getTasksLists(Context context) {
        // Task lists are queried for this one provider name only.
        return taskAccessor.getTaskLists(context, new ArrayList<String>(Arrays.asList(new String[]{TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET.toString()})));
    }

    @Override
    String getSelectedAccountsString() {
        return TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET.toString();
    }

    @Override
    Set<String> getSelectedAccounts() {
        // A one-element set holding the same fixed provider name as getSelectedAccountsString.
        Set<String> values = new HashSet<String>();
        values.add(getSelectedAccountsString());
        return values;
    }

    @Override
    protected List<String> getAvailableAccounts(Context context) {
        return new ArrayList<String>(Arrays.asList(new String[]{TaskContract.TASK_PROVIDER.YOUR_CALENDAR_WIDGET.toString()}));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLE_LOGIN) {
            try {
                // getSignInCredentialFromIntent throws if the intent holds no credential; the
                // catch below shows the message as a toast.
                SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                String idToken = credential.getGoogleIdToken();
                // Without an ID token nothing is saved, so the stored flag keeps its earlier
                // value.
                if (idToken != null) {
                    TokenFetcherYCW tokenFetcher = new TokenFetcherYCW(getActivity(), this);
                    tokenFetcher.execute(idToken);
                    // The flag is saved right after execute is called, not when the token fetch
                    // reports back through TOKEN_FETCH_RESULT.
                    SettingsManager.getInstance().save(getActivity(), appWidgetId, new SettingsManager.SimpleSetting(tasksEnabledSetting, "true"));
                    setupDependentSettings(true);
                }
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            // Returning here keeps the sign-in result from reaching the superclass handler.
            return;
        } else if (requestCode == TOKEN_FETCH_RESULT && resultCode == 1) {
            syncTasks();

        }
        // Every other request code, and TOKEN_FETCH_RESULT with a result code other than 1, goes
        // to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startLogin() {
        oneTapClient = Identity.getSignInClient(getActivity());
        // The request offers saved passwords and Google ID tokens for the configured server client
        // ID. It lists every account on the device, not only ones already authorized, and never
        // auto-selects.
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(getString(R.string.idp_client_id))
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(false)
                .build();

        // Both listeners are bound to the activity; on success the returned pending intent is
        // launched with GOOGLE_LOGIN as its request code.
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            getActivity().startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), GOOGLE_LOGIN,
                                    null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            // ignored
                        }
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Sign-in could not be started, so keep the tasks disabled
                        SettingsManager.getInstance().save(getActivity(), appWidgetId, new SettingsManager.SimpleSetting(tasksEnabledSetting, "false"));
                        setupDependentSettings(false);
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected boolean canEnableDependentTaskSettings(boolean newValue) {
        // Dependent task settings simply follow the new enabled value.
        return newValue;
    }
}
