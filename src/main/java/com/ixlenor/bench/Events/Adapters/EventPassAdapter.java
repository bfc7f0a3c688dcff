/*
 * Turns a list of EventPassModel into item_event_pass rows, showing each pass's date, venue, event
 * name and pass name. Every ViewHolder receives the adapter's own list and activity. A tap on a
 * row therefore looks up the current item at that moment and opens EventPassDetailActivity with
 * its voucher id. The isValid flag is passed from the adapter to each holder and exposed through
 * getters.
 */
package com.ixlenor.bench.Events.Adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlenor.bench.Activities.BaseActivity;
import com.ixlenor.bench.Events.Activities.EventPassDetailActivity;
import com.ixlenor.bench.Events.Models.EventPassModel;
import com.ixlenor.bench.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventPassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @NotNull
    private final BaseActivity act;
    @NotNull
    private final ArrayList<EventPassModel> items;
    private final boolean isValid;

    /**
     * Holds one row's views, looked up once, and also acts as that row's click listener.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @NotNull
        private final BaseActivity act;
        private final TextView eventPassDate;
        private final TextView eventPassLocation;
        private final TextView eventPassTitle;
        private final TextView eventPassType;
        @NotNull
        private final ArrayList<EventPassModel> items;
        private final boolean isValid;
        private final LinearLayout voucherQRLinearLayout;

        public ViewHolder(@NotNull View view, boolean isValid, @NotNull ArrayList<EventPassModel> items, @NotNull BaseActivity act) {
            super(view);
            Intrinsics.checkNotNullParameter(items, "items");
            Intrinsics.checkNotNullParameter(act, "act");
            this.items = items;
            this.eventPassTitle = (TextView) view.findViewById(R.id.event_pass_title);
            this.eventPassDate = (TextView) view.findViewById(R.id.event_date);
            this.voucherQRLinearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_voucher_qr);
            this.eventPassLocation = (TextView) view.findViewById(R.id.event_location);
            this.eventPassType = (TextView) view.findViewById(R.id.event_pass_type_textview);
            this.isValid = isValid;
            this.act = act;
            // The whole row view is clickable, not just a single child.
            view.setOnClickListener(this);
        }

        @NotNull
        public final BaseActivity getAct() {
            return this.act;
        }

        public final TextView getEventPassDate() {
            return this.eventPassDate;
        }

        public final TextView getEventPassLocation() {
            return this.eventPassLocation;
        }

        public final TextView getEventPassTitle() {
            return this.eventPassTitle;
        }

        public final TextView getEventPassType() {
            return this.eventPassType;
        }

        @NotNull
        public final ArrayList<EventPassModel> getItems() {
            return this.items;
        }

        public final LinearLayout getVoucherQRLinearLayout() {
            return this.voucherQRLinearLayout;
        }

        public final boolean isValid() {
            return this.isValid;
        }

        @Override
        public void onClick(@Nullable View view) {
            // getAdapterPosition gives the row's position at tap time, not at bind time, so it
            // stays in step with the shared list.
            Intent intent = new Intent(this.act, EventPassDetailActivity.class);
            // The int id is sent as a String because the detail screen reads it with
            // getStringExtra. For example, id 42 is sent as "42". An int extra would read there as
            // null and become "".
            intent.putExtra("user_voucher_id", String.valueOf(this.items.get(getAdapterPosition()).getUser_voucher_id()));
            this.act.startActivity(intent);
        }
    }

    public EventPassAdapter(@NotNull ArrayList<EventPassModel> items, @NotNull BaseActivity act, boolean isValid) {
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(act, "act");
        // The adapter keeps the caller's list by reference, so the row count follows later changes
        // to it.
        this.items = items;
        this.act = act;
        this.isValid = isValid;
    }

    @NotNull
    public final BaseActivity getAct() {
        return this.act;
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and no holders are created.
        return this.items.size();
    }

    @NotNull
    public final ArrayList<EventPassModel> getItems() {
        return this.items;
    }

    public final boolean isValid() {
        return this.isValid;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int position) {
        // This cast holds because onCreateViewHolder only ever creates this inner ViewHolder type.
        ViewHolder holder = (ViewHolder) viewHolder;
        TextView eventPassDate = holder.getEventPassDate();
        // Only the date view is null-checked. The other three lookups must find their ids in
        // item_event_pass, or binding throws.
        if (eventPassDate != null) {
            eventPassDate.setText(this.items.get(position).getEvent_date_time());
        }
        holder.getEventPassLocation().setText(this.items.get(position).getVenue());
        holder.getEventPassTitle().setText(this.items.get(position).getEvent_name());
        holder.getEventPassType().setText(this.items.get(position).getEvent_pass_name());
    }

    @Override
    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's LayoutParams
        // and leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(this.act).inflate(R.layout.item_event_pass, parent, false);
        return new ViewHolder(view, this.isValid, this.items, this.act);
    }
}
