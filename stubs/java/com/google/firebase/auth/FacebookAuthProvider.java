// Stand-in for Firebase Auth's Facebook provider (no Firebase Auth service here): the credential is the access token's account.
package com.google.firebase.auth;

public final class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return AuthCredential.fromToken(PROVIDER_ID, accessToken);
    }
}
