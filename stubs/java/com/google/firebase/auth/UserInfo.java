// Stand-in for Firebase Auth's UserInfo (no Firebase Auth service here): one sign-in identity of an account.
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();

    String getProviderId();
}
