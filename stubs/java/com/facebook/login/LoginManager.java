// Stand-in for Facebook Login (no Facebook app or service here). The login screen is not here: the login
// intent already carries the answer it would give, the device's Facebook account (set with
// setDeviceAccount), so that intent is also the result data to hand back. The access token is an unsigned
// JWT of the account (id, name, and email when asked for) that the Firebase Auth stand-in reads.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final String EXTRA_CLAIMS = "com.facebook.login.claims";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    private static String[] deviceAccount;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Stand-in hook: the Facebook account on this device (null id: none). */
    public static void setDeviceAccount(String id, String name, String email) {
        deviceAccount = id == null ? null : new String[]{id, name, email};
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login.LOGIN")
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        if (deviceAccount != null) {
            try {
                JSONObject claims = new JSONObject().put("sub", deviceAccount[0]).put("name", deviceAccount[1]);
                if (permissions.contains("email")) {
                    claims.put("email", deviceAccount[2]);
                }
                intent.putExtra(EXTRA_CLAIMS, claims.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String claims = data == null ? null : data.getStringExtra(EXTRA_CLAIMS);
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (claims == null) {
            callback.onError(new FacebookException("No Facebook account signed in on this device."));
        } else {
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            AccessToken token = new AccessToken(Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".");
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token, null, new HashSet<>(data.getStringArrayListExtra(EXTRA_PERMISSIONS)),
                    Collections.emptySet()));
        }
        return true;
    }
}
