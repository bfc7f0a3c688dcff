package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

/**
 * Being a fun interface, a single lambda taking these three arguments can serve as a
 * CallbackManager.
 */
fun interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    data class ActivityResultParameters(val requestCode: Int, val resultCode: Int, val data: Intent?)

    object Factory {
        /**
         * Creates a default implementation of CallbackManager.
         *
         * @return a default implementation of CallbackManager
         */
        @JvmStatic
        fun create(): CallbackManager =
            CallbackManagerImpl()
    }
}
