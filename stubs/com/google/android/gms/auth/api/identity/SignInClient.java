// Stand-in for SignInClient (play-services-auth, One Tap sign-in). It signs in one local account: beginSignIn
// answers a PendingIntent whose intent carries that account's credential; the sign-in screen returns that intent
// as its result data (a test does this under Robolectric). Result data without a credential (cancelled)
// throws ApiException CANCELED. Uses the served play-services-tasks and play-services-basement classes.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {
    private static final String ACCOUNT_ID = "local.user@example.com";
    private static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.identity.stand_in.ID_TOKEN";

    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        Intent intent = new Intent("com.google.android.gms.auth.api.identity.stand_in.SIGN_IN")
                .setPackage(activity.getPackageName())
                .putExtra(EXTRA_ID_TOKEN, "google-id-token:" + ACCOUNT_ID);
        return Tasks.forResult(new BeginSignInResult(PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        if (data == null || data.getStringExtra(EXTRA_ID_TOKEN) == null) {
            throw new ApiException(new Status(CommonStatusCodes.CANCELED, "Cancelled by user."));
        }
        return new SignInCredential(data.getStringExtra(EXTRA_ID_TOKEN));
    }
}
