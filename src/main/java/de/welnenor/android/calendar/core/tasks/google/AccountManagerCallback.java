/*
 * Receives the completed AccountManager auth-token request. run reads the token string from the
 * result bundle without keeping it. Authenticator, IO and cancellation failures are caught and
 * ignored, so nothing is reported back.
 */
package de.welnenor.android.calendar.core.tasks.google;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class AccountManagerCallback implements android.accounts.AccountManagerCallback<Bundle> {
    final Context context;
    final String accountname;

    public AccountManagerCallback(Context context, String accountname) {
        this.context = context;
        this.accountname = accountname;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> result) {
        // getResult throws the listed exceptions when the request failed or was cancelled.
        try {
            result.getResult().getString(AccountManager.KEY_AUTHTOKEN);
        } catch (AuthenticatorException | IOException | OperationCanceledException e) {
        }
    }
}
