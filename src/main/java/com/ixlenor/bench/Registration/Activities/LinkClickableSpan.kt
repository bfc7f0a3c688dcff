/*
 * Makes a span of text clickable, draws it in the paint's link color with an underline, and hands
 * each click to the listener paired with it.
 */
package com.ixlenor.bench.Registration.Activities

import android.text.Selection
import android.text.Spannable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

internal class LinkClickableSpan(private val link: Pair<String, View.OnClickListener>) : ClickableSpan() {

    override fun onClick(view: View) {
        // Assumes the span sits in a TextView whose text is a Spannable, or these casts throw.
        val text = (view as TextView).text
        // Moving the selection to the start clears the highlight the click left on the span, and
        // invalidate redraws the view.
        Selection.setSelection(text as Spannable, 0)
        view.invalidate()
        link.second.onClick(view)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.color = textPaint.linkColor
        // toggle below value to enable/disable
        // the underline shown below the clickable text
        textPaint.isUnderlineText = true
    }
}
