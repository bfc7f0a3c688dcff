/*
 * Copies the stores of one brand out of the application-wide list into a new ArrayList and shows
 * them in a vertical RecyclerView. Every keystroke in the search box feeds that RecyclerView's
 * adapter filter. Because the adapter gets its own list, narrowing by brand here removes nothing
 * from benchApplication's list.
 */
package com.ixlenor.bench.Stores.Activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.bench.Activities.BaseActivity
import com.ixlenor.bench.R
import com.ixlenor.bench.Stores.Adapters.StoreListbyBrandAdapter
import com.ixlenor.bench.Stores.Models.Store

/**
 * Stores of one brand ("brand_id" extra; 0 means every brand), taken from the list the caller put
 * in filteredStoresbyBrand, with a text search over name and address.
 */
class StoresFilteredbyBrandActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stores_filtered_by_brand)

        // 0 is both the default for a missing extra and the show-everything value, so an intent
        // without "brand_id" lists every store.
        val brandId = intent.getIntExtra("brand_id", 0)
        val stores = ArrayList<Store>()
        for (store in benchApplication.filteredStoresbyBrand) {
            // The source order is kept. With brand_id 3, only stores whose brand_id equals 3 are
            // copied.
            if (brandId == 0 || store.brand_id == brandId) stores.add(store)
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title comes from the first kept store, since all kept stores share the brand. When
        // nothing matched, the generic string is used, so an empty list is never indexed.
        title = if (brandId == 0 || stores.isEmpty()) getString(R.string.stores_all) else stores[0].brand_name

        val storesAdapter = StoreListbyBrandAdapter(stores, this)
        val recyclerView = findViewById<RecyclerView>(R.id.stores_by_brand_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = storesAdapter

        // Each change passes the whole current query to the adapter's Filter, which runs its
        // matching and publishes the results back to the list. The before and after callbacks do
        // nothing.
        findViewById<EditText>(R.id.store_search_edittext).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                storesAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
