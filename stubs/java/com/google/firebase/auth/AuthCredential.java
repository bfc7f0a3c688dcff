// Stand-in for Firebase Auth's AuthCredential (no Firebase Auth service here): the identity a provider vouches for.
// The Google and Facebook stand-ins issue unsigned JWTs whose claims (sub, email, name) are the account:
// reading them stands in for the provider's token check.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class AuthCredential {
    final String provider;
    /** The account's id at the provider (the email for email/password), null for a token that is not valid. */
    final String uid;
    final String email;
    final String name;
    final String password;

    AuthCredential(String provider, String uid, String email, String name, String password) {
        this.provider = provider;
        this.uid = uid;
        this.email = email;
        this.name = name;
        this.password = password;
    }

    static AuthCredential fromToken(String provider, String token) {
        try {
            JSONObject claims = new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            return new AuthCredential(provider, claims.getString("sub"), claims.optString("email", null), claims.optString("name", null), null);
        } catch (RuntimeException | JSONException e) {
            return new AuthCredential(provider, null, null, null, null);
        }
    }
}
