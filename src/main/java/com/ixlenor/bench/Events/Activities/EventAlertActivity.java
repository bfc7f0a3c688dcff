/*
 * Shows an event message passed in the launching Intent and closes when the close image is tapped.
 * It reads the extras once, in onCreate.
 */
package com.ixlenor.bench.Events.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlenor.bench.Activities.BaseActivity;
import com.ixlenor.bench.R;

import org.jetbrains.annotations.Nullable;

public final class EventAlertActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_event_alert);
        // The default -1 stands for a missing event_id. An Intent that carries only event_msg
        // therefore leaves the layout's own text, while any other id, for example 5, shows the
        // message.
        if (getIntent().getIntExtra("event_id", -1) != -1) {
            String message = getIntent().getStringExtra("event_msg");
            ((TextView) findViewById(R.id.event_msg_textview)).setText(message);
        }
        ((ImageView) findViewById(R.id.close_alert)).setOnClickListener(view -> finish());
    }
}
