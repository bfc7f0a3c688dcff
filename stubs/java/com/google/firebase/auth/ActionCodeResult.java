// Stand-in for Firebase Auth's ActionCodeResult (no Firebase Auth service here): what an emailed action code is for.
package com.google.firebase.auth;

public class ActionCodeResult {
    /** The link's mode: verifyEmail, resetPassword or recoverEmail. */
    final String mode;
    final FirebaseUser user;
    /** The address the code was sent to (for recoverEmail, the address it restores). */
    final String email;

    ActionCodeResult(String mode, FirebaseUser user, String email) {
        this.mode = mode;
        this.user = user;
        this.email = email;
    }

    @Override
    public String toString() {
        return "ActionCodeResult{mode=" + mode + ", email=" + email + "}";
    }
}
