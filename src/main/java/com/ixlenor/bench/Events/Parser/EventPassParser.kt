/*
 * Turns a JSON array of event pass objects into EventPassModel instances, copying eight fields
 * from each element into a new model. parse only delegates to the private loop, which keeps the
 * input order and skips any element missing one of these keys, printing its stack trace instead.
 */
package com.ixlenor.bench.Events.Parser

import com.ixlenor.bench.Events.Models.EventPassModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object EventPassParser {

    private fun getEventPassModel(promoJsonArray: JSONArray): ArrayList<EventPassModel> {
        val jsonArrayLength = promoJsonArray.length()
        val eventList = arrayListOf<EventPassModel>()

        for (index in 0 until jsonArrayLength) {
            // A missing key, or a user_voucher_id that is not a number, throws JSONException, and
            // the catch below drops only that element: of three entries where the second lacks
            // venue, two models are returned.
            try {
                val promo = EventPassModel()

                val promoObject = promoJsonArray[index] as JSONObject
                val user_voucher_id = promoObject.getInt("user_voucher_id")
                val event_name = promoObject.getString("event_name")
                val event_pass_name = promoObject.getString("event_pass_name")
                val event_pass_desc = promoObject.getString("event_pass_desc")
                val event_description = promoObject.getString("event_description")
                val event_date_time = promoObject.getString("event_date_time")
                val venue = promoObject.getString("venue")
                val status = promoObject.getString("status")


                promo.event_name = event_name
                promo.user_voucher_id = user_voucher_id
                promo.event_pass_name = event_pass_name
                promo.status = status
                promo.event_pass_desc = event_pass_desc
                promo.event_description = event_description
                promo.event_date_time = event_date_time
                promo.venue = venue

                eventList.add(promo)

            } catch (exception: JSONException) {
                exception.printStackTrace()
            }

        }

        return eventList
    }

    fun parse(jsonArray: JSONArray): ArrayList<EventPassModel> {
        return getEventPassModel(jsonArray)
    }
}
