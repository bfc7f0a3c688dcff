package com.ixlenor.bench;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.server.BackendServer;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Robolectric tests against the backend replacement: fresh server state, no one signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class BenchTestBase {
    protected BenchApplication app;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.outbox.clear();
        app = (BenchApplication) RuntimeEnvironment.getApplication();
        // material's SnackbarManager is static: a Snackbar left showing by an earlier test would hold
        // this test's first one in its queue, where it is held only weakly.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Idles the main looper (where Volley replies and Task callbacks arrive) until done holds. */
    protected static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Stores a seeded member of the backend replacement as the signed-in user, as a login does. */
    protected void signIn(String userId) {
        PrefUtils.setStringPreference(app, PrefUtils.Keys.USER_ID, userId);
        app.setUserID(userId);
    }
}
