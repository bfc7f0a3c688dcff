/*
 * Tests the Tickets tab of the vouchers page. openTickets signs a member in, opens the vouchers
 * tab through VouchersTest.openTab, selects the second tab and waits for eventpass_recyclerview's
 * adapter. history_new_eventpass_button flips between upcoming and used passes, swapping the
 * heading and its own label, while list stays the same view. Tapping a used pass starts
 * EventPassDetailActivity, whose web view receives HTML that is searched for the pass details.
 * Members with no passes, or only upcoming ones, drive the tab-bar and empty-text visibility
 * checks.
 */
package com.ixlenor.bench;

import static com.ixlenor.bench.VouchersTest.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Events.Activities.EventPassDetailActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** Job 10, tickets: the Tickets tab of the vouchers page, its two lists and the pass details. */
public class TicketsTest extends BenchTestBase {
    /**
     * Set by openTickets and read by text and toggle.
     */
    MainActivity act;
    RecyclerView list;

    /** Signs the member in, opens the vouchers tab, then its Tickets tab, and waits for both lists. */
    private void openTickets(String userId) {
        act = VouchersTest.openTab(this, userId, R.id.button_vouchers);
        ((TabLayout) act.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        list = act.findViewById(R.id.eventpass_recyclerview);
        until(() -> list.getAdapter() != null);
    }

    /**
     * Through shown, a view that is off screen reads as "(hidden)".
     */
    private String text(int id) {
        return VouchersTest.shown(act.findViewById(id));
    }

    /**
     * tap lets the screen settle after the click, so the assertions after each toggle see the new
     * list.
     */
    private void toggle() {
        VouchersTest.tap(act, R.id.history_new_eventpass_button);
    }

    @Test
    public void upcomingAndUsedPassesAndATappedPassShowsItsDetails() {
        openTickets("1");
        assertEquals(View.VISIBLE, act.findViewById(R.id.tab_layout).getVisibility());
        assertEquals("Upcoming Events", text(R.id.eventpass_title_textview));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Fashion Night", cell(list, 0, R.id.event_pass_title));
        assertEquals("Regular Pass", cell(list, 0, R.id.event_pass_type_textview));
        assertEquals("2035-11-15 19:00", cell(list, 0, R.id.event_date));
        assertEquals("Glorietta Activity Center, Makati", cell(list, 0, R.id.event_location));

        toggle();
        assertEquals("Expired/Used Tickets", text(R.id.eventpass_title_textview));
        // After the first flip the button offers the way back, so its label reads "Upcoming
        // Events".
        assertEquals("Upcoming Events", text(R.id.history_new_eventpass_button));
        assertEquals("Denim Day", cell(list, 0, R.id.event_pass_title));
        assertEquals("Style Workshop", cell(list, 1, R.id.event_pass_title));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(act).getNextStartedActivity();
        assertEquals(EventPassDetailActivity.class.getName(), opened.getComponent().getClassName());
        EventPassDetailActivity details = Robolectric.buildActivity(EventPassDetailActivity.class, opened).setup().get();
        ShadowWebView web = shadowOf((WebView) details.findViewById(R.id.promo_details_webivew));
        // The page HTML arrives after the activity is set up, so this polls until
        // loadDataWithBaseURL has been called.
        until(() -> web.getLastLoadDataWithBaseURL() != null);
        String html = web.getLastLoadDataWithBaseURL().data;
        // Passing the html as the message prints the whole page if the title, pass number 302 or
        // Expired status is missing.
        assertTrue(html, html.contains("Denim Day") && html.contains("Pass no.:</b> 302") && html.contains("Expired"));

        // A second flip returns to the upcoming list, so the toggle has exactly two states.
        toggle();
        assertEquals("Upcoming Events", text(R.id.eventpass_title_textview));
        assertEquals("Fashion Night", cell(list, 0, R.id.event_pass_title));
    }

    @Test
    public void noPassesAtAllHidesTheTabBarAndShowsTheEmptyTexts() throws Exception {
        // newMember creates a member with no passes at all.
        openTickets(VouchersTest.newMember());
        // With no passes, the tab bar is gone and the title view is shown in its place.
        assertEquals(View.GONE, act.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No upcoming events", text(R.id.event_pass_empty_title_textview));
        assertEquals("Event tickets you receive will show up here.", text(R.id.event_pass_content_textview));
    }

    @Test
    public void onlyUpcomingPassesKeepTheTabBarAndTheOldListShowsItsEmptyTexts() {
        openTickets("2");
        assertEquals(View.VISIBLE, act.findViewById(R.id.tab_layout).getVisibility());
        // Unlike the no-pass case, the title view is hidden here while the tab bar stays.
        assertEquals(View.GONE, act.findViewById(R.id.title).getVisibility());
        assertEquals("VIP Pass", cell(list, 0, R.id.event_pass_type_textview));
        toggle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No expired or used tickets", text(R.id.event_pass_empty_title_textview));
        assertEquals("Tickets you have used or that have expired will show up here.", text(R.id.event_pass_content_textview));
        toggle();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Once the list is visible again the empty title is off screen, so shown reports
        // "(hidden)".
        assertEquals("(hidden)", text(R.id.event_pass_empty_title_textview));
    }
}
