package com.ixlenor.bench.CustomViews

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatSpinner

/**
 * Spinner whose listener hears every pick, the item already selected included (a plain Spinner
 * stays silent then), but not the spinner's own first selection when it is laid out.
 */
class CustomSpinner : AppCompatSpinner {
    private var evenIfUnchangedListener: AdapterView.OnItemSelectedListener? = null

    constructor(ctx: Context) : super(ctx) {}
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {}

    fun setOnItemSelectedEvenIfUnchangedListener(listener: AdapterView.OnItemSelectedListener?) {
        evenIfUnchangedListener = listener
    }

    override fun setSelection(position: Int) {
        super.setSelection(position)
        evenIfUnchangedListener?.onItemSelected(this, selectedView, position, selectedItemId)
    }
}
