/*
 * Shows the shared MainActivity.wallpapers list in a searchable grid, either in full or narrowed
 * to one category passed as an argument. In full mode, the toolbar sorts or shuffles the shared
 * list in place and binds a fresh adapter. The floating button either reshuffles or, when the list
 * is in original or reversed order, downloads the list again and replaces its contents. In
 * category mode the button, the search item and the ordering items are hidden. Each wallpaper's
 * index records its position in the downloaded JSON, and isShuffled reads the current display
 * order back from those indices.
 */
package com.velrilio.jojoran;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.velrilio.jojoran.adapter.FilterableWallpaperAdapter;
import com.velrilio.jojoran.func.Wallpaper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperListFragment extends Fragment {
    private RecyclerView wallpaperList;
    private FilterableWallpaperAdapter wallpaperAdapter;
    private AppCompatTextView emptyView;
    ProgressDialog loadingDialog;
    FragmentActivity hostActivity;
    FloatingActionButton actionButton;
    /**
     * Empty means the full list. The value comes from the "theCategory" argument, which may be
     * null, so every reader checks for both null and empty.
     */
    public String category = "";
    public static SearchView searchView;

    public WallpaperListFragment(){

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
        Bundle extras = this.getArguments();
        if(extras != null){
            category = extras.getString("theCategory");
        }
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        wallpaperList = (RecyclerView) rootView.findViewById(R.id.wallpaperList);
        emptyView = (AppCompatTextView) rootView.findViewById(R.id.no_wallpaper);
        actionButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The icon is chosen by the same test that the click handler runs.
        if(isShuffled()){
            actionButton.setImageResource(R.drawable.ic_random);
        } else {
            actionButton.setImageResource(R.drawable.ic_refresh);
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is tested again at tap time, because the toolbar may have reordered
                // the list since the view was built.
                if(isShuffled()){
                    Collections.shuffle(MainActivity.wallpapers);
                    wallpaperAdapter = new FilterableWallpaperAdapter(getActivity(), MainActivity.wallpapers);
                    // Passing false leaves the current item views in place for the new adapter to
                    // rebind, instead of recycling them all first.
                    wallpaperList.swapAdapter(wallpaperAdapter, false);
                } else {
                    // A tap while the list is in original or reversed order downloads it again.
                    loadWallpapers();
                }
            }
        });

        // A category view gets no shuffle or reload button.
        if(category != null && category.length() > 0){
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }

        populateList(getActivity());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This opts the fragment into the options menu, which is what leads to onCreateOptionsMenu
        // being called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
            WallpaperPreview.favoritesChanged = false;
            // Rebinds every item once WallpaperPreview reports a change. The flag is cleared first
            // so a later resume does nothing extra.
            wallpaperAdapter.notifyDataSetChanged();
        }
    }

    // Default method for Options Menu basic creation
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_wallpaper_fragment, menu);

        if (getActivity() != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            MenuItem searchItem = menu.findItem(R.id.action_search);
            // The field is static so getSearchView can reach it. It is assigned only when getActivity() is
            // non-null.
            searchView = (SearchView) searchItem.getActionView();

            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                searchView.setMaxWidth(Integer.MAX_VALUE);
            }
        }

        // Search and ordering act on the full shared list, so they are hidden in category mode.
        if(category != null && category.length() > 0){
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_latest).setVisible(false);
            menu.findItem(R.id.action_oldest).setVisible(false);
            menu.findItem(R.id.action_random).setVisible(false);
        } else {
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.action_latest).setVisible(true);
            menu.findItem(R.id.action_oldest).setVisible(true);
            menu.findItem(R.id.action_random).setVisible(true);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning true stops SearchView from handling the submit itself; filtering
                // already happens on every text change.
                return true;
            }
            @Override
            public boolean onQueryTextChange(String changedQueryText) {
                // Filters the current adapter. The button is hidden while any query text is
                // present and shown again once the text is cleared: typing "a" hides it, and
                // deleting that "a" brings it back.
                wallpaperAdapter.getFilter().filter(changedQueryText);
                if (changedQueryText.length() > 0) {
                    if(actionButton.getVisibility() != View.GONE){
                        actionButton.setVisibility(View.GONE);
                    }
                } else {
                    if(actionButton.getVisibility() != View.VISIBLE){
                        actionButton.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

        // The navigation view is looked up in the host activity's layout. The matching drawer item
        // is checked, and the title becomes the category name in category mode or the app name
        // otherwise.
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        if(category != null && category.length() > 0){
            getActivity().setTitle(category);
            MenuItem navAdd = navigationView.getMenu().findItem(R.id.nav_category);
            if(!navAdd.isChecked()){
                navAdd.setChecked(true);
            }
        } else {
            getActivity().setTitle(getResources().getString(R.string.app_name));
            MenuItem navAdd = navigationView.getMenu().findItem(R.id.nav_wallpaper);
            if(!navAdd.isChecked()){
                navAdd.setChecked(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_latest) {
            if(MainActivity.wallpapers.size() > 0) {
                // Sorts by ascending index, so the first item of the downloaded JSON comes first.
                // The zero fallback makes this a plain index comparison.
                Collections.sort(MainActivity.wallpapers, new Comparator(){
                    public int compare(Object o1, Object o2) {
                        Wallpaper x1 = (Wallpaper) o1;
                        Wallpaper x2 = (Wallpaper) o2;
                        int sComp = x1.index > x2.index ? 1 : (x1.index < x2.index ? -1 : 0);

                        if (sComp != 0) {
                            return sComp;
                        }

                        return 0;
                    }
                });
                wallpaperAdapter = new FilterableWallpaperAdapter(getActivity(), MainActivity.wallpapers);
                // Unlike swapAdapter in the shuffle branches, setAdapter drops the current item
                // views. The list is now in original order, so the button goes back to reload.
                wallpaperList.setAdapter(wallpaperAdapter);
                actionButton.setImageResource(R.drawable.ic_refresh);
            }
        } else if (id == R.id.action_oldest){
            if(MainActivity.wallpapers.size() > 0) {
                // Sorts by descending index, the reverse of the previous branch. isShuffled treats
                // this order as unshuffled too, which is why the button also shows reload here.
                Collections.sort(MainActivity.wallpapers, new Comparator(){
                    public int compare(Object o1, Object o2) {
                        Wallpaper x1 = (Wallpaper) o1;
                        Wallpaper x2 = (Wallpaper) o2;
                        int sComp = x1.index < x2.index ? 1 : (x1.index > x2.index ? -1 : 0);

                        if (sComp != 0) {
                            return sComp;
                        }

                        return 0;
                    }
                });
                wallpaperAdapter = new FilterableWallpaperAdapter(getActivity(), MainActivity.wallpapers);
                wallpaperList.setAdapter(wallpaperAdapter);
                actionButton.setImageResource(R.drawable.ic_refresh);
            }
        } else if (id == R.id.action_random) {
            // The shared list is shuffled in place, so the favorites fragment, which rebuilds its
            // subset from this list, follows the new order on its next reload.
            if(MainActivity.wallpapers.size() > 0){
                Collections.shuffle(MainActivity.wallpapers);
                wallpaperAdapter = new FilterableWallpaperAdapter(getActivity(), MainActivity.wallpapers);
                wallpaperList.swapAdapter(wallpaperAdapter, false);
                actionButton.setImageResource(R.drawable.ic_random);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void populateList(Context ctxt) {
        // The empty message follows the size of the full shared list.
        if (MainActivity.wallpapers.size() > 0){
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        if(category != null && category.length() > 0){
            // Category mode builds a separate list, so later changes to the shared list do not
            // reach this adapter. A wallpaper matches when its name, category or tag contains the
            // category text, ignoring case: category "sky" matches the name "Blue Sky".
            List<Wallpaper> filteredWallpapers = new ArrayList<Wallpaper>();
            for(Wallpaper w : MainActivity.wallpapers){
                if(w.name.toLowerCase().contains(category.toLowerCase()) || w.category.toLowerCase().contains(category.toLowerCase()) || w.tag.toLowerCase().contains(category.toLowerCase())){
                    filteredWallpapers.add(w);
                }
            }
            wallpaperAdapter = new FilterableWallpaperAdapter(ctxt, filteredWallpapers);
        } else {
            // Full mode binds the shared list itself, so loadWallpapers can refill it in place and
            // then just notify the adapter.
            wallpaperAdapter = new FilterableWallpaperAdapter(ctxt, MainActivity.wallpapers);
        }
        wallpaperList.setAdapter(wallpaperAdapter);
        wallpaperList.setLayoutManager(new GridLayoutManager(ctxt, BaseActivity.spanCount));
    }

    /**
     * Returns null until onCreateOptionsMenu has run with an activity; after that it returns the
     * view from the most recently created menu.
     */
    public static SearchView getSearchView() {
        return searchView;
    }

    private void loadWallpapers(){
        // The dialog cannot be cancelled, so every path below dismisses it: success, a JSON error
        // and a Volley error.
        loadingDialog = new ProgressDialog(getContext());
        loadingDialog.setMessage("Loading");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // The answer may come after the fragment has left its activity, so the messages use the
        // application context.
        final Context appContext = getContext().getApplicationContext();

        String url = BaseActivity.wallpaperListUrl;
        // Volley calls both listeners on the main thread, so they can update the views and the
        // shared list directly.
        JsonObjectRequest wallpaperRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response must be an object whose "Wallpapers" array holds objects with
                    // the string fields wallpaper_name, wallpaper_url, wallpaper_category and
                    // wallpaper_tag.
                    JSONArray wallpaperArray = response.getJSONArray("Wallpapers");

                    List<Wallpaper> newWallpapers = new ArrayList<Wallpaper>();
                    for (int i = 0; i < wallpaperArray.length(); i++) {
                        JSONObject obj = wallpaperArray.getJSONObject(i);
                        // Each index is the item's position in the JSON array; isShuffled and both
                        // sorts rely on it. A missing key throws JSONException, which abandons the
                        // whole reload, leaves the old list untouched and says so.
                        newWallpapers.add(new Wallpaper(obj.getString("wallpaper_name"), obj.getString("wallpaper_url"), obj.getString("wallpaper_category"), obj.getString("wallpaper_tag"), i));
                    }

                    // This only hides the message; a download with no items leaves it as it was.
                    if(newWallpapers.size() > 0 && emptyView.getVisibility() == View.VISIBLE){
                        emptyView.setVisibility(View.GONE);
                    }

                    // Keep the reversed order if the current list is not in its original order
                    if(MainActivity.wallpapers.size() > 0 && MainActivity.wallpapers.get(0).index != 0) {
                        // With three new items, this sort yields indices 2, 1, 0, the same order
                        // the oldest menu item produces.
                        Collections.sort(newWallpapers, new Comparator(){
                            public int compare(Object o1, Object o2) {
                                Wallpaper x1 = (Wallpaper) o1;
                                Wallpaper x2 = (Wallpaper) o2;
                                int sComp = x1.index < x2.index ? 1 : (x1.index > x2.index ? -1 : 0);

                                if (sComp != 0) {
                                    return sComp;
                                }

                                return 0;
                            }
                        });
                    }

                    // The list is refilled in place so adapters bound to it stay valid. The clear
                    // comes only after the whole array has parsed, so a parse failure never leaves
                    // the list half filled.
                    MainActivity.wallpapers.clear();
                    MainActivity.wallpapers.addAll(newWallpapers);
                    wallpaperAdapter.notifyDataSetChanged();
                    loadingDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    Toast.makeText(appContext, "Parsing error! Please try again later.", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps the Volley error class to a message; the first matching instanceof test
                // wins.
                String message = null;
                if (error instanceof NetworkError) {
                    message = "Error while connecting to Internet. Please check your connection.";
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again later.";
                } else if (error instanceof AuthFailureError) {
                    message = "Error while connecting to Internet. Please check your connection.";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again later.";
                } else if (error instanceof NoConnectionError) {
                    message = "Error while connecting to Internet. Please check your connection.";
                } else if (error instanceof TimeoutError) {
                    message = "Connection timeout! Please check your internet connection.";
                }

                loadingDialog.dismiss();
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            }
        });

        // Queues the request on the shared queue from MyVolley.getInstance(). This method returns
        // at once, and the listeners above finish the work.
        MyVolley.getInstance().addToRequestQueue(wallpaperRequest);
    }

    // True when the list is in neither its original nor its reversed order
    private Boolean isShuffled(){
        // An empty list counts as not shuffled, and each loop stops at its first mismatch. With
        // three items: indices 0, 1, 2 pass the first loop and give false. Indices 2, 1, 0 fail
        // the first loop at i = 0 but pass the second, giving false. Indices 1, 0, 2 fail both
        // loops at the first element, giving true.
        int range = MainActivity.wallpapers.size();
        if(range == 0){
            return false;
        }
        boolean ordered = true;
        for(int i = 0; i < range && ordered; i++){
            ordered = MainActivity.wallpapers.get(i).index == i;
        }
        if(ordered){
            return false;
        }
        boolean reversed = true;
        for(int j = 0; j < range && reversed; j++){
            reversed = MainActivity.wallpapers.get(j).index == (range-1-j);
        }
        return !reversed;
    }
}
