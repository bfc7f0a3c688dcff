package com.ixlenor.bench.Parsers

import com.ixlenor.bench.Models.ProvinceItemModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ProvinceParser {
    private fun getProvinces(array: JSONArray): ArrayList<ProvinceItemModel> {
        val size = array.length()
        val provinces = ArrayList<ProvinceItemModel>()
        var item: ProvinceItemModel
        var json: JSONObject
        var title: String
        var region_id: Int
        var province_id: Int

        for (i in 0 until size) {
            // A malformed entry is skipped; the rest of the array is still parsed
            try {
                item = ProvinceItemModel()
                json = array.get(i) as JSONObject
                title = json.getString("Province")
                // Keys are case-sensitive; "Region_ID" and "Province_ID" end in upper-case ID,
                // unlike the "Province_Id" key CityParser reads.
                region_id = json.getInt("Region_ID")
                province_id = json.getInt("Province_ID")

                item.province = title
                item.regionID = region_id
                item.provinceID = province_id

                provinces.add(item)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        return provinces
    }

    fun parse(jObject: JSONObject): ArrayList<ProvinceItemModel>{
        val provinces: ArrayList<ProvinceItemModel>
        var jsonArray: JSONArray? = null
        try {
            jsonArray = jObject.getJSONArray("provinces")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // If "provinces" is missing or not an array, jsonArray is still null here and the list is
        // empty.
        provinces = getProvinces(jsonArray ?: JSONArray())

        return provinces
    }

}
