/*
 * Changes the sign-up form's address fields to suit the country picked in a country picker. The
 * chosen name is shown in the country field. A name of exactly "Philippines" shows the province
 * and city pickers and hides the free-form address block. Any other name does the reverse. Focus
 * then moves to the first field that is still visible.
 */
package com.ixlenor.bench.Registration.Activities

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixlenor.bench.R
import com.ixlenor.bench.Utils.Utilities
import com.mukesh.countrypicker.Country
import com.mukesh.countrypicker.listeners.OnCountryPickerListener

class CountrySelectListener(private val signUpActivity: SignUpFormActivity) : OnCountryPickerListener {

    override fun onSelectCountry(country: Country?) {

        Utilities.debug("country", country?.name)
        signUpActivity.findViewById<TextView>(R.id.country_textview_edit).text = country?.name

        // Kotlin's nullable equals returns false for a null name, so a null country also takes
        // this free-address branch.
        if (!country?.name.equals("Philippines")) {

            signUpActivity.findViewById<TextView>(R.id.province_label).visibility = View.GONE
            signUpActivity.findViewById<TextView>(R.id.province_textview_edit).visibility = View.GONE

            signUpActivity.findViewById<TextView>(R.id.city_label).visibility = View.GONE
            signUpActivity.findViewById<TextView>(R.id.city_textview_edit).visibility = View.GONE

            signUpActivity.addressLayout.visibility = View.VISIBLE

            signUpActivity.findViewById<EditText>(R.id.input_address).requestFocus()
            // performClick runs whatever click listener the address field has, as if the user had
            // tapped it.
            signUpActivity.findViewById<EditText>(R.id.input_address).performClick()

        } else {

            signUpActivity.findViewById<TextView>(R.id.province_label).visibility = View.VISIBLE
            signUpActivity.findViewById<TextView>(R.id.province_textview_edit).visibility = View.VISIBLE

            signUpActivity.findViewById<TextView>(R.id.city_label).visibility = View.VISIBLE
            signUpActivity.findViewById<TextView>(R.id.city_textview_edit).visibility = View.VISIBLE

            signUpActivity.addressLayout.visibility = View.GONE


            // Focusing and clicking the province view starts the province choice straight after
            // the country is picked.
            signUpActivity.provinceTextView.requestFocus()
            signUpActivity.provinceTextView.performClick()
        }
    }


}
