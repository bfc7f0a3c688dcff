/*
 * Forwards each click to the static LoginSignupPrefaceActivity.onLoginSignupClick, along with the
 * clicked view. It holds the two layouts, the email and password fields, the login and sign-up
 * buttons and the owning activity, so that one listener instance can serve several views. All
 * references are final and are set once in the constructor.
 */
package com.ixlenor.bench.Registration.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class LoginSignupClickListener implements View.OnClickListener {
   public final ConstraintLayout loginLayout;
   public final ConstraintLayout signupLayout;
   public final EditText emailField;
   public final EditText passwordField;
   public final Button loginButton;
   public final Button signupButton;
   public final LoginSignupPrefaceActivity prefaceActivity;

   public LoginSignupClickListener(ConstraintLayout loginLayout, ConstraintLayout signupLayout, EditText emailField, EditText passwordField, Button button_login, Button button_signup, LoginSignupPrefaceActivity prefaceActivity) {
      super();
      this.loginLayout = loginLayout;
      this.signupLayout = signupLayout;
      this.emailField = emailField;
      this.passwordField = passwordField;
      this.loginButton = button_login;
      this.signupButton = button_signup;
      this.prefaceActivity = prefaceActivity;
   }

   @Override
   public final void onClick(View v) {
      // The clicked view v is passed last, so the static handler can tell which of the registered
      // views fired, while all seven stored references are handed over unchanged.
      LoginSignupPrefaceActivity.onLoginSignupClick(this.loginLayout, this.signupLayout, this.emailField, this.passwordField, this.loginButton, this.signupButton, this.prefaceActivity, v);
   }
}
