/*
 * Shows the user's vouchers in one list that switches between a valid set and an expired/redeemed
 * set. Each resume or swipe-to-refresh runs getVouchers, which reads saved voucher ids from
 * preferences, fetches the "0" set, flags matching items, and only on success chains into
 * getUsedVouchers. getUsedVouchers fetches the "1" set, then builds the adapter for whichever set
 * isValidshowing picks and installs the toggle listener. Both lists, the id list and the flag are
 * fields shared by these callbacks and the listener, so onCreateView and onActivityCreated must
 * run before either fetch.
 */
package com.ixlenor.bench.Events.Fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.Response
import com.ixlenor.bench.Events.Adapters.EventPassAdapter
import com.ixlenor.bench.Events.Models.EventPassModel
import com.ixlenor.bench.Fragments.BaseFragment
import com.ixlenor.bench.R
import com.ixlenor.bench.Utils.PrefUtils
import com.ixlenor.bench.Vouchers.Adapters.VouchersAdapter
import com.ixlenor.bench.Vouchers.Models.Vouchers
import com.ixlenor.bench.Vouchers.Parsers.VouchersParser

import org.json.JSONArray
import org.json.JSONObject

/**
 * Lint's SetTextI18n check is silenced for the whole class because the title and toggle texts are
 * set from string literals rather than resources.
 */
@SuppressLint("SetTextI18n")
class VouchersContentFragment : BaseFragment() {
    /**
     * True while the valid set is displayed. As a field, it outlives refreshes, so a reload
     * redraws whichever set the user last chose instead of jumping back to the valid one.
     */
    var isValidshowing = true
    companion object {

        /**
         * Puts the string into the arguments bundle under "message", which the framework keeps
         * when it recreates the fragment.
         */
        fun newInstance(message: String): VouchersContentFragment {
            val fragment = VouchersContentFragment()
            val args = Bundle()
            args.putString("message", message)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Its click listener is attached only after a successful used-voucher fetch, so until then a
     * tap does nothing.
     */
    lateinit var historyNewVouchersToggle: Button

    lateinit var eventPassAdapter: EventPassAdapter
    lateinit var eventPassArrayList: ArrayList<EventPassModel>

    lateinit var vouchersRecyclerView: RecyclerView
    lateinit var vouchersAdapter: VouchersAdapter
    /**
     * Holds the valid set from the "0" request; each successful reply replaces it with a new
     * parsed list rather than adding to it.
     */
    lateinit var vouchersArrayList: ArrayList<Vouchers>
    /**
     * Holds the expired/redeemed set from the "1" request, replaced whole on each successful
     * reply.
     */
    lateinit var vouchersUsedArrayList: ArrayList<Vouchers>
    /**
     * Voucher ids read from preferences at the start of every getVouchers call; used to flag
     * vouchers and handed to every adapter built here.
     */
    lateinit var voucherNotifArraylist: ArrayList<Int>
    lateinit var titleTextView: TextView




    /**
     * Reloads on every return to the foreground; getVouchers dereferences view with !!, so this
     * relies on onCreateView having returned a view.
     */
    override fun onResume() {
        super.onResume()

        getVouchers()
    }

    /**
     * Runs after onCreateView, so vouchersRecyclerView is already bound; the empty lists made here
     * keep the toggle and changeVoucherNotif from touching unset lateinit lists before the first
     * reply.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val linearLayoutManager = LinearLayoutManager(baseAct, LinearLayoutManager.VERTICAL, false)
        vouchersRecyclerView.layoutManager = linearLayoutManager
        vouchersArrayList = arrayListOf()
        vouchersUsedArrayList = arrayListOf()
        eventPassArrayList = arrayListOf()

        (view!!.findViewById(R.id.scroll_refresh_vouchers) as SwipeRefreshLayout).setOnRefreshListener {
            // A pull reruns the whole two-request chain; the spinner is cleared only by the
            // callbacks, not here.
            getVouchers()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val v = inflater.inflate(R.layout.fragment_vouchers_content, container, false)

        vouchersRecyclerView = v.findViewById(R.id.vouchers_recyclerview)
        titleTextView = v.findViewById(R.id.vouchers_title_textview)

        historyNewVouchersToggle = v.findViewById(R.id.history_new_vouchers_button)


        return v
    }

    /**
     * Starts the load: shows a loading state, rebuilds the id list, then requests the valid set,
     * whose success path triggers the second request.
     */
    fun getVouchers() {

        // The empty-state title doubles as the loading indicator while the request is in flight;
        // the body text is hidden until a result decides what to show.
        view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).text = getString(R.string.loading)
        view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.vouchers_content_textview).visibility = View.INVISIBLE

        // A fresh list each call keeps ids from earlier loads from piling up; the "[]" default
        // yields an empty list when nothing is stored.
        voucherNotifArraylist = arrayListOf()
        val notifIDJsonArray = PrefUtils.getStringPreference(baseAct, PrefUtils.Keys.notifVouchersIDJSON, "[]")
        try {
            val jsonArray = JSONArray(notifIDJsonArray)
            // With an empty array the range 0..-1 is empty, so the loop body never runs.
            for (i in 0..(jsonArray.length() - 1)) {
                voucherNotifArraylist.add(jsonArray.getInt(i))
            }
        } catch (e: Exception) {
            // If the stored text is not a JSON array, the list stays empty; if reading entry k
            // fails, the k ids already added are kept, e.g. [5, "x", 9] leaves only 5.
            e.printStackTrace()
        }

        // The "0" argument selects the set stored into vouchersArrayList and shown under "Valid";
        // getUsedVouchers makes the same call with "1".
        baseAct.requestManager.doRequest().getUserVouchers(baseAct.benchApplication.userID, "0",
                Response.Listener { response ->
                    // A reply that comes after the member has left the screen has no view to fill.
                    if (view == null) return@Listener
                    try {

                        val jsonResponse = JSONObject(response as String)

                        // Only a RESULT of exactly "SUCCESS" is accepted; any other value shows
                        // the server's MESSAGE, and a missing key throws into the catch below.
                        if (jsonResponse.getString("RESULT") == "SUCCESS") {
                            vouchersArrayList = VouchersParser.parse(jsonResponse.getJSONArray("DATA"))


                            // Compares every stored id with every voucher. For stored ids [12, 40]
                            // and vouchers with ids 40 and 7, only voucher 40 gets isNotifyEnabled
                            // set; flags are only ever set true here.
                            for (i in 0..(voucherNotifArraylist.size-1)) {
                                for (j in 0..(vouchersArrayList.size-1)) {
                                    if (voucherNotifArraylist[i] == vouchersArrayList[j].user_voucher_id) {
                                        vouchersArrayList[j].isNotifyEnabled = true

                                    }
                                }
                            }

                            // The second request starts only after the first succeeds, and the
                            // refresh spinner keeps running until that second reply clears it.
                            getUsedVouchers()


                        } else {
                            // Do Error
                            (view!!.findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_vouchers)).isRefreshing = false
                            // After a failed result, both empty-state texts are hidden, so the
                            // screen shows neither list nor message beyond this toast.
                            Toast.makeText(baseAct, jsonResponse.getString("MESSAGE"), Toast.LENGTH_LONG).show()
                            // Each lookup is null-checked so a layout missing that view is skipped
                            // instead of failing.
                            if (view!!.findViewById<TextView?>(R.id.vouchers_empty_title_textview) != null)
                            view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).visibility = View.INVISIBLE
                            if (view!!.findViewById<TextView?>(R.id.vouchers_content_textview) != null)
                            view!!.findViewById<TextView>(R.id.vouchers_content_textview).visibility = View.INVISIBLE

                        }


                    } catch (e: Exception) {
                        // Catches malformed JSON, missing keys, parser failures and anything
                        // thrown while starting the chained request; all end in the same generic
                        // toast.
                        e.printStackTrace()

                        if (view!!.findViewById<TextView?>(R.id.vouchers_empty_title_textview) != null) {
                            view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).visibility = View.INVISIBLE
                            (view!!.findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_vouchers)).isRefreshing = false
                        }

                        if (view!!.findViewById<TextView?>(R.id.vouchers_content_textview) != null)
                            view!!.findViewById<TextView>(R.id.vouchers_content_textview).visibility = View.INVISIBLE

                        Toast.makeText(baseAct, "Network Error. Please check your internet connection and swipe down to refresh.", Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener { error ->
                    error.printStackTrace()
                    // A network failure that arrives after the view is gone is only logged.
                    if (view == null) return@ErrorListener

                    if (view!!.findViewById<TextView?>(R.id.vouchers_empty_title_textview) != null) {
                        (view!!.findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_vouchers)).isRefreshing = false
                        view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).visibility = View.INVISIBLE
                    }

                    if (view!!.findViewById<TextView?>(R.id.vouchers_content_textview) != null)
                        view!!.findViewById<TextView>(R.id.vouchers_content_textview).visibility = View.INVISIBLE

                    Toast.makeText(baseAct, "Network Error. Please check your internet connection and swipe down to refresh.", Toast.LENGTH_LONG).show()
                }
        )

    }

    /**
     * Second step of the load: fetches the "1" set, then renders the set chosen by isValidshowing
     * and rebinds the toggle, so the screen is redrawn only once both sets are known.
     */
    fun getUsedVouchers() {

        baseAct.requestManager.doRequest().getUserVouchers(baseAct.benchApplication.userID, "1",
                Response.Listener { response ->
                    if (view == null) return@Listener
                    try {

                        (view!!.findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_vouchers)).isRefreshing = false

                        // The spinner was already stopped just above, so it stops even if this
                        // parse throws.
                        val jsonResponse = JSONObject(response as String)

                        if (jsonResponse.getString("RESULT") == "SUCCESS") {
                            vouchersUsedArrayList = VouchersParser.parse(jsonResponse.getJSONArray("DATA"))

                            // The last adapter argument is true for the valid set and false for
                            // the expired set. With an empty valid set, the recycler is hidden and
                            // the empty layout shows the vouchers_title and vouchers_content
                            // strings instead.
                            if (isValidshowing) {
                                vouchersAdapter = VouchersAdapter(vouchersArrayList, baseAct, voucherNotifArraylist, true)
                                vouchersRecyclerView.adapter = vouchersAdapter
                                titleTextView.text = "Valid"
                                historyNewVouchersToggle.text = "View old vouchers"

                                if (vouchersArrayList.size != 0) {
                                    vouchersRecyclerView.visibility = View.VISIBLE
                                    view!!.findViewById<ConstraintLayout>(R.id.vouchers_empty_constraintlayout).visibility = View.GONE
                                } else {
                                    vouchersRecyclerView.visibility = View.GONE
                                    view!!.findViewById<ConstraintLayout>(R.id.vouchers_empty_constraintlayout).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).text = getString(R.string.vouchers_title)
                                    view!!.findViewById<TextView>(R.id.vouchers_content_textview).text = getString(R.string.vouchers_content)
                                    view!!.findViewById<TextView>(R.id.vouchers_content_textview).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).visibility = View.VISIBLE
                                }
                            } else {
                                vouchersAdapter = VouchersAdapter(vouchersUsedArrayList, baseAct, voucherNotifArraylist, false)
                                vouchersRecyclerView.adapter = vouchersAdapter
                                titleTextView.text = "Expired/Redeemed"
                                historyNewVouchersToggle.text = "Back"

                                if (vouchersUsedArrayList.size != 0) {
                                    vouchersRecyclerView.visibility = View.VISIBLE
                                    view!!.findViewById<ConstraintLayout>(R.id.vouchers_empty_constraintlayout).visibility = View.GONE
                                } else {
                                    vouchersRecyclerView.visibility = View.GONE
                                    view!!.findViewById<ConstraintLayout>(R.id.vouchers_empty_constraintlayout).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).text = getString(R.string.vouchers_expired_title)
                                    view!!.findViewById<TextView>(R.id.vouchers_content_textview).text = getString(R.string.vouchers_expired_content)
                                    view!!.findViewById<TextView>(R.id.vouchers_content_textview).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).visibility = View.VISIBLE
                                }
                            }

                            // Reinstalled after each successful fetch; it reads the fields when
                            // tapped, so it always uses the latest lists. Each tap flips
                            // isValidshowing, swaps in a new adapter, and returns early when the
                            // new set is empty. For example, with the valid set showing and no
                            // used vouchers, a tap sets the flag false and shows the expired empty
                            // state.
                            historyNewVouchersToggle.setOnClickListener {
                                if (isValidshowing) {

                                    isValidshowing = false
                                    vouchersAdapter = VouchersAdapter(vouchersUsedArrayList, baseAct, voucherNotifArraylist, false)
                                    vouchersRecyclerView.adapter = vouchersAdapter
                                    titleTextView.text = "Expired/Redeemed"
                                    historyNewVouchersToggle.text = "Back"

                                    if (vouchersUsedArrayList.size == 0) {
                                        vouchersRecyclerView.visibility = View.GONE
                                        view!!.findViewById<ConstraintLayout>(R.id.vouchers_empty_constraintlayout).visibility = View.VISIBLE
                                        view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).text = getString(R.string.vouchers_expired_title)
                                        view!!.findViewById<TextView>(R.id.vouchers_content_textview).text = getString(R.string.vouchers_expired_content)
                                        view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).visibility = View.VISIBLE
                                        view!!.findViewById<TextView>(R.id.vouchers_content_textview).visibility = View.VISIBLE
                                        return@setOnClickListener
                                    }
                                } else {
                                    vouchersAdapter = VouchersAdapter(vouchersArrayList, baseAct, voucherNotifArraylist, true)
                                    vouchersRecyclerView.adapter = vouchersAdapter

                                    isValidshowing = true
                                    titleTextView.text = "Valid"
                                    historyNewVouchersToggle.text = "View old vouchers"
                                    if (vouchersArrayList.size == 0) {
                                        vouchersRecyclerView.visibility = View.GONE
                                        view!!.findViewById<ConstraintLayout>(R.id.vouchers_empty_constraintlayout).visibility = View.VISIBLE
                                        view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).text = getString(R.string.vouchers_title)
                                        view!!.findViewById<TextView>(R.id.vouchers_content_textview).text = getString(R.string.vouchers_content)
                                        view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).visibility = View.VISIBLE
                                        view!!.findViewById<TextView>(R.id.vouchers_content_textview).visibility = View.VISIBLE
                                        return@setOnClickListener
                                    }
                                }
                                // Reached only when the newly chosen set has items, because both
                                // empty branches return before this.
                                vouchersRecyclerView.visibility = View.VISIBLE
                                view!!.findViewById<ConstraintLayout>(R.id.vouchers_empty_constraintlayout).visibility = View.GONE
                            }


                        } else {
                            // Do Error
                            Toast.makeText(baseAct, jsonResponse.getString("MESSAGE"), Toast.LENGTH_LONG).show()

                            // A non-success reply leaves the previous adapter and lists in place
                            // and hides both empty-state texts.
                            if (view!!.findViewById<TextView?>(R.id.vouchers_empty_title_textview) != null)
                            view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).visibility = View.INVISIBLE
                            if (view!!.findViewById<TextView?>(R.id.vouchers_content_textview) != null)
                            view!!.findViewById<TextView>(R.id.vouchers_content_textview).visibility = View.INVISIBLE

                        }


                    } catch (e: Exception) {
                        // Here the spinner was already stopped before the failure, unless the
                        // failure was in finding the refresh view itself.
                        e.printStackTrace()
                        Toast.makeText(baseAct, "Network Error. Please check your internet connection and swipe down to refresh.", Toast.LENGTH_LONG).show()

                        if (view!!.findViewById<TextView?>(R.id.vouchers_empty_title_textview) != null) {
                            (view!!.findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_vouchers)).isRefreshing = false
                            view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).visibility = View.INVISIBLE
                        }

                        if (view!!.findViewById<TextView?>(R.id.vouchers_content_textview) != null)
                            view!!.findViewById<TextView>(R.id.vouchers_content_textview).visibility = View.INVISIBLE

                    }
                },
                Response.ErrorListener { error ->
                    error.printStackTrace()
                    // As in getVouchers, a failure after the view is gone is only logged, with no
                    // toast.
                    if (view == null) return@ErrorListener
                    Toast.makeText(baseAct, "Network Error. Please check your internet connection and swipe down to refresh.", Toast.LENGTH_LONG).show()

                    if (view!!.findViewById<TextView?>(R.id.vouchers_empty_title_textview) != null) {
                        (view!!.findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_vouchers)).isRefreshing = false
                        view!!.findViewById<TextView>(R.id.vouchers_empty_title_textview).visibility = View.INVISIBLE
                    }

                    if (view!!.findViewById<TextView?>(R.id.vouchers_content_textview) != null)
                        view!!.findViewById<TextView>(R.id.vouchers_content_textview).visibility = View.INVISIBLE
                }
        )

    }

    /**
     * Sets isNotifyEnabled on each valid voucher whose id appears in voucherIDs; flags are never
     * cleared and the used set is untouched. The adapter is lateinit, so this must only run after
     * a successful getUsedVouchers has built one.
     */
    fun changeVoucherNotif(voucherIDs: ArrayList<Int?>) {

        for (i in 0..(vouchersArrayList.size-1)) {
            for (voucherID in voucherIDs) {
                if (vouchersArrayList[i].user_voucher_id == voucherID) {
                    vouchersArrayList[i].isNotifyEnabled = true
                }
            }

        }
        // Redraws whichever adapter is current, which is the used-set adapter if the expired view
        // is showing.
        vouchersAdapter.notifyDataSetChanged()

    }

}
