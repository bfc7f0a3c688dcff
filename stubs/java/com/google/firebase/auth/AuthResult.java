// Stand-in for Firebase Auth's AuthResult (no Firebase Auth service here): the account a sign-in or link ended on.
package com.google.firebase.auth;

public final class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
