// Stand-in for Facebook Login's button (no Facebook SDK here): a Button that logs in through LoginManager
// from its activity when clicked.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

public class LoginButton extends Button {
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            Context host = getContext();
            while (!(host instanceof Activity)) {
                host = ((ContextWrapper) host).getBaseContext();
            }
            LoginManager.getInstance().logInWithReadPermissions((Activity) host, Collections.emptyList());
        });
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    /**
     * The behaviour is only stored here and the click handler never reads it, while the SDK's
     * button logs in with the behaviour it was given.
     */
    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
