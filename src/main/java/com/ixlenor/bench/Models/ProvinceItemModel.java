/*
 * Plain data holder for a province: its numeric id, the id of the region it belongs to, and a name
 * that starts empty and is never set to null.
 */
package com.ixlenor.bench.Models;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ProvinceItemModel {

    private int provinceID;
    private int regionID;
    @NotNull
    private String province = "";

    @NotNull
    public final String getProvince() {
        return province;
    }

    public final int getProvinceID() {
        return provinceID;
    }

    public final int getRegionID() {
        return regionID;
    }

    public final void setProvince(@NotNull String province) {
        Intrinsics.checkNotNullParameter(province, "<set-?>");
        this.province = province;
    }

    public final void setProvinceID(int provinceID) {
        this.provinceID = provinceID;
    }

    public final void setRegionID(int regionID) {
        this.regionID = regionID;
    }

    /**
     * Returns only the province name, so any list or adapter that relies on toString shows just
     * the name.
     */
    @NotNull
    public String toString() {
        return province;
    }
}
