/*
 * Forwards every text change to the wrapped Filter, so the list behind it is re-filtered on each
 * keystroke.
 */
package com.ixlenor.bench.Registration.Activities

import android.text.Editable
import android.text.TextWatcher
import android.widget.Filter

class CityFilterWatcher(private val filt: Filter) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        // The whole current text is sent as the constraint each time, not just the edited part.
        filt.filter(s.toString())
    }

    override fun afterTextChanged(s: Editable) {}
}
