/*
 * Shows a referral message and lets the user share or copy an invite link built from their
 * referral code. onCreate builds a long Firebase Dynamic Link at once and stores it in shareURL.
 * It then asks Firebase for a short link in the background and swaps it in when that succeeds. The
 * share and copy buttons read shareURL only when tapped, so they send whichever link is current at
 * that moment. The close icon in the toolbar finishes the activity.
 */
package com.ixlenor.bench.Profile.Activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.ixlenor.bench.Activities.BaseActivity
import com.ixlenor.bench.R
import com.ixlenor.bench.Utils.Utilities

class ReferFriendActivity : BaseActivity() {
    /**
     * Holds the link handed out by the share and copy buttons. It is empty only until onCreate
     * sets the long link.
     */
    var shareURL: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_friend)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_refer)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.btn_close_white))

        val referral_text = intent.getStringExtra("referral_text")
        findViewById<TextView>(R.id.referral_textview).setText(referral_text)


        // Built locally with no network call. getUserData() must return non-null here, since the
        // !! throws otherwise and onCreate fails.
        val longLink = FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLink(Uri.parse("https://invite.example?mode=invite&referralCode=${benchApplication.getUserData()!!.referral_code}"))
            .setDynamicLinkDomain("share.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("com.example.app")
                    .build())
            .setIosParameters(
               DynamicLink.IosParameters.Builder("com.example.App")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .build())
            .buildDynamicLink()

        // Set before the short-link request so the buttons have a usable link while that request
        // is pending or after it fails.
        shareURL = longLink.uri.toString()

        val metaTagParameters = DynamicLink.SocialMetaTagParameters.Builder()
            .setDescription("Get your SHOP/ LIFESTYLE CARD TOO!")
            .setTitle("SHOP/ LIFESTYLE CARD")
            .setImageUrl(Uri.parse("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/logo%403x.png?alt=media&token=YOUR_STORAGE_TOKEN"))
            .build()

        // The shortening request, with the social meta tags attached, completes asynchronously.
        // Until its listener runs, taps on share or copy use the long link.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink(longLink.uri)
            .setSocialMetaTagParameters(metaTagParameters)
            .setDynamicLinkDomain("share.example")
            .buildShortDynamicLink()
            .addOnCompleteListener{ task ->
                if(task.isSuccessful) {
                    // short link
                    val uri = task.result!!.shortLink
                    // preview
                    val link = task.result!!.previewLink
                    Utilities.debug("uri", "$uri")
                    // Replaces the long link, so later taps share the short one.
                    shareURL = uri.toString()

                }
                else {
                    // On failure shareURL keeps the long link, so sharing and copying still work.
                    Toast.makeText(applicationContext, "Failed to create share url. Please reopen the page to try again.", Toast.LENGTH_SHORT).show()
                    Utilities.debug("fail", "duna" + task.exception)
                }

            }

        findViewById<Button>(R.id.share_button).setOnClickListener {
            // ACTION_SEND with plain text lets the chooser offer any app that accepts shared text.
            var share = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(Intent.EXTRA_TEXT, shareURL)
            share.type = "text/plain"
            startActivity(Intent.createChooser(share, "Share"))

        }

        findViewById<Button>(R.id.copy_button).setOnClickListener {
            val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("share_url", shareURL)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(applicationContext, getString(R.string.link_copied), Toast.LENGTH_SHORT).show()
        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {


        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {


            // The close icon set as the up indicator arrives as android.R.id.home. The super call
            // below still runs after finish().
            android.R.id.home -> finish()
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
