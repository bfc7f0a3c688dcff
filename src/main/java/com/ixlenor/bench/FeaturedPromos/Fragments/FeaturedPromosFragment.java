/*
 * Shows featured promotions in a horizontal list. onCreateView inflates the layout and keeps the
 * recycler view, then onActivityCreated gives it a horizontal layout manager, resets the list to
 * empty and starts getPromosAndLoad, which parses the JSON reply and attaches a new adapter. A
 * permission result is passed on to that adapter's resumeDownloadRequest once storage permission
 * holds.
 */
package com.ixlenor.bench.FeaturedPromos.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlenor.bench.FeaturedPromos.Adapters.FeaturedPromosAdapter;
import com.ixlenor.bench.FeaturedPromos.Models.FeaturedPromos;
import com.ixlenor.bench.FeaturedPromos.Parsers.FeaturedPromosParser;
import com.ixlenor.bench.Fragments.BaseFragment;
import com.ixlenor.bench.R;
import com.ixlenor.bench.Utils.Utilities;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class FeaturedPromosFragment extends BaseFragment {
    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * Set to a new empty list in onActivityCreated and replaced by the parsed list after a
     * successful reply.
     */
    public ArrayList<FeaturedPromos> featuredPromosArrayList;
    public RecyclerView promosRecyclerView;
    /**
     * Stays unset until getPromosAndLoad gets a SUCCESS reply, and onRequestPermissionsResult
     * calls into it, so that path relies on the load having finished.
     */
    public FeaturedPromosAdapter featuredPromosAdapter;


    @Override
    @Nullable
    public View onCreateView(
        @NotNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_featured_promos, container, false);
        // Kept so onActivityCreated and the load callback can configure and fill the list after
        // the view exists.
        setPromosRecyclerView(v.findViewById(R.id.featured_promos_recycler));
        return v;
    }

    @NotNull
    public final FeaturedPromosAdapter getFeaturedPromosAdapter() {
        return featuredPromosAdapter;
    }

    public final void setFeaturedPromosAdapter(@NotNull FeaturedPromosAdapter featuredPromosAdapter) {
        this.featuredPromosAdapter = featuredPromosAdapter;
    }


    @NotNull
    public final ArrayList<FeaturedPromos> getFeaturedPromosArrayList() {
        return featuredPromosArrayList;
    }

    public final void setFeaturedPromosArrayList(@NotNull ArrayList<FeaturedPromos> featuredPromosArrayList) {
        this.featuredPromosArrayList = featuredPromosArrayList;
    }

    @NotNull
    public final RecyclerView getPromosRecyclerView() {
        return promosRecyclerView;
    }

    public final void setPromosRecyclerView(@NotNull RecyclerView promosRecyclerView) {
        this.promosRecyclerView = promosRecyclerView;
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        @NotNull String[] permissions,
        @NotNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utilities.debug("persimmon","permission");
        // The adapter is asked to resume only when storage permission now holds; otherwise nothing
        // changes.
        if (getBaseAct().checkStoragePermission()) {
            getFeaturedPromosAdapter().resumeDownloadRequest();
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Horizontal and not reversed, so promos scroll in list order.
        LinearLayoutManager linearLayoutManager =
            new LinearLayoutManager(getBaseAct(), LinearLayoutManager.HORIZONTAL, false);
        getPromosRecyclerView().setLayoutManager(linearLayoutManager);
        setFeaturedPromosArrayList(new ArrayList<>());
        getPromosAndLoad();
    }

    public final void getPromosAndLoad() {
        // The first callback gets the response text; the second gets the error, which is only
        // printed, leaving the list as it was.
        getBaseAct().getRequestManager().doRequest().getFeaturedPromos(it -> {
            try {

                Utilities.debug("proms", it);
                JSONObject jsonResponse = new JSONObject(it);
                // A RESULT other than SUCCESS keeps any earlier adapter, while a missing RESULT or
                // DATA key or malformed JSON throws a JSONException that the catch below prints.
                if (jsonResponse.getString("RESULT").equals("SUCCESS")) {
                    setFeaturedPromosArrayList(
                        FeaturedPromosParser.INSTANCE.parse(jsonResponse.getJSONArray("DATA")));
                    // Each successful load builds a fresh adapter, with false as its third
                    // argument, and sets it on the view, dropping the old adapter's state.
                    setFeaturedPromosAdapter(
                        new FeaturedPromosAdapter(getFeaturedPromosArrayList(), getBaseAct(), false));
                    getPromosRecyclerView().setAdapter(getFeaturedPromosAdapter());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, it -> {
            it.printStackTrace();
        });
    }

    public static final class Companion {
        private Companion() {}

        @NotNull
        public final FeaturedPromosFragment newInstance(@NotNull String message) {
            FeaturedPromosFragment fragment = new FeaturedPromosFragment();
            Bundle args = new Bundle();
            // Put in the fragment arguments under the key message, so it survives the framework
            // recreating the fragment.
            args.putString("message", message);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
