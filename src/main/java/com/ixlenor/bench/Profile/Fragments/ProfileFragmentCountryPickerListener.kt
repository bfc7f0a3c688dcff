/*
 * Reacts to a country chosen in the picker by writing its name into the profile form and switching
 * the address inputs: the Philippines gets the province and city views, and any other country gets
 * a free-text address field. Every lookup goes through requireView(), so this listener must only
 * fire while the ProfileFragment's view exists, or requireView() throws IllegalStateException.
 */
package com.ixlenor.bench.Profile.Fragments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.ixlenor.bench.R
import com.ixlenor.bench.Utils.Utilities
import com.mukesh.countrypicker.Country
import com.mukesh.countrypicker.listeners.OnCountryPickerListener

class ProfileFragmentCountryPickerListener(private val profileFragment: ProfileFragment) : OnCountryPickerListener {
    override fun onSelectCountry(country: Country?) {
        Utilities.debug("country", country?.name)
        // A null country sets the text to null, which the TextView shows as empty.
        profileFragment.requireView().findViewById<TextView>(R.id.country_textview_edit_profile).text =
            country?.name

        // The match is exact and case-sensitive, and a null name makes the nullable equals return
        // false, so "Japan" or a null country both take this branch and hide province and city.
        if (!country?.name.equals("Philippines")) {
            profileFragment.requireView().findViewById<TextView>(R.id.province_edit_label).visibility = View.GONE
            profileFragment.requireView().findViewById<TextView>(R.id.province_textview_edit_profile).visibility = View.GONE
            profileFragment.requireView().findViewById<TextView>(R.id.city_edit_label).visibility = View.GONE
            profileFragment.requireView().findViewById<TextView>(R.id.city_textview_edit_profile).visibility = View.GONE
            profileFragment.requireView().findViewById<TextInputLayout>(R.id.input_layout_address).visibility = View.VISIBLE
            profileFragment.requireView().findViewById<EditText>(R.id.input_address_edit)
                .requestFocus()
            // Focus plus a synthetic click move the user straight into the address field.
            profileFragment.requireView().findViewById<EditText>(R.id.input_address_edit)
                .performClick()
        } else {
            profileFragment.requireView().findViewById<TextView>(R.id.province_edit_label).visibility = View.VISIBLE
            profileFragment.requireView().findViewById<TextView>(R.id.province_textview_edit_profile).visibility = View.VISIBLE
            profileFragment.requireView().findViewById<TextView>(R.id.city_edit_label).visibility = View.VISIBLE
            profileFragment.requireView().findViewById<TextView>(R.id.city_textview_edit_profile).visibility = View.VISIBLE
            profileFragment.requireView().findViewById<TextInputLayout>(R.id.input_layout_address).visibility = View.GONE
            profileFragment.requireView().findViewById<TextView>(R.id.province_textview_edit_profile)
                .requestFocus()
            // performClick runs whatever click listener the province view has, so the next step
            // starts without a tap.
            profileFragment.requireView().findViewById<TextView>(R.id.province_textview_edit_profile)
                .performClick()
        }
    }
}
