/*
 * Listens for a Firebase profile-update task and logs a debug message only when the task succeeds.
 */
package com.ixlenor.bench.Registration.Activities

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.ixlenor.bench.Utils.Utilities

class ProfileUpdateListener : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {

        // A failed task produces no output here.
        if (task.isSuccessful) {

            Utilities.debug("firebase update", "User profile updated.")

        }
    }
}
