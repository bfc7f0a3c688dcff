/*
 * Checks the promo lists on the main screen and on the all-promos screen, and what tapping each
 * kind of promo starts: an HTML details page, an outside link, a download, or an event page with
 * an invite-code dialog. Each list is awaited until its adapter is set, then measured and laid out
 * by hand so view holders exist for tap. Started screens are taken from the shadow activity and
 * built to check their web view and buttons.
 */
package com.ixlenor.bench;

import static com.ixlenor.bench.MainScreenTest.main;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.FeaturedPromos.Activities.PromoDetailsActivity;
import com.ixlenor.bench.FeaturedPromos.Activities.ViewPromosActivity;
import com.ixlenor.bench.FeaturedPromos.Adapters.FeaturedPromosAdapter;
import com.ixlenor.bench.FeaturedPromos.Models.FeaturedPromos;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: featured and all promos from the backend, and what tapping each kind of promo does. */
public class PromosTest extends BenchTestBase {
    private static RecyclerView loaded(RecyclerView list) {
        // An adapter is set only once the promos arrive, so its presence marks the list as loaded.
        until(() -> list.getAdapter() != null);
        return list;
    }

    private static List<String> names(RecyclerView list) {
        // Names come from the adapter's items rather than row views, so the rows need no layout.
        return ((FeaturedPromosAdapter) list.getAdapter()).getItems().stream().map(FeaturedPromos::getName).collect(Collectors.toList());
    }

    private static void layOut(RecyclerView list) {
        // A measure and layout pass at a fixed 1080 by 1920 binds the rows that fit; without it
        // findViewHolderForAdapterPosition finds no holder.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Taps the promo's button, as a member would. */
    private static void tap(RecyclerView list, int position) {
        // Scrolling first gives a row beyond the first screen a holder in the layout that follows.
        list.scrollToPosition(position);
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.featured_promo_seemore_button).performClick();
    }

    @Test
    public void featuredPromosShowAndOneWithoutUrlOpensItsHtml() {
        signIn("1");
        MainActivity a = main(null);
        RecyclerView featured = loaded(a.findViewById(R.id.lifestyle_featured_fragment));
        assertEquals(List.of("Mid-Year Sale", "Shop Online", "Store Guide"), names(featured));
        tap(featured, 0);
        // The details screen is built from the intent the tap started.
        PromoDetailsActivity details = Robolectric.buildActivity(PromoDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        until(() -> shadowOf(details.getPromoWebView()).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(details.getPromoWebView()).getLastLoadDataWithBaseURL().data.contains("<h2>Mid-Year Sale</h2>"));
        // A promo without an event hides the invite-code button.
        assertEquals(View.GONE, details.findViewById(R.id.barcode_qr_scan_button).getVisibility());

        // links in the page: an API page is loaded by the screen itself, any other goes to an app, if one takes it
        WebView page = details.getPromoWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        String api = app.getString(R.string.base_url) + "api/ged/?event_id=7";
        // A link under the backend's api path is loaded into the same web view and reported as
        // handled.
        assertTrue(client.shouldOverrideUrlLoading(page, link(api)));
        assertEquals(api, shadowOf(page).getLastLoadedUrl());
        // Any other web link is handed to a started activity that carries the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(page, link("https://shop.example/sale")));
        assertEquals("https://shop.example/sale", shadowOf(details).getNextStartedActivity().getDataString());
        // With checkActivities on, starting an intent no activity resolves throws; the mailto link
        // must still return true instead of crashing.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, link("mailto:help@shop.example")));
    }

    private static WebResourceRequest link(String url) {
        // A minimal main-frame GET request with a user gesture, enough for
        // shouldOverrideUrlLoading to read its URL.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void aRecycledRowShowsAVideoOnlyForAPromoThatHasOne() {
        signIn("1");
        RecyclerView featured = loaded(main(null).findViewById(R.id.lifestyle_featured_fragment));
        FeaturedPromosAdapter adapter = (FeaturedPromosAdapter) featured.getAdapter();
        layOut(featured);
        RecyclerView.ViewHolder row = featured.findViewHolderForAdapterPosition(0);
        adapter.getItems().get(0).setBanner_video("https://video.example/sale.mp4");
        // The same holder is bound to row 0 with a video set and then bound again to position 1,
        // which has none, to show that a reused row hides the video view.
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.webview_promos).getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.webview_promos).getVisibility());
    }

    @Test
    public void viewAllListsEveryCurrentPromoAndAnEventPromoOpensWithItsInviteCodeButton() {
        signIn("1");
        MainActivity a = main(null);
        a.findViewById(R.id.button_view_all).performClick();
        ViewPromosActivity all = Robolectric.buildActivity(ViewPromosActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView list = loaded(all.getPromosRecyclerView());
        // The all-promos list adds a fourth promo, an event promo, after the three featured ones.
        assertEquals(List.of("Mid-Year Sale", "Shop Online", "Store Guide", "Fashion Night"), names(list));
        tap(list, 3);
        Intent next = shadowOf(all).getNextStartedActivity();
        assertEquals(PromoDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The event promo's id, event flag and event id travel as extras to the details screen.
        assertEquals("4", next.getStringExtra("promo_id"));
        assertTrue(next.getBooleanExtra("is_event", false));
        assertEquals("7", next.getStringExtra("event_id"));

        PromoDetailsActivity details = Robolectric.buildActivity(PromoDetailsActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.barcode_qr_scan_button).getVisibility());
        // An empty code is tried first and loads nothing; FN-2024 then loads the backend's
        // invite-code URL, which ends with the member's card number.
        for (String code : new String[]{"", "FN-2024"}) {
            details.findViewById(R.id.barcode_qr_scan_button).performClick();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Invite Code", ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            ((TextView) d.findViewById(R.id.barcode_entry_edit_text)).setText(code);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The dialog closes for both codes, so the wait ends before the web view is read.
            until(() -> !d.isShowing());
            String loaded = shadowOf(details.getPromoWebView()).getLastLoadedUrl();
            assertTrue(loaded, code.isEmpty() ? loaded == null
                    : loaded.contains("/api/gicd?") && loaded.endsWith("&invite_code=FN-2024&card_number=" + app.getUserData().getCard_number()));
        }
    }

    @Test
    public void promoWithUrlOpensItAndFilePromoIsQueuedForDownload() {
        signIn("1");
        MainActivity a = main(null);
        RecyclerView featured = loaded(a.findViewById(R.id.lifestyle_featured_fragment));
        // The second featured promo has a URL and opens it with ACTION_VIEW.
        tap(featured, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://shop.example/first-order", next.getDataString());
        // The third promo is a file: nothing is started, a DownloadManager request for it is
        // queued and a toast reports the download.
        tap(featured, 2);
        assertNull(shadowOf(a).getNextStartedActivity());
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://files.example/store-guide.zip", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals(a.getString(R.string.promo_downloading), ShadowToast.getTextOfLatestToast());
    }
}
