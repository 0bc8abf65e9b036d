// Stand-in for UserRecoverableAuthException (play-services-auth-base), a type google-api-client-android's
// GoogleAccountCredential catches: the user must act (e.g. grant access) through the intent.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
