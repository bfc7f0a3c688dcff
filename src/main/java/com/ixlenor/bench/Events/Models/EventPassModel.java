/*
 * Holds the fields of one event pass. EventPassAdapter shows the date, venue, event name and pass
 * name, and sends user_voucher_id to the detail screen. Every String field starts as "", and the
 * constructor and setters reject null. Unless null is set some other way, the String getters
 * therefore never return null.
 */
package com.ixlenor.bench.Events.Models;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class EventPassModel {
    @NotNull
    private String event_date_time = "";
    @NotNull
    private String event_description = "";
    @NotNull
    private String event_name = "";
    @NotNull
    private String event_pass_desc = "";
    @NotNull
    private String event_pass_name = "";
    @NotNull
    private String status = "";
    /**
     * Starts at 0 when the no-argument constructor is used and no setter runs. Tapping such a pass
     * would send "0" to the detail screen.
     */
    private int user_voucher_id;
    @NotNull
    private String venue = "";

    /**
     * Leaves every field at its default ("" or 0), so any value must come through the setters.
     */
    public EventPassModel() {
    }

    /**
     * Each String argument is checked for null in turn before any field is assigned. Because of
     * that order, a null in any position leaves nothing set. The int id needs no check.
     */
    public EventPassModel(@NotNull String event_pass_name, @NotNull String event_pass_desc, int user_voucher_id, @NotNull String event_name, @NotNull String event_description, @NotNull String event_date_time, @NotNull String venue, @NotNull String status) {
        Intrinsics.checkNotNullParameter(event_pass_name, "event_pass_name");
        Intrinsics.checkNotNullParameter(event_pass_desc, "event_pass_desc");
        Intrinsics.checkNotNullParameter(event_name, "event_name");
        Intrinsics.checkNotNullParameter(event_description, "event_description");
        Intrinsics.checkNotNullParameter(event_date_time, "event_date_time");
        Intrinsics.checkNotNullParameter(venue, "venue");
        Intrinsics.checkNotNullParameter(status, "status");
        this.event_pass_name = event_pass_name;
        this.event_pass_desc = event_pass_desc;
        this.user_voucher_id = user_voucher_id;
        this.event_name = event_name;
        this.event_description = event_description;
        this.event_date_time = event_date_time;
        this.venue = venue;
        this.status = status;
    }

    /**
     * The adapter writes this string into the row as it is, with no date parsing.
     */
    @NotNull
    public final String getEvent_date_time() {
        return this.event_date_time;
    }

    @NotNull
    public final String getEvent_description() {
        return this.event_description;
    }

    @NotNull
    public final String getEvent_name() {
        return this.event_name;
    }

    @NotNull
    public final String getEvent_pass_desc() {
        return this.event_pass_desc;
    }

    @NotNull
    public final String getEvent_pass_name() {
        return this.event_pass_name;
    }

    @NotNull
    public final String getStatus() {
        return this.status;
    }

    public final int getUser_voucher_id() {
        return this.user_voucher_id;
    }

    @NotNull
    public final String getVenue() {
        return this.venue;
    }

    public final void setEvent_date_time(@NotNull String event_date_time) {
        // The check runs before the assignment, so a null argument throws and the field keeps its
        // previous value. The same holds for every String setter below.
        Intrinsics.checkNotNullParameter(event_date_time, "<set-?>");
        this.event_date_time = event_date_time;
    }

    public final void setEvent_description(@NotNull String event_description) {
        Intrinsics.checkNotNullParameter(event_description, "<set-?>");
        this.event_description = event_description;
    }

    public final void setEvent_name(@NotNull String event_name) {
        Intrinsics.checkNotNullParameter(event_name, "<set-?>");
        this.event_name = event_name;
    }

    public final void setEvent_pass_desc(@NotNull String event_pass_desc) {
        Intrinsics.checkNotNullParameter(event_pass_desc, "<set-?>");
        this.event_pass_desc = event_pass_desc;
    }

    public final void setEvent_pass_name(@NotNull String event_pass_name) {
        Intrinsics.checkNotNullParameter(event_pass_name, "<set-?>");
        this.event_pass_name = event_pass_name;
    }

    public final void setStatus(@NotNull String status) {
        Intrinsics.checkNotNullParameter(status, "<set-?>");
        this.status = status;
    }

    /**
     * Accepts any int, including 0 and negative values, with no check.
     */
    public final void setUser_voucher_id(int user_voucher_id) {
        this.user_voucher_id = user_voucher_id;
    }

    public final void setVenue(@NotNull String venue) {
        Intrinsics.checkNotNullParameter(venue, "<set-?>");
        this.venue = venue;
    }
}
