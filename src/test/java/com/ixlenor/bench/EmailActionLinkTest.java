/*
 * Creates accounts through the test FirebaseAuth, whose actions put mails into FirebaseAuth.outbox
 * as (address, link) pairs. The tests then open a link as a browsable VIEW intent and check what
 * DynamicLinkHandlerActivity shows and changes: the verified flag, the new password, the stored
 * oobCode or the referral code. Each open first asserts that the package manager resolves the
 * intent to this activity, so a manifest routing change fails here even if the screen itself
 * works. until(() -> true) idles the main looper once, letting posted replies and fragment commits
 * land.
 */
package com.ixlenor.bench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixlenor.bench.Activities.DynamicLinkHandlerActivity;
import com.ixlenor.bench.Profile.Fragments.ChangePasswordFragment;
import com.ixlenor.bench.Profile.Fragments.ResetEmailFragment;
import com.ixlenor.bench.Profile.Fragments.VerifyEmailFragment;
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity;
import com.ixlenor.bench.Utils.PrefUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 17: email action links (and invite links) opened in DynamicLinkHandlerActivity. */
public class EmailActionLinkTest extends BenchTestBase {
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private ActivityController<DynamicLinkHandlerActivity> controller;
    private DynamicLinkHandlerActivity act;

    private FirebaseUser account(String email) {
        // Task.getResult throws if the task is not yet complete, so this relies on the test auth
        // finishing account creation at once.
        return auth.createUserWithEmailAndPassword(email, "secret1").getResult().getUser();
    }

    /** Opens a link as the system does a tapped https link: the manifest must route it here. */
    private void open(Uri link) {
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DynamicLinkHandlerActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        controller = Robolectric.buildActivity(DynamicLinkHandlerActivity.class, view).setup();
        act = controller.get();
        until(() -> true);
    }

    private void openMailedLink() {
        // The last outbox entry is the newest mail, and its second element is the link Uri.
        open(FirebaseAuth.outbox.get(FirebaseAuth.outbox.size() - 1).second);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void verifyEmailLinkVerifiesTheAccountAndDoneGoesToLogin() {
        FirebaseUser user = account("t5.verify@example.com");
        user.sendEmailVerification(null);
        openMailedLink();
        assertEquals("Email verified", text(R.id.email_verify_textview));
        assertTrue(user.isEmailVerified());
        act.findViewById(R.id.done_verify_button).performClick();
        assertEquals(LoginSignupPrefaceActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordLinkSetsTheNewPasswordForLogin() {
        account("t5.reset@example.com");
        auth.signOut();
        auth.sendPasswordResetEmail("t5.reset@example.com");
        openMailedLink();
        controller.pause().resume(); // back from another app: the link is not handled again
        until(() -> true);
        // Exactly one fragment sits in the container, where handling the link a second time would
        // have added another.
        assertEquals(1, act.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.dynamic_handler_relative).count());
        assertEquals(act.getString(R.string.reset_instructions), text(R.id.reset_instruct_textview));
        assertEquals(View.VISIBLE, act.findViewById(R.id.input_layout_password_reset).getVisibility());
        ((TextView) act.findViewById(R.id.input_password_reset)).setText("newpass9");
        ((TextView) act.findViewById(R.id.input_confirm_password_reset)).setText("newpass8");
        // The entries differ ("newpass9" against "newpass8"), so a Snackbar reports the mismatch
        // and the screen stays open.
        act.findViewById(R.id.change_password_button).performClick();
        // material's snackbar_text view exists only once a Snackbar is shown, so waiting for it
        // waits for the message.
        until(() -> act.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(act.getString(R.string.passwords_not_match), text(com.google.android.material.R.id.snackbar_text));
        assertFalse(act.isFinishing());
        ((TextView) act.findViewById(R.id.input_confirm_password_reset)).setText("newpass9");
        act.findViewById(R.id.change_password_button).performClick();
        until(act::isFinishing);
        assertEquals(act.getString(R.string.update_password), ShadowToast.getTextOfLatestToast());
        // The old password fails and the new one signs in, read directly because the test auth
        // completes these tasks synchronously.
        assertFalse(auth.signInWithEmailAndPassword("t5.reset@example.com", "secret1").isSuccessful());
        assertTrue(auth.signInWithEmailAndPassword("t5.reset@example.com", "newpass9").isSuccessful());
    }

    @Test
    public void aRejectedNewPasswordKeepsTheScreenAndTellsWhy() {
        account("t5.weak@example.com");
        auth.sendPasswordResetEmail("t5.weak@example.com");
        openMailedLink();
        ((TextView) act.findViewById(R.id.input_password_reset)).setText("abc");
        ((TextView) act.findViewById(R.id.input_confirm_password_reset)).setText("abc");
        act.findViewById(R.id.change_password_button).performClick();
        until(() -> act.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // The auth refuses "abc" and its reason reaches the Snackbar; only the "at least 6" part
        // is checked.
        assertTrue(text(com.google.android.material.R.id.snackbar_text).contains("at least 6"));
        assertFalse(act.isFinishing());
    }

    @Test
    public void anUnknownResetCodeShowsTheExpiredLinkText() {
        // A code the test auth never issued gets the expired-link text, and the change button is
        // hidden.
        open(Uri.parse("https://bench-placeholder.firebaseapp.com/__/auth/action?mode=resetPassword&oobCode=used-code"));
        assertTrue(text(R.id.reset_instruct_textview).contains("link has expired"));
        assertEquals(View.GONE, act.findViewById(R.id.change_password_button).getVisibility());
    }

    @Test
    public void aCodeCheckAnsweredAfterTheScreenIsLeftChangesNothing() {
        FirebaseUser user = account("t5.left@example.com");
        user.sendEmailVerification(null);
        // The code is put straight into preferences instead of arriving in a link, and the
        // activity is then built with no intent data.
        PrefUtils.setStringPreference(app, PrefUtils.Keys.Companion.getOOBCODE(), FirebaseAuth.outbox.get(0).second.getQueryParameter("oobCode"));
        act = Robolectric.buildActivity(DynamicLinkHandlerActivity.class).setup().get();
        // Each fragment is added and removed at once, before its code check replies, so the reply
        // arrives with no view. The test passes if no exception is thrown.
        for (Fragment f : new Fragment[]{VerifyEmailFragment.Companion.newInstance(""), ChangePasswordFragment.Companion.newInstance("")}) {
            act.getSupportFragmentManager().beginTransaction().add(R.id.dynamic_handler_relative, f).commitNow();
            act.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
            until(() -> true); // the check answers now, with no view to fill
        }
    }

    @Test
    public void recoverEmailLinkOpensTheCheckWithItsCode() {
        // Changing the email puts a link into the outbox, read here as its newest entry.
        account("t5.old@example.com").updateEmail("t5.new@example.com");
        Uri link = FirebaseAuth.outbox.get(FirebaseAuth.outbox.size() - 1).second;
        open(link);
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.dynamic_handler_relative) instanceof ResetEmailFragment);
        // After the code check, no progress dialog may still be showing.
        assertTrue("no progress dialog left showing", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(link.getQueryParameter("oobCode"),
                PrefUtils.getStringPreference(app, PrefUtils.Keys.Companion.getOOBCODE(), ""));
    }

    @Test
    public void inviteLinkStoresTheReferralCodeAndCloses() {
        // the long-link form ReferFriendActivity shares
        open(Uri.parse("https://share.example/?link=" + Uri.encode("https://invite.example?mode=invite&referralCode=ANA7Q2KD")));
        // An invite link wraps the real link in an encoded "link" parameter. The activity stores
        // the referralCode found inside it and finishes without showing a screen.
        assertTrue(act.isFinishing());
        assertEquals("ANA7Q2KD", PrefUtils.getStringPreference(app, PrefUtils.Keys.Companion.getREFERRAL_CODE(), ""));
    }
}
