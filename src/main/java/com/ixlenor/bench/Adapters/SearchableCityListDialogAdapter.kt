package com.ixlenor.bench.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.ixlenor.bench.Models.CityItemModel
import com.ixlenor.bench.R
import java.util.Locale

/**
 * Cities for the searchable picker dialog. Positions and getItem refer to the filtered list: the
 * cities of the province set by setProvinceFiltercode (-1: every province) whose name contains the
 * typed text.
 */
class SearchableCityListDialogAdapter(
    private val context: Context,
    private val resource: Int,
    private val items: ArrayList<CityItemModel>
) : BaseAdapter(), Filterable {

    private var filteredItems: List<CityItemModel> = items
    private var provinceCode = -1

    fun setProvinceFiltercode(code: Int) {
        provinceCode = code
    }

    override fun getCount(): Int = filteredItems.size

    override fun getItem(position: Int): CityItemModel = filteredItems[position]

    override fun getItemId(position: Int): Long = filteredItems[position].cityID.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        view.findViewById<TextView>(R.id.lbl_name).text = filteredItems[position].city
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = (constraint ?: "").toString().lowercase(Locale.getDefault())
            val code = provinceCode
            val list = items.filter {
                (code == -1 || it.provinceID == code) && it.city.lowercase(Locale.getDefault()).contains(text)
            }
            val results = FilterResults()
            results.values = list
            results.count = list.size
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            filteredItems = results.values as List<CityItemModel>
            notifyDataSetChanged()
        }
    }
}
