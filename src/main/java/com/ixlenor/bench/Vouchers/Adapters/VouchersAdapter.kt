/*
 * Binds each voucher to one item_voucher row through a ViewHolder that looks up its four TextViews
 * once per inflated row. The isValid flag is fixed at construction, so one row style applies to
 * the whole list. notifIds is only read, during binding of valid vouchers.
 */
package com.ixlenor.bench.Vouchers.Adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlenor.bench.R
import com.ixlenor.bench.Vouchers.Models.Vouchers

/**
 * Lists vouchers. With isValid, a voucher whose id is in notifIds (or flagged notifyEnabled later)
 * carries a NEW badge; without it the list holds expired/redeemed vouchers, drawn faded with
 * their status and the date they were redeemed or ended.
 */
class VouchersAdapter(
    val items: ArrayList<Vouchers>,
    val act: Activity,
    val notifIds: ArrayList<Int>,
    val isValid: Boolean
) : RecyclerView.Adapter<VouchersAdapter.ViewHolder>() {

    /**
     * Holds the row's views so binding a recycled row needs no further findViewById calls.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameTextView: TextView = view.findViewById(R.id.voucher_name)
        val teaserTextView: TextView = view.findViewById(R.id.voucher_teaser)
        val dateTextView: TextView = view.findViewById(R.id.voucher_date)
        val badgeTextView: TextView = view.findViewById(R.id.voucher_badge)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Passing the parent with attachToRoot false gives the row layout params from the
     * RecyclerView, which attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(act).inflate(R.layout.item_voucher, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val voucher = items[position]
        holder.nameTextView.text = voucher.name
        holder.teaserTextView.text = voucher.teaser
        // Both branches set alpha, date text, badge text, badge background and badge visibility.
        // Rows are recycled across positions, so leaving one out would carry the previous
        // voucher's look onto this one.
        if (isValid) {
            holder.itemView.alpha = 1f
            holder.dateTextView.text = act.getString(R.string.voucher_valid_until, voucher.end_date)
            holder.badgeTextView.text = act.getString(R.string.voucher_new)
            holder.badgeTextView.setBackgroundResource(R.color.benchRed)
            // Either the flag or the id list alone shows the badge. The list is matched against
            // user_voucher_id.
            val isNew = voucher.isNotifyEnabled || notifIds.contains(voucher.user_voucher_id)
            holder.badgeTextView.visibility = if (isNew) View.VISIBLE else View.GONE
        } else {
            // redeemed_at is a string that may be empty or the literal text "null", and both mean
            // not redeemed. Those rows show the expired-on text with end_date; any other value
            // shows the redeemed-on text with that value.
            val redeemed = voucher.redeemed_at.isNotEmpty() && voucher.redeemed_at != "null"
            holder.itemView.alpha = 0.5f
            holder.dateTextView.text = if (redeemed) act.getString(R.string.voucher_redeemed_on, voucher.redeemed_at)
                else act.getString(R.string.voucher_expired_on, voucher.end_date)
            // The status is shown upper-cased, so "expired" appears as "EXPIRED".
            holder.badgeTextView.text = voucher.status.uppercase()
            holder.badgeTextView.setBackgroundResource(R.color.textSecondary)
            holder.badgeTextView.visibility = View.VISIBLE
        }
    }
}
