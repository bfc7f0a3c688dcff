/*
 * Shows the signed-in member's lifestyle card: the card number drawn as a QR code and a Code 128
 * barcode, the points balance, its peso value, and progress toward VIP status. The views come in
 * pairs: a large card in the scroll content and a compact anchored copy that appears once the user
 * scrolls far enough. updateCard fetches fresh user data, stores it on the shared
 * benchApp.userData, then redraws the text, progress bars and codes. If the server reports an
 * error it signs the user out. It also opens a consent dialog when the user has not consented.
 * Setup happens in onActivityCreated, after onCreateView has bound every lateinit view, so those
 * fields must not be touched before then.
 */
package com.ixlenor.bench.LifestyleCard.Fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.ixlenor.bench.FeaturedPromos.Activities.ViewPromosActivity
import com.ixlenor.bench.FeaturedPromos.Fragments.FeaturedPromosFragment
import com.ixlenor.bench.Fragments.BaseFragment
import com.ixlenor.bench.LifestyleCard.Parser.UserDataParser
import com.ixlenor.bench.R
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity
import com.ixlenor.bench.Utils.CustomWebView
import com.ixlenor.bench.Utils.PrefUtils
import com.ixlenor.bench.Utils.Utilities

import org.json.JSONException
import org.json.JSONObject
import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * Hosts the card screen inside a BaseFragment and reads the user through benchApp and the hosting
 * activity through baseAct. It expects benchApp.userData to be non-null when setup runs, since
 * every access uses !!.
 */
class LifeStyleCardMainFragment : BaseFragment() {

    lateinit var nestedScroll: NestedScrollView
    lateinit var barcodeImageView: ImageView
    lateinit var anchorBarcodeImageView: ImageView
    lateinit var QRImageView: ImageView
    lateinit var anchorQRImageView: ImageView
    lateinit var balanceTextView: TextView
    lateinit var barcodeTextView: TextView
    lateinit var anchorBalanceTextView: TextView
    lateinit var anchorBarcodeTextView: TextView
    lateinit var pesoTextView: TextView
    lateinit var anchorPesoTextView: TextView
    lateinit var welcomeUserTextView: TextView
    lateinit var toolBarProgressBar: ProgressBar
    lateinit var VIPprogressBar: ProgressBar
    lateinit var lowerVIPprogressBar: ProgressBar
    /**
     * Card scale driven by scrolling: it drops by 1/600 per pixel scrolled down and is clamped to
     * the range 0.275 to 1.
     */
    var scale = 1f
    /**
     * Moves opposite to scale (grows as the user scrolls down) and is floored at 1.
     */
    var reverseScale = 1f
    /**
     * The scale value from the previous scroll event.
     */
    var oldsScale = 1f
    /**
     * Running horizontal offset that only changes while the scroll position is within the first
     * 880 pixels.
     */
    var translateX = -0f
    var translateY = 0f
    lateinit var VIPProgressTextView: TextView
    lateinit var lowerVIPProgressTextView: TextView
    lateinit var statusTextView: TextView
    lateinit var pointsLinearLayout: LinearLayout
    lateinit var pointsAnchoredLinearLayout: LinearLayout
    lateinit var vipPrivelegesButton: Button
    lateinit var regularPrivelegesButton: Button
    lateinit var benefitsTextView: HtmlTextView
    lateinit var viewAllPromosButton: Button
    lateinit var brandsWebView: CustomWebView

    companion object {
        /**
         * Stores the message in the argument bundle under the key "message" so it survives
         * fragment recreation.
         */
        fun newInstance(message: String): LifeStyleCardMainFragment {
            var fragment: LifeStyleCardMainFragment = LifeStyleCardMainFragment()
            val args = Bundle()
            args.putString("message", message)
            fragment.arguments = args
            return fragment
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_lifestyle_card, container, false)
        // The center_ views belong to the large card and the anchor_ views to the compact bar.
        // Later code writes the same values into both of each pair.
        nestedScroll = view.findViewById(R.id.nested_scroll)
        barcodeImageView = view.findViewById(R.id.barcode_image_view)
        anchorBarcodeImageView = view.findViewById(R.id.anchor_barcode_imageview)
        QRImageView = view.findViewById(R.id.qr_image_view)
        anchorQRImageView = view.findViewById(R.id.anchor_qr_imageview)
        barcodeTextView = view.findViewById(R.id.center_barcode_textview)
        anchorBarcodeTextView = view.findViewById(R.id.anchor_barcode_textview)
        anchorBalanceTextView = view.findViewById(R.id.anchor_balance_textview)
        balanceTextView = view.findViewById(R.id.center_balance_points_textview)
        pesoTextView = view.findViewById(R.id.center_peso_equivalent_textview)
        anchorPesoTextView = view.findViewById(R.id.anchor_peso_equivalent_textview)
        welcomeUserTextView = view.findViewById(R.id.welcome_user_textview)
        toolBarProgressBar = view.findViewById(R.id.toolbarProgressBar)
        VIPprogressBar = view.findViewById(R.id.progressBar)
        lowerVIPprogressBar = view.findViewById(R.id.lower_vip_progressbar)
        VIPProgressTextView = view.findViewById(R.id.vip_progress_textview)
        lowerVIPProgressTextView = view.findViewById(R.id.lower_vip_progress_text)
        statusTextView = view.findViewById(R.id.status_textview)
        pointsLinearLayout = view.findViewById(R.id.linearlayout_barcode_points)
        pointsAnchoredLinearLayout = view.findViewById(R.id.linearlayout_points_anchored)
        vipPrivelegesButton = view.findViewById(R.id.button_vip_priveleges)
        regularPrivelegesButton = view.findViewById(R.id.button_regular_priveleges)
        benefitsTextView = view.findViewById(R.id.benefit_textview)
        viewAllPromosButton = view.findViewById(R.id.button_view_all)
        brandsWebView = view.findViewById(R.id.brands_webview)
        return view
    }


    @SuppressLint("ResourceType")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tracks the scroll-driven card scale and shows the anchored points bar once scrolled past the card
        nestedScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener{ _, _, scrollY, _, oldScrollY ->
            val max = 1f
            val min = 0.275f
            var next = 0f
            val verticalOffset = (scrollY - oldScrollY).toFloat()
            val maxVerticalOffset = 0f
            next = scale - verticalOffset / 600
            scale = next
            reverseScale = reverseScale + verticalOffset / 600
            // The deltas are only accumulated while scrollY is at most 880. Past that point
            // maxVerticalOffset is 0, so translateX and translateY stay as they are.
            if (scrollY <= 880) {
                if (verticalOffset > 0) {
                    translateX = translateX - verticalOffset / 5.36585f
                } else {
                    translateX = translateX + verticalOffset / 5.36585f
                }
            } else {
                translateX = translateX - maxVerticalOffset / 5.0f
                translateY = translateY + maxVerticalOffset / 5.0f
            }
            // Reaching the top (scrollY 0) always restores full size, even if accumulated deltas
            // have drifted.
            if (scrollY == 0 || next > max) {
                scale = max
            } else if (next <= min) {
                scale = min
            } else {
                if (next < 0.7f)
                    -1
                else if (next == 0.7f)
                    0
                else
                    1
            }
            if (scale == oldsScale) {
            }
            oldsScale = scale

            // reverseScale never drops below 1, and reaching the top resets it to 1.
            if (scrollY == 0 || reverseScale < max) {
                reverseScale = max
            }
            // The compact points bar appears once the scroll position reaches 3.5 times the value
            // Utilities.getPixels returns for 120, and it is hidden again above that.
            if (scrollY >= 3.5*Utilities.getPixels(context, 120).toDouble()) {
                pointsAnchoredLinearLayout.visibility = View.VISIBLE
            } else {
                pointsAnchoredLinearLayout.visibility = View.GONE
            }
        })

        viewAllPromosButton.setOnClickListener {
            viewAllPromos()
        }
        // Seeds the card number from saved preferences, which updateCard writes on every
        // successful fetch. This lets the codes render at once, before the network reply arrives.
        benchApp.userData!!.card_number = PrefUtils.getStringPreference(baseAct, PrefUtils.Keys.CARD_NUMBER, "")
        if (benchApp.userData!!.card_number.isNotEmpty()) {
          setBarcodeQRCode()
        }
        // Both calls are asynchronous network requests, so the views they fill update later, when
        // their replies arrive.
        setPrivileges()
        updateCard()
        // Html.fromHtml turns the <br/> into a line break, so the first name appears on its own
        // line under the greeting.
        welcomeUserTextView.text = Html.fromHtml("Hello <br/>" +  benchApp.userData!!.first_name)
        anchorQRImageView.setOnClickListener {
        }


        val fragmentManager = childFragmentManager
        val featuredFragment = fragmentManager.findFragmentById(R.id.lifestyle_featured_fragment)
        // Pull-to-refresh reloads both the card data and the child featured-promos fragment. The
        // cast assumes the child at lifestyle_featured_fragment is a FeaturedPromosFragment.
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_lifestyle)
        refreshLayout.setOnRefreshListener(
                SwipeRefreshLayout.OnRefreshListener {
                    updateCard()
                    (featuredFragment as FeaturedPromosFragment).getPromosAndLoad()
                }
        )

        // Loads the bundled brands.html asset with JavaScript enabled and a wide viewport scaled
        // to fit the view's width. An empty base URL is passed.
        val htmlCode = Utilities.readAssetFileAsString(baseAct, "brands.html")
        brandsWebView.settings.javaScriptEnabled = true
        brandsWebView.settings.useWideViewPort = true
        brandsWebView.settings.loadWithOverviewMode = true
        brandsWebView.loadDataWithBaseURL("", htmlCode, "text/html", "UTF-8","")

        val followFacebook = requireView().findViewById<ImageButton>(R.id.follow_fb_button)
        followFacebook.setOnClickListener {
            val uri = "fb://facewebmodal/f?href=https://www.facebook.com/examplebrandofficial"
            var intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            if (intent.resolveActivity(requireActivity().packageManager) == null) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplebrandofficial"))
            }
            startActivity(intent)
        }
        val followInsta = requireView().findViewById<ImageButton>(R.id.follow_insta_button)
        followInsta.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/examplebrand"))
            startActivity(intent)
        }
        val followTwitter = requireView().findViewById<ImageButton>(R.id.follow_twit_button)
        followTwitter.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/examplebrand"))
            startActivity(intent)
        }

        // Renders the codes from whatever card number is on userData at this point, which may
        // still be the value seeded from preferences or an empty string. Any encoding failure is
        // caught and logged, and the image views are left unchanged.
        val input = benchApp.userData!!.card_number.toString()
        val multiFormatWriter = MultiFormatWriter()
        try {
            val bitMatrix = multiFormatWriter.encode(input, BarcodeFormat.QR_CODE, 400, 400)
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.createBitmap(bitMatrix)
            QRImageView.setImageBitmap(bitmap)
            // The anchored QR code is encoded at half size (200 by 200 against 400 by 400) for the
            // compact bar.
            val anchorBitMatrix = multiFormatWriter.encode(input, BarcodeFormat.QR_CODE, 200, 200)
            val anchorBitmap = barcodeEncoder.createBitmap(anchorBitMatrix)
            anchorQRImageView.setImageBitmap(anchorBitmap)

            // One 600 by 100 Code 128 bitmap is shared by both barcode image views.
            val fullBarcodeBitMatrix = multiFormatWriter.encode(input, BarcodeFormat.CODE_128, 600, 100)
            val code128Encoder = BarcodeEncoder()
            val fullBarcode = code128Encoder.createBitmap(fullBarcodeBitMatrix)
            barcodeImageView.setImageBitmap(fullBarcode)
            anchorBarcodeImageView.setImageBitmap(fullBarcode)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the card number into both text labels and redraws the QR codes and barcode from
     * benchApp.userData.card_number. updateCard calls it after every successful fetch, so the
     * codes follow the latest number. On an encoding failure it logs the error and hides the
     * activity's progress dialog.
     */
    fun setBarcodeQRCode() {
        val input = benchApp.userData!!.card_number
        barcodeTextView.text = benchApp.userData!!.card_number
        anchorBarcodeTextView.text = benchApp.userData!!.card_number
        val multiFormatWriter = MultiFormatWriter()
        try {
            val bitMatrix = multiFormatWriter.encode(input, BarcodeFormat.QR_CODE, 400, 400)
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.createBitmap(bitMatrix)
            QRImageView.setImageBitmap(bitmap)
            val anchorBitMatrix = multiFormatWriter.encode(input, BarcodeFormat.QR_CODE, 200, 200)
            val anchorBitmap = barcodeEncoder.createBitmap(anchorBitMatrix)
            anchorQRImageView.setImageBitmap(anchorBitmap)

            val fullBarcodeBitMatrix = multiFormatWriter.encode(input , BarcodeFormat.CODE_128, 600, 100)
            val code128Encoder = BarcodeEncoder()
            val fullBarcode = code128Encoder.createBitmap(fullBarcodeBitMatrix)
            barcodeImageView.setImageBitmap(fullBarcode)
            anchorBarcodeImageView.setImageBitmap(fullBarcode)

        } catch (e: Exception) {
            e.printStackTrace()
            baseAct.hideProgressDialog()
        }
    }

    /**
     * Fetches the regular and VIP privilege HTML once, shows the regular text first with its tab
     * underlined, then wires the two tab buttons. Each tab swaps the text and moves the underline
     * background to itself while the other tab becomes transparent. The listeners are attached
     * only after a successful parse, so before the reply the buttons do nothing. A malformed reply
     * is only logged.
     */
    fun setPrivileges() {
        baseAct.requestManager.doRequest().getMemberPriveleges({ response ->
            try {
                val jObject = JSONObject(response)
                val regular = jObject.getJSONObject("DATA").getString("regular_html")
                val vip = jObject.getJSONObject("DATA").getString("vip_html")
                // Both HTML strings are captured by the click listeners below, so switching tabs
                // needs no further request.
                benefitsTextView.setHtml(
                        regular
                )
                regularPrivelegesButton.setBackgroundResource(R.drawable.underline)
                vipPrivelegesButton.setBackgroundColor(baseAct.resources.getColor(R.color.transparent))
                vipPrivelegesButton.setOnClickListener {
                    benefitsTextView.setHtml(
                            vip
                    )
                    regularPrivelegesButton.setBackgroundColor(baseAct.resources.getColor(R.color.transparent))
                    vipPrivelegesButton.setBackgroundResource(R.drawable.underline)
                }
                regularPrivelegesButton.setOnClickListener {
                    benefitsTextView.text = Html.fromHtml(
                            regular
                    )
                    regularPrivelegesButton.setBackgroundResource(R.drawable.underline)
                    vipPrivelegesButton.setBackgroundColor(baseAct.resources.getColor(R.color.transparent))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }) { error -> error.printStackTrace() }
    }


    /**
     * Shows a modal dialog that cannot be cancelled, asking the user to accept the Terms of Use
     * and Privacy Policy and, separately, to opt into marketing. Accept sends the marketing choice
     * to the server and closes the dialog only when the server echoes consent 1. Decline logs the
     * user out and returns to the login/sign-up screen.
     */
    @SuppressLint("SetTextI18n")
    fun showConsentDialog(context: Context) {
        // Marketing opt-in sent to the server: 1 when the marketing box is ticked, otherwise 0.
        // The terms box only gates whether the request is sent.
        var consent = 0
        var dialog = Dialog(context)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val factory = LayoutInflater.from(context)
        val view = factory.inflate(R.layout.dialog_consent_terms_privacy_policy, null)
        dialog.setContentView(view)
        val consentTermsPolicy = view.findViewById<CheckBox>(R.id.agreeTermsAndPolicy)
        val consentMarketing = view.findViewById<CheckBox>(R.id.agreeMarketing)
        val consentTerms = view.findViewById<TextView>(R.id.consentTerms)
        val decline = view.findViewById<Button>(R.id.consent_decline)
        val accept = view.findViewById<Button>(R.id.consent_continue)
        val textWithLinks = "By continuing the use of this application, you agree to our "
        val spannableString = SpannableStringBuilder(textWithLinks)
        val termsClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                showTerms()
            }
        }

        spannableString.append("Terms of Use")
        // The span is set right after its text is appended, so its range is counted back from the
        // current end: 12 is the length of "Terms of Use".
        spannableString.setSpan(termsClickableSpan, spannableString.length - 12, spannableString.length, 0)

        spannableString.append(" and ")

        val policyClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                showPrivacyPolicy()
            }
        }

        spannableString.append("Privacy Policy")
        spannableString.setSpan(policyClickableSpan, spannableString.length - 15, spannableString.length, 0)

        spannableString.append(" Please tick the box below to indicate your consent.")
        consentTerms.text = spannableString
        // LinkMovementMethod is what makes the ClickableSpans respond to taps. Without it the
        // linked words would be plain text.
        consentTerms.movementMethod = LinkMovementMethod.getInstance()

        consentMarketing.setOnCheckedChangeListener { compoundButton, flag ->
            when (flag) {
                true -> consent = 1
                false -> consent = 0
            }
        }

        accept.setOnClickListener {
            if (consentTermsPolicy.isChecked) {
                baseAct.requestManager.doRequest().getUserConsent(benchApp.userID, consent, { response ->
                    val jsonObject = JSONObject(response)
                    // A RESULT of "ERROR" leaves the dialog open with a retry message. Otherwise
                    // DATA is a JSON string whose "consent" field must parse as an integer, and
                    // only the value 1 closes the dialog.
                    if (jsonObject.getString("RESULT") == "ERROR") {
                        Toast.makeText(context, "Error, Please try again.", Toast.LENGTH_SHORT).show()
                    } else {
                        val dataJsonObject = JSONObject(jsonObject.getString("DATA"))
                        val success = dataJsonObject.getString("consent")
                        if (success.toInt() == 1) {
                            dialog.dismiss()
                        }
                    }
                }, { error -> error.printStackTrace() })
            } else {
                Toast.makeText(context, "You must accept the Terms of Use and Privacy Policy to continue.", Toast.LENGTH_SHORT).show()
            }
        }

        decline.setOnClickListener {
            // Decline signs the user out of Facebook and clears the app's stored user data before
            // opening the login/sign-up screen with FLAG_ACTIVITY_CLEAR_TOP.
            dialog.dismiss()
            LoginManager.getInstance().logOut()
            benchApp.clearDataonLogout()
            val intent = Intent(baseAct, LoginSignupPrefaceActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        dialog.show()
        // Set after show(), so back presses and taps outside cannot dismiss the dialog. The user
        // must accept or decline.
        dialog.setCancelable(false)
    }

    /**
     * Plays the VIP badge animation in two phases. First it shows the logo, hides both progress
     * containers and pins bench_slash to the container's right edge. One second later it swaps the
     * logo for the bench_vip text, fades that text in, and animates bench_b, bench_slash and
     * bench_vip into a linked left-to-right chain.
     */
    fun showVIP() {
        requireView().findViewById<ImageView>(R.id.bench_logo).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.top_progress_container).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.bottom_progress_container).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.bvip_container).alpha = 1f
        requireView().findViewById<TextView>(R.id.bench_vip).visibility = View.GONE
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.bvip_container))

        // Clearing the right edge of bench_b and the left edge of bench_slash detaches them from
        // each other so the slash can sit at the container's right edge.
        constraintSet.clear(R.id.bench_b, ConstraintSet.RIGHT)
        constraintSet.clear(R.id.bench_slash, ConstraintSet.LEFT)
        constraintSet.connect(R.id.bench_slash, ConstraintSet.RIGHT, R.id.bvip_container, ConstraintSet.RIGHT)
        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.bvip_container))
        val runnable: Runnable = object : Runnable {
            override fun run() {
                // The runnable fires one second later, possibly after the fragment's view has
                // gone, and requireView would then throw. The try/catch keeps that from crashing
                // the app.
                try {
                    requireView().findViewById<ImageView>(R.id.bench_logo).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.bench_vip).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.bench_vip).alpha = 0f
                    // The text starts fully transparent and fades to opaque over 500 ms, after a
                    // 500 ms start delay.
                    requireView().findViewById<TextView>(R.id.bench_vip).animate().alpha(1f).setDuration(500).setStartDelay(500).start()
                    val vipConstraintSet = ConstraintSet()
                    vipConstraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.bvip_container))
                    vipConstraintSet.connect(R.id.bench_b, ConstraintSet.RIGHT, R.id.bench_slash, ConstraintSet.LEFT)
                    vipConstraintSet.connect(R.id.bench_slash, ConstraintSet.LEFT, R.id.bench_b, ConstraintSet.RIGHT)
                    vipConstraintSet.connect(R.id.bench_slash, ConstraintSet.RIGHT, R.id.bench_vip, ConstraintSet.LEFT)
                    vipConstraintSet.connect(R.id.bench_vip, ConstraintSet.LEFT, R.id.bench_slash, ConstraintSet.RIGHT)
                    // beginDelayedTransition must come before applyTo so the constraint change
                    // animates instead of jumping.
                    TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.bvip_container))
                    vipConstraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.bvip_container))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val handler = Handler()
        handler.postDelayed(runnable, 1000)
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    fun updateCard() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_lifestyle).isRefreshing = true
        baseAct.requestManager.doRequest().getUserData(benchApp.userID, benchApp.getFirebaseInstanceId(), { response ->
            baseAct.hideProgressDialog()
            try {
                Utilities.debug("get userdata", response)
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_lifestyle) != null)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_lifestyle).isRefreshing = false
                val jObject = JSONObject(response)
                if (jObject.getString("RESULT") == "ERROR") {
                    FirebaseAuth.getInstance().signOut()
                    baseAct.mGoogleSignInClient.revokeAccess()
                            .addOnCompleteListener(baseAct) {
                            }
                    LoginManager.getInstance().logOut()
                    benchApp.clearDataonLogout()
                    val intent = Intent(baseAct, LoginSignupPrefaceActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                } else {
                    val data = jObject.getString("DATA")
                    // Replaces the shared userData with the freshly parsed object.
                    // setNullstoDefault then runs before any field is read below.
                    val userDataParser = UserDataParser(data, baseAct)
                    benchApp.userData = userDataParser.parse()
                    benchApp.setNullstoDefault()
                    welcomeUserTextView.text =
                            Html.fromHtml("Hello <br/>" + benchApp.userData!!.first_name)
                    // Saving the card number here is what lets the next launch draw the codes
                    // before the network reply arrives.
                    PrefUtils.setStringPreference(baseAct, PrefUtils.Keys.CARD_NUMBER, benchApp.userData!!.card_number)

                    // Opens the consent dialog again on every refresh while the server still
                    // reports consent 0.
                    if (benchApp.userData!!.consent == 0) {
                        showConsentDialog(baseAct)
                    }
                    // Example: a balance of "12345" becomes "12,345 Pts". An empty string, or a
                    // value of zero or less, keeps "0 Pt". Grouping follows the default locale,
                    // and a balance that is not an integer throws into the catch below.
                    var points = "0 Pt"
                    if (benchApp.userData!!.balance_points.length > 0) {
                        if (benchApp.userData!!.balance_points.toInt() > 0) {
                            points = String.format("%,d", benchApp.userData!!.balance_points.toInt()) + " Pts"
                        }
                    }
                    // Example: a percentage of "87.5" shows "87%" and sets both bars to 87, since
                    // toInt truncates. An empty string leaves the bars and labels unchanged and
                    // the percent at 0.
                    var VIPPercent = 0f
                    if (benchApp.userData!!.percent_to_vip.length > 0) {
                        VIPPercent =
                                benchApp.userData!!.percent_to_vip.toFloat()
                        VIPProgressTextView.text = VIPPercent.toInt().toString() + "%"
                        lowerVIPProgressTextView.text = VIPPercent.toInt().toString() + "%"
                        lowerVIPprogressBar.progress = VIPPercent.toInt()
                        VIPprogressBar.progress = VIPPercent.toInt()
                    }
                    statusTextView.text =
                            benchApp.userData!!.status_text
                    requireView().findViewById<TextView>(R.id.lower_status_textview).text = benchApp.userData!!.status_text
                    anchorBalanceTextView.text = points
                    balanceTextView.text = points
                    // Prefixes the peso sign (U+20B1) and groups digits, so 1500 becomes "₱
                    // 1,500". The anchored label copies the finished text.
                    pesoTextView.text = "\u20b1 " + String.format("%,d", benchApp.userData!!.points_peso_equivalent)
                    anchorPesoTextView.text = pesoTextView.text

                    setBarcodeQRCode()

                    // Only exactly 100 after truncation plays the VIP animation. Any other value
                    // hides the VIP container by setting its alpha to 0.
                    if (VIPPercent.toInt() == 100) {
                        showVIP()
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.bvip_container).alpha = 0f
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Uses the nullable view here because the view may already be gone when a late
                // reply fails.
                view?.findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_lifestyle)?.isRefreshing = false
            }
        }, { error ->
            error.printStackTrace()
            baseAct.hideProgressDialog()
            view?.findViewById<SwipeRefreshLayout>(R.id.scroll_refresh_lifestyle)?.isRefreshing = false
        })
    }

    /**
     * Opens the full promos list in ViewPromosActivity.
     */
    fun viewAllPromos() {
        val intent: Intent = Intent(baseAct, ViewPromosActivity::class.java)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For any request code other than RC_BARCODE_CAPTURE, tells the featured promos child
        // fragment's adapter to resume its download request. The cast assumes that child is a
        // FeaturedPromosFragment.
        if(requestCode != RC_BARCODE_CAPTURE) {
            val fragmentManager = childFragmentManager
            val featuredFragment = fragmentManager.findFragmentById(R.id.lifestyle_featured_fragment)
            (featuredFragment as FeaturedPromosFragment).getFeaturedPromosAdapter().resumeDownloadRequest()
        }
    }
}
