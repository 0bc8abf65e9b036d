/*
 * Wraps MSAL's multiple-account client for the task scopes so the rest of the sync code can sign
 * users in and get Graph access tokens. login runs the interactive sign-in through an Activity and
 * reports the outcome to the caller's callback. authenticate later gets a token without user
 * interaction for an account already known to MSAL. Both build the client from the same raw config
 * resource and ask for the same scopes.
 */
package de.welnenor.android.calendar.core.tasks.microsoft;

import android.app.Activity;
import android.content.Context;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import de.welnenor.android.calendar.core.R;

public class MicrosoftHelper {

    /**
     * Shared by login and authenticate, so a change here alters both the interactive consent
     * request and the silent token request.
     */
    static String[] scopes = {
            "Tasks.ReadWrite",
            "Tasks.ReadWrite.Shared"
    };

    public static int getConfig() {
        return R.raw.auth_config_microsoft_multi;
    }

    /**
     * The client is created asynchronously, so the token request runs in onCreated. The caller
     * learns of success or failure only through callback, which MSAL invokes when acquireToken
     * finishes.
     */
    public static void login(final Activity activity, final AuthenticationCallback callback) {
        PublicClientApplication.createMultipleAccountPublicClientApplication(
                activity,
                getConfig(),
                new IPublicClientApplication
                        .IMultipleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(IMultipleAccountPublicClientApplication application) {
                        try {
                            application.acquireToken(activity, scopes, callback);
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }

                    @Override
                    public void onError(MsalException exception) {
                        System.out.println(exception);
                        // A failure to build the client is passed on, so the caller still gets
                        // exactly one outcome.
                        callback.onError(exception);
                    }
                });
    }

    /**
     * Uses the blocking creation overload and the blocking silent call, so it holds the calling
     * thread until MSAL answers. Returns null when no cached account matches username; any other
     * failure is rethrown as IllegalStateException.
     */
    public static IAuthenticationResult authenticate(Context context, String username) {
        try {
            IMultipleAccountPublicClientApplication app = PublicClientApplication.createMultipleAccountPublicClientApplication(
                    context,
                    getConfig());
            IAccount account = app.getAccount(username);
            if (account == null) {
                return null;
            }
            return app.acquireTokenSilent(scopes, account, account.getAuthority());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
