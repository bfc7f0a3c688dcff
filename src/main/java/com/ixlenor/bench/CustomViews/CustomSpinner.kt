package com.ixlenor.bench.CustomViews

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatSpinner

/**
 * Spinner whose listener also hears a pick of the item already selected (a plain Spinner stays
 * silent then).
 */
class CustomSpinner : AppCompatSpinner {
    private var evenIfUnchangedListener: AdapterView.OnItemSelectedListener? = null

    constructor(ctx: Context) : super(ctx) {}
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {}

    fun setOnItemSelectedEvenIfUnchangedListener(listener: AdapterView.OnItemSelectedListener?) {
        evenIfUnchangedListener = listener
        onItemSelectedListener = listener
    }

    override fun setSelection(position: Int) {
        val unchanged = position == selectedItemPosition
        super.setSelection(position)
        if (unchanged) evenIfUnchangedListener?.onItemSelected(this, selectedView, position, selectedItemId)
    }
}
