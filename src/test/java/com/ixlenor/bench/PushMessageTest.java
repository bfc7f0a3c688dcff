/*
 * Feeds RemoteMessage bundles to a single MyFireBaseMessagingService and checks three things: the
 * notification it posts under id 120, the voucher data it writes through PrefUtils, and the
 * screens it starts or sets as the notification's tap target. push builds a message with a
 * notification part and a bench_json payload and returns the posted content intent, which tests
 * inspect through ShadowPendingIntent. Several tests push more than once, so later payloads are
 * also checked against what earlier ones left behind.
 */
package com.ixlenor.bench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Events.Activities.EventAlertActivity;
import com.ixlenor.bench.FeaturedPromos.Activities.PromoDetailsActivity;
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity;
import com.ixlenor.bench.Utils.PrefUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the push host hands MyFireBaseMessagingService a message; what it stores, posts and opens. */
public class PushMessageTest extends BenchTestBase {
    /**
     * Created when the test instance is; JUnit makes a new instance for each test, so this service
     * serves only that test's pushes.
     */
    private final MyFireBaseMessagingService service =
            Robolectric.buildService(MyFireBaseMessagingService.class).create().get();

    /** Delivers a notification message with this bench_json and answers the posted tap intent. */
    private PendingIntent push(String benchJson) {
        Bundle b = new Bundle();
        b.putString("from", "/topics/brand_1");
        // The gcm.n keys give the message a notification part with a title and a body.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Bench/");
        b.putString("gcm.n.body", "Something for you");
        b.putString("bench_json", benchJson);
        service.onMessageReceived(new RemoteMessage(b));
        // Every push is expected under id 120; a later notification with the same id replaces the
        // earlier one, so the latest tap intent is read.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(120);
        assertEquals("Something for you", shadowOf(n).getContentText().toString());
        return n.contentIntent;
    }

    private String storedVoucherIds() {
        // The voucher ids are kept as a JSON array string, with "[]" when nothing is stored.
        return PrefUtils.getStringPreference(app, PrefUtils.Keys.Companion.getNotifVouchersIDJSON(), "[]");
    }

    @Test
    public void voucherPushStoresIdsAndOpensVouchers() {
        ShadowPendingIntent tap = shadowOf(push("{\"voucher_ids\":[11,12]}"));
        // The ids are stored in the order given, without spaces.
        assertEquals("[11,12]", storedVoucherIds());
        assertTrue(tap.isActivityIntent());
        assertEquals(MainActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
        assertTrue(tap.getSavedIntent().getBooleanExtra("open_vouchers", false));
        assertTrue(PrefUtils.getBooleanPreference(app, PrefUtils.Keys.Companion.getHAS_VOUCHER(), false));
    }

    @Test
    public void eventPushOpensTheEventAlertAtOnceAndOnTap() {
        ShadowPendingIntent tap = shadowOf(push("{\"event_id\":\"31\",\"msg\":\"You won two tickets\"}"));
        // An event push with a message starts EventAlertActivity at once, its event_id read as the
        // int 31 from the string "31".
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(EventAlertActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(31, opened.getIntExtra("event_id", -1));
        assertEquals("You won two tickets", opened.getStringExtra("event_msg"));
        assertEquals(EventAlertActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
        assertEquals("You won two tickets", tap.getSavedIntent().getStringExtra("event_msg"));
        assertFalse("an event push marks no voucher",
                PrefUtils.getBooleanPreference(app, PrefUtils.Keys.Companion.getHAS_VOUCHER(), false));
    }

    @Test
    public void eachPushOpensItsOwnPromoAndKeepsNoEventOfAnEarlierOne() {
        push("{\"promo_id\":8}");
        // The tap intent carries its own push's promo id, 9, and not the 8 from the push before.
        assertEquals("9", shadowOf(push("{\"promo_id\":9}")).getSavedIntent().getStringExtra("promo_id"));
        push("{\"event_id\":\"31\",\"msg\":\"You won two tickets\"}");
        // Clears the event screen the previous push started, so the check below sees only what the
        // voucher push starts.
        shadowOf(app).clearNextStartedActivities();
        ShadowPendingIntent tap = shadowOf(push("{\"voucher_ids\":[6]}"));
        assertNull("no event screen opens for a voucher push", shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aDataOnlyPushIsStillShown() {
        Bundle b = new Bundle();
        b.putString("from", "/topics/brand_1");
        b.putString("bench_json", "{\"voucher_ids\":[6]}");
        // This message has no gcm.n keys, yet a notification is still posted and the vouchers are
        // stored.
        service.onMessageReceived(new RemoteMessage(b));
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(120));
        assertEquals("[6]", storedVoucherIds());
    }

    @Test
    public void voucherIdsAreAppendedToTheStoredOnes() {
        PrefUtils.setStringPreference(app, PrefUtils.Keys.Companion.getNotifVouchersIDJSON(), "[4]");
        // Both the single voucher_id and the voucher_ids array are appended after the stored 4, so
        // [4] becomes [4,5,6].
        push("{\"voucher_id\":5,\"voucher_ids\":[6]}");
        assertEquals("[4,5,6]", storedVoucherIds());
    }

    @Test
    public void anEventIdWithoutMessageOpensNothing() {
        // Without msg no event screen starts, and the tap falls back to MainActivity.
        ShadowPendingIntent tap = shadowOf(push("{\"event_id\":\"31\"}"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aLinkComesBeforeThePromoAndTheTextNullIsNoLink() {
        // redirect_url takes precedence over promo_id: the tap opens the link with ACTION_VIEW.
        ShadowPendingIntent tap = shadowOf(push("{\"promo_id\":8,\"redirect_url\":\"https://promo.example/sale\"}"));
        assertTrue(tap.isActivityIntent());
        assertEquals(Intent.ACTION_VIEW, tap.getSavedIntent().getAction());
        assertEquals("https://promo.example/sale", tap.getSavedIntent().getDataString());

        // The literal text NULL counts as no link, so the tap opens the details of promo 8.
        tap = shadowOf(push("{\"promo_id\":8,\"redirect_url\":\"NULL\"}"));
        assertEquals(PromoDetailsActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
        assertEquals("8", tap.getSavedIntent().getStringExtra("promo_id"));
    }

    @Test
    public void aFilePromoOpensAPdfAndDownloadsAnyOtherFile() throws Exception {
        // A file promo (adtype_id 2) whose URL ends in .pdf is opened as a link.
        ShadowPendingIntent tap = shadowOf(push("{\"adtype_id\":2,\"redirect_url\":\"https://promo.example/f/promo.pdf\"}"));
        assertTrue(tap.isActivityIntent());
        assertEquals(Intent.ACTION_VIEW, tap.getSavedIntent().getAction());
        assertEquals("https://promo.example/f/promo.pdf", tap.getSavedIntent().getDataString());

        // tapped with the app closed: the launcher keeps the payload and MainActivity downloads it
        PendingIntent download = push("{\"adtype_id\":2,\"redirect_url\":\"https://promo.example/f/promo.jpg\"}");
        // Member 1 is signed in before the tap is sent, so the launcher goes on to the main
        // screen.
        signIn("1");
        // Sending the intent starts the launcher screen; building it from that intent makes it
        // start MainActivity with the payload.
        download.send();
        Robolectric.buildActivity(LoginSignupPrefaceActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        MainScreenTest.main(shadowOf(app).getNextStartedActivity());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued, for the jpg, and none for the pdf opened earlier.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("https://promo.example/f/promo.jpg", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals(app.getString(R.string.promo_downloading), ShadowToast.getTextOfLatestToast());
    }
}
