/*
 * Supplies a new Facebook CallbackManager each time it is invoked, never a shared one.
 */
package com.ixlenor.bench.Profile.Fragments

import com.facebook.CallbackManager

object ProfileFragmentCallbackManager : () -> CallbackManager {
    override fun invoke(): CallbackManager = CallbackManager.Factory.create()
}
