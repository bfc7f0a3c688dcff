/*
 * Checks that the event alert screen shows the message it was started with only when the intent
 * also carries an event_id, and that its close button finishes the activity. Both tests build the
 * screen through one helper, so they differ only in the extras of the starting intent.
 */
package com.ixlenor.bench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.ixlenor.bench.Events.Activities.EventAlertActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 16: the event alert screen. */
public class EventAlertTest extends BenchTestBase {
    /**
     * Always adds the same event_msg extra, so any difference between the tests comes from the
     * event_id extra alone.
     */
    private EventAlertActivity open(Intent intent) {
        return Robolectric.buildActivity(EventAlertActivity.class, intent.putExtra("event_msg", "You won two tickets"))
                .setup().get();
    }

    @Test
    public void showsTheEventMessageAndCloseFinishes() {
        EventAlertActivity act = open(new Intent(app, EventAlertActivity.class).putExtra("event_id", 31));
        assertEquals("You won two tickets", ((TextView) act.findViewById(R.id.event_msg_textview)).getText().toString());
        act.findViewById(R.id.close_alert).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void withoutAnEventIdTheMessageIsNotShown() {
        EventAlertActivity act = open(new Intent(app, EventAlertActivity.class));
        // The message extra is present here too, so an empty text shows that the activity skips
        // the message when no event_id is given.
        assertEquals("", ((TextView) act.findViewById(R.id.event_msg_textview)).getText().toString());
    }
}
