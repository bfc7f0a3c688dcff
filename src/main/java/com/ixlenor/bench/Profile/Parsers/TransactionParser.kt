/*
 * Converts a JSON array of transaction records into Transaction models, keeping array order and
 * returning an empty list for an empty array. Each field is read as a string and set on a new
 * Transaction, with the POS value going through setPOSnumber.
 */
package com.ixlenor.bench.Profile.Parsers

import com.ixlenor.bench.Profile.Models.Transaction
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object TransactionParser {

    private fun getTransactions(array: JSONArray): ArrayList<Transaction> {
        val len = array.length()

        // A new list is built on every call, so callers never share results between parses.
        val transactions: ArrayList<Transaction> = ArrayList<Transaction>()
        for (i in 0 until len) {
            try {
                val transaction = Transaction()
                val jTransaction = array[i] as JSONObject
                val brand_code = jTransaction.getString("brand_code")
                val branch_name: String = jTransaction.getString("branch_name")
                // The key is the literal "POS #", space and hash included, and a record without
                // exactly this key throws JSONException and is left out.
                val posNumber: String = jTransaction.getString("POS #")
                val transnum: String = jTransaction.getString("transnum")
                val transdate: String = jTransaction.getString("transdate")
                val transtime: String = jTransaction.getString("transtime")
                // getString coerces numbers, so an amount of 150.5 in the JSON becomes the string
                // "150.5"; no numeric parsing happens here.
                val amount: String = jTransaction.getString("amount")
                val points: String = jTransaction.getString("points")

                transaction.brand_code = brand_code
                transaction.branch_name = branch_name
                transaction.setPOSnumber(posNumber)
                transaction.transnum = transnum
                transaction.transdate = transdate
                transaction.transtime = transtime
                transaction.amount = amount
                transaction.points = points

                // Entries that failed to parse are skipped
                transactions.add(transaction)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return transactions
    }

    /**
     * Public entry point; it does nothing beyond delegating to getTransactions.
     */
    fun parse(jsonArray: JSONArray): ArrayList<Transaction> {
        return getTransactions(jsonArray)
    }
}
