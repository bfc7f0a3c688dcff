/*
 * Sends the app's backend calls over Volley and passes each reply as raw text to the caller's
 * listeners. Every public method names an endpoint and lists its form fields as alternating name
 * and value arguments; post turns them into a form map and queues an uncached POST. The queue is
 * static and rebuilt only when a proxy is made with a different application context, so proxies
 * made from the same application share one queue. Volley delivers replies and errors on the main
 * thread by default.
 */
package com.ixlenor.bench.Network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlenor.bench.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The backend calls. Each one is a form POST to base_url + "api/" + the call's name, answered with
 * the JSON text the listener parses. All proxies share one queue on the application context.
 */
public final class RequestProxy {

    /**
     * Shared by every instance and only replaced under the class lock in the constructor.
     */
    private static RequestQueue queue;
    private static Context queueContext;
    private final String baseUrl;

    public RequestProxy(Context context) {
        Context app = context.getApplicationContext();
        synchronized (RequestProxy.class) {
            // Compares by identity; the application context is normally the same object throughout
            // a process, so after the first proxy the queue is reused.
            if (queueContext != app) {
                if (queue != null) {
                    // Stops the old queue before replacing it so its threads end; requests still
                    // waiting on it are not sent.
                    queue.stop();
                }
                queue = Volley.newRequestQueue(app);
                queueContext = app;
            }
        }
        // The endpoint URL is plain concatenation, so base_url must end with its own slash for
        // "api/" to start a new path segment.
        baseUrl = app.getString(R.string.base_url);
    }

    /** Sends one call; the arguments are name/value pairs, and a null value is left out. */
    private void post(String endpoint, Response.Listener<String> listener, Response.ErrorListener errorListener, Object... params) {
        final Map<String, String> form = new HashMap<>();
        // Steps two at a time: params[i] is the field name and params[i + 1] its value, so the
        // arguments must come in pairs.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                // String.valueOf turns non-text values into form text, so a marketingConsent of 1
                // is sent as "1".
                form.put((String) params[i], String.valueOf(params[i + 1]));
            }
        }
        // Volley reads getParams when it builds the body, so the map filled above becomes the
        // URL-encoded form.
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "api/" + endpoint, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
        // Uncached, so every call reaches the backend and no stored reply is served.
        request.setShouldCache(false);
        // Volley runs the request off the main thread and hands the reply text, or the error, to
        // the given listeners.
        queue.add(request);
    }

    public void createAccount(String firstName, String lastName, String gender, String mobile, String email, String password,
                              String birthdate, String country, String province, String city, String address, String provider,
                              String uid, String fid, String referralCode, String consent, String marketingConsent,
                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Optional values passed as null are left out of the form entirely rather than sent empty.
        post("createAccount", listener, errorListener, "first_name", firstName, "last_name", lastName, "gender", gender,
                "mobile", mobile, "email", email, "password", password, "birthdate", birthdate, "country", country,
                "province", province, "city", city, "address", address, "provider", provider, "uid", uid, "fid", fid,
                "referral_code", referralCode, "consent", consent, "marketing_consent", marketingConsent);
    }

    public void deleteAccount(String userId, String reason, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("deleteAccount", listener, errorListener, "user_id", userId, "reason", reason);
    }

    public void getAllPromos(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // No fields, so the POST carries an empty form.
        post("getAllPromos", listener, errorListener);
    }

    public void getBrands(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("getBrands", listener, errorListener);
    }

    public void getFeaturedPromos(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("getFeaturedPromos", listener, errorListener);
    }

    public void getMemberPriveleges(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("getMemberPrivileges", listener, errorListener);
    }

    public void getPrivacyPolicy(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Uses the same getContent endpoint as getTERMS; only the key field tells them apart.
        post("getContent", listener, errorListener, "key", "PRIVACY_POLICY");
    }

    public void getPromoDetails(String promoId, String userId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("getPromoDetails", listener, errorListener, "promo_id", promoId, "user_id", userId);
    }

    public void getStores(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("getStores", listener, errorListener);
    }

    public void getTERMS(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("getContent", listener, errorListener, "key", "TERMS_OF_USE");
    }

    public void getTransactionHistory(String userId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("getTransactionHistory", listener, errorListener, "user_id", userId);
    }

    public void getUserBrands(String userId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("getUserBrands", listener, errorListener, "user_id", userId);
    }

    /** Records the terms consent with the given marketing consent (1 or 0). */
    public void getUserConsent(String userId, int marketingConsent, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The int goes out as its decimal text, "1" or "0".
        post("getUserConsent", listener, errorListener, "user_id", userId, "marketing_consent", marketingConsent);
    }

    public void getUserData(String userId, String fid, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("getUserData", listener, errorListener, "user_id", userId, "fid", fid);
    }

    public void getUserEventPassDetails(String userId, String userVoucherId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("getUserEventPassDetails", listener, errorListener, "user_id", userId, "user_voucher_id", userVoucherId);
    }

    /** type "0" lists upcoming passes, "1" expired or used ones. */
    public void getUserEventPasses(String userId, String type, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("getUserEventPasses", listener, errorListener, "user_id", userId, "type", type);
    }

    /** type "0" lists valid vouchers, "1" expired or redeemed ones. */
    public void getUserVouchers(String userId, String type, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("getUserVouchers", listener, errorListener, "user_id", userId, "type", type);
    }

    /** Logs in by Firebase user id. */
    public void login(String uid, String fid, String platform, String deviceType, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The launcher passes "ANDROID" as platform and the device's manufacturer and model as the
        // device type.
        post("login", listener, errorListener, "uid", uid, "fid", fid, "platform", platform, "device_type", deviceType);
    }

    public void loginWithMobileNumber(String mobile, String fid, String platform, String deviceType, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("loginWithMobileNumber", listener, errorListener, "mobile", mobile, "fid", fid, "platform", platform, "device_type", deviceType);
    }

    /** brandIds is a comma-separated list of brand ids. */
    public void saveBrands(String userId, String brandIds, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("saveBrands", listener, errorListener, "user_id", userId, "brands", brandIds);
    }

    public void sendOtp(String mobile, String fid, String deviceType, String platform, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("sendOtp", listener, errorListener, "mobile", mobile, "fid", fid, "device_type", deviceType, "platform", platform);
    }

    public void updateProfile(String userId, String firstName, String lastName, String gender, String mobile, String email,
                              String address, String country, String province, String city, String marketingConsent,
                              String birthdate, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("updateProfile", listener, errorListener, "user_id", userId, "first_name", firstName, "last_name", lastName,
                "gender", gender, "mobile", mobile, "email", email, "address", address, "country", country,
                "province", province, "city", city, "marketing_consent", marketingConsent, "birthdate", birthdate);
    }

    /** image is the picture as base64 JPEG. */
    public void updateProfileImage(String userId, String image, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("updateProfileImage", listener, errorListener, "user_id", userId, "image", image);
    }

    public void verifyOtp(String mobile, String fid, String otp, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("verifyOtp", listener, errorListener, "mobile", mobile, "fid", fid, "otp", otp);
    }
}
