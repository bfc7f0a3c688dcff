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

import h.w.d.g_2;
import h.w.d.j;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks the reset code stored under "oob_code" with Firebase's checkActionCode. The result is
 * used only for a debug log.
 */
public final class ResetEmailFragment extends BaseFragment {
   public static final ResetEmailFragment.Companion Companion = new ResetEmailFragment.Companion((g_2)null);
   public Toolbar toolbar;
   public View v;

   @NotNull
   public final Toolbar getToolbar() {
      Toolbar toolbar = this.toolbar;
      if (toolbar != null) {
         return toolbar;
      } else {
         j.q("toolbar");
         return null;
      }
   }

   @NotNull
   public final View getV() {
      View v = this.v;
      if (v != null) {
         return v;
      } else {
         j.q("v");
         return null;
      }
   }

   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.getBaseAct().setSupportActionBar(this.getToolbar());
      ActionBar actionBar = this.getBaseAct().getSupportActionBar();
      if (actionBar != null) {
         actionBar.u(true);
      }

      actionBar = this.getBaseAct().getSupportActionBar();
      if (actionBar != null) {
         actionBar.w(this.getBaseAct().getDrawable(R.drawable.btn_back_red));
      }

      String oobCode = PrefUtils.INSTANCE.getStringPreference(this.getBaseAct(), "oob_code", "");
      this.getBaseAct().showProgressDialog(true);
      // The code is read once and checked as soon as the activity exists.
      FirebaseAuth.getInstance().checkActionCode(oobCode).addOnCompleteListener((task) -> {
         // A failed check produces no output. Only a successful one logs its result.
         if (task.isSuccessful()) {
            Utilities.debug("task", j.l("data",String.valueOf(task.getResult())));
         }

      });
   }

   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      j.e(inflater, "inflater");
      View view = inflater.inflate(R.layout.fragment_reset_email, container, false);
      j.d(view, "inflater.inflate(R.layou\u2026_email, container, false)");
      // The root view and toolbar are stored before returning, because onActivityCreated reads the
      // toolbar.
      this.setV(view);
      view = this.getV().findViewById(R.id.toolbar);
      j.d(view, "v.findViewById(R.id.toolbar)");
      this.setToolbar((Toolbar)view);
      return this.getV();
   }

   public final void setToolbar(@NotNull Toolbar toolbar) {
      j.e(toolbar, "<set-?>");
      this.toolbar = toolbar;
   }

   public final void setV(@NotNull View v) {
      j.e(v, "<set-?>");
      this.v = v;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(g_2 constructorMarker) {
         this();
      }

      /**
       * The message goes into the arguments under "message", so it survives fragment recreation.
       */
      @NotNull
      public final ResetEmailFragment newInstance(@NotNull String message) {
         j.e(message, "message");
         ResetEmailFragment fragment = new ResetEmailFragment();
         Bundle bundle = new Bundle();
         bundle.putString("message", message);
         fragment.setArguments(bundle);
         return fragment;
      }
   }
}
