// Stand-in for Firebase Auth (no Firebase Auth service here): accounts, the signed-in one and emailed
// action codes kept in memory; every answer comes through a play-services Task.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Pair;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class FirebaseAuth {
    /** Stand-in hook: the emails the service sent, oldest first (first: recipient, second: the action link). */
    public static final List<Pair<String, Uri>> outbox = new ArrayList<>();
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    final List<FirebaseUser> accounts = new ArrayList<>();
    private final Map<String, ActionCodeResult> codes = new HashMap<>();
    FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public void signOut() {
        current = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // An empty email or password ends here in a failed task, as an invalid email or a weak
        // password, while Firebase Auth throws IllegalArgumentException for either before it makes
        // any task.
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        return task(() -> {
            checkNewEmail(credential.email, null);
            checkPassword(password);
            return signIn(newAccount(credential));
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    /** A provider identity no account has yet makes a new account (one account per email). */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return task(() -> {
            FirebaseUser user = resolve(credential);
            if (user == null) {
                if (credential.email != null) {
                    checkNewEmail(credential.email, null);
                }
                user = newAccount(credential);
                user.emailVerified = credential.provider.equals(GoogleAuthProvider.PROVIDER_ID);
            }
            return signIn(user);
        });
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        String address = email.trim().toLowerCase(Locale.ROOT);
        return task(() -> {
            for (FirebaseUser user : accounts) {
                if (address.equalsIgnoreCase(user.email)) {
                    send("resetPassword", user, address, null);
                    return null;
                }
            }
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "No account has this email.");
        });
    }

    public Task<ActionCodeResult> checkActionCode(String code) {
        return task(() -> code(code, "verifyEmail", "resetPassword", "recoverEmail"));
    }

    /** verifyEmail marks the address verified; recoverEmail puts back the address an email change replaced. */
    public Task<Void> applyActionCode(String code) {
        return task(() -> {
            ActionCodeResult result = code(code, "verifyEmail", "recoverEmail");
            if (result.mode.equals("recoverEmail")) {
                result.user.setEmail(result.email);
            } else if (!result.email.equals(result.user.email)) {
                throw invalidCode();
            }
            result.user.emailVerified = true;
            codes.remove(code);
            return null;
        });
    }

    /** Answers the email address the reset code is for. */
    public Task<String> verifyPasswordResetCode(String code) {
        return task(() -> code(code, "resetPassword").email);
    }

    public Task<Void> confirmPasswordReset(String code, String newPassword) {
        return task(() -> {
            ActionCodeResult result = code(code, "resetPassword");
            checkPassword(newPassword);
            result.user.setPassword(newPassword);
            codes.remove(code);
            return null;
        });
    }

    interface Step<T> {
        T run() throws FirebaseAuthException;
    }

    /**
     * The step runs at once on the calling thread, so the Task is already complete when it is
     * returned, while Firebase Auth's tasks complete later, after a round trip to the service.
     */
    static <T> Task<T> task(Step<T> step) {
        try {
            return Tasks.forResult(step.run());
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    /** The account the credential proves, null for a provider identity no account has. */
    FirebaseUser resolve(AuthCredential credential) throws FirebaseAuthException {
        FirebaseUser found = find(credential);
        if (credential.provider.equals(EmailAuthProvider.PROVIDER_ID)) {
            if (found == null) {
                throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "No account has this email.");
            } else if (!Objects.equals(found.password, credential.password)) {
                // Firebase Auth reports a wrong password as
                // FirebaseAuthInvalidCredentialsException, but this stub throws the base class, so
                // a catch written for that subclass never matches here.
                throw new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is wrong.");
            }
        }
        return found;
    }

    /** The account that has the credential's identity linked, if any. */
    FirebaseUser find(AuthCredential credential) throws FirebaseAuthException {
        if (credential.uid == null) {
            throw new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The sign-in credential is not valid.");
        }
        for (FirebaseUser user : accounts) {
            UserInfo identity = user.providers.get(credential.provider);
            if (identity != null && identity.getUid().equals(credential.uid)) {
                return user;
            }
        }
        return null;
    }

    private FirebaseUser newAccount(AuthCredential credential) {
        FirebaseUser user = new FirebaseUser(this);
        user.addIdentity(credential);
        accounts.add(user);
        return user;
    }

    AuthResult signIn(FirebaseUser user) {
        user.signedInAt = SystemClock.elapsedRealtime();
        current = user;
        return new AuthResult(user);
    }

    /**
     * Firebase Auth throws FirebaseAuthInvalidCredentialsException for a badly formatted address,
     * FirebaseAuthUserCollisionException for one already in use and
     * FirebaseAuthWeakPasswordException for a short password, while this stub throws the base
     * FirebaseAuthException for all three.
     */
    void checkNewEmail(String email, FirebaseUser self) throws FirebaseAuthException {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        for (FirebaseUser user : accounts) {
            if (user != self && email.equalsIgnoreCase(user.email)) {
                throw new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "Another account already uses this email.");
            }
        }
    }

    static void checkPassword(String password) throws FirebaseAuthException {
        if (password.length() < 6) {
            throw new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The password must have at least 6 characters.");
        }
    }

    /** Emails an action link (mode, new code, continue URL) on the project's auth domain. */
    void send(String mode, FirebaseUser user, String email, ActionCodeSettings settings) {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new ActionCodeResult(mode, user, email));
        Uri.Builder link = Uri.parse("https://" + FirebaseApp.getInstance().getOptions().getProjectId() + ".firebaseapp.com/__/auth/action")
                .buildUpon().appendQueryParameter("mode", mode).appendQueryParameter("oobCode", code);
        if (settings != null && settings.url != null) {
            link.appendQueryParameter("continueUrl", settings.url);
        }
        outbox.add(Pair.create(email, link.build()));
    }

    private ActionCodeResult code(String code, String... modes) throws FirebaseAuthException {
        ActionCodeResult result = codes.get(code);
        if (result == null || !Arrays.asList(modes).contains(result.mode)) {
            throw invalidCode();
        }
        result.user.checkExists();
        return result;
    }

    private static FirebaseAuthException invalidCode() {
        return new FirebaseAuthException("ERROR_INVALID_ACTION_CODE", "The action code is not valid or was already used.");
    }
}
