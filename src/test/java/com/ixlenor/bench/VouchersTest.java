/*
 * Tests the vouchers tab of MainActivity against the running BackendServer, and holds static
 * helpers that the stores and tickets tests reuse. A test signs a member in, opens the tab, waits
 * for vouchers_recyclerview's adapter, then reads rows through cell. Because hidden views read as
 * "(hidden)", visibility and text are checked in one string. Voucher ids stored under the
 * NotifVouchersIDJSON preference decide which rows carry the NEW badge.
 * history_new_vouchers_button flips between the valid and expired/redeemed lists. Refresh,
 * unknown-member and network-failure paths are judged by toasts and the spinner state.
 */
package com.ixlenor.bench;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.server.BackendServer;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 10, vouchers: the vouchers tab of MainActivity against the member's vouchers on the backend. */
public class VouchersTest extends BenchTestBase {
    /**
     * Set by openWallet and read by text and loaded.
     */
    MainActivity act;

    /** Signs the member in, starts MainActivity and taps the tab with this button. */
    static MainActivity openTab(BenchTestBase test, String userId, int button) {
        // The member is signed in before MainActivity is built, so the activity's setup already
        // runs with that member.
        test.signIn(userId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, button);
        return main;
    }

    /** Taps the view with this id and lets the screen settle. */
    static void tap(Activity act, int id) {
        act.findViewById(id).performClick();
        until(() -> true);
    }

    private void openWallet(String userId) {
        act = openTab(this, userId, R.id.button_vouchers);
    }

    /** A member made by the backend's createAccount: no vouchers or passes. Its id. */
    static String newMember() throws Exception {
        // The port comes from the bench.server.port system property, falling back to 8089 when it
        // is unset.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("bench.server.port", 8089)
                + "/api/createAccount").openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST with the form-encoded body written
        // next.
        c.setDoOutput(true);
        c.getOutputStream().write("email=nothing.yet@example.com&first_name=Nil".getBytes());
        // Reading the whole response makes the request complete before the member is looked up;
        // the body itself is discarded.
        c.getInputStream().readAllBytes();
        // The new id is read back from the backend by the fixed email rather than taken from the
        // response.
        return BackendServer.member("nothing.yet@example.com").get("id").getAsString();
    }

    /** The text a text view shows, or "(hidden)". */
    static String shown(View v) {
        // isShown is false when the view or any ancestor is not visible, so a view inside a hidden
        // parent also reads "(hidden)".
        return v.isShown() ? ((TextView) v).getText().toString() : "(hidden)";
    }

    /** The text of view id in row i of the list. */
    static String cell(RecyclerView list, int i, int id) {
        // Row i must already be laid out: findViewHolderForAdapterPosition returns null otherwise,
        // and the lookup then fails.
        return shown(list.findViewHolderForAdapterPosition(i).itemView.findViewById(id));
    }

    private String text(int id) {
        return shown(act.findViewById(id));
    }

    /** Pulls the list down as a finger would: the layout shows its spinner and calls its listener. */
    static SwipeRefreshLayout pull(Activity act, int id) throws Exception {
        SwipeRefreshLayout layout = act.findViewById(id);
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, and
        // setRefreshing(true) does not call it, so reflection is used to fire it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is switched on first so that a later isRefreshing() of false shows the
        // refresh handling itself stopped it.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }

    private RecyclerView loaded() {
        RecyclerView list = act.findViewById(R.id.vouchers_recyclerview);
        until(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void validVouchersWithPushedOnesMarkedNewToggleToExpiredAndBack() {
        // Id 102 is stored as pushed before the wallet loads, so the second row shows NEW while
        // the first does not.
        PrefUtils.setStringPreference(app, PrefUtils.Keys.Companion.getNotifVouchersIDJSON(), "[102]");
        openWallet("1");
        RecyclerView list = loaded();
        assertEquals("Valid", text(R.id.vouchers_title_textview));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Birthday Treat", cell(list, 0, R.id.voucher_name));
        assertEquals("200 pesos off any purchase", cell(list, 0, R.id.voucher_teaser));
        assertEquals("Valid until 2035-12-31", cell(list, 0, R.id.voucher_date));
        assertEquals("(hidden)", cell(list, 0, R.id.voucher_badge));
        assertEquals("Raffle Entry: Summer Getaway", cell(list, 1, R.id.voucher_name));
        assertEquals("NEW", cell(list, 1, R.id.voucher_badge));

        tap(act, R.id.history_new_vouchers_button);
        assertEquals("Expired/Redeemed", text(R.id.vouchers_title_textview));
        assertEquals("Back", text(R.id.history_new_vouchers_button));
        assertEquals("10% Off Denim", cell(list, 0, R.id.voucher_name));
        // Redeemed rows show the redemption time with a REDEEMED badge; expired rows show the
        // expiry date with EXPIRED.
        assertEquals("Redeemed 2024-02-14 15:20:00", cell(list, 0, R.id.voucher_date));
        assertEquals("REDEEMED", cell(list, 0, R.id.voucher_badge));
        assertEquals("Free Tote Bag", cell(list, 1, R.id.voucher_name));
        assertEquals("Expired 2024-06-30", cell(list, 1, R.id.voucher_date));
        assertEquals("EXPIRED", cell(list, 1, R.id.voucher_badge));

        tap(act, R.id.history_new_vouchers_button);
        assertEquals("Valid", text(R.id.vouchers_title_textview));
        assertEquals("Birthday Treat", cell(list, 0, R.id.voucher_name));
    }

    @Test
    public void noVouchersShowsTheEmptyTextsForEitherList() throws Exception {
        // A member from newMember has no vouchers, so both lists take their empty state.
        openWallet(newMember());
        RecyclerView list = loaded();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No vouchers yet", text(R.id.vouchers_empty_title_textview));
        assertEquals("Vouchers you receive will show up here.", text(R.id.vouchers_content_textview));
        tap(act, R.id.history_new_vouchers_button);
        assertEquals("No expired or redeemed vouchers", text(R.id.vouchers_empty_title_textview));
        assertEquals("Vouchers you have used or that have expired will show up here.", text(R.id.vouchers_content_textview));
    }

    @Test
    public void pullToRefreshReloadsAndMarksNewlyPushedVouchers() throws Exception {
        openWallet("1");
        RecyclerView list = loaded();
        assertEquals("(hidden)", cell(list, 0, R.id.voucher_badge));
        // Id 101 is marked only after the first load, so row 0's badge can only change once a
        // refresh reloads the list.
        PrefUtils.setStringPreference(app, PrefUtils.Keys.Companion.getNotifVouchersIDJSON(), "[101]");
        RecyclerView.Adapter<?> before = list.getAdapter();
        SwipeRefreshLayout pulled = pull(act, R.id.scroll_refresh_vouchers);
        // A new adapter instance is the signal that the reload has finished.
        until(() -> list.getAdapter() != before);
        assertEquals(false, pulled.isRefreshing());
        assertEquals("NEW", cell(list, 0, R.id.voucher_badge));
    }

    @Test
    public void unknownMemberShowsTheBackendMessageAndNetworkFailureTheNetworkError() throws Exception {
        // "99" is a member the backend does not know: its message is toasted and the empty texts
        // stay hidden.
        openWallet("99");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No account found for this user.", ShadowToast.getTextOfLatestToast());
        assertEquals("(hidden)", text(R.id.vouchers_empty_title_textview));
        // Clearing the toast makes the next wait look for a fresh toast, not the one already
        // shown.
        ShadowToast.reset();
        SwipeRefreshLayout pulled = pull(act, R.id.scroll_refresh_vouchers);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(false, pulled.isRefreshing());
        // With the server stopped, the next pull fails to connect, which must produce the network
        // error toast.
        BackendServer.stop();
        ShadowToast.reset();
        pull(act, R.id.scroll_refresh_vouchers);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Network Error. Please check your internet connection and swipe down to refresh.", ShadowToast.getTextOfLatestToast());
    }
}
