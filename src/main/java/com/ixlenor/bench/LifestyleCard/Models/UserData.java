/*
 * Holds one member's profile, card, points and consent record as mutable fields. The fields are
 * filled either by Gson in UserDataParser or by the long constructor, and are read back through
 * plain getters and setters. Every String field starts as an empty string, so fields missing from
 * the source stay empty rather than null, and int fields fall back to 0. Point totals and the VIP
 * percentage are kept as text, while the peso equivalent and tier id are ints, so callers must
 * parse the text values before doing arithmetic. Field names double as JSON keys under Gson's
 * default naming, so renaming a field breaks its mapping.
 */
package com.ixlenor.bench.LifestyleCard.Models;

import org.jetbrains.annotations.NotNull;

public final class UserData {
    /**
     * Stays 0 when the source omits it, so a 0 here cannot be told apart from a missing id.
     */
    private int id;
    @NotNull
    private String bench_id;
    @NotNull
    private String card_number;
    /**
     * An int, unlike the String card_number, so its JSON value must be a number or a numeric
     * string. Anything else makes Gson throw, and UserDataParser.parse then returns no new object.
     */
    private int physical_card_no;

    @NotNull private String first_name;
    @NotNull private String last_name;
    @NotNull private String gender;

    @NotNull private String mobile;
    @NotNull private String email;
    @NotNull private String password;

    @NotNull private String address;
    @NotNull private String province;
    @NotNull private String city;

    @NotNull private String provider;
    @NotNull private String uid;
    @NotNull private String fid;

    /**
     * These flags and ids default to 0 when absent; the class itself gives no meaning to
     * particular values.
     */
    private int notify;
    private int status;
    private int created_by;
    private int modified_by;

    @NotNull private String status_text;
    /**
     * Dates are kept as the text received, with no parsing or format check.
     */
    @NotNull private String date_created;
    @NotNull private String date_modified;

    /**
     * Kept as an int, unlike the text point totals below, so a fractional JSON number here makes
     * the whole parse fail.
     */
    private int points_peso_equivalent;
    /**
     * A text label held alongside the numeric membership_tier_id; nothing in this class keeps the
     * two consistent.
     */
    @NotNull private String  membership_level;
    private int membership_tier_id;

    /**
     * Because points are text, Gson accepts either a JSON number or a string here and stores it as
     * written, for example 150 becomes "150". Parse it before summing or comparing.
     */
    @NotNull private String total_points;
    @NotNull
    private String balance_points;
    @NotNull
    private String referral_code;

    @NotNull private String referral_text;
    @NotNull private String user_image;
    @NotNull private String birthdate;

    @NotNull private String percent_to_vip;

    private int consent;
    private int marketing_consent;

    /**
     * Gson calls this constructor when parsing, so every String starts empty and keys absent from
     * the JSON leave it that way. An explicit JSON null is still written into the field.
     */
    public UserData() {
        this.bench_id = "";
        this.card_number = "";
        this.first_name = "";

        this.last_name = "";
        this.gender = "";
        this.mobile = "";
        this.email = "";
        this.password = "";
        this.address = "";
        this.province = "";
        this.city = "";
        this.provider = "";

        this.uid = "";
        this.fid = "";

        this.status_text = "";
        this.date_created = "";
        this.date_modified = "";
        this.membership_level = "";
        this.total_points = "";
        this.balance_points = "";
        this.referral_code = "";
        this.referral_text = "";
        this.user_image = "";
        this.birthdate = "";
        this.percent_to_vip = "";
    }

    /**
     * Strings are first reset to empty, then the arguments overwrite them; status_text,
     * referral_text and percent_to_vip have no parameter and stay empty. The parameters follow
     * their own order, with date_created, points_peso_equivalent and membership_tier_id placed
     * before date_modified, so positional callers must match this list rather than the field
     * order.
     */
    public UserData(int id, @NotNull String bench_id, @NotNull String card_number, int physical_card_no, @NotNull String first_name, @NotNull String last_name, @NotNull String gender, @NotNull String mobile, @NotNull String email, @NotNull String password, @NotNull String address, @NotNull String province, @NotNull String city, @NotNull String provider, @NotNull String uid, @NotNull String fid, int notify, int status, int created_by, int modified_by, @NotNull String date_created, int points_peso_equivalent, int membership_tier_id, @NotNull String date_modified, @NotNull String membership_level, @NotNull String total_points, @NotNull String balance_points, @NotNull String referral_code, @NotNull String user_image, @NotNull String birthdate, int consent, int marketing_consent) {
        this.bench_id = "";
        this.card_number = "";
        this.first_name = "";
        this.last_name = "";
        this.gender = "";
        this.mobile = "";
        this.email = "";
        this.password = "";
        this.address = "";
        this.province = "";
        this.city = "";
        this.provider = "";
        this.uid = "";
        this.fid = "";
        this.status_text = "";
        this.date_created = "";
        this.date_modified = "";
        this.membership_level = "";
        this.total_points = "";
        this.balance_points = "";
        this.referral_code = "";
        this.referral_text = "";
        this.user_image = "";
        this.birthdate = "";
        this.percent_to_vip = "";

        this.id = id;
        this.bench_id = bench_id;
        this.card_number = card_number;
        this.physical_card_no = physical_card_no;
        this.first_name = first_name;
        this.last_name = last_name;
        this.gender = gender;
        this.mobile = mobile;
        this.email = email;
        this.password = password;
        this.address = address;
        this.province = province;
        this.city = city;
        this.provider = provider;
        this.uid = uid;
        this.fid = fid;

        this.notify = notify;
        this.status = status;
        this.created_by = created_by;
        this.modified_by = modified_by;
        this.date_created = date_created;

        this.points_peso_equivalent = points_peso_equivalent;
        this.membership_tier_id = membership_tier_id;
        this.date_modified = date_modified;
        this.membership_level = membership_level;
        this.total_points = total_points;
        this.balance_points = balance_points;
        this.referral_code = referral_code;
        this.user_image = user_image;
        this.birthdate = birthdate;

        this.consent = consent;
        this.marketing_consent = marketing_consent;
    }

    /**
     * Getters hand back the stored reference directly, with no copy, check or conversion.
     */
    @NotNull
    public final String getAddress() {
        return this.address;
    }

    @NotNull
    public final String getBalance_points() {
        return this.balance_points;
    }

    @NotNull
    public final String getBench_id() {
        return this.bench_id;
    }

    @NotNull
    public final String getBirthdate() {
        return this.birthdate;
    }

    @NotNull
    public final  String getCard_number() {
        return this.card_number;
    }

    @NotNull
    public final String getCity() {
        return this.city;
    }

    /**
     * Returns 0 both when the JSON had an explicit 0 and when the consent key was absent.
     */
    public final int getConsent() {
        return this.consent;
    }

    public final int getCreated_by() {
        return this.created_by;
    }

    @NotNull
    public final String getDate_created() {
        return this.date_created;
    }

    @NotNull
    public final String getDate_modified() {
        return this.date_modified;
    }

    @NotNull
    public final String getEmail() {
        return this.email;
    }

    @NotNull
    public final String getFid() {
        return this.fid;
    }

    @NotNull
    public final String getFirst_name() {
        return this.first_name;
    }

    @NotNull
    public final String getGender() {
        return this.gender;
    }

    public final int getId() {
        return this.id;
    }

    @NotNull
    public final  String getLast_name() {
        return this.last_name;
    }

    public final int getMarketing_consent() {
        return this.marketing_consent;
    }

    @NotNull
    public final String getMembership_level() {
        return this.membership_level;
    }

    public final int getMembership_tier_id() {
        return this.membership_tier_id;
    }

    @NotNull
    public final String getMobile() {
        return this.mobile;
    }

    public final int getModified_by() {
        return this.modified_by;
    }

    public final int getNotify() {
        return this.notify;
    }

    @NotNull
    public final  String getPassword() {
        return this.password;
    }

    @NotNull
    public final String getPercent_to_vip() {
        return this.percent_to_vip;
    }

    public final int getPhysical_card_no() {
        return this.physical_card_no;
    }

    public final int getPoints_peso_equivalent() {
        return this.points_peso_equivalent;
    }

    @NotNull
    public final String getProvider() {
        return this.provider;
    }

    @NotNull
    public final String getProvince() {
        return this.province;
    }

    @NotNull
    public final String getReferral_code() {
        return this.referral_code;
    }

    @NotNull
    public final String getReferral_text() {
        return this.referral_text;
    }

    public final int getStatus() {
        return this.status;
    }

    @NotNull
    public final String getStatus_text() {
        return this.status_text;
    }

    @NotNull
    public final String getTotal_points() {
        return this.total_points;
    }

    @NotNull
    public final String getUid() {
        return this.uid;
    }

    @NotNull
    public final String getUser_image() {
        return this.user_image;
    }

    public final void setAddress(@NotNull String address) {
        this.address = address;
    }

    public final void setBalance_points(@NotNull String balance_points) {
        this.balance_points = balance_points;
    }

    public final void setBench_id(@NotNull String bench_id) {
        this.bench_id = bench_id;
    }

    public final void setBirthdate(@NotNull String birthdate) {
        this.birthdate = birthdate;
    }

    public final void setCard_number(@NotNull String card_number) {
        this.card_number = card_number;
    }

    public final void setCity(@NotNull String city) {
        this.city = city;
    }

    public final void setConsent(int consent) {
        this.consent = consent;
    }

    public final void setCreated_by(int created_by) {
        this.created_by = created_by;
    }

    public final void setDate_created(@NotNull String date_created) {
        this.date_created = date_created;
    }

    public final void setDate_modified(@NotNull String date_modified) {
        this.date_modified = date_modified;
    }

    public final void setEmail(@NotNull String email) {
        this.email = email;
    }

    public final void setFid(@NotNull String fid) {
        this.fid = fid;
    }

    public final void setFirst_name(@NotNull String first_name) {
        this.first_name = first_name;
    }

    public final void setGender(@NotNull String gender) {
        this.gender = gender;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setLast_name(@NotNull String last_name) {
        this.last_name = last_name;
    }

    public final void setMarketing_consent(int marketing_consent) {
        this.marketing_consent = marketing_consent;
    }

    public final void setMembership_level(@NotNull String membership_level) {
        this.membership_level = membership_level;
    }

    /**
     * Changing the tier id does not update membership_level, nor the reverse.
     */
    public final void setMembership_tier_id(int membership_tier_id) {
        this.membership_tier_id = membership_tier_id;
    }

    public final void setMobile(@NotNull String mobile) {
        this.mobile = mobile;
    }

    public final void setModified_by(int modified_by) {
        this.modified_by = modified_by;
    }

    public final void setNotify(int notify) {
        this.notify = notify;
    }

    public final void setPassword(@NotNull String password) {
        this.password = password;
    }

    /**
     * Apart from Gson, this is the only way to fill percent_to_vip, since neither constructor
     * takes it.
     */
    public final void setPercent_to_vip(@NotNull String percent_to_vip) {
        this.percent_to_vip = percent_to_vip;
    }

    public final void setPhysical_card_no(int physical_card_no) {
        this.physical_card_no = physical_card_no;
    }

    public final void setPoints_peso_equivalent(int points_peso_equivalent) {
        this.points_peso_equivalent = points_peso_equivalent;
    }

    public final void setProvider(@NotNull String provider) {
        this.provider = provider;
    }

    public final void setProvince(@NotNull String province) {
        this.province = province;
    }

    public final void setReferral_code(@NotNull String referral_code) {
        this.referral_code = referral_code;
    }

    /**
     * Apart from Gson, this is the only way to fill referral_text; the long constructor leaves it
     * empty.
     */
    public final void setReferral_text(@NotNull String referral_text) {
        this.referral_text = referral_text;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * Apart from Gson, this is the only way to fill status_text; the long constructor leaves it
     * empty.
     */
    public final void setStatus_text(@NotNull String status_text) {
        this.status_text = status_text;
    }

    /**
     * Accepts any text; nothing checks that it reads as a number.
     */
    public final void setTotal_points(@NotNull String total_points) {
        this.total_points = total_points;
    }

    public final void setUid(@NotNull String uid) {
        this.uid = uid;
    }

    public final void setUser_image(@NotNull String user_image) {
        this.user_image = user_image;
    }
}
