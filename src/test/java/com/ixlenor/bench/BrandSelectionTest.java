/*
 * Each test signs in a seeded backend member, opens BrandSelectionActivity with "is_signed_in"
 * set, and waits until the brand list is filled and checked. It then clicks items and buttons and
 * checks three things: which activity started or finished, the brands string the backend saved for
 * the member, and the Firebase Messaging topic queue kept in shared preferences. The expected
 * saves assume brand ids run one above list positions, as the "1,2,4" and "2,4" results show.
 */
package com.ixlenor.bench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Profile.Activities.BrandSelectionActivity;
import com.ixlenor.bench.server.BackendServer;
import com.google.firebase.FirebaseApp;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 6: brand selection, first time and signed in, with the FCM brand topics. */
public class BrandSelectionTest extends BenchTestBase {
    private BrandSelectionActivity act;
    private ListView list;

    /**
     * Firebase Messaging caches its topic store in a static: under Robolectric it would still write
     * to an earlier test's application. A fresh cache and Firebase app give this test's own store.
     */
    @Before
    public void freshTopicsStore() throws Exception {
        // The method is called by reflection with a null receiver, as a static, after
        // setAccessible lifts its access check.
        Method clear = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches");
        clear.setAccessible(true);
        clear.invoke(null);
        FirebaseApp.clearInstancesForTest();
        // JUnit runs the base class's startBackend first, so app is already this test's
        // application when Firebase is initialized against it.
        FirebaseApp.initializeApp(app);
    }

    /** Opens the screen for a seeded member and waits for the backend's brands. */
    private void open(String userId, boolean signedIn) {
        signIn(userId);
        // setup() takes the activity through create, start and resume, so the brand request is
        // already under way when it returns.
        act = Robolectric.buildActivity(BrandSelectionActivity.class, new Intent().putExtra("is_signed_in", signedIn)).setup().get();
        list = act.findViewById(R.id.brands_listview);
        // Waiting for a checked item, not just an adapter, makes sure the reply that applies the
        // preselected checks has landed before any click.
        until(() -> list.getAdapter() != null && list.getCheckedItemCount() > 0);
    }

    /** Firebase Messaging's queue of topic operations (U! leave, S! join) waiting to reach FCM. */
    private String topicOps() {
        // Each queued entry ends with a comma, as in "U!brand_1,S!brand_2,". An empty string means
        // nothing is queued.
        return app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", "");
    }

    private String savedBrands() {
        // toString keeps the JSON form, so a saved list reads "\"1,2,4\"" and a member with
        // nothing saved reads "null".
        return BackendServer.member(app.getUserID()).get("brands").toString();
    }

    @Test
    public void firstTimeStartsAllCheckedAndContinueSavesChoiceAndOpensMain() {
        open("2", false);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Body Care", list.getAdapter().getItem(2));
        assertEquals(4, list.getCheckedItemCount());
        // All four start checked. Clicking position 2, "Body Care", unchecks it and leaves
        // positions 0, 1 and 3, which are saved as "1,2,4".
        list.performItemClick(null, 2, 2);
        act.findViewById(R.id.brands_select_continue_button).performClick();
        until(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals("\"1,2,4\"", savedBrands());
        // Topic operations are queued asynchronously, so the test waits for the last subscription
        // before comparing the whole queue.
        until(() -> topicOps().endsWith("S!brand_4,"));
        // The first-time flow leaves all four brand topics before joining the chosen three.
        assertEquals("U!brand_1,U!brand_2,U!brand_3,U!brand_4,S!brand_1,S!brand_2,S!brand_4,", topicOps());
    }

    @Test
    public void signedInShowsSaveChecksSavedBrandsAndMovesTopics() {
        open("1", true);
        assertEquals("SAVE", ((Button) act.findViewById(R.id.brands_select_continue_button)).getText().toString());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.skip_button).getVisibility());
        // Member 1 starts with positions 0 and 1 checked, as printed by the SparseBooleanArray.
        assertEquals("{0=true, 1=true}", list.getCheckedItemPositions().toString());
        // Clicking 0 unchecks it and clicking 3 checks it, leaving positions 1 and 3, which are
        // saved as "2,4".
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 3, 3);
        act.findViewById(R.id.brands_select_continue_button).performClick();
        until(() -> act.isFinishing());
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals("\"2,4\"", savedBrands());
        until(() -> topicOps().endsWith("S!brand_4,"));
        // When signed in, only the two previously saved topics are left before the new set is
        // joined.
        assertEquals("U!brand_1,U!brand_2,S!brand_2,S!brand_4,", topicOps());
    }

    @Test
    public void skipOpensMainWithoutSaving() {
        open("2", false);
        act.findViewById(R.id.skip_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Skip starts MainActivity at once with no wait, and the member's brands stay null.
        assertEquals("null", savedBrands());
    }

    @Test
    public void failedSaveShowsMessageAndStays() {
        open("2", false);
        // The user id is switched after loading, so the save goes out for "99", which this test
        // expects the backend to refuse.
        app.setUserID("99");
        act.findViewById(R.id.brands_select_continue_button).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed to save brand preferences. Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        // Nothing is queued on a failed save, so topics move only after the backend accepts the
        // choice.
        assertTrue(topicOps().isEmpty());
    }
}
