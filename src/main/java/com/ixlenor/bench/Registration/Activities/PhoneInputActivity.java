/*
 * Sign-up screen that collects a phone number and requests a one-time code for it. The country
 * picker is locked, so the prefix is whatever it shows at start. On Continue, the prefix and the
 * typed digits are joined and stored in the application object. The code is then requested with
 * the Firebase instance id and device type while a progress dialog is shown. A RESULT of "1" opens
 * PhoneVerificationActivity. Other results show the server's MESSAGE, parse failures show
 * check_mobile, and network errors only close the dialog.
 */
package com.ixlenor.bench.Registration.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.hbb20.CountryCodePicker;
import com.ixlenor.bench.Activities.BaseActivity;
import com.ixlenor.bench.Network.RequestProxy;
import com.ixlenor.bench.R;
import com.ixlenor.bench.Utils.Utilities;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class PhoneInputActivity extends BaseActivity {
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_phone_input);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.backgroundDefault)));
        }
        // SRC_ATOP tints every opaque pixel of the back arrow black and keeps its transparency, so
        // the shape stays the same.
        Drawable drawable = getResources().getDrawable(R.drawable.btn_back_red);
        drawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(drawable);
        }
        Button continueButton = findViewById(R.id.button_continue_phone_verify);
        EditText phoneNumberEditText = findViewById(R.id.phone_number_edit_text);
        ((CountryCodePicker) findViewById(R.id.country_code_button)).setCcpClickable(false);
        continueButton.setOnClickListener(view -> onContinueClicked(phoneNumberEditText, this, view));
    }

    private static void onContinueClicked(EditText editText, PhoneInputActivity phoneInputActivity, View view) {
        CharSequence text = editText.getText();
        // An empty field makes the tap do nothing, with no message. Text made only of spaces
        // counts as non-empty and is sent as typed.
        boolean isEmpty = text == null || text.length() == 0;
        if (!isEmpty) {
            Utilities.debug("not empty", "start auth");
            // The typed text is appended untrimmed. For example, prefix "+961" and input
            // "70123456" give "+96170123456", while input "070123456" keeps its leading zero.
            phoneInputActivity.getBenchApplication().setPhoneNumber(((CountryCodePicker) phoneInputActivity.findViewById(R.id.country_code_button)).getSelectedCountryCodeWithPlus() + editText.getText().toString());
            Utilities.debug("Result SENT OTP", "FID" + phoneInputActivity.getBenchApplication().getFirebaseInstanceId());
            Utilities.debug("Result SENT OTP", "NUMBER" + phoneInputActivity.getBenchApplication().getPhoneNumber());
            RequestProxy mRequestProxy = phoneInputActivity.getRequestManager().getMRequestProxy();
            String phoneNumber = phoneInputActivity.getBenchApplication().getPhoneNumber();
            String firebaseInstanceId = phoneInputActivity.getBenchApplication().getFirebaseInstanceId();
            // A null instance id throws here, before the request is sent and before the dialog is
            // shown.
            Intrinsics.checkNotNull(firebaseInstanceId);
            mRequestProxy.sendOtp(phoneNumber, firebaseInstanceId, phoneInputActivity.getBenchApplication().getDeviceType(), "ANDROID",
                    response -> onOtpResponse(phoneInputActivity, response),
                    error -> onOtpError(phoneInputActivity, error));
            // The dialog is shown after the request is queued. Volley delivers the callbacks later
            // on the main thread, so the hide calls in them always run after this.
            phoneInputActivity.showProgressDialog(false);
        }
    }

    private static void onOtpResponse(PhoneInputActivity phoneInputActivity, String response) {
        try {
            // A missing RESULT or MESSAGE key throws a JSONException, which the catch block
            // handles. getString turns a numeric 1 into "1", so either form passes the check
            // below.
            JSONObject json = new JSONObject(response);
            String result = json.getString("RESULT");
            String message = json.getString("MESSAGE");
            Utilities.debug("Result SENT OTP", "RESULT:" + result);
            Utilities.debug("Result SENT OTP", "MESSAGE:" + message);
            if (!"1".equals(result)) {
                phoneInputActivity.hideProgressDialog();
                Toast.makeText(phoneInputActivity.getAct(), message, Toast.LENGTH_LONG).show();
                return;
            }
            phoneInputActivity.hideProgressDialog();
            Intent intent = new Intent(phoneInputActivity.getAct(), PhoneVerificationActivity.class);
            // If PhoneVerificationActivity is already in the back stack, FLAG_ACTIVITY_CLEAR_TOP
            // brings it forward and closes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_login", false);
            phoneInputActivity.startActivity(intent);
        } catch (Exception e) {
            phoneInputActivity.hideProgressDialog();
            e.printStackTrace();
            Toast.makeText(phoneInputActivity.getAct(), phoneInputActivity.getString(R.string.check_mobile), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A network failure only closes the dialog and prints the trace. The user stays on this screen
     * and can tap Continue again.
     */
    private static void onOtpError(PhoneInputActivity phoneInputActivity, VolleyError volleyError) {
        phoneInputActivity.hideProgressDialog();
        volleyError.printStackTrace();
    }
}
