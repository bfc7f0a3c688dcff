/*
 * Hosts the main screen: a four-page pager (profile, vouchers, lifestyle card, store list)
 * switched by four buttons, plus a fifth button that opens a fixed web address. onCreate wires the
 * buttons, builds the pager through initFragments, then runs handleNotif, which reads a pending
 * notification payload from preferences. From that payload it opens a promo or event screen,
 * switches to the vouchers tab, or handles a redirect URL, which it either views or downloads
 * through redirectURL and downloadReceiver. The pager keeps every page alive, and PageAdapter
 * keeps its list in step with restored fragments. This lets the activity reach fragments by fixed
 * index and cast them to forward activity results, permission results, back presses and voucher
 * refreshes. On Android 13 and later it also asks for notification permission, and it finishes
 * itself when the app sends a logout broadcast.
 */
package com.ixlenor.bench.Activities

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.firebase.auth.FirebaseAuth
import com.ixlenor.bench.Events.Activities.EventAlertActivity
import com.ixlenor.bench.FeaturedPromos.Activities.PromoDetailsActivity
import com.ixlenor.bench.LifestyleCard.Fragments.LifeStyleCardMainFragment
import com.ixlenor.bench.Profile.Fragments.ProfileFragment
import com.ixlenor.bench.R
import com.ixlenor.bench.Stores.Fragments.StoreListFragment
import com.ixlenor.bench.Utils.DialogUtils
import com.ixlenor.bench.Utils.PrefUtils
import com.ixlenor.bench.Utils.Utilities
import com.ixlenor.bench.Vouchers.Fragments.VouchersFragment
import java.sql.Timestamp
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MainActivity : BaseActivity() {

    /**
     * Target of the pending notification's redirect. handleNotif fills it from the payload's
     * redirect_url and downloadReceiver reads it. It keeps its value for the life of this
     * instance.
     */
    var redirectURL: String? = null

    lateinit var pageAdapter: PageAdapter
    lateinit var pager: ViewPager

    lateinit var profileButton: ImageButton
    lateinit var promosButton: ImageButton
    lateinit var lifestyleButton: ImageButton
    lateinit var storeLocatorButton: ImageButton
    lateinit var shopButton: ImageButton

    /**
     * The same list instance is handed to PageAdapter, so the replacements
     * PageAdapter.instantiateItem writes after a recreation show up here too.
     */
    lateinit var fragments: MutableList<Fragment>
    /**
     * Assigned in onCreate before registration and unregistered in onDestroy. It reacts only to
     * the logout action, by finishing this activity.
     */
    lateinit var broadcastReceiver: BroadcastReceiver

    /**
     * Queues redirectURL with DownloadManager into the public Downloads folder, with a
     * notification on completion, and confirms with a toast. The intent it receives is not read.
     */
    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Utilities.debug("receive", "receive")
            val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            // handleNotif sets redirectURL before it hands this receiver the intent.
            val uri = Uri.parse(redirectURL!!)

            val request = DownloadManager.Request(uri)
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

            val millis = System.currentTimeMillis()
            // The file name is the current time as java.sql.Timestamp text (date, time and
            // fractional seconds), then a dot and the URL's extension. So a URL whose last segment
            // is banner.jpg saves as that time text followed by .jpg.
            val timestamp = Timestamp(millis).toString() + "." + getExtension(redirectURL!!)
            Utilities.debug("filePath", redirectURL!!)

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, timestamp)
            downloadManager.enqueue(request)
            Toast.makeText(
                applicationContext,
                getString(R.string.promo_downloading),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. The result map has one entry per requested permission;
     * if any was refused, a dialog offers to open this app's system settings page.
     */
    private val requestMultiplePermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            if (result.containsValue(false)) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Failed to grant notification permission")
                builder.setMessage("To receive notifications, enable notification permission from the application's settings.")
                builder.setPositiveButton("Go to Settings") { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // A package URI carrying this app's package name tells the settings screen
                    // which app's details to show.
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.create()
                builder.show()
            }
        }

    /**
     * Reads the pending notification JSON saved under the "notification" preference; the text
     * "null", also the default, means none is pending. Each try block below parses the payload on
     * its own and acts on one key. A missing key throws JSONException, which is printed and skips
     * only that block, so one payload can trigger several actions in turn. The preference is
     * removed only by blocks whose keys are present, so a payload with none of them stays stored
     * and is read again on the next onCreate.
     */
    private fun handleNotif() {
        val notificationJson = PrefUtils.getStringPreference(getAct(), "notification", "null")
        if (notificationJson != "null") {
            try {
                val notification = JSONObject(notificationJson)
                // promo_id, read as a string, opens the promo details screen for that ID.
                val promoId = notification.getString("promo_id")
                val intent = Intent(getAct(), PromoDetailsActivity::class.java)
                intent.putExtra("promo_id", promoId)
                PrefUtils.removeSharedPreference(applicationContext, "notification")
                startActivity(intent)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                val notification = JSONObject(notificationJson)
                // The preference is dropped even when the ID is zero or negative; only a positive
                // ID is appended to the stored list and switches to the vouchers tab.
                val voucherId = notification.getInt("voucher_id")
                PrefUtils.removeSharedPreference(applicationContext, "notification")
                if (voucherId > 0) {
                    val json = PrefUtils.getStringPreference(
                        applicationContext, PrefUtils.Keys.notifVouchersIDJSON, "[]"
                    )
                    // The stored list is a JSON array of IDs that defaults to empty. put appends,
                    // so an ID already there is added again: [5] plus 5 becomes [5,5].
                    val array = JSONArray(json)
                    array.put(voucherId)
                    PrefUtils.setStringPreference(
                        applicationContext, PrefUtils.Keys.notifVouchersIDJSON, array.toString()
                    )
                    // performClick runs the vouchers button's listener, which moves the pager to
                    // page 1 and updates the icons. Both the pager and the buttons are set up
                    // before onCreate calls handleNotif.
                    promosButton.performClick()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                val notification = JSONObject(notificationJson)
                // Every ID is read before anything is stored, so an element that isn't a number
                // throws and leaves both the stored list and the preference untouched.
                val array = notification.getJSONArray("voucher_ids")
                val voucherIDs = ArrayList<Int>()
                // With an empty array the range 0..-1 is empty. The stored list is still rewritten
                // unchanged and the tab still switches.
                for (i in 0..array.length() - 1) {
                    voucherIDs.add(array.getInt(i))
                }
                val json = PrefUtils.getStringPreference(
                    applicationContext,
                    PrefUtils.Keys.notifVouchersIDJSON,
                    "[]"
                )
                val vArray = JSONArray(json)
                for (voucher in voucherIDs) {
                    vArray.put(voucher)
                }
                PrefUtils.removeSharedPreference(applicationContext, "notification")
                PrefUtils.setStringPreference(
                    applicationContext,
                    PrefUtils.Keys.notifVouchersIDJSON,
                    vArray.toString()
                )
                promosButton.performClick()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                val notification = JSONObject(notificationJson)
                // event_id and msg must both be present. If msg is missing, the exception comes
                // after event_id is read and no alert screen is started.
                val eventId = notification.getInt("event_id")
                val msg = notification.getString("msg")
                PrefUtils.removeSharedPreference(applicationContext, "notification")

                val intent = Intent(getAct(), EventAlertActivity::class.java)
                intent.action = Intent.ACTION_MAIN
                intent.putExtra("event_id", eventId)
                intent.putExtra("event_msg", msg)
                startActivity(intent)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // adtype_id stays 0 when absent, which sends a usable redirect down the plain viewer
            // branch below.
            var adTypeId = 0
            try {
                adTypeId = JSONObject(notificationJson).getInt("adtype_id")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                // getString turns a JSON null into the text "null", which the checks below treat
                // as no redirect. Without a redirect_url key, redirectURL keeps its earlier value.
                redirectURL = JSONObject(notificationJson).getString("redirect_url")
                PrefUtils.removeSharedPreference(applicationContext, "notification")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Ad type 2 is a file. A URL whose extension contains pdf opens in a viewer; anything
            // else, including a URL with no extension, is downloaded. For example, .../flyer.pdf
            // opens and .../banner.jpg downloads.
            if (adTypeId == 2) {
                if (redirectURL == null ||
                    redirectURL.equals("null", true)) {
                    return
                }
                if (getExtension(redirectURL!!)?.contains("pdf")
                    == true) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(redirectURL!!)
                    startActivity(intent)
                } else {
                    // Handed to this activity's own receiver, not broadcast, so that no other
                    // receiver, another MainActivity's included, downloads it again.
                    val intent = Intent("DownloadPromo")
                    downloadReceiver.onReceive(this, intent)
                }
            } else if (redirectURL == null ||
                redirectURL.equals("null", true)) {
                return
            } else {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(redirectURL!!)
                startActivity(intent)
            }
        }
    }

    /**
     * Get the file extension.
     *
     * @param url URL to the file.
     * @return e.g. jpg, png, pdf, etc.
     */
    fun getExtension(url: String): String? {
        // MimeTypeMap takes the extension from the URL's last path segment, so a URL ending in
        // flyer.pdf gives pdf.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            val mime = MimeTypeMap.getSingleton()
            val type = mime.getMimeTypeFromExtension(extension)
        }
        return extension
    }

    /**
     * List order fixes the pager positions the rest of the activity casts by: 0 profile, 1
     * vouchers, 2 lifestyle card, 3 store list. Each call builds new fragment instances.
     */
    fun getMainFragments(): MutableList<Fragment> {
        return arrayListOf(
            ProfileFragment.newInstance("popular"),
            VouchersFragment.newInstance("popular"),
            LifeStyleCardMainFragment.newInstance("vertical"),
            StoreListFragment.Companion.newInstance("vertical")
        )
    }

    /**
     * Needs the tab buttons assigned first, since it sets the lifestyle icon. onCreate calls it
     * after looking them up.
     */
    fun initFragments() {
        fragments = getMainFragments()
        pageAdapter = PageAdapter(supportFragmentManager, fragments)

        pager = findViewById(R.id.main_viewpager)
        pager.adapter = pageAdapter
        // With four pages, a limit of 3 keeps every page's fragment alive whichever page is shown.
        // Their views can then exist when onBackPressed and showHideVoucherTabs reach into them.
        pager.offscreenPageLimit = 3
        // The pager opens on the lifestyle card page.
        pager.currentItem = 2

        // The page change listener is attached after currentItem is set, so it doesn't fire for
        // this first page; the filled logo is set here by hand.
        lifestyleButton.setImageDrawable(this.resources.getDrawable(R.drawable.logo_filled, null))

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {}

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

            // Keeps the icons in step with swipes as well as taps. Pages 0 and 1 get a filled
            // drawable tinted red through SRC_ATOP, page 3 gets the filled location drawable, and
            // page 2 falls to else, which fills the logo. Every other button gets its outline
            // drawable, which clears the previous highlight.
            override fun onPageSelected(p0: Int) {
                Utilities.debug("page selected", "num$p0")
                var icon = R.drawable.tab_loc
                var iconLifeStyle = R.drawable.logo_outline
                when (p0) {
                    0 -> {
                        profileButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                R.drawable.tab_profile_filled,
                                null
                            )
                        )
                        profileButton.drawable.setColorFilter(
                            ContextCompat.getColor(applicationContext, R.color.benchRed),
                            PorterDuff.Mode.SRC_ATOP
                        )
                        promosButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                R.drawable.tab_vouch,
                                null
                            )
                        )
                        lifestyleButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                iconLifeStyle,
                                null
                            )
                        )
                        storeLocatorButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                icon,
                                null
                            )
                        )
                    }

                    1 -> {
                        profileButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                R.drawable.tab_profile,
                                null
                            )
                        )
                        promosButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                R.drawable.tab_vouch_filled,
                                null
                            )
                        )
                        promosButton.drawable.setColorFilter(
                            ContextCompat.getColor(applicationContext, R.color.benchRed),
                            PorterDuff.Mode.SRC_ATOP
                        )
                        lifestyleButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                iconLifeStyle,
                                null
                            )
                        )
                        storeLocatorButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                icon,
                                null
                            )
                        )
                    }

                    3 -> {
                        profileButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                R.drawable.tab_profile,
                                null
                            )
                        )
                        promosButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                R.drawable.tab_vouch,
                                null
                            )
                        )
                        lifestyleButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                iconLifeStyle,
                                null
                            )
                        )
                        // icon changes only here; the other branches keep the outline location
                        // icon it starts with.
                        icon = R.drawable.tab_loc_filled
                        storeLocatorButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                icon,
                                null
                            )
                        )
                    }

                    else -> {
                        profileButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                R.drawable.tab_profile,
                                null
                            )
                        )
                        promosButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                R.drawable.tab_vouch,
                                null
                            )
                        )
                        lifestyleButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                R.drawable.logo_filled,
                                null
                            )
                        )
                        storeLocatorButton.setImageDrawable(
                            this@MainActivity.resources.getDrawable(
                                icon,
                                null
                            )
                        )
                    }
                }

            }

        })
    }

    /**
     * Routes results to fragments by request code: the barcode capture code goes to the lifestyle
     * card page at index 2, and every other code goes to the profile page at index 0. The casts
     * hold because of the page order in getMainFragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Utilities.debug("req code", "" + requestCode)
        if (requestCode == RC_BARCODE_CAPTURE) {
            (pageAdapter.getItem(2) as LifeStyleCardMainFragment)
                .onActivityResult(requestCode, resultCode, data)
        } else {
            (pageAdapter.getItem(0) as ProfileFragment)
                .onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * On the profile page, back first cancels an open profile or password edit by clicking that
     * fragment's cancel button, and stops there. Otherwise it asks for confirmation and finishes
     * only on the positive choice.
     */
    override fun onBackPressed() {
        val choice = object : DialogUtils.Callback {
            override fun onNegativeClicked() {}
            override fun onNeutralClicked() {}
            override fun onPositiveClicked() {
                finish()
            }
        }
        if (pager.currentItem == 0) {
            val profileFrag = pageAdapter.getItem(0) as ProfileFragment
            if (profileFrag.isEditingProfile) {
                // requireView throws IllegalStateException when the fragment has no view.
                profileFrag.requireView().findViewById<Button>(R.id.button_cancel_edit)
                    .performClick()
                return
            } else if (profileFrag.isEditingPassword) {
                profileFrag.requireView().findViewById<Button>(R.id.cancel_edit_password_button)
                    .performClick()
                return
            }
        }
        DialogUtils.showChoice(getAct(), getString(R.string.back_pressed_confirm), choice)
    }

    /**
     * Order matters here. Buttons are looked up and given listeners before initFragments, which
     * sets one of their icons. handleNotif runs after both, since its performClick calls need the
     * listeners and the pager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(p0: Context, p1: Intent) {
                if (p1.action == "finish_activity_logout") {
                    Utilities.debug("finish him", "babality")
                    finish()
                }
            }
        }
        // Registered as not exported, so only broadcasts from this app can finish the activity on
        // logout. It is unregistered in onDestroy.
        ContextCompat.registerReceiver(
            this,
            broadcastReceiver,
            IntentFilter("finish_activity_logout"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        profileButton = findViewById(R.id.button_profile)
        promosButton = findViewById(R.id.button_vouchers)
        lifestyleButton = findViewById(R.id.button_lifestyle)
        storeLocatorButton = findViewById(R.id.button_store_locator)
        shopButton = findViewById(R.id.button_shop)

        // Each of the four tab buttons moves the pager and sets all four icons itself, matching
        // what onPageSelected does for that page.
        profileButton.setOnClickListener {
            pager.setCurrentItem(0)

            profileButton.setImageDrawable(
                this.resources.getDrawable(
                    R.drawable.tab_profile_filled,
                    null
                )
            )
            profileButton.drawable.setColorFilter(
                ContextCompat.getColor(applicationContext, R.color.benchRed),
                PorterDuff.Mode.SRC_ATOP
            )
            promosButton.setImageDrawable(this.resources.getDrawable(R.drawable.tab_vouch, null))
            lifestyleButton.setImageDrawable(
                this.resources.getDrawable(
                    R.drawable.logo_outline,
                    null
                )
            )
            storeLocatorButton.setImageDrawable(this.resources.getDrawable(R.drawable.tab_loc, null))
        }

        promosButton.setOnClickListener {
            pager.setCurrentItem(1)
            profileButton.setImageDrawable(
                this.resources.getDrawable(
                    R.drawable.tab_profile,
                    null
                )
            )
            promosButton.setImageDrawable(
                this.resources.getDrawable(
                    R.drawable.tab_vouch_filled,
                    null
                )
            )
            promosButton.drawable.setColorFilter(
                ContextCompat.getColor(applicationContext, R.color.benchRed),
                PorterDuff.Mode.SRC_ATOP
            )
            lifestyleButton.setImageDrawable(
                this.resources.getDrawable(
                    R.drawable.logo_outline,
                    null
                )
            )
            storeLocatorButton.setImageDrawable(this.resources.getDrawable(R.drawable.tab_loc, null))
        }

        lifestyleButton.setOnClickListener {
            pager.setCurrentItem(2)

            profileButton.setImageDrawable(
                this.resources.getDrawable(
                    R.drawable.tab_profile,
                    null
                )
            )
            promosButton.setImageDrawable(this.resources.getDrawable(R.drawable.tab_vouch, null))
            lifestyleButton.setImageDrawable(
                this.resources.getDrawable(
                    R.drawable.logo_filled,
                    null
                )
            )
            storeLocatorButton.setImageDrawable(this.resources.getDrawable(R.drawable.tab_loc, null))
        }

        storeLocatorButton.setOnClickListener {
            pager.setCurrentItem(3)

            profileButton.setImageDrawable(
                this.resources.getDrawable(
                    R.drawable.tab_profile,
                    null
                )
            )
            promosButton.setImageDrawable(this.resources.getDrawable(R.drawable.tab_vouch, null))
            lifestyleButton.setImageDrawable(
                this.resources.getDrawable(
                    R.drawable.logo_outline,
                    null
                )
            )
            storeLocatorButton.setImageDrawable(
                this.resources.getDrawable(
                    R.drawable.tab_loc_filled,
                    null
                )
            )
        }

        // Not a pager tab: it opens a fixed web address with ACTION_VIEW and leaves the tab icons
        // as they are.
        shopButton.setOnClickListener {
            val shopIntent = Intent(Intent.ACTION_VIEW)
            shopIntent.data = Uri.parse("https://shop.example/")
            startActivity(shopIntent)
        }

        initFragments()
        handleNotif()

        // A single permission not yet granted sends the whole list to the request. Below Android
        // 13 the list is empty, so this stays true and nothing is asked.
        var grantedPermission = true
        for (permissions in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permissions
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                grantedPermission = false
                break
            }
        }

        if (!grantedPermission) {
            var shouldShowReasonDialog = false
            // If the system advises a rationale for any permission, the request waits until the
            // member taps Continue in an explanatory dialog. Otherwise it is launched at once.
            for (permissions in REQUIRED_PERMISSIONS) {
                if (shouldShowRequestPermissionRationale(permissions)) {
                    shouldShowReasonDialog = true
                    break
                }
            }
            if (shouldShowReasonDialog) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(
                    "Enable notification permission to stay up to date with ${
                        getString(
                            R.string.app_name
                        )
                    }."
                )
                builder.setPositiveButton("Continue") { _, _ ->
                    requestMultiplePermissionsLauncher.launch(
                        REQUIRED_PERMISSIONS
                    )
                }
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.create()
                builder.show()
            } else {
                requestMultiplePermissionsLauncher.launch(REQUIRED_PERMISSIONS)
            }
        }
    }

    /**
     * Unregisters the logout receiver registered in onCreate; broadcastReceiver is lateinit, so
     * this relies on onCreate having assigned it.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogUtils.checkDismissDialog()
        unregisterReceiver(broadcastReceiver)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val goToVoucher = intent!!.getBooleanExtra("open_vouchers", false)
    }

    /**
     * Forwards only the two storage request codes, to the profile page at 0 or the lifestyle card
     * at 2; any other code returns early. A failing cast or forward is caught and printed, so it
     * never reaches the system.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Utilities.debug("result main", "" + requestCode)
        try {
            val f = if (requestCode == STORAGE_PERMISSION_REQUEST_CODE_PROFILE)
                pageAdapter.getItem(0) as ProfileFragment
            else if (requestCode == STORAGE_PERMISSION_REQUEST_CODE)
                pageAdapter.getItem(2) as LifeStyleCardMainFragment
            else
                return
            f.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reloads the signed-in Firebase user so its cached account data is refreshed. reload runs
     * asynchronously and its result isn't awaited here.
     */
    override fun onResume() {
        super.onResume()
        if (FirebaseAuth.getInstance().currentUser != null) {
            FirebaseAuth.getInstance().currentUser?.reload()
        }
        // Reads the extra from the intent the activity was started with, once: it is removed after
        // the switch, so a later resume keeps the tab the member is on.
        if (intent.getBooleanExtra("open_vouchers", false)) {
            promosButton.performClick()
            intent.removeExtra("open_vouchers")
        }
        // HAS_VOUCHER is a one-shot flag: when set, it opens the vouchers tab and is then cleared,
        // so later resumes don't switch tabs again.
        if (PrefUtils.getBooleanPreference(
                applicationContext, PrefUtils.Keys.HAS_VOUCHER, false
            )
        ) {
            promosButton.performClick()
            PrefUtils.setBooleanPreference(
                applicationContext,
                PrefUtils.Keys.HAS_VOUCHER,
                false
            )
        }

    }

    /**
     * Only writes a debug log of the user's address and its length. With no user data, both parts
     * appear as the text null.
     */
    fun openProfile() {
        Utilities.debug(
            "open", "profile" + benchApplication.userData?.address +
                    benchApplication.userData?.address?.length
        )
    }

    /**
     * Calls the vouchers fragment's onResume directly, rerunning whatever it does there without a
     * lifecycle change.
     */
    fun refreshVouchers() {
        (pageAdapter.getItem(1) as VouchersFragment).onResume()
    }

    /**
     * true shows the title view and hides the tab layout; false does the reverse. The !! require
     * the fragment's views to be set, which holds once the pager has created that page.
     */
    fun showHideVoucherTabs(isShow: Boolean) {
        val vf = pageAdapter.getItem(1) as VouchersFragment
        if (isShow) {
            vf.tabLayout!!.visibility = View.GONE
            vf.titleView!!.visibility = View.VISIBLE
        } else {
            vf.tabLayout!!.visibility = View.VISIBLE
            vf.titleView!!.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Evaluated once when the class loads. POST_NOTIFICATIONS is requested only from Android
         * 13; earlier versions get an empty array, so the permission flow in onCreate does
         * nothing.
         */
        private val REQUIRED_PERMISSIONS = when {
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU -> {
                arrayOf(
                    Manifest.permission.POST_NOTIFICATIONS
                )
            }

            else -> arrayOf<String>()
        }
    }

    /**
     * Serves the fragments from the list shared with the activity, in the order getMainFragments
     * gives; getCount is that list's size.
     */
    inner class PageAdapter(
        fm: FragmentManager,
        private val fragments: MutableList<Fragment>
    ) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int = fragments.size

        /**
         * Returns the same instance held in the list, so casts in this activity reach the
         * fragments the pager shows.
         */
        override fun getItem(p0: Int): Fragment = fragments[p0]

        /**
         * After a recreation the pager reuses the restored fragment instead of the one in the list,
         * so the list takes that fragment in its place.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

    }

}
