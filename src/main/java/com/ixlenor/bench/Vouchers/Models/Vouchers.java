/*
 * A mutable data holder for one user voucher, with text fields, two flags and two integer ids,
 * read and written through plain getters and setters. Both constructors leave every String field
 * non-null: the no-arg one sets each to an empty string, and the full one stores the given values.
 * No method validates, parses or reacts to the values it stores. The setters can be called in any
 * order, and no state is shared beyond the instance's own fields.
 */
package com.ixlenor.bench.Vouchers.Models;

import org.jetbrains.annotations.NotNull;

public final class Vouchers {
    @NotNull
    private String action_label;
    /**
     * Neither constructor touches this flag, so it stays false until setAgree_to_join_raffle is
     * called.
     */
    private boolean agree_to_join_raffle;
    @NotNull
    private String created_at;
    @NotNull
    private String end_date;
    @NotNull
    private String name;
    /**
     * The accessor pair for this field is isNotifyEnabled and setNotifyEnabled, so bean-style
     * tools see a property named notifyEnabled rather than isNotifyEnabled. Like the raffle flag,
     * it defaults to false.
     */
    private boolean isNotifyEnabled;
    @NotNull
    private String raffle_date;
    @NotNull
    private String redeemed_at;
    @NotNull
    private String start_date;
    @NotNull
    private String status;
    @NotNull
    private String teaser;
    private int user_voucher_id;
    /**
     * Neither constructor takes this id, so it stays 0 until setVoucher_type_id is called.
     */
    private int voucher_type_id;
    /**
     * Every String field starts as an empty string, so the getters never return null on a fresh
     * instance. The ints start at 0 and the booleans at false.
     */
    public Vouchers() {
        status = "";
        created_at = "";
        name = "";
        teaser = "";
        start_date = "";
        end_date = "";
        redeemed_at = "";
        raffle_date = "";
        action_label = "";
    }

    /**
     * The empty-string assignments are overwritten by the arguments, so the fields end up holding
     * the arguments. For example, new Vouchers(7, "active", ...) gives getUser_voucher_id() 7,
     * while getVoucher_type_id() is 0 and both flags are false.
     */
    public Vouchers(int user_voucher_id, @NotNull String status, @NotNull String created_at, @NotNull String name, @NotNull String teaser, @NotNull String start_date, @NotNull String end_date, @NotNull String redeemed_at, @NotNull String raffle_date, @NotNull String action_label) {
        this.status = "";
        this.created_at = "";
        this.name = "";
        this.teaser = "";
        this.start_date = "";
        this.end_date = "";
        this.redeemed_at = "";
        this.raffle_date = "";
        this.action_label = "";
        this.user_voucher_id = user_voucher_id;
        this.status = status;
        this.created_at = created_at;
        this.name = name;
        this.teaser = teaser;
        this.start_date = start_date;
        this.end_date = end_date;
        this.redeemed_at = redeemed_at;
        this.raffle_date = raffle_date;
        this.action_label = action_label;
    }

    /**
     * Getters return the stored references directly, and since Strings are immutable, callers
     * cannot change this object through them.
     */
    @NotNull
    public final String getAction_label() {
        return this.action_label;
    }

    public final boolean getAgree_to_join_raffle() {
        return this.agree_to_join_raffle;
    }

    @NotNull
    public final String getCreated_at() {
        return this.created_at;
    }

    @NotNull
    public final String getEnd_date() {
        return this.end_date;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getRaffle_date() {
        return this.raffle_date;
    }

    @NotNull
    public final String getRedeemed_at() {
        return this.redeemed_at;
    }

    @NotNull
    public final String getStart_date() {
        return this.start_date;
    }

    @NotNull
    public final String getStatus() {
        return this.status;
    }

    @NotNull
    public final String getTeaser() {
        return this.teaser;
    }

    public final int getUser_voucher_id() {
        return this.user_voucher_id;
    }

    public final int getVoucher_type_id() {
        return this.voucher_type_id;
    }

    public final boolean isNotifyEnabled() {
        return this.isNotifyEnabled;
    }

    public final void setAction_label(@NotNull String action_label) {
        this.action_label = action_label;
    }

    public final void setAgree_to_join_raffle(boolean agree_to_join_raffle) {
        this.agree_to_join_raffle = agree_to_join_raffle;
    }

    public final void setCreated_at(@NotNull String created_at) {
        this.created_at = created_at;
    }

    public final void setEnd_date(@NotNull String end_date) {
        this.end_date = end_date;
    }

    public final void setName(@NotNull String name) {
        this.name = name;
    }

    public final void setNotifyEnabled(boolean isNotifyEnabled) {
        this.isNotifyEnabled = isNotifyEnabled;
    }

    public final void setRaffle_date(@NotNull String raffle_date) {
        this.raffle_date = raffle_date;
    }

    public final void setRedeemed_at(@NotNull String redeemed_at) {
        this.redeemed_at = redeemed_at;
    }

    public final void setStart_date(@NotNull String start_date) {
        this.start_date = start_date;
    }

    public final void setStatus(@NotNull String status) {
        this.status = status;
    }

    public final void setTeaser(@NotNull String teaser) {
        this.teaser = teaser;
    }

    public final void setUser_voucher_id(int user_voucher_id) {
        this.user_voucher_id = user_voucher_id;
    }

    public final void setVoucher_type_id(int voucher_type_id) {
        this.voucher_type_id = voucher_type_id;
    }
}
