/*
 * Shows a searchable RecyclerView of stores and opens a map or the phone dialer when a row or its
 * contact number is tapped. The adapter keeps the full store list in items and the visible list in
 * filteredItems. Only filteredItems drives the count and the binding. The inner StoreFilter builds
 * a new visible list on a worker thread. publishResults then swaps that list in and refreshes the
 * view. A row click also stores the current visible list in the application object before the map
 * screen starts.
 */
package com.ixlenor.bench.Stores.Adapters

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.bench.Activities.BaseActivity
import com.ixlenor.bench.R
import com.ixlenor.bench.Stores.Activities.MapViewActivity
import com.ixlenor.bench.Stores.Models.Store
import com.ixlenor.bench.Utils.Utilities
import java.util.Locale

class StoreListbyBrandAdapter(val items: ArrayList<Store>, val act: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable{

    /**
     * Created lazily by getFilter and reused after that, so every search goes through one
     * StoreFilter instance.
     */
    private var storeFilter: StoreFilter? = null

    var filteredItems: ArrayList<Store>

    init {

        // At first the visible list is the same object as items, not a copy, so every store shows
        // before any search.
        this.filteredItems = items
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val storeTitleTextView: TextView?
        val storeAddressTextView: TextView?
        val storeHoursTextView: TextView?
        val storeContactTextView: TextView?

        init {

            storeTitleTextView = view.findViewById(R.id.store_name)
            storeAddressTextView = view.findViewById(R.id.store_address)
            storeHoursTextView = view.findViewById(R.id.store_hours)
            storeContactTextView = view.findViewById(R.id.store_contact)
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

        holder.storeTitleTextView?.text = filteredItems[i].store_name

        holder.storeAddressTextView?.text = filteredItems[i].location

        holder.storeContactTextView?.text = filteredItems[i].contact_nos

        holder.storeHoursTextView?.text = ""
        // The hours view is always cleared and hidden, whatever the store holds.
        holder.storeHoursTextView!!.visibility = View.GONE

        // Compares with the literal text "null", so a store whose contact_nos is that string shows
        // no contact line.
        if (filteredItems[i].contact_nos == "null") {
            holder.storeContactTextView!!.visibility = View.GONE
        } else {
            holder.storeContactTextView?.visibility = View.VISIBLE
        }

        holder.itemView.setOnClickListener {

            val benchApplication = (act as BaseActivity).getBenchApplication()

            // Hands the list as filtered at click time to the application object before the map
            // screen opens.
            benchApplication.setFilteredStoresbyBrand(filteredItems)

            val markerview = Intent(act, MapViewActivity::class.java)
            // The coordinates are parsed from text to Double before they go into the intent.
            markerview.putExtra("latitude", filteredItems[i].latitude.toDouble())
            markerview.putExtra("longitude", filteredItems[i].longitude.toDouble())

            markerview.putExtra("name", filteredItems[i].brand_name)
            markerview.putExtra("location", filteredItems[i].location)

            act.startActivity(markerview)

        }

        holder.storeContactTextView!!.setOnClickListener{

            val callIntent = Intent(Intent.ACTION_DIAL)

            // ACTION_DIAL only opens the dialer with the number filled in, and the
            // SecurityException is caught and printed, so a refused launch does not crash the
            // list.
            callIntent.data = Uri.parse("tel:" + filteredItems[i].contact_nos)
            try {
                act.startActivity(callIntent)
            } catch (se: SecurityException) {
                se.printStackTrace()
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {

        return ViewHolder(LayoutInflater.from(act)
            .inflate(R.layout.item_stores_by_brand, parent, false))
    }

    /**
     * Runs on the adapter's data. performFiltering builds results from items on a worker thread,
     * and publishResults installs them on the UI thread.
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

                // This local list shadows the adapter's filteredItems, so the visible list is not
                // changed until publishResults runs.
                val filteredItems = ArrayList<Store>()

                // COMPARE EACH ITEM IN THE ORIGINAL LIST WITH THE CONSTRAINT
                // SAVE THE MATCHING ONES TO THE FILTEREDITEMS ARRAYLIST
                synchronized(this) {
                    val list = ArrayList<Store>()
                    // Copies items into a new list before the loop runs.
                    list.addAll(items)

                    val searchListSize = list.size
                    for (i in 0 until searchListSize) {

                        val item = list[i]

                        Utilities.debug("constraint", ":$constraint")
                        // The match is a case-insensitive substring test on name or location. For
                        // example, "MALL" matches a store named "North Mall" because both sides
                        // are lowercased first.
                        if (item.store_name.lowercase(Locale.getDefault()).contains(constraint.toString()
                                .lowercase(Locale.getDefault())) ||
                            item.location.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()))
                        ) {
                            filteredItems.add(item)
                        }
                    }
                }

                results.count = filteredItems.size
                results.values = filteredItems

            } else {
                // ADD ALL ITEMS

                synchronized(this) {

                    // A null or empty constraint gives back the original items object, so the
                    // visible list shows every store again.
                    results.values = items
                    results.count = items.size
                }
            }

            return results
        }

        // Invoked in the UI thread to publish the filtering results in the user interface
        override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
            // NOTIFY THE LIST OF THE CHANGED DATA

            filteredItems = results.values as ArrayList<Store>
            // Redraws every row, because the new list may differ in length and order.
            notifyDataSetChanged()
        }
    }

}
