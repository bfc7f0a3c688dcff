// Stand-in for Firebase Auth's email/password provider (no Firebase Auth service here).
package com.google.firebase.auth;

import java.util.Locale;

public final class EmailAuthProvider {
    public static final String PROVIDER_ID = "password";

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        String address = email.trim().toLowerCase(Locale.ROOT);
        return new AuthCredential(PROVIDER_ID, address, address, null, password);
    }
}
