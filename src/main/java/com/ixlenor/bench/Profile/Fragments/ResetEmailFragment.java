/*
 * Checks a Firebase out-of-band action code read from preferences under oob_code and logs the
 * result when the check succeeds. onCreateView inflates the layout and keeps the root view and
 * toolbar for onActivityCreated. That method installs the toolbar as the action bar with a back
 * icon, then calls checkActionCode behind a progress dialog. The outcome only closes the dialog
 * and, on success, writes a debug log; the screen's views are not changed.
 */
package com.ixlenor.bench.Profile.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.ixlenor.bench.Fragments.BaseFragment;
import com.ixlenor.bench.R;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.Utils.Utilities;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResetEmailFragment extends BaseFragment {
   /**
    * Holds the newInstance factory used to create this fragment with a message argument.
    */
   public static final ResetEmailFragment.Companion Companion = new ResetEmailFragment.Companion((DefaultConstructorMarker)null);
   /**
    * Set in onCreateView. getToolbar throws if it is read before then.
    */
   public Toolbar toolbar;
   public View v;

   @NotNull
   public final Toolbar getToolbar() {
      Toolbar toolbar = this.toolbar;
      if (toolbar != null) {
         return toolbar;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("toolbar");
         return null;
      }
   }

   @NotNull
   public final View getV() {
      View v = this.v;
      if (v != null) {
         return v;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("v");
         return null;
      }
   }

   /**
    * Runs after onCreateView, so the toolbar is already available for the action bar.
    */
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.getBaseAct().setSupportActionBar(this.getToolbar());
      ActionBar actionBar = this.getBaseAct().getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      actionBar = this.getBaseAct().getSupportActionBar();
      if (actionBar != null) {
         actionBar.setHomeAsUpIndicator(this.getBaseAct().getDrawable(R.drawable.btn_back_red));
      }

      String oobCode = PrefUtils.INSTANCE.getStringPreference(this.getBaseAct(), "oob_code", "");
      this.getBaseAct().showProgressDialog(true);
      // checkActionCode inspects the code without applying it. A success result describes the
      // action the code stands for.
      FirebaseAuth.getInstance().checkActionCode(oobCode).addOnCompleteListener((task) -> {
         // Hidden before the success test, so the dialog closes whether the check passes or fails.
         this.getBaseAct().hideProgressDialog();
         if (task.isSuccessful()) {
            // Only a success is logged. A failed check ends once the dialog is hidden.
            Utilities.debug("task", "data" + task.getResult());
         }

      });
   }

   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_reset_email, container, false);
      this.setV(view);
      // The toolbar must exist in fragment_reset_email, because setToolbar throws on null.
      view = this.getV().findViewById(R.id.toolbar);
      this.setToolbar((Toolbar)view);
      return this.getV();
   }

   public final void setToolbar(@NotNull Toolbar toolbar) {
      Intrinsics.checkNotNullParameter(toolbar, "<set-?>");
      this.toolbar = toolbar;
   }

   public final void setV(@NotNull View v) {
      Intrinsics.checkNotNullParameter(v, "<set-?>");
      this.v = v;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }

      @NotNull
      public final ResetEmailFragment newInstance(@NotNull String message) {
         Intrinsics.checkNotNullParameter(message, "message");
         ResetEmailFragment fragment = new ResetEmailFragment();
         Bundle bundle = new Bundle();
         bundle.putString("message", message);
         fragment.setArguments(bundle);
         return fragment;
      }
   }
}
