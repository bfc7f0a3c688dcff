/*
 * Builds and shows AlertDialogs with an optional title, message, custom view and up to three
 * buttons, and routes each button to one method of a Callback. Every showAlert and showChoice
 * overload fills in defaults and ends in the nine-argument show, which is the only place a dialog
 * is built. The last dialog shown is kept in one static field. Opening a new dialog closes the
 * previous one if it is still visible, and checkDismissDialog closes it from outside.
 */
package com.ixlenor.bench.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.ixlenor.bench.R;

public class DialogUtils {

    /**
     * The single dialog this class tracks: show replaces it and checkDismissDialog closes it. The
     * reference is kept after dismissal until the next show overwrites it.
     */
    private static AlertDialog mAlertDialog = null;

    public static void show(
            Activity activity,
            final String title,
            String message,
            final View view,
            boolean cancelable,
            String positiveText,
            String negativeText,
            String neutralText,
            final Callback callback
    ) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BenchAlertDialogStyle2);

        // A null title, message or view is simply not set, so the dialog leaves that part out.
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }
        // Decides whether the dialog can be cancelled without pressing a button, which matters
        // most when no buttons were added.
        builder.setCancelable(cancelable);

        // A button is added only when its text is non-empty and callback is non-null, so a null
        // callback gives a dialog with no buttons at all.
        if (!TextUtils.isEmpty(positiveText) && callback != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only a dialog without a custom view is dismissed explicitly here; the
                    // callback runs after this in both cases.
                    if (view == null) dialogInterface.dismiss();
                    callback.onPositiveClicked();
                }
            });
        }

        if (!TextUtils.isEmpty(negativeText) && callback != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Same rule as the positive button: explicit dismiss only without a custom
                    // view, then the negative callback.
                    if (view == null) dialogInterface.dismiss();
                    callback.onNegativeClicked();
                }
            });
        }

        if (!TextUtils.isEmpty(neutralText) && callback != null) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Same rule again for the neutral button.
                    if (view == null) dialogInterface.dismiss();
                    callback.onNeutralClicked();
                }
            });
        }
        // The previous dialog is closed before the field is overwritten; otherwise it would stay
        // open with no reference left to close it.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        mAlertDialog = builder.create();
        // getWindow is available once create has run, so the background is set between create and
        // show.
        mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.background_light);

        // A null or empty title also removes the title bar, even when an empty non-null title was
        // passed to setTitle. Window features must be requested before the dialog installs its
        // content during show, so this has to stay ahead of show().
        if (TextUtils.isEmpty(title)) mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When a custom view is shown, the soft keyboard is asked to be visible as the window
        // gains focus.
        if (view != null)
            mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mAlertDialog.show();
    }

    /**
     * Does nothing when no dialog has been shown yet or the last one is already closed.
     */
    public static void checkDismissDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * The full show with no custom view, so every button click dismisses the dialog explicitly
     * before the callback runs.
     */
    public static void show(
            Activity activity,
            final String title,
            String message,
            boolean cancelable,
            String positiveText,
            String negativeText,
            String neutralText,
            final Callback callback
    ) {
        show(activity, title, message, null, cancelable, positiveText, negativeText, neutralText, callback);
    }

    public static void showAlert(Activity activity, final String message) {
        // A do-nothing Callback is passed because show adds the OK button only when a callback
        // exists. Without it, the alert would have no button.
        DialogUtils.show(
                activity,
                null,
                message,
                true,
                activity.getString(R.string.ok),
                null,
                null,
                new Callback() {
                    @Override
                    public void onPositiveClicked() {
                    }

                    @Override
                    public void onNegativeClicked() {
                    }

                    @Override
                    public void onNeutralClicked() {
                    }


                });
    }

    public static void showAlert(Activity activity, final String message, Callback callback) {
        // The button label here is the literal "OK" rather than the R.string.ok resource that the
        // other showAlert overloads use.
        DialogUtils.show(activity, null, message, true, "OK", null, null, callback);
    }

    public static void showAlert(Activity activity, final String title, final String message) {
        // Same no-op callback reasoning as the message-only alert, with a title added.
        DialogUtils.show(
                activity,
                title,
                message,
                true,
                activity.getString(R.string.ok),
                null,
                null,
                new Callback() {
                    @Override
                    public void onPositiveClicked() {
                    }

                    @Override
                    public void onNegativeClicked() {
                    }

                    @Override
                    public void onNeutralClicked() {
                    }
                });
    }

    public static void showAlert(Activity activity, final String title, final String message, Callback callback) {
        DialogUtils.show(
                activity,
                title,
                message,
                true,
                activity.getString(R.string.ok),
                null,
                null,
                callback);
    }

    public static void showAlert(Activity activity, final String title, final String message, boolean cancelable, String positiveText, Callback callback) {

        // Single-button alert whose cancelability and button label come from the caller.
        DialogUtils.show(activity, title, message, cancelable, positiveText, null, null, callback
        );
    }

    public static void showAlert(Activity activity, final String title, final String message, final String positiveText, Callback callback) {
        DialogUtils.show(activity, title, message, true, positiveText, null, null, callback);
    }

    /* SHOW CHOICE DIALOGS */
    public static void showChoice(Activity activity, final String message, final Callback callback) {
        // Gives an OK/cancel pair with labels from resources. The choice reaches onPositiveClicked
        // or onNegativeClicked.
        showChoice(
                activity,
                null,
                message,
                activity.getString(R.string.ok),
                activity.getString(R.string.cancel),
                callback
        );
    }

    public static void showChoice(Activity activity, final String title, final String message, final Callback callback) {
        showChoice(
                activity,
                title,
                message,
                activity.getString(R.string.ok),
                activity.getString(R.string.cancel),
                callback
        );
    }

    /**
     * cancelable is a Boolean object and is unboxed when it is passed to show's boolean parameter.
     */
    public static void showChoice(Activity activity, final String title, final String message, final Boolean cancelable, final String positiveString, final String negativeString, final Callback callback) {
        show(activity,
                title,
                message,
                cancelable,
                positiveString,
                negativeString,
                null,
                callback);
    }

    public static void showChoice(Activity activity, final String title, final String message, final String positiveText, final Callback callback) {
        // Only the negative label is defaulted, to the cancel resource; the result is always
        // cancelable.
        showChoice(activity, title, message, positiveText, activity.getString(R.string.cancel), callback);
    }

    /**
     * All showChoice overloads without a cancelable argument end here, so their dialogs can always
     * be cancelled.
     */
    public static void showChoice(Activity activity, final String title, final String message, final String positiveText, final String negativeText, final Callback callback) {
        show(
                activity,
                title,
                message,
                true,
                positiveText,
                negativeText,
                null,
                callback
        );
    }

    /**
     * Lets the caller decide cancelability while keeping the cancel resource as the negative
     * label.
     */
    public static void showChoice(Activity activity, final String title, final String message, boolean cancelable, String positiveText, final Callback callback) {
        show(activity,
                title,
                message,
                cancelable,
                positiveText,
                activity.getString(R.string.cancel),
                null,
                callback
        );
    }

    /**
     * Implementers must supply all three methods, but each one is called only when its button was
     * added. onNeutralClicked can be reached only through show with neutral text, because every
     * showAlert and showChoice overload passes null for it.
     */
    public interface Callback {
        void onPositiveClicked();

        void onNegativeClicked();

        void onNeutralClicked();
    }
}
