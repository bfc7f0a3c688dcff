/*
 * Shows promo cards in a RecyclerView, each with a Glide-loaded banner, an optional WebView video,
 * a title, a teaser and a button, stretched to full width when isVertical is set. Every clickable
 * part of a card calls itemSelected, which uses adtype_id and redirect_url to choose between
 * downloading a file through DownloadManager, opening a PDF or other link in another app, and
 * opening PromoDetailsActivity. The request field links itemSelected and resumeDownloadRequest: a
 * download stopped by missing storage permission stays stored there until resumeDownloadRequest
 * enqueues it.
 */
package com.ixlenor.bench.FeaturedPromos.Adapters

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.MimeTypeMap
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixlenor.bench.Activities.BaseActivity
import com.ixlenor.bench.FeaturedPromos.Activities.PromoDetailsActivity
import com.ixlenor.bench.FeaturedPromos.Models.FeaturedPromos
import com.ixlenor.bench.R

class FeaturedPromosAdapter(val items: ArrayList<FeaturedPromos>, val act: BaseActivity, val isVertical: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built by itemSelected for ad type 2 and kept so resumeDownloadRequest can enqueue it later;
     * reading it before any such selection throws UninitializedPropertyAccessException.
     */
    lateinit var request:DownloadManager.Request
    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * Returns the extension MimeTypeMap takes from the URL's last path segment, such as jpg for
     * one ending in photo.jpg; the MIME type looked up from it is not kept.
     */
    fun getExtension(url: String): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return extension
    }


    /**
     * Branches with nothing to start return early; all others fall through to the single
     * startActivity call at the end.
     */
    fun itemSelected(position: Int) {
        val intent: Intent
        // Ad type 2 is a file link: the download request is prepared first, and only then are
        // permission, PDF handling or the download itself decided.
        if (items[position].adtype_id==2) {

            val url = items[position].redirect_url
            request= DownloadManager.Request(Uri.parse(url))
            request.setDescription(items[position].teaser)
            request.setTitle(items[position].name)

            request.allowScanningByMediaScanner()

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)

            // A promo named Menu whose URL ends in menu.jpg is saved to the public Downloads
            // folder as Menu.jpg.
            val fileName = items[position].name+"." + getExtension(url)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            val manager = act.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Without storage permission the prepared request stays in the field, so
            // resumeDownloadRequest can enqueue it after permission is granted.
            if(!act.checkStoragePermission()) {
                act.requestStoragePermission()
                return;
            }
            else if(getExtension(url)?.endsWith("pdf")==true){
                val intentq = Intent(Intent.ACTION_VIEW).also {
                    it.setData(Uri.parse(url) )
                }
                intent = Intent.createChooser(intentq, "")
                if(intentq.resolveActivity(act.packageManager)==null){
                    return;
                }

            }

            else {
                manager.enqueue(request)
                Toast.makeText(act, act.getString(R.string.promo_downloading), Toast.LENGTH_LONG).show()
                return;
            }
        }
        else if (items[position].redirect_url != "null") {

            // Any other link, unless it is the literal string "null", opens in whichever app
            // handles the URL.
            intent = Intent(Intent.ACTION_VIEW).also {
                it.data = Uri.parse(items[position].redirect_url)
            }
        } else {
            // With no link, the details screen opens with the promo id as a string; ad type 4 also
            // passes the event id and ad type and marks it as an event.
            intent = Intent(act, PromoDetailsActivity::class.java)

                    intent.putExtra("promo_id", items[position].id.toString())

            if(items[position].adtype_id==4){
                intent.putExtra("is_event",true)
                intent.putExtra("event_id",items[position].event_id)
                intent.putExtra("adtype_id",items[position].adtype_id)

            }
        }

        act.startActivity(intent)
    }
    /**
     * Enqueues the request stored by the last ad type 2 selection without checking storage
     * permission again.
     */
    fun resumeDownloadRequest()
    {
        val manager = act.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(request)
        Toast.makeText(act, act.getString(R.string.promo_downloading), Toast.LENGTH_LONG).show()

    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder

        // Vertical lists stretch the card, image and WebView to the parent's width; the casts rely
        // on the parent layouts in item_featured_promo, and horizontal lists keep the layout's own
        // sizes.
        if (isVertical) {
            viewHolder.promoRelativeLayout.layoutParams = (viewHolder.promoRelativeLayout.layoutParams as LinearLayout.LayoutParams).apply { width = MATCH_PARENT }
            viewHolder.promoImageView.layoutParams = (viewHolder.promoImageView.layoutParams as RelativeLayout.LayoutParams).apply { width = MATCH_PARENT }
            viewHolder.promoWebview.layoutParams = (viewHolder.promoWebview.layoutParams as RelativeLayout.LayoutParams).apply { width = MATCH_PARENT }
            viewHolder.itemView.layoutParams = (viewHolder.itemView.layoutParams as RecyclerView.LayoutParams).apply { width = MATCH_PARENT
            height = WRAP_CONTENT}
        }

            Glide.with(act).load(items[position].banner_location).apply(RequestOptions().centerCrop()).into(viewHolder.promoImageView)
        // A banner_video longer than 4 characters is treated as a URL and played in a WebView with
        // JavaScript on; without one the WebView is hidden. The image above loads either way.
        if (items[position].banner_video.length > 4) {
            viewHolder.promoWebview.visibility = VISIBLE
            viewHolder.promoWebview.webChromeClient = WebChromeClient()
            viewHolder.promoWebview.settings.javaScriptEnabled = true
            viewHolder.promoWebview.loadUrl(items[position].banner_video)
        } else {
            viewHolder.promoWebview.visibility = GONE
        }
        // The image, title, subtitle, button and container all call itemSelected with the position
        // captured at bind time.
        viewHolder.promoImageView.setOnClickListener {
            itemSelected(position)
        }

        viewHolder.titleTextView.let {titleTextView ->
            titleTextView.text = items[position].name

        }

        viewHolder.titleTextView.setOnClickListener {
            itemSelected(position)
        }

        viewHolder.subtitleTextView.let {subtitleTextView ->
            subtitleTextView.text = items[position].teaser

        }

        viewHolder.subtitleTextView.setOnClickListener {
            itemSelected(position)
        }

        viewHolder.seeMoreButton.let { seeMoreButton ->
            seeMoreButton.text = items[position].button_title
            seeMoreButton.setOnClickListener {
                itemSelected(position)
            }
        }

        viewHolder.promoContainer.setOnClickListener {
            itemSelected(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(act).inflate(R.layout.item_featured_promo, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val promoImageView: ImageView = itemView.findViewById(R.id.featured_promo_imageview)
        val titleTextView: TextView = itemView.findViewById(R.id.featured_promo_title_textview)
        val subtitleTextView: TextView = itemView.findViewById(R.id.featured_promo_subtitle_textview)
        val seeMoreButton: Button = itemView.findViewById(R.id.featured_promo_seemore_button)
        val promoWebview: WebView = itemView.findViewById(R.id.webview_promos)
        val promoRelativeLayout: RelativeLayout = itemView.findViewById(R.id.featured_relative_layout)
        val promoContainer: LinearLayout = itemView.findViewById(R.id.promo_item_container)
    }
}
