package com.ixlenor.bench.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlenor.bench.BenchApplication;
import com.ixlenor.bench.Network.RequestManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Base of every activity: the application's state, one RequestManager per activity, a progress
 * dialog, sign-out, FCM topics and storage permission.
 */
public class BaseActivity extends AppCompatActivity {
    public final int RC_BARCODE_CAPTURE = 9001;
    /** Storage permission asked for a promo download (lifestyle page) and for the profile page. */
    public final int STORAGE_PERMISSION_REQUEST_CODE = 300;
    public final int STORAGE_PERMISSION_REQUEST_CODE_PROFILE = 301;

    private RequestManager requestManager;
    private Dialog progressDialog;

    public final int getRC_BARCODE_CAPTURE() {
        return RC_BARCODE_CAPTURE;
    }

    @NotNull
    public final BenchApplication getBenchApplication() {
        return (BenchApplication) getApplication();
    }

    @NotNull
    public final RequestManager getRequestManager() {
        if (requestManager == null) {
            requestManager = new RequestManager(this);
        }
        return requestManager;
    }

    @NotNull
    public final Activity getAct() {
        return this;
    }

    @NotNull
    public final BaseActivity getBaseActivity() {
        return this;
    }

    /** The application's client, built with the web client id and the email scope. */
    @NotNull
    public final GoogleSignInClient getMGoogleSignInClient() {
        return getBenchApplication().getMGoogleSignInClient();
    }

    public void showProgressDialog(boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(new ProgressBar(this));
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setCancelable(cancelable);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Signs out of Firebase, Google and Facebook and clears the stored user, which also tells
     * MainActivity to finish.
     */
    public void logoutFirebase() {
        getBenchApplication().getMAuth().signOut();
        getMGoogleSignInClient().signOut();
        LoginManager.getInstance().logOut();
        getBenchApplication().clearDataonLogout();
    }

    /** Leaves the member's old FCM topics and joins the new ones. */
    public void unsubscribeTopics(@NotNull List<String> oldTopics, @NotNull List<String> newTopics) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        for (String topic : oldTopics) {
            messaging.unsubscribeFromTopic(topic);
        }
        for (String topic : newTopics) {
            messaging.subscribeToTopic(topic);
        }
    }

    /** From Android 10 DownloadManager writes to Downloads without a storage permission. */
    public boolean checkStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * The file behind a picked Uri: its path for a file Uri, MediaStore's DATA column when the
     * provider has it, else a copy in the cache folder.
     */
    @Nullable
    public String getFilePath(@NotNull Context context, @NotNull Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }

    public void hideKeyboard(@NotNull Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Opens every link inside the WebView it is set on instead of a browser. */
    public static class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    }
}
