/*
 * Runs the entry screen: it stores a pending push payload, skips to the main screen for a stored
 * member, and otherwise drives login and sign-up. Every way in meets at Firebase: email and
 * password sign in directly, while Google and Facebook first yield a credential, Google's through
 * onActivityResult and Facebook's through the registered callback. Once Firebase has a user, a
 * partial member card is stored on the application and callLoginAPI asks the backend for the
 * member id, which picks MainActivity or the sign-up form. The progress dialog shown for each
 * sign-in stays up until Firebase fails or the backend answers.
 */
package com.ixlenor.bench.Registration.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.ixlenor.bench.Activities.BaseActivity;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.BenchApplication;
import com.ixlenor.bench.Profile.Models.UserCardInfo;
import com.ixlenor.bench.R;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.Utils.Utilities;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The launcher. A stored member goes straight to MainActivity; anyone else logs in with email and
 * password, Google or Facebook, or picks a way to sign up. A Google or Facebook account that the
 * backend does not know yet continues on the sign-up form.
 */
public final class LoginSignupPrefaceActivity extends BaseActivity {
    /**
     * Request code for the Google sign-in intent; Facebook results reach callbackManager instead.
     */
    private static final int RC_SIGN_IN = 123;
    /**
     * Created once per activity and fed every activity result, so Facebook's login result reaches
     * the callback registered in onCreate.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A push opened from the system tray carries its payload here; MainActivity acts on it.
        String benchJson = getIntent().getStringExtra("bench_json");
        // Stored before the member check, so the payload is kept whichever screen opens next.
        if (benchJson != null) {
            PrefUtils.INSTANCE.setStringPreference(this, "notification", benchJson);
        }
        // The id is reloaded from preferences when the process starts, so a returning member skips
        // this screen; finish keeps it off the back stack.
        if (getBenchApplication().getUserID().length() > 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login_signup_preface);
        // One listener serves all six buttons and routes by the clicked view.
        LoginSignupClickListener listener = new LoginSignupClickListener(findViewById(R.id.login_layout), findViewById(R.id.signup_layout),
                findViewById(R.id.input_login_email), findViewById(R.id.input_login_password), findViewById(R.id.button_login), findViewById(R.id.button_signup), this);
        for (int id : new int[]{R.id.button_login, R.id.button_signup, R.id.button_signup_email, R.id.button_signup_mobile, R.id.button_google, R.id.button_facebook}) {
            findViewById(id).setOnClickListener(listener);
        }
        // Only a successful Facebook login continues; its access token becomes a Firebase
        // credential with no Google account, which is what marks the Facebook path.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signInWithCredential(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()), null);
            }

            @Override
            public void onCancel() {
                Utilities.debug("fb sign in", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginSignupPrefaceActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * LOGIN shows the login form, or submits it when it is already shown; SIGN UP shows the
     * sign-up choices. The other buttons start their way in.
     */
    public static void onLoginSignupClick(ConstraintLayout loginLayout, ConstraintLayout signupLayout, EditText emailField, EditText passwordField,
                                          Button loginButton, Button signupButton, LoginSignupPrefaceActivity act, View v) {
        // SIGN UP is checked first; LOGIN's meaning depends on the login form: the first tap only
        // shows it, a tap while it is visible submits it.
        if (v == signupButton) {
            loginLayout.setVisibility(View.GONE);
            signupLayout.setVisibility(View.VISIBLE);
        } else if (v == loginButton && loginLayout.getVisibility() != View.VISIBLE) {
            signupLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        } else if (v == loginButton) {
            act.hideKeyboard(act);
            // The email is trimmed but the password is sent as typed, since spaces may belong to
            // it.
            act.loginWithEmail(emailField.getText().toString().trim(), passwordField.getText().toString());
        } else if (v.getId() == R.id.button_signup_email) {
            act.startActivity(new Intent(act, SignUpFormActivity.class).putExtra("sign_method", "email"));
        } else if (v.getId() == R.id.button_signup_mobile) {
            act.startActivity(new Intent(act, PhoneInputActivity.class));
        } else if (v.getId() == R.id.button_google) {
            // The Google picker's result returns through onActivityResult under RC_SIGN_IN.
            act.startActivityForResult(act.getMGoogleSignInClient().getSignInIntent(), RC_SIGN_IN);
        } else if (v.getId() == R.id.button_facebook) {
            // Facebook's result arrives through the activity result that onActivityResult feeds to
            // callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("email", "public_profile"));
        }
    }

    private void loginWithEmail(String email, String password) {
        // Blank fields are rejected before any network call, with the same message as a wrong
        // password.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, getString(R.string.invalid_login), Toast.LENGTH_LONG).show();
            return;
        }
        showProgressDialog(false);
        BenchApplication app = getBenchApplication();
        // Passing this ties the listener to the activity, so it is dropped if the activity stops
        // before Firebase answers.
        app.getMAuth().signInWithEmailAndPassword(email, password).addOnCompleteListener(this, task -> {
            FirebaseUser user = app.getMAuth().getCurrentUser();
            if (!task.isSuccessful() || user == null) {
                hideProgressDialog();
                Toast.makeText(this, getString(R.string.invalid_login), Toast.LENGTH_LONG).show();
                return;
            }
            // Email members start with only their email, the "Email" method and the Firebase ids,
            // with -1 in both numeric fields.
            app.setUserCardInfo(new UserCardInfo("", "", "", "", "", email, -1, -1, "Email", user.getUid(), app.getFirebaseInstanceId()));
            // A null sign method marks an email login, so a backend miss signs out instead of
            // opening sign-up.
            callLoginAPI(user.getUid(), null);
        });
    }

    /** Signs in to Firebase with a Google (account given) or Facebook credential. */
    private void signInWithCredential(AuthCredential credential, @Nullable GoogleSignInAccount account) {
        showProgressDialog(false);
        BenchApplication app = getBenchApplication();
        app.getMAuth().signInWithCredential(credential).addOnCompleteListener(this, task -> {
            FirebaseUser user = app.getMAuth().getCurrentUser();
            if (!task.isSuccessful() || user == null) {
                hideProgressDialog();
                Toast.makeText(this, getString(R.string.invalid_login), Toast.LENGTH_LONG).show();
                return;
            }
            UserCardInfo info;
            // A Google account gives its name parts directly; Facebook only gives Firebase's
            // display name, split below.
            if (account != null) {
                info = new UserCardInfo(account.getGivenName(), account.getFamilyName(), "", "", "", account.getEmail(), -1, -1, "Google", user.getUid(), app.getFirebaseInstanceId());
            } else {
                String name = user.getDisplayName() == null ? "" : user.getDisplayName().trim();
                // Splits at the last space of the trimmed name: "Ana de la Cruz" gives first name
                // "Ana de la" and last name "Cruz", and a single word becomes the first name with
                // an empty last name.
                int space = name.lastIndexOf(' ');
                info = new UserCardInfo(space < 0 ? name : name.substring(0, space), space < 0 ? "" : name.substring(space + 1), "", "", "", user.getEmail(), -1, -1, "Facebook", user.getUid(), app.getFirebaseInstanceId());
            }
            app.setUserCardInfo(info);
            app.setFirebaseUserID(user.getUid());
            // This lowercase method name is what SignUpFormActivity receives as sign_method when
            // the backend has no account.
            callLoginAPI(user.getUid(), account != null ? "google" : "facebook");
        });
    }

    /**
     * RESULT "SUCCESS" keeps DATA.id and opens MainActivity. Any other RESULT means the backend has
     * no account for this Firebase user: an email login is signed out with the invalid-login
     * message, a Google or Facebook one goes on to the sign-up form (signMethod).
     */
    private void callLoginAPI(String uid, @Nullable String signMethod) {
        BenchApplication app = getBenchApplication();
        getRequestManager().doRequest().login(uid, app.getFirebaseInstanceId(), "ANDROID", app.getDeviceType(), response -> {
            hideProgressDialog();
            try {
                JSONObject json = new JSONObject(response);
                // A reply without RESULT, or without DATA.id on success, throws JSONException and
                // is only logged, leaving this screen open with the dialog already hidden.
                if (json.getString("RESULT").equals("SUCCESS")) {
                    String userId = json.getJSONObject("DATA").getString("id");
                    PrefUtils.INSTANCE.setStringPreference(this, PrefUtils.Keys.Companion.getUSER_ID(), userId);
                    app.setUserID(userId);
                    Intent intent = new Intent(this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity
                    // does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if (signMethod == null) {
                    // An email login with no backend account signs out of every provider and
                    // clears the stored member.
                    logoutFirebase();
                    Toast.makeText(this, getString(R.string.invalid_login), Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(this, SignUpFormActivity.class).putExtra("sign_method", signMethod));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideProgressDialog();
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to Facebook's callback manager first; it reacts only to its own
        // request codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult throws ApiException when Google sign-in failed or was cancelled; that
                // is only logged, and no dialog has been shown yet.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null), account);
            } catch (ApiException e) {
                Utilities.debug("gsign", "signInResult:failed code=" + e.getStatusCode());
            }
        }
    }
}
