// Stand-in for Firebase Auth's UserProfileChangeRequest (no Firebase Auth service here): the name and photo to change.
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Unlike Firebase's class, this stub has no public getDisplayName or getPhotoUri. FirebaseUser
 * reads the package fields instead.
 */
public class UserProfileChangeRequest {
    final boolean nameSet;
    final String displayName;
    final boolean photoSet;
    final Uri photoUri;

    private UserProfileChangeRequest(Builder builder) {
        nameSet = builder.nameSet;
        displayName = builder.displayName;
        photoSet = builder.photoSet;
        photoUri = builder.photoUri;
    }

    public static class Builder {
        private boolean nameSet;
        private String displayName;
        private boolean photoSet;
        private Uri photoUri;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            nameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            photoSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
