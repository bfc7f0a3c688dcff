/*
 * Mutable model of a brand: numeric id, name, logo string and an is_bench flag held as an int. The
 * no-argument constructor leaves both ints at 0 and both strings empty. The full constructor and
 * the string setters reject null.
 */
package com.ixlenor.bench.Profile.Models;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class Brand {
    private int id;
    @NotNull
    private String logo = "";
    @NotNull
    private String name = "";
    /**
     * Stored and returned as given; no range is enforced.
     */
    private int is_bench;

    public Brand() {
    }

    /**
     * Arguments come in the order id, name, is_bench, logo, which differs from the field order.
     */
    public Brand(int id, @NotNull String name, int is_bench, @NotNull String logo) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(logo, "logo");
        this.id = id;
        this.name = name;
        this.is_bench = is_bench;
        this.logo = logo;
    }

    public final int getId() {
        return id;
    }

    @NotNull
    public final String getLogo() {
        return logo;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    public final int is_bench() {
        return is_bench;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setLogo(@NotNull String logo) {
        Intrinsics.checkNotNullParameter(logo, "<set-?>");
        this.logo = logo;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void set_bench(int is_bench) {
        this.is_bench = is_bench;
    }
}
