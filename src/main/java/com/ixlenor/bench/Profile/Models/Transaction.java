/*
 * Mutable holder for one transaction record with eight values, all kept as strings, amount and
 * points included. No parsing or format checking happens here. Every field starts as an empty
 * string, and the full constructor and every setter reject null with an Intrinsics check.
 */
package com.ixlenor.bench.Profile.Models;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class Transaction {
    @NotNull
    private String brand_code = "";
    @NotNull
    private String branch_name = "";
    @NotNull
    private String POSnumber = "";
    @NotNull
    private String transnum = "";
    @NotNull
    private String transdate = "";
    @NotNull
    private String transtime = "";
    /**
     * Kept as text, so callers must parse it before doing arithmetic; for example "12.50" stays a
     * string here.
     */
    @NotNull
    private String amount = "";
    @NotNull
    private String points = "";

    public Transaction() {
    }

    /**
     * Parameters follow the field order. Each check reports the field name, so a null posNumber
     * fails naming "POSnumber" rather than the parameter name.
     */
    public Transaction(@NotNull String brandCode, @NotNull String branchName, @NotNull String posNumber, @NotNull String transNum, @NotNull String transDate, @NotNull String transTime, @NotNull String amount, @NotNull String points) {
        Intrinsics.checkNotNullParameter(brandCode, "brand_code");
        Intrinsics.checkNotNullParameter(branchName, "branch_name");
        Intrinsics.checkNotNullParameter(posNumber, "POSnumber");
        Intrinsics.checkNotNullParameter(transNum, "transnum");
        Intrinsics.checkNotNullParameter(transDate, "transdate");
        Intrinsics.checkNotNullParameter(transTime, "transtime");
        Intrinsics.checkNotNullParameter(amount, "amount");
        Intrinsics.checkNotNullParameter(points, "points");
        brand_code = brandCode;
        branch_name = branchName;
        POSnumber = posNumber;
        transnum = transNum;
        transdate = transDate;
        transtime = transTime;
        this.amount = amount;
        this.points = points;
    }

    @NotNull
    public final String getAmount() {
        return amount;
    }

    @NotNull
    public final String getBranch_name() {
        return branch_name;
    }

    @NotNull
    public final String getBrand_code() {
        return brand_code;
    }

    @NotNull
    public final String getPOSnumber() {
        return POSnumber;
    }

    @NotNull
    public final String getPoints() {
        return points;
    }

    /**
     * Date and time are separate strings with no combined or validated form, so ordering records
     * by them depends on their text format.
     */
    @NotNull
    public final String getTransdate() {
        return transdate;
    }

    @NotNull
    public final String getTransnum() {
        return transnum;
    }

    @NotNull
    public final String getTranstime() {
        return transtime;
    }

    /**
     * Each setter fails on null with the generic "<set-?>" label instead of the field name.
     */
    public final void setAmount(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        amount = value;
    }

    public final void setBranch_name(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        branch_name = value;
    }

    public final void setBrand_code(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        brand_code = value;
    }

    public final void setPOSnumber(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        POSnumber = value;
    }

    public final void setPoints(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        points = value;
    }

    public final void setTransdate(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        transdate = value;
    }

    public final void setTransnum(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        transnum = value;
    }

    public final void setTranstime(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        transtime = value;
    }
}
