/*
 * Applies a stored e-mail verification code through Firebase Auth as soon as the hosting activity
 * is created, and shows the result on screen. The code is read from preferences under "oob_code"
 * and passed to applyActionCode. Its completion callback switches the text and image to a verified
 * state and reveals the done button. That button restarts the app at LoginSignupPrefaceActivity in
 * a fresh task. The Companion factory builds instances with a "message" argument.
 */
package com.ixlenor.bench.Profile.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.ixlenor.bench.Fragments.BaseFragment;
import com.ixlenor.bench.R;
import com.ixlenor.bench.Registration.Activities.LoginSignupPrefaceActivity;
import com.ixlenor.bench.Utils.PrefUtils;
import com.ixlenor.bench.Utils.Utilities;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VerifyEmailFragment extends BaseFragment {
    /**
     * Shared factory instance, used as VerifyEmailFragment.Companion.newInstance(...).
     */
    @NotNull
    public static final Companion Companion = new Companion(null);

    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_verify_email, viewGroup, false);
    }

    /**
     * Runs after onCreateView, so getView() is non-null for the toolbar and button lookups below.
     * The verification request is sent again each time this method runs.
     */
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // The layout's toolbar must become the action bar before getSupportActionBar is read, or
        // the next calls would configure a different bar or get null.
        getBaseAct().setSupportActionBar((Toolbar) getView().findViewById(R.id.toolbar));
        ActionBar supportActionBar = getBaseAct().getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        supportActionBar = getBaseAct().getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(getBaseAct().getDrawable(R.drawable.btn_back_red));
        }
        ((Button) getView().findViewById(R.id.done_verify_button)).setOnClickListener(view -> onDoneClicked(this, view));
        // Apply the stored out-of-band code to complete e-mail verification
        String oobCode = PrefUtils.INSTANCE.getStringPreference(getBaseAct(), "oob_code", "");
        FirebaseAuth.getInstance().applyActionCode(oobCode).addOnCompleteListener(task -> onVerifyComplete(this, task));
    }

    /**
     * Starting with FLAG_ACTIVITY_NEW_TASK together with FLAG_ACTIVITY_CLEAR_TASK empties the
     * whole back stack, so Back cannot return to this screen. FLAG_ACTIVITY_NO_ANIMATION
     * suppresses the transition.
     */
    private static void onDoneClicked(VerifyEmailFragment verifyEmailFragment, View view) {
        Intent intent = new Intent(verifyEmailFragment.getBaseAct(), LoginSignupPrefaceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        verifyEmailFragment.startActivity(intent);
    }

    private static void onVerifyComplete(VerifyEmailFragment verifyEmailFragment, Task task) {
        // Nothing is shown when the member has left the screen before the answer came.
        if (verifyEmailFragment.getView() == null) {
            return;
        }
        // The done button is made visible only on this success path.
        if (task.isSuccessful()) {
            Utilities.debug("tas succ", "succ");
            ((TextView) verifyEmailFragment.getView().findViewById(R.id.email_verify_textview)).setText("Email verified");
            ((ImageView) verifyEmailFragment.getView().findViewById(R.id.email_verify_imageview)).setImageDrawable(verifyEmailFragment.getBaseAct().getDrawable(R.drawable.pic_reg_success));
            ((Button) verifyEmailFragment.getView().findViewById(R.id.done_verify_button)).setVisibility(View.VISIBLE);
            return;
        }
        // A failed verification is only logged, and the screen stays as laid out.
        Utilities.debug("not success", ":" + task.getException());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final VerifyEmailFragment newInstance(@NotNull String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            VerifyEmailFragment verifyEmailFragment = new VerifyEmailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            verifyEmailFragment.setArguments(bundle);
            return verifyEmailFragment;
        }
    }
}
