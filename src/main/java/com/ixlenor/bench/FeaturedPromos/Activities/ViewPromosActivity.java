/*
 * Lists the featured promos in a vertical RecyclerView with a close button in the toolbar.
 * onCreate sets up the layout, the toolbar and an empty list, then calls getPromosAndLoad. That
 * method requests all promos and, when RESULT is "SUCCESS", parses the DATA array with
 * FeaturedPromosParser, stores it as the list, builds a new FeaturedPromosAdapter over it and
 * attaches that adapter to the RecyclerView. Until a successful response arrives the RecyclerView
 * has no adapter, and getFeaturedPromosAdapter throws because its field is still unset.
 */
package com.ixlenor.bench.FeaturedPromos.Activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlenor.bench.Activities.BaseActivity;
import com.ixlenor.bench.FeaturedPromos.Adapters.FeaturedPromosAdapter;
import com.ixlenor.bench.FeaturedPromos.Models.FeaturedPromos;
import com.ixlenor.bench.FeaturedPromos.Parsers.FeaturedPromosParser;
import com.ixlenor.bench.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ViewPromosActivity extends BaseActivity {
    public RecyclerView promosRecyclerView;
    public ArrayList<FeaturedPromos> featuredPromosArrayList;
    public FeaturedPromosAdapter featuredPromosAdapter;

    /**
     * Only valid after a successful load; before that this getter throws
     * UninitializedPropertyAccessException.
     */
    @NotNull
    public final FeaturedPromosAdapter getFeaturedPromosAdapter() {
        FeaturedPromosAdapter adapter = this.featuredPromosAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featuredPromosAdapter");
        }

        return adapter;
    }

    @NotNull
    public final ArrayList<FeaturedPromos> getFeaturedPromosArrayList() {
        ArrayList<FeaturedPromos> promos = this.featuredPromosArrayList;
        if (promos == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featuredPromosArrayList");
        }

        return promos;
    }

    /**
     * Each successful call replaces both the list and the adapter instead of updating the existing
     * ones; a failed call leaves the previous adapter in place.
     */
    public final void getPromosAndLoad() {
        this.getRequestManager().doRequest().getAllPromos((response) -> {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                // getString throws when RESULT is missing; the catch below only prints the error,
                // so nothing is shown.
                String result = jsonResponse.getString("RESULT");
                // The match is exact and case-sensitive, so a RESULT of "success" is treated as a
                // failure and nothing is loaded.
                if (result.equals("SUCCESS")) {
                    FeaturedPromosParser parser = FeaturedPromosParser.INSTANCE;
                    JSONArray promosData = jsonResponse.getJSONArray("DATA");
                    this.setFeaturedPromosArrayList(parser.parse(promosData));
                    // The adapter is built over the list just stored by the setter, so the adapter
                    // and getFeaturedPromosArrayList refer to the same list.
                    this.setFeaturedPromosAdapter(new FeaturedPromosAdapter(this.getFeaturedPromosArrayList(), this.getBaseActivity(), true));
                    this.getPromosRecyclerView().setAdapter(this.getFeaturedPromosAdapter());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, (err) -> {
            // Network errors are only printed; the list stays empty with no message to the user.
            err.printStackTrace();
        });
    }

    @NotNull
    public final RecyclerView getPromosRecyclerView() {
        RecyclerView recyclerView = this.promosRecyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("promosRecyclerView");
        }

        return recyclerView;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_view_promos);
        // The RecyclerView is stored before any getter reads it, since getPromosRecyclerView
        // throws while the field is null.
        this.setPromosRecyclerView(this.findViewById(R.id.featured_promos_recycler));
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
        if (this.getSupportActionBar() != null) {
            ActionBar actionBar = this.getSupportActionBar();

            assert actionBar != null;

            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (this.getSupportActionBar() != null) {
            ActionBar actionBar = this.getSupportActionBar();

            assert actionBar != null;

            actionBar.setHomeAsUpIndicator(this.getDrawable(R.drawable.btn_close_white));
        }

        // Vertical and not reversed, so promos appear top to bottom in the order the parser
        // returns them.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getAct(), LinearLayoutManager.VERTICAL, false);
        this.getPromosRecyclerView().setLayoutManager(layoutManager);
        // Sets an empty list so getFeaturedPromosArrayList does not throw before the response
        // replaces it.
        this.setFeaturedPromosArrayList(new ArrayList<>());

        // The request starts last, after the RecyclerView and its layout manager are ready to
        // receive the adapter.
        this.getPromosAndLoad();
    }

    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // The home item is the close icon set in onCreate; tapping it finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public final void setFeaturedPromosAdapter(@NotNull FeaturedPromosAdapter featuredPromosAdapter) {

        this.featuredPromosAdapter = featuredPromosAdapter;
    }

    public final void setFeaturedPromosArrayList(@NotNull ArrayList<FeaturedPromos> featuredPromosArrayList) {

        this.featuredPromosArrayList = featuredPromosArrayList;
    }

    public final void setPromosRecyclerView(@NotNull RecyclerView promosRecyclerView) {

        this.promosRecyclerView = promosRecyclerView;
    }
}
