/*
 * Holds the signed-in member's state for the whole process and sets up the sign-in services when
 * the process starts. onCreate initialises Firebase, builds the Google sign-in client, reloads the
 * user id from preferences and asks for the messaging token; screens then read and replace the
 * member fields through the getters and setters. clearDataonLogout wipes the member both in memory
 * and in preferences, then broadcasts the logout.
 */
package com.ixlenor.bench;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlenor.bench.LifestyleCard.Models.UserData;
import com.ixlenor.bench.Profile.Models.UserCardInfo;
import com.ixlenor.bench.Stores.Models.Store;
import com.ixlenor.bench.Utils.PrefUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The signed-in member's state shared by every screen. The user id lives in preferences too, so
 * it survives a restart.
 */
public final class BenchApplication extends Application {
    @NotNull
    private String userID = "";
    @Nullable
    private UserData userData = new UserData();
    @NotNull
    private UserCardInfo userCardInfo = new UserCardInfo();
    @NotNull
    private String phoneNumber = "";
    /**
     * Built once from the device's manufacturer and model, so manufacturer "Acme" and model "X1"
     * give "Acme X1"; the launcher sends it as device_type on login.
     */
    @NotNull
    private final String deviceType = Build.MANUFACTURER + " " + Build.MODEL;
    /** The FCM token once Firebase Messaging hands it over, "" until then. */
    @NotNull
    private String firebaseInstanceId = "";
    @NotNull
    private String firebaseUserID = "";
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    @NotNull
    private ArrayList<Store> filteredStoresbyBrand = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase must be initialised before FirebaseAuth and FirebaseMessaging are used below.
        FirebaseApp.initializeApp(this);
        mAuth = FirebaseAuth.getInstance();
        // The ID token request with the web client id is what lets the launcher turn a Google
        // account's token into a Firebase credential.
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build());
        // Only the user id is reloaded; a non-empty one sends the launcher straight to
        // MainActivity, while the other member fields start empty after a restart.
        userID = PrefUtils.INSTANCE.getStringPreference(this, PrefUtils.Keys.Companion.getUSER_ID(), "");
        // Asynchronous, and only success is listened for, so a failed token request leaves
        // firebaseInstanceId as it was.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> firebaseInstanceId = token);
    }

    /** Forgets the member here and in preferences, and tells MainActivity to finish. */
    public void clearDataonLogout() {
        PrefUtils.Keys.Companion keys = PrefUtils.Keys.Companion;
        // Removes the stored user id, card number, auth mobile number, notification voucher ids
        // and has-voucher flag; any other preference stays.
        for (String key : new String[]{keys.getUSER_ID(), keys.getCARD_NUMBER(), keys.getAUTH_MOBILE_NO(), keys.getNotifVouchersIDJSON(), keys.getHAS_VOUCHER()}) {
            PrefUtils.INSTANCE.removeSharedPreference(this, key);
        }
        userID = "";
        // Reset to a fresh object rather than null, so readers after logout get an empty member.
        userData = new UserData();
        userCardInfo = new UserCardInfo();
        phoneNumber = "";
        firebaseUserID = "";
        // setPackage limits the broadcast to this app's own receivers.
        sendBroadcast(new Intent("finish_activity_logout").setPackage(getPackageName()));
    }

    /** Gson leaves a field null for a JSON null: every such text of userData becomes "". */
    public void setNullstoDefault() {
        // A null userData has no fields to fill.
        if (userData == null) {
            return;
        }
        try {
            // Only String fields declared on UserData itself are touched; inherited fields and
            // other types, such as a null number wrapper, stay as they are.
            for (Field field : UserData.class.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.getType() == String.class && field.get(userData) == null) {
                    field.set(userData, "");
                }
            }
        } catch (IllegalAccessException e) {
            // Rethrown unchecked so callers need not catch it.
            throw new IllegalStateException(e);
        }
    }

    @NotNull
    public String getUserID() {
        return userID;
    }

    public void setUserID(@NotNull String userID) {
        this.userID = userID;
    }

    @Nullable
    public UserData getUserData() {
        return userData;
    }

    public void setUserData(@Nullable UserData userData) {
        this.userData = userData;
    }

    @NotNull
    public UserCardInfo getUserCardInfo() {
        return userCardInfo;
    }

    public void setUserCardInfo(@NotNull UserCardInfo userCardInfo) {
        this.userCardInfo = userCardInfo;
    }

    @NotNull
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(@NotNull String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @NotNull
    public String getDeviceType() {
        return deviceType;
    }

    @NotNull
    public String getFirebaseInstanceId() {
        return firebaseInstanceId;
    }

    @NotNull
    public String getFirebaseUserID() {
        return firebaseUserID;
    }

    public void setFirebaseUserID(@NotNull String firebaseUserID) {
        this.firebaseUserID = firebaseUserID;
    }

    @NotNull
    public FirebaseAuth getMAuth() {
        return mAuth;
    }

    @NotNull
    public GoogleSignInClient getMGoogleSignInClient() {
        return mGoogleSignInClient;
    }

    @NotNull
    public ArrayList<Store> getFilteredStoresbyBrand() {
        return filteredStoresbyBrand;
    }

    public void setFilteredStoresbyBrand(@NotNull ArrayList<Store> filteredStoresbyBrand) {
        this.filteredStoresbyBrand = filteredStoresbyBrand;
    }
}
