/*
 * Shows one promo's details as server-supplied HTML in a WebView and, for event promos, lets the
 * user send an invite code that is typed in or returned from a barcode capture. onCreate reads
 * promo_id, is_event and event_id from the launching intent, sets up the toolbar close button, the
 * scan button and the WebView, then requests the promo details and loads their DATA.html into the
 * WebView. The typed-code dialog callback and onActivityResult build the same invite-code URL,
 * with the current user's card number, and load it into the same WebView. The WebViewClient keeps
 * known API links in the WebView and hands every other link to an external app. The view getters
 * throw if they are read before onCreate assigns the views.
 */
package com.ixlenor.bench.FeaturedPromos.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.android.gms.vision.barcode.Barcode;
import com.ixlenor.bench.Activities.BarcodeQRCaptureActivity;
import com.ixlenor.bench.Activities.BaseActivity;
import com.ixlenor.bench.LifestyleCard.Models.UserData;
import com.ixlenor.bench.R;
import com.ixlenor.bench.Utils.DialogUtils;
import com.ixlenor.bench.Utils.Utilities;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class PromoDetailsActivity extends BaseActivity {

    public WebView promoWebView;
    public ImageButton scanQRBarcodeBImageButton;
    private boolean isEvent;
    @NotNull
    private String eventID = "";

    /**
     * Acts only on a barcode capture result with RESULT_OK; a cancel or any other request code
     * leaves the WebView unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Utilities.debug("results", "code" + requestCode + ":" + resultCode);

        if (requestCode == this.getRC_BARCODE_CAPTURE()) {
            if (resultCode == RESULT_OK) {
                // Uri.encode escapes the scanned text so it stays one query value, e.g. "AB 12&x"
                // becomes "AB%2012%26x" instead of splitting into another parameter.
                Barcode barcode = data.getParcelableExtra(BarcodeQRCaptureActivity.Companion.getBarcodeObject());

                // The card number is read from the application's UserData when the result arrives,
                // not when the screen opened.
                UserData userData = getBenchApplication().getUserData();
                String url = "https://promo-cms.example/cms-admin/api/gicd?motherlode" + Utilities.generateRandomString() + "&invite_code=" + Uri.encode(barcode.rawValue) + "&card_number=" + (userData == null ? null : userData.getCard_number());
                Utilities.debug("url", url);

                // A direct loadUrl call does not pass through shouldOverrideUrlLoading, so this
                // request is not filtered by the client below.
                getPromoWebView().loadUrl(url);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_details);

        // The toolbar must be installed first; before this, getSupportActionBar would return null
        // and the close icon below would not be set.
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));

        this.scanQRBarcodeBImageButton = this.findViewById(R.id.barcode_qr_scan_button);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            // The up arrow is replaced by a close icon; onOptionsItemSelected turns a tap on it
            // into finish().
            getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.btn_close_white));
        }

        // A tap opens a text-entry dialog for the invite code; it does not start the scanner.
        this.getScanQRBarcodeBImageButton().setOnClickListener(v -> {
            View dialogView = getLayoutInflater().inflate(R.layout.barcode_entry_edittext, null);
            TextView barcodeEditText = dialogView.findViewById(R.id.barcode_entry_edit_text);

            DialogUtils.Callback callback = new DialogUtils.Callback() {

                @Override
                public void onPositiveClicked() {
                    // An empty entry is ignored and nothing is loaded; the text is not trimmed, so
                    // "  AB1" is sent with its leading spaces encoded as %20.
                    if (barcodeEditText.getText().toString().length() > 0) {
                        UserData userData = getBenchApplication().getUserData();
                        String url = "https://promo-cms.example/cms-admin/api/gicd?motherlode" + Utilities.generateRandomString() + "&invite_code=" + Uri.encode(barcodeEditText.getText().toString()) + "&card_number=" + (userData == null ? null : userData.getCard_number());

                        getPromoWebView().loadUrl(url);
                    }
                }

                // Cancel has no action of its own.
                @Override
                public void onNegativeClicked() {

                }

                @Override
                public void onNeutralClicked() {

                }
            };


            // The inflated dialogView is passed in so that onPositiveClicked can read
            // barcodeEditText after the user taps OK.
            DialogUtils.show(getAct(), "Invite Code", null, dialogView, true, getString(R.string.ok), getString(R.string.cancel), null, callback);

        });

        this.promoWebView = this.findViewById(R.id.promo_details_webivew);

        String promoID = getIntent().getStringExtra("promo_id");
        // A missing promo_id becomes an empty string, and the details request below is still sent
        // with it.
        promoID = promoID == null ? "" : promoID;

        try {
            // The scan button shows only for an event promo.
            this.setEvent(getIntent().getBooleanExtra("is_event", false));
            // GONE rather than INVISIBLE, so the button also takes no space in the toolbar layout.
            this.scanQRBarcodeBImageButton.setVisibility(this.isEvent ? View.VISIBLE : View.GONE);
            this.eventID = getIntent().getStringExtra("event_id");
            // The catch only prints the error; a failure here leaves isEvent and eventID at their
            // defaults (false and "").
            this.eventID = this.eventID == null ? "" : eventID;
        } catch (Exception e) {
            e.printStackTrace();
        }



        // API links are loaded inside the WebView, every other link is handed to an external app
        // (none if no app takes it); either way the WebView does not load the link itself.
        promoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(@Nullable WebView view, @Nullable WebResourceRequest request) {
                // Each check is a case-sensitive substring match anywhere in the URL, so
                // "/api/rev" also matches a path such as "/api/review".
                if (StringsKt.contains(String.valueOf(request == null ? null : request.getUrl()), "/api/ged/", false) || StringsKt.contains(String.valueOf(request == null ? null : request.getUrl()), "/api/gicd?", false) || StringsKt.contains(String.valueOf(request == null ? null : request.getUrl()), "/api/rev", false) || StringsKt.contains(String.valueOf(request == null ? null : request.getUrl()), "/api/evr", false) || StringsKt.contains(String.valueOf(request == null ? null : request.getUrl()), "/api/cpr", false) || StringsKt.contains(String.valueOf(request == null ? null : request.getUrl()), "/api/cur", false) || StringsKt.contains(String.valueOf(request == null ? null : request.getUrl()), "/api/cevr", false)) {

                    if (view != null) {
                        // Returning true after loading the URL here keeps these API pages in this
                        // WebView instead of letting the WebView navigate on its own.
                        view.loadUrl(String.valueOf(request != null ? request.getUrl() : null));
                    }
                    return true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, request != null ? request.getUrl() : null);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no app able to open the link, the error is only printed and the page
                    // stays where it was.
                    e.printStackTrace();
                }
                return true;
            }
        });

        // JavaScript is enabled for the HTML returned by the details request and for every API
        // page loaded afterwards.
        promoWebView.getSettings().setJavaScriptEnabled(true);
        // The wide viewport together with overview mode zooms pages out to fit the screen width.
        promoWebView.getSettings().setUseWideViewPort(true);
        promoWebView.getSettings().setLoadWithOverviewMode(true);
        promoWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The request carries the promo ID and the current user ID; the response must be JSON
        // shaped like {"DATA":{"html":"..."}}.
        this.getRequestManager().doRequest().getPromoDetails(promoID, this.getBenchApplication().getUserID(), response -> {
            try {

                Utilities.debug("prom detail", response);

                JSONObject jsonResponse = new JSONObject(response);

                JSONObject jsonData = jsonResponse.getJSONObject("DATA");
                String html = jsonData.getString("html");

                // A null base URL makes the page's base about:blank, so relative links and
                // resources in the HTML are not resolved against the server.
                getPromoWebView().loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

            } catch (Exception e) {
                // Malformed JSON or a missing DATA or html key is only printed, leaving the
                // WebView blank.
                e.printStackTrace();
            }
        }, VolleyError::printStackTrace);
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // The home item is the close icon set in onCreate; super is still called after finish().
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @NotNull
    public final String getEventID() {
        return this.eventID;
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreate has found the WebView.
     */
    @NotNull
    public final WebView getPromoWebView() {
        WebView webView = this.promoWebView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("promoWebView");
        }

        return webView;
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreate has assigned the
     * button.
     */
    @NotNull
    public final ImageButton getScanQRBarcodeBImageButton() {
        ImageButton button = this.scanQRBarcodeBImageButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scanQRBarcodeBImageButton");
        }

        return button;
    }

    public final boolean isEvent() {
        return this.isEvent;
    }

    public final void setEvent(boolean isEvent) {
        this.isEvent = isEvent;
    }

    public final void setEventID(@NotNull String eventID) {

        this.eventID = eventID;
    }

    public final void setPromoWebView(@NotNull WebView promoWebView) {

        this.promoWebView = promoWebView;
    }

    public final void setScanQRBarcodeBImageButton(@NotNull ImageButton scanQRBarcodeBImageButton) {

        this.scanQRBarcodeBImageButton = scanQRBarcodeBImageButton;
    }
}
