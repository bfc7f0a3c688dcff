/*
 * Exercises Google and Facebook sign-in from the login/sign-up preface, using fake device accounts
 * set through GoogleSignIn.setDeviceAccount and LoginManager.setDeviceAccount. signIn is the
 * shared driver. It rebuilds the preface on every call, clicks a provider button and feeds the
 * captured for-result intent back as the answer. It then returns whatever the preface started
 * next, or null. A new Google or Facebook account is expected to reach a prefilled
 * SignUpFormActivity, and a registered Google account reaches MainActivity on its next sign-in. A
 * missing, cancelled or conflicting account keeps the user on the preface.
 */
package com.ixlenor.bench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Activities.RegistrationCompleteActivity;
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity;
import com.ixlenor.bench.Registration.Activities.SignUpFormActivity;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.server.BackendServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: Google and Facebook sign-in from the preface, to the sign-up form or MainActivity. */
public class SocialSignInTest extends BenchTestBase {
    /**
     * Holds the preface built by the latest signIn call; each call replaces it.
     */
    private LoginSignupPrefaceActivity preface;

    /** Taps Google or Facebook on the preface, hands back the sign-in screen's answer, waits until its progress dialog is gone. */
    private Intent signIn(int button, int resultCode) {
        preface = Robolectric.buildActivity(LoginSignupPrefaceActivity.class).setup().get();
        preface.findViewById(button).performClick();
        ShadowActivity.IntentForResult r = shadowOf(preface).getNextStartedActivityForResult();
        // The same launch is also queued as a plain started activity; popping it here means the
        // final call returns only what the preface starts after receiving the result.
        shadowOf(preface).getNextStartedActivity();
        // receiveResult matches the pending request by its intent, and the same intent doubles as
        // the result data.
        shadowOf(preface).receiveResult(r.intent, resultCode, r.intent);
        // Passes once no dialog exists or the latest one has closed, so the sign-in round trip has
        // finished before the next started activity is read.
        until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // Null when the preface started nothing, which the failure cases assert.
        return shadowOf(preface).getNextStartedActivity();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void googleWithoutAccountSignsUpOnFilledFormThenLogsInToMain() {
        GoogleSignIn.setDeviceAccount("g-501", "lea.google@example.com", "Lea", "Gomez");
        Intent next = signIn(R.id.button_google, Activity.RESULT_OK);
        assertEquals("google", next.getStringExtra("sign_method"));
        SignUpFormActivity form = Robolectric.buildActivity(SignUpFormActivity.class, next).setup().get();
        // First name, last name and email are joined with spaces so one assertion checks all three
        // prefilled fields against the device account.
        assertEquals("Lea Gomez lea.google@example.com", text(form, R.id.input_first_name) + " " + text(form, R.id.input_last_name) + " " + text(form, R.id.input_email));
        ((EditText) form.findViewById(R.id.input_mobile)).setText("9175550101");
        form.findViewById(R.id.accept_terms_and_conditions).performClick();
        form.findViewById(R.id.button_submit).performClick();
        // Submission counts as finished once the form has queued its next activity.
        until(() -> shadowOf(form).peekNextStartedActivity() != null);
        // The member record is read back from the fake backend by the Firebase uid, and its
        // provider, card number and id are used in the checks that follow.
        JsonObject member = BackendServer.member(app.getMAuth().getCurrentUser().getUid());
        assertEquals("Google", member.get("provider").getAsString());

        RegistrationCompleteActivity done = Robolectric.buildActivity(RegistrationCompleteActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // The card number is filled in later, so the view is polled until non-empty before
        // comparing it with the backend record.
        until(() -> !text(done, R.id.virtual_card_number_textview).isEmpty());
        assertEquals(member.get("card_number").getAsString(), text(done, R.id.virtual_card_number_textview));

        // Logging out first means the second Google sign-in starts signed out, so landing on
        // MainActivity shows the account registered above is found by its Google identity.
        done.logoutFirebase();
        next = signIn(R.id.button_google, Activity.RESULT_OK);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(member.get("id").getAsString(), PrefUtils.getStringPreference(app, PrefUtils.Keys.USER_ID, ""));
    }

    @Test
    public void facebookWithoutAccountOpensFormWithNameSplitAtLastSpace() {
        // "Lea Marie Cruz" has three words; the expected split puts everything before the last
        // space in the first name ("Lea Marie") and only "Cruz" in the last name.
        LoginManager.setDeviceAccount("fb-lea-77", "Lea Marie Cruz", "lea.fb@example.com");
        Intent next = signIn(R.id.button_facebook, Activity.RESULT_OK);
        assertEquals("facebook", next.getStringExtra("sign_method"));
        SignUpFormActivity form = Robolectric.buildActivity(SignUpFormActivity.class, next).setup().get();
        assertEquals("Lea Marie|Cruz|lea.fb@example.com", text(form, R.id.input_first_name) + "|" + text(form, R.id.input_last_name) + "|" + text(form, R.id.input_email));
    }

    @Test
    public void failedOrCancelledSignInStaysOnPreface() {
        // An all-null Google account with an OK result must still start nothing.
        GoogleSignIn.setDeviceAccount(null, null, null, null);
        assertNull(signIn(R.id.button_google, Activity.RESULT_OK));
        LoginManager.setDeviceAccount("fb-ana-78", "Ana Reyes", "ana.taken@example.com");
        // A cancelled result must start nothing and, per the next assertion, show no toast either.
        assertNull(signIn(R.id.button_facebook, Activity.RESULT_CANCELED));
        assertNull(ShadowToast.getLatestToast());

        LoginManager.setDeviceAccount(null, null, null);
        assertNull(signIn(R.id.button_facebook, Activity.RESULT_OK));
        assertEquals("No Facebook account signed in on this device.", ShadowToast.getTextOfLatestToast());

        // A password account is created with the email Facebook will report and then signed out.
        // The Facebook sign-in below meets an email already in use and must show invalid_login and
        // leave the user id empty.
        Task<?> taken = app.getMAuth().createUserWithEmailAndPassword("ana.taken@example.com", "secret12");
        until(taken::isComplete);
        app.getMAuth().signOut();
        LoginManager.setDeviceAccount("fb-ana-78", "Ana Reyes", "ana.taken@example.com");
        assertNull(signIn(R.id.button_facebook, Activity.RESULT_OK));
        assertEquals(app.getString(R.string.invalid_login), ShadowToast.getTextOfLatestToast());
        assertEquals("", app.getUserID());
    }
}
