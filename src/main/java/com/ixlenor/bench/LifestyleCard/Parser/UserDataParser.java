/*
 * Turns a JSON string, fixed at construction, into a UserData with Gson and caches the result in
 * userData. An Android Context can be held alongside, but parse() does not use it.
 */
package com.ixlenor.bench.LifestyleCard.Parser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlenor.bench.LifestyleCard.Models.UserData;
import com.ixlenor.bench.Utils.Utilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserDataParser {
    @Nullable
    private UserData userData;
    @Nullable
    private String mSourceString;
    public Context mContext;

    /**
     * On any exception the error is logged and the previously cached userData is returned, which
     * is null unless an earlier call succeeded. Gson also yields null for an empty source.
     */
    @Nullable
    public final UserData parse() {
        try {
            Gson gson = (new GsonBuilder()).serializeNulls().create();
            gson.serializeNulls();

            this.userData = gson.fromJson(this.mSourceString, UserData.class);
        } catch (Exception e) {

            Utilities.debug("top parse error", ""+e.getMessage()+e.getLocalizedMessage()+e.getCause());

        }
        return this.userData;
    }

    public final void setMContext(@NotNull Context mContext) {
        this.mContext = mContext;
    }

    @NotNull
    public final Context getMContext() {
        return this.mContext;
    }

    public UserDataParser(@NotNull String jsonString) {
        this.mSourceString = jsonString;
    }

    public UserDataParser(@NotNull String jsonString, @NotNull Context context) {
        this.mSourceString = jsonString;
        this.setMContext(context);
    }
}
