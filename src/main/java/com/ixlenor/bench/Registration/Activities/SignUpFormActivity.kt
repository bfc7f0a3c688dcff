/*
 * Runs the sign-up form: it binds the form views, pre-fills them from the application's stored
 * user card info, and lets the user pick a birthday, gender, country, province and city.
 * Submitting runs the annotation-driven validator. Success goes to onValidationSucceeded, which
 * fills the shared user card info and, for the Email and Mobile providers, first creates a
 * Firebase email/password account before callRegisterAPI posts everything to the backend. The
 * fields provider, provinceFilterID, cityID and dateString are written by onCreate, the picker
 * dialogs and the date listener, and read back at submit time. On a backend success the screen
 * opens RegistrationCompleteActivity and finishes; on a backend failure it removes a just-created
 * email account.
 */
package com.ixlenor.bench.Registration.Activities

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.android.volley.Response
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.hbb20.CountryCodePicker
import com.ixlenor.bench.Activities.BaseActivity
import com.ixlenor.bench.Activities.RegistrationCompleteActivity
import com.ixlenor.bench.Adapters.SearchableCityListDialogAdapter
import com.ixlenor.bench.Adapters.SearchableProvinceListDialogAdapter
import com.ixlenor.bench.CustomViews.CustomSpinner
import com.ixlenor.bench.Models.CityItemModel
import com.ixlenor.bench.Models.ProvinceItemModel
import com.ixlenor.bench.Parsers.CityParser
import com.ixlenor.bench.Parsers.ProvinceParser
import com.ixlenor.bench.Profile.Models.UserCardInfo
import com.ixlenor.bench.R
import com.ixlenor.bench.Utils.PrefUtils
import com.ixlenor.bench.Utils.Utilities
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword
import com.mobsandgeeks.saripaar.annotation.NotEmpty
import com.mobsandgeeks.saripaar.annotation.Order
import com.mobsandgeeks.saripaar.annotation.Password
import com.mukesh.countrypicker.CountryPicker

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own Validator.ValidationListener, so each validator.validate() call from the submit
 * button ends in exactly one of onValidationSucceeded or onValidationFailed.
 */
class SignUpFormActivity : BaseActivity(), Validator.ValidationListener {
    /**
     * Built in onCreate with this activity as target, so its rules come from the annotated fields
     * below; the per-provider branch in onCreate then drops some password rules with removeRules.
     */
    lateinit var validator: Validator
    lateinit var citiesArrayList: ArrayList<CityItemModel>
    lateinit var provincesArrayList: ArrayList<ProvinceItemModel>
    /**
     * -1 means no province chosen yet. The province dialog sets it, the city dialog passes it to
     * its adapter as a filter, and it is sent as both provinceId and the province string.
     */
    var provinceFilterID: Int = -1
    /**
     * -1 means no city chosen. It is reset to -1 and the city label cleared whenever a new
     * province is picked, so a city from another province is never kept.
     */
    var cityID: Int = -1
    /**
     * Set once in onCreate from the sign_method extra to one of Email, Mobile, Google or Facebook.
     * It decides whether a Firebase account is created, whether password emptiness is checked, and
     * whether a verification email is sent.
     */
    var provider: String = ""
    /**
     * Full-screen dialog for the Terms of Use and Privacy Policy pages. It is created in onCreate
     * so the isShowing guard in the link handlers has an instance to check, and each open replaces
     * it with a fresh dialog and view.
     */
    lateinit var dialogBuilder: AlertDialog
    lateinit var dialogView: View
    lateinit var submitButton: Button
    lateinit var globalList: ViewTreeObserver.OnGlobalLayoutListener
    var isFirstOpen: Boolean = true

    /**
     * NotEmpty fails on blank text and reports the given message; Order sets the position of this
     * field's error among the collected validation errors.
     */
    @NotEmpty(messageResId = R.string.first_name_req)
    @Order(1)
    lateinit var firstNameEditText: EditText

    @NotEmpty(messageResId = R.string.last_name_req)
    @Order(2)
    lateinit var lastNameEditText: EditText

    @NotEmpty(messageResId = R.string.mobile_req)
    @Order(3)
    lateinit var mobileEditText: EditText

    /**
     * Has an Order but no rule annotation, so the validator never rejects an empty birthday;
     * dateString then stays "" and is sent as the birthday.
     */
    @Order(4)
    lateinit var birthdayEditText: EditText

    @NotEmpty(messageResId = R.string.email_req)
    @Order(5)
    lateinit var emailEditText: EditText

    /**
     * Any characters are accepted, with a minimum length of 6. The google and facebook branches
     * remove this rule.
     */
    @Password(min = 6, scheme = Password.Scheme.ANY)
    lateinit var passwordEditText: EditText

    /**
     * Passes only when the text equals the field carrying the Password rule; the facebook branch
     * removes this rule, the google branch keeps it.
     */
    @ConfirmPassword
    lateinit var confirmPasswordEditText: EditText

    /**
     * Like birthday and province, this field has an Order but no rule, so an unpicked city is not
     * reported by the validator.
     */
    @Order(7)
    lateinit var citiesTextView: TextView

    @Order(8)
    lateinit var provinceTextView: TextView

    lateinit var firstNameEditLayout: TextInputLayout
    lateinit var lastNameEditLayout: TextInputLayout
    lateinit var emailEditLayout: TextInputLayout
    lateinit var birthdayLayout: TextInputLayout
    lateinit var addressLayout: TextInputLayout

    lateinit var passwordEditLayout: TextInputLayout
    lateinit var confirmPasswordEditLayout: TextInputLayout
    lateinit var myCalendar: Calendar

    lateinit var consentTextView: TextView

    lateinit var consentCheckBox: CheckBox
    lateinit var marketingCheckBox: CheckBox

    /**
     * Birthday in the yyyy-MM-dd form sent to the API. Picking 5 March 1990 stores "1990-03-05"
     * here while the field shows "March 05, 1990".
     */
    var dateString: String = ""
    /**
     * Binds all views first, because the provider branch, the pre-fill and the list dialogs all
     * use the bound fields. myCalendar must also be created before setExistingFields writes to it,
     * which is why the three setup calls come last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_signup_info)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_signup))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The close drawable is tinted black with SRC_ATOP and then used as the up indicator, so
        // the toolbar's home button closes the form.
        val upArrow = getResources().getDrawable(R.drawable.btn_close);
        upArrow.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upArrow);
        }
        // This placeholder only exists so dialogBuilder.isShowing can be read before either
        // document dialog has been opened.
        dialogBuilder = AlertDialog
                .Builder(getAct(), android.R.style.Theme_Black_NoTitleBar_Fullscreen).create()
        validator = Validator(this)
        validator.setValidationListener(this)
        // A missing or unrecognised value falls into the else branch below and is treated as the
        // Email provider.
        val sign_method = intent.getStringExtra("sign_method")

        citiesTextView = findViewById(R.id.city_textview_edit)
        provinceTextView = findViewById(R.id.province_textview_edit)
        birthdayEditText = findViewById(R.id.input_birthday)

        firstNameEditText = findViewById(R.id.input_first_name)
        lastNameEditText = findViewById(R.id.input_last_name)
        emailEditText = findViewById(R.id.input_email)
        mobileEditText = findViewById(R.id.input_mobile)

        passwordEditText = findViewById(R.id.input_password)
        confirmPasswordEditText = findViewById(R.id.input_confirm_password)

        passwordEditLayout = findViewById(R.id.input_layout_password)
        confirmPasswordEditLayout = findViewById(R.id.input_layout_confirm_password)
        consentTextView = findViewById(R.id.terms_text)
        consentCheckBox = findViewById(R.id.accept_terms_and_conditions)
        marketingCheckBox = findViewById(R.id.accept_notifications)
        val myTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf")
        passwordEditLayout.setTypeface(myTypeface);
        confirmPasswordEditLayout.setTypeface(myTypeface);
        submitButton = findViewById(R.id.button_submit)
        firstNameEditLayout = findViewById(R.id.input_layout_name)
        lastNameEditLayout = findViewById(R.id.input_layout_last_name)
        emailEditLayout = findViewById(R.id.input_layout_email)
        birthdayLayout = findViewById(R.id.input_layout_birthday)
        addressLayout = findViewById(R.id.input_layout_address)
        firstNameEditLayout.hint = getString(R.string.hint_name)
        lastNameEditLayout.hint = getString(R.string.hint_last_name)
        // The country code picker is not clickable. Its country is set from the stored mobile
        // number in setExistingFields and read back when the mobile string is built.
        findViewById<CountryCodePicker>(R.id.country_code_signup).setCcpClickable(false)
        when (sign_method) {
            "mobile" -> {
                provider = "Mobile"
                emailEditLayout.hint = getString(R.string.hint_email)
                emailEditText.setFocusable(true)
                emailEditText.setFocusableInTouchMode(true)
                mobileEditText.setFocusable(false)
                mobileEditText.setFocusableInTouchMode(false)
                confirmPasswordEditLayout.setVisibility(View.VISIBLE)
                passwordEditLayout.setVisibility(View.VISIBLE)
                findViewById<CountryCodePicker>(R.id.country_code_signup).setCcpClickable(false)
                // This listener returns false, so it never consumes a touch and the picker's own
                // touch handling proceeds.
                findViewById<CountryCodePicker>(R.id.country_code_signup).setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                        return false;
                    }
                })
            }
            "google" -> {
                // The email field is made non-focusable. Only the Password rule is removed here;
                // the ConfirmPassword rule stays on its field.
                provider = "Google"
                emailEditLayout.hint = getString(R.string.hint_google)
                emailEditText.setFocusable(false)
                validator.removeRules(passwordEditText)
            }
            "facebook" -> {
                // Both password rules are removed while the email field stays editable;
                // onValidationSucceeded then skips Firebase account creation and calls the API
                // directly.
                provider = "Facebook"
                emailEditLayout.hint = getString(R.string.hint_facebook)
                emailEditText.setFocusable(true)
                emailEditText.setFocusableInTouchMode(true)
                validator.removeRules(passwordEditText)
                validator.removeRules(confirmPasswordEditText)
            }
            else -> {
                // Shows both password layouts; checkNonStandardEntries additionally rejects empty
                // password fields only for this provider.
                provider = "Email"
                emailEditLayout.hint = getString(R.string.hint_email)
                emailEditText.setFocusable(true)
                emailEditText.setFocusableInTouchMode(true)
                confirmPasswordEditLayout.setVisibility(View.VISIBLE)
                passwordEditLayout.setVisibility(View.VISIBLE)
            }
        }
        // Both asset files are parsed once per onCreate into the lists the province and city
        // dialogs use. JSONObject throws JSONException on malformed text, and nothing here catches
        // it.
        val citiesJSONStr = Utilities.loadJSONFromAsset(getAct(), "cities.json")
        val provincesJSONStr = Utilities.loadJSONFromAsset(getAct(), "provinces.json")
        citiesArrayList = CityParser.parse(JSONObject(citiesJSONStr))
        provincesArrayList = ProvinceParser.parse(JSONObject(provincesJSONStr))
        myCalendar = Calendar.getInstance();
        // Writes the chosen date into myCalendar and formats it twice: a long display form for the
        // field and yyyy-MM-dd for dateString. It then moves focus on to the mobile field. The
        // display format uses the default locale for month names.
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            var myFormat = "MMMM dd, yyyy"
            var sdf = SimpleDateFormat(myFormat)
            var sdf2 = SimpleDateFormat("yyyy-MM-dd")
            var displayDate = sdf.format(myCalendar.time)
            var apiDate = sdf2.format(myCalendar.time)
            dateString = apiDate
            birthdayEditText.setText(displayDate)
            mobileEditText.requestFocus()
            mobileEditText.performClick()
        }
        // The picker opens 13 years before today. Its earliest selectable date is set 100 years
        // before today; no latest date is set.
        birthdayEditText.setOnClickListener(View.OnClickListener {
            var now = Calendar.getInstance()
            var dialog = DatePickerDialog(
                    getAct(),
                    date,
                    now.get(Calendar.YEAR) - 13,
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            )

            // now is changed only after the dialog was built, so the dialog has already taken the
            // minus-13-years start date before now is moved back 100 years for minDate.
            now.set(now.get(Calendar.YEAR) - 100, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            Utilities.debug("time mills", ":" + now.getTimeInMillis())
            dialog.datePicker.minDate = now.getTimeInMillis()
            dialog.datePicker.spinnersShown = true
            dialog.show()
            // After show, the picker's first touchable view is clicked programmatically. A long
            // toast is then placed at the top of the screen with the year-selection hint.
            val dpDecorView = dialog.datePicker.getTouchables().get(0) as View
            dpDecorView.performClick()
            var toast = Toast.makeText(getAct(), getString(R.string.year_select_hint), Toast.LENGTH_LONG)
            toast.setGravity(Gravity.TOP, 0, 20);
            toast.show();
        })

        //gender spinner items
        val genderValues = resources.getStringArray(R.array.gender_array)
        // Item positions matter: position 1 maps to "M" and position 2 to "F" in
        // onValidationSucceeded and setExistingFields, and any other position sends an empty
        // gender.
        val adapter = ArrayAdapter<String>(getAct(), R.layout.custom_spinner, genderValues)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<CustomSpinner>(R.id.gender_spinner_signup).setAdapter(adapter)
        // Turns two phrases of the consent text into clickable spans; both must be present in that
        // text, in this order, for makeLinks to succeed.
        consentTextView.makeLinks(
                Pair("Terms of Use", View.OnClickListener {
                    // Guards against stacking a second document dialog while one is visible.
                    if (!dialogBuilder.isShowing) {
                        dialogView = LayoutInflater.from(getAct())
                                .inflate(R.layout.dialog_terms_privacy_policy, null)
                        // A new dialog and a newly inflated view are built on every open, so no
                        // WebView content from the previous open remains.
                        dialogBuilder = AlertDialog
                                .Builder(getAct(), android.R.style.Theme_Black_NoTitleBar_Fullscreen).create()
                        dialogBuilder.setView(dialogView, 0, 0, 0, 0)
                        dialogBuilder.setCancelable(true)
                        dialogBuilder.setCanceledOnTouchOutside(false)
                        val closeButton = dialogView.findViewById<ImageButton>(R.id.close_button)
                        closeButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                dialogBuilder.dismiss()
                            }
                        })
                        // Copies the dialog window's attributes, forces full width and height, and
                        // sets the slide animation; these params are assigned only after show().
                        val wmlp = WindowManager.LayoutParams()
                        wmlp?.copyFrom(dialogBuilder?.window!!.attributes)
                        wmlp?.width = WindowManager.LayoutParams.MATCH_PARENT
                        wmlp?.height = WindowManager.LayoutParams.MATCH_PARENT
                        wmlp?.windowAnimations = R.style.DialogAnimationSlideRight
                        dialogBuilder.show()
                        dialogBuilder?.window!!.attributes = wmlp
                        val termsWebView = dialogView.findViewById(R.id.webview_terms) as WebView
                        val progressBar = dialogView.findViewById(R.id.progressBarWV) as ProgressBar
                        termsWebView.settings.javaScriptEnabled = true
                        termsWebView.settings.useWideViewPort = true
                        termsWebView.settings.loadWithOverviewMode = true
                        // Success requires MESSAGE == "SUCCESS". DATA[0].longtext is used when
                        // DATA[0].key is TERMS_OF_USE, otherwise DATA[1].longtext. Any parse error
                        // hides the progress bar and prints the stack trace.
                        getRequestManager().doRequest().getTERMS( Response.Listener { response ->
                            try{
                                val jsonObject = JSONObject(response)
                                if(jsonObject.getString("MESSAGE").equals("SUCCESS")){
                                    var termsHTMLMarkup: String = ""
                                    if(jsonObject.getJSONArray("DATA").getJSONObject(0).getString("key").equals("TERMS_OF_USE")){
                                        termsHTMLMarkup = jsonObject.getJSONArray("DATA").getJSONObject(0).getString("longtext")
                                    }
                                    else{
                                        termsHTMLMarkup = jsonObject.getJSONArray("DATA").getJSONObject(1).getString("longtext")
                                    }
                                    // Loads the returned HTML string straight into the WebView
                                    // with an empty base URL and history URL.
                                    termsWebView.loadDataWithBaseURL("", termsHTMLMarkup, "text/html", "UTF-8", "");
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                           catch (e: Exception){
                               progressBar.setVisibility(View.GONE);
                               e.printStackTrace()
                           }
                        },Response.ErrorListener{ error ->
                            progressBar.setVisibility(View.GONE);
                            Utilities.debug("error", error.toString())
                        })

                    }
                }),
                Pair("Privacy Policy", View.OnClickListener {
                    if (!dialogBuilder.isShowing) {
                        dialogView = LayoutInflater.from(getAct())
                                .inflate(R.layout.dialog_terms_privacy_policy, null)
                        dialogBuilder = AlertDialog
                                .Builder(getAct(), android.R.style.Theme_Black_NoTitleBar_Fullscreen).create()
                        dialogBuilder.setView(dialogView, 0, 0, 0, 0)
                        dialogBuilder.setCancelable(true)
                        dialogBuilder.setCanceledOnTouchOutside(false)
                        val closeButton = dialogView.findViewById<ImageButton>(R.id.close_button)
                        closeButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                dialogBuilder.dismiss()
                            }
                        })
                        val wmlp = WindowManager.LayoutParams()
                        wmlp?.copyFrom(dialogBuilder?.window!!.attributes)
                        wmlp?.width = WindowManager.LayoutParams.MATCH_PARENT
                        wmlp?.height = WindowManager.LayoutParams.MATCH_PARENT
                        wmlp?.windowAnimations = R.style.DialogAnimationSlideRight
                        dialogBuilder.show()
                        dialogBuilder?.window!!.attributes = wmlp
                        // Only the privacy dialog overrides the title; the terms dialog keeps
                        // whatever title the layout defines.
                        dialogView.findViewById<TextView>(R.id.dialog_title).setText("Privacy Policy")
                        val termsWebView = dialogView.findViewById(R.id.webview_terms) as WebView
                        val progressBar = dialogView.findViewById(R.id.progressBarWV) as ProgressBar
                        termsWebView.settings.javaScriptEnabled = true
                        termsWebView.settings.useWideViewPort = true
                        termsWebView.settings.loadWithOverviewMode = true
                        getRequestManager().doRequest().getPrivacyPolicy( Response.Listener { response ->
                            try{
                                val jsonObject = JSONObject(response)
                                if(jsonObject.getString("MESSAGE").equals("SUCCESS")){
                                    var termsHTMLMarkup: String = ""
                                    if(jsonObject.getJSONArray("DATA").getJSONObject(0).getString("key").equals("PRIVACY_POLICY")){
                                        termsHTMLMarkup = jsonObject.getJSONArray("DATA").getJSONObject(0).getString("longtext")
                                    }
                                    else{
                                        termsHTMLMarkup = jsonObject.getJSONArray("DATA").getJSONObject(1).getString("longtext")
                                    }
                                    termsWebView.loadDataWithBaseURL("", termsHTMLMarkup, "text/html", "UTF-8", "");
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                           catch (e: Exception){
                               progressBar.setVisibility(View.GONE);
                               e.printStackTrace()
                           }
                        },Response.ErrorListener{ error ->
                            progressBar.setVisibility(View.GONE);
                            Utilities.debug("error", error.toString())
                        })
                    }
                }))
        // Validation runs only on this click. Its outcome arrives through the listener callbacks,
        // not as a return value.
        submitButton.setOnClickListener(View.OnClickListener { validator.validate() })
        // Gaining focus triggers a click on the first-name field, so focus changes fire its click
        // handling.
        firstNameEditText.setOnFocusChangeListener { view, b ->
            if (b) {
                firstNameEditText.performClick()
            }
        }
        // IME_ACTION_NEXT hides the keyboard and opens the gender spinner. Returning true marks
        // every editor action on this field as handled, not only NEXT.
        lastNameEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, actionid: Int, p2: KeyEvent?): Boolean {
                if (actionid == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyboard(getBaseActivity())
                    lastNameEditText.clearFocus()
                    findViewById<CustomSpinner>(R.id.gender_spinner_signup).requestFocus()
                    findViewById<CustomSpinner>(R.id.gender_spinner_signup).performClick()
                }
                return true
            }
        })
        // Any gender selection moves straight on to the birthday field and opens the date picker
        // through its click listener.
        findViewById<CustomSpinner>(R.id.gender_spinner_signup).setOnItemSelectedEvenIfUnchangedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                birthdayEditText.requestFocus()
                birthdayEditText.performClick()
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        })
        // Pressing Next on confirm password hides the keyboard and clicks the country field, which
        // opens the country picker.
        confirmPasswordEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, actionid: Int, p2: KeyEvent?): Boolean {
                if (actionid == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyboard(getBaseActivity())
                    confirmPasswordEditText.clearFocus()
                    findViewById<TextView>(R.id.country_textview_edit).requestFocus()
                    findViewById<TextView>(R.id.country_textview_edit).performClick()
                }
                return true
            }
        })
        // The country defaults to Philippines. The address layout is hidden only when the country
        // text equals that value at this point in onCreate.
        findViewById<TextView>(R.id.country_textview_edit).setText("Philippines")
        findViewById<TextView>(R.id.country_textview_edit).setOnClickListener(View.OnClickListener {
            // Each click builds a new picker; the chosen country is delivered to
            // CountrySelectListener.
            val picker = CountryPicker.Builder().with(getAct())
                    .listener(CountrySelectListener(this))
                    .build()
            picker.showDialog(getAct())
        })
        if (findViewById<TextView>(R.id.country_textview_edit).text == "Philippines") {
            addressLayout.visibility = View.GONE
        }

        // Called last, after myCalendar and the parsed lists exist, because these methods read or
        // write both.
        setExistingFields()
        setProvinceListeners()
        setCityListeners()
    }

    /**
     * Builds one searchable city dialog and reuses it on every open. Typing filters the adapter
     * through CityFilterWatcher, and a row tap stores the city, then moves on to the address
     * field.
     */
    fun setCityListeners() {
        val layoutInflater = getLayoutInflater()
        val contactPopupView = layoutInflater.inflate(R.layout.dialog_searchable_listview, null)
        val alertD = AlertDialog.Builder(getAct()).create()
        alertD.setView(contactPopupView, 0, 0, 0, 0);
        var adapter =
                SearchableCityListDialogAdapter(this.getApplicationContext(), R.layout.custom_dropdown_item, citiesArrayList!!)
        var dialogSearch = contactPopupView.findViewById<TextView>(R.id.search_city)
        var recycle = contactPopupView.findViewById<ListView>(R.id.recycle_city);
        var filter = adapter.filter
        // Filters the city list as the user types
        dialogSearch.addTextChangedListener(CityFilterWatcher(filter));
        recycle.setAdapter(adapter);
        // The position indexes the adapter's current filtered list, so getItem(position) returns
        // the city shown in the tapped row.
        recycle.setOnItemClickListener { parent, view, position, id ->
            var lbl_name = view.findViewById<TextView>(R.id.lbl_name)
            citiesTextView!!.text = lbl_name.getText().toString()
            // cityID is non-null for a tapped item (the !! throws otherwise), and it replaces any
            // earlier choice.
            cityID = adapter.getItem(position).cityID!!

            citiesTextView!!.clearFocus()
            findViewById<EditText>(R.id.input_address).requestFocus()
            findViewById<EditText>(R.id.input_address).performClick()
            alertD.dismiss()
        }

        // Each open hands the adapter the current province id (-1 when none is picked). An empty
        // filter pass then rebuilds the list under that province before the dialog shows.
        citiesTextView!!.setOnClickListener {

            adapter!!.setProvinceFiltercode(provinceFilterID)
            filter.filter("")
            alertD.show()
        }

    }

    /**
     * Copies the stored first name, last name and email, then converts the stored birthday and
     * mobile number into the form's own formats.
     */
    fun setExistingFields() {
        firstNameEditText!!.setText(getBenchApplication().getUserCardInfo().firstName)
        lastNameEditText!!.setText(getBenchApplication().getUserCardInfo().lastName)
        emailEditText!!.setText(getBenchApplication().getUserCardInfo().email)
        try {
            // The stored birthday must be MM/dd/yyyy. "07/04/1995" gives the display text "July
            // 04, 1995" and a dateString of "1995-07-04". Any failure is caught and leaves the
            // birthday field untouched.
            var dateFormat = SimpleDateFormat("MM/dd/yyyy");
            val date = dateFormat.parse(getBenchApplication().getUserCardInfo().birthday)
            myCalendar.time = date
            val myFormat = "MMMM dd, yyyy"
            val sdf = SimpleDateFormat(myFormat)
            val sdf2 = SimpleDateFormat("yyyy-MM-dd")
            val displayDate = sdf.format(myCalendar.time)
            val apiDate = sdf2.format(myCalendar.time)
            dateString = apiDate
            birthdayEditText!!.setText(displayDate)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Matching is case-insensitive, so "Male" selects position 1 and "FEMALE" selects position
        // 2; a null or other value leaves the spinner at its default.
        if (getBenchApplication().getUserCardInfo().gender?.lowercase(Locale.getDefault()).equals("male")) {
            findViewById<CustomSpinner>(R.id.gender_spinner_signup).setSelection(1)
        } else if (getBenchApplication().getUserCardInfo().gender?.lowercase(Locale.getDefault()).equals("female")) {
            findViewById<CustomSpinner>(R.id.gender_spinner_signup).setSelection(2)
        }
        // Parsing uses an empty default region, so the number must be in international + form.
        // "+15551234567" gives calling code 1 and national number 5551234567, which are split into
        // the picker and the field. A NumberParseException only logs and leaves the mobile field
        // as it was.
        val phoneNumberStr = getBenchApplication().getUserCardInfo().mobile
        val phoneUtil = PhoneNumberUtil.createInstance(getAct())
        try {
            val numberProto = phoneUtil.parse(phoneNumberStr, "")
            val callingCode = numberProto.countryCode
            mobileEditText!!.setText(numberProto.nationalNumber.toString())
            findViewById<CountryCodePicker>(R.id.country_code_signup).setCountryForPhoneCode(callingCode)
        } catch (e: NumberParseException) {
            Utilities.debug("NumberParseException was thrown: ", e.toString())
        }
    }

    /**
     * Builds one reusable searchable province dialog. Picking a province stores its id, clears any
     * city already chosen, and opens the city dialog so the city list is filtered by the new
     * province.
     */
    fun setProvinceListeners() {
        val layoutInflater = getLayoutInflater()
        val contactPopupView = layoutInflater.inflate(R.layout.dialog_searchable_listview, null)
        val alertD = AlertDialog.Builder(getAct()).create()
        alertD.setView(contactPopupView, 0, 0, 0, 0);

        var adapter =
                SearchableProvinceListDialogAdapter(this.getApplicationContext(), R.layout.custom_dropdown_item, provincesArrayList!!)
        var dialogSearch = contactPopupView.findViewById<TextView>(R.id.search_city)
        var recycle = contactPopupView.findViewById<ListView>(R.id.recycle_city);
        var filter = adapter.filter
        // Filters the province list as the user types
        dialogSearch.addTextChangedListener(ProvinceFilterWatcher(filter));
        recycle.setAdapter(adapter);
        recycle.setOnItemClickListener { parent, view, position, id ->
            Utilities.debug("id prev", ":" + adapter.getItem(position).provinceID)
            // provinceID must be non-null for the tapped item; this value becomes the city
            // adapter's filter code on the next city open.
            provinceFilterID = adapter.getItem(position).provinceID!!

            var lbl_name = view!!.findViewById<TextView>(R.id.lbl_name)
            provinceTextView!!.text = lbl_name.getText().toString()
            // A previously chosen city is cleared because it may not belong to the new province.
            if (cityID != -1) {
                citiesTextView!!.text = ""
                cityID = -1
            }

            provinceTextView!!.clearFocus()
            citiesTextView!!.requestFocus()
            // performClick runs the city click listener, which applies the new province filter
            // before showing the list.
            citiesTextView!!.performClick()
            alertD.dismiss()
        }



        // Unlike the city dialog, this one is shown without resetting its filter, so the last
        // search text still applies.
        provinceTextView!!.setOnClickListener {

            alertD.show()


        }
    }


    /**
     * The toolbar close button signs out through logoutFirebase and finishes, then still defers to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var id = item.itemId
        if (id == android.R.id.home) {
            logoutFirebase()
            finish();
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The superclass handles back first, then both the Firebase sign-out and logoutFirebase run.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        FirebaseAuth.getInstance().signOut()
        logoutFirebase()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        return super.onCreateOptionsMenu(menu)

    }

    /**
     * Runs only after the annotation rules pass. checkNonStandardEntries then decides whether the
     * user card info is filled and submitted, or only a toast of its messages is shown.
     */
    override fun onValidationSucceeded() {
        var checkExceptions = checkNonStandardEntries()
        if (checkExceptions) {
            Utilities.debug("validation", "succeeded")
            var gender = ""
            // Spinner position 1 becomes "M" and position 2 becomes "F"; position 0 leaves gender
            // as "".
            if (findViewById<CustomSpinner>(R.id.gender_spinner_signup).selectedItemPosition == 1) {
                gender = "M"
            } else if (findViewById<CustomSpinner>(R.id.gender_spinner_signup).selectedItemPosition == 2) {
                gender = "F"
            }
            // The shared user card info object from the application is modified in place with the
            // form values.
            var user = getBenchApplication().getUserCardInfo()
            user.firstName = firstNameEditText.text.toString()
            user.lastName = lastNameEditText.text.toString()
            user.email = emailEditText.text.toString().trim()
            user.birthday = dateString
            // Concatenates "+", the picker's country code and the typed digits: code 1 with
            // 5551234567 gives "+15551234567", the form that setExistingFields parses back.
            user.mobile =
                    "+" + findViewById<CountryCodePicker>(R.id.country_code_signup).getSelectedCountryCode() + mobileEditText.getText()
            user.gender = gender
            user.provinceId = provinceFilterID
            user.cityId = cityID
            user.provider = provider
            // uid is taken from whichever Firebase user is signed in now and may be null; the
            // completion listener overwrites it after an account is created.
            val currentUser = getBenchApplication().getMAuth().currentUser
            val uid = currentUser?.uid
            user.uid = uid
            user.fid = getBenchApplication().getFirebaseInstanceId()
            // The progress dialog stays up until an auth failure, an API response or an API error
            // hides it.
            showProgressDialog(false)
            val pwd = passwordEditText.getText().toString()
            // Stores the password as Base64 of its UTF-8 bytes; with Base64.DEFAULT, "abc" becomes
            // "YWJj\n". The raw pwd is still what Firebase receives.
            val data = pwd.toByteArray(Charsets.UTF_8)
            val encoded = Base64.encodeToString(data, Base64.DEFAULT)
            user.password = encoded

            user.confirmPassword = confirmPasswordEditText.getText().toString()
            // On success the uid is refreshed from the newly signed-in user before the API call.
            // On failure, any current user is deleted, the progress dialog is hidden, and the
            // Firebase error message is toasted.
            val completionListener = OnCompleteListener<AuthResult> { task ->

                if (task.isSuccessful) {
                    Utilities.debug("create", "createUserWithEmail:success")
                    val currentUser = getBenchApplication().getMAuth().currentUser
                    user.uid = currentUser?.uid
                    callRegisterAPI(user)

                } else {
                    // If sign in fails, display a message to the user.
                    Utilities.debug("create", "createUserWithEmail:failure" + task.exception)
                    if (getBenchApplication().getMAuth().currentUser != null) {
                        val currentUser = getBenchApplication().getMAuth().currentUser
                        val deleteUser = currentUser?.delete()
                        deleteUser?.addOnCompleteListener(this, OnCompleteListener<Void> { task ->
                            Utilities.debug("delete", if (task.isSuccessful) "delete:success" else "delete:failure" + task.exception)
                        })
                    }
                    hideProgressDialog()
                    Toast.makeText(baseContext, "Authentication failed. " + task.exception?.message, Toast.LENGTH_LONG).show()

                }
            }
            // Email and Mobile both create a Firebase email/password account first and reach the
            // API only through completionListener; Google and Facebook call the API directly.
            if (provider == "Email") {
                getBenchApplication().getMAuth().
                        createUserWithEmailAndPassword(user.email!!, pwd).
                        addOnCompleteListener(this@SignUpFormActivity, completionListener)

            } else if (provider != "Mobile") {
                callRegisterAPI(user)
            } else {
                getBenchApplication().getMAuth().
                        createUserWithEmailAndPassword(user.email!!, pwd).
                        addOnCompleteListener(this@SignUpFormActivity, completionListener)
            }
        } else {
            // nonStandardErrors was just refilled by checkNonStandardEntries, so the toast lists
            // only the extra-check failures.
            Toast.makeText(getAct(), nonStandardErrors, Toast.LENGTH_LONG).show()
            Utilities.debug("check", "fail")
        }
    }

    /**
     * Gathers every collated validation message, one per line, and also runs
     * checkNonStandardEntries so consent and password problems appear in the same toast.
     */
    override fun onValidationFailed(errors: MutableList<ValidationError>?) {
        var errors_str: String = ""
        Utilities.debug("validation", "failed" + errors)
        for (error in errors!!) {
            errors_str += error.getCollatedErrorMessage(getAct()) + "\n"
        }
        var checkExceptions = checkNonStandardEntries()

        Toast.makeText(getAct(), errors_str + nonStandardErrors, Toast.LENGTH_LONG).show()


    }

    val TAG = "SignUpForm"

    var nonStandardErrors = ""

    /**
     * Clears nonStandardErrors and rebuilds it. For Email, an empty password or, failing that, an
     * empty confirmation adds one message; an unchecked consent box adds another. Email with an
     * empty password and no consent gives two lines and returns false.
     */
    fun checkNonStandardEntries(): Boolean {
        nonStandardErrors = ""
        var cp = true
        var gcp = true
        var pgp = true
        if (provider.equals("Email")) {
            if ((passwordEditText!!.text.toString().length == 0)) {
                gcp = false
                nonStandardErrors += getString(R.string.passwords_not_match) + "\n"
            } else if (confirmPasswordEditText!!.text.toString().length == 0) {
                cp = false
                nonStandardErrors += getString(R.string.passwords_not_match) + "\n"
            }

        }
        if (!consentCheckBox.isChecked()) {
            pgp = false
            nonStandardErrors += "You must accept the Terms and Conditions and Privacy Policy to register an Account" + "\n"
        }

        Utilities.debug(
                "states",
                "gcp:" + true + false + false
        )
        if ((cp && gcp) && pgp) {
            return true
        } else {
            return false
        }
    }

    /**
     * Sends every form field to the account-creation endpoint. A stored referral code of "" is
     * sent as null, the consent and marketing boxes become "1" or "0", and unpicked province or
     * city ids go out as "-1".
     */
    fun callRegisterAPI(user: UserCardInfo) {
        Utilities.debug("reg api","call");
        var reffcode: String? = PrefUtils.getStringPreference(getAct(), PrefUtils.Keys.REFERRAL_CODE, "")
        if (reffcode.equals("")) {
            reffcode = null
        }
        var isConsentAccepted = 0
        var isMarketingAccepted = 0
        if(consentCheckBox.isChecked){
            isConsentAccepted = 1
        }
        if(marketingCheckBox.isChecked){
            isMarketingAccepted = 1
        }
        // Country and address are read straight from their views, not from the user card info.
        getRequestManager().doRequest().createAccount(
                user.firstName!!,
                user.lastName!!,
                user.gender!!,
                user.mobile!!,
                user.email!!,
                user.password,
                user.birthday!!,
                findViewById<TextView>(R.id.country_textview_edit).text.toString(),
                provinceFilterID.toString(),
                cityID.toString(),
                findViewById<EditText>(R.id.input_address).text.toString(),
                user.provider!!,
                user.uid!!,
                user.fid!!,
                reffcode,
                isConsentAccepted.toString(),
                isMarketingAccepted.toString(),
                Response.Listener { response ->

                    hideProgressDialog()
                    // These lists collect the old and new topic ids from DATA for
                    // unsubscribeTopics; either stays empty when its array is missing.
                    var oldIds: ArrayList<String> = ArrayList()
                    var newIds: ArrayList<String> = ArrayList()
                    try {
                        val jsonObject = JSONObject(response)
                        val msg = jsonObject.getString("RESULT")
                        // ERROR_CODE is read but unused; org.json throws when the key is absent,
                        // which lands in the JSONException handler below.
                        val errorCode = jsonObject.getString("ERROR_CODE")
                        // On success, non-Mobile accounts get a Firebase display name of first and
                        // last name joined by a space.
                        if (msg.equals("SUCCESS")) {
                            if (!getBenchApplication().getUserCardInfo().provider.equals("Mobile")) {
                                val name = "${user.firstName!!} ${user.lastName!!}"
                                updateFirebaseProfile(name)
                            }
                        }
                        // On a backend rejection, an Email account created moments earlier is
                        // deleted so the same address can be registered again. The server's
                        // MESSAGE is then shown and the listener returns before any navigation.
                        if (!msg.equals("SUCCESS")) {
                            if (user.provider!!.equals("Email")) {
                                val currentUser = getBenchApplication().getMAuth().currentUser
                                val deleteUser = currentUser?.delete()
                                deleteUser?.addOnCompleteListener(this, OnCompleteListener<Void> { task ->
                                    Utilities.debug("delete", if (task.isSuccessful) "delete:success" else "delete:failure" + task.exception)
                                })
                            }
                            Snackbar.make(findViewById<View>(R.id.signup_layout), jsonObject.getString("MESSAGE"), Snackbar.LENGTH_LONG).show()
                            return@Listener
                        } else {
                            try {
                                // Each topic array is read in its own try, so a missing
                                // old_user_topics array does not stop topics from being collected.
                                val ar1 = jsonObject.getJSONObject("DATA").getJSONArray("old_user_topics")

                                for (i in 0..ar1.length() - 1) {
                                    oldIds.add(ar1.getString(i))
                                }
                            } catch (e: Exception) {

                                e.printStackTrace()
                            }


                            try {
                                val arr = jsonObject.getJSONObject("DATA").getJSONArray("topics")
                                Utilities.debug("new", "n" + arr + arr.length());
                                try {

                                    for (i in 0..arr.length() - 1) {
                                        newIds.add(arr.getString(i))
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        // Runs only when RESULT was SUCCESS, since the failure branch returned
                        // earlier.
                        unsubscribeTopics(oldIds, newIds)
                        // Only Email sign-ups get a verification email; the address is also saved
                        // in preferences under EMAIL_SIGNUP.
                        if (provider == "Email") {
                            var emailAddr = user.email!!
                            sendVerificationEmail(emailAddr)
                            PrefUtils.setStringPreference(getAct(), PrefUtils.Keys.EMAIL_SIGNUP, emailAddr)
                        }
                        // The provider is passed on to RegistrationCompleteActivity, and finish()
                        // removes this form from the back stack.
                        val intent = Intent(getAct(), RegistrationCompleteActivity::class.java)
                        intent.putExtra("provider", provider)
                        startActivity(intent)
                        finish()

                    } catch (e: JSONException) {

                        // Any JSON error, including a missing RESULT or ERROR_CODE, only hides the
                        // progress dialog and leaves the user on the form.
                        hideProgressDialog()
                        e.printStackTrace()

                    }
                },
                Response.ErrorListener { error ->
                    Utilities.debug("volley error", error.toString())
                    // A network or server error undoes an Email account the same way a rejected
                    // response does, then shows the error message.
                    if (user.provider!!.equals("Email")) {
                        val currentUser = getBenchApplication().getMAuth().currentUser
                        val deleteUser = currentUser?.delete()
                        deleteUser?.addOnCompleteListener(this, OnCompleteListener<Void> { task ->
                            Utilities.debug("delete", if (task.isSuccessful) "delete:success" else "delete:failure" + task.exception)
                        })
                    }
                    Snackbar.make(findViewById<View>(R.id.signup_layout), error.message.toString(), Snackbar.LENGTH_LONG).show()
                    hideProgressDialog()
                })


    }


    /**
     * Sends a Firebase verification email to the signed-in user. The action link is handled in the
     * app, carries Android and iOS identifiers, and has the URI-encoded address in its query. With
     * no signed-in user nothing is sent.
     */
    fun sendVerificationEmail(email: String) {

        val mUser = getBenchApplication().getMAuth().currentUser

// Configure the link that will be sent to verify the user's email address.
        val actionCodeSettings = ActionCodeSettings.newBuilder()
                .setAndroidPackageName("com.ixlenor.bench", false, null)
                .setHandleCodeInApp(true)
                .setIOSBundleId("com.ixlenor.Bench")
                .setUrl("https://signup.example/?email=%25${Uri.encode(email)}")
                .build()

        val emailVerificationTask = mUser?.sendEmailVerification(actionCodeSettings)

        emailVerificationTask?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Utilities.debug("email", "sent")
            } else {
                Utilities.debug("email", "not sent")
                Utilities.debug("not", "" + task.exception)
            }
        }

    }

    /**
     * Sets the display name on the current FirebaseAuth user, which must be non-null here. The
     * result goes to ProfileUpdateListener.
     */
    fun updateFirebaseProfile(name: String) {

        val user = FirebaseAuth.getInstance().currentUser
        val profileUpdates = UserProfileChangeRequest.Builder().setDisplayName(name).build()

        user!!.updateProfile(profileUpdates).addOnCompleteListener(ProfileUpdateListener())
    }


    fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        var startIndexOfLink = -1
        for (link in links) {
            val clickableSpan = LinkClickableSpan(link)
            startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1)
            spannableString.setSpan(
                    clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Without LinkMovementMethod, taps on the ClickableSpans are not dispatched, and the link
        // handlers never run.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }
}
