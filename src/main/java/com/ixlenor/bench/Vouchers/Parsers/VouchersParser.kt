package com.ixlenor.bench.Vouchers.Parsers

import com.ixlenor.bench.Vouchers.Models.Vouchers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object VouchersParser {

    private fun getVouchers(clubs_jsonArray: JSONArray): ArrayList<Vouchers> {
        var user_voucher_id:Int
        var start_date:String
        var end_date:String
        var status:String
        var created_at:String
        var name:String
        var teaser:String
        var redeemed_at:String
        var raffle_date:String
        var action_label:String
        var voucher_type_id:Int
        val Voucherss = ArrayList<Vouchers>()
        var jsonObject: JSONObject
        var Vouchers: Vouchers
        var size:Int = clubs_jsonArray.length()
        var i:Int = 0
        while (i < size) {
                try{
                    Vouchers = Vouchers()
                    jsonObject = clubs_jsonArray.get(i) as JSONObject

                    /*
                     * Retrieve json values from jsonObject
                     */
                    user_voucher_id = jsonObject.getInt("user_voucher_id")
                    status = jsonObject.getString("status")
                    created_at = jsonObject.getString("created_at")
                    name = jsonObject.getString("name")
                    teaser = jsonObject.getString("teaser")
                    start_date = jsonObject.getString("start_date")
                    end_date = jsonObject.getString("end_date")
                    redeemed_at = jsonObject.getString("redeemed_at")
                    raffle_date = jsonObject.getString("raffle_date")
                    action_label = jsonObject.getString("action_label")
                    voucher_type_id = jsonObject.getInt("voucher_type_id")

                    /*
                     * ADD all to Vouchers model class
                     */
                    Vouchers.user_voucher_id = user_voucher_id
                    Vouchers.start_date = start_date
                    Vouchers.status = status
                    Vouchers.created_at = created_at
                    Vouchers.name = name
                    Vouchers.teaser = teaser
                    Vouchers.end_date = end_date
                    Vouchers.redeemed_at = redeemed_at
                    Vouchers.raffle_date = raffle_date
                    Vouchers.action_label = action_label
                    Vouchers.voucher_type_id = voucher_type_id

                    Voucherss.add(Vouchers)

                }catch ( e:JSONException){
                    e.printStackTrace()
                }
            i++
        }

        return Voucherss
    }

    fun parse(jsonArray: JSONArray): ArrayList<Vouchers> {
        return getVouchers(jsonArray)
    }
}
