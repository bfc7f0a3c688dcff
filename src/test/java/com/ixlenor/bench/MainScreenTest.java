/*
 * Tests MainActivity's pager tabs, the back-press confirmation, payloads stored under the
 * "notification" preference and acted on at start, the vouchers-tab extra and flag, requests that
 * fail after the activity is gone, and logout. The static helpers main, controller and assertTab
 * are shared with other tests. A payload is written to preferences before the activity is built;
 * each test then checks what the activity started and what the preference holds afterwards.
 */
package com.ixlenor.bench;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.android.volley.RequestQueue;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Events.Activities.EventAlertActivity;
import com.ixlenor.bench.FeaturedPromos.Activities.PromoDetailsActivity;
import com.ixlenor.bench.Network.RequestProxy;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.server.BackendServer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Set;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: MainActivity's tabs, back-press confirmation, stored push payload, vouchers tab, logout. */
public class MainScreenTest extends BenchTestBase {
    /**
     * TABS and ICONS are indexed by pager page: 0 profile, 1 vouchers, 2 lifestyle, 3 store
     * locator. Each ICONS pair holds the outline drawable first and the filled one second.
     */
    static final int[] TABS = {R.id.button_profile, R.id.button_vouchers, R.id.button_lifestyle, R.id.button_store_locator};
    static final int[][] ICONS = {{R.drawable.tab_profile, R.drawable.tab_profile_filled}, {R.drawable.tab_vouch, R.drawable.tab_vouch_filled},
            {R.drawable.logo_outline, R.drawable.logo_filled}, {R.drawable.tab_loc, R.drawable.tab_loc_filled}};

    /** Also used by LifestyleCardTest and PromosTest: MainActivity (notifications allowed) idled until the card reply is shown. */
    static MainActivity main(Intent intent) {
        // The wait ends once the status text is filled or the activity is finishing, so sign-out
        // cases also return.
        MainActivity a = controller(intent).get();
        until(() -> ((TextView) a.findViewById(R.id.status_textview)).length() > 0 || a.isFinishing());
        return a;
    }

    static ActivityController<MainActivity> controller(Intent intent) {
        // The notification permission is granted before the activity is built, so it starts with
        // the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static void assertTab(MainActivity a, int page) {
        assertEquals(page, a.pager.getCurrentItem());
        for (int i = 0; i < 4; i++) {
            // Only the current page's button may show its filled icon; every other button must
            // show the outline, checked by the drawable's resource id.
            assertEquals(ICONS[i][i == page ? 1 : 0], shadowOf(((ImageButton) a.findViewById(TABS[i])).getDrawable()).getCreatedFromResId());
        }
    }

    private MainActivity withNotification(String json) {
        signIn("1");
        // The payload is stored before the activity is built, so it is read when MainActivity
        // starts.
        PrefUtils.setStringPreference(app, "notification", json);
        return main(null);
    }

    @Test
    public void opensOnLifestyleTabAndTabButtonsAndSwipesSwitchPagesAndIcons() {
        signIn("1");
        MainActivity a = main(null);
        assertTab(a, 2);
        // Button clicks visit every page and end on lifestyle; the loop below then does the same
        // by setting the pager directly, as a swipe would.
        for (int page : new int[]{0, 1, 3, 2}) {
            a.findViewById(TABS[page]).performClick();
            assertTab(a, page);
        }
        for (int page : new int[]{3, 1, 0, 2}) {
            a.pager.setCurrentItem(page);
            assertTab(a, page);
        }
    }

    @Test
    public void backAsksToConfirmAndFinishesOnlyOnOk() {
        signIn("1");
        MainActivity a = main(null);
        // Cancel is pressed first, so the activity is still alive for the OK round, where it must
        // finish.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            a.onBackPressed();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(a.getString(R.string.back_pressed_confirm), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            d.getButton(button).performClick();
            until(() -> !d.isShowing());
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, a.isFinishing());
        }
    }

    @Test
    public void backOnProfilePageCancelsAnOpenEditInsteadOfAskingAlsoAfterARotation() {
        signIn("1");
        ActivityController<MainActivity> c = controller(null);
        for (int round = 0; round < 2; round++) {
            // The second round recreates the activity, so the open edit form must still be
            // cancelled by back after the rotation.
            MainActivity a = (round == 0 ? c : c.recreate()).get();
            a.findViewById(R.id.button_profile).performClick();
            for (int form : new int[]{R.id.edit_profile_option, R.id.change_pass_option}) {
                a.findViewById(form).performClick();
                a.onBackPressed();
                assertEquals(View.VISIBLE, a.findViewById(R.id.profile_options_linearlayout).getVisibility());
            }
            // No AlertDialog means the back-press confirmation was never shown while a form was
            // open.
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        }
    }

    @Test
    public void storedPromoPayloadOpensPromoDetailsOnce() {
        MainActivity a = withNotification("{\"promo_id\":\"3\"}");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PromoDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("promo_id"));
        // With "null" as the default, this holds whether the key was removed or set to the text
        // "null"; either way the payload is not acted on twice.
        assertEquals("null", PrefUtils.getStringPreference(app, "notification", "null"));
    }

    @Test
    public void storedVoucherIdsAreKeptAndOpenVouchersTabButIdZeroIsDropped() {
        // A stored id list [7] is seeded first, so the test checks that new ids are appended after
        // it instead of replacing it.
        PrefUtils.setStringPreference(app, PrefUtils.Keys.notifVouchersIDJSON, "[7]");
        assertTab(withNotification("{\"voucher_id\":101}"), 1);
        assertTab(withNotification("{\"voucher_ids\":[102,103]}"), 1);
        // Ids from both the single voucher_id and the voucher_ids list are added in order: [7]
        // plus 101, then 102 and 103.
        assertEquals("[7,101,102,103]", PrefUtils.getStringPreference(app, PrefUtils.Keys.notifVouchersIDJSON, ""));
        // A voucher_id of 0 leaves the list unchanged and leaves the app on the lifestyle tab.
        assertTab(withNotification("{\"voucher_id\":0}"), 2);
        assertEquals("[7,101,102,103]", PrefUtils.getStringPreference(app, PrefUtils.Keys.notifVouchersIDJSON, ""));
        assertEquals("null", PrefUtils.getStringPreference(app, "notification", "null"));
    }

    @Test
    public void storedEventPayloadOpensEventAlert() {
        Intent next = shadowOf(withNotification("{\"event_id\":7,\"msg\":\"Doors open at 7 PM\"}")).getNextStartedActivity();
        assertEquals(EventAlertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("event_id", -1));
        assertEquals("Doors open at 7 PM", next.getStringExtra("event_msg"));
    }

    @Test
    public void storedUrlPayloadOpensViewerAndFileAdIsDownloadedOnce() {
        signIn("1");
        main(null); // already open: it has no URL to download
        // With adtype_id 2 and a .zip URL, the file is queued with the DownloadManager instead of
        // being opened in a viewer.
        MainActivity a = withNotification("{\"adtype_id\":2,\"redirect_url\":\"https://files.example/menu.zip\"}");
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        until(() -> shadowOf(dm).getRequestCount() == 1);
        assertEquals("https://files.example/menu.zip", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        // Reopening after the payload was consumed must not queue a second download.
        main(null);
        assertEquals(1, shadowOf(dm).getRequestCount());
        for (String url : new String[]{"https://shop.example/sale", "https://files.example/menu.pdf"}) {
            // Here adtype_id 1 is a web page and adtype_id 2 a PDF; both open as ACTION_VIEW on
            // the URL, and reopening afterwards starts nothing.
            Intent next = shadowOf(withNotification("{\"adtype_id\":" + (url.endsWith("pdf") ? 2 : 1) + ",\"redirect_url\":\"" + url + "\"}")).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals(url, next.getDataString());
            assertNull(shadowOf(main(null)).getNextStartedActivity());
        }
        // A payload whose redirect_url is null starts nothing.
        assertNull(shadowOf(withNotification("{\"redirect_url\":null}")).getNextStartedActivity());
    }

    @Test
    public void openVouchersExtraAndHasVoucherFlagOpenVouchersTabOnce() {
        signIn("1");
        ActivityController<MainActivity> c = controller(new Intent(app, MainActivity.class).putExtra("open_vouchers", true));
        assertTab(c.get(), 1);
        c.get().findViewById(R.id.button_store_locator).performClick();
        // Running the lifecycle back to resume without recreating must keep the store locator tab,
        // so the open_vouchers extra acts only once.
        c.pause().stop().restart().start().resume(); // back from another screen
        assertTab(c.get(), 3);
        PrefUtils.setBooleanPreference(app, PrefUtils.Keys.HAS_VOUCHER, true);
        assertTab(main(null), 1);
        // The default of true means a false result shows the flag was cleared after it opened the
        // vouchers tab.
        assertFalse(PrefUtils.getBooleanPreference(app, PrefUtils.Keys.HAS_VOUCHER, true));
    }

    @Test
    public void requestsThatFailAfterItIsClosedLeaveEveryTabAlone() throws Exception {
        signIn("1");
        // The backend is stopped and its port taken by a socket that accepts connections but never
        // answers, so requests made by the activity hang.
        BackendServer.stop();
        // takes the backend's connections and never answers, until it is closed
        try (ServerSocket silent = new ServerSocket(Integer.getInteger("bench.server.port", 8089), 50, InetAddress.getLoopbackAddress())) {
            // The activity is created and destroyed while its requests hang. Closing the socket
            // then makes them fail after the activity is gone.
            controller(null).pause().stop().destroy();
        }
        // Reflection reaches RequestProxy's static Volley queue and the set of requests still in
        // flight inside it.
        Field queue = RequestProxy.class.getDeclaredField("queue");
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        queue.setAccessible(true);
        current.setAccessible(true);
        Set<?> sent = (Set<?>) current.get(queue.get(null));
        until(() -> {
            // Volley locks this set on itself when it adds or removes requests, so it is read
            // under the same lock. An empty set means every failure callback has run without
            // throwing.
            synchronized (sent) {
                return sent.isEmpty();
            }
        });
    }

    @Test
    public void logoutBroadcastFinishesIt() {
        signIn("1");
        MainActivity a = main(null);
        // Clearing data on logout must finish the already open activity.
        app.clearDataonLogout();
        until(a::isFinishing);
    }
}
