/*
 * Shows a two-tab screen whose tabs switch a NoSwipeViewPager between a vouchers page and an
 * event-pass page. onCreateView finds the pager, tab bar and title, and onActivityCreated, which
 * runs later, fills them. Tabs are added by hand, so tab i shows page i only because both lists
 * share one order. A selection listener moves the pager and swaps the bold and normal styling of
 * the tab labels.
 */
package com.ixlenor.bench.Vouchers.Fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.ixlenor.bench.CustomViews.NoSwipeViewPager
import com.ixlenor.bench.Events.Fragments.EventPassContentFragment
import com.ixlenor.bench.Events.Fragments.VouchersContentFragment
import com.ixlenor.bench.Fragments.BaseFragment
import com.ixlenor.bench.R
import com.ixlenor.bench.Utils.Utilities

class VouchersFragment : BaseFragment() {
    lateinit var vouchersViewPager: NoSwipeViewPager
    lateinit var tabLayout: TabLayout
    lateinit var pageAdapter: PageAdapter
    lateinit var fragments: List<Fragment>
    lateinit var titleView: TextView
    var isValidshowing:Boolean = true
    /**
     * The order here must match the tab titles added below: page 0 is Vouchers, page 1 is Tickets.
     */
    fun getMainFragments(): List<Fragment> {
        val list: MutableList<Fragment> = arrayListOf<Fragment>()
        list.add(VouchersContentFragment.newInstance("popular"))
        list.add(EventPassContentFragment.newInstance("popular", this))
        return list
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Utilities.debug("on create","yeah")

        fragments = getMainFragments()
        // The child fragment manager is used because the pages are nested inside this fragment.
        pageAdapter = PageAdapter(childFragmentManager,fragments)
        vouchersViewPager.adapter = pageAdapter
        tabLayout.addTab(tabLayout.newTab().setText("Vouchers"))
        tabLayout.addTab(tabLayout.newTab().setText("Tickets"))
        // GRAVITY_FILL spreads the two tabs across the full width of the bar.
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        // Add TextViews to TabLayout
        for(i in 0 until tabLayout.tabCount){
            var tab = tabLayout.getTabAt(i)
            tab?.let { tab ->
                var textView = TextView(activity)
                textView.setTextColor(resources.getColor(R.color.white))
                // Width and height are set only after setCustomView has placed the label in the
                // tab, so its layout params are read after that.
                tab.setCustomView(textView)
                textView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                textView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                textView.isAllCaps = true
                textView.text = tab.text
                textView.setTextAppearance(activity, R.style.fontTabBarLight)
                // Tab 0 is selected first, so its label starts bold; the bold is set after the
                // text appearance so the style cannot replace it.
                if(i == 0)
                    textView.setTypeface(null,Typeface.BOLD)
            }
        }

        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            // Tapping the current tab again does nothing.
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Moves the pager to the chosen tab's index and bolds its label.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                vouchersViewPager.setCurrentItem(tab!!.position)
                vouchersViewPager.setCurrentItem(tab.position)
                (tab.customView as TextView).setTypeface(null,Typeface.BOLD)
            }

            // Returns the label to normal weight and applies the tab style again.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val textView = tab!!.customView as TextView
                textView.setTypeface(null,Typeface.NORMAL)
                textView.setTextAppearance(activity,R.style.fontTabBarLight)
            }

        })
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var returnVal: View = inflater.inflate(R.layout.fragment_vouchers, container, false)

        vouchersViewPager = returnVal.findViewById(R.id.vouchers_eventpass_viewpager)
        tabLayout = returnVal.findViewById(R.id.tab_layout)
        titleView = returnVal.findViewById(R.id.title)

        return returnVal
    }

    companion object {
        /**
         * Stores the message in the arguments under the key "message".
         */
        fun newInstance(message: String) =
            VouchersFragment().apply {
                arguments = Bundle().apply {
                    putString("message", message)
                }
            }
    }

    /**
     * Serves the fixed page list, so the count is 2 here and position maps directly to a list
     * index.
     */
    inner class PageAdapter(fm: FragmentManager, private val fragments:List<Fragment>): FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
}
