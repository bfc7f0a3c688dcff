/*
 * Mutable holder for a user's profile and sign-up data: names, gender, birthday, mobile, e-mail,
 * province and city ids, provider, uid and fid. The nullable string fields start as empty strings,
 * and both ids start at -1. The password and confirmPassword fields are public and start as null.
 * Their getters throw until a value is assigned, either through the setter or directly.
 */
package com.ixlenor.bench.Profile.Models;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserCardInfo {
    /**
     * Public and initially null. Assigning it directly skips the setter's null check, and
     * getConfirmPassword throws while it is null.
     */
    public String confirmPassword;
    @Nullable
    private String birthday = "";
    /**
     * Starts at -1 until setCityId or the full constructor supplies a value; any int is accepted.
     */
    private int cityId = -1;
    @Nullable
    private String email = "";
    @Nullable
    private String firstName = "";
    @Nullable
    private String fid = "";
    @Nullable
    private String gender = "";
    @Nullable
    private String lastName = "";
    @Nullable
    private String mobile = "";
    public String password;
    private int provinceId = -1;
    @Nullable
    private String provider = "";
    @Nullable
    private String uid = "";

    public UserCardInfo() {
    }

    /**
     * Accepts null for every string, which replaces the empty-string defaults. Both password
     * fields are left null, so getPassword on such an object throws until setPassword is called.
     */
    public UserCardInfo(@Nullable String firstName, @Nullable String lastName, @Nullable String gender, @Nullable String birthday, @Nullable String mobile, @Nullable String email, int provinceId, int cityId, @Nullable String provider, @Nullable String uid, @Nullable String fid) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.birthday = birthday;
        this.mobile = mobile;
        this.email = email;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.provider = provider;
        this.uid = uid;
        this.fid = fid;
    }

    @Nullable
    public final String getBirthday() {
        return birthday;
    }

    public final int getCityId() {
        return cityId;
    }

    @NotNull
    public final String getConfirmPassword() {
        // The field is read once into a local, so the returned value is the one that was checked.
        // If it is null, the Intrinsics call throws an UninitializedPropertyAccessException naming
        // "confirmPassword". The throw null after it is never reached.
        String value = confirmPassword;
        if (value != null) {
            return value;
        }
        Intrinsics.throwUninitializedPropertyAccessException("confirmPassword");
        throw null;
    }

    @Nullable
    public final String getEmail() {
        return email;
    }

    @Nullable
    public final String getFid() {
        return fid;
    }

    @Nullable
    public final String getFirstName() {
        return firstName;
    }

    @Nullable
    public final String getGender() {
        return gender;
    }

    @Nullable
    public final String getLastName() {
        return lastName;
    }

    @Nullable
    public final String getMobile() {
        return mobile;
    }

    @NotNull
    public final String getPassword() {
        // Same pattern as getConfirmPassword: it throws naming "password" while the public field
        // is still null.
        String value = password;
        if (value != null) {
            return value;
        }
        Intrinsics.throwUninitializedPropertyAccessException("password");
        throw null;
    }

    @Nullable
    public final String getProvider() {
        return provider;
    }

    public final int getProvinceId() {
        return provinceId;
    }

    @Nullable
    public final String getUid() {
        return uid;
    }

    public final void setBirthday(@Nullable String birthday) {
        this.birthday = birthday;
    }

    public final void setCityId(int cityId) {
        this.cityId = cityId;
    }

    /**
     * Rejects null, but the public field can still be set to null directly.
     */
    public final void setConfirmPassword(@NotNull String confirmPassword) {
        Intrinsics.checkNotNullParameter(confirmPassword, "<set-?>");
        this.confirmPassword = confirmPassword;
    }

    public final void setEmail(@Nullable String email) {
        this.email = email;
    }

    public final void setFid(@Nullable String fid) {
        this.fid = fid;
    }

    public final void setFirstName(@Nullable String firstName) {
        this.firstName = firstName;
    }

    public final void setGender(@Nullable String gender) {
        this.gender = gender;
    }

    public final void setLastName(@Nullable String lastName) {
        this.lastName = lastName;
    }

    public final void setMobile(@Nullable String mobile) {
        this.mobile = mobile;
    }

    public final void setPassword(@NotNull String password) {
        Intrinsics.checkNotNullParameter(password, "<set-?>");
        this.password = password;
    }

    public final void setProvider(@Nullable String provider) {
        this.provider = provider;
    }

    public final void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public final void setUid(@Nullable String uid) {
        this.uid = uid;
    }
}
