/*
 * Shows a scrollable, searchable list of stores inside a fragment. onCreateView binds the recycler
 * view, search toggle and search view, and onActivityCreated sets a vertical layout, starts with
 * an empty store list, wires pull-to-refresh and calls getStoresbyBrand. That method fetches
 * brands first and only on a SUCCESS result chains into getStores. getStores parses the stores,
 * builds a StoresAdapter from both lists and attaches the search and toggle listeners. Each field
 * must be set before its getter is called, since the getters throw while a field is still null.
 */
package com.ixlenor.bench.Stores.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ixlenor.bench.Fragments.BaseFragment;
import com.ixlenor.bench.Profile.Models.Brand;
import com.ixlenor.bench.Profile.Parsers.BrandParser;
import com.ixlenor.bench.R;
import com.ixlenor.bench.Stores.Activities.StoresFilteredbyBrandActivity;
import com.ixlenor.bench.Stores.Adapters.StoresAdapter;
import com.ixlenor.bench.Stores.Models.Store;
import com.ixlenor.bench.Stores.Parsers.StoreParser;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StoreListFragment extends BaseFragment {
   /**
    * Holds the newInstance factory; Java callers reach it as StoreListFragment.Companion.
    */
   @NotNull
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   /**
    * Set from the brand response in getStoresbyBrand just before getStores is called, so it is in
    * place when getStores builds the adapter.
    */
   public ArrayList<Brand> storeBrands;
   public RecyclerView storeListRecyclerView;
   public ImageButton storeSearchToggle;
   public SearchView storeSearchView;
   /**
    * Replaced by a new instance on each successful store response; the search listener looks it up
    * through getStoresAdapter at query time, so it filters whichever adapter is current.
    */
   public StoresAdapter storesAdapter;
   /**
    * Starts as an empty list in onActivityCreated and is replaced, not appended to, by each parsed
    * store response.
    */
   public ArrayList<Store> storesArrayList;

   @NotNull
   public final ArrayList<Brand> getStoreBrands() {
      // Reads the field once into a local and throws Kotlin's UninitializedPropertyAccessException
      // if it is null; the return null after that call is not reached.
      ArrayList<Brand> storeBrands = this.storeBrands;
      if (storeBrands != null) {
         return storeBrands;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("storeBrands");
         return null;
      }
   }

   @NotNull
   public final RecyclerView getStoreListRecyclerView() {
      // Same null check as getStoreBrands: throws if onCreateView has not yet set the field.
      RecyclerView storeListRecyclerView = this.storeListRecyclerView;
      if (storeListRecyclerView != null) {
         return storeListRecyclerView;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("storeListRecyclerView");
         return null;
      }
   }

   @NotNull
   public final ImageButton getStoreSearchToggle() {
      ImageButton storeSearchToggle = this.storeSearchToggle;
      if (storeSearchToggle != null) {
         return storeSearchToggle;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("storeSearchToggle");
         return null;
      }
   }

   @NotNull
   public final SearchView getStoreSearchView() {
      SearchView storeSearchView = this.storeSearchView;
      if (storeSearchView != null) {
         return storeSearchView;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("storeSearchView");
         return null;
      }
   }

   /**
    * Requests the store list and, on success, rebuilds the adapter and re-registers the search and
    * toggle listeners. Each setter replaces the previous listener, so repeated refreshes do not
    * stack them.
    */
   public final void getStores() {
      this.getBaseAct().getRequestManager().doRequest().getStores(response -> {
         try {
            // The progress dialog and refresh spinner are cleared before parsing, so they stop
            // even when RESULT is not SUCCESS or parsing throws.
            StoreListFragment.this.getBaseAct().hideProgressDialog();
            ((SwipeRefreshLayout)StoreListFragment.this.getView().findViewById(R.id.scroll_refresh_stores)).setRefreshing(false);
            JSONObject jsonResponse = new JSONObject(response);
            // Any RESULT other than SUCCESS leaves the existing list and adapter unchanged; a
            // missing RESULT or DATA key throws JSONException, which is caught below and only
            // printed.
            if (jsonResponse.getString("RESULT").equals("SUCCESS")) {
               StoreParser storeParser = StoreParser.INSTANCE;
               JSONArray data = jsonResponse.getJSONArray("DATA");
               StoreListFragment.this.setStoresArrayList(storeParser.parse(data));
               // The adapter receives the brand list set by getStoresbyBrand together with the
               // freshly parsed stores.
               StoreListFragment.this.setStoresAdapter(new StoresAdapter(StoreListFragment.this.getStoreBrands(), StoreListFragment.this.getBaseAct(), StoreListFragment.this.getStoresArrayList()));
               StoreListFragment.this.getStoreListRecyclerView().setAdapter(StoreListFragment.this.getStoresAdapter());
               StoreListFragment.this.getStoreSearchView().setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                  @Override
                  public boolean onQueryTextSubmit(String query) {
                     // Returning false lets the SearchView handle submit itself; filtering already
                     // happens on every text change.
                     return false;
                  }

                  @Override
                  public boolean onQueryTextChange(String newText) {
                     // Each text change, including clearing the field to an empty string, is
                     // handed to the current adapter's filter.
                     StoreListFragment.this.getStoresAdapter().getFilter().filter(newText);
                     return true;
                  }
               });
               StoreListFragment.this.getStoreSearchToggle().setOnClickListener(view -> {
                  // The parsed store list is handed over through the application object rather
                  // than the intent, before the activity is started.
                  StoreListFragment.this.getBenchApp().setFilteredStoresbyBrand(StoreListFragment.this.getStoresArrayList());
                  Intent intent = new Intent(StoreListFragment.this.getBaseAct(), StoresFilteredbyBrandActivity.class);
                  intent.putExtra("brand_id", 0);
                  StoreListFragment.this.getBaseAct().startActivity(intent);
               });
            }
         } catch (Exception exception) {
            exception.printStackTrace();
         }
      }, (VolleyError error) -> {
         // On a network error the dialog is hidden and, if the view still exists, the refresh
         // spinner is stopped; the list stays as it was.
         error.printStackTrace();
         StoreListFragment.this.getBaseAct().hideProgressDialog();
         if (StoreListFragment.this.getView() != null) {
            ((SwipeRefreshLayout)StoreListFragment.this.getView().findViewById(R.id.scroll_refresh_stores)).setRefreshing(false);
         }
      });
   }

   @NotNull
   public final StoresAdapter getStoresAdapter() {
      StoresAdapter storesAdapter = this.storesAdapter;
      if (storesAdapter != null) {
         return storesAdapter;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("storesAdapter");
         return null;
      }
   }

   @NotNull
   public final ArrayList<Store> getStoresArrayList() {
      ArrayList<Store> storesArrayList = this.storesArrayList;
      if (storesArrayList != null) {
         return storesArrayList;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("storesArrayList");
         return null;
      }
   }

   /**
    * Entry point for both the first load and every pull-to-refresh, so brands are fetched again on
    * each refresh.
    */
   public final void getStoresbyBrand() {
      // Brands are loaded first; the store list is requested once they arrive
      this.getBaseAct().getRequestManager().doRequest().getBrands(response -> {
         try {
            JSONObject jsonResponse = new JSONObject(response);
            if (jsonResponse.getString("RESULT").equals("SUCCESS")) {
               JSONArray jsonArrayList = jsonResponse.getJSONArray("DATA");
               BrandParser brandParser = BrandParser.INSTANCE;
               StoreListFragment.this.setStoreBrands(brandParser.parse(jsonArrayList));
               StoreListFragment.this.getStores();
            } else {
               StoreListFragment.this.getBaseAct().hideProgressDialog();
               ((SwipeRefreshLayout)StoreListFragment.this.getView().findViewById(R.id.scroll_refresh_stores)).setRefreshing(false);
            }
         } catch (Exception exception) {
            // A parse failure also clears the dialog and spinner so they do not stay on screen.
            exception.printStackTrace();
            StoreListFragment.this.getBaseAct().hideProgressDialog();
            ((SwipeRefreshLayout)StoreListFragment.this.getView().findViewById(R.id.scroll_refresh_stores)).setRefreshing(false);
         }
      }, (VolleyError error) -> {
         error.printStackTrace();
         StoreListFragment.this.getBaseAct().hideProgressDialog();
         if (StoreListFragment.this.getView() != null) {
            ((SwipeRefreshLayout)StoreListFragment.this.getView().findViewById(R.id.scroll_refresh_stores)).setRefreshing(false);
         }
      });
   }

   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Vertical, non-reversed layout for the store list.
      LinearLayoutManager layoutManager = new LinearLayoutManager(this.getBaseAct(), LinearLayoutManager.VERTICAL, false);
      this.getStoreListRecyclerView().setLayoutManager(layoutManager);
      // Starts with an empty list so getStoresArrayList does not throw before the first response
      // arrives.
      this.setStoresArrayList(new ArrayList<>());
      ((SwipeRefreshLayout)this.getView().findViewById(R.id.scroll_refresh_stores)).setOnRefreshListener(() -> StoreListFragment.this.getStoresbyBrand());
      this.getStoresbyBrand();
      this.getBaseAct().showProgressDialog(true);
   }

   @Override
   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      // Inflated without attaching to the container, since the fragment manager adds the view; the
      // three widgets are cached in fields for use in onActivityCreated and the response
      // callbacks.
      View v = inflater.inflate(R.layout.fragment_store_list, container, false);
      this.setStoreListRecyclerView(v.findViewById(R.id.stores_recyclerview));
      this.setStoreSearchToggle(v.findViewById(R.id.search_toggle_button));
      this.setStoreSearchView(v.findViewById(R.id.store_searchview));
      return v;
   }

   public final void setStoreBrands(@NotNull ArrayList<Brand> storeBrands) {
      // A null argument throws here instead of being stored, keeping the getters' non-null
      // contract.
      Intrinsics.checkNotNullParameter(storeBrands, "<set-?>");
      this.storeBrands = storeBrands;
   }

   public final void setStoreListRecyclerView(@NotNull RecyclerView storeListRecyclerView) {
      Intrinsics.checkNotNullParameter(storeListRecyclerView, "<set-?>");
      this.storeListRecyclerView = storeListRecyclerView;
   }

   public final void setStoreSearchToggle(@NotNull ImageButton storeSearchToggle) {
      Intrinsics.checkNotNullParameter(storeSearchToggle, "<set-?>");
      this.storeSearchToggle = storeSearchToggle;
   }

   public final void setStoreSearchView(@NotNull SearchView storeSearchView) {
      Intrinsics.checkNotNullParameter(storeSearchView, "<set-?>");
      this.storeSearchView = storeSearchView;
   }

   public final void setStoresAdapter(@NotNull StoresAdapter storesAdapter) {
      Intrinsics.checkNotNullParameter(storesAdapter, "<set-?>");
      this.storesAdapter = storesAdapter;
   }

   public final void setStoresArrayList(@NotNull ArrayList<Store> storesArrayList) {
      Intrinsics.checkNotNullParameter(storesArrayList, "<set-?>");
      this.storesArrayList = storesArrayList;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }

      @NotNull
      public static final StoreListFragment newInstance(@NotNull String message) {
         Intrinsics.checkNotNullParameter(message, "message");
         StoreListFragment storeListFragment = new StoreListFragment();
         Bundle args = new Bundle();
         args.putString("message", message);
         storeListFragment.setArguments(args);
         return storeListFragment;
      }
   }
}
