/*
 * Covers the profile tab's remaining options, each clicked in the fragment that
 * ProfileEditTest.profile builds. opened checks which screen a click started, and screens whose
 * content matters are built separately. Dialog content is read from the newest dialog's decor
 * view. backend changes the member's server state outside the app, so that empty and failure paths
 * can be reached.
 */
package com.ixlenor.bench;

import static com.ixlenor.bench.ProfileEditTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ixlenor.bench.Profile.Activities.BrandSelectionActivity;
import com.ixlenor.bench.Profile.Activities.TransactionHistoryActivity;
import com.ixlenor.bench.Profile.Fragments.ProfileFragment;
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.server.BackendServer;
import java.net.URL;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: transactions, brand preference, terms, privacy policy, about, deletion, logout. */
public class ProfileOtherTest extends BenchTestBase {

    private static String text(View v, int id) {
        TextView t = v.findViewById(id);
        // Returns null instead of throwing when the id is missing, so polls can compare against
        // the text before the view exists.
        return t == null ? null : t.getText().toString();
    }

    private static String dialogText(int id) {
        // Searching the decor view covers the dialog's whole window, including the platform's own
        // message view.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    private static Intent opened(ProfileFragment f, Class<?> screen) {
        // Consumes the next started activity and checks its component class; if nothing was
        // started, the call fails on the null intent.
        Intent i = shadowOf(f.requireActivity()).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Activity history() {
        // Builds a new history screen for the signed-in user, separate from any the fragment
        // started.
        return Robolectric.buildActivity(TransactionHistoryActivity.class).setup().get();
    }

    /** A call straight to the backend, as another device of the member would make it. */
    private void backend(String call) throws Exception {
        // Opening and closing the stream is enough to send the GET request; the response body is
        // never read.
        new URL(app.getString(R.string.base_url) + "api/" + call).openStream().close();
    }

    @Test
    public void transactionHistoryListsAmountDatePointsAndBranch() {
        ProfileFragment f = profile(this);
        view(f, R.id.transaction_history_option).performClick();
        opened(f, TransactionHistoryActivity.class);
        RecyclerView list = history().findViewById(R.id.transactions_recyclerview);
        // Waits for member 1's three seeded transactions; the first child is taken as the newest.
        until(() -> list.getChildCount() == 3);
        View newest = list.getChildAt(0);
        assertEquals("4000.00 Php", text(newest, R.id.transaction_amount));
        assertEquals("April, 18  2024", text(newest, R.id.transaction_date));
        assertEquals("400", text(newest, R.id.transaction_points));
        assertEquals("Body Care Megamall", text(newest, R.id.transaction_branch_name));
    }

    @Test
    public void aMemberWithoutTransactionsSeesTheEmptyState() throws Exception {
        // An account created straight on the backend has no transactions; its id is looked up by
        // uid and then signed in.
        backend("createAccount?email=t4.empty@example.com&mobile=%2B639170000099&uid=t4-empty");
        signIn(BackendServer.member("t4-empty").get("id").getAsString());
        View a = history().getWindow().getDecorView();
        // text returns null until the title view exists, so the constant goes first in equals.
        until(() -> app.getString(R.string.transaction_empty_title).equals(text(a, R.id.transaction_title_textview)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.transaction_empty_constraintlayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.transactions_recyclerview).getVisibility());
    }

    @Test
    public void brandPreferenceOpensBrandSelectionSignedIn() {
        ProfileFragment f = profile(this);
        view(f, R.id.brand_preference).performClick();
        assertTrue(opened(f, BrandSelectionActivity.class).getBooleanExtra("is_signed_in", false));
    }

    @Test
    public void termsAndPrivacyPolicyShowTheBackendsHtmlAndAboutTheVersion() {
        ProfileFragment f = profile(this);
        for (String title : new String[]{"Terms of Use", "Privacy Policy"}) {
            // Terms and privacy share one dialog layout, and the first letter of the title picks
            // which option is clicked.
            view(f, title.startsWith("T") ? R.id.terms_option : R.id.privacy_option).performClick();
            WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview_terms);
            // Waits until the HTML is loaded, then checks that its heading carries the title.
            until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>" + title + "</h2>"));
            // Closing the dialog lets the next pass find its own dialog as the latest.
            ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        }
        view(f, R.id.about_option).performClick();
        assertEquals("Version 1.0", dialogText(R.id.about_version));
        // Stopping the server makes the next terms request fail.
        BackendServer.stop();
        view(f, R.id.terms_option).performClick();
        View loading = ShadowDialog.getLatestDialog().findViewById(R.id.progressBarWV);
        until(() -> loading.getVisibility() == View.GONE); // the failed request shows no endless spinner
    }

    /** Delete account, confirmed: the reason field asked for next. */
    private static TextView askToDelete(ProfileFragment f) {
        view(f, R.id.delete_account).performClick();
        confirm();
        // After the confirmation, the newest dialog is the one asking for the reason.
        return ShadowDialog.getLatestDialog().findViewById(R.id.reason_text_input_edit_text);
    }

    @Test
    public void deleteAccountSendsTheReasonAndLogsOutOnOk() {
        ProfileFragment f = profile(this);
        askToDelete(f).setText("Moving abroad");
        confirm();
        // The result appears in the platform message view of the newest dialog once the request
        // returns.
        until(() -> "Your account has been deleted.".equals(dialogText(android.R.id.message)));
        assertEquals("Moving abroad", BackendServer.deletedReason("1"));
        // Dismissing that message logs the user out: the login screen opens and the user id
        // becomes empty.
        confirm();
        opened(f, LoginSignupPrefaceActivity.class);
        assertEquals("", app.getUserID());
    }

    @Test
    public void deleteAccountNeedsAReasonAndReportsAFailure() throws Exception {
        TextView reason = askToDelete(profile(this));
        // Confirming with an empty reason sets an error on the field and sends nothing.
        confirm();
        assertEquals("This field is required", reason.getError().toString());
        assertNull(BackendServer.deletedReason("1"));
        // Deleting member 1 straight on the backend first makes the app's own deletion fail.
        backend("deleteAccount?user_id=1&reason=other+device");
        reason.setText("Moving abroad");
        confirm();
        until(() -> "A problem was encountered. Please try again.".equals(dialogText(android.R.id.message)));
        // After the failure the user stays signed in as member 1.
        assertEquals("1", app.getUserID());
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() {
        ProfileFragment f = profile(this);
        Activity main = f.requireActivity();
        view(f, R.id.logout_option).performClick();
        // Logout finishes MainActivity and opens the login screen, and both the app's user id and
        // the stored preference end up empty.
        until(main::isFinishing);
        opened(f, LoginSignupPrefaceActivity.class);
        assertEquals("", app.getUserID());
        assertEquals("", PrefUtils.getStringPreference(app, PrefUtils.Keys.USER_ID, ""));
    }
}
