// Stand-in for Firebase Auth's Google provider (no Firebase Auth service here): the credential is the Google ID token's account.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return AuthCredential.fromToken(PROVIDER_ID, idToken);
    }
}
