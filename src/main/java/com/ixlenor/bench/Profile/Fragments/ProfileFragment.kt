/*
 * Shows the signed-in user's profile and lets them edit it: personal details, phone, email,
 * password, picture, linked Facebook or Google sign-in, email verification and account deletion.
 * On every resume, updateCard fetches the user record from the server into benchApp.userData and
 * then calls setupProfile, which copies that record into the views. Pickers and spinners write the
 * shared fields gender, provinceFilterID, cityID and dateString, and updateProfile reads them when
 * it posts the edited profile. A changed mobile number first passes through an OTP request and the
 * phone verification screen, whose UPDATE_PHONE result resumes the save in onActivityResult. The
 * order of setup matters: onCreate registers the permission launcher, onCreateView binds rootView
 * and the two option views, and onActivityCreated loads the province and city lists before
 * onResume's setupProfile reads them.
 */
package com.ixlenor.bench.Profile.Fragments

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.auth.UserProfileChangeRequest
import com.hbb20.CountryCodePicker
import com.meg7.widget.SvgImageView
import com.ixlenor.bench.Activities.MainActivity
import com.ixlenor.bench.Adapters.SearchableCityListDialogAdapter
import com.ixlenor.bench.Adapters.SearchableProvinceListDialogAdapter
import com.ixlenor.bench.CustomViews.CustomSpinner
import com.ixlenor.bench.Fragments.BaseFragment
import com.ixlenor.bench.LifestyleCard.Parser.UserDataParser
import com.ixlenor.bench.Models.CityItemModel
import com.ixlenor.bench.Models.ProvinceItemModel
import com.ixlenor.bench.Parsers.CityParser
import com.ixlenor.bench.Parsers.ProvinceParser
import com.ixlenor.bench.Profile.Activities.BrandSelectionActivity
import com.ixlenor.bench.Profile.Activities.ReferFriendActivity
import com.ixlenor.bench.Profile.Activities.TransactionHistoryActivity
import com.ixlenor.bench.R
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity
import com.ixlenor.bench.Registration.Activities.PhoneVerificationActivity
import com.ixlenor.bench.Utils.DialogUtils
import com.ixlenor.bench.Utils.PrefUtils
import com.ixlenor.bench.Utils.Utilities
import com.ixlenor.bench.databinding.DialogDeleteAccountReasonBinding
import com.mukesh.countrypicker.CountryPicker
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar

/**
 * A simple [Fragment] subclass.
 * Use the [ProfileFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ProfileFragment : BaseFragment() {
    /**
     * Bound in onCreateView. Its click listener runs the full logout, and
     * handleDeleteAccountResponse reuses that logout by calling performClick on it.
     */
    lateinit var logoutOption: TextView
    /**
     * Bound in onCreateView; clicking it opens BrandSelectionActivity.
     */
    lateinit var brandPreferemce: TextView
    /**
     * The inflated layout. Snackbars from the async callbacks anchor to it, so they do not depend
     * on requireView() at the time they fire.
     */
    lateinit var rootView: View
    lateinit var globalList: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Registered in onCreate, because the Activity Result API needs the registration before the
     * fragment starts. Its callback either opens the image picker or explains the denial.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    /**
     * Request code for the gallery chooser; onActivityResult routes it to the resize-and-upload
     * path.
     */
    private val SELECT_PICTURE = 12
    /**
     * Request code for PhoneVerificationActivity. A RESULT_OK coming back with it resumes the
     * email update and the profile save.
     */
    private val UPDATE_PHONE = 14
    /**
     * Holds the picked image's file path, or the text Null when the path lookup throws.
     */
    var path = ""
    val STORAGE_PERMISSION_REQUEST_CODE = 301
    /**
     * Birthday in yyyy-MM-dd form, sent by updateProfile. Only the date picker listener writes it,
     * so it stays empty until the user picks a date in this fragment.
     */
    var dateString = ""
    /**
     * Display form of the birthday in the default locale. Month index 2, day 5 of year Y becomes
     * "March 05, Y".
     */
    val format1 = SimpleDateFormat("MMMM dd, yyyy")
    /**
     * Server form of the birthday. setupProfile parses the stored birthdate with it before
     * reformatting it with format1.
     */
    val format2 = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Selected province id, or -1 for none. setupProfile and the province dialog set it; the city
     * dialog filters by it and updateProfile sends it.
     */
    var provinceFilterID = -1
    /**
     * Selected city id, or -1 for none. It is reset to -1 when a different province is picked, so
     * a city from the old province is never kept.
     */
    var cityID = -1
    /**
     * Either "M", "F" or "". It comes from spinner positions 1 and 2; every other position gives
     * the empty string.
     */
    var gender = ""
    /**
     * Provider ids of the current Firebase user, rebuilt by getProviders. onActivityCreated checks
     * it for "password" to decide whether the change-password option is shown.
     */
    var providerArrayList = ArrayList<String>()
    /**
     * Created on first use. It is registered with the Facebook login button and receives every
     * activity result in onActivityResult, so the login SDK can finish its flow.
     */
    val callbackManager: CallbackManager by lazy(ProfileFragmentCallbackManager)
    /**
     * onActivityResult passes a RESULT_OK with this code to handleSignInResult.
     */
    val RC_SIGN_IN = 123
    /**
     * Set true while the password panel or the edit form is open, and false when that panel is
     * cancelled or submitted.
     */
    var isEditingPassword = false
    var isEditingProfile = false
    /**
     * Parsed from assets in onActivityCreated. They must be assigned before setupProfile or the
     * searchable dialogs read them, or the lateinit access throws.
     */
    lateinit var provincesArrayList: ArrayList<ProvinceItemModel>
    lateinit var citiesArrayList: ArrayList<CityItemModel>

    /**
     * Linked-provider flags. getProviders recomputes them from providerArrayList, and the link
     * buttons read them to choose between linking and unlinking.
     */
    var hasGoogle = false
    var hasFB = false
    var hasPhone = false
    var hasEmail = false
    /**
     * Set by setupProfile when the account is neither Google nor Facebook but has a phone provider
     * linked.
     */
    var isPhoneOnly = false

    /**
     * Rebuilds providerArrayList and the four has flags from Firebase providerData. The !! on
     * currentUser throws before anything is cleared, so with no signed-in user the catch leaves
     * the list and flags as they were.
     */
    fun getProviders() {
        try {
            val user = FirebaseAuth.getInstance().currentUser!!
            providerArrayList.clear()
            for (profile in user.providerData) {
                Utilities.debug("provider", "" + profile.providerId)
                providerArrayList.add(profile.providerId)
            }

            hasFB = false
            hasGoogle = false
            hasPhone = false
            hasEmail = false
            for (providerName in providerArrayList) {
                Utilities.debug("Provider name: ", providerName)
            }

            // Each id sets at most one flag, and the first matching substring wins. For example
            // "facebook.com" sets hasFB and "google.com" sets hasGoogle. An id that matches no
            // branch, such as firebase, is ignored.
            for (providerName in providerArrayList) {
                if (providerName.contains("facebook")) {
                    hasFB = true
                } else if (providerName.contains("google")) {
                    hasGoogle = true
                } else if (providerName.contains("phone")) {
                    hasPhone = true
                } else if (providerName.contains("email")) {
                    hasEmail = true
                }
            }

            Utilities.debug("has all", "" + hasGoogle + hasFB + hasPhone + hasEmail)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows or hides the Facebook button, its frame, the Google button and the link caption
     * together. true hides all four and false shows them.
     */
    fun hideLinkFBGoogleViews(isAllHidden: Boolean) {
        if (isAllHidden) {
            requireView().findViewById<Button>(R.id.button_fb_link).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.fb_frame_layout).visibility = View.GONE
            requireView().findViewById<Button>(R.id.button_google_link).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.link_textview).visibility = View.GONE
        } else {
            requireView().findViewById<Button>(R.id.button_fb_link).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.fb_frame_layout).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.button_google_link).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.link_textview).visibility = View.VISIBLE
        }
    }

    /**
     * Runs after onCreateView, so requireView() and the bound fields are available. It wires every
     * control once, and then onResume fills the fields with data.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Logout order: Firebase sign-out, revoke Google access (its result is ignored), Facebook
        // SDK logout, clearing app data, then the preface screen. CLEAR_TOP removes the activities
        // above it only when that screen is already in the task.
        logoutOption.setOnClickListener {
            FirebaseAuth.getInstance().signOut()
            baseAct.mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(baseAct, { _ -> })
            LoginManager.getInstance().logOut()

            benchApp.clearDataonLogout()
            val intent = Intent(baseAct, LoginSignupPrefaceActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        // Providers are refreshed first so that the check below sees the current account. The
        // option stays visible only when the Firebase id "password" is present, which marks an
        // email and password account. With no user the list is empty and the option is hidden.
        if (FirebaseAuth.getInstance().currentUser != null) {
            getProviders()
        }
        if (!providerArrayList.contains("password")) {
            requireView().findViewById<TextView>(R.id.change_pass_option).visibility = View.GONE
        }

        // Opening the password panel hides the options and the edit form. setOnClickListener
        // replaces any earlier listener, so opening the panel again does not stack cancel or
        // submit handlers.
        requireView().findViewById<TextView>(R.id.change_pass_option).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.change_password_layout).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.profile_image_edit).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.profile_options_linearlayout).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.profile_edit_linearlayout).visibility =
                View.GONE
            isEditingPassword = true

            requireView()
                .findViewById<Button>(R.id.cancel_edit_password_button).setOnClickListener {
                    requireView().findViewById<ConstraintLayout>(R.id.change_password_layout).visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.profile_image_edit).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.profile_options_linearlayout).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.profile_edit_linearlayout).visibility =
                        View.GONE
                    isEditingPassword = false
                }
            // The Roboto asset is loaded on each opening and applied to both input layouts and the
            // new-password field.
            val myFont = Typeface.createFromAsset(activity?.assets, "fonts/roboto.ttf")
            requireView().findViewById<TextInputLayout>(R.id.input_layout_password_change)
                .setTypeface(myFont)
            requireView().findViewById<TextInputLayout>(R.id.input_layout_confirm_password_change)
                .setTypeface(myFont)
            requireView().findViewById<EditText>(R.id.input_password_change).setTypeface(myFont)
            // isEditingPassword is cleared as soon as changePassword starts, before its
            // asynchronous Firebase result arrives.
            requireView().findViewById<Button>(R.id.edit_password_button).setOnClickListener {
                changePassword()
                isEditingPassword = false

            }
        }
        // The country code cannot be chosen by hand. Only setupProfile changes it, using the
        // country code parsed from the stored mobile number.
        requireView().findViewById<CountryCodePicker>(R.id.country_code_edit).setCcpClickable(false)

        requireView().findViewById<TextView>(R.id.transaction_history_option).setOnClickListener {
            val intent = Intent(baseAct, TransactionHistoryActivity::class.java)
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.refer_friend_option).setOnClickListener {
            val intent = Intent(baseAct, ReferFriendActivity::class.java)
            // Passes the referral text from the cached user data; the extra is null when userData
            // or the field is null.
            intent.putExtra("referral_text", benchApp.userData?.referral_text)
            startActivity(intent)
        }

        // Edit mode shows the picture edit icon and the edit form in place of the options list,
        // with the fields already filled by setupProfile.
        requireView().findViewById<TextView>(R.id.edit_profile_option).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.profile_image_edit).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.profile_options_linearlayout).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.profile_edit_linearlayout).visibility =
                View.VISIBLE
            isEditingProfile = true
        }

        brandPreferemce.setOnClickListener {
            val intent = Intent(baseAct, BrandSelectionActivity::class.java)
            intent.putExtra("is_signed_in", true)
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.terms_option).setOnClickListener {
            // dialogBuilder is shared with BaseFragment. The isShowing guard stops a second terms
            // or privacy dialog from opening over one that is already shown.
            if (!dialogBuilder.isShowing) {
                showTerms()
            }
        }

        requireView().findViewById<TextView>(R.id.privacy_option).setOnClickListener {
            if (!dialogBuilder.isShowing) {
                showPrivacyPolicy()
            }
        }
        // Builds a new Dialog on each tap and fills the version after show(). If the package
        // lookup throws, the fallback message is shown after the "Version " prefix.
        requireView().findViewById<TextView>(R.id.about_option).setOnClickListener {
            val dialogToShowHowToCardID = Dialog(baseAct)
            val li = layoutInflater

            val layout = li.inflate(R.layout.dialog_version_popup, null)
            dialogToShowHowToCardID.setContentView(layout)
            dialogToShowHowToCardID.show()
            var version = ""
            version = try {
                val pInfo = baseAct.packageManager.getPackageInfo(baseAct.packageName, 0)
                pInfo.versionName
            } catch (e: Exception) {
                "Unknown version. Please reinstall the app."
            }
            layout.findViewById<TextView>(R.id.about_version).text = "Version $version"

        }
        // The verification label applies only to Email sign-in. The !! assumes a Firebase user
        // exists in that case. A verified account gets a static label with no listener, and an
        // unverified one gets a VERIFY action that sends the email without reloading first.
        if (benchApp.userCardInfo.provider.equals("Email")) {
            val user = FirebaseAuth.getInstance().currentUser!!
            if (user.isEmailVerified) {
                requireView().findViewById<TextView>(R.id.verify_resend_email).text = "✓ VERIFIED"
                requireView().findViewById<TextView>(R.id.verify_resend_email)
                    .setOnClickListener(null)
            } else {
                requireView().findViewById<TextView>(R.id.verify_resend_email).text = "VERIFY"
                requireView().findViewById<TextView>(R.id.verify_resend_email).setOnClickListener {
                    sendVerificationEmail(false)
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.verify_resend_email).visibility = View.GONE

        }
        // The Next key on the last name hides the keyboard and opens the gender dropdown directly,
        // so entry moves on to the spinner.
        requireView().findViewById<EditText>(R.id.input_last_name_edit)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        hideKeyboard(baseAct)
                        requireView().findViewById<EditText>(R.id.input_last_name_edit).clearFocus()
                        requireView().findViewById<CustomSpinner>(R.id.gender_spinner)
                            .requestFocus()
                        requireView().findViewById<CustomSpinner>(R.id.gender_spinner).performClick()
                    }
                    // Returning true consumes every editor action, not only IME_ACTION_NEXT, so
                    // other actions do nothing here.
                    return true
                }
            })

        // The adapter is built from the gender_array resource. Its positions map to codes in the
        // listener below.
        val genderArray = resources.getStringArray(R.array.gender_array)
        val genderAdapter = ArrayAdapter(baseAct, R.layout.custom_spinner, genderArray)
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<CustomSpinner>(R.id.gender_spinner).adapter = genderAdapter
        requireView().findViewById<CustomSpinner>(R.id.gender_spinner)
            .setOnItemSelectedEvenIfUnchangedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Position 1 maps to M and position 2 to F; any other position, including 0,
                    // clears the code. After a selection, focus moves on to the mobile field.
                    gender = when (position) {
                        1 -> {
                            "M"
                        }
                        2 -> {
                            "F"
                        }
                        else -> {
                            ""
                        }
                    }
                    requireView().findViewById<EditText>(R.id.input_mobile_edit).requestFocus()
                    requireView().findViewById<EditText>(R.id.input_mobile_edit).performClick()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            })

        // The stored preference uses the text "null" as its missing default. When a mobile number
        // is stored under AUTH_MOBILE_NO, the email field is locked and the caption, Facebook
        // frame and Google button are hidden.
        if (PrefUtils.getStringPreference(
                baseAct,
                PrefUtils.Keys.AUTH_MOBILE_NO,
                "null"
            ) != "null"
        ) {
            requireView().findViewById<EditText>(R.id.input_email_edit).isFocusable = false
            requireView().findViewById<EditText>(R.id.input_email_edit).isFocusableInTouchMode =
                false
            requireView().findViewById<TextView>(R.id.link_textview).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.fb_frame_layout).visibility = View.GONE
            requireView().findViewById<Button>(R.id.button_google_link).visibility = View.GONE
        }

        // Any provider other than Email also makes the email field non-editable.
        if (!benchApp.userCardInfo.provider.equals("Email")) {
            requireView().findViewById<EditText>(R.id.input_email_edit).isFocusable = false
            requireView().findViewById<EditText>(R.id.input_email_edit).isFocusableInTouchMode =
                false
        }
        // The Next key on the email field hides the keyboard and opens the province dialog, so
        // entry moves on to the address section.
        requireView().findViewById<EditText>(R.id.input_email_edit)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        hideKeyboard(baseAct)
                        requireView().findViewById<EditText>(R.id.input_email_edit).clearFocus()
                        requireView().findViewById<TextView>(R.id.province_textview_edit_profile)
                            .requestFocus()
                        requireView().findViewById<TextView>(R.id.province_textview_edit_profile)
                            .performClick()
                    }
                    return true
                }
            })
        // The country starts as fixed text. Changes made through the country picker are handled by
        // ProfileFragmentCountryPickerListener.
        requireView().findViewById<TextView>(R.id.country_textview_edit_profile).text = "Philippines"

        requireView().findViewById<TextView>(R.id.country_textview_edit_profile)
            .setOnClickListener {
                val picker = CountryPicker.Builder().with(baseAct)
                    .listener(ProfileFragmentCountryPickerListener(this))
                    .build()

                // Show Dialog
                picker.showDialog(baseAct)
            }

        // This check runs once, right after the default country text is set, so the address field
        // starts hidden.
        if (requireView().findViewById<TextView>(R.id.country_textview_edit_profile).text == "Philippines") {

            requireView().findViewById<TextInputLayout>(R.id.input_layout_address).visibility =
                View.GONE
        }

        // myCalendar is captured by the listener below, so each pick overwrites the same calendar
        // instance.
        val myCalendar = Calendar.getInstance()

        // Writes both forms of the chosen date. DatePicker months are zero-based, so year Y,
        // monthOfYear 2 and day 5 produce "March 05, Y" in the field and "Y-03-05" in dateString.
        val date =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->

                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat1 =
                    format1.format(myCalendar.time)
                dateString = format2.format(myCalendar.time)
                requireView().findViewById<EditText>(R.id.input_birthday_edit).setText(myFormat1)
            }

        // A new picker opens on today's month and day, 13 years back. The earliest selectable date
        // is 100 years before today.
        requireView().findViewById<EditText>(R.id.input_birthday_edit).setOnClickListener {

            val myCalendar1: Calendar = Calendar.getInstance()

            val dialog = DatePickerDialog(
                baseAct,
                date,
                myCalendar1[Calendar.YEAR] -
                        13, myCalendar1[Calendar.MONTH],
                myCalendar1[Calendar.DAY_OF_MONTH]
            )

            // The calendar is changed only after the dialog has copied its starting values, so
            // shifting it by 100 years affects only minDate.
            myCalendar1.set(
                myCalendar1[Calendar.YEAR] - 100, myCalendar1[Calendar.MONTH],
                myCalendar1[Calendar.DAY_OF_MONTH]
            )
            Utilities.debug("time mills", ":" + myCalendar1.timeInMillis)
            dialog.datePicker.minDate = myCalendar1.timeInMillis
            dialog.datePicker.spinnersShown = true

            dialog.show()

            // Clicks the picker's first touchable view right after show(), paired with a toast at
            // the top of the screen that hints to choose the year.
            dialog.datePicker.touchables[0].performClick()
            Toast.makeText(baseAct, getString(R.string.year_select_hint), Toast.LENGTH_LONG).apply {
                setGravity(Gravity.TOP, 0, 20)
                show()

            }

        }
        // A birthday that is already filled is locked. The field is usually still empty here, and
        // setupProfile applies the same lock once the data arrives.
        if (requireView().findViewById<EditText>(R.id.input_birthday_edit).text.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.input_birthday_edit).apply {
                this.isFocusable = false
                isClickable = false
                setOnClickListener(null)
            }
        }
        requireView().findViewById<ImageView>(R.id.profile_image_edit).setOnClickListener {
            editProfilePicture()
        }

        // Both lists are parsed synchronously from bundled assets. If an asset is malformed,
        // JSONObject throws out of this method before any listener below is set.
        val citiesJSON = Utilities.loadJSONFromAsset(baseAct, "cities.json")
        val provincesJSON = Utilities.loadJSONFromAsset(baseAct, "provinces.json")
        citiesArrayList = CityParser.parse(JSONObject(citiesJSON))
        provincesArrayList = ProvinceParser.parse(JSONObject(provincesJSON))

        // Both dialogs wrap adapters built over the lists just parsed, so these calls must come
        // after the parsing.
        setProvinceListeners()
        setCityListeners()

        // Submit decides between re-verifying the phone and saving directly. Country code 1 with
        // digits 5550100 gives "+15550100", which is compared with the stored mobile.
        requireView().findViewById<Button>(R.id.button_submit_edit).setOnClickListener {
            val countryCode =
                requireView().findViewById<CountryCodePicker>(R.id.country_code_edit).selectedCountryCode.toString()
            val mobile =
                "+" + countryCode + requireView().findViewById<EditText>(R.id.input_mobile_edit).text
            Utilities.debug("DEBUG PROFILE FRAGMENT", "isPhoneOnly$isPhoneOnly")
            Utilities.debug("DEBUG PROFILE FRAGMENT", "isSame" + (mobile != benchApp.userData?.mobile))
            // A changed number with an empty field does nothing at all: no OTP is sent and nothing
            // is saved.
            if (mobile != benchApp.userData?.mobile) {
                if (!requireView().findViewById<EditText>(R.id.input_mobile_edit).text.isNullOrEmpty()) {
                    Utilities.debug("not empty", "start auth")
                    baseAct.benchApplication.phoneNumber = mobile
                    Utilities.debug("Result SENT OTP", "FID" + benchApp.firebaseInstanceId)
                    Utilities.debug("Result SENT OTP", "NUMBER" + benchApp.phoneNumber)
                    // The !! on firebaseInstanceId throws when it is null. RESULT "1" opens
                    // verification for an update, and its result returns as UPDATE_PHONE. Any
                    // other result shows the server MESSAGE. A parse failure or a network error
                    // shows check_mobile instead.
                    baseAct.requestManager.mRequestProxy.sendOtp(
                        mobile,
                        benchApp.firebaseInstanceId!!,
                        benchApp.deviceType,
                        "ANDROID",
                        { response ->
                            try {
                                val jsonResponse = JSONObject(response)
                                val result = jsonResponse.getString("RESULT")
                                val message = jsonResponse.getString("MESSAGE")
                                Utilities.debug("Result SENT OTP", "RESULT:$result")
                                Utilities.debug("Result SENT OTP", "MESSAGE:$message")
                                if ("1" != result) {
                                    Toast.makeText(baseAct, message, Toast.LENGTH_LONG).show()
                                } else {
                                    val intent =
                                        Intent(baseAct.act, PhoneVerificationActivity::class.java)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    intent.putExtra("is_login", true)
                                    intent.putExtra("is_update", true)
                                    // The save continues in onActivityResult under UPDATE_PHONE,
                                    // and only on RESULT_OK.
                                    startActivityForResult(intent, UPDATE_PHONE)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(
                                    baseAct,
                                    getString(R.string.check_mobile),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        },
                        { e ->
                            e.printStackTrace()
                            Toast.makeText(
                                baseAct,
                                getString(R.string.check_mobile),
                                Toast.LENGTH_LONG
                            ).show()
                        })
                }
            } else {
                // When the number is unchanged, a changed email goes to Firebase first and
                // updateProfile runs from its callback. With no Firebase user, a changed email
                // saves nothing.
                val isEmailUpdated =
                    requireView().findViewById<EditText>(R.id.input_email_edit).text.toString() != benchApp.userData?.email
                val emailAdd = requireView().findViewById<EditText>(R.id.input_email_edit).text.toString()
                if (isEmailUpdated) {
                    if (FirebaseAuth.getInstance().currentUser != null) {
                        updateFirebaseEmail(emailAdd, Runnable {
                            this@ProfileFragment.updateProfile()
                        })
                    }
                } else {
                    updateProfile()
                }
            }
        }
        val EMAIL = "email"
        val PUBLIC_PROFILE = "public_profile"
        val permissions = Arrays.asList(EMAIL, PUBLIC_PROFILE, "user_gender", "user_birthday")

        // NATIVE_WITH_FALLBACK uses the installed Facebook app when it is present and otherwise
        // falls back to the web login dialog.
        requireView()
            .findViewById<LoginButton>(R.id.login_button_fb_profile).loginBehavior =
            LoginBehavior.NATIVE_WITH_FALLBACK
        // Only a successful login continues, to handleFacebookAccessToken. Cancel and error are
        // just logged.
        requireView()
            .findViewById<LoginButton>(R.id.login_button_fb_profile).registerCallback(
                callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        Utilities.debug("fb sign in", "success")
                        handleFacebookAccessToken(loginResult.accessToken)
                    }

                    override fun onCancel() {
                        Utilities.debug("fb sign in", "cancel")
                    }

                    override fun onError(error: FacebookException) {
                        Utilities.debug("fb sign in", "error$error")

                    }
                })
        // The user is read once while the listeners are wired. Both unlink callbacks receive this
        // snapshot, which is null if no one was signed in at that moment.
        val user = FirebaseAuth.getInstance().currentUser
        // Providers are refreshed on each tap. A linked account asks for confirmation before
        // unlinking; otherwise the hidden LoginButton is clicked to start the Facebook login.
        requireView().findViewById<Button>(R.id.button_fb_link).setOnClickListener {
            getProviders()
            if (hasFB) {
                val callback = ProfileFragmentFacebookUnlinkCallback(user, this)
                DialogUtils.showChoice(
                    activity,
                    "Are you sure you want to unlink your Facebook accuont?",
                    null,
                    "Yes",
                    "No",
                    callback
                )
            } else requireView().findViewById<LoginButton>(R.id.login_button_fb_profile)
                .performClick()
        }
        // Uses the same pattern for Google. A linked account asks for confirmation before
        // unlinking; otherwise a note is shown, and ProfileFragmentGoogleSignInCallback receives
        // its dismissal.
        requireView().findViewById<Button>(R.id.button_google_link)
            .setOnClickListener { _ ->
                getProviders()
                Utilities.debug("has google", "" + hasGoogle)
                if (hasGoogle) {
                    val callback = ProfileFragmentGoogleUnlinkCallback(user, this)
                    DialogUtils.showChoice(
                        activity,
                        "Are you sure you want to unlink your Google accuont?",
                        null,
                        "Yes",
                        "No",
                        callback
                    )
                } else {
                    val callback = ProfileFragmentGoogleSignInCallback(this)
                    DialogUtils.showAlert(
                        activity,
                        null,
                        getString(R.string.glink_note),
                        callback
                    )
                }
            }
        // Cancelling leaves edit mode, and setupProfile then rewrites every field from
        // benchApp.userData, so unsaved edits are discarded.
        requireView().findViewById<Button>(R.id.button_cancel_edit).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.profile_image_edit).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.profile_options_linearlayout).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.profile_edit_linearlayout).visibility =
                View.GONE
            isEditingProfile = false
            setupProfile()
        }

        // Pull-to-refresh fetches the user again. updateCard turns off the refreshing indicator in
        // both its success and failure paths.
        requireView().findViewById<SwipeRefreshLayout>(R.id.profile_swipe_refresh).setOnRefreshListener {
            this.updateCard(Runnable {
                this@ProfileFragment.setupProfile()
            })
        }
    }

    /**
     * Every result goes to the Facebook callback manager first, whatever its code, so a Facebook
     * login returning here reaches the SDK before the codes are checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Utilities.debug("result", "code$resultCode$requestCode")
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECT_PICTURE) {
            try {

                // A cancelled chooser returns null data, and the !! throws into the outer catch,
                // so cancelling is only logged.
                val selectedImageUri = data!!.data!!
                Utilities.debug("uri", selectedImageUri.toString())
                try {
                    path = baseAct.getFilePath(baseAct, selectedImageUri)!!
                    Utilities.debug("path", path)
                } catch (e: Exception) {
                    path = "Null"
                }

                // The full-size bitmap is decoded from the content Uri before it is scaled down.
                val bmp =
                    MediaStore.Images.Media.getBitmap(
                        requireActivity().contentResolver,
                        selectedImageUri
                    )


                val width = bmp.width
                val height = bmp.height
                // Scales to 150 pixels wide and keeps the aspect ratio. For example 3000x2000
                // gives a ratio of 0.05 and a 150x100 image.
                val MAX_IMAGE_WIDTH = 150
                val scaleRatio = MAX_IMAGE_WIDTH.toFloat() / bmp.width

                val targetWidth = (scaleRatio * bmp.width).toInt()
                val targetHeight = (scaleRatio * bmp.height).toInt()
                val adjustedBmp = Bitmap.createScaledBitmap(bmp, targetWidth, targetHeight, true)
                val byteArrayOutputStream = ByteArrayOutputStream()
                // JPEG at quality 100; the bytes are then Base64-encoded for the upload request.
                adjustedBmp.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    byteArrayOutputStream
                )
                val byteArray = byteArrayOutputStream.toByteArray()


                // Base64.DEFAULT inserts line breaks into the output, so the server receives a
                // wrapped string.
                val encoded = Base64.encodeToString(byteArray, Base64.DEFAULT)

                // This endpoint reports success as RESULT "SUCCESS", with the new image URL in
                // DATA. That URL is cached, loaded into the header image and, for a Firebase user,
                // copied to the Firebase photo.
                baseAct.requestManager.doRequest()
                    .updateProfileImage(benchApp.userID, encoded, { response ->
                        try {
                            val jsonResponse = JSONObject(response)
                            if (jsonResponse.getString("RESULT") == "SUCCESS") {
                                benchApp.userData?.user_image = jsonResponse.getString("DATA")
                                Glide.with(baseAct)
                                    .load(benchApp.userData?.user_image)
                                    .into(requireView().findViewById<SvgImageView>(R.id.profile_image_B))
                                if (FirebaseAuth.getInstance().currentUser != null) {
                                    updateFirebaseProfilePic()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                        {
                            it.printStackTrace()
                        })
            } catch (e: Exception) {

                Utilities.debug("except", "E2x$e")
            }
        } else if (requestCode == UPDATE_PHONE) {
            if (resultCode == Activity.RESULT_OK) {
                val isEmailUpdated = requireView().findViewById<EditText>(R.id.input_email_edit).text.toString() != benchApp.userData?.email
                val emailAdd = requireView().findViewById<EditText>(R.id.input_email_edit).text.toString().trim()

                if (isEmailUpdated) {
                    val run = Runnable {
                        this@ProfileFragment.updateProfile()

                    }
                    updateFirebaseEmail(emailAdd, run)
                } else {
                    updateProfile()

                }
            }
        } else if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * The permission launcher is registered here because the Activity Result API rejects
     * registration after the fragment has started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                if (isGranted) {
                    selectPicture()
                } else {
                    // On API 33 (TIRAMISU) and later, photo access is its own permission, so the
                    // message names Photos; earlier versions name Storage.
                    val permissions =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            "\n\n\t\u2022 Photos"
                        else
                            "\n\n\t\u2022 Storage"

                    val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
                        this.setTitle("Failed to grant app permission(s)")
                        this.setMessage("The following app permission(s) are required to use this feature:$permissions")
                        this.setPositiveButton(android.R.string.ok, null)
                    }

                    dialogBuilder.create()
                    dialogBuilder.show()
                }
            }
    }

    /**
     * Chooses READ_MEDIA_IMAGES on API 33 and later and READ_EXTERNAL_STORAGE before that. A
     * granted permission opens the picker. When a rationale should be shown, which happens after
     * an earlier denial, an explanation comes first. Otherwise the permission is requested
     * directly.
     */
    private fun editProfilePicture() {
        val permission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                "android.permission.READ_MEDIA_IMAGES"
            else
                "android.permission.READ_EXTERNAL_STORAGE"

        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            selectPicture()
        } else if (shouldShowRequestPermissionRationale(permission)) {
            val permissions =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    "\n\n\t\u2022 Photos"
                else
                    "\n\n\t\u2022 Storage"

            val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
                this.setTitle("Additional App Permission(s) Required")
                this.setMessage("Please grant the following app permission(s) to use this feature:$permissions")
                // Continue asks for the permission; the launcher callback then opens the picker or
                // shows the denial dialog.
                this.setPositiveButton("Continue") { _, _ ->
                    requestPermissionLauncher.launch(permission)
                }
                this.setNegativeButton(android.R.string.cancel, null)
            }

            dialogBuilder.create()
            dialogBuilder.show()
        } else {
            requestPermissionLauncher.launch(permission)
        }
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT wrapped in a chooser; the result comes back
     * under SELECT_PICTURE.
     */
    private fun selectPicture() {
        Utilities.debug("request", "grant")
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE)
    }

    /**
     * Binds logoutOption, brandPreferemce and rootView before onActivityCreated and the async
     * callbacks use them. The local rootView is copied to the property.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_profile, container, false)
        logoutOption = rootView.findViewById(R.id.logout_option)
        brandPreferemce = rootView.findViewById(R.id.brand_preference)
        this.rootView = rootView
        return rootView
    }

    /**
     * Every resume fetches fresh user data and repopulates the views, so changes made on other
     * screens appear. updateProfile also calls this directly to refresh.
     */
    override fun onResume() {
        super.onResume()
        Utilities.debug("resume", "prifile")
        this.updateCard(Runnable {
            this.setupProfile()
        })
    }

    /**
     * Only the delete-account entry is wired here; the other controls are wired in
     * onActivityCreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.delete_account)
            .setOnClickListener {
                showDeleteAccountDialog()
            }
    }

    /**
     * First of two confirmations; the positive button leads to the reason dialog.
     */
    private fun showDeleteAccountDialog() {
        val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
            this.setTitle("Delete Account")
            this.setMessage("Are you sure you want to DELETE your account PERMANENTLY? You will be logged out automatically.")
            this.setPositiveButton("Delete My Account") { _, _ ->
                showDeleteAccountReasonDialog()
            }
            this.setNegativeButton(android.R.string.cancel, null)
        }

        dialogBuilder.create()
        dialogBuilder.show()
    }

    private fun showDeleteAccountReasonDialog() {
        val binding = DialogDeleteAccountReasonBinding.inflate(this@ProfileFragment.layoutInflater)

        // The positive button is given a null listener at build time. That keeps a button in place
        // whose listener is replaced after show().
        val dialog = AlertDialog.Builder(requireContext()).run {
            this.setTitle("We're sorry to see you go...")
            this.setMessage("May we know why you're deleting your account?")
            this.setView(binding.root)
            this.setPositiveButton(
                "Delete My Account",
                null
            )
            this.setNegativeButton(android.R.string.cancel, null)
        }.create()

        // getButton returns the button only after the dialog is shown, so the replacement listener
        // can be attached only from this point.
        dialog.show()
        // Replaces the default positive handler so the dialog stays open until a reason is given
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener {
                // An empty reason marks the field as required and keeps the dialog open.
                if (binding.reasonTextInputEditText.text.isNullOrEmpty()) {
                    binding.reasonTextInputEditText.error = "This field is required"
                } else {
                    dialog.dismiss()
                    baseAct.showProgressDialog(false)
                    // Builds its own RequestManager from the context. Both callbacks hide the
                    // progress dialog before handling the outcome.
                    com.ixlenor.bench.Network.RequestManager(requireContext()).doRequest()
                        .deleteAccount(
                            baseAct.benchApplication.userID,
                            binding.reasonTextInputEditText.text.toString(),
                            { response: String ->
                                baseAct.hideProgressDialog()
                                handleDeleteAccountResponse(response)
                            },
                            {
                                baseAct.hideProgressDialog()
                                handleDeleteAccountError()
                            })
                }
            }
    }

    /**
     * RESULT "1" shows the server MESSAGE in a non-cancellable dialog whose OK button logs the
     * user out through logoutOption. Any other RESULT shows the generic error.
     */
    private fun handleDeleteAccountResponse(response: String) {
        val jsonRoot = JSONObject(response)

        if (jsonRoot.getString("RESULT") == "1") {
            val message = jsonRoot.getString("MESSAGE")
            val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
                this.setMessage(message)
                this.setPositiveButton(android.R.string.ok) { _, _ ->
                    logoutOption.performClick()
                }
                this.setCancelable(false)
            }

            dialogBuilder.create()
            dialogBuilder.show()
        } else {
            handleDeleteAccountError()
        }
    }

    /**
     * Generic failure message with a plain OK button; nothing else happens.
     */
    private fun handleDeleteAccountError() {
        val dialogBuilder = AlertDialog.Builder(requireContext()).apply {
            this.setMessage("A problem was encountered. Please try again.")
            this.setPositiveButton(android.R.string.ok, null)
        }

        dialogBuilder.create()
        dialogBuilder.show()
    }


    /**
     * Shows progress, then sends Firebase's verification email, with the user's address carried in
     * the continue URL and the link handled in the app. With isFromChange the user is reloaded
     * first, so the address just set by updateEmail is the one used. A failed send is only logged.
     */
    fun sendVerificationEmail(isFromChange: Boolean) {
        baseAct.showProgressDialog(true)
        val user = benchApp.mAuth.currentUser
        val sendEmailVerification = Runnable {
            // The link is set to open in the app: the Android package is named without requiring
            // install, and an iOS bundle id is set as well.
            val actionCodeSettings = ActionCodeSettings.newBuilder()
                .setAndroidPackageName("com.ixlenor.bench", false, null)
                .setHandleCodeInApp(true)
                .setIOSBundleId("com.ixlenor.Bench")
                .setUrl("https://app.example/?email=%25" + user?.email)
                .build()
            user?.sendEmailVerification(actionCodeSettings)?.addOnCompleteListener { task ->
                baseAct.hideProgressDialog()
                if (task.isSuccessful) {
                    Utilities.debug("email", "sent")

                    Snackbar.make(
                        rootView,
                        getString(R.string.email_verify_sent),
                        Snackbar.LENGTH_LONG
                    ).show()
                } else {
                    Utilities.debug("not", "" + task.exception)
                }
            }
        }
        // A failed reload shows a retry message and sends nothing.
        if (isFromChange) {
            user?.reload()?.addOnCompleteListener { task ->
                if (task.isSuccessful)
                    sendEmailVerification.run()
                else Snackbar.make(
                    rootView,
                    "Verification email was not sent. Please try again.",
                    Snackbar.LENGTH_LONG
                ).show()

            }
        } else sendEmailVerification.run()

    }

    /**
     * Builds one searchable city dialog and reuses it for every opening. Typing filters the
     * adapter, and a row click stores the city and moves focus to the address field.
     */
    fun setCityListeners() {
        val li = layoutInflater

        val layout = li.inflate(R.layout.dialog_searchable_listview, null)
        val dialog = AlertDialog.Builder(baseAct).create()
        dialog.setView(layout, 0, 0, 0, 0)
        val cityListDialogAdapter = SearchableCityListDialogAdapter(
            baseAct,
            R.layout.custom_dropdown_item,
            citiesArrayList
        )
        val searchBar: TextView = layout.findViewById(R.id.search_city)
        val listView =
            layout.findViewById<ListView>(R.id.recycle_city)
        val cityFilter = cityListDialogAdapter.filter
        // The text watcher drives the adapter's filter, so positions in the list refer to the
        // filtered rows.
        searchBar.addTextChangedListener(ProfileFragmentCityTextWatcher(cityFilter))
        listView.adapter = cityListDialogAdapter
        listView.setOnItemClickListener { _, view, position, _ ->
            val cityTextView = view.findViewById<TextView>(R.id.lbl_name)
            requireView().findViewById<TextView>(R.id.city_textview_edit_profile).text =
                cityTextView.text.toString()
            // The id comes from getItem on the filtered adapter, not from citiesArrayList, so it
            // matches the row that was actually clicked.
            cityID = cityListDialogAdapter.getItem(position).cityID
            dialog.dismiss()
            requireView().findViewById<TextView>(R.id.province_textview_edit_profile).clearFocus()
            requireView().findViewById<EditText>(R.id.input_address_edit).requestFocus()
            requireView().findViewById<EditText>(R.id.input_address_edit).performClick()
        }
        // Each opening applies the current province filter and clears the text query with "". The
        // list then shows only that province's cities, or whatever the adapter shows for -1.
        requireView().findViewById<TextView>(R.id.city_textview_edit_profile).setOnClickListener {
            cityListDialogAdapter.setProvinceFiltercode(provinceFilterID)
            cityFilter.filter("")
            dialog.show()
        }
    }

    /**
     * Builds the reusable province dialog. A selection stores provinceFilterID, clears any chosen
     * city, and then clicks the city field so that the city dialog opens already filtered.
     */
    fun setProvinceListeners() {
        val li = layoutInflater

        val layout = li.inflate(R.layout.dialog_searchable_listview, null)
        val dialog = AlertDialog.Builder(baseAct).create()
        dialog.setView(layout, 0, 0, 0, 0)
        val adapter = SearchableProvinceListDialogAdapter(
            baseAct,
            R.layout.custom_dropdown_item,
            provincesArrayList
        )
        val searchBar: TextView = layout.findViewById(R.id.search_city)
        val listView =
            layout.findViewById<ListView>(R.id.recycle_city)
        val provinceFilter = adapter.filter
        searchBar.addTextChangedListener(ProfileFragmentProvinceTextWatcher(provinceFilter))
        listView.adapter = adapter
        listView.setOnItemClickListener { _, view, position, _ ->
            Utilities.debug("id prev", ":" + adapter.getItem(position).provinceID)
            provinceFilterID = adapter.getItem(position).provinceID
            val cityTextView = view.findViewById<TextView>(R.id.lbl_name)
            requireView().findViewById<TextView>(R.id.province_textview_edit_profile).text =
                cityTextView.text.toString()
            // A city from another province would be invalid, so the label and cityID are cleared
            // whenever a city was set.
            if (cityID != -1) {
                requireView().findViewById<TextView>(R.id.city_textview_edit_profile).text = ""
                cityID = -1
            }

            requireView().findViewById<TextView>(R.id.province_textview_edit_profile).clearFocus()
            // The city dialog opens before this dialog is dismissed, so the two dialogs follow
            // each other without a gap.
            requireView().findViewById<TextView>(R.id.city_textview_edit_profile).requestFocus()
            requireView().findViewById<TextView>(R.id.city_textview_edit_profile).performClick()
            dialog.dismiss()

        }
        requireView().findViewById<TextView>(R.id.province_textview_edit_profile)
            .setOnClickListener {
                dialog.show()
            }
    }

    /**
     * Copies benchApp.userData into every view and into the shared fields. Everything runs inside
     * one try, so any failure, such as a missing view or a null from !!, stops the fill partway
     * and shows the refresh toast.
     */
    fun setupProfile() {
        try {

            val imgUser =
                requireView().findViewById<SvgImageView>(R.id.profile_image_B)
            // A null or empty image URL shows the default drawable. Otherwise the URL is loaded
            // with that drawable as placeholder and as error image.
            if (benchApp.userData?.user_image == null || benchApp.userData?.user_image!!.isEmpty()) {
                Glide.with(baseAct)
                    .load(R.drawable.pic_goldbg)
                    .into(imgUser)
            } else {
                val requestOptions = RequestOptions()
                requestOptions.placeholder(R.drawable.pic_goldbg)
                requestOptions.error(R.drawable.pic_goldbg)
                Glide.with(baseAct)
                    .load(benchApp.userData?.user_image)
                    .apply(requestOptions)
                    .into(imgUser)
            }

            requireView().findViewById<TextView>(R.id.profile_mail_text_view).text =
                benchApp.userData?.email
            requireView().findViewById<TextView>(R.id.profile_name_text_view).text =
                benchApp.userData?.first_name
            requireView().findViewById<EditText>(R.id.input_first_name_edit).setText(
                benchApp.userData?.first_name
            )
            requireView().findViewById<EditText>(R.id.input_last_name_edit).setText(
                benchApp.userData?.last_name
            )
            // An unparsable or null birthdate throws into the inner catch, so the rest of the fill
            // still runs.
            try {
                val date = format2.parse(benchApp.userData?.birthdate)

                requireView().findViewById<EditText>(R.id.input_birthday_edit)
                    .setText(format1.format(date))
                if (requireView().findViewById<EditText>(R.id.input_birthday_edit).text.isNotEmpty()) {
                    requireView().findViewById<EditText>(R.id.input_birthday_edit).apply {
                        this.isFocusable = false
                        isClickable = false
                        setOnClickListener(null)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // With an empty default region, libphonenumber parses only numbers that start with +
            // and a country code. The national part goes in the text field and the country code
            // into the picker. Other numbers raise NumberParseException, which is only logged.
            val mobile = benchApp.userData?.mobile
            val phoneUtil = PhoneNumberUtil.createInstance(baseAct)
            try {
                val phoneNumber = phoneUtil.parse(mobile, "")
                val countryCode = phoneNumber.countryCode

                requireView().findViewById<EditText>(R.id.input_mobile_edit)
                    .setText(phoneNumber.nationalNumber.toString())
                Utilities.debug("mobile number", phoneNumber.nationalNumber.toString())
                requireView().findViewById<CountryCodePicker>(R.id.country_code_edit)
                    .setCountryForPhoneCode(countryCode)

            } catch (e: NumberParseException) {

                Utilities.debug("NumberParseException was thrown: ", e.toString())

            }
            // The checkbox is only ever checked here; a consent value other than 1 leaves it in
            // its current state.
            if (benchApp.userData?.marketing_consent == 1) {
                requireView().findViewById<CheckBox>(R.id.accept_notifications).isChecked = true
            }

            requireView().findViewById<EditText>(R.id.input_email_edit).setText(
                benchApp.userData?.email
            )

            requireView().findViewById<EditText>(R.id.input_address_edit).setText(
                benchApp.userData?.address
            )
            // Spinner index and gender code are set together, because updateProfile sends the
            // field and not the spinner.
            if (benchApp.userData?.gender.equals("M")) {
                requireView().findViewById<CustomSpinner>(R.id.gender_spinner).setSelection(1)
                gender = "M"
            } else if (benchApp.userData?.gender.equals("F")) {
                requireView().findViewById<CustomSpinner>(R.id.gender_spinner).setSelection(2)
                gender = "F"
            } else {
                requireView().findViewById<CustomSpinner>(R.id.gender_spinner).setSelection(0)
                gender = ""
            }
            // Province and city are stored as strings. If either is null or not numeric, parsing
            // stops at that point, and the ids keep their earlier values, -1 at first.
            try {
                provinceFilterID = benchApp.userData?.province!!.toInt()
                cityID = benchApp.userData?.city!!.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Linear lookups by id set the labels. An id that matches nothing leaves the label's
            // earlier text.
            for (i in 0 until provincesArrayList.size) {
                if (provincesArrayList[i].provinceID == provinceFilterID)
                    requireView().findViewById<TextView>(R.id.province_textview_edit_profile).text =
                        provincesArrayList[i].province
            }
            for (i in 0 until citiesArrayList.size) {
                if (citiesArrayList[i].cityID == cityID)
                    requireView().findViewById<TextView>(R.id.city_textview_edit_profile).text =
                        citiesArrayList[i].city
            }

            if (FirebaseAuth.getInstance().currentUser != null) {
                getProviders()
            }
            // Google accounts get a locked email field and no link buttons. Facebook accounts keep
            // the field editable but also lose the link buttons. Any other account keeps the
            // buttons and is marked isPhoneOnly when a phone provider is linked.
            if (benchApp.userData?.provider.equals("Google")) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email_edit).hint =
                    getString(R.string.hint_google)
                requireView().findViewById<EditText>(R.id.input_email_edit).isFocusable = false
                hideLinkFBGoogleViews(true)
            } else if (benchApp.userData?.provider.equals("Facebook")) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email_edit).hint =
                    getString(R.string.hint_facebook)
                requireView().findViewById<EditText>(R.id.input_email_edit).isFocusable = true
                hideLinkFBGoogleViews(true)

            } else {
                requireView().findViewById<EditText>(R.id.input_email_edit).isFocusable = true
                if (hasPhone) isPhoneOnly = true
            }

            // Repeats the verification label from onActivityCreated so that it reflects the user's
            // current state after each refresh.
            if (benchApp.userCardInfo.provider.equals("Email")) {
                val user = FirebaseAuth.getInstance().currentUser!!
                if (user.isEmailVerified) {
                    requireView().findViewById<TextView>(R.id.verify_resend_email).text = "✓ VERIFIED"
                    requireView().findViewById<TextView>(R.id.verify_resend_email)
                        .setOnClickListener(null)
                } else {
                    requireView().findViewById<TextView>(R.id.verify_resend_email).text = "VERIFY"
                    requireView().findViewById<TextView>(R.id.verify_resend_email)
                        .setOnClickListener {
                            sendVerificationEmail(false)
                        }
                }
            } else {
                requireView().findViewById<TextView>(R.id.verify_resend_email).visibility =
                    View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()

            Toast.makeText(
                baseAct,
                "Unable to retrieve user data. Please restart the app or pull down on your Lifestyle card page to refresh.",
                Toast.LENGTH_LONG
            )
                .show()
        }
    }

    /**
     * Fetches the user record and, on success, replaces benchApp.userData and runs run. The
     * refresh indicator and progress dialog are cleared before the JSON is parsed.
     */
    fun updateCard(run: Runnable) {
        baseAct.requestManager.doRequest()
            .getUserData(benchApp.userID, benchApp.firebaseInstanceId, { response ->
                try {
                    Utilities.debug("get userdata", response)
                    baseAct.hideProgressDialog()
                    // If the view is already gone, requireView throws. The catch below handles it
                    // and uses the null-tolerant view? form instead.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.profile_swipe_refresh).isRefreshing =
                        false
                    val jsonResonse = JSONObject(response)
                    // A RESULT of "ERROR" triggers the same full logout as the logout option.
                    if (jsonResonse.getString("RESULT") == "ERROR") {
                        FirebaseAuth.getInstance().signOut()
                        baseAct.mGoogleSignInClient.revokeAccess()
                            .addOnCompleteListener(baseAct, { _ -> })
                        LoginManager.getInstance().logOut()
                        benchApp.clearDataonLogout()
                        val intent = Intent(baseAct, LoginSignupPrefaceActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    } else {
                        Utilities.debug("USER DATA LOGIN", jsonResonse.getString("DATA"))
                        val userDataParser = UserDataParser(jsonResonse.getString("DATA"), baseAct)
                        benchApp.userData = userDataParser.parse()
                        // Defaults are filled into the parsed data before run executes, so
                        // setupProfile sees defaults where the server sent nulls.
                        benchApp.setNullstoDefault()
                        run.run()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    baseAct.hideProgressDialog()
                    view?.findViewById<SwipeRefreshLayout>(R.id.profile_swipe_refresh)?.isRefreshing = false
                }
            }, { e ->
                e.printStackTrace()
                Toast.makeText(
                    baseAct,
                    "Unable to retrieve user data. Please restart the app or pull down to refresh.",
                    Toast.LENGTH_LONG
                ).show()
                baseAct.hideProgressDialog()
                view?.findViewById<SwipeRefreshLayout>(R.id.profile_swipe_refresh)?.isRefreshing = false
            })
    }

    /**
     * Changes the Firebase email, and only on success sends a verification email and runs run.
     * With no user nothing happens, so run, usually the profile save, never executes.
     */
    fun updateFirebaseEmail(email: String, run: Runnable) {
        val user = FirebaseAuth.getInstance().currentUser
        user?.updateEmail(email)?.addOnCompleteListener(object : OnCompleteListener<Void> {
            override fun onComplete(task1: Task<Void>) {
                if (task1.isSuccessful) {
                    Utilities.debug("firebase update", "email updated.")
                    sendVerificationEmail(true)
                    run.run()
                } else {
                    val e = task1.exception
                    // A stale sign-in asks the user to log in again. openLoginDialog's block then
                    // retries the same update, and on success it dismisses the shared dialog,
                    // confirms, sends the verification email and runs run.
                    if (e is FirebaseAuthRecentLoginRequiredException) {
                        Utilities.debug("error", "Error login again" + task1.exception)
                        Toast.makeText(
                            baseAct,
                            "Please login again in order to proceed with email change.",
                            Toast.LENGTH_LONG
                        ).show()

                        openLoginDialog {
                            baseAct.showProgressDialog(true)
                            val user = FirebaseAuth.getInstance().currentUser
                            user?.updateEmail(email)?.addOnCompleteListener { task ->
                                baseAct.hideProgressDialog()
                                if (task.isSuccessful) {
                                    dialogBuilder.dismiss()
                                    Snackbar.make(
                                        rootView,
                                        getString(R.string.account_updated),
                                        Snackbar.LENGTH_LONG
                                    ).show()
                                    sendVerificationEmail(true)
                                    run.run()
                                } else {
                                    Utilities.debug(
                                        "error",
                                        "Error password not updated" + task.exception
                                    )
                                }
                            }
                        }
                    } else {
                        // Any other failure shows Firebase's message, and run is not called.
                        Snackbar.make(
                            rootView,
                            "" + task1.exception?.localizedMessage,
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }
            }
        })
    }

    /**
     * Both fields must match, and the new password must not be empty. Two empty fields match, so
     * they reach the empty-field message.
     */
    fun changePassword() {
        if (requireView().findViewById<EditText>(R.id.input_password_change).text.toString() ==
            requireView().findViewById<EditText>(R.id.input_confirm_password_change).text.toString()
        ) {
            if (requireView().findViewById<EditText>(R.id.input_password_change).text.isNotEmpty()) {
                baseAct.showProgressDialog(true)
                val user = FirebaseAuth.getInstance().currentUser

                user?.updatePassword(
                    requireView().findViewById<EditText>(R.id.input_password_change).text.toString()
                )?.addOnCompleteListener { task ->
                    baseAct.hideProgressDialog()
                    if (task.isSuccessful) {
                        Snackbar.make(
                            rootView,
                            getString(R.string.update_password),
                            Snackbar.LENGTH_LONG
                        ).show()


                    } else {

                        Utilities.debug("error", "Error password not updated" + task.exception)
                        // A stale sign-in goes through openLoginDialog and retries updatePassword
                        // with the field's value as it is at retry time.
                        if (task.exception is FirebaseAuthRecentLoginRequiredException) {
                            Toast.makeText(
                                baseAct,
                                "Please login again in order to proceed with password change.",
                                Toast.LENGTH_LONG
                            ).show()
                            openLoginDialog {
                                baseAct.showProgressDialog(true)
                                val user = FirebaseAuth.getInstance().currentUser
                                user?.updatePassword(
                                    requireView().findViewById<EditText>(R.id.input_password_change).text.toString()
                                )?.addOnCompleteListener { task ->
                                    baseAct.hideProgressDialog()
                                    if (task.isSuccessful) {
                                        dialogBuilder.dismiss()
                                        Snackbar.make(
                                            rootView,
                                            getString(R.string.update_password),
                                            Snackbar.LENGTH_LONG
                                        ).show()
                                    } else {
                                        Utilities.debug(
                                            "error",
                                            "Error password not updated" + task.exception
                                        )
                                    }
                                }
                            }
                        } else {
                            Snackbar.make(
                                rootView,
                                "" + task.exception?.localizedMessage,
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                    }
                }

            } else {
                Snackbar.make(
                    rootView,
                    "Password field is empty.",
                    Snackbar.LENGTH_LONG
                ).show()
            }


        } else {
            Snackbar.make(rootView, getString(R.string.passwords_not_match), Snackbar.LENGTH_LONG)
                .show()

        }
    }

    /**
     * Sets the Firebase display name to the first and last name joined by a space, so an empty
     * last name leaves a trailing space. Callers check currentUser first, because the !! throws
     * without a user.
     */
    fun updateFirebaseProfile() {

        val user = FirebaseAuth.getInstance().currentUser
        val profileUpdates = UserProfileChangeRequest.Builder()
            .setDisplayName(
                requireView().findViewById<EditText>(R.id.input_first_name_edit).text
                    .toString() + " " + requireView().findViewById<EditText>(R.id.input_last_name_edit).text.toString()
            )
            .build()
        user!!.updateProfile(profileUpdates)
            .addOnCompleteListener(ProfileFragmentProfileUpdateListener())
    }

    /**
     * Copies the cached image URL into the Firebase photo URI. It is called only after the upload
     * has succeeded and a user exists.
     */
    fun updateFirebaseProfilePic() {
        val user = FirebaseAuth.getInstance().currentUser
        val profileUpdates = UserProfileChangeRequest.Builder()
            .setPhotoUri(Uri.parse(benchApp.userData?.user_image))
            .build()
        user!!.updateProfile(profileUpdates)
            .addOnCompleteListener(ProfileFragmentProfilePicUpdateListener())
    }

    /**
     * Posts the edit form together with the shared fields gender, provinceFilterID, cityID and
     * dateString. On success it syncs topics and the Firebase name, leaves edit mode and refreshes
     * the screen.
     */
    fun updateProfile() {
        baseAct.showProgressDialog(true)
        val address =
            if (requireView().findViewById<EditText>(R.id.input_address_edit).text != null)
                requireView().findViewById<EditText>(R.id.input_address_edit).text.toString()
            else ""

        // The mobile number is rebuilt here in the same "+", code, digits form used by submit.
        val mobile =
            "+" + requireView().findViewById<CountryCodePicker>(R.id.country_code_edit).selectedCountryCode +
                    requireView().findViewById<EditText>(R.id.input_mobile_edit).text.toString()

        val marketing =
            if (requireView().findViewById<CheckBox>(R.id.accept_notifications).isChecked)
                1 else 0
        // Consent is written into the cache before the request, so a failed save still leaves the
        // new value in userData.
        benchApp.userData?.marketing_consent = marketing
        baseAct.requestManager.doRequest()
            .updateProfile(
                benchApp.userID,
                requireView().findViewById<EditText>(R.id.input_first_name_edit).text.toString(),
                requireView().findViewById<EditText>(R.id.input_last_name_edit).text.toString(),
                gender,
                mobile,
                requireView().findViewById<EditText>(R.id.input_email_edit).text.toString(),
                address,
                requireView().findViewById<TextView>(R.id.country_textview_edit_profile).text.toString(),
                provinceFilterID.toString(),
                cityID.toString(),
                marketing.toString(), dateString,
                { response ->
                    try {
                        baseAct.hideProgressDialog()
                        val jsonResponse = JSONObject(response)
                        // RESULT "SUCCESS" marks success here. The old and new topic arrays are
                        // read separately, and either one missing leaves its list empty.
                        if (jsonResponse.getString("RESULT") == "SUCCESS") {
                            val oldTopics = ArrayList<String>()
                            val newTopics = ArrayList<String>()
                            try {
                                val oldTopicsArray =
                                    jsonResponse.getJSONObject("DATA").getJSONArray("old_user_topics")
                                for (i in 0 until oldTopicsArray.length()) {
                                    oldTopics.add(oldTopicsArray.getString(i))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                val newTopicsArray =
                                    jsonResponse.getJSONObject("DATA").getJSONArray("topics")
                                Utilities.debug("new", "n" + newTopicsArray + newTopicsArray.length())
                                for (i in 0 until newTopicsArray.length()) {
                                    newTopics.add(newTopicsArray.getString(i))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Receives both lists; the topics in DATA decide which subscriptions
                            // change.
                            baseAct.unsubscribeTopics(oldTopics, newTopics)
                            if (FirebaseAuth.getInstance().currentUser != null) {
                                updateFirebaseProfile()
                            }
                            Snackbar.make(
                                rootView,
                                getString(R.string.account_updated),
                                Snackbar.LENGTH_LONG
                            ).show()
                            requireView().findViewById<ImageView>(R.id.profile_image_edit).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.profile_options_linearlayout).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.profile_edit_linearlayout).visibility =
                                View.GONE
                            isEditingProfile = false
                            // The runnable calls onResume to refetch and redraw, then refreshes
                            // vouchers. The cast throws if the host activity is not MainActivity.
                            updateUserDataandRun(Runnable {
                                this@ProfileFragment.onResume()
                                (baseAct as MainActivity).refreshVouchers()
                            })
                        } else {
                            // A failure logs the server MESSAGE but shows the user only a generic
                            // retry message.
                            Utilities.debug("ERROR MESSAGE", jsonResponse.getString("MESSAGE"))
                            Snackbar.make(
                                rootView,
                                "Failed to update profile. Please try again",
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: Exception) {
                        baseAct.hideProgressDialog()
                        e.printStackTrace()
                    }
                }, { e ->
                    e.printStackTrace()
                    baseAct.hideProgressDialog()
                })
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param message stored in the fragment arguments under "message".
         * @return A new instance of fragment ProfileFragment.
         */
        fun newInstance(message: String): ProfileFragment {
            val fragment = ProfileFragment()
            val args = Bundle()
            args.putString("message", message)
            // Values in arguments survive fragment recreation, which constructor parameters would
            // not.
            fragment.arguments = args
            return fragment
        }
    }
}
