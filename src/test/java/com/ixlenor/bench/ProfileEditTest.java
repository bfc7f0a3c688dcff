/*
 * Tests the profile form on MainActivity's first tab and provides static helpers that the other
 * profile tests import. profile signs member 1 in and waits for the form, view and text find
 * controls, confirm clicks a dialog's positive button, snacked waits out a Snackbar, started takes
 * the next launch for a result and pick chooses a row in a searchable list dialog. Tests change
 * fields through edit and save, then check what the backend stored for member 1 through
 * BackendServer.member. Several helpers read the newest dialog, so they must run right after the
 * click that raises it.
 */
package com.ixlenor.bench;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.chaos.view.PinView;
import com.google.firebase.auth.FirebaseAuth;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Profile.Fragments.ProfileFragment;
import com.ixlenor.bench.Registration.Activities.PhoneVerificationActivity;
import com.ixlenor.bench.server.BackendServer;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: the profile form and saving it. The static helpers serve ProfileAccountTest and ProfileOtherTest. */
public class ProfileEditTest extends BenchTestBase {

    /** MainActivity for seeded member 1 signed in, its profile tab filled from getUserData. */
    static ProfileFragment profile(BenchTestBase t) {
        t.signIn("1");
        // Granted before setup, so the activity finds the notification permission already held.
        shadowOf(t.app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // setup takes the activity through create, start and resume; the profile fragment is page
        // 0 of its pageAdapter.
        ProfileFragment f = (ProfileFragment) Robolectric.buildActivity(MainActivity.class).setup().get().pageAdapter.getItem(0);
        // The first-name field gets a value only once the user data has arrived, so a non-empty
        // value marks the form as ready.
        until(() -> text(f, R.id.input_first_name_edit).length() > 0);
        return f;
    }

    /** A Firebase account (made on first use) signed in, as an email login leaves it. */
    static void firebase(BenchTestBase t, String email) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // If creating the account fails, for example because the email already exists, the same
        // password signs into it instead, so either way the user ends up signed in.
        if (!auth.createUserWithEmailAndPassword(email, "secret1").isSuccessful()) auth.signInWithEmailAndPassword(email, "secret1");
        t.app.getUserCardInfo().setProvider("Email");
    }

    /**
     * The generic return type lets callers assign the result to any View subclass without a cast;
     * a wrong type fails with ClassCastException at the assignment.
     */
    static <T extends View> T view(ProfileFragment f, int id) {
        return f.requireView().findViewById(id);
    }

    static String text(ProfileFragment f, int id) {
        // Fails with ClassCastException if the id names a view that is not a TextView.
        return ((TextView) view(f, id)).getText().toString();
    }

    /**
     * Clicks the positive button of the newest dialog, which must be an androidx AlertDialog or
     * the cast fails.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button's handler posted before the caller
        // checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits, the clock running, until the Snackbar reads text, then until it has left: a Snackbar
     * queued behind another is held only weakly by material's SnackbarManager, so a GC could drop it.
     */
    static void snacked(ProfileFragment f, String text) {
        until(() -> {
            // Each poll advances the main looper by 500 ms, so the Snackbar's show animation and
            // any queued Snackbars move forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            TextView bar = f.requireActivity().findViewById(com.google.android.material.R.id.snackbar_text);
            return bar != null && text.equals(bar.getText().toString());
        });
        // The second wait lasts until no Snackbar text view is left, so the next Snackbar the
        // caller triggers cannot be mistaken for this one.
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return f.requireActivity().findViewById(com.google.android.material.R.id.snackbar_text) == null;
        });
    }

    static IntentForResult started(Activity act) {
        // A one-element array lets the lambda keep the intent it finds, because a lambda cannot
        // assign a local variable.
        IntentForResult[] r = {null};
        // getNextStartedActivityForResult removes the entry it returns, so each call consumes one
        // launch.
        until(() -> (r[0] = shadowOf(act).getNextStartedActivityForResult()) != null);
        return r[0];
    }

    private static void edit(ProfileFragment f, int id, String s) {
        // The edit option is clicked before the field is set, so the form is in edit mode when the
        // text changes.
        view(f, R.id.edit_profile_option).performClick();
        ((EditText) view(f, id)).setText(s);
    }

    private static String stored(String field) {
        // Reads member 1's field as the backend stores it, so assertions see the saved state and
        // not the form.
        return BackendServer.member("1").get(field).getAsString();
    }

    /** Searches the latest list dialog for the label and taps the row found. */
    static void pick(String label) {
        // Works on the newest dialog, so it must be called after the click that opens the list.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.recycle_city);
        ((TextView) d.findViewById(R.id.search_city)).setText(label);
        // Typing the label filters the list, and the wait lasts until exactly one row is left, so
        // the label must match a single entry.
        until(() -> list.getCount() == 1);
        // The row view is taken from the adapter and passed to performItemClick, which calls the
        // list's item click listener for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    private static void save(ProfileFragment f, int id, String s) {
        edit(f, id, s);
        // Submits right after the edit, sending the update the backend then records.
        view(f, R.id.button_submit_edit).performClick();
    }

    @Test
    public void formIsFilledAndSaveSendsUpdateProfile() {
        ProfileFragment f = profile(this);
        assertEquals("ana.reyes@example.com", text(f, R.id.input_email_edit));
        assertEquals("9171234567", text(f, R.id.input_mobile_edit));
        assertEquals("March 12, 1994", text(f, R.id.input_birthday_edit));
        assertEquals("Female", ((android.widget.Spinner) view(f, R.id.gender_spinner)).getSelectedItem());
        assertEquals("Metro Manila", text(f, R.id.province_textview_edit_profile));
        assertEquals("Makati", text(f, R.id.city_textview_edit_profile));
        save(f, R.id.input_first_name_edit, "Anna");
        snacked(f, f.getString(R.string.account_updated));
        // The header name updates asynchronously, hence the wait before the stored value is
        // checked.
        until(() -> text(f, R.id.profile_name_text_view).equals("Anna"));
        assertEquals("Anna", stored("first_name"));
        // After a save the edit section is hidden.
        assertEquals(View.GONE, view(f, R.id.profile_edit_linearlayout).getVisibility());
    }

    @Test
    public void provinceThenCityOfThatProvinceAreSaved() {
        ProfileFragment f = profile(this);
        view(f, R.id.province_textview_edit_profile).performClick();
        pick("Cebu");
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.recycle_city);
        // After a province is chosen, the same list id shows its cities; Cebu should give four
        // rows before any filtering.
        until(() -> cities.getCount() == 4);
        pick("Mandaue");
        // Choosing a city moves focus to the address field.
        assertTrue(view(f, R.id.input_address_edit).isFocused());
        save(f, R.id.input_address_edit, "5 Mango Ave.");
        // The backend stores ids, not names: here the city is saved as 10 and the province as 2.
        until(() -> stored("city").equals("10"));
        assertEquals("5 Mango Ave.", stored("address"));
        assertEquals("2", stored("province"));
    }

    @Test
    public void countryOutsideThePhilippinesHidesProvinceAndCity() {
        ProfileFragment f = profile(this);
        view(f, R.id.country_textview_edit_profile).performClick();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The country picker is a plain item list, so the index of the item is found from its
        // label.
        picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf("Japan"));
        assertEquals(View.GONE, view(f, R.id.province_textview_edit_profile).getVisibility());
        assertEquals(View.GONE, view(f, R.id.city_textview_edit_profile).getVisibility());
        assertEquals(View.VISIBLE, view(f, R.id.input_layout_address).getVisibility());
    }

    @Test
    public void changedEmailIsChangedInFirebaseBeforeSaving() {
        // A second account takes this email first, so the change to it must be refused.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken.t4@example.com", "secret1");
        firebase(this, "ana.t4edit@example.com");
        ProfileFragment f = profile(this);
        save(f, R.id.input_email_edit, "taken.t4@example.com");
        snacked(f, "Another account already uses this email.");
        // The refused change leaves the backend's email as it was.
        assertEquals("ana.reyes@example.com", stored("email"));
        save(f, R.id.input_email_edit, "ana.t4new@example.com");
        // The wait also needs the outbox to hold two entries, so the change must have sent a
        // message as well as saved.
        until(() -> stored("email").equals("ana.t4new@example.com") && FirebaseAuth.outbox.size() == 2);
        assertEquals("ana.t4new@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void changedMobileIsVerifiedByOtpBeforeSaving() {
        ProfileFragment f = profile(this);
        Activity act = f.requireActivity();
        // A new mobile number starts the verification screen for a result, flagged with is_update.
        save(f, R.id.input_mobile_edit, "9170000001");
        IntentForResult r = started(act);
        assertTrue(r.intent.getBooleanExtra("is_update", false));
        // The verification screen is built from that intent and given the code BackendServer
        // issued for the number with +63 in front.
        Activity otp = Robolectric.buildActivity(PhoneVerificationActivity.class, r.intent).setup().get();
        ((PinView) otp.findViewById(R.id.verification_edit_text)).setText(BackendServer.lastOtp("+639170000001"));
        otp.findViewById(R.id.verify_code_button).performClick();
        until(otp::isFinishing);
        // Verifying alone saves nothing: the old number stays until the result reaches the
        // profile.
        assertEquals("+639171234567", stored("mobile"));
        // Hands the verification screen's result code and intent back to the profile activity,
        // after which the new number is saved.
        shadowOf(act).receiveResult(r.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        until(() -> stored("mobile").equals("+639170000001"));
    }

    @Test
    public void cancelRestoresTheFields() {
        ProfileFragment f = profile(this);
        // Both fields are edited before cancel, and cancel puts back the values loaded for the
        // member.
        edit(f, R.id.input_first_name_edit, "Zed");
        edit(f, R.id.input_mobile_edit, "9991112222");
        view(f, R.id.button_cancel_edit).performClick();
        assertEquals("Ana", text(f, R.id.input_first_name_edit));
        assertEquals("9171234567", text(f, R.id.input_mobile_edit));
    }
}
