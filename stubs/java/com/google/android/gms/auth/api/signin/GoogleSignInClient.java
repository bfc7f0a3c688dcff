// Stand-in for Google Sign-In's client (no Google sign-in service here): the sign-in intent carries the
// device account as a signed-in account, its ID token an unsigned JWT of the account's claims.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;

public class GoogleSignInClient {
    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        String[] device = GoogleSignIn.deviceAccount;
        if (device != null) {
            String name = device[2] + " " + device[3];
            long expiry = System.currentTimeMillis() / 1000 + 3600;
            // The library's own factory: id, idToken, email, displayName, givenName, familyName,
            // photoUrl, expiry (s), obfuscated id, granted scopes.
            intent.putExtra(EXTRA_ACCOUNT, GoogleSignInAccount.zaa(device[0], idToken(device, name), device[1], name,
                    device[2], device[3], null, expiry, device[0], new HashSet<>(options.getScopes())));
        }
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedIn = null;
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return signOut();
    }

    private String idToken(String[] device, String name) {
        if (!options.isIdTokenRequested()) {
            return null;
        }
        try {
            JSONObject claims = new JSONObject().put("aud", options.getServerClientId()).put("sub", device[0])
                    .put("email", device[1]).put("name", name);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
