/*
 * Shared base for the app's fragments that runs account flows: re-entering a password to
 * re-authenticate with Firebase, linking Google and Facebook credentials to the signed-in Firebase
 * user, logging in against the app's backend, refreshing cached user data, and showing the terms
 * and privacy policy in full-screen web dialogs. onActivityCreated must run first, because it
 * fills the lateinit host activity and application references that every other method uses. Each
 * dialog method replaces the shared dialogBuilder and dialogView, and callLoginAPI later reads
 * dialogView to anchor its error message. Backend calls go through the host activity's request
 * manager, and their callbacks parse JSON replies.
 */
package com.ixlenor.bench.Fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.android.volley.VolleyError
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.ixlenor.bench.Activities.BaseActivity
import com.ixlenor.bench.Activities.MainActivity
import com.ixlenor.bench.BenchApplication
import com.ixlenor.bench.LifestyleCard.Parser.UserDataParser
import com.ixlenor.bench.Profile.Fragments.ProfileFragment
import com.ixlenor.bench.R
import com.ixlenor.bench.Utils.PrefUtils
import com.ixlenor.bench.Utils.Utilities.debug

import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

open class BaseFragment : Fragment() {
    /**
     * Holds whichever dialog was built last; onActivityCreated gives it a full-screen placeholder,
     * and openLoginDialog, showTerms and showPrivacyPolicy each overwrite it, so dismiss() in a
     * close button reaches only the newest one.
     */
    lateinit var dialogBuilder: AlertDialog
    lateinit var baseAct: BaseActivity
    lateinit var benchApp: BenchApplication
    /**
     * Content of the latest dialog; it stays uninitialized until a dialog method runs, which is
     * why callLoginAPI checks it with isInitialized before use.
     */
    lateinit var dialogView: View

    /**
     * Read only by callLoginAPI, where it chooses between the sign-up branches and the login
     * branches.
     */
    val isSignUp = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast throws ClassCastException if this fragment is hosted by an activity that is not
        // a BaseActivity.
        baseAct = (activity as BaseActivity)
        benchApp = baseAct.benchApplication

        dialogBuilder = AlertDialog.Builder(baseAct, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create()
    }

    /**
     * Shows a password prompt and, once the typed password re-authenticates the current Firebase
     * user, runs the given action.
     */
    fun openLoginDialog(run: Runnable) {
        dialogView =
            LayoutInflater.from(baseAct).inflate(R.layout.dialog_password_prompt, null)

        dialogBuilder = AlertDialog.Builder(baseAct).create()

        dialogBuilder.setView(dialogView, 0, 0, 0, 0)

        dialogBuilder.show()
        // The dialog window exists only after show(), so the transparent background and dimming
        // flag are applied afterward.
        dialogBuilder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogBuilder.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val password_prompt_edittext =
            dialogView.findViewById<EditText>(R.id.password_prompt_edittext)
        val submit_password_prompt_button = dialogView.findViewById<View>(
            R.id.submit_password_prompt_button
        ) as Button
        submit_password_prompt_button.setOnClickListener(View.OnClickListener {
            baseAct.showProgressDialog(false)
            // The !! requires a signed-in Firebase user; a user with no email produces the string
            // "null" as the credential's email.
            val firebaseUser: FirebaseUser = FirebaseAuth.getInstance().getCurrentUser()!!
            val credential: AuthCredential = EmailAuthProvider
                .getCredential(
                    firebaseUser.email.toString(),
                    password_prompt_edittext.text.toString()
                )

            // Prompt the user to re-provide their sign-in credentials
            FirebaseAuth.getInstance().currentUser?.reauthenticate(credential)
                ?.addOnCompleteListener(baseAct) { task ->
                    baseAct.hideProgressDialog()

                    // Only a successful re-authentication runs the caller's action; any failure
                    // shows a toast, and an invalid or removed account also gets a snackbar over
                    // the dialog.
                    if (task.isSuccessful()) {
                        run.run()
                    } else {
                        debug("Fail", "signInWithEmail:failure" + task.exception)
                        Toast.makeText(
                            baseAct, "Authentication failed.",
                            Toast.LENGTH_SHORT
                        ).show()
                        if (task.exception is FirebaseAuthInvalidUserException) Snackbar.make(
                            dialogView.rootView,
                            getString(R.string.invalid_login),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }
        })
    }

    val RC_BARCODE_CAPTURE = 9001
    /**
     * Links a Google ID token to the current Firebase user; with no signed-in user the safe call
     * skips the request and no toast appears.
     */
    fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        debug("Fireauth google", "firebaseAuthWithGoogle")

        val credential: AuthCredential = GoogleAuthProvider.getCredential(acct.idToken, null)
        benchApp.mAuth.currentUser?.linkWithCredential(credential)
            ?.addOnCompleteListener(baseAct) { task ->
                val message: String
                if (task.isSuccessful) {
                    debug("Profile link", "linkWithCredential:success")
                    message = "Google linked to your account"
                } else {
                    debug("Profile link", "linkWithCredential:failure" + task.exception)
                    message = "Please use a different Google account."
                }
                Toast.makeText(
                    baseAct, message,
                    Toast.LENGTH_LONG
                ).show()
            }
    }


    /**
     * Matches an empty string or a plus sign followed only by digits, so "+919876543210" passes
     * while "9876543210" does not.
     */
    private val MOBILENUMBER: Pattern = Pattern.compile("(\\+[0-9]*)?")

    fun getMOBILENUMBER(): Pattern? {
        return MOBILENUMBER
    }

    /**
     * Links a Facebook token to the current Firebase user; the success, complete, failure and
     * cancel listeners are all attached to the same linking task.
     */
    fun handleFacebookAccessToken(token: AccessToken) {
        val credential: AuthCredential = FacebookAuthProvider.getCredential(token.getToken())
        benchApp.mAuth.currentUser?.linkWithCredential(credential)
            ?.addOnSuccessListener {
                debug("succ", "zucc")
            }?.addOnCompleteListener(baseAct) { task ->
                debug("Profile link", "linkWithCredential:success")
                if (task.isSuccessful) {
                    // Smart cast: only when the concrete fragment is a ProfileFragment are its
                    // link views hidden.
                    if (this is ProfileFragment) {
                        hideLinkFBGoogleViews(true)
                    }
                    Toast.makeText(
                        baseAct, "Facebook linked to your account.", Toast.LENGTH_LONG
                    ).show()
                } else {
                    debug("Profile link", "linkWithCredential:failure" + task.exception)
                    Toast.makeText(
                        baseAct,
                        "Please use a different Facebook account",
                        Toast.LENGTH_LONG
                    ).show()
                    // On a failed link the Facebook login session is cleared, so the next attempt
                    // starts a fresh Facebook login.
                    LoginManager.getInstance().logOut()
                }
            }?.addOnFailureListener { exception ->
                debug("except", "" + exception.localizedMessage)
            }?.addOnCanceledListener {
                debug("kyanc", "cell")
            }
    }

    fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when Google sign-in failed, so only a successful
            // result reaches the Firebase linking step.
            val account: GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            // Signed in successfully, show authenticated UI.
            firebaseAuthWithGoogle(account!!)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            debug("gsign", "signInResult:failed code=" + e.statusCode)
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = activity.getCurrentFocus()
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        // HIDE_IMPLICIT_ONLY leaves a keyboard the user opened explicitly; a freshly created,
        // unattached View has a null token, in which case nothing is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    fun String.isMobileNo(function: () -> Unit): Boolean {
        // Needs at least ten characters and a full match of MOBILENUMBER, so a number must start
        // with a plus sign; the function parameter is not called.
        if (this.length > 0 && this.length >= 10 && MOBILENUMBER.matcher(this).matches()
        )
            return true
        else {
            return false
        }
    }

    fun String.isValidEmail(function: () -> Unit): Boolean {
        // Empty input fails at once; otherwise the whole string must match Android's email address
        // pattern.
        return this.length > 0 && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }

    /**
     * Opens a full-screen dialog with a web view and fills it with the terms-of-use HTML fetched
     * from the backend.
     */
    fun showTerms() {

        dialogView =
            LayoutInflater.from(baseAct).inflate(R.layout.dialog_terms_privacy_policy, null)

        dialogBuilder = AlertDialog.Builder(baseAct, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create()

        dialogBuilder.setView(dialogView, 0, 0, 0, 0)

        dialogBuilder.setCancelable(true)
        // Back press closes the dialog, but touches outside it do not; the close button dismisses
        // it explicitly.
        dialogBuilder.setCanceledOnTouchOutside(false)

        val close_button = dialogView.findViewById<View>(R.id.close_button) as ImageButton
        close_button.setOnClickListener { v: View? ->
            dialogBuilder.dismiss()
        }

        val progressBarWV = dialogView.findViewById<ProgressBar>(R.id.progressBarWV)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialogBuilder.window!!.attributes)
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimationSlideRight
        // The layout params are copied from the window, widened to full screen with a slide
        // animation, and written back once the dialog is showing.
        dialogBuilder.show()
        dialogBuilder.window!!.attributes = lp
        val mWebView = dialogView.findViewById<WebView>(R.id.webview_terms)
        // JavaScript and wide viewport with overview mode let the fetched HTML run its scripts and
        // fit the screen width.
        mWebView.getSettings().setJavaScriptEnabled(true)
        mWebView.getSettings().setUseWideViewPort(true)
        mWebView.getSettings().setLoadWithOverviewMode(true)
        baseAct.requestManager.doRequest().getTERMS({ response: String ->
            try {
                // The spinner is hidden as soon as any reply arrives, even if it later fails to
                // parse.
                progressBarWV.visibility = View.GONE
                val jsonObject = JSONObject(response)
                if ((jsonObject.getString("MESSAGE") == "SUCCESS")) {
                    debug("response", response)
                    var s = ""
                    // DATA is expected to hold both documents: if entry 0 has key TERMS_OF_USE its
                    // longtext is shown, otherwise entry 1's longtext is used without checking its
                    // key.
                    if ((jsonObject.getJSONArray("DATA").getJSONObject(0)
                            .getString("key") == "TERMS_OF_USE")
                    ) s =
                        jsonObject.getJSONArray("DATA").getJSONObject(0).getString("longtext")
                    else s = jsonObject.getJSONArray("DATA").getJSONObject(1)
                        .getString("longtext")
                    mWebView.loadDataWithBaseURL("", s, "text/html", "UTF-8", "")
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }) { error: VolleyError ->
            progressBarWV.visibility = View.GONE
            debug("error", error.toString())
        }
    }

    /**
     * Same flow as showTerms, but the dialog title is set to Privacy Policy and the entry keyed
     * PRIVACY_POLICY is chosen.
     */
    fun showPrivacyPolicy() {

        dialogView =
            LayoutInflater.from(baseAct).inflate(R.layout.dialog_terms_privacy_policy, null)

        dialogBuilder = AlertDialog.Builder(baseAct, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create()

        dialogBuilder.setView(dialogView, 0, 0, 0, 0)

        dialogBuilder.setCancelable(true)
        dialogBuilder.setCanceledOnTouchOutside(false)

        val close_button = dialogView.findViewById<View>(R.id.close_button) as ImageButton
        close_button.setOnClickListener { v: View? ->
            dialogBuilder.dismiss()
        }

        val progressBarWV = dialogView.findViewById<ProgressBar>(R.id.progressBarWV)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialogBuilder.window!!.attributes)
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimationSlideRight
        dialogBuilder.show()
        dialogBuilder.window!!.attributes = lp
        dialogView.findViewById<TextView>(R.id.dialog_title).text = "Privacy Policy"
        val mWebView = dialogView.findViewById<WebView>(R.id.webview_terms)
        mWebView.getSettings().setJavaScriptEnabled(true)
        mWebView.getSettings().setUseWideViewPort(true)
        mWebView.getSettings().setLoadWithOverviewMode(true)
        baseAct.requestManager.doRequest().getPrivacyPolicy({ response: String ->
            try {
                progressBarWV.visibility = View.GONE

                val jsonObject = JSONObject(response)
                if ((jsonObject.getString("MESSAGE") == "SUCCESS")) {
                    debug("response", response)
                    var s = ""
                    // With DATA like [{key: TERMS_OF_USE}, {key: PRIVACY_POLICY}], entry 0 fails
                    // the check and entry 1's longtext is loaded.
                    if ((jsonObject.getJSONArray("DATA").getJSONObject(0)
                            .getString("key") == "PRIVACY_POLICY")
                    ) {
                        s =
                            jsonObject.getJSONArray("DATA").getJSONObject(0).getString("longtext")
                    } else {
                        s = jsonObject.getJSONArray("DATA").getJSONObject(1)
                            .getString("longtext")
                    }
                    mWebView.loadDataWithBaseURL(
                        "",
                        s,
                        "text/html",
                        "UTF-8",
                        ""
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }) { error: VolleyError ->
            progressBarWV.visibility = View.GONE
            debug("error", error.toString())
        }
    }

    /**
     * Logs in with the Firebase and Facebook-side ids and, on a RESULT of SUCCESS, either rejects
     * a duplicate sign-up or stores the user id and opens MainActivity.
     */
    fun callLoginAPI(uid: String, fid: String, runnable: Runnable?) {
        baseAct.requestManager.doRequest().login(
            uid, fid, "ANDROID", benchApp.deviceType,
            { response: String ->
                baseAct.hideProgressDialog()

                try {
                    val jsonObject = JSONObject(response)
                    val result = jsonObject.getString("RESULT")
                    if ((result == "SUCCESS")) {
                        if (isSignUp) {
                            Toast.makeText(
                                baseAct,
                                getString(R.string.account_exists),
                                Toast.LENGTH_LONG
                            ).show()
                            // For a sign-up on an existing account, every session is ended:
                            // Firebase, Google access, Facebook and the app's cached data.
                            FirebaseAuth.getInstance().signOut()
                            baseAct.mGoogleSignInClient?.revokeAccess()
                                ?.addOnCompleteListener(baseAct) { task: Task<*>? -> }
                            LoginManager.getInstance().logOut()
                            benchApp.clearDataonLogout()
                        } else {
                            // The backend id is saved both in preferences, so it survives
                            // restarts, and on the application object for immediate use.
                            val userId = jsonObject.getJSONObject("DATA").getString("id")
                            PrefUtils.setStringPreference(
                                baseAct,
                                PrefUtils.Keys.USER_ID, userId
                            )
                            benchApp.userID = userId
                            val intent = Intent(
                                baseAct,
                                MainActivity::class.java
                            )
                            // NEW_TASK with CLEAR_TASK removes the current back stack, so back
                            // from MainActivity cannot return to the login screens.
                            intent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
                            startActivity(intent)
                        }
                    } else {
                        // A non-SUCCESS reply continues a sign-up through the caller's runnable,
                        // while a login signs out of Firebase and shows the invalid-login message.
                        if (isSignUp) {
                            runnable?.run()
                        } else {
                            baseAct.logoutFirebase()
                            // The open dialog's window shows the message, or the fragment's
                            // own view when no dialog was built in this fragment.
                            Snackbar.make(
                                if (::dialogView.isInitialized) dialogView.rootView else requireView(),
                                getString(R.string.invalid_login),
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                    }
                } catch (exception: JSONException) {
                    // Only JSONException is caught here, covering a missing RESULT, DATA or id
                    // field.
                    baseAct.hideProgressDialog()
                    exception.printStackTrace()
                }
            }, { error: VolleyError ->
                baseAct.hideProgressDialog()
                debug("volley error", error.toString())
            })
    }

    /**
     * Fetches the user's profile, stores the parsed data on the application and then runs the
     * caller's action.
     */
    fun updateUserDataandRun(runnable: Runnable) {
        baseAct.requestManager.doRequest().getUserData(
            benchApp.userID, benchApp.firebaseInstanceId,
            { response: String ->
                try {
                    baseAct.hideProgressDialog()
                    val jsonObject = JSONObject(response)
                    val result = jsonObject.getString("RESULT")
                    // Any RESULT other than ERROR counts as success; on ERROR the runnable is not
                    // run and nothing is shown.
                    if ((result != "ERROR")) {
                        val parser = UserDataParser(
                            jsonObject.getString("DATA"),
                            baseAct
                        )
                        benchApp.userData = (parser.parse())
                        // Defaults are applied after assignment, so the runnable sees userData
                        // with its missing fields already filled.
                        benchApp.setNullstoDefault()
                        runnable.run()
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }, { error: VolleyError ->
                baseAct.hideProgressDialog()
                error.printStackTrace()
            })
    }
}
