/*
 * Shows the details of one event pass as HTML fetched from the server. onCreate sets up the
 * toolbar and hides the scan button, then reads the "user_voucher_id" extra that EventPassAdapter
 * sends. It requests the pass details for the current user and that id, and loads the "html"
 * string from the response into the WebView. The toolbar's home button closes the screen.
 */
package com.ixlenor.bench.Events.Activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixlenor.bench.Activities.BaseActivity;
import com.ixlenor.bench.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class EventPassDetailActivity extends BaseActivity {
    /**
     * Assigned in onCreate. Read it through the getter, which refuses to return null.
     */
    public ImageButton scanQRBarcodeBImageButton;

    @NotNull
    public final ImageButton getScanQRBarcodeBImageButton() {
        ImageButton imageButton = this.scanQRBarcodeBImageButton;
        if (imageButton != null) {
            return imageButton;
        }
        // Throws Kotlin's UninitializedPropertyAccessException naming the field, if this is called
        // before onCreate has assigned the button.
        Intrinsics.throwUninitializedPropertyAccessException("scanQRBarcodeBImageButton");
        throw null;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_promo_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This must run before the getter call further down, or that call throws.
        setScanQRBarcodeBImageButton(findViewById(R.id.barcode_qr_scan_button));
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(getDrawable(R.drawable.btn_close_white));
        }
        ((TextView) findViewById(R.id.title)).setText("EVENT DETAILS");
        // The inflated layout contains a scan button that this screen has no use for, so it is
        // removed from layout space entirely.
        getScanQRBarcodeBImageButton().setVisibility(View.GONE);
        WebView webView = findViewById(R.id.promo_details_webivew);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        String voucherId = getIntent().getStringExtra("user_voucher_id");
        // A missing extra becomes "", so the request always gets a non-null id.
        if (voucherId == null) {
            voucherId = "";
        }
        webView.setWebViewClient(new BaseActivity.MyWebViewClient());
        // The success callback gets the raw response text, and the error callback only prints the
        // failure, so on error the WebView stays empty.
        getRequestManager().doRequest().getUserEventPassDetails(getBenchApplication().getUserID(), voucherId, response -> {
            try {
                // Expects a body shaped like {"DATA":{"html":"..."}}. Non-JSON text or a missing
                // key throws, which is caught below and leaves the page blank.
                String html = new JSONObject(response).getJSONObject("DATA").getString("html");
                webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> error.printStackTrace());
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem menuItem) {
        // Home closes the screen, and the item is still passed to super afterwards.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public final void setScanQRBarcodeBImageButton(@NotNull ImageButton imageButton) {
        // A null argument throws here before the field changes.
        Intrinsics.checkNotNullParameter(imageButton, "<set-?>");
        this.scanQRBarcodeBImageButton = imageButton;
    }
}
