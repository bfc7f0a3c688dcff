/*
 * Tests the lifestyle card page that MainActivity opens on: the greeting, the card number as text,
 * QR and barcode images, the points and peso value, VIP progress and status, the privilege tabs,
 * the consent dialog, the brands page and pull-to-refresh. Each test signs in as a backend member
 * and opens the activity through MainScreenTest.main. The backend record is then read back to
 * confirm what the app sent. Members 1 and 2 are used for a regular and a full-VIP card, 99 for a
 * reply that signs the user out.
 */
package com.ixlenor.bench;

import static com.ixlenor.bench.MainScreenTest.main;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Network.RequestProxy;
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity;
import com.ixlenor.bench.server.BackendServer;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the lifestyle card page of MainActivity. */
public class LifestyleCardTest extends BenchTestBase {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text a QR or Code 128 image reads as, and its size. */
    private static String scan(Activity a, int id) throws Exception {
        // The image view's drawable must be a BitmapDrawable, or the cast throws and the test
        // fails.
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing reads the bitmap's ARGB pixels and tries every format it supports; if no code is
        // found, decode throws and the test fails. The width and height are appended so one string
        // checks both the content and the size, for example "8800000000000001 400x400".
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))))
                .getText() + " " + b.getWidth() + "x" + b.getHeight();
    }

    @Test
    public void cardShowsGreetingCodesPointsPesoValueAndVipProgress() throws Exception {
        signIn("1");
        MainActivity a = main(null);
        assertTrue(text(a, R.id.welcome_user_textview).matches("Hello\\s+Ana"));
        assertEquals("8800000000000001", text(a, R.id.center_barcode_textview));
        assertEquals("8800000000000001 400x400", scan(a, R.id.qr_image_view));
        assertEquals("8800000000000001 200x200", scan(a, R.id.anchor_qr_imageview));
        assertEquals("8800000000000001 600x100", scan(a, R.id.barcode_image_view));
        // Member 1 and member 2 together (2,450 Pts giving 24%, 10,000 Pts giving 100%) fit a
        // 10,000-point VIP scale truncated to whole percent, since 2450 / 10000 is 24.5%. The peso
        // value here is a tenth of the points, 2450 / 10 = 245.
        assertEquals("2,450 Pts", text(a, R.id.center_balance_points_textview));
        assertEquals("\u20b1 245", text(a, R.id.center_peso_equivalent_textview));
        assertEquals("24%", text(a, R.id.vip_progress_textview));
        assertEquals(24, ((ProgressBar) a.findViewById(R.id.progressBar)).getProgress());
        assertEquals("Regular Member", text(a, R.id.status_textview));
        // The VIP background container is fully transparent for a regular member.
        assertEquals(0f, a.findViewById(R.id.bvip_container).getAlpha(), 0);
    }

    @Test
    public void memberWithoutPointsShowsZeroPt() {
        // The callbacks ignore the reply, so polling the backend for the new member record is how
        // the test knows the account exists.
        new RequestProxy(app).createAccount("Cy", "Lim", "M", "+639170000009", "cy.lim@example.com", "", "", "", "", "", "", "Email",
                "uid-cy", "", "", "1", "0", r -> {}, e -> {});
        until(() -> BackendServer.member("uid-cy") != null);
        // The backend assigns the member id, so it is read back from the stored record and used to
        // sign in.
        signIn(BackendServer.member("uid-cy").get("id").getAsString());
        MainActivity a = main(null);
        // Zero points uses the singular "Pt" where the other members show "Pts".
        assertEquals("0 Pt", text(a, R.id.center_balance_points_textview));
        assertEquals("0%", text(a, R.id.vip_progress_textview));
    }

    @Test
    public void fullVipProgressShowsTheVipMark() {
        signIn("2");
        MainActivity a = main(null);
        assertEquals("10,000 Pts", text(a, R.id.center_balance_points_textview));
        assertEquals("100%", text(a, R.id.vip_progress_textview));
        assertEquals("VIP Member", text(a, R.id.status_textview));
        assertEquals(View.GONE, a.findViewById(R.id.top_progress_container).getVisibility());
        // The VIP mark is checked only after one second of main-looper time has run, because it is
        // not expected to be visible at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bench_vip).getVisibility());
    }

    @Test
    public void privilegeTabsSwitchBetweenRegularAndVipHtml() {
        signIn("1");
        MainActivity a = main(null);
        // The regular privileges text arrives after the card is shown, so the test waits for it
        // before switching tabs.
        until(() -> text(a, R.id.benefit_textview).startsWith("Regular members"));
        a.findViewById(R.id.button_vip_priveleges).performClick();
        assertTrue(text(a, R.id.benefit_textview).startsWith("VIP members"));
        a.findViewById(R.id.button_regular_priveleges).performClick();
        assertTrue(text(a, R.id.benefit_textview).startsWith("Regular members"));
    }

    @Test
    public void consentNeedsTheTermsBoxThenIsSentAndCloses() {
        signIn("2");
        main(null);
        // Signing in as member 2 brings up the consent dialog; it is taken as the latest dialog
        // shown.
        Dialog d = ShadowDialog.getLatestDialog();
        // Continuing with the terms box unticked must only show the toast and keep the dialog
        // open.
        d.findViewById(R.id.consent_continue).performClick();
        assertEquals("You must accept the Terms of Use and Privacy Policy to continue.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((CheckBox) d.findViewById(R.id.agreeTermsAndPolicy)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.agreeMarketing)).setChecked(true);
        d.findViewById(R.id.consent_continue).performClick();
        until(() -> !d.isShowing());
        // Both ticked boxes must reach the backend as 1 in the member's consent and
        // marketing_consent fields.
        assertEquals(1, BackendServer.member("2").get("consent").getAsInt());
        assertEquals(1, BackendServer.member("2").get("marketing_consent").getAsInt());
    }

    @Test
    public void decliningConsentReturnsToLogin() {
        signIn("2");
        MainActivity a = main(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.consent_decline).performClick();
        assertSignedOutToLogin(a);
    }

    @Test
    public void errorReplySignsOutToLogin() {
        // Member 99 gets an error reply, which must end in the same sign-out as declining consent.
        signIn("99");
        assertSignedOutToLogin(main(null));
    }

    /**
     * A sign-out means the login screen was started, the stored user id is empty and the main
     * activity finishes.
     */
    private void assertSignedOutToLogin(MainActivity a) {
        assertEquals(LoginSignupPrefaceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", app.getUserID());
        until(a::isFinishing);
    }

    @Test
    public void brandsPageLoadsBrandsHtml() throws Exception {
        signIn("1");
        MainActivity a = main(null);
        // The WebView must get exactly the brands.html asset, decoded as UTF-8, through
        // loadDataWithBaseURL.
        assertEquals(new String(app.getAssets().open("brands.html").readAllBytes(), "UTF-8"),
                shadowOf((android.webkit.WebView) a.findViewById(R.id.brands_webview)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void pullToRefreshReloadsCardAndFeaturedPromos() throws Exception {
        signIn("1");
        MainActivity a = main(null);
        RecyclerView promos = a.findViewById(R.id.lifestyle_featured_fragment);
        until(() -> promos.getAdapter() != null);
        ((TextView) a.findViewById(R.id.center_balance_points_textview)).setText("");
        promos.setAdapter(null);
        SwipeRefreshLayout refresh = VouchersTest.pull(a, R.id.scroll_refresh_lifestyle);
        until(() -> promos.getAdapter() != null && text(a, R.id.center_balance_points_textview).equals("2,450 Pts"));
        // After reloading, the refresh spinner must have been turned off.
        assertFalse(refresh.isRefreshing());
    }
}
