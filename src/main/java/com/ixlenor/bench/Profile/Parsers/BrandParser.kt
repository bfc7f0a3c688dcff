/*
 * Turns a JSON array of brand objects into Brand models in array order. parse is the public entry
 * point and simply delegates to getBrands, which builds a new list on every call.
 */
package com.ixlenor.bench.Profile.Parsers

import com.ixlenor.bench.Profile.Models.Brand
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object BrandParser {

    private fun getBrands(array: JSONArray): ArrayList<Brand> {
        val len = array.length()

        val brands: ArrayList<Brand> = ArrayList<Brand>()
        for (i in 0 until len) {
            try {
                val brand = Brand()
                val jBrand = array[i] as JSONObject

                // getInt also accepts numeric strings, so "7" becomes 7, and a missing key throws
                // JSONException, which drops only this element.
                val id: Int = jBrand.getInt("id")
                val name: String = jBrand.getString("name")
                val logo = jBrand.getString("logo")
                // is_bench stays the raw integer that is handed to set_bench.
                val isBench: Int = jBrand.getInt("is_bench")

                brand.id = id
                brand.set_bench(isBench)
                brand.logo = logo
                brand.name = name

                // Entries that failed to parse are skipped
                brands.add(brand)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return brands
    }

    fun parse(jsonArray: JSONArray): ArrayList<Brand> {
        return getBrands(jsonArray)
    }
}
