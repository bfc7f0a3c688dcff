// Stand-in for Firebase Auth's FirebaseUser (no Firebase Auth service here): an account kept in memory
// (uid, email, password, name, photo, verified flag, linked providers). As with the service, a
// sensitive change (email, password, deletion) needs a sign-in within the last five minutes.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseUser implements UserInfo {
    private static final long RECENT_LOGIN_MS = 5 * 60 * 1000;
    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    String email;
    String password;
    String displayName;
    Uri photoUrl;
    boolean emailVerified;
    long signedInAt;
    /** Linked sign-in identities by provider id. */
    final Map<String, UserInfo> providers = new LinkedHashMap<>();

    FirebaseUser(FirebaseAuth auth) {
        this.auth = auth;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** The account itself, then one entry per linked provider. */
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(this);
        data.addAll(providers.values());
        return data;
    }

    /**
     * Here this object is the account itself, so unlike the service's reload, nothing is fetched
     * and no field is refreshed. It fails only when the account was removed.
     */
    public Task<Void> reload() {
        return FirebaseAuth.task(() -> {
            checkExists();
            return null;
        });
    }

    public Task<Void> delete() {
        return FirebaseAuth.task(() -> {
            checkRecentLogin();
            auth.accounts.remove(this);
            if (auth.current == this) {
                auth.current = null;
            }
            return null;
        });
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return FirebaseAuth.task(() -> {
            checkExists();
            if (auth.resolve(credential) != this) {
                throw new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH", "The credential is for another account.");
            }
            signedInAt = SystemClock.elapsedRealtime();
            return null;
        });
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.task(() -> {
            checkExists();
            if (providers.containsKey(credential.provider)) {
                throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "This sign-in method is already linked.");
            } else if (auth.find(credential) != null) {
                // Firebase Auth throws FirebaseAuthUserCollisionException for this code. This stub
                // throws the base FirebaseAuthException, so a catch for the collision type does
                // not match it.
                throw new FirebaseAuthException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential belongs to another account.");
            }
            addIdentity(credential);
            return new AuthResult(this);
        });
    }

    public Task<AuthResult> unlink(String provider) {
        return FirebaseAuth.task(() -> {
            checkExists();
            if (providers.remove(provider) == null) {
                throw new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER", "This sign-in method is not linked.");
            } else if (provider.equals(EmailAuthProvider.PROVIDER_ID)) {
                password = null;
            }
            return new AuthResult(this);
        });
    }

    public Task<Void> updateEmail(String newEmail) {
        String address = newEmail.trim().toLowerCase(Locale.ROOT);
        return FirebaseAuth.task(() -> {
            checkRecentLogin();
            auth.checkNewEmail(address, this);
            String old = email;
            setEmail(address);
            emailVerified = false;
            if (old != null) {
                auth.send("recoverEmail", this, old, null);
            }
            return null;
        });
    }

    public Task<Void> updatePassword(String newPassword) {
        return FirebaseAuth.task(() -> {
            checkRecentLogin();
            FirebaseAuth.checkPassword(newPassword);
            setPassword(newPassword);
            return null;
        });
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        return FirebaseAuth.task(() -> {
            checkExists();
            if (request.nameSet) {
                displayName = request.displayName;
            }
            if (request.photoSet) {
                photoUrl = request.photoUri;
            }
            return null;
        });
    }

    public Task<Void> sendEmailVerification(ActionCodeSettings settings) {
        return FirebaseAuth.task(() -> {
            checkExists();
            auth.send("verifyEmail", this, email, settings);
            return null;
        });
    }

    void checkExists() throws FirebaseAuthException {
        if (!auth.accounts.contains(this)) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "This account no longer exists.");
        }
    }

    private void checkRecentLogin() throws FirebaseAuthException {
        checkExists();
        if (SystemClock.elapsedRealtime() - signedInAt > RECENT_LOGIN_MS) {
            throw new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN", "Sign in again before this change.");
        }
    }

    void addIdentity(AuthCredential credential) {
        providers.put(credential.provider, new Identity(credential.provider, credential.uid));
        if (credential.password != null) {
            password = credential.password;
        }
        if (email == null) {
            email = credential.email;
        }
        if (displayName == null) {
            displayName = credential.name;
        }
    }

    /** The email/password identity follows the address. */
    void setEmail(String address) {
        email = address;
        if (providers.containsKey(EmailAuthProvider.PROVIDER_ID)) {
            addIdentity(EmailAuthProvider.getCredential(address, password));
        }
    }

    void setPassword(String newPassword) {
        password = newPassword;
        if (email != null) {
            addIdentity(EmailAuthProvider.getCredential(email, newPassword));
        }
    }

    private static final class Identity implements UserInfo {
        private final String providerId;
        private final String uid;

        Identity(String providerId, String uid) {
            this.providerId = providerId;
            this.uid = uid;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }
    }
}
