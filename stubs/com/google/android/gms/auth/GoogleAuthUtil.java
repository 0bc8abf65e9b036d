// Stand-in for GoogleAuthUtil (play-services-auth-base), as google-api-client-android's GoogleAccountCredential
// calls it: getToken answers a stand-in access token for the account; nothing is cached, so clearToken has nothing to drop.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        // like the library: a missing account name fails in the Account constructor
        return "google-access-token:" + new Account(accountName, "com.google").name;
    }

    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
    }
}
