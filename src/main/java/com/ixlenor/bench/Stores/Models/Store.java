/*
 * A mutable holder for one store: its id, optional brand id, brand name, store name, contact
 * numbers, location text, and latitude and longitude kept as strings. Both constructors leave each
 * String field non-null, and the String setters reject null, so brand_id is the only field that
 * can hold null.
 */
package com.ixlenor.bench.Stores.Models;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Store {
   @Nullable
   private Integer brand_id;
   @NotNull
   private String brand_name;
   @NotNull
   private String contact_nos;
   private int id;
   @NotNull
   private String latitude;
   @NotNull
   private String location;
   @NotNull
   private String longitude;
   @NotNull
   private String store_name;

   /**
    * No-argument constructor: id is 0, brand_id is 0 and each string is empty.
    */
   public Store() {
      this.brand_id = 0;
      this.store_name = "";
      this.contact_nos = "";
      this.latitude = "";
      this.longitude = "";
      this.location = "";
      this.brand_name = "";
   }

   public Store(int id, @Nullable Integer brand_id, @NotNull String store_name, @NotNull String contact_nos, @NotNull String latitude, @NotNull String longitude, @NotNull String location, @NotNull String brand_name) {
      Intrinsics.checkNotNullParameter(store_name, "store_name");
      Intrinsics.checkNotNullParameter(contact_nos, "contact_nos");
      Intrinsics.checkNotNullParameter(latitude, "latitude");
      Intrinsics.checkNotNullParameter(longitude, "longitude");
      Intrinsics.checkNotNullParameter(location, "location");
      Intrinsics.checkNotNullParameter(brand_name, "brand_name");
      // The defaults are assigned first and then overwritten by the arguments, so the final state
      // matches the arguments; for example, Store(5, null, ...) leaves brand_id null, not 0.
      this.brand_id = 0;
      this.store_name = "";
      this.contact_nos = "";
      this.latitude = "";
      this.longitude = "";
      this.location = "";
      this.brand_name = "";
      this.id = id;
      this.brand_id = brand_id;
      this.store_name = store_name;
      this.contact_nos = contact_nos;
      this.latitude = latitude;
      this.longitude = longitude;
      this.location = location;
      this.brand_name = brand_name;
   }

   @Nullable
   public final Integer getBrand_id() {
      return this.brand_id;
   }

   @NotNull
   public final String getBrand_name() {
      return this.brand_name;
   }

   @NotNull
   public final String getContact_nos() {
      return this.contact_nos;
   }

   public final int getId() {
      return this.id;
   }

   @NotNull
   public final String getLatitude() {
      return this.latitude;
   }

   @NotNull
   public final String getLocation() {
      return this.location;
   }

   @NotNull
   public final String getLongitude() {
      return this.longitude;
   }

   @NotNull
   public final String getStore_name() {
      return this.store_name;
   }

   /**
    * Unlike the String setters there is no null check here, matching the nullable field.
    */
   public final void setBrand_id(@Nullable Integer brand_id) {
      this.brand_id = brand_id;
   }

   public final void setBrand_name(@NotNull String brand_name) {
      Intrinsics.checkNotNullParameter(brand_name, "<set-?>");
      this.brand_name = brand_name;
   }

   public final void setContact_nos(@NotNull String contact_nos) {
      Intrinsics.checkNotNullParameter(contact_nos, "<set-?>");
      this.contact_nos = contact_nos;
   }

   public final void setId(int id) {
      this.id = id;
   }

   public final void setLatitude(@NotNull String latitude) {
      Intrinsics.checkNotNullParameter(latitude, "<set-?>");
      this.latitude = latitude;
   }

   public final void setLocation(@NotNull String location) {
      Intrinsics.checkNotNullParameter(location, "<set-?>");
      this.location = location;
   }

   public final void setLongitude(@NotNull String longitude) {
      Intrinsics.checkNotNullParameter(longitude, "<set-?>");
      this.longitude = longitude;
   }

   public final void setStore_name(@NotNull String store_name) {
      Intrinsics.checkNotNullParameter(store_name, "<set-?>");
      this.store_name = store_name;
   }
}
