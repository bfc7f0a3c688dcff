/*
 * Completes a Firebase password reset with an out-of-band code read from preferences under
 * oob_code. onCreateView inflates the layout and keeps the root view and toolbar.
 * onActivityCreated installs that toolbar as the action bar and asks FirebaseAuth to verify the
 * code while a progress dialog is shown. A valid code reveals the password fields and a button
 * that sends the new password through confirmPasswordReset once both fields match. Success
 * finishes the host activity, a rejected password shows Firebase's error in a Snackbar, and an
 * invalid code leaves only an expiry notice.
 */
package com.ixlenor.bench.Profile.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.ixlenor.bench.Fragments.BaseFragment;
import com.ixlenor.bench.R;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.Utils.Utilities;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangePasswordFragment extends BaseFragment {
   /**
    * Holds the newInstance factory used to create this fragment with a message argument.
    */
   public static final ChangePasswordFragment.Companion Companion = new ChangePasswordFragment.Companion((DefaultConstructorMarker)null);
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
    * Runs after onCreateView, so the toolbar and root view are already set when they are used
    * here.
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


      // The one code is captured here and reused by both the verify call and the later confirm
      // call.
      String oobCode = PrefUtils.INSTANCE.getStringPreference(this.getBaseAct(), "oob_code", "");
      this.getBaseAct().showProgressDialog(true);
      FirebaseAuth.getInstance().verifyPasswordResetCode(oobCode).addOnCompleteListener((task) -> {

         // The dialog is hidden before the view check, so it closes even when the screen is
         // already gone.
         this.getBaseAct().hideProgressDialog();
         // Nothing is shown when the member has left the screen before the answer came.
         if (this.getView() == null) {
            return;
         }
         if (task.isSuccessful()) {
            ((TextView)this.getView().findViewById(R.id.reset_instruct_textview)).setText(this.getBaseAct().getString(R.string.reset_instructions));
            // Safe to touch the fields here, because the null check above guarantees the view
            // still exists.
            this.showResetFields();
            ((Button)this.getView().findViewById(R.id.change_password_button)).setOnClickListener((view) -> {
               // The new password is sent only when the confirm field repeats it.
               if (!((EditText)this.getView().findViewById(R.id.input_password_reset)).getText().toString().equals(((EditText)this.getView().findViewById(R.id.input_confirm_password_reset)).getText().toString())) {
                  // Mismatched fields stop the click here. No request is sent and no progress
                  // dialog appears.
                  Snackbar.make(this.getV(), this.getString(R.string.passwords_not_match), Snackbar.LENGTH_SHORT).show();
                  return;
               }
               this.getBaseAct().showProgressDialog(true);
               // The password is read from the field at click time, so edits made after the code
               // was verified are used.
               FirebaseAuth.getInstance().confirmPasswordReset(oobCode, ((EditText)this.getView().findViewById(R.id.input_password_reset)).getText().toString()).addOnCompleteListener((resp) -> {


                  this.getBaseAct().hideProgressDialog();
                  // The toast uses the activity context and is shown before finish, so it remains
                  // visible after the screen closes.
                  if (resp.isSuccessful()) {
                     Toast.makeText(this.getBaseAct(), this.getString(R.string.update_password), Toast.LENGTH_LONG).show();
                     this.getBaseAct().finish();
                  } else if (this.getView() != null) {
                     Utilities.debug("not success", ":" + resp.getException());
                     View rootView = this.getV();
                     Exception exception = resp.getException();

                     Snackbar.make(rootView, "" + (exception == null ? null : exception.getMessage()), Snackbar.LENGTH_SHORT).show();
                  }

               });
            });
         } else {
            ((TextView)this.getView().findViewById(R.id.reset_instruct_textview)).setText("Your password reset link has expired. Please request for a new password reset email.");
         }

      });
   }

   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_change_password, container, false);
      this.setV(view);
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

   /**
    * Assumes getView is non-null. Its only caller runs after that check.
    */
   public final void showResetFields() {
      ((Button)this.getView().findViewById(R.id.change_password_button)).setVisibility(View.VISIBLE);
      ((TextInputLayout)this.getView().findViewById(R.id.input_layout_confirm_password_reset)).setVisibility(View.VISIBLE);
      ((TextInputLayout)this.getView().findViewById(R.id.input_layout_password_reset)).setVisibility(View.VISIBLE);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }

      @NotNull
      public final ChangePasswordFragment newInstance(@NotNull String message) {
         Intrinsics.checkNotNullParameter(message, "message");
         ChangePasswordFragment fragment = new ChangePasswordFragment();
         Bundle bundle = new Bundle();
         bundle.putString("message", message);
         fragment.setArguments(bundle);
         return fragment;
      }
   }
}
