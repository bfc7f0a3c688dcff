/*
 * Covers the stores tab. The brand list loads into stores_recyclerview, and a tapped brand opens
 * StoresFilteredbyBrandActivity with that brand's stores. A store's contact dials it, and a tapped
 * store opens MapViewActivity with a marker and camera on it. The fields act and list are shared
 * state. openStores sets both, and opened repoints list at the newly built activity's
 * stores_by_brand_recyclerview, so rows and cell read whichever screen was opened last. Further
 * cases cover the search toggle listing every store, text filtering, a hidden null contact and a
 * refresh with the backend stopped.
 */
package com.ixlenor.bench;

import static com.ixlenor.bench.VouchersTest.cell;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Stores.Activities.MapViewActivity;
import com.ixlenor.bench.Stores.Activities.StoresFilteredbyBrandActivity;
import com.ixlenor.bench.server.BackendServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 11: the stores tab of MainActivity, a brand's stores, calling one and showing it on the map. */
public class StoresTest extends BenchTestBase {
    /**
     * Set by openStores; opened leaves it alone, so it stays the MainActivity taps go to.
     */
    MainActivity act;
    /**
     * The list that rows reads, reassigned by openStores and by every opened call.
     */
    RecyclerView list;

    /** Signs a member in, opens the stores tab and waits for the brands. */
    private void openStores() {
        act = VouchersTest.openTab(this, "1", R.id.button_store_locator);
        list = act.findViewById(R.id.stores_recyclerview);
        // An adapter being set is the sign that the brands have arrived.
        until(() -> list.getAdapter() != null);
    }

    /** Starts the activity the last tap on from asked for, and makes its list the current one. */
    private <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is asserted first so a wrong destination fails here rather than on a missing
        // view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        // Repointing list here is what makes later rows and cell calls read the new screen.
        list = next.findViewById(R.id.stores_by_brand_recyclerview);
        return next;
    }

    /** Waits for count rows (a filter publishes from its own thread): the texts of view id in them (up to four fit on screen). */
    private List<String> rows(int count, int id) {
        // seen is the number of rows read back: count itself when it is at most four, otherwise 0
        // so only the size is waited for. For example, rows(7, ...) waits for seven items and
        // returns an empty list. rows(2, ...) also waits for row 1's holder and returns two texts,
        // and rows(0, ...) waits for an empty adapter.
        int seen = count > 4 ? 0 : count;
        // Waiting for the last wanted row's holder, not just the count, ensures cell finds
        // laid-out rows.
        until(() -> list.getAdapter().getItemCount() == count && (seen == 0 || list.findViewHolderForAdapterPosition(seen - 1) != null));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < seen; i++) {
            shown.add(cell(list, i, id));
        }
        return shown;
    }

    @Test
    public void aBrandListsItsStoresToCallOrShowOnTheMap() {
        openStores();
        assertEquals(List.of("Apparel", "Denim", "Body Care", "Kids"), rows(4, R.id.store_name));
        // Position 1 is "Denim", the second brand asserted above.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        StoresFilteredbyBrandActivity stores = opened(act, StoresFilteredbyBrandActivity.class);
        assertEquals("Denim", stores.getTitle());
        assertEquals(List.of("Denim Trinoma", "Denim Bonifacio High Street"), rows(2, R.id.store_name));
        assertEquals("Trinoma Mall, Quezon City", cell(list, 0, R.id.store_address));
        assertEquals("+6329012203", cell(list, 0, R.id.store_contact));

        // The click goes to the contact view inside the row, not the row itself, so it dials
        // instead of opening the map.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.store_contact).performClick();
        Intent dial = shadowOf(stores).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is passed unchanged as a tel: URI in an ACTION_DIAL intent.
        assertEquals(Uri.parse("tel:+6329012203"), dial.getData());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        MapViewActivity map = opened(stores, MapViewActivity.class);
        // A one-element array lets the callback hand the map out, since a lambda can only capture
        // effectively final locals.
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.store_map)).getMapAsync(m -> ready[0] = m);
        until(() -> ready[0] != null);
        Marker marker = ready[0].getMarkers().get(0);
        assertEquals("Denim", marker.getTitle());
        assertEquals("Bonifacio High Street, Taguig", marker.getSnippet());
        // Both the marker and the camera target are expected at the tapped store's coordinates.
        LatLng at = marker.getPosition(), centre = ready[0].getCameraPosition().target;
        assertEquals(List.of(14.5509, 121.0509), List.of(at.latitude, at.longitude));
        assertEquals(List.of(14.5509, 121.0509), List.of(centre.latitude, centre.longitude));
    }

    @Test
    public void theSearchToggleListsAllStoresAndTheSearchMatchesNameOrAddress() {
        openStores();
        VouchersTest.tap(act, R.id.search_toggle_button);
        StoresFilteredbyBrandActivity stores = opened(act, StoresFilteredbyBrandActivity.class);
        assertEquals("All Stores", stores.getTitle());
        // Seven is more than four, so only the count is checked.
        rows(7, R.id.store_name);
        EditText search = stores.findViewById(R.id.store_search_edittext);
        // Uppercase "MALL" still matches, so matching ignores case, and "Denim Trinoma" is
        // included through its address "Trinoma Mall", not its name.
        search.setText("MALL");
        assertEquals(List.of("Denim Trinoma", "Body Care Megamall", "Kids Abreeza"), rows(3, R.id.store_name));
        // The lowercase query is expected to bring back all seven stores.
        search.setText("all");
        rows(7, R.id.store_name);
        search.setText("nowhere");
        rows(0, R.id.store_name);
    }

    @Test
    public void aNullContactIsHidden() {
        openStores();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        opened(act, StoresFilteredbyBrandActivity.class);
        // The second store's contact view is not shown, so shown reports "(hidden)" for it.
        assertEquals(List.of("+6326345505", "(hidden)"), rows(2, R.id.store_contact));
    }

    @Test
    public void aRefreshWithoutNetworkStopsItsSpinner() throws Exception {
        openStores();
        // Stopping the server first makes the reload fail; the check passes only if the spinner
        // still ends.
        BackendServer.stop();
        SwipeRefreshLayout pulled = VouchersTest.pull(act, R.id.scroll_refresh_stores);
        until(() -> !pulled.isRefreshing());
    }

    /** No view of the first commit feeds the brand filter (its SearchView is never joined): the filter itself. */
    @Test
    public void typingInTheSearchFiltersBrandsByNameAndAllListsEveryBrand() {
        openStores();
        androidx.appcompat.widget.SearchView search = act.findViewById(R.id.store_searchview);
        // With submit false, only the query text changes, and that alone must filter the brands.
        search.setQuery("den", false);
        assertEquals(List.of("Denim"), rows(1, R.id.store_name));
        // Uppercase "ALL" is expected to list all four brands again.
        search.setQuery("ALL", false);
        rows(4, R.id.store_name);
    }
}
