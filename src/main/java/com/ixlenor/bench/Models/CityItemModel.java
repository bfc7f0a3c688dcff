/*
 * Plain data holder for a city: a numeric id, the id of its province, and a name that starts empty
 * and is never set to null.
 */
package com.ixlenor.bench.Models;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CityItemModel {

    private int cityID;
    private int provinceID;
    @NotNull
    private String city = "";

    @NotNull
    public final String getCity() {
        return city;
    }

    public final int getCityID() {
        return this.cityID;
    }

    public final int getProvinceID() {
        return provinceID;
    }

    public final void setCity(@NotNull String city) {
        Intrinsics.checkNotNullParameter(city, "<set-?>");
        this.city = city;
    }

    public final void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public final void setProvinceID(int provinceID) {
        this.provinceID = provinceID;
    }

    /**
     * Returns only the name, so an adapter listing these items shows the city name.
     */
    @NotNull
    public String toString() {
        return city;
    }
}
