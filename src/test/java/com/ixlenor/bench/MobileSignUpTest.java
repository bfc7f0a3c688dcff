/*
 * Tests mobile-number sign-up from the phone input screen through the one-time code, the sign-up
 * form and the registration complete screen with its card number. Each activity is built from the
 * intent its predecessor started, so the flow runs screen by screen as on a device. Codes and
 * member records are read from the backend replacement, keyed by the number with its +63 prefix.
 * Further tests cover an empty or invalid number, a number already registered, and the completion
 * screen when no account exists.
 */
package com.ixlenor.bench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.ixlenor.bench.Activities.RegistrationCompleteActivity;
import com.ixlenor.bench.Profile.Activities.BrandSelectionActivity;
import com.ixlenor.bench.Registration.Activities.PhoneInputActivity;
import com.ixlenor.bench.Registration.Activities.PhoneVerificationActivity;
import com.ixlenor.bench.Registration.Activities.SignUpFormActivity;
import com.ixlenor.bench.server.BackendServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 4: mobile sign-up, from the phone number and its one-time code to the card and brand selection. */
public class MobileSignUpTest extends BenchTestBase {
    /**
     * Holds the last phone input screen that sendOtp built, so the wait lambda can read it.
     */
    private PhoneInputActivity input;

    /** Types a Philippine number on the phone input screen and waits for the backend's answer. */
    private Intent sendOtp(String number) {
        input = Robolectric.buildActivity(PhoneInputActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.phone_number_edit_text)).setText(number);
        input.findViewById(R.id.button_continue_phone_verify).performClick();
        // The wait ends on either outcome: a started verification screen, or a toast with the
        // server's message.
        until(() -> shadowOf(input).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // Returns null when only a toast appeared and no activity was started.
        return shadowOf(input).getNextStartedActivity();
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    private static String text(Activity act, int id) {
        View v = act.findViewById(id);
        // Returns null when the view does not exist; the snackbar text view only exists once a
        // snackbar is shown, so this doubles as a check that one is showing.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    @Test
    public void otpVerifiedNumberSignsUpAndGetsItsCard() {
        PhoneVerificationActivity verify = Robolectric.buildActivity(PhoneVerificationActivity.class, sendOtp("9170001111")).setup().get();
        // The number typed as 9170001111 is stored and sent with the +63 prefix, so the code is
        // looked up as +639170001111.
        String otp = BackendServer.lastOtp("+639170001111");
        // Picks whichever of two fixed codes differs from the real one, so the first try is always
        // wrong.
        type(verify, R.id.verification_edit_text, otp.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.verify_code_button).performClick();
        until(() -> text(verify, R.id.snackbar_text) != null);
        assertEquals("Authentication Failed.", text(verify, R.id.snackbar_text));
        type(verify, R.id.verification_edit_text, otp);
        verify.findViewById(R.id.verify_code_button).performClick();
        until(() -> shadowOf(verify).peekNextStartedActivity() != null);

        SignUpFormActivity form = Robolectric.buildActivity(SignUpFormActivity.class, shadowOf(verify).getNextStartedActivity()).setup().get();
        // The form is prefilled with the verified number without its +63 prefix.
        assertEquals("9170001111", text(form, R.id.input_mobile));
        type(form, R.id.input_first_name, "Mia");
        type(form, R.id.input_last_name, "Santos");
        type(form, R.id.input_email, "mia.mobile@example.com");
        type(form, R.id.input_password, "secret12");
        type(form, R.id.input_confirm_password, "secret12");
        form.findViewById(R.id.accept_terms_and_conditions).performClick();
        form.findViewById(R.id.button_submit).performClick();
        until(() -> shadowOf(form).peekNextStartedActivity() != null);
        // The new member is found in the backend by phone number and must be recorded with the
        // Mobile provider.
        assertEquals("Mobile", BackendServer.member("+639170001111").get("provider").getAsString());

        RegistrationCompleteActivity done = Robolectric.buildActivity(RegistrationCompleteActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // The card number is filled in after a backend reply, so the test waits for it before
        // comparing it with the member's stored card_number.
        until(() -> !text(done, R.id.virtual_card_number_textview).isEmpty());
        // The greeting holds a line break between "Congratulations" and the member's full name.
        assertEquals("Congratulations \nMia Santos!", text(done, R.id.congratualtions_textview));
        assertEquals(BackendServer.member("+639170001111").get("card_number").getAsString(), text(done, R.id.virtual_card_number_textview));
        done.findViewById(R.id.button_continue).performClick();
        assertEquals(BrandSelectionActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneInputSendsNothingForEmptyAndShowsServerMessageForInvalidNumber() {
        input = Robolectric.buildActivity(PhoneInputActivity.class).setup().get();
        input.findViewById(R.id.button_continue_phone_verify).performClick();
        until(() -> true);
        // An empty number must produce no toast and leave the stored phone number empty.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", app.getPhoneNumber());
        // "12" is rejected by the backend, so sendOtp returns null and the server's message is the
        // latest toast.
        assertNull(sendOtp("12"));
        assertEquals("Please enter a valid mobile number.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeredNumberOnSignUpIsToldToLogIn() {
        // 9171234567 already has an account, so a correct code must stop at a toast and leave the
        // user signed out.
        PhoneVerificationActivity verify = Robolectric.buildActivity(PhoneVerificationActivity.class, sendOtp("9171234567")).setup().get();
        type(verify, R.id.verification_edit_text, BackendServer.lastOtp("+639171234567"));
        verify.findViewById(R.id.verify_code_button).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Account already exists. Please proceed to Login instead.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertEquals("", app.getUserID());
    }

    @Test
    public void registrationCompleteWithoutMobileAccountHidesCardAndContinueCloses() {
        // Provider and phone are set directly on the app with no backend account behind them, so
        // the completion screen finds no member for the number.
        app.getUserCardInfo().setProvider("Mobile");
        app.setPhoneNumber("+639170009999");
        RegistrationCompleteActivity done = Robolectric.buildActivity(RegistrationCompleteActivity.class,
                new Intent().putExtra("provider", "Mobile")).setup().get();
        until(() -> text(done, R.id.snackbar_text) != null);
        assertEquals("No account is registered for this mobile number.", text(done, R.id.snackbar_text));
        assertEquals(View.GONE, done.findViewById(R.id.virtual_card_number_textview).getVisibility());
        // Without an account, continue only closes the screen and leaves the user id empty.
        done.findViewById(R.id.button_continue).performClick();
        assertTrue(done.isFinishing());
        assertEquals("", app.getUserID());
    }
}
