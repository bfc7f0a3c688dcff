/*
 * On the dialog's positive button, launches the Google sign-in activity from the fragment; the
 * result comes back to the fragment's onActivityResult under RC_SIGN_IN. The negative button does
 * nothing.
 */
package com.ixlenor.bench.Profile.Fragments

import android.content.Intent
import com.ixlenor.bench.Utils.DialogUtils

class ProfileFragmentGoogleSignInCallback(private val profileFragment: ProfileFragment) :
    DialogUtils.Callback {
    override fun onNeutralClicked() {
        TODO("not implemented")
    }

    override fun onPositiveClicked() {
        var signInIntent: Intent = profileFragment.benchApp.mGoogleSignInClient.signInIntent
        profileFragment.startActivityForResult(signInIntent, profileFragment.RC_SIGN_IN)
    }

    override fun onNegativeClicked() {
    }
}
