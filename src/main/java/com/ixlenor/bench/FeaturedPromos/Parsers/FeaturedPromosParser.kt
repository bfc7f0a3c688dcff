/*
 * Turns a JSON array of promo objects into a list of FeaturedPromos models. parse is the public
 * entry and hands the array to getFeaturedPromos, which walks it index by index and builds one
 * model per entry. Entries missing a required key are dropped, and the rest still come through in
 * array order. A missing event_id only leaves that one field unset.
 */
package com.ixlenor.bench.FeaturedPromos.Parsers

import com.ixlenor.bench.FeaturedPromos.Models.FeaturedPromos
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object FeaturedPromosParser {
        /**
         * Returns a new list, never null, and an empty input array gives an empty list. For
         * example, three entries where the second lacks "teaser" yield a list of two, the first
         * and the third, in their original order.
         */
        private fun getFeaturedPromos(array: JSONArray): ArrayList<FeaturedPromos> {
                val size = array.length()
                val promos = ArrayList<FeaturedPromos>()
                var item: FeaturedPromos
                var json: JSONObject
                var id: Int
                var start_date: String
                var expiry_date: String
                var sequence_number: Int
                var name: String
                var teaser: String
                var featured: Int
                var banner_location: String
                var banner_video: String
                var redirect_url: String
                var dti_number: String
                var created_by: Int
                var modified_by: Int
                var adtype_id: Int
                var button_title: String
                var event_id: String
                for (i in 0 until size) {
                        // A malformed entry is skipped; the rest of the array is still parsed
                        try {
                                // A new model is made on each pass, so no two list entries share
                                // one object.
                                item = FeaturedPromos()
                                json = array.get(i) as JSONObject
                                // getInt and getString throw JSONException when a key is absent or
                                // its value can't be read as that type. That jumps to the catch
                                // below and drops the whole entry.
                                id = json.getInt("id")
                                start_date = json.getString("start_date")
                                expiry_date = json.getString("expiry_date")
                                sequence_number = json.getInt("sequence_number")
                                name = json.getString("name")
                                teaser = json.getString("teaser")
                                featured = json.getInt("featured")
                                banner_location = json.getString("banner_location")
                                banner_video = json.getString("banner_video")
                                redirect_url = json.getString("redirect_url")
                                dti_number = json.getString("dti_number")
                                created_by = json.getInt("created_by")
                                modified_by = json.getInt("modified_by")
                                adtype_id = json.getInt("adtype_id")
                                button_title = json.getString("button_title")

                                // Fields are copied only after every required read above has
                                // succeeded, so a dropped entry never leaves a half-filled model
                                // behind.
                                item.id = id
                                item.start_date = start_date
                                item.expiry_date = expiry_date
                                item.sequence_number = sequence_number
                                item.name = name
                                item.teaser = teaser
                                item.featured = featured
                                item.banner_location = banner_location
                                item.banner_video = banner_video
                                item.redirect_url = redirect_url
                                item.dti_number = dti_number
                                item.created_by = created_by
                                item.modified_by = modified_by
                                item.adtype_id = adtype_id
                                item.button_title = button_title

                                // event_id is optional: any failure reading it is caught here, so
                                // the entry is still added with event_id left unassigned.
                                try {
                                        event_id = json.getString("event_id")
                                        item.event_id = event_id

                                } catch (ex: Exception) {
                                        ex.printStackTrace()
                                }

                                promos.add(item)
                        } catch (e: JSONException) {
                                e.printStackTrace()
                        }
                }

                return promos
        }

        /**
         * Delegates straight to getFeaturedPromos, and the caller gets that freshly built list.
         */
        fun parse(jsonArray: JSONArray): ArrayList<FeaturedPromos>{
                return getFeaturedPromos(jsonArray)
        }
}
