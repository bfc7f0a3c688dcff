/*
 * Turns Firebase Cloud Messaging data payloads into one app notification and, for event alerts,
 * opens an alert screen at once. onCreate has to run first: it sets notificationManager and, on
 * Android O and above, registers the channel that the builder in onMessageReceived posts to.
 * onMessageReceived resets the per-message fields and parses the "bench_json" string into them one
 * key at a time. It appends any voucher ids to a JSON array kept in preferences, then picks the
 * tap target by checking adtype, redirect URL, promo id and event id in that order. After posting,
 * it may start EventAlertActivity when "alert_json" is present or an event id was parsed.
 */
package com.ixlenor.bench

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixlenor.bench.Activities.MainActivity
import com.ixlenor.bench.Events.Activities.EventAlertActivity
import com.ixlenor.bench.FeaturedPromos.Activities.PromoDetailsActivity
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity
import com.ixlenor.bench.Utils.PrefUtils
import com.ixlenor.bench.Utils.Utilities
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives FCM messages, stores the sent voucher ids and shows the Bench notification.
 */
class MyFireBaseMessagingService : FirebaseMessagingService() {

    /**
     * The channel registration and the builder share this id. On Android O and above, a
     * notification posted to a channel that was never created is not shown.
     */
    val CHANNEL_ID = "BenchNotifs"
    /**
     * Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException, so
     * onMessageReceived depends on the service lifecycle calling onCreate before any message
     * arrives.
     */
    lateinit var notificationManager: NotificationManager

    /**
     * Creating a channel whose id already exists does not fail, so this can run on every service
     * start. The channel is named after the app and uses high importance so that messages can
     * appear as heads-up notifications.
     */
    override fun onCreate() {
        super.onCreate()
        notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val descriptionText = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = descriptionText
            }

            // Register the channel with the system
            notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Returns the extension that MimeTypeMap reads from the URL text; for example, ".../menu.pdf"
     * gives "pdf". The caller only tests the result with contains.
     */
    fun getExtension(url: String): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            val mime = MimeTypeMap.getSingleton()
            mime.getMimeTypeFromExtension(extension)
        }
        return extension
    }

    val TAG = "FirebaseMessaging"
    /**
     * Every notify uses this same id, so each new message replaces the notification left by the
     * previous one instead of stacking.
     */
    val NOTIFICATION_ID = 120

    /**
     * A value of -1 means the key was absent. Each data message resets them first, so a key
     * missing from a later payload does not keep an earlier message's value.
     */
    var promoID = -1
    var voucherID = -1
    var adtypeID = -1
    var eventID = -1
    var redirectURL: String? = null
    var eventMsg = ""
    /**
     * The voucher_ids of the message being handled.
     */
    var voucherIDs: ArrayList<Int> = ArrayList()
    /**
     * The !! operators throw if the message or its sender is null, and nothing below runs in that
     * case.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Utilities.debug(TAG, "From: " + remoteMessage!!.from!!)

        // Check if message contains a data payload.
        if (remoteMessage.data.size > 0) {
            Utilities.debug(TAG, "Message data payload: " + remoteMessage.data)
            Utilities.debug(TAG, "" + remoteMessage.data["bench_json"])
            // When "bench_json" is absent, no notification is built, but the "alert_json" check
            // after this block still runs.
            val bench_json = remoteMessage.data["bench_json"]
            val builder: NotificationCompat.Builder
            var contentIntent: PendingIntent
            promoID = -1
            voucherID = -1
            adtypeID = -1
            eventID = -1
            redirectURL = null
            eventMsg = ""
            voucherIDs.clear()
            if (bench_json != null) {
                try {
                    // If the string is not valid JSON, the constructor throws into the outer catch
                    // and every field keeps its reset value, yet a notification is still posted.
                    // Each key has its own try, so one missing key does not stop the keys after
                    // it.
                    val benchJsonObject = JSONObject(bench_json)
                    try {
                        // getInt also accepts a numeric string: "7" gives 7. A missing key throws
                        // JSONException, and promoID stays -1.
                        promoID = benchJsonObject.getInt("promo_id")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    try {
                        // Appends to the stored array, which starts as "[]" when the preference is
                        // unset. Duplicates are not filtered: if stored is [3] and voucher_id is
                        // 5, the result is [3,5], and receiving 5 again gives [3,5,5].
                        voucherID = benchJsonObject.getInt("voucher_id")
                        val vouchersArray = JSONArray(PrefUtils.getStringPreference(applicationContext, PrefUtils.Keys.notifVouchersIDJSON, "[]"))
                        vouchersArray.put(voucherID)
                        PrefUtils.setStringPreference(applicationContext, PrefUtils.Keys.notifVouchersIDJSON, vouchersArray.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    try {
                        // If an element is not an int, getInt throws partway through. The ids read
                        // before it stay in voucherIDs, but the preference is not written for this
                        // key.
                        val voucherArray = benchJsonObject.getJSONArray("voucher_ids")
                        var i = 0
                        while (i < voucherArray.length()) {
                            voucherIDs.add(voucherArray.getInt(i))
                            i++
                        }
                        val vouchersArray = JSONArray(PrefUtils.getStringPreference(applicationContext, PrefUtils.Keys.notifVouchersIDJSON, "[]"))
                        for (v in voucherIDs) {
                            vouchersArray.put(v)
                        }
                        PrefUtils.setStringPreference(applicationContext, PrefUtils.Keys.notifVouchersIDJSON, vouchersArray.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    try {
                        // eventID is set only when both "event_id" and "msg" are present. A
                        // non-numeric event_id makes toInt throw NumberFormatException, which this
                        // catch does not handle. The outer catch takes it instead, so adtype_id
                        // and redirect_url are then never read.
                        val winnerId = benchJsonObject.getString("event_id")
                        val msg = benchJsonObject.getString("msg")
                        eventID = winnerId.toInt()
                        eventMsg = msg
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    try {
                        adtypeID = benchJsonObject.getInt("adtype_id")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    try {
                        // In org.json, getString on a JSON null returns the text "null", which is
                        // why the else branch below also compares against that string.
                        redirectURL = benchJsonObject.getString("redirect_url")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                var notificationIntent: Intent
                // For adtype 2 the URL points to a file. A PDF opens in a viewer, and any other
                // type is downloaded by MainActivity.
                if (adtypeID == 2) {
                    // For adtype 2, redirect_url must be present: the !! operators throw on null
                    // and no notification is posted. contains matches any extension that includes
                    // "pdf".
                    if (getExtension(redirectURL!!)!!.contains("pdf")) {
                        notificationIntent = Intent(Intent.ACTION_VIEW)
                        notificationIntent.data = Uri.parse(redirectURL!!)
                        // From Android 12 (S), a PendingIntent has to declare its mutability, so
                        // FLAG_IMMUTABLE is added there. Older versions receive 0.
                        contentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.getActivity(
                            this,
                            0,
                            notificationIntent,
                            PendingIntent.FLAG_IMMUTABLE
                        ) else PendingIntent.getActivity(
                            this,
                            0,
                            notificationIntent,
                            0
                        )
                    } else {
                        // The launcher keeps the payload and MainActivity downloads the file, so
                        // the tap works whether or not the app is running.
                        val myIntent = Intent(this, LoginSignupPrefaceActivity::class.java)
                        myIntent.putExtra("bench_json", bench_json)
                        // Request code 4 keeps this intent apart from the other activity intents,
                        // which use 0. FLAG_CANCEL_CURRENT replaces any earlier pending download
                        // payload.
                        contentIntent = PendingIntent.getActivity(
                            this,
                            4,
                            myIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }
                } else {
                    // A URL that is present and not the text "null" takes priority over the promo,
                    // voucher and event targets.
                    if (redirectURL != null && !redirectURL.equals("null", ignoreCase = true)) {
                        // Create Pending Intents.
                        notificationIntent = Intent(Intent.ACTION_VIEW)
                        notificationIntent.data = Uri.parse(redirectURL)
                        contentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.getActivity(
                            this,
                            0,
                            notificationIntent,
                            PendingIntent.FLAG_IMMUTABLE
                        ) else PendingIntent.getActivity(
                            this,
                            0,
                            notificationIntent,
                            0
                        )
                    } else {
                        // Precedence runs promo, then vouchers, then event. For example, a payload
                        // with promo_id 7 and event_id 3 opens PromoDetailsActivity with the extra
                        // "7" as a string. The event alert activity is still started directly
                        // further down.
                        if (promoID != -1) {
                            notificationIntent =
                                Intent(applicationContext, PromoDetailsActivity::class.java)
                            notificationIntent.action = Intent.ACTION_MAIN
                            notificationIntent.putExtra("promo_id", promoID.toString() + "")
                            // Request code 0 is shared with the other targets. Intents that differ
                            // only in their extras match the same PendingIntent, so
                            // FLAG_UPDATE_CURRENT puts the latest message's extras into it.
                            contentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.getActivity(
                                this,
                                0,
                                notificationIntent,
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            ) else PendingIntent.getActivity(
                                this,
                                0,
                                notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        } else if (eventID == -1) {
                            // Chosen when there is no promo and no event id. HAS_VOUCHER is set to
                            // true even if the payload carried no voucher ids.
                            notificationIntent = Intent(applicationContext, MainActivity::class.java)
                            notificationIntent.action = Intent.ACTION_MAIN
                            notificationIntent.putExtra("open_vouchers", true)
                            PrefUtils.setBooleanPreference(applicationContext, PrefUtils.Keys.HAS_VOUCHER, true)
                            contentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.getActivity(
                                this,
                                0,
                                notificationIntent,
                                PendingIntent.FLAG_IMMUTABLE
                            ) else PendingIntent.getActivity(
                                this,
                                0,
                                notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        } else {
                            // Reached only when a valid event_id and msg were both parsed. The
                            // same id and message also go to the activity started directly below.
                            notificationIntent =
                                Intent(applicationContext, EventAlertActivity::class.java)
                            notificationIntent.action = Intent.ACTION_MAIN
                            notificationIntent.putExtra("event_id", eventID)
                            notificationIntent.putExtra("event_msg", eventMsg)
                            contentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.getActivity(
                                this,
                                0,
                                notificationIntent,
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            ) else PendingIntent.getActivity(
                                this,
                                0,
                                notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        }
                    }
                }
                // A data-only message shows no body text. The title is always "Bench/".
                val headsUpContentViews = RemoteViews(packageName, R.layout.notification_heads_up_custom)
                headsUpContentViews.setTextViewText(R.id.custom_notif_title, "Bench/")
                headsUpContentViews.setTextViewText(
                    R.id.custom_notif_description,
                    remoteMessage.notification?.body
                )
                // The channel id applies on O and above, while PRIORITY_HIGH governs heads-up
                // display on older versions. setAutoCancel removes the notification when it is
                // tapped. DecoratedCustomViewStyle wraps the custom layout in the system header.
                builder = NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notif)
                    .setContentTitle("Bench/")
                    .setContentText(remoteMessage.notification?.body)
                    .setColor(Color.parseColor("#DE1F27")).setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(headsUpContentViews).setContentIntent(contentIntent)

                // Because NOTIFICATION_ID is fixed, this replaces any notification this service
                // showed earlier.
                notificationManager.notify(
                    NOTIFICATION_ID,
                    builder.build()
                )
            }
            var main: Intent
            // The presence of "alert_json" alone opens the alert screen with no extras, whether or
            // not "bench_json" existed. FLAG_ACTIVITY_NEW_TASK is required to start an activity
            // from a non-activity context.
            if (remoteMessage.data["alert_json"] != null) {
                main = Intent(applicationContext, EventAlertActivity::class.java)
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(main)
            } else if (eventID != -1) {
                main = Intent(applicationContext, EventAlertActivity::class.java)
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                main.action = Intent.ACTION_MAIN

                main.putExtra("event_id", eventID)
                main.putExtra("event_msg", eventMsg)
                applicationContext.startActivity(main)
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            // Only logs. The !! throws if the notification payload has no body.
            Utilities.debug(
                TAG,
                "Message Notification Body: " + remoteMessage.notification!!.body!!
            )
        }
    }

    /**
     * Called when the FCM registration token is updated.
     */
    override fun onNewToken(token: String?) {
        // Only passes the token to Utilities.debug. The !! throws if the token is null.
        Utilities.debug(TAG, "Refreshed token: " + token!!)
    }
}
