/*
 * Shows the favorite wallpapers in a grid, as a subset of the shared MainActivity.wallpapers list.
 * reloadFavorites refills the shared MainActivity.wallpaperCache list in place, and the adapter
 * made in setupList keeps that same list, so later refills need only notifyDataSetChanged. When
 * WallpaperPreview raises favoritesChanged, onResume clears the flag, refills the cache and
 * updates both the grid and the empty message.
 */
package com.velrilio.jojoran;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrilio.jojoran.adapter.WallpaperAdapter;

public class WallpaperFavoritesFragment extends Fragment{
    private RecyclerView wallpaperList;
    private AppCompatTextView emptyView;
    FragmentActivity hostActivity;
    public WallpaperAdapter adapter;

    public WallpaperFavoritesFragment(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            hostActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        wallpaperList = (RecyclerView) rootView.findViewById(R.id.wallpaperList);
        emptyView = (AppCompatTextView) rootView.findViewById(R.id.no_favorite);

        // Must run before setupList, which sets the empty message's visibility from the cache
        // size.
        reloadFavorites();
        setupList(getActivity());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // hostActivity is held only between onAttach and onDetach.
        hostActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(WallpaperPreview.favoritesChanged){
            // WallpaperListFragment reads and clears the same flag, so whichever fragment resumes
            // first consumes it.
            WallpaperPreview.favoritesChanged = false;
            reloadFavorites();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(MainActivity.wallpaperCache.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    // Collects the wallpapers whose URL is in the favorites set
    public void reloadFavorites() {
        // The list is cleared rather than replaced so the adapter's reference stays valid. The
        // result keeps the order of MainActivity.wallpapers: for example, wallpapers A (url a), B
        // (url b) and C (url a) with favorite a give [A, C].
        MainActivity.wallpaperCache.clear();
        for (int j = 0; j < MainActivity.wallpapers.size(); j++) {
            if (MainActivity.favorites.contains(MainActivity.wallpapers.get(j).url)) {
                MainActivity.wallpaperCache.add(MainActivity.wallpapers.get(j));
            }
        }
    }

    private void setupList(Context ctxt) {
        if (MainActivity.wallpaperCache.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter = new WallpaperAdapter(ctxt, MainActivity.wallpaperCache);
        wallpaperList.setAdapter(adapter);
        // The column count comes from BaseActivity.spanCount, which the list fragment also uses.
        wallpaperList.setLayoutManager(new GridLayoutManager(ctxt, BaseActivity.spanCount));

    }
}
