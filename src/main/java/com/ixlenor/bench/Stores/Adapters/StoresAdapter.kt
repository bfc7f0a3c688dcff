/*
 * Shows a searchable RecyclerView of brand names, and a tap on a brand opens the screen for that
 * brand's stores. The full brand list is kept in items and the visible list in filteredItems. Only
 * filteredItems drives the count and the binding. The inner StoreFilter matches brand names on a
 * worker thread and swaps in the result through publishResults. A tap stores the given store list
 * in the application object and then passes the brand's id to the next screen.
 */
package com.ixlenor.bench.Stores.Adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.bench.Activities.BaseActivity
import com.ixlenor.bench.Profile.Models.Brand
import com.ixlenor.bench.R
import com.ixlenor.bench.Stores.Activities.StoresFilteredbyBrandActivity
import com.ixlenor.bench.Stores.Models.Store
import com.ixlenor.bench.Utils.Utilities
import java.util.Locale

class StoresAdapter(val items: ArrayList<Brand>, val act: Activity, val storesArrayList: ArrayList<Store>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Created lazily by getFilter and reused after that, so every search shares one StoreFilter.
     */
    private var storeFilter: StoreFilter? = null

    var filteredItems: ArrayList<Brand>
    var storeFiltered: ArrayList<Store>

    init {

        // At first the visible list is the same object as items, so every brand shows before any
        // search.
        this.filteredItems = items
        this.storeFiltered = storesArrayList
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val storeTitleTextView: TextView?

        init {

            storeTitleTextView = view.findViewById(R.id.store_name)

        }
    }

    override fun getFilter(): Filter {

        if (storeFilter == null) {

            storeFilter = StoreFilter()
        }

        return storeFilter!!
    }

    override fun getItemCount(): Int {

        return filteredItems.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {

        val holder = viewHolder as ViewHolder

        holder.storeTitleTextView?.text = filteredItems[i].name

        holder.itemView.setOnClickListener {

            val benchApplication = (act as BaseActivity).getBenchApplication()

            // Passes the whole store list given to the constructor, not one filtered by brand.
            // Only brand_id in the intent says which brand was chosen.
            benchApplication.setFilteredStoresbyBrand(storesArrayList)

            val storesbybrand = Intent(act, StoresFilteredbyBrandActivity::class.java)
            storesbybrand.putExtra("brand_id", filteredItems[i].id)

            act.startActivity(storesbybrand)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {

        return ViewHolder(LayoutInflater.from(act)
            .inflate(R.layout.item_stores, parent, false))
    }

    /**
     * Runs on brand names only. performFiltering runs on a worker thread, and publishResults
     * applies the result on the UI thread.
     */
    private inner class StoreFilter : Filter() {

        //invoked in a worker thread to filter the data according to the constraint.
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            val results = Filter.FilterResults()
            // Filtering is done based on the input CharSequence...
            /*If there is no item to filter on or the filter is empty put the original items in the view*/

            if (constraint != null && constraint.toString().lowercase(Locale.getDefault()) == "all") {
                results.values = items
                results.count = items.size
                return results
            }

            if (constraint != null && constraint.isNotEmpty()) {

                // This local list shadows the adapter's filteredItems, so nothing visible changes
                // until publishResults runs.
                val filteredItems = ArrayList<Brand>()

                // COMPARE EACH ITEM IN THE ORIGINAL LIST WITH THE CONSTRAINT
                // SAVE THE MATCHING ONES TO THE FILTEREDITEMS ARRAYLIST
                synchronized(this) {
                    val list = ArrayList<Brand>()
                    list.addAll(items)

                    val searchListSize = list.size
                    for (i in 0 until searchListSize) {

                        val item = list[i]
                        Utilities.debug("constraint", ":$constraint")

                        // The test is a case-insensitive substring match on the brand name. For
                        // example, "ben" matches a brand named "Bench".
                        if (item.name.lowercase(Locale.getDefault()).contains(constraint.toString()
                                .lowercase(Locale.getDefault())) ) {
                            filteredItems.add(item)
                        }
                    }
                }

                results.count = filteredItems.size
                results.values = filteredItems

            } else {
                // ADD ALL ITEMS

                synchronized(this) {

                    // A null or empty constraint restores the original items object, so every
                    // brand shows again.
                    results.values = items
                    results.count = items.size
                }
            }

            return results
        }

        // Invoked in the UI thread to publish the filtering results in the user interface
        override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
            // NOTIFY THE LIST OF THE CHANGED DATA

            filteredItems = results.values as ArrayList<Brand>
            // Redraws every row, since the new list may have any length.
            notifyDataSetChanged()
        }
    }
}
