/*
 * Runs the one-time-code screen for phone sign-in, sign-up and number update. On creation it
 * styles the action bar, unlinks the phone provider from any signed-in Firebase user, and starts
 * two timers: a five-minute expiry display and a one-minute lockout on resending. After the
 * lockout, resend asks the server for a new code and restarts the expiry timer. Verify posts the
 * phone number, Firebase instance id and entered code through RequestProxy. On success it stores a
 * UserCardInfo in the application and then either returns RESULT_OK (update mode) or calls
 * callMobileLoginAPI, whose reply leads to the sign-up form, the main screen or an error.
 */
package com.ixlenor.bench.Registration.Activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chaos.view.PinView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixlenor.bench.Activities.BaseActivity;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Network.RequestProxy;
import com.ixlenor.bench.Profile.Models.UserCardInfo;
import com.ixlenor.bench.R;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.Utils.Utilities;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneVerificationActivity extends BaseActivity {
   /**
    * Read from the "is_login" extra, defaulting to false; true means login, false means sign-up,
    * and callMobileLoginAPI branches on it.
    */
   private boolean isLogin;
   /**
    * Read from the "is_update" extra, defaulting to false; when true, a verified code ends the
    * screen with RESULT_OK instead of calling the login API.
    */
   private boolean isUpdate;
   @NotNull
   private String verificationId = "";
   private final int PHONE_VERIFY_CODE = 200;

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_phone_verification);
      // getSupportActionBar can return null when the theme has no action bar, so each styling step
      // fetches it again and checks for null before using it.
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayShowTitleEnabled(false);
      }

      actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.backgroundDefault)));
      }

      Drawable upArrow = this.getResources().getDrawable(R.drawable.btn_back_red);
      ActionBar upActionBar = this.getSupportActionBar();
      if (upActionBar != null) {
         upActionBar.setHomeAsUpIndicator(upArrow);
      }

      final PinView verificationEditText = (PinView)this.findViewById(R.id.verification_edit_text);
      final Button verifyCodeButton = (Button)this.findViewById(R.id.verify_code_button);
      final TextView countdownTextView = (TextView)this.findViewById(R.id.countdown_textview);
      final Button resendCodeButton = (Button)this.findViewById(R.id.resend_code_button);
      this.getIntent().getBooleanExtra("is_sign_in", false);
      this.getIntent().getStringExtra("name");
      this.isLogin = this.getIntent().getBooleanExtra("is_login", false);
      this.isUpdate = this.getIntent().getBooleanExtra("is_update", false);
      // Strips the phone provider from the current Firebase user before a new number is verified.
      // Any exception is printed and swallowed so the screen still opens, and the returned task is
      // not awaited.
      try {
         if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            currentUser.unlink("phone");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Expiry display: 300000 ms counted down in 1000 ms ticks. Integer division truncates, so
      // 299500 ms left shows "Code expires in: 299s". It is held in countDown so a successful
      // resend can cancel and restart it from the full five minutes.
      final CountDownTimer countDown = new CountDownTimer(300000L, 1000L) {
         public void onTick(long millisUntilFinished) {
            countdownTextView.setText("Code expires in: " + millisUntilFinished / 1000 + "s");
         }

         public void onFinish() {
            countdownTextView.setText("Verification code expired.");
         }
      };
      countDown.start();
      (new CountDownTimer(60000L, 1000L) {
         public void onTick(long millisUntilFinished) {
            final long secsUntilFinished = millisUntilFinished / 1000;
            resendCodeButton.setOnClickListener(new View.OnClickListener() {
               public final void onClick(View it) {
                  Snackbar snackbar = Snackbar.make(PhoneVerificationActivity.this.findViewById(R.id.main_verify_layout), "Please wait for " + secsUntilFinished + "s before resending OTP.", Snackbar.LENGTH_LONG);
                  snackbar.show();
               }
            });
            resendCodeButton.setText("Resend (" + secsUntilFinished + ')');
            // The button is only dimmed to 0.4 opacity and stays clickable. During the lockout a
            // click shows the wait Snackbar instead of sending a request.
            resendCodeButton.setAlpha(0.4F);
         }

         // When the lockout ends, full opacity is restored and the waiting listener is replaced by
         // the one that actually requests a new code.
         public void onFinish() {
            resendCodeButton.setText("Resend");
            resendCodeButton.setAlpha(1.0F);
            resendCodeButton.setOnClickListener(new View.OnClickListener() {
               public final void onClick(View view) {
                  PhoneVerificationActivity.this.showProgressDialog(true);
                  // An empty stored phone number cannot be sent, so the else branch shows a toast
                  // and closes the screen instead of making a request.
                  if (PhoneVerificationActivity.this.getBenchApplication().getPhoneNumber().length() > 0) {
                     RequestProxy requestProxy = PhoneVerificationActivity.this.getRequestManager().getMRequestProxy();
                     String phoneNumber = PhoneVerificationActivity.this.getBenchApplication().getPhoneNumber();
                     String firebaseInstanceId = PhoneVerificationActivity.this.getBenchApplication().getFirebaseInstanceId();
                     // If the application has no instance id, this throws NullPointerException
                     // inside the click handler before any request is made.
                     Objects.requireNonNull(firebaseInstanceId);
                     requestProxy.sendOtp(phoneNumber, firebaseInstanceId, PhoneVerificationActivity.this.getBenchApplication().getDeviceType(), "ANDROID", new Response.Listener<String>() {
                        public final void onResponse(String response) {
                           try {
                              JSONObject json = new JSONObject(response);
                              String result = json.getString("RESULT");
                              String message = json.getString("MESSAGE");
                              Utilities.debug("Result SENT OTP", "RESULT:" + result);
                              Utilities.debug("Result SENT OTP", "MESSAGE:" + message);
                              // Only RESULT "1" counts as sent; any other value shows the server's
                              // MESSAGE text in a toast and leaves the timers as they are.
                              if (!"1".equals(result)) {
                                 PhoneVerificationActivity.this.hideProgressDialog();
                                 Toast.makeText(PhoneVerificationActivity.this.getAct(), message, Toast.LENGTH_LONG).show();
                              } else {
                                 PhoneVerificationActivity.this.hideProgressDialog();
                                 // cancel followed by start resets the expiry display to 300 s.
                                 // The resend lockout is not restarted, so the button stays
                                 // enabled.
                                 countDown.cancel();
                                 countDown.start();
                                 Snackbar snackbar = Snackbar.make(PhoneVerificationActivity.this.findViewById(R.id.main_verify_layout), "OTP request has been sent.", Snackbar.LENGTH_LONG);
                                 snackbar.show();
                              }
                           } catch (Exception e) {
                              PhoneVerificationActivity.this.hideProgressDialog();
                              e.printStackTrace();
                              Toast.makeText(PhoneVerificationActivity.this.getAct(), PhoneVerificationActivity.this.getString(R.string.check_mobile), Toast.LENGTH_LONG).show();
                           }

                        }
                     }, new Response.ErrorListener() {
                        public final void onErrorResponse(VolleyError it) {
                           PhoneVerificationActivity.this.hideProgressDialog();
                           it.printStackTrace();
                           Toast.makeText(PhoneVerificationActivity.this.getAct(), PhoneVerificationActivity.this.getString(R.string.check_mobile), Toast.LENGTH_LONG).show();
                        }
                     });
                  } else {
                     Toast.makeText(PhoneVerificationActivity.this.getAct(), "Invalid phone number. Please reenter your phone number and try again.", Toast.LENGTH_LONG).show();
                     PhoneVerificationActivity.this.finish();
                  }

               }
            });
         }
      }).start();
      // The PinView is shown without a blinking cursor.
      verificationEditText.setCursorVisible(false);
      verifyCodeButton.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            CharSequence enteredCode = verificationEditText.getText();
            // A null or empty entry makes the click do nothing: no progress dialog, no request and
            // no message.
            if (enteredCode != null && enteredCode.length() != 0) {
               PhoneVerificationActivity.this.showProgressDialog(true);
               Utilities.debug("Result VERIFY OTP", "FID" + PhoneVerificationActivity.this.getBenchApplication().getFirebaseInstanceId());
               Utilities.debug("Result VERIFY OTP", "NUMBER" + PhoneVerificationActivity.this.getBenchApplication().getPhoneNumber());
               Editable otpText = verificationEditText.getText();
               Utilities.debug("Result VERIFY OTP", "OTP" + otpText);
               RequestProxy requestProxy = PhoneVerificationActivity.this.getRequestManager().getMRequestProxy();
               String phoneNumber = PhoneVerificationActivity.this.getBenchApplication().getPhoneNumber();
               String firebaseInstanceId = PhoneVerificationActivity.this.getBenchApplication().getFirebaseInstanceId();
               // Same precondition as the resend path: a null instance id throws before verifyOtp
               // is called.
               Objects.requireNonNull(firebaseInstanceId);
               Editable otp = verificationEditText.getText();
               requestProxy.verifyOtp(phoneNumber, firebaseInstanceId, otp.toString(), new Response.Listener<String>() {
                  public final void onResponse(String response) {
                     try {
                        // The dialog is hidden before the reply is parsed, so every branch below
                        // starts with it closed. The later hide calls repeat this.
                        PhoneVerificationActivity.this.hideProgressDialog();
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("RESULT");
                        String message = json.getString("MESSAGE");
                        Utilities.debug("Result VERIFY OTP", "RESULT:" + result);
                        Utilities.debug("Result VERIFY OTP", "MESSAGE:" + message);
                        // Only RESULT "1" counts as a verified code; any other value, a parse
                        // error or a network error shows "Authentication Failed." and keeps the
                        // screen open for another try.
                        if (result.equals("1")) {
                           // The card holds the application's phone number and instance id with
                           // the "Mobile" tag. Every other string is empty and both numeric
                           // arguments are -1.
                           UserCardInfo new_card = new UserCardInfo("", "", "", "", PhoneVerificationActivity.this.getBenchApplication().getPhoneNumber(), "", -1, -1, "Mobile", "", PhoneVerificationActivity.this.getBenchApplication().getFirebaseInstanceId());
                           PhoneVerificationActivity.this.getBenchApplication().setUserCardInfo(new_card);
                           // In update mode the verified number goes back to the caller with
                           // RESULT_OK, and login is skipped.
                           if (PhoneVerificationActivity.this.isUpdate) {
                              Intent returnIntent = new Intent();
                              // The caller receives the literal URI "ok" as the intent's data,
                              // alongside RESULT_OK.
                              returnIntent.setData(Uri.parse("ok"));
                              PhoneVerificationActivity.this.setResult(RESULT_OK, returnIntent);
                              PhoneVerificationActivity.this.finish();
                           } else {
                              PhoneVerificationActivity.this.callMobileLoginAPI(PhoneVerificationActivity.this.getBenchApplication().getFirebaseInstanceId());
                           }
                        } else {
                           PhoneVerificationActivity.this.hideProgressDialog();
                           Snackbar snackbar = Snackbar.make(PhoneVerificationActivity.this.findViewById(R.id.main_verify_layout), "Authentication Failed.", Snackbar.LENGTH_SHORT);
                           snackbar.show();
                        }
                     } catch (Exception e) {
                        PhoneVerificationActivity.this.hideProgressDialog();
                        e.printStackTrace();
                        Snackbar snackbar = Snackbar.make(PhoneVerificationActivity.this.findViewById(R.id.main_verify_layout), "Authentication Failed.", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                     }
                  }
               }, new Response.ErrorListener() {
                  public final void onErrorResponse(VolleyError it) {
                     PhoneVerificationActivity.this.hideProgressDialog();
                     it.printStackTrace();
                     Snackbar snackbar = Snackbar.make(PhoneVerificationActivity.this.findViewById(R.id.main_verify_layout), "Authentication Failed.", Snackbar.LENGTH_SHORT);
                     snackbar.show();
                  }
               });
            }

         }
      });
   }

   /**
    * Reports the flag set from "is_login"; callMobileLoginAPI reads it through this getter.
    */
   public final boolean isLogin() {
      return this.isLogin;
   }

   public final void setLogin(boolean isLogin) {
      this.isLogin = isLogin;
   }

   public final boolean isUpdate() {
      return this.isUpdate;
   }

   public final void setUpdate(boolean isUpdate) {
      this.isUpdate = isUpdate;
   }

   @NotNull
   public final String getVerificationId() {
      return this.verificationId;
   }

   public final void setVerificationId(@NotNull String verificationId) {
      this.verificationId = verificationId;
   }

   public final int getPHONE_VERIFY_CODE() {
      return this.PHONE_VERIFY_CODE;
   }

   /**
    * Calls the mobile-login endpoint with the stored phone number and uses its reply to route the
    * user. A null fcmToken is sent as an empty string. RESULT "SUCCESS" means the server knows the
    * number. That is the goal when logging in; when signing up it means the account already
    * exists. Any other RESULT means no login: sign-up continues to the form, while login signs out
    * of Firebase and reports the failure.
    */
   public final void callMobileLoginAPI(@Nullable String fcmToken) {
      String token = fcmToken;
      if (fcmToken == null) {
         token = "";
      }

      // Goes through doRequest() rather than the getMRequestProxy() used for the code requests,
      // and sends the fixed platform string "ANDROID" with the device type.
      this.getRequestManager().doRequest().loginWithMobileNumber(this.getBenchApplication().getPhoneNumber(), token, "ANDROID", this.getBenchApplication().getDeviceType(), new Response.Listener<String>() {
         public final void onResponse(String response) {
            PhoneVerificationActivity.this.hideProgressDialog();

            try {
               JSONObject json = new JSONObject(response);
               String result = json.getString("RESULT");
               // ERROR_CODE is read before RESULT is checked, so a reply without it throws
               // JSONException even on success. The catch then only hides the dialog and the
               // screen stays open.
               String errorCode = json.getString("ERROR_CODE");
               String message = json.getString("MESSAGE");
               Utilities.debug("LOGIN SENT", "RESULT" + result + " MESSAGE" + message);
               if (!result.equals("SUCCESS")) {
                  if (!PhoneVerificationActivity.this.isLogin()) {
                     // When signing up, this activity's own intent is replaced and reused to open
                     // the sign-up form. FLAG_ACTIVITY_CLEAR_TOP is added. The early
                     // return keeps this screen on the back stack.
                     PhoneVerificationActivity.this.setIntent(new Intent(PhoneVerificationActivity.this.getAct(), SignUpFormActivity.class));
                     PhoneVerificationActivity.this.getIntent().putExtra("sign_method", "mobile");
                     PhoneVerificationActivity.this.getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     PhoneVerificationActivity.this.startActivity(PhoneVerificationActivity.this.getIntent());
                     return;
                  }

                  // Failed login: sign out of Firebase and show the invalid_login toast. The code
                  // still falls through to finish() below.
                  PhoneVerificationActivity.this.logoutFirebase();
                  Toast.makeText(PhoneVerificationActivity.this.getApplicationContext(), PhoneVerificationActivity.this.getString(R.string.invalid_login), Toast.LENGTH_LONG).show();
                  // Only for ERROR_CODE "00002" is the signed-in Firebase user also deleted. The
                  // deletion runs asynchronously and its outcome does not change the flow.
                  if (errorCode.equals("00002")) {
                     FirebaseUser currentUser = PhoneVerificationActivity.this.getBenchApplication().getMAuth().getCurrentUser();
                     if (currentUser != null) {
                        Task task = currentUser.delete();
                        if (task != null) {
                           task.addOnCompleteListener(PhoneVerificationActivity.this, new OnCompleteListener() {
                              public final void onComplete(Task task) {
                                 task.isSuccessful();
                              }
                           });
                        }
                     }
                  }
               } else {
                  // An existing account during sign-up is reported and the early return skips
                  // finish(), leaving the user on this screen.
                  if (!PhoneVerificationActivity.this.isLogin()) {
                     Toast.makeText(PhoneVerificationActivity.this.getApplicationContext(), "Account already exists. Please proceed to Login instead.", Toast.LENGTH_LONG).show();
                     return;
                  }

                  // The user id comes from DATA.id; a missing DATA object or id throws into the
                  // JSONException handler before any preference is written.
                  String userId = json.getJSONObject("DATA").getString("id");
                  // The email sign-up preference is cleared, and the user id and verified mobile
                  // number are saved before the application's user id is set, so MainActivity
                  // starts with them in place.
                  PrefUtils.INSTANCE.removeSharedPreference(PhoneVerificationActivity.this.getAct(), PrefUtils.Keys.Companion.getEMAIL_SIGNUP());
                  PrefUtils.INSTANCE.setStringPreference(PhoneVerificationActivity.this.getAct(), PrefUtils.Keys.Companion.getUSER_ID(), userId);
                  PrefUtils.INSTANCE.setStringPreference(PhoneVerificationActivity.this.getAct(), PrefUtils.Keys.Companion.getAUTH_MOBILE_NO(), PhoneVerificationActivity.this.getBenchApplication().getPhoneNumber());
                  PhoneVerificationActivity.this.getBenchApplication().setUserID(userId);
                  Intent returnIntent = new Intent(PhoneVerificationActivity.this.getAct(), MainActivity.class);
                  // NEW_TASK together with CLEAR_TASK makes MainActivity the only activity in a
                  // new task, so Back cannot return to the registration screens.
                  returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                  PhoneVerificationActivity.this.startActivity(returnIntent);
               }

               // Reached after a failed login and after a successful login; the two early returns
               // for sign-up bypass it.
               PhoneVerificationActivity.this.finish();
            } catch (JSONException e) {
               PhoneVerificationActivity.this.hideProgressDialog();
               e.printStackTrace();
            }
         }
      }, new Response.ErrorListener() {
         // Network errors are only written to the debug log; no message is shown and the screen is
         // not closed.
         public final void onErrorResponse(VolleyError it) {
            Utilities.debug("volley error", it.toString());
         }
      });
   }
}
