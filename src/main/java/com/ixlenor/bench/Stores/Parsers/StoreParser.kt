/*
 * Turns a JSON array of store objects into a list of Store models. Each element is read field by
 * field and copied onto a new Store. An element missing any field is left out, and the rest are
 * still parsed.
 */
package com.ixlenor.bench.Stores.Parsers

import com.ixlenor.bench.Stores.Models.Store
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object StoreParser {

    private fun getStores(jsonArrStores: JSONArray): ArrayList<Store> {
        val array = ArrayList<Store>()
        // An empty array gives the range 0..-1, which has no steps, so an empty list is returned.
        for(i in 0..jsonArrStores.length()-1){
            try {
                val currentStore = Store()
                // An element that is not a JSONObject throws ClassCastException, which the catch
                // below does not handle.
                val jsonStore = jsonArrStores.get(i) as JSONObject
                val id: Int = jsonStore.getInt("id")
                val brandId: Int = jsonStore.getInt("brand_id")
                val store_name: String = jsonStore.getString("store_name")
                val contact_nos: String = jsonStore.getString("contact_nos")
                val latitude: String = jsonStore.getString("latitude")
                val longitude: String = jsonStore.getString("longitude")
                val location: String = jsonStore.getString("location")
                val brand_name: String = jsonStore.getString("brand_name")

                currentStore.id = id
                currentStore.brand_id = brandId
                currentStore.store_name = store_name
                currentStore.contact_nos = contact_nos
                currentStore.latitude = latitude
                currentStore.longitude = longitude
                currentStore.location = location
                currentStore.brand_name = brand_name

                array.add(currentStore)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return array
    }
    /**
     * Public entry point; hands the array to getStores unchanged.
     */
    fun parse(jsonArray:JSONArray):ArrayList<Store>{
        return getStores(jsonArray)
    }
}
