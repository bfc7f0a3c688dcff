/*
 * Shows the user's transaction history in a vertical list that is loaded from the server and
 * reloaded with a swipe-down gesture. onCreate sets up the toolbar, the list's layout manager and
 * the refresh listener, then makes the first call to getTransactionHistory. Each later swipe calls
 * that method again. It asks the request manager for the history of the application's user ID and
 * parses a SUCCESS reply's DATA array into Transaction objects. Those objects are stored and
 * wrapped in a new adapter. An empty result swaps the list for an empty-state panel, a server
 * refusal shows its MESSAGE, and any parse or network failure shows a retry hint.
 */
package com.ixlenor.bench.Profile.Activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlenor.bench.Activities.BaseActivity;
import com.ixlenor.bench.Profile.Adapters.TransactionHistoryAdapter;
import com.ixlenor.bench.Profile.Models.Transaction;
import com.ixlenor.bench.Profile.Parsers.TransactionParser;
import com.ixlenor.bench.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TransactionHistoryActivity extends BaseActivity {
   /**
    * Null until the first successful load, then replaced by a new adapter on every later one; it
    * is never updated in place.
    */
   public TransactionHistoryAdapter transactionAdapter;
   /**
    * The last parsed history. It starts empty and is replaced, not appended to, on each successful
    * load.
    */
   @NotNull
   private ArrayList<Transaction> transactionHistoryArrayList = new ArrayList<>();

   @NotNull
   public final TransactionHistoryAdapter getTransactionAdapter() {
      TransactionHistoryAdapter adapter = this.transactionAdapter;
      if (adapter != null) {
         return adapter;
      } else {
         // Throws UninitializedPropertyAccessException when no load has succeeded yet, so callers
         // never get null here.
         Intrinsics.throwUninitializedPropertyAccessException("transactionAdapter");
         return null;
      }
   }

   /**
    * Sets the title to the loading text before the request. The callbacks later overwrite or hide
    * it depending on the outcome, so the loading text never remains after a reply.
    */
   public final void getTransactionHistory() {
      TransactionHistoryActivity activity = this;

      ((TextView)this.findViewById(R.id.transaction_title_textview)).setText(this.getString(R.string.loading));
      ((TextView)this.findViewById(R.id.transaction_content_textview)).setVisibility(View.INVISIBLE);
      // The first callback receives the raw reply string. The second receives request errors and
      // mirrors the catch block below.
      this.getRequestManager().doRequest().getTransactionHistory(this.getBenchApplication().getUserID(), (response) -> {
         try {
            ((SwipeRefreshLayout)activity.findViewById(R.id.scroll_refresh_txn_history)).setRefreshing(false);
            // A malformed reply, or a missing RESULT, DATA or MESSAGE key, throws here or below.
            // It is then handled by the catch as a network error.
            JSONObject jsonObject = new JSONObject(response);
            // Only the exact string SUCCESS counts. Any other RESULT value takes the MESSAGE
            // branch.
            if (jsonObject.getString("RESULT").equals("SUCCESS")) {
               ArrayList transactions;
               TransactionParser parser = TransactionParser.INSTANCE;
               JSONArray dataArray = jsonObject.getJSONArray("DATA");
               transactions = parser.parse(dataArray);
               // The list is stored before the size check, so the check below reads the freshly
               // parsed data rather than the previous load's.
               activity.transactionHistoryArrayList = transactions;
               activity.setTransactionAdapter(new TransactionHistoryAdapter(transactions, activity.getAct()));
               ((RecyclerView)activity.findViewById(R.id.transactions_recyclerview)).setAdapter((RecyclerView.Adapter) activity.getTransactionAdapter());
               // With zero items, the list is hidden and the empty panel is shown. The content
               // text, which was hidden at the start of the load, becomes visible again under the
               // empty title.
               if (activity.transactionHistoryArrayList.size() == 0) {
                  ((ConstraintLayout)activity.findViewById(R.id.transaction_empty_constraintlayout)).setVisibility(View.VISIBLE);
                  ((RecyclerView)activity.findViewById(R.id.transactions_recyclerview)).setVisibility(View.GONE);
                  ((TextView)activity.findViewById(R.id.transaction_title_textview)).setText(activity.getString(R.string.transaction_empty_title));
                  ((TextView)activity.findViewById(R.id.transaction_content_textview)).setVisibility(View.VISIBLE);
               } else {
                  ((ConstraintLayout)activity.findViewById(R.id.transaction_empty_constraintlayout)).setVisibility(View.GONE);
                  ((RecyclerView)activity.findViewById(R.id.transactions_recyclerview)).setVisibility(View.VISIBLE);
               }
            } else {
               // Shows the server's own MESSAGE text and hides both text views, leaving whatever
               // list was attached before.
               Toast.makeText(activity.getAct(), jsonObject.getString("MESSAGE"), Toast.LENGTH_LONG).show();
               ((TextView)activity.findViewById(R.id.transaction_title_textview)).setVisibility(View.INVISIBLE);
               ((TextView)activity.findViewById(R.id.transaction_content_textview)).setVisibility(View.INVISIBLE);
            }
         } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.getAct(), "Network Error. Please check your internet connection and swipe down to refresh.", Toast.LENGTH_LONG).show();
            // Skips the view updates when the refresh layout is not found in the current content
            // view.
            if ((SwipeRefreshLayout)activity.findViewById(R.id.scroll_refresh_txn_history) != null) {
               ((SwipeRefreshLayout)activity.findViewById(R.id.scroll_refresh_txn_history)).setRefreshing(false);
               ((TextView)activity.findViewById(R.id.transaction_title_textview)).setText(activity.getString(R.string.transaction_empty_title));
               ((TextView)activity.findViewById(R.id.transaction_title_textview)).setVisibility(View.INVISIBLE);
               ((TextView)activity.findViewById(R.id.transaction_content_textview)).setVisibility(View.INVISIBLE);
            }
         }
      }, (e) -> {
         e.printStackTrace();
         Toast.makeText(activity.getAct(), "Network Error. Please check your internet connection and swipe down to refresh.", Toast.LENGTH_LONG).show();
         // The same handling as the catch block: stop the spinner and hide both text views, so a
         // later swipe can retry.
         if ((SwipeRefreshLayout)activity.findViewById(R.id.scroll_refresh_txn_history) != null) {
            ((SwipeRefreshLayout)activity.findViewById(R.id.scroll_refresh_txn_history)).setRefreshing(false);
            ((TextView)activity.findViewById(R.id.transaction_title_textview)).setText(activity.getString(R.string.transaction_empty_title));
            ((TextView)activity.findViewById(R.id.transaction_title_textview)).setVisibility(View.INVISIBLE);
            ((TextView)activity.findViewById(R.id.transaction_content_textview)).setVisibility(View.INVISIBLE);
         }
      });
   }

   @NotNull
   public final ArrayList<Transaction> getTransactionHistoryArrayList() {
      return this.transactionHistoryArrayList;
   }

   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set first, because every findViewById below depends on it.
      this.setContentView(R.layout.activity_transaction_history);
      this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar_transaction));
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         // Hides the title text and shows the up button with a close icon. Pressing it is handled
         // in onOptionsItemSelected.
         actionBar.setDisplayShowTitleEnabled(false);
      }

      actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setHomeAsUpIndicator(this.getDrawable(R.drawable.btn_close_white));
      }

      // The vertical, non-reversed layout manager is attached here once. Each load only swaps the
      // adapter.
      LinearLayoutManager layoutManager = new LinearLayoutManager(this.getAct(), LinearLayoutManager.VERTICAL, false);
      ((RecyclerView)this.findViewById(R.id.transactions_recyclerview)).setLayoutManager(layoutManager);
      final TransactionHistoryActivity activity = this;
      ((SwipeRefreshLayout)this.findViewById(R.id.scroll_refresh_txn_history)).setOnRefreshListener(() -> {
         activity.getTransactionHistory();
      });
      // Initial load. Later loads come only from the swipe listener above.
      this.getTransactionHistory();
   }

   public boolean onCreateOptionsMenu(@NotNull Menu menu) {
      return super.onCreateOptionsMenu(menu);
   }

   public boolean onOptionsItemSelected(@NotNull MenuItem item) {
      // The up or close button ends the activity, and the event is still passed on to the
      // superclass.
      if (item.getItemId() == android.R.id.home) {
         this.finish();
      }

      return super.onOptionsItemSelected(item);
   }

   public final void setTransactionAdapter(@NotNull TransactionHistoryAdapter transactionAdapter) {
      // Throws when given null, so the field only ever holds a real adapter.
      Intrinsics.checkNotNullParameter(transactionAdapter, "<set-?>");
      this.transactionAdapter = transactionAdapter;
   }

   public final void setTransactionHistoryArrayList(@NotNull ArrayList<Transaction> transactionHistoryArrayList) {
      Intrinsics.checkNotNullParameter(transactionHistoryArrayList, "<set-?>");
      this.transactionHistoryArrayList = transactionHistoryArrayList;
   }
}
