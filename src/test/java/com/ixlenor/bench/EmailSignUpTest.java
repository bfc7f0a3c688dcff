/*
 * submit fills the six text fields and the terms box of SignUpFormActivity, opened with
 * sign_method "email", and clicks submit. signUp also waits for the next started activity and
 * returns that intent, so other test classes can create accounts with it. The tests check the
 * backend member record, the verification mail in FirebaseAuth.outbox, the validator toasts, the
 * province and city pickers, and the gender spinner's date picker.
 */
package com.ixlenor.bench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.ixlenor.bench.Activities.RegistrationCompleteActivity;
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity;
import com.ixlenor.bench.Registration.Activities.SignUpFormActivity;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.server.BackendServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: sign-up by email on SignUpFormActivity. */
public class EmailSignUpTest extends BenchTestBase {
    /** Fills and submits the email sign-up form (null fields stay empty); answers the form. */
    static Activity submit(String first, String email, String password, String confirm, String mobile, boolean terms) {
        // A fresh form is opened on each call, so repeated submits never see earlier input.
        return submit(form(), first, email, password, confirm, mobile, terms);
    }

    private static Activity form() {
        return Robolectric.buildActivity(SignUpFormActivity.class, new Intent().putExtra("sign_method", "email")).setup().get();
    }

    private static Activity submit(Activity act, String first, String email, String password, String confirm, String mobile, boolean terms) {
        int[] ids = {R.id.input_first_name, R.id.input_last_name, R.id.input_email, R.id.input_password, R.id.input_confirm_password, R.id.input_mobile};
        // The last name is "Tester" whenever a first name is given. A null first name leaves both
        // empty, and setText(null) shows empty text.
        String[] values = {first, first == null ? null : "Tester", email, password, confirm, mobile};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) act.findViewById(ids[i])).setText(values[i]);
        }
        ((CheckBox) act.findViewById(R.id.accept_terms_and_conditions)).setChecked(terms);
        // The method returns right after the click. Validator toasts are read at once by the
        // tests, while server results need until.
        act.findViewById(R.id.button_submit).performClick();
        return act;
    }

    /** A complete email sign-up: answers the started RegistrationCompleteActivity intent. */
    static Intent signUp(String email, String password, String mobile) {
        Activity act = submit("Cara", email, password, password, mobile, true);
        until(() -> shadowOf(act).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be taken
        // only once.
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void emailSignUpCreatesAccountSendsVerificationAndReturnsToLogin() {
        // A referral code stored before sign-up, as an invite link stores it, shows up as
        // referred_by 1 on the new member.
        PrefUtils.setStringPreference(app, PrefUtils.Keys.REFERRAL_CODE, "ANA7Q2KD");
        Intent done = signUp("cara.signup@example.com", "secret12", "9170000001");
        assertEquals(RegistrationCompleteActivity.class.getName(), done.getComponent().getClassName());
        JsonObject member = BackendServer.member("cara.signup@example.com");
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), member.get("uid").getAsString());
        assertEquals("Email", member.get("provider").getAsString());
        assertEquals(1, member.get("referred_by").getAsInt());
        // The first mail after sign-up is a verifyEmail link sent to the new address.
        assertEquals("cara.signup@example.com", FirebaseAuth.outbox.get(0).first);
        assertEquals("verifyEmail", FirebaseAuth.outbox.get(0).second.getQueryParameter("mode"));

        Activity complete = Robolectric.buildActivity(RegistrationCompleteActivity.class, done).setup().get();
        // No Firebase user remains once RegistrationCompleteActivity has been set up.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        complete.findViewById(R.id.button_continue).performClick();
        assertEquals(LoginSignupPrefaceActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void provinceAndCityPickedFromSearchedListsAreTheOnesSaved() {
        Activity act = form();
        act.findViewById(R.id.province_textview_edit).performClick();
        ProfileEditTest.pick("Cebu"); // the city list opens next
        ProfileEditTest.pick("Mandaue");
        submit(act, "Cara", "cara.cebu@example.com", "secret12", "secret12", "9170000004", true);
        until(() -> shadowOf(act).peekNextStartedActivity() != null);
        JsonObject member = BackendServer.member("cara.cebu@example.com");
        // The picked names are saved as ids: "2" for Cebu and "10" for Mandaue.
        assertEquals("2", member.get("province").getAsString());
        assertEquals("10", member.get("city").getAsString());
    }

    @Test
    public void formOpensWithNoDatePickerAndEachGenderPickOpensIt() {
        Activity act = form();
        until(() -> true);
        // A Spinner reports its initial selection after layout, and the form must not take that as
        // a pick that opens the date picker.
        assertNull(ShadowDialog.getLatestDialog());
        for (int pick : new int[]{1, 1}) { // a change, then the same item again
            ((Spinner) act.findViewById(R.id.gender_spinner_signup)).setSelection(pick);
            until(() -> true);
            Dialog picker = ShadowDialog.getLatestDialog();
            // Each pick opens a DatePickerDialog, including one that repeats the current item.
            assertTrue(picker instanceof DatePickerDialog && picker.isShowing());
            picker.dismiss();
        }
    }

    @Test
    public void invalidFormShowsValidatorMessagesAndCreatesNothing() {
        // With every field empty and the terms accepted, one toast lists each required-field
        // message.
        submit(null, null, null, null, null, true);
        String shown = ShadowToast.getTextOfLatestToast();
        for (int id : new int[]{R.string.first_name_req, R.string.last_name_req, R.string.mobile_req, R.string.email_req}) {
            assertTrue(shown, shown.contains(app.getString(id)));
        }
        // The messages start in a fixed order: "Invalid password" for "abc", then the mismatch
        // with "abd".
        submit("Dan", "dan.short@example.com", "abc", "abd", "9170000002", true);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid password\nPasswords don't match"));
        submit("Dan", "dan.terms@example.com", "secret12", "secret12", "9170000002", false);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("You must accept the Terms and Conditions"));
        // None of the invalid submits created a Firebase user or a backend member. The member is
        // checked by the mobile number with a +63 prefix.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(BackendServer.member("+639170000002"));
    }

    @Test
    public void emailTheBackendAlreadyHasShowsServerMessageEachTime() {
        // The test runs twice to show the second attempt gets the same server message as the
        // first.
        for (int attempt = 0; attempt < 2; attempt++) {
            // The backend already has a member with this address, so the server refuses the
            // sign-up.
            Activity act = submit("Ana", "ana.reyes@example.com", "secret12", "secret12", "9170000003", true);
            until(() -> act.findViewById(R.id.snackbar_text) != null);
            assertEquals("An account with this email address already exists.", ((TextView) act.findViewById(R.id.snackbar_text)).getText().toString());
            assertNull(shadowOf(act).getNextStartedActivity());
        }
    }
}
