/*
 * Handles an incoming Firebase Dynamic Link each time the screen resumes and no fragment is shown
 * yet. The link's oobCode and mode query parameters are saved to preferences, and the mode decides
 * what happens next. verifyEmail, resetPassword and recoverEmail each add their own fragment into
 * dynamic_handler_relative. invite saves the referral code and closes. Any other mode does
 * nothing.
 */
package com.ixlenor.bench.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.ixlenor.bench.Profile.Fragments.ChangePasswordFragment;
import com.ixlenor.bench.Profile.Fragments.ResetEmailFragment;
import com.ixlenor.bench.Profile.Fragments.VerifyEmailFragment;
import com.ixlenor.bench.R;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.Utils.Utilities;

import kotlin.jvm.internal.Intrinsics;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DynamicLinkHandlerActivity extends BaseActivity {
  /**
   * Starts empty. In this class it is written only through setEmail.
   */
  @NotNull
  private String email = "";

  @NotNull
  public final String getEmail() {
    return this.email;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dynamic_handler);
  }

  @Override
  public boolean onCreateOptionsMenu(@NotNull Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(@NotNull MenuItem item) {
    // The up button closes the screen, but the item is still passed to the base class.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This runs on every resume, so once a fragment shows the link it is not handled again when
    // the screen returns.
    if (getSupportFragmentManager().findFragmentById(R.id.dynamic_handler_relative) != null) {
      return;
    }
    // The lookup is asynchronous, and only a success listener is attached, so a failed lookup
    // leaves the screen empty.
    FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
        .addOnSuccessListener(pendingDynamicLinkData -> {
      // With no link there is nothing to parse, so no fragment is added.
      if (pendingDynamicLinkData == null || pendingDynamicLinkData.getLink() == null) {
        return;
      }

      try {
        Uri uri = Uri.parse(pendingDynamicLinkData.getLink().toString());
        // Validates the link; a malformed one ends up in the catch below
        new URL(uri.toString());
        Utilities.debug("uri", uri.toString());
        uri.getQueryParameterNames();
        String oobCode = uri.getQueryParameter("oobCode");
        String mode = uri.getQueryParameter("mode");
        if (mode == null) {
          mode = "";
        }

        Utilities.debug("oob mode", oobCode + ':' + mode);
        // The code is stored only when the link carries one; otherwise this code leaves the stored
        // value unchanged.
        if (oobCode != null) {
          PrefUtils.INSTANCE.setStringPreference(this.getAct(),
              PrefUtils.Keys.Companion.getOOBCODE()
              , oobCode);
        }

        // Always written, as an empty string when the link has no mode.
        PrefUtils.INSTANCE.setStringPreference(this.getAct(),
            PrefUtils.Keys.Companion.getMODE()
            , mode);
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        if (mode.equals("verifyEmail")) {
          ft.add(R.id.dynamic_handler_relative, VerifyEmailFragment.Companion.newInstance(""));
        } else if (mode.equals("invite")) {
          String referralCODE = uri.getQueryParameter("referralCode");
          if (referralCODE == null) {
            referralCODE = "";
          }

          PrefUtils.INSTANCE.setStringPreference(this.getAct(),
              PrefUtils.Keys.Companion.getREFERRAL_CODE()
              , referralCODE);
          // Invite links only save the referral code (empty if absent) and close the screen. The
          // handler returns before reaching ft.commit().
          this.finish();
          return;
        } else if (mode.equals("resetPassword")) {
          ft.add(R.id.dynamic_handler_relative, ChangePasswordFragment.Companion.newInstance(""));
        } else {
          // An empty or unknown mode returns without commit, so the transaction is dropped and
          // nothing is shown.
          if (!mode.equals("recoverEmail")) {
            return;
          }

          ft.add(R.id.dynamic_handler_relative, ResetEmailFragment.Companion.newInstance(""));
        }

        // Once committed, the fragment is found by the check at the top of onResume.
        ft.commit();
      } catch (Exception e) {
        // Any failure, including a malformed link rejected by new URL, is only printed, and the
        // screen stays empty.
        e.printStackTrace();
      }
    });
  }

  public final void setEmail(@NotNull String email) {
    Intrinsics.checkNotNullParameter(email, "<set-?>");
    this.email = email;
  }
}
