/*
 * Binds a list of Transaction objects to rows built from the item_transaction_history layout, with
 * one row per list item. onCreateViewHolder inflates a row and wraps it in the nested ViewHolder,
 * which looks up the row's four text views once. onBindViewHolder then fills those views with the
 * amount, date, points and branch name for a position.
 */
package com.ixlenor.bench.Profile.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlenor.bench.Profile.Models.Transaction;
import com.ixlenor.bench.R;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class TransactionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   @NotNull
   private final ArrayList<Transaction> items;
   @NotNull
   private final Activity act;

   public TransactionHistoryAdapter(@NotNull ArrayList<Transaction> items, @NotNull Activity act) {
      super();
      Intrinsics.checkNotNullParameter(items, "items");
      Intrinsics.checkNotNullParameter(act, "act");
      // The list is kept by reference, so getItemCount follows that list's current size.
      this.items = items;
      this.act = act;
   }

   @NotNull
   public final Activity getAct() {
      return this.act;
   }

   public int getItemCount() {
      return this.items.size();
   }

   @NotNull
   public final ArrayList<Transaction> getItems() {
      return this.items;
   }

   public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int position) {
      // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
      TransactionHistoryAdapter.ViewHolder viewHolder1 = (TransactionHistoryAdapter.ViewHolder)viewHolder;
      String amount = this.items.get(position).getAmount();
      // Appends a currency suffix. For example, an amount of 250 shows as "250 Php".
      viewHolder1.getTransactionAmount().setText(amount + " Php");
      // The stored transdate is expected as eight digits (year, month, day). It is shown with the
      // month name in the default locale, two-digit day, a comma after the month and two spaces
      // before the four-digit year.
      SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
      SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM, dd  yyyy");

      // A transdate that is null or doesn't parse is printed and shows no date.
      try {
         String formattedDate = outputFormat.format(inputFormat.parse(this.items.get(position).getTransdate()));
         viewHolder1.getTransactionDate().setText(formattedDate);
      } catch (Exception e) {
         e.printStackTrace();
         viewHolder1.getTransactionDate().setText("");
      }

      viewHolder1.getTransactionPoints().setText(this.items.get(position).getPoints());
      viewHolder1.getBranchName().setText(this.items.get(position).getBranch_name());
   }

   @NotNull
   public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      // Passing the parent supplies layout params. Attach is false because RecyclerView adds the
      // row itself.
      View view = LayoutInflater.from(this.act).inflate(R.layout.item_transaction_history, parent, false);
      return new TransactionHistoryAdapter.ViewHolder(view);
   }

   /**
    * Caches the four text views of a row, so each bind avoids searching the view hierarchy again.
    */
   public static final class ViewHolder extends RecyclerView.ViewHolder {
      private final TextView transactionDate;
      private final TextView transactionAmount;
      private final TextView transactionPoints;
      private final TextView branchName;

      public ViewHolder(@NotNull View view) {
         super(view);
         this.transactionDate = (TextView)view.findViewById(R.id.transaction_date);
         this.transactionAmount = (TextView)view.findViewById(R.id.transaction_amount);
         this.transactionPoints = (TextView)view.findViewById(R.id.transaction_points);
         this.branchName = (TextView)view.findViewById(R.id.transaction_branch_name);
      }

      public final TextView getBranchName() {
         return this.branchName;
      }

      public final TextView getTransactionAmount() {
         return this.transactionAmount;
      }

      public final TextView getTransactionDate() {
         return this.transactionDate;
      }

      public final TextView getTransactionPoints() {
         return this.transactionPoints;
      }
   }
}
