/*
 * On the dialog's positive button, removes the Google provider from the Firebase user and shows
 * the outcome in a Snackbar; a null user means nothing happens, and the negative button does
 * nothing.
 */
package com.ixlenor.bench.Profile.Fragments

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseUser
import com.ixlenor.bench.Utils.DialogUtils

class ProfileFragmentGoogleUnlinkCallback(private val user: FirebaseUser?, private val profileFragment: ProfileFragment) :
    DialogUtils.Callback {
    override fun onNeutralClicked() {
        TODO("not implemented")
    }

    override fun onPositiveClicked() {
        user?.unlink("google.com")?.addOnCompleteListener { task ->
            profileFragment.getProviders()
            var msg = ""
            if (task.isSuccessful) {
                // Access is revoked only once Firebase has removed the provider, using baseAct's
                // sign-in client, so a failed unlink keeps the Google grant.
                profileFragment.baseAct.mGoogleSignInClient.revokeAccess()
                msg = "Google has beeen unlinked."
                Snackbar.make(profileFragment.rootView, msg, Snackbar.LENGTH_LONG)
                    .show()
            } else {
                msg = "Failed to unlink Google."
                Snackbar.make(profileFragment.rootView, msg, Snackbar.LENGTH_LONG)
                    .show()
            }
        }
    }

    override fun onNegativeClicked() {
    }
}
