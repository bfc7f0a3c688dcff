package com.ixlenor.bench.Parsers

import com.ixlenor.bench.Models.CityItemModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object CityParser {
    private fun getCities(array: JSONArray): ArrayList<CityItemModel> {
        val size = array.length()
        val cities = ArrayList<CityItemModel>()
        var item: CityItemModel
        var json: JSONObject
        var title: String
        var province_id: Int
        var city_id: Int

        for (i in 0 until size) {
            // A malformed entry is skipped; the rest of the array is still parsed
            try {
                item = CityItemModel()
                json = array.get(i) as JSONObject
                // Keys are case-sensitive; this feed spells the province key "Province_Id", while
                // ProvinceParser reads "Province_ID".
                title = json.getString("City")
                province_id = json.getInt("Province_Id")
                city_id = json.getInt("City_Id")

                item.city = title
                item.cityID = city_id
                item.provinceID = province_id


                cities.add(item)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        return cities
    }

    fun parse(jObject: JSONObject): ArrayList<CityItemModel>{
        val cities: ArrayList<CityItemModel>
        var jsonArray: JSONArray? = null
        try {
            jsonArray = jObject.getJSONArray("cities")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // If "cities" is missing or not an array, jsonArray is still null here and the list is empty.
        cities = getCities(jsonArray ?: JSONArray())

        return cities
    }

}
