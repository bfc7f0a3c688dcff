/*
 * Inflates the delete-account reason layout and looks up its text field once. It exposes the field
 * and the root LinearLayout. Instances come only from inflate, since the constructor is private.
 */
package com.ixlenor.bench.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.ixlenor.bench.R;

/**
 * View binding for res/layout/dialog_delete_account_reason.xml (written by hand).
 */
public final class DialogDeleteAccountReasonBinding {
    private final LinearLayout rootView;
    public final TextInputEditText reasonTextInputEditText;

    private DialogDeleteAccountReasonBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The field is looked up once at construction, and findViewById returns null if the layout
        // lacks this id.
        this.reasonTextInputEditText = rootView.findViewById(R.id.reason_text_input_edit_text);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogDeleteAccountReasonBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are ignored until a dialog hosts it. The
        // cast throws ClassCastException if the layout's root is not a LinearLayout.
        return new DialogDeleteAccountReasonBinding(
                (LinearLayout) inflater.inflate(R.layout.dialog_delete_account_reason, null, false));
    }
}
