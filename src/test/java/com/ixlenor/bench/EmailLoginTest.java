/*
 * Builds a fresh LoginSignupPrefaceActivity for each attempt, types the credentials and clicks
 * login. A success must start MainActivity with the backend member's id saved both in preferences
 * and on the application. A refusal must show the invalid-login toast, start nothing and leave no
 * Firebase user signed in. Accounts are made with EmailSignUpTest.signUp, so these tests also
 * depend on that flow.
 */
package com.ixlenor.bench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.server.BackendServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 2: email and password login on the preface. */
public class EmailLoginTest extends BenchTestBase {
    private Activity login(String email, String password) {
        Activity act = Robolectric.buildActivity(LoginSignupPrefaceActivity.class).setup().get();
        ((TextView) act.findViewById(R.id.input_login_email)).setText(email);
        ((TextView) act.findViewById(R.id.input_login_password)).setText(password);
        // The click returns before the login finishes, so callers wait with until.
        act.findViewById(R.id.button_login).performClick();
        return act;
    }

    @Test
    public void signedUpAccountLogsInToMainActivity() {
        EmailSignUpTest.signUp("eli.login@example.com", "secret12", "9170000011");
        // signUp leaves the new user signed in, so signing out makes the login start from nobody
        // signed in.
        FirebaseAuth.getInstance().signOut();
        Activity act = login("eli.login@example.com", "secret12");
        until(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // The member is found by email, and its id is the value the app must adopt after login.
        String id = BackendServer.member("eli.login@example.com").get("id").getAsString();
        assertEquals(id, PrefUtils.getStringPreference(app, PrefUtils.Keys.USER_ID, ""));
        assertEquals(id, app.getUserID());
    }

    @Test
    public void refusedLoginShowsInvalidLoginAndStays() {
        EmailSignUpTest.signUp("fay.login@example.com", "secret12", "9170000012");
        // This account exists in Firebase Auth but was never registered with the backend.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("gus.nobackend@example.com", "secret12");
        FirebaseAuth.getInstance().signOut();
        // The three refusals are a wrong password, empty fields, and a Firebase account unknown to
        // the backend. All must end in the same toast with no current user, so the third requires
        // the Firebase sign-in to be undone.
        String[][] cases = {{"fay.login@example.com", "wrong99"}, {"", ""}, {"gus.nobackend@example.com", "secret12"}};
        for (String[] c : cases) {
            // Resetting the toast shadow makes the wait see this attempt's toast, not the previous
            // one.
            ShadowToast.reset();
            Activity act = login(c[0], c[1]);
            until(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.invalid_login), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(act).getNextStartedActivity());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
        }
        // No refused attempt leaves a user id in preferences.
        assertEquals("", PrefUtils.getStringPreference(app, PrefUtils.Keys.USER_ID, ""));
    }
}
