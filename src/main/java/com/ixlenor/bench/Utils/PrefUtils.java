/*
 * Reads and writes string, boolean and integer values under named keys in one app-private
 * SharedPreferences file. Writes use apply, so the in-memory value changes at once and the disk
 * write happens in the background with no result reported. Keys collects the key names, and its
 * Companion exposes the same names through getters for callers that go through an instance.
 */
package com.ixlenor.bench.Utils;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless singleton, used through INSTANCE. Every method opens the same preferences file in
 * private mode.
 */
public final class PrefUtils {
    @NotNull
    public static final PrefUtils INSTANCE;
    @NotNull
    private static final String PREF_NAME;

    private PrefUtils() {
    }

    @NotNull
    public static final String getStringPreference(@NotNull Context context, @NotNull String key, @NotNull String defaultValue) {
        // The result is never null, because a null from getString is turned into an empty string.
        String value = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
        return value != null ? value : "";
    }

    public static final boolean getBooleanPreference(@NotNull Context context, @NotNull String key, @Nullable Boolean defaultValue) {
        // A value stored under the same key with a different type makes SharedPreferences throw
        // ClassCastException instead of returning the default.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static final int getIntegerPreference(@NotNull Context context, @NotNull String key, @Nullable Integer defaultValue) {
        // Same type rule as the boolean getter: the key must hold an int or be absent.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static final void setStringPreference(@NotNull Context context, @NotNull String key, @NotNull String value) {
        // The change is visible to the getters immediately, even before apply has finished writing
        // to disk.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static final void setBooleanPreference(@NotNull Context context, @NotNull String key, @Nullable Boolean value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static final void setIntegerPreference(@NotNull Context context, @NotNull String key, @Nullable Integer value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static final void removeSharedPreference(@NotNull Context context, @NotNull String key) {
        // After removal, each getter returns its default for this key.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    static {
        // Class initialization runs this block before any static method, so PREF_NAME is always
        // set before a read or write.
        INSTANCE = new PrefUtils();
        PREF_NAME = "com.moblemindsinc.mysharefund";
    }

    /** Interface for keys of shared preference */
    public interface Keys {
        /**
         * Interface fields are implicitly public static final, so the constants below can also be
         * read directly as Keys members. This instance only offers getters for them.
         */
        @NotNull
        public final static Companion Companion = new Companion();

            @NotNull
            final static String FIRST_USE = "is_first_use";
            @NotNull
            final static String FIREBASE_TOKEN = "firebase_token";
            @NotNull
            final static String USER_ID = "user_id";
            @NotNull
            final static String OOBCODE = "oob_code";
            @NotNull
            final static String MODE = "mode";
            @NotNull
            final static String REFERRAL_CODE = "referralCode";
            @NotNull
            final static String notifVouchersIDJSON = "notif_vouchers_JSON";
            @NotNull
            final static String EMAIL_SIGNUP = "email_signup";
            @NotNull
            final static String CARD_NUMBER = "card_number";
            @NotNull
            final static String HAS_VOUCHER = "has_voucher";
            @NotNull
            final static String AUTH_MOBILE_NO = "auth_mobile_no";

        /**
         * Holds one getter per key constant, each returning the matching field unchanged.
         */
        public static final class Companion {

            private Companion() {
            }

            @NotNull
            public final String getFIRST_USE() {
                return FIRST_USE;
            }

            @NotNull
            public final String getFIREBASE_TOKEN() {
                return FIREBASE_TOKEN;
            }

            @NotNull
            public final String getUSER_ID() {
                return USER_ID;
            }

            @NotNull
            public final String getOOBCODE() {
                return OOBCODE;
            }

            @NotNull
            public final String getMODE() {
                return MODE;
            }

            @NotNull
            public final String getREFERRAL_CODE() {
                return REFERRAL_CODE;
            }

            @NotNull
            public final String getNotifVouchersIDJSON() {
                return notifVouchersIDJSON;
            }

            @NotNull
            public final String getEMAIL_SIGNUP() {
                return EMAIL_SIGNUP;
            }

            @NotNull
            public final String getCARD_NUMBER() {
                return CARD_NUMBER;
            }

            @NotNull
            public final String getHAS_VOUCHER() {
                return HAS_VOUCHER;
            }

            @NotNull
            public final String getAUTH_MOBILE_NO() {
                return AUTH_MOBILE_NO;
            }
        }
    }
}
