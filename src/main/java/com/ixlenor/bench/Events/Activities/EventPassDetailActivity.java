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
import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Shows one event pass's details as server-supplied HTML in a WebView. The pass is chosen by the
 * "user_voucher_id" string extra.
 */
public final class EventPassDetailActivity extends BaseActivity {
    public ImageButton scanQRBarcodeBImageButton;

    /**
     * Never returns null. If the field has not been assigned yet, which happens before onCreate
     * runs, the call ends in a throw.
     */
    @NotNull
    public final ImageButton getScanQRBarcodeBImageButton() {
        ImageButton imageButton = this.scanQRBarcodeBImageButton;
        if (imageButton != null) {
            return imageButton;
        }
        Intrinsics.throwUninitializedPropertyAccessException("scanQRBarcodeBImageButton");
        throw null;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_promo_details);
        View toolbarView = findViewById(R.id.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbarView, "findViewById<Toolbar>(R.id.toolbar)");
        Toolbar toolbar = (Toolbar) toolbarView;
        setSupportActionBar(toolbar);
        View scanButtonView = findViewById(R.id.barcode_qr_scan_button);
        Intrinsics.checkNotNullExpressionValue(scanButtonView, "findViewById(R.id.barcode_qr_scan_button)");
        setScanQRBarcodeBImageButton((ImageButton) scanButtonView);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setHomeAsUpIndicator(getDrawable(R.drawable.btn_close_white));
        }
        ((TextView) findViewById(R.id.title)).setText("EVENT DETAILS");
        // 8 is View.GONE, so the scan button is hidden and takes no layout space on this screen.
        getScanQRBarcodeBImageButton().setVisibility(8);
        Ref.ObjectRef webViewHolder = new Ref.ObjectRef();
        View webView = findViewById(R.id.promo_details_webivew);
        Intrinsics.checkNotNullExpressionValue(webView, "findViewById(R.id.promo_details_webivew)");
        webViewHolder.element = webView;
        ((WebView) webView).getSettings().setJavaScriptEnabled(true);
        ((WebView) webViewHolder.element).getSettings().setUseWideViewPort(true);
        ((WebView) webViewHolder.element).getSettings().setLoadWithOverviewMode(true);
        // A missing extra becomes an empty id, and the request is still sent.
        String stringExtra = getIntent().getStringExtra("user_voucher_id");
        if (stringExtra == null) {
            stringExtra = "";
        }
        ((WebView) webViewHolder.element).setWebViewClient(new BaseActivity.MyWebViewClient());
        // The response must be JSON holding DATA.html. Any parse failure or request error is only
        // logged, which leaves the WebView blank.
        getRequestManager().doRequest().getUserEventPassDetails(getBenchApplication().getUserID(), stringExtra, response -> {
            try {
                String html = new JSONObject(response).getJSONObject("DATA").getString("html");
                ((WebView) webViewHolder.element).loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> error.printStackTrace());
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // The toolbar's home button closes this screen. The item is still passed on to super
        // afterwards.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public final void setScanQRBarcodeBImageButton(@NotNull ImageButton imageButton) {
        Intrinsics.checkNotNullParameter(imageButton, "<set-?>");
        this.scanQRBarcodeBImageButton = imageButton;
    }
}
