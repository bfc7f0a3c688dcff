/*
 * Checks the launcher entry point. The package's launch intent must name
 * LoginSignupPrefaceActivity. With no stored member, that activity stays open with its login and
 * sign-up buttons showing. With a member signed in, it starts MainActivity, finishes itself and
 * saves the intent's bench_json extra under the "notification" preference. launch builds the
 * preface from a caller-supplied intent so each test controls the extras.
 */
package com.ixlenor.bench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity;
import com.ixlenor.bench.Utils.PrefUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher. */
public class StartTest extends BenchTestBase {
    private Activity launch(Intent intent) {
        return Robolectric.buildActivity(LoginSignupPrefaceActivity.class, intent).setup().get();
    }

    @Test
    public void launcherShowsLoginSignupScreenWhenNothingStored() {
        // Resolved from the package manager, so this also checks which activity the manifest
        // declares as the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginSignupPrefaceActivity.class.getName(), intent.getComponent().getClassName());
        Activity act = launch(intent);
        assertFalse(act.isFinishing());
        assertTrue(act.findViewById(R.id.button_login).isShown());
        assertTrue(act.findViewById(R.id.button_signup).isShown());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void storedUserOpensMainActivityKeepingThePushPayload() {
        // signIn("1") from the base class runs before launch, so the preface starts with a member
        // already signed in.
        signIn("1");
        String payload = "{\"voucher_id\":7}";
        Activity act = launch(new Intent(app, LoginSignupPrefaceActivity.class).putExtra("bench_json", payload));
        assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
        // The payload must be stored exactly as passed, character for character.
        assertEquals(payload, PrefUtils.getStringPreference(app, "notification", ""));
    }
}
