/*
 * Base adapter for the searchable picker lists. Subclasses say how an item is labelled and
 * identified, and the adapter keeps a filtered view of the full item list that its Filter rebuilds
 * from the typed text. The Filter tests every item of the full list with matches, swaps the result
 * into filteredItems and refreshes the list, so count, items, ids and rows follow the last filter
 * result.
 */
package com.ixlenor.bench.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.ixlenor.bench.R
import java.util.Locale

/**
 * A list for the searchable picker dialogs. Positions and getItem refer to the filtered list: the
 * items that match the typed text.
 */
abstract class SearchableListDialogAdapter<T>(
    private val context: Context,
    private val resource: Int,
    private val items: ArrayList<T>
) : BaseAdapter(), Filterable {

    /**
     * Starts as the full list, so every item shows before any text is typed.
     */
    private var filteredItems: List<T> = items

    abstract fun label(item: T): String

    abstract fun id(item: T): Int

    /** Whether the item is listed for the lowercased text; by default its label contains it. */
    open fun matches(item: T, text: String): Boolean = label(item).lowercase(Locale.getDefault()).contains(text)

    override fun getCount(): Int = filteredItems.size

    override fun getItem(position: Int): T = filteredItems[position]

    override fun getItemId(position: Int): Long = id(filteredItems[position]).toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when given one; the resource layout must contain lbl_name.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        view.findViewById<TextView>(R.id.lbl_name).text = label(filteredItems[position])
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint becomes empty text, which every label contains by default, so
            // clearing the search lists everything again; "MAN" becomes "man" and keeps "Manila".
            val text = (constraint ?: "").toString().lowercase(Locale.getDefault())
            // Filters from items, not filteredItems, so both narrowing and widening the text start
            // from the full list.
            val list = items.filter { matches(it, text) }
            val results = FilterResults()
            results.values = list
            results.count = list.size
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            filteredItems = results.values as List<T>
            notifyDataSetChanged()
        }
    }
}
