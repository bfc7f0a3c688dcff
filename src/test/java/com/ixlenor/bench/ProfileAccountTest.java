/*
 * Drives the profile screen's account options for seeded member 1 through the static helpers of
 * ProfileEditTest. Each test signs a Firebase account in, opens the profile tab, clicks a control,
 * then waits on the Snackbar, toast or Firebase state that click should produce. The shadow
 * activity never runs screens started for a result, so answer hands their results back by hand.
 * The assertions read FirebaseAuth.getInstance() and the backend's stored member, so each test's
 * checks follow the order of its clicks.
 */
package com.ixlenor.bench;

import static com.ixlenor.bench.ProfileEditTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.ixlenor.bench.Profile.Fragments.ProfileFragment;
import com.ixlenor.bench.server.BackendServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Job 13: password, email verification, linked sign-ins, profile picture. */
public class ProfileAccountTest extends BenchTestBase {

    private static void changePassword(ProfileFragment f, String password, String confirm) {
        // The password option is opened on every call, so the helper can be called again after a
        // refused attempt and still find both fields.
        view(f, R.id.change_pass_option).performClick();
        ((EditText) view(f, R.id.input_password_change)).setText(password);
        ((EditText) view(f, R.id.input_confirm_password_change)).setText(confirm);
        view(f, R.id.edit_password_button).performClick();
    }

    private static boolean linked(String provider) {
        // True when any provider entry of the signed-in Firebase user has this id, such as
        // "google.com" or "facebook.com".
        return FirebaseAuth.getInstance().getCurrentUser().getProviderData().stream().anyMatch(i -> i.getProviderId().equals(provider));
    }

    /** Answers the screen started for a result (a sign-in's answer rides on its intent). */
    private static void answer(ProfileFragment f, Intent data) {
        // started waits for a launch for a result and consumes it, so each call answers the next
        // screen the fragment started.
        IntentForResult r = started(f.requireActivity());
        // With null data the request's own intent is passed back as the result, which suits a
        // sign-in whose answer rides on that intent; the picture test passes an intent carrying
        // the picked Uri instead.
        shadowOf(f.requireActivity()).receiveResult(r.intent, Activity.RESULT_OK, data == null ? r.intent : data);
    }

    @Test
    public void changePasswordNeedsTwoEqualPasswordsThenUpdatesFirebase() {
        firebase(this, "ana.t4pass@example.com");
        ProfileFragment f = profile(this);
        // A mismatch is tried first and then two empty fields; snacked waits for each Snackbar to
        // leave before the next attempt.
        changePassword(f, "newpass1", "newpass2");
        snacked(f, f.getString(R.string.passwords_not_match));
        changePassword(f, "", "");
        snacked(f, "Password field is empty.");
        changePassword(f, "newpass1", "newpass1");
        snacked(f, f.getString(R.string.update_password));
        // Signing in with the new password shows that Firebase holds it, not only the screen.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("ana.t4pass@example.com", "newpass1").isSuccessful());
    }

    @Test
    public void verifySendsTheEmailAndAVerifiedAccountIsMarked() {
        firebase(this, "ana.t4verify@example.com");
        ProfileFragment f = profile(this);
        assertEquals("VERIFY", text(f, R.id.verify_resend_email));
        view(f, R.id.verify_resend_email).performClick();
        snacked(f, f.getString(R.string.email_verify_sent));
        // The first outbox entry's second part is the verification link; its oobCode query
        // parameter is applied as if the member had opened the mail.
        Uri link = FirebaseAuth.outbox.get(0).second;
        FirebaseAuth.getInstance().applyActionCode(link.getQueryParameter("oobCode"));
        // A fresh profile fragment is built so the label is read after the verified state is
        // loaded again.
        assertEquals("✓ VERIFIED", text(profile(this), R.id.verify_resend_email));
    }

    @Test
    public void googleIsLinkedAndUnlinkedAfterTheConfirmation() {
        firebase(this, "ana.t4google@example.com");
        // Registers the account that the Google sign-in will answer with.
        GoogleSignIn.setDeviceAccount("t4-google", "ana.t4google@example.com", "Ana", "Reyes");
        ProfileFragment f = profile(this);
        view(f, R.id.button_google_link).performClick();
        // Linking Google asks for confirmation first; after that the sign-in screen is started,
        // and answer completes it.
        confirm();
        answer(f, null);
        // Linking finishes asynchronously, so the test polls until Firebase lists the provider.
        until(() -> linked("google.com"));
        assertEquals("Google linked to your account", ShadowToast.getTextOfLatestToast());
        view(f, R.id.button_google_link).performClick();
        // A second click while Google is linked leads to unlinking, but nothing changes until the
        // dialog is confirmed.
        assertTrue(linked("google.com"));
        confirm();
        snacked(f, "Google has beeen unlinked.");
        assertFalse(linked("google.com"));
    }

    @Test
    public void facebookIsLinkedAndUnlinkedAfterTheConfirmation() {
        firebase(this, "ana.t4fb@example.com");
        LoginManager.setDeviceAccount("t4-facebook", "Ana Reyes", "ana.t4fb@example.com");
        ProfileFragment f = profile(this);
        view(f, R.id.button_fb_link).performClick();
        // Unlike Google, Facebook linking is started without a confirmation dialog.
        answer(f, null);
        until(() -> linked("facebook.com"));
        assertEquals("Facebook linked to your account.", ShadowToast.getTextOfLatestToast());
        // A new fragment is built so the button reflects the linked state before the unlink click.
        f = profile(this);
        view(f, R.id.button_fb_link).performClick();
        confirm();
        snacked(f, "Facebook has been unlinked from your account.");
        assertFalse(linked("facebook.com"));
    }

    @Test
    public void aPickedPictureIsScaledTo150WideUploadedAndShown() {
        ProfileFragment f = profile(this);
        // Granted up front, so the image picker can start without a runtime permission prompt.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 600 by 600 PNG is served for the picked content Uri, and every read gets a new stream
        // from the supplier.
        Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        view(f, R.id.profile_image_edit).performClick();
        answer(f, new Intent().setData(picked));
        // A non-empty image string in the app's user data marks the end of the upload.
        until(() -> app.getUserData().getUser_image().length() > 0);
        String image = BackendServer.member("1").get("user_image").getAsString();
        assertEquals(image, app.getUserData().getUser_image());
        // The stored value is a data URI, so everything after the first comma is Base64; decoding
        // it checks that the width went from 600 to 150.
        byte[] jpeg = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
        assertEquals(150, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }
}
