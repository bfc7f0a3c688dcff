// Stand-in for Google Sign-In (no Google sign-in service here). The account chooser is not here: the
// sign-in intent already carries the answer it would give, the device's Google account (set with
// setDeviceAccount), so that intent is also the result data to hand back.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The sign-in status code for a sign-in that ended without an account. */
    private static final int SIGN_IN_CANCELLED = 12501;
    static String[] deviceAccount;
    static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    /** Stand-in hook: the Google account on this device (null id: none). */
    public static void setDeviceAccount(String id, String email, String givenName, String familyName) {
        deviceAccount = id == null ? null : new String[]{id, email, givenName, familyName};
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(GoogleSignInClient.EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        lastSignedIn = account;
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }
}
