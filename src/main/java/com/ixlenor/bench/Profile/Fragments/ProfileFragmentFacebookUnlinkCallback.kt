/*
 * On the dialog's positive button, removes the Facebook provider from the Firebase user, refreshes
 * the fragment's provider list and reports the outcome in a Snackbar; the negative button does
 * nothing.
 */
package com.ixlenor.bench.Profile.Fragments

import com.facebook.login.LoginManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseUser
import com.ixlenor.bench.Utils.DialogUtils

class ProfileFragmentFacebookUnlinkCallback(private val user: FirebaseUser?, private val profileFragment: ProfileFragment) :
    DialogUtils.Callback {
    override fun onNeutralClicked() {
        TODO("not implemented")
    }

    override fun onPositiveClicked() {
        // With a null user nothing runs and no message appears.
        user?.unlink("facebook.com")?.addOnCompleteListener { task ->
            profileFragment.getProviders()
            var msg = ""
            if (task.isSuccessful) {
                // The Facebook SDK session is cleared only after Firebase confirms the unlink, so
                // a failed unlink leaves it in place.
                LoginManager.getInstance().logOut()
                msg = "Facebook has been unlinked from your account."
                Snackbar.make(profileFragment.rootView, msg, Snackbar.LENGTH_LONG)
                    .show()
            } else {
                msg = "Failed to unlink Facebook."
                Snackbar.make(profileFragment.rootView, msg, Snackbar.LENGTH_LONG)
                    .show()
            }
        }
    }

    override fun onNegativeClicked() {
    }
}
