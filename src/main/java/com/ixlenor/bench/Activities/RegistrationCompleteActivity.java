/*
 * Shows the last screen of registration. onCreate stores the "provider" extra, and onResume loads
 * the animated background and chooses one of two paths. With provider "Email", it clears the
 * session, signs out of Firebase, shows the email-confirmation text and makes continue go back to
 * LoginSignupPrefaceActivity. Otherwise it calls callLoginAPI with the application's Firebase user
 * ID and instance ID. callLoginAPI parses the JSON reply. On success it shows the user's name and
 * card number, and continue opens BrandSelectionActivity. On refusal or failure it hides the card
 * views, shows a snackbar, and continue finishes the screen.
 */
package com.ixlenor.bench.Activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.ixlenor.bench.BenchApplication;
import com.ixlenor.bench.Profile.Activities.BrandSelectionActivity;
import com.ixlenor.bench.R;
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.Utils.Utilities;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationCompleteActivity extends BaseActivity {
  /**
   * Set from the intent extra in onCreate, as an empty string when absent. onResume compares it
   * with "Email".
   */
  @NotNull
  private String provider = "";
  /**
   * Not assigned anywhere in this class except setBackgroundVideo. Reading it through
   * getBackgroundVideo before then throws.
   */
  public VideoView backgroundVideo;

  /**
   * A null ID or token becomes an empty string before it is sent. The request type comes from the
   * application's card info provider, not from the provider field.
   */
  public final void callLoginAPI(@Nullable String userIDFireBase, @Nullable String refreshedToken) {
    String userIDfb;
    if (userIDFireBase == null) {
      userIDfb = "";
    } else {
      userIDfb = userIDFireBase;
    }

    String token;
    if (refreshedToken == null) {
      token = "";
    } else {
      token = refreshedToken;
    }

    // ignoreCase is false, so only the exact text "Mobile" picks this branch. This branch sends
    // the application's phone number, and userIDfb is not used.
    if (StringsKt.equals(this.getBenchApplication().getUserCardInfo().getProvider(), "Mobile", false)) {
      // Both callbacks run later, when the request completes, and they only change the views and
      // the continue button.
      this.getRequestManager().doRequest().loginWithMobileNumber(this.getBenchApplication().getPhoneNumber(), token, "ANDROID", this.getBenchApplication().getDeviceType(), responseString -> {
        try {
          JSONObject response = new JSONObject(responseString);
          // A reply such as {"RESULT":"SUCCESS","MESSAGE":"ok","DATA":{...}} passes here. If
          // RESULT, MESSAGE or any DATA field read below is missing, a JSONException is thrown and
          // the catch block takes over.
          String result = response.getString("RESULT");
          String res = response.getString("MESSAGE");
          Button continueButton;
          View.OnClickListener listener;
          if (result.equals("SUCCESS")) {
            // The server ID is saved both in preferences and on the application object before the
            // views are filled.
            String userid = response.getJSONObject("DATA").getString("id");
            PrefUtils.INSTANCE.setStringPreference(this.getAct(), PrefUtils.Keys.Companion.getUSER_ID(), userid);
            BenchApplication app = this.getBenchApplication();
            app.setUserID(userid);
            // From here, userid holds the card number, not the ID, and that is what the card text
            // view shows.
            userid = response.getJSONObject("DATA").getString("card_number");
            String fName = response.getJSONObject("DATA").getString("first_name");
            String lName = response.getJSONObject("DATA").getString("last_name");
            // Only the mobile branch saves the phone number under AUTH_MOBILE_NO. The ID-based
            // branch does not.
            PrefUtils.INSTANCE.setStringPreference(this.getAct(),
                PrefUtils.Keys.Companion.getAUTH_MOBILE_NO()
                , this.getBenchApplication().getPhoneNumber());
            ((TextView) this.findViewById(R.id.congratualtions_textview)).setText(("Congratulations \n" + fName + ' ' + lName + '!'));
            TextView cardNumberTextView = (TextView) this.findViewById(R.id.virtual_card_number_textview);
            cardNumberTextView.setText(userid);
            continueButton = (Button) this.findViewById(R.id.button_continue);
            listener = it -> {
              Intent intent = new Intent(this.getAct(), BrandSelectionActivity.class);
              // Clearing the task means back cannot return to registration after moving on to
              // brand selection.
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
              this.startActivity(intent);
            };
          } else {
            ((TextView) this.findViewById(R.id.your_vritual_textview)).setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.virtual_card_number_textview)).setVisibility(View.GONE);
            // On refusal, the server's MESSAGE text is shown as is, and the card views are hidden.
            Snackbar.make(((RelativeLayout) this.findViewById(R.id.registration_complete_relative_layout)).getRootView(), res, Snackbar.LENGTH_LONG).show();
            continueButton = (Button) this.findViewById(R.id.button_continue);
            listener = it -> this.finish();
          }

          // Until a reply arrives, this code sets no listener on continue. After that, each branch
          // sets exactly one.
          continueButton.setOnClickListener(listener);
        } catch (JSONException e) {
          // The views are changed only when the text view is found in the current layout.
          if (((TextView) this.findViewById(R.id.your_vritual_textview)) != null) {
            ((TextView) this.findViewById(R.id.your_vritual_textview)).setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.virtual_card_number_textview)).setVisibility(View.GONE);
            Snackbar.make(((RelativeLayout) this.findViewById(R.id.registration_complete_relative_layout)).getRootView(), this.getString(R.string.unknown_error_reg), Snackbar.LENGTH_LONG).show();
            Utilities.debug("volley error", ((TextView) this.findViewById(R.id.your_vritual_textview)).toString());
            ((Button) this.findViewById(R.id.button_continue)).setOnClickListener(it -> this.finish());
          }

          // The stack trace is printed whether or not the views were updated.
          e.printStackTrace();
        }
      }, (error) -> {
        // A request error shows the network_error string instead of a server message, and continue
        // then just closes the screen.
        if (((TextView) this.findViewById(R.id.your_vritual_textview)) != null) {
          ((TextView) this.findViewById(R.id.your_vritual_textview)).setVisibility(View.GONE);
          ((TextView) this.findViewById(R.id.virtual_card_number_textview)).setVisibility(View.GONE);
          Snackbar.make(((RelativeLayout) this.findViewById(R.id.registration_complete_relative_layout)).getRootView(), this.getString(R.string.network_error), Snackbar.LENGTH_LONG).show();
          Utilities.debug("volley error", ((TextView) this.findViewById(R.id.your_vritual_textview)).toString());
          ((Button) this.findViewById(R.id.button_continue)).setOnClickListener(it -> this.finish());
        }

      });
    } else {
      // The ID-based login sends the Firebase user ID, which is an empty string if it was null.
      this.getRequestManager().doRequest().login(userIDfb, token, "ANDROID", this.getBenchApplication().getDeviceType(), responseString -> {
        try {
          JSONObject response = new JSONObject(responseString);
          String result = response.getString("RESULT");
          String res = response.getString("MESSAGE");
          Button continueButton;
          View.OnClickListener listener;
          if (result.equals("SUCCESS")) {
            String userid = response.getJSONObject("DATA").getString("id");
            PrefUtils.INSTANCE.setStringPreference(this.getAct(), PrefUtils.Keys.Companion.getUSER_ID(), userid);
            BenchApplication app = this.getBenchApplication();
            app.setUserID(userid);
            // As in the mobile branch, userid now holds the card number for display.
            userid = response.getJSONObject("DATA").getString("card_number");
            String fName = response.getJSONObject("DATA").getString("first_name");
            String lName = response.getJSONObject("DATA").getString("last_name");
            ((TextView) this.findViewById(R.id.congratualtions_textview)).setText(("Congratulations \n" + fName + ' ' + lName + '!'));
            TextView cardNumberTextView = (TextView) this.findViewById(R.id.virtual_card_number_textview);
            cardNumberTextView.setText(userid);
            continueButton = (Button) this.findViewById(R.id.button_continue);
            listener = it -> {
              Intent intent = new Intent(this.getAct(), BrandSelectionActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
              this.startActivity(intent);
            };
          } else {
            ((TextView) this.findViewById(R.id.your_vritual_textview)).setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.virtual_card_number_textview)).setVisibility(View.GONE);
            Snackbar.make(((RelativeLayout) this.findViewById(R.id.registration_complete_relative_layout)).getRootView(), res, Snackbar.LENGTH_LONG).show();
            continueButton = (Button) this.findViewById(R.id.button_continue);
            listener = it -> this.finish();
          }

          continueButton.setOnClickListener(listener);
        } catch (JSONException e) {
          // A malformed reply shows unknown_error_reg instead of the server's message.
          if (((TextView) this.findViewById(R.id.your_vritual_textview)) != null) {
            ((TextView) this.findViewById(R.id.your_vritual_textview)).setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.virtual_card_number_textview)).setVisibility(View.GONE);
            Snackbar.make(((RelativeLayout) this.findViewById(R.id.registration_complete_relative_layout)).getRootView(), this.getString(R.string.unknown_error_reg), Snackbar.LENGTH_LONG).show();
            Utilities.debug("volley error", ((TextView) this.findViewById(R.id.your_vritual_textview)).toString());
            ((Button) this.findViewById(R.id.button_continue)).setOnClickListener(it -> this.finish());
          }

          e.printStackTrace();
        }
      }, (error) -> {
        if (((TextView) this.findViewById(R.id.your_vritual_textview)) != null) {
          ((TextView) this.findViewById(R.id.your_vritual_textview)).setVisibility(View.GONE);
          ((TextView) this.findViewById(R.id.virtual_card_number_textview)).setVisibility(View.GONE);
          Snackbar.make(((RelativeLayout) this.findViewById(R.id.registration_complete_relative_layout)).getRootView(), this.getString(R.string.network_error), Snackbar.LENGTH_LONG).show();
          Utilities.debug("volley error", ((TextView) this.findViewById(R.id.your_vritual_textview)).toString());
          ((Button) this.findViewById(R.id.button_continue)).setOnClickListener(it -> this.finish());
        }

      });
    }
  }

  /**
   * The check turns an unset field into an uninitialized-property exception rather than returning
   * null.
   */
  @NotNull
  public final VideoView getBackgroundVideo() {
    VideoView video = this.backgroundVideo;
    if (video == null) {
      Intrinsics.throwUninitializedPropertyAccessException("backgroundVideo");
    }

    return video;
  }

  @NotNull
  public final String getProvider() {
    return this.provider;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_registration_complete);
    // A missing extra is treated like any non-"Email" provider, so onResume calls the login API.
    String providerExtra = this.getIntent().getStringExtra("provider");
    if (providerExtra == null) {
      providerExtra = "";
    }

    this.provider = providerExtra;
    Display display = this.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;
    int height = size.y;
    new RelativeLayout.LayoutParams(width, height);
    // Forces this text view to be drawn in a software layer instead of with hardware acceleration.
    View embossBrandView = this.findViewById(R.id.emboss_brand_textview);
    ((TextView) embossBrandView).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume. DiskCacheStrategy.DATA caches the unprocessed GIF data so later loads
    // can skip decoding the raw resource again.
    Glide.with(this.getApplicationContext()).asGif().load(R.raw.bench_active).apply((new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.DATA)).into((ImageView) this.findViewById(R.id.background_gifview));
    // Case-sensitive: only the exact text "Email" takes this path.
    if (this.provider.equals("Email")) {
      // Clearing app data and signing out here means the user must log in again through the
      // preface screen.
      this.getBenchApplication().clearDataonLogout();
      FirebaseAuth.getInstance().signOut();
      ((TextView) this.findViewById(R.id.your_vritual_textview)).setVisibility(View.GONE);
      ((TextView) this.findViewById(R.id.virtual_card_number_textview)).setVisibility(View.GONE);
      TextView regCompleteTextView = (TextView) this.findViewById(R.id.reg_complete_textview1);
      regCompleteTextView.setText(this.getString(R.string.email_reg_1));
      regCompleteTextView = (TextView) this.findViewById(R.id.reg_complete_textview2);
      regCompleteTextView.setText(this.getString(R.string.email_reg_2));
      ((Button) this.findViewById(R.id.button_continue)).setOnClickListener(it -> {
        // The stored user ID is removed only when continue is tapped, not when the screen opens.
        PrefUtils.INSTANCE.removeSharedPreference(this.getAct(),
            PrefUtils.Keys.Companion.getUSER_ID());
        Intent intent = new Intent(this.getAct(), LoginSignupPrefaceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.startActivity(intent);
      });
    } else {
      // Runs on every resume, so coming back to this screen sends the login request again and
      // resets the continue listener.
      this.callLoginAPI(this.getBenchApplication().getFirebaseUserID(), this.getBenchApplication().getFirebaseInstanceId());
    }

  }

  /**
   * Null is rejected with an exception, so the field never holds null once it has been set.
   */
  public final void setBackgroundVideo(@NotNull VideoView backgroundVideo) {
    Intrinsics.checkNotNullParameter(backgroundVideo, "<set-?>");
    this.backgroundVideo = backgroundVideo;
  }

  /**
   * Replacing the provider here affects only later resumes, because onResume reads it.
   */
  public final void setProvider(@NotNull String provider) {
    Intrinsics.checkNotNullParameter(provider, "<set-?>");
    this.provider = provider;
  }
}
