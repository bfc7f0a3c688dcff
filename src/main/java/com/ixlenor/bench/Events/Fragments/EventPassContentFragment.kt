/*
 * Shows a user's event passes in one RecyclerView that switches between an upcoming list and an
 * expired/used list. Each resume or pull-to-refresh calls getEventPassVouchers, and its success
 * callback chains to getExpiredEventPassVouchers, so the two lists load one after the other. The
 * second callback draws whichever list isValidshowing selects and installs the toggle button's
 * click handler. The lists, the adapter and isValidshowing are fields shared by both callbacks and
 * the handler, and the views they use are bound in onCreateView.
 */
package com.ixlenor.bench.Events.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixlenor.bench.Activities.MainActivity
import com.ixlenor.bench.Events.Adapters.EventPassAdapter
import com.ixlenor.bench.Events.Models.EventPassModel
import com.ixlenor.bench.Events.Parser.EventPassParser
import com.ixlenor.bench.Fragments.BaseFragment
import com.ixlenor.bench.R
import com.ixlenor.bench.Utils.Utilities
import com.ixlenor.bench.Vouchers.Fragments.VouchersFragment

import java.util.ArrayList

import org.json.JSONObject

class EventPassContentFragment : BaseFragment() {
    lateinit var eventPassRecyclerView: RecyclerView
    lateinit var titleTextView: TextView
    lateinit var historyEventPassToggle: Button
    /**
     * Upcoming passes from the "0" request. Each successful parse replaces this list rather than
     * adding to it, so a refresh never duplicates entries.
     */
    lateinit var eventPassArrayList: ArrayList<EventPassModel>
    /**
     * Expired or used passes from the "1" request, replaced the same way.
     */
    lateinit var eventPassExpiredArrayList: ArrayList<EventPassModel>
    /**
     * Rebuilt around whichever list is on screen at each render or toggle; it is never updated in
     * place.
     */
    lateinit var eventPassAdapter: EventPassAdapter
    /**
     * True while the upcoming list is shown. It survives refreshes, so a reload redraws the tab
     * the user left open.
     */
    var isValidshowing = true
    lateinit var vouchersFragment: VouchersFragment

    companion object {
        /**
         * Saves message in the arguments Bundle under "message", which the system keeps when it
         * re-creates the fragment.
         */
        fun newInstance(message: String, fragment: VouchersFragment):
                EventPassContentFragment {
            val eventPassFragment = EventPassContentFragment()
            val args = Bundle()
            args.putString("message", message)
            eventPassFragment.arguments = args
            return eventPassFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // inflate fragment layout
        val view = inflater.inflate(R.layout.fragment_event_pass_content, container, false)
        // Binding these here makes them ready for onActivityCreated and the network callbacks;
        // reading a lateinit view before onCreateView throws UninitializedPropertyAccessException.
        eventPassRecyclerView = view.findViewById(R.id.eventpass_recyclerview)
        titleTextView = view.findViewById(R.id.eventpass_title_textview)
        historyEventPassToggle = view.findViewById(R.id.history_new_eventpass_button)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Vertical and not reversed.
        val linearLayoutManager = LinearLayoutManager(
            baseAct,
            LinearLayoutManager.VERTICAL, false
        )
        eventPassRecyclerView.layoutManager = linearLayoutManager

        // Starting empty makes the lateinit lists readable before any fetch succeeds; each
        // successful parse swaps in a new list.
        eventPassArrayList = ArrayList()
        eventPassExpiredArrayList = ArrayList()

        var refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_eventpass)
        // Pull-to-refresh reruns the whole chain. The first response already clears the spinner,
        // so it stops before the expired list arrives.
        refreshLayout.setOnRefreshListener {
            getEventPassVouchers()
        }
    }

    /**
     * Runs on every resume, including the first one after onActivityCreated, so coming back to the
     * screen refetches both lists.
     */
    override fun onResume() {
        super.onResume()
        //get vouchers
        getEventPassVouchers()

    }

    /**
     * Requests the user's passes with "0"; the parsed list is the one titled Upcoming Events. Only
     * a SUCCESS result moves on to the expired request. Any other RESULT, a JSON failure or a
     * network error ends the chain with the expired list unchanged and only the spinner cleared.
     */
    fun getEventPassVouchers() {
        baseAct.getRequestManager().doRequest().getUserEventPasses(baseAct.benchApplication.userID, "0",
                { response: String? ->
                    try {
                        Utilities.debug("vouch", response)
                        // requireView throws once the view is destroyed, which sends a late
                        // response to the catch block instead of on to the widgets.
                        val refreshLayout =
                                requireView().findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_eventpass)
                        refreshLayout.isRefreshing = false
                        val jsonObject = JSONObject(response)
                        val result = jsonObject.getString("RESULT")
                        if (result == "SUCCESS") {
                            eventPassArrayList = EventPassParser.parse(jsonObject.getJSONArray("DATA"))
                            // A non-empty upcoming list calls showHideVoucherTabs(false) at once;
                            // the true case has to wait for the expired count in
                            // getExpiredEventPassVouchers.
                            if (eventPassArrayList.size > 0) {
                                (activity as MainActivity).showHideVoucherTabs(false)
                            }
                            getExpiredEventPassVouchers()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Uses view?. rather than requireView, so clearing the spinner cannot
                        // throw again when the view is already gone.
                        view?.findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_eventpass)?.isRefreshing = false
                    }
                },
                { error ->
                    error.printStackTrace()
                    view?.findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_eventpass)?.isRefreshing = false
                })
    }

    /**
     * Requests the "1" list and then draws the screen. It reads eventPassArrayList, so it relies
     * on getEventPassVouchers having parsed first, which the chain ensures.
     */
    fun getExpiredEventPassVouchers() {
        baseAct.getRequestManager().doRequest().getUserEventPasses(baseAct.benchApplication.userID, "1",
        { response: String? ->
            try {
                Utilities.debug("expired vouch", response)
                val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_eventpass)
                refreshLayout.isRefreshing = false
                val jsonObject = JSONObject(response)
                val result = jsonObject.getString("RESULT")
                if (result == "SUCCESS") {
                    eventPassExpiredArrayList = EventPassParser.parse(jsonObject.getJSONArray("DATA"))
                    // Tab visibility follows both counts. With 3 expired it calls false. With 0
                    // expired and 0 upcoming it calls true. With 0 expired and 2 upcoming it makes
                    // no call here, and the false from the first request stands.
                    if (eventPassExpiredArrayList.size > 0) {
                        requireView().findViewById<ConstraintLayout>(
                                R.id.eventpass_empty_constraintlayout).visibility = View.GONE
                        (activity as MainActivity).showHideVoucherTabs(false)
                    } else if (eventPassArrayList.size == 0) {
                        (activity as MainActivity).showHideVoucherTabs(true)
                    }
                    // Draws the tab that isValidshowing selects: a new adapter, swapped title and
                    // button labels, and either the list or the empty-state panel. The panel gets
                    // texts for that tab when its list has no entries.
                    if (isValidshowing) {
                        eventPassAdapter = EventPassAdapter(eventPassArrayList, baseAct, true)
                        eventPassRecyclerView.adapter = eventPassAdapter
                        titleTextView.text = "Upcoming Events"
                        historyEventPassToggle.text = "Expired/Used Tickets"
                        if (eventPassArrayList.size == 0) {
                            eventPassRecyclerView.visibility = View.GONE
                            requireView().findViewById<ConstraintLayout>(
                                    R.id.eventpass_empty_constraintlayout).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(
                                    R.id.event_pass_empty_title_textview).text =
                                    getString(R.string.event_pass_empty_title)
                            requireView().findViewById<TextView>(
                                    R.id.event_pass_content_textview).text =
                                    getString(R.string.event_pass_empty_content)
                        } else {
                            eventPassRecyclerView.visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(
                                    R.id.eventpass_empty_constraintlayout
                            ).visibility = View.GONE
                        }
                    } else {
                        eventPassAdapter = EventPassAdapter(eventPassExpiredArrayList, baseAct, true)
                        eventPassRecyclerView.adapter = eventPassAdapter
                        titleTextView.text = "Expired/Used Tickets"
                        historyEventPassToggle.text = "Upcoming Events"
                        if (eventPassExpiredArrayList.size == 0) {
                            eventPassRecyclerView.visibility = View.GONE
                            requireView().findViewById<ConstraintLayout>(
                                    R.id.eventpass_empty_constraintlayout).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(
                                    R.id.event_pass_empty_title_textview).text =
                                    getString(R.string.event_pass_expired_title)
                            requireView().findViewById<TextView>(
                                    R.id.event_pass_content_textview).text =
                                    getString(R.string.event_pass_expired_content)
                        } else {
                            eventPassRecyclerView.visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(
                                    R.id.eventpass_empty_constraintlayout
                            ).visibility = View.GONE
                        }
                    }
                    // Installed again on every successful load, replacing the previous handler. It
                    // reads the fields at click time, so it uses the latest lists rather than the
                    // ones present when it was set.
                    historyEventPassToggle.setOnClickListener(View.OnClickListener { view ->
                        if (isValidshowing) {
                            isValidshowing = false
                            eventPassAdapter = EventPassAdapter(eventPassExpiredArrayList, baseAct, true)
                            eventPassRecyclerView.adapter = eventPassAdapter
                            titleTextView.text = "Expired/Used Tickets"
                            historyEventPassToggle.text = "Upcoming Events"
                            if (eventPassExpiredArrayList.size == 0) {
                                eventPassRecyclerView.visibility = View.GONE
                                requireView().findViewById<ConstraintLayout>(
                                        R.id.eventpass_empty_constraintlayout).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(
                                        R.id.event_pass_empty_title_textview).text =
                                        getString(R.string.event_pass_expired_title)
                                requireView().findViewById<TextView>(
                                        R.id.event_pass_content_textview).text =
                                        getString(R.string.event_pass_expired_content)
                                // Returning here skips the lines that would show the RecyclerView
                                // again.
                                return@OnClickListener
                            }
                        } else {
                            eventPassAdapter = EventPassAdapter(eventPassArrayList, baseAct, true)
                            eventPassRecyclerView.adapter = eventPassAdapter
                            isValidshowing = true
                            titleTextView.text = "Upcoming Events"
                            historyEventPassToggle.text = "Expired/Used Tickets"
                            if (eventPassArrayList.size == 0) {
                                eventPassRecyclerView.visibility = View.GONE
                                requireView().findViewById<ConstraintLayout>(
                                        R.id.eventpass_empty_constraintlayout).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(
                                        R.id.event_pass_empty_title_textview).text =
                                        getString(R.string.event_pass_empty_title)
                                requireView().findViewById<TextView>( R.id.event_pass_content_textview
                                ).text = getString(R.string.event_pass_empty_content)
                                return@OnClickListener
                            }
                        }
                        // Reached only when the list just switched to has entries.
                        eventPassRecyclerView.visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(
                                R.id.eventpass_empty_constraintlayout).visibility = View.GONE
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
                view?.findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_eventpass)?.isRefreshing = false
            }
        },
        { error ->
            error.printStackTrace()
            view?.findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_eventpass)?.isRefreshing = false
        })
    }
}
