package com.ixlenor.bench.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.ixlenor.bench.Models.ProvinceItemModel
import com.ixlenor.bench.R
import java.util.Locale

/**
 * Provinces for the searchable picker dialog. Positions and getItem refer to the filtered list:
 * the provinces whose name contains the typed text.
 */
class SearchableProvinceListDialogAdapter(
    private val context: Context,
    private val resource: Int,
    private val items: ArrayList<ProvinceItemModel>
) : BaseAdapter(), Filterable {

    private var filteredItems: List<ProvinceItemModel> = items

    override fun getCount(): Int = filteredItems.size

    override fun getItem(position: Int): ProvinceItemModel = filteredItems[position]

    override fun getItemId(position: Int): Long = filteredItems[position].provinceID.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        view.findViewById<TextView>(R.id.lbl_name).text = filteredItems[position].province
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = (constraint ?: "").toString().lowercase(Locale.getDefault())
            val list = items.filter { it.province.lowercase(Locale.getDefault()).contains(text) }
            val results = FilterResults()
            results.values = list
            results.count = list.size
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            filteredItems = results.values as List<ProvinceItemModel>
            notifyDataSetChanged()
        }
    }
}
