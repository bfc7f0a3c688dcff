/*
 * Completion listener for a profile-picture update task that writes a debug line on success and
 * ignores failures without any report.
 */
package com.ixlenor.bench.Profile.Fragments

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.ixlenor.bench.Utils.Utilities

class ProfileFragmentProfilePicUpdateListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            Utilities.debug("firebase profile pic update", "User profile pic updated.")
        }
    }
}
