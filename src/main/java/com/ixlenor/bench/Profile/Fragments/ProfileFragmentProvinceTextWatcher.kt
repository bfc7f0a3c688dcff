/*
 * Passes the field's whole current text to the given Filter on every edit; the before and after
 * hooks do nothing.
 */
package com.ixlenor.bench.Profile.Fragments

import android.text.Editable
import android.text.TextWatcher
import android.widget.Filter

class ProfileFragmentProvinceTextWatcher(private val filt: Filter) : TextWatcher {
    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {}

    override fun onTextChanged(s: CharSequence, start: Int, previousLength: Int, nextLength: Int) {
        // Deleting all text still triggers filtering, with an empty string.
        filt.filter(s.toString())
    }
}
