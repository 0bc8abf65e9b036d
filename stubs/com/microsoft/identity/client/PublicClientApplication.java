// Stand-in for MSAL's PublicClientApplication (com.microsoft.identity.client:msal), multiple-account mode.
// Creating it opens the config raw resource it is given (a missing one fails, as in MSAL). Interactive sign-in
// signs in one local account and records it in the app's SharedPreferences (MSAL's token cache lives there too);
// getAccount and acquireTokenSilent answer only for a recorded account. Callbacks arrive on the main looper.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {

    /** Only tests set this: the next interactive sign-in ends as cancelled by the user (onCancel). */
    public static boolean cancelNextSignIn;

    private static final String ACCOUNT = "local.user@example.com";
    private static final String AUTHORITY = "https://login.microsoftonline.com/common";

    private final SharedPreferences cache;

    private PublicClientApplication(Context context, int configFileResourceId) throws MsalException {
        try {
            // Only opens and closes the resource and never reads it, so any content passes; MSAL
            // parses and validates this configuration.
            context.getResources().openRawResource(configFileResourceId).close();
        } catch (Resources.NotFoundException | IOException e) {
            throw new MsalException("Unable to read the configuration file: " + e.getMessage());
        }
        cache = context.getSharedPreferences("com.microsoft.identity.client.stand_in.accounts", Context.MODE_PRIVATE);
    }

    public static void createMultipleAccountPublicClientApplication(Context context, int configFileResourceId,
            final IPublicClientApplication.IMultipleAccountApplicationCreatedListener listener) {
        try {
            final PublicClientApplication application = new PublicClientApplication(context, configFileResourceId);
            post(() -> listener.onCreated(application));
        } catch (final MsalException e) {
            post(() -> listener.onError(e));
        }
    }

    public static IMultipleAccountPublicClientApplication createMultipleAccountPublicClientApplication(Context context,
            int configFileResourceId) throws MsalException, InterruptedException {
        return new PublicClientApplication(context, configFileResourceId);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Shows no sign-in screen and ignores the activity and scopes; unlike MSAL, a success always
     * yields the one fixed account.
     */
    @Override
    public void acquireToken(Activity activity, String[] scopes, final AuthenticationCallback callback) {
        final boolean cancel = cancelNextSignIn;
        cancelNextSignIn = false;
        post(() -> {
            if (cancel) {
                callback.onCancel();
            } else {
                cache.edit().putString(ACCOUNT, AUTHORITY).apply();
                callback.onSuccess(result(ACCOUNT));
            }
        });
    }

    @Override
    public IAccount getAccount(String identifier) {
        return cache.contains(identifier) ? account(identifier) : null;
    }

    /**
     * Ignores scopes and authority, and nothing expires or is refreshed; the token is a fixed
     * string built from the username, not one the identity platform issues.
     */
    @Override
    public IAuthenticationResult acquireTokenSilent(String[] scopes, IAccount account, String authority) throws MsalException {
        if (!cache.contains(account.getUsername())) {
            throw new MsalException("No cached account " + account.getUsername() + ": sign in interactively first");
        }
        return result(account.getUsername());
    }

    private IAccount account(final String username) {
        return new IAccount() {
            @Override
            public String getAuthority() {
                return cache.getString(username, AUTHORITY);
            }

            @Override
            public String getUsername() {
                return username;
            }
        };
    }

    private IAuthenticationResult result(final String username) {
        return new IAuthenticationResult() {
            @Override
            public String getAccessToken() {
                return "ms-access-token:" + username;
            }

            @Override
            public IAccount getAccount() {
                return account(username);
            }
        };
    }
}
