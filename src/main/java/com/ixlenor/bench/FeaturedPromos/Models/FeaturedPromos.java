/*
 * Holds one featured promotion as mutable fields, each with a getter and a setter that store and
 * return the value without checks. Strings default to empty and ints to zero, so a record built
 * with the no-argument constructor reads as empty strings and zeros until its setters are called.
 * The full constructor sets fifteen of the eighteen fields, leaving notification_sent,
 * notification_sent_by and event_id at their defaults until set.
 */
package com.ixlenor.bench.FeaturedPromos.Models;

import org.jetbrains.annotations.NotNull;

public final class FeaturedPromos {
    /**
     * Field initializers run before either constructor body, so these defaults show through
     * wherever a constructor or setter does not overwrite them.
     */
    private int id = 0;
    @NotNull
    private String start_date = "";
    @NotNull
    private String expiry_date = "";
    private int sequence_number = 0;
    @NotNull
    private String name = "";
    @NotNull
    private String teaser = "";
    /**
     * Kept as an int; nothing here limits it to particular values.
     */
    private int featured = 0;
    @NotNull
    private String banner_location = "";
    @NotNull
    private String banner_video = "";
    @NotNull
    private String redirect_url = "";
    @NotNull
    private String notification_sent = "";
    /**
     * The only field without an initializer, yet Java still gives it 0, matching the explicit zero
     * defaults of the other ints.
     */
    private int notification_sent_by;
    @NotNull
    private String dti_number = "";
    private int created_by = 0;
    private int modified_by = 0;
    private int adtype_id = 0;
    @NotNull
    private String button_title = "";
    /**
     * Not a constructor parameter, so it reads as empty after either constructor until setEvent_id
     * is called.
     */
    @NotNull
    private String event_id = "";

    /**
     * Many parameters share a type, so order matters: swapping name and teaser, or created_by and
     * modified_by, still compiles but stores each value in the other field.
     */
    public FeaturedPromos(
        int id,
        @NotNull String start_date,
        @NotNull String expiry_date,
        int sequence_number,
        @NotNull String name,
        @NotNull String teaser,
        int featured,
        @NotNull String banner_location,
        @NotNull String banner_video,
        @NotNull String redirect_url,
        @NotNull String dti_number,
        int created_by,
        int modified_by,
        int adtype_id,
        @NotNull String button_title
    ) {
        this.id = id;
        this.start_date = start_date;
        this.expiry_date = expiry_date;
        this.sequence_number = sequence_number;
        this.name = name;
        this.teaser = teaser;
        this.featured = featured;
        this.banner_location = banner_location;
        this.banner_video = banner_video;
        this.redirect_url = redirect_url;
        this.dti_number = dti_number;
        this.created_by = created_by;
        this.modified_by = modified_by;
        this.adtype_id = adtype_id;
        this.button_title = button_title;
    }

    /**
     * Leaves every field at its default, zero or empty string, for callers that fill the record
     * through setters.
     */
    public FeaturedPromos() {}

    public final int getId() {
        return id;
    }

    @NotNull
    public final String getStart_date() {
        return start_date;
    }

    @NotNull
    public final String getExpiry_date() {
        return expiry_date;
    }

    public final int getSequence_number() {
        return sequence_number;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @NotNull
    public final String getTeaser() {
        return teaser;
    }

    public final int getFeatured() {
        return featured;
    }

    @NotNull
    public final String getBanner_location() {
        return banner_location;
    }

    @NotNull
    public final String getBanner_video() {
        return banner_video;
    }

    @NotNull
    public final String getRedirect_url() {
        return redirect_url;
    }

    @NotNull
    public final String getNotification_sent() {
        return notification_sent;
    }

    public final int getNotification_sent_by() {
        return notification_sent_by;
    }

    @NotNull
    public final String getDti_number() {
        return dti_number;
    }

    public final int getCreated_by() {
        return created_by;
    }

    public final int getModified_by() {
        return modified_by;
    }

    public final int getAdtype_id() {
        return adtype_id;
    }

    @NotNull
    public final String getButton_title() {
        return button_title;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setStart_date(@NotNull String start_date) {
        this.start_date = start_date;
    }

    public final void setExpiry_date(@NotNull String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public final void setName(@NotNull String name) {
        this.name = name;
    }

    public final void setTeaser(@NotNull String teaser) {
        this.teaser = teaser;
    }

    public final void setFeatured(int featured) {
        this.featured = featured;
    }

    public final void setBanner_location(@NotNull String banner_location) {
        this.banner_location = banner_location;
    }

    public final void setBanner_video(@NotNull String banner_video) {
        this.banner_video = banner_video;
    }

    public final void setRedirect_url(@NotNull String redirect_url) {
        this.redirect_url = redirect_url;
    }

    public final void setNotification_sent(@NotNull String notification_sent) {
        this.notification_sent = notification_sent;
    }

    public final void setNotification_sent_by(int notification_sent_by) {
        this.notification_sent_by = notification_sent_by;
    }

    public final void setDti_number(@NotNull String dti_number) {
        this.dti_number = dti_number;
    }

    public final void setCreated_by(int created_by) {
        this.created_by = created_by;
    }

    public final void setModified_by(int modified_by) {
        this.modified_by = modified_by;
    }

    public final void setAdtype_id(int adtype_id) {
        this.adtype_id = adtype_id;
    }

    public final void setButton_title(@NotNull String button_title) {
        this.button_title = button_title;
    }

    @NotNull
    public final String getEvent_id() {
        return event_id;
    }

    /**
     * Though placed apart from the other setters, this and setEvent_id behave the same way,
     * overwriting the field as given.
     */
    public final void setSequence_number(int sequence_number) {
        this.sequence_number = sequence_number;
    }

    public final void setEvent_id(@NotNull String event_id) {
        this.event_id = event_id;
    }
}
