/*
 * Hosts the app's main screen: a navigation drawer, one fragment container for the wallpaper list,
 * categories or favorites, and a banner slot. On launch it records a first-run time and starts the
 * StartApp SDK. It then shows a list, reads saved favorites from shared preferences and fetches a
 * remote JSON config with Volley. The config response fills the static wallpaper and category
 * lists, copies one AdMob unit into BaseActivity's static fields, and either builds a Recommended
 * drawer submenu or sends a second request for settings and cross-promotion apps. Drawer clicks
 * and the back key swap fragments on the back stack, and returnToWallpapers records whether back
 * should pop to a replaced list.
 */
package com.velrilio.jojoran;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrilio.jojoran.ads.AdHelper;
import com.velrilio.jojoran.func.AdConfig;
import com.velrilio.jojoran.func.Category;
import com.velrilio.jojoran.func.Recommendation;
import com.velrilio.jojoran.func.Wallpaper;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own drawer listener, so every drawer click reaches onNavigationItemSelected;
 * addRecommendedMenu and onBackPressed register this same instance again.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * These lists are public static, so they belong to the class rather than an instance and
     * outlive activity recreation; a later config load keeps existing wallpaper entries rather
     * than replacing them.
     */
    public static List <Wallpaper> wallpapers = new ArrayList <> ();
    /**
     * Replaced as a whole in onCreate by the list parsed from the "favorites" preference when that
     * string is non-empty; otherwise the current list stays.
     */
    public static List <String> favorites = new ArrayList <> ();
    public static List <Wallpaper> wallpaperCache = new ArrayList <> ();
    /**
     * Cleared and refilled from "Categories" on each config load whose response carries that
     * array.
     */
    public static List <Category> categories = new ArrayList <> ();
    /**
     * Cleared and refilled only when a config response carries AdMob units. Otherwise the
     * previous units stay in place.
     */
    private static List <AdConfig> adUnits = new ArrayList <> ();
    /**
     * Created anew by each loadConfig call and dismissed by whichever config callback runs, so a
     * Retry replaces this reference with a fresh dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled from either the config's "Recommendations" or the settings' "Cross Promotion" array;
     * drawer items are built from it by index, and clicks are matched against its appName values.
     */
    private List <Recommendation> recommendations = new ArrayList <> ();
    /**
     * Set when categories or favorites replace a wallpaper list; onBackPressed consumes it to pop
     * back to that list instead of building a new one.
     */
    private Boolean returnToWallpapers = false;

    /**
     * Order matters: the install-time check runs before loadConfig because addRecommendedMenu only
     * adds its submenu when BaseActivity.reloadNeeded is set, and setContentView must come before
     * the toolbar, drawer and container lookups.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long appInstallDate;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key yields 0, which falls into the first branch and stores the current time.
        appInstallDate = prefs.getLong("InstallDate", 0);
        if (appInstallDate < 1) {
            long installTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putLong("InstallDate", installTime);
            editor.apply();
        } else if (appInstallDate == 1927) {
            BaseActivity.reloadNeeded = true;
        } else {
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - appInstallDate;
            // diff / 60000 gives whole elapsed minutes, so any launch more than 15 minutes after
            // the stored install time sets the flag. The check runs only at launch.
            if (diff / 60000 > 15)
            {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putLong("InstallDate", 1927);
                editor.apply();
                BaseActivity.reloadNeeded = true;
            }
        }
        // The ad SDK starts before the layout is set, with its splash ad disabled and consent
        // recorded with the current time as its timestamp.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();
        StartAppSDK.setUserConsent (this,
                "pas",
                System.currentTimeMillis(),
                true);
        setContentView(R.layout.activity_main);

        // Navigation Menu on left
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The drawer menu view is found inside the drawer here; later methods look the same view
        // up again by id.
        NavigationView navigationView = (NavigationView) drawer.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // main layout
        if (findViewById(R.id.fragmentContainer) != null) {
            WallpaperListFragment fragment1 = (WallpaperListFragment) getSupportFragmentManager().findFragmentByTag("mainWallpapers");

            if (fragment1 == null) {
                fragment1 = new WallpaperListFragment();
                Bundle arguments = getIntent().getExtras();
                fragment1.setArguments(arguments);

                FragmentManager ft = getSupportFragmentManager();
                // commitAllowingStateLoss does not throw if state was already saved; this first
                // add is not put on the back stack, so back cannot pop past it.
                ft.beginTransaction().add(R.id.fragmentContainer, fragment1, "mainWallpapers").commitAllowingStateLoss();
            }
        }

        // Permiso
        requestStoragePermission();

        // Cargar favoritos
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // An empty default means nothing has been saved yet, so the static list is left as it is;
        // otherwise Gson rebuilds a List of strings from the stored JSON array.
        String json = prefs1.getString("favorites", "");
        if (json.length() > 0)
            favorites = gson.fromJson(json, new TypeToken <List <String>>() {}.getType());


        // Cargar configuracion global
        loadConfig();
    }

    /**
     * Shows a blocking dialog and fetches BaseActivity.wallpaperListUrl. The success handler
     * parses in a fixed order (ad units, categories, recommendations, wallpapers) and then swaps
     * in a new wallpaper list. A transport error instead offers Retry, which calls this method
     * again, or Exit.
     */
    private void loadConfig() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        // The dialog is not cancelable, so the user stays behind it until a callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        String url = BaseActivity.wallpaperListUrl;

        //Creating a json request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener <JSONObject> () {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any required key that getString or getJSONArray cannot find throws
                        // JSONException. That skips every step after it, including the wallpaper
                        // list; the handler then closes the progress dialog and says why.
                        try {
                            // AdMob
                            JSONArray Lista = response.optJSONArray("AdMob");
                            // With no "AdMob" units, the BaseActivity ad values keep whatever
                            // they held and no ad SDK setup runs.
                            if (Lista != null && Lista.length() > 0) {
                                adUnits.clear();
                                for (int i = 0; i < Lista.length(); i++) {
                                    JSONObject JSpec = Lista.getJSONObject(i);
                                    AdConfig adUnit = new AdConfig();
                                    // Each missing string key becomes an empty string, so the
                                    // chosen unit's string fields are never null after this loop.
                                    if (JSpec.has("app_id"))
                                        adUnit.appId = JSpec.getString("app_id");
                                    else
                                        adUnit.appId = "";
                                    if (JSpec.has("banner_id"))
                                        adUnit.bannerId = JSpec.getString("banner_id");
                                    else
                                        adUnit.bannerId = "";
                                    if (JSpec.has("interstitial_id"))
                                        adUnit.interstitialId = JSpec.getString("interstitial_id");
                                    else
                                        adUnit.interstitialId = "";
                                    if (JSpec.has("first_ad_rating"))
                                        adUnit.firstAdRating = JSpec.getString("first_ad_rating");
                                    else
                                        adUnit.firstAdRating = "";
                                    // A unit without interval keys inherits the value BaseActivity
                                    // currently holds, whether a default or one set by an earlier
                                    // load.
                                    if (JSpec.has("interstitial_click"))
                                        adUnit.interstitialClick = JSpec.getInt("interstitial_click");
                                    else
                                        adUnit.interstitialClick = BaseActivity.interstitialClick;
                                    if (JSpec.has("interstitial_slide"))
                                        adUnit.interstitialSlide = JSpec.getInt("interstitial_slide");
                                    else
                                        adUnit.interstitialSlide = BaseActivity.interstitialSlide;
                                    adUnits.add(adUnit);
                                }
                                // Shuffling and then taking the last element picks a random unit
                                // on each load. This needs at least one entry: an empty array
                                // is passed over like an absent one.
                                Collections.shuffle(adUnits);

                                // The chosen unit's appId goes into selectedTag, bannerId into
                                // selectedUrl, interstitialId into selectedName and firstAdRating
                                // into selectedTitle.
                                BaseActivity.selectedTag = adUnits.get(adUnits.size() - 1).appId;
                                BaseActivity.selectedUrl = adUnits.get(adUnits.size() - 1).bannerId;
                                BaseActivity.selectedName = adUnits.get(adUnits.size() - 1).interstitialId;
                                BaseActivity.selectedTitle = adUnits.get(adUnits.size() - 1).firstAdRating;
                                BaseActivity.interstitialClick = adUnits.get(adUnits.size() - 1).interstitialClick;
                                BaseActivity.interstitialSlide = adUnits.get(adUnits.size() - 1).interstitialSlide;
                                // Derived from the chosen unit's click interval: an
                                // interstitial_click of 4 sets categoryClicks to 3.
                                AdHelper.categoryClicks = BaseActivity.interstitialClick - 1;

                                // MobileAds is initialized with the chosen app id before AdHelper
                                // requests the banner and sets up the interstitial.
                                MobileAds.initialize(getApplicationContext(), BaseActivity.selectedTag);
                                // The banner goes into the unitAds container, the same view whose
                                // visibility onNavigationItemSelected checks before reloading it.
                                RelativeLayout AdView = (RelativeLayout) findViewById(R.id.unitAds);
                                AdHelper.loadBanner(MainActivity.this, AdView);
                                AdHelper.initInterstitial(MainActivity.this);
                            }

                            // Categories
                            JSONArray Lista2 = response.optJSONArray("Categories");
                            // A present array, even an empty one, replaces the category list. An
                            // absent one leaves the list untouched and hides the Categories drawer
                            // item.
                            if (Lista2 != null) {
                                categories.clear();
                                for (int i = 0; i < Lista2.length(); i++) {
                                    JSONObject JSpec = Lista2.getJSONObject(i);
                                    Category category = new Category();
                                    category.categoryName = JSpec.getString("category_name");
                                    category.imageUrl = JSpec.getString("category_image_url");
                                    categories.add(category);
                                }
                            } else {
                                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                                MenuItem mi = navigationView.getMenu().findItem(R.id.nav_category);
                                if (mi.isVisible())
                                    mi.setVisible(false);
                            }

                            // Recommendations
                            JSONArray Lista3 = response.optJSONArray("Recommendations");
                            // When the config lists recommendations, the settings request is never
                            // sent, so defaultCount and randomOrder keep their current values and
                            // this list is not shuffled.
                            if (Lista3 != null) {
                                for (int i = 0; i < Lista3.length(); i++) {
                                    JSONObject JSpec = Lista3.getJSONObject(i);
                                    Recommendation recommendation = new Recommendation();
                                    recommendation.appName = JSpec.getString("app_name");
                                    recommendation.appIcon = JSpec.getString("app_icon");
                                    recommendation.appPackage = JSpec.getString("app_package");
                                    recommendations.add(recommendation);
                                }
                                addRecommendedMenu();
                            } else {
                                loadSettings();
                            }


                            // Wallpapers
                            JSONArray JSpecs = response.getJSONArray("Wallpapers");
                            for (int i = 0; i < JSpecs.length(); i++) {
                                JSONObject JSpec = JSpecs.getJSONObject(i);
                                Wallpaper wallpaper = new Wallpaper();
                                wallpaper.setName(JSpec.getString("wallpaper_name"));
                                wallpaper.setCategory(JSpec.getString("wallpaper_category"));
                                wallpaper.setUrl(JSpec.getString("wallpaper_url"));
                                wallpaper.setTag(JSpec.getString("wallpaper_tag"));
                                wallpaper.setIndex(i);
                                // An index that is already filled keeps its entry, and the newly
                                // parsed item is dropped; only indexes past the end are appended.
                                // Example: after an earlier load of 5 items, a response with 8
                                // keeps entries 0 to 4 and appends 5 to 7.
                                if (wallpapers.size() > i && wallpapers.get(i) != null) {
                                } else {
                                    wallpapers.add(wallpaper);
                                }
                            }

                            // The dialog is dismissed only after every section has parsed. The new
                            // list replaces whatever the container holds and goes on the back
                            // stack, so back can return to the earlier fragment.
                            progressDialog.dismiss();
                            WallpaperListFragment fragment2 = new WallpaperListFragment();

                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            // Replace the fragment on container
                            ft.replace(R.id.fragmentContainer, fragment2, "mainWallpapers");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The message is picked by Volley's error subclass; an error of a type not
                        // listed leaves it null.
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
                        progressDialog.dismiss();
                        // Retry runs loadConfig again, which shows a new progress dialog and sends
                        // a fresh request; Exit ends the process with System.exit.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(R.string.app_name);
                        builder.setCancelable(false);
                        builder.setMessage(message);
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                loadConfig();
                            }
                        });
                        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });

                        builder.create().show();

                    }
                });

        //Adding the request to the queue
        MyVolley.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // Basic settings
    private void loadSettings() {
        String url = BaseActivity.remoteConfigUrl;
        //Creating a json request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener <JSONObject> () {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Setting
                            JSONArray Lista = response.optJSONArray("Setting");
                            if (Lista != null) {
                                for (int i = 0; i < Lista.length(); i++) {
                                    JSONObject JSpec = Lista.getJSONObject(i);
                                    // Every "Setting" entry overwrites the limit, so the last
                                    // entry wins. randomOrder is only ever set to true here, never
                                    // cleared.
                                    BaseActivity.defaultCount = JSpec.getInt("limit");
                                    // The flag is read as a string and must equal "true" exactly.
                                    // A missing "limit" or "random" key throws, and the catch
                                    // below ends parsing before cross-promotion is read.
                                    if (JSpec.getString("random").equals("true")) {
                                        BaseActivity.randomOrder = true;
                                    }
                                }
                            }

                            // Cross Promotion
                            JSONArray Recommendations = response.optJSONArray("Cross Promotion");
                            if (Recommendations != null) {
                                for (int i = 0; i < Recommendations.length(); i++) {
                                    JSONObject JSpec = Recommendations.getJSONObject(i);
                                    Recommendation recommendation = new Recommendation();
                                    recommendation.appName = JSpec.getString("app_name");
                                    recommendation.appIcon = JSpec.getString("app_icon");
                                    recommendation.appPackage = JSpec.getString("app_package");
                                    // Entries whose package is this app are skipped, so the app
                                    // never lists itself.
                                    if (!recommendation.appPackage.equals(getPackageName()))
                                        recommendations.add(recommendation);
                                }
                                // Shuffling happens before addRecommendedMenu, so when randomOrder
                                // is set, the defaultCount limit keeps a random subset instead of
                                // the first entries.
                                if (BaseActivity.randomOrder)
                                    Collections.shuffle(recommendations);
                                addRecommendedMenu();
                            }
                        } catch (JSONException e) {
                            // A parse failure here is only logged: no toast appears and no submenu
                            // is built.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = null;
                        if (error instanceof NetworkError) {
                            message = "Error while connecting to Internet. Please check your connection.";
                        } else if (error instanceof ServerError) {
                            message = "The server could not be found. Please try again later.";
                        } else if (error instanceof AuthFailureError) {
                            message = "Error while connecting to Internet. Please check your connection.";
                        } else if (error instanceof ParseError) {
                            message = "Parsing error! Please try again later.";
                        } else if (error instanceof TimeoutError) {
                            message = "Connection timeout! Please check your internet connection.";
                        }
                        // Errors from this request raise only a short toast; the screen stays
                        // usable and nothing is retried.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                    }
                });

        //Adding the request to the queue
        MyVolley.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // Back pressed
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Boolean navigationRequired = false;

            WallpaperListFragment noExit = (WallpaperListFragment) getSupportFragmentManager().findFragmentByTag("wallpaperByCategoryNoExit");
            if (noExit != null && noExit.isVisible()) {
                navigationRequired = true;
            } else {
                WallpaperListFragment main1 = (WallpaperListFragment) getSupportFragmentManager().findFragmentByTag("mainWallpapers");
                if (main1 != null && main1.isVisible()) {
                    // An expanded search is collapsed first, so the exit dialog appears only when
                    // back is pressed with the search closed.
                    SearchView searchView = WallpaperListFragment.getSearchView();
                    if (!searchView.isIconified())
                        searchView.setIconified(true);
                    else
                        showExitDialog();
                } else {
                    if (returnToWallpapers) {
                        returnToWallpapers = false;
                        navigationRequired = true;
                    } else {
                        // With no list to return to, selecting the Wallpapers item through the
                        // drawer handler replaces the container with a new list; this also counts
                        // a click through AdHelper and closes the drawer.
                        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                        navigationView.setNavigationItemSelectedListener(this);
                        MenuItem mi = navigationView.getMenu().findItem(R.id.nav_wallpaper);
                        mi.setChecked(true);
                        onNavigationItemSelected(mi);
                    }
                }
            }
            if (navigationRequired) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The default handler pops the back stack. Afterwards the title and checked drawer
                // item are set for the fragment now shown, using drawer positions 1 and 2 for
                // categories and favorites.
                super.onBackPressed();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
                    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                    if (fragment instanceof CategoryFragment) {
                        setTitle("Categories");
                        navigationView.getMenu().getItem(1).setChecked(true);
                    } else if (fragment instanceof WallpaperFavoritesFragment) {
                        setTitle("Favorites Wallpaper");
                        navigationView.getMenu().getItem(2).setChecked(true);
                    }
                }
            }
        }
    }

    // Top Right Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return true;
    }

    // Top Right Menu Clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Opening settings from the action bar is passed to AdHelper.countCategoryClick, just
            // as drawer navigation is.
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            AdHelper.countCategoryClick(true, getApplicationContext());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Side Navigation Menu Clicked
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // If the banner container is not visible, the banner is requested again on every drawer
        // click.
        RelativeLayout AdView = (RelativeLayout) findViewById(R.id.unitAds);
        if (AdView.getVisibility() != View.VISIBLE)
            AdHelper.loadBanner(MainActivity.this, AdView);

        int id = item.getItemId();

        if (id == R.id.nav_wallpaper) {
            // Show wallpapers
            WallpaperListFragment fragment = new WallpaperListFragment();
            Bundle bundle = new Bundle();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Wallpapers always builds a new list under the "mainWallpapers" tag, even when one is
            // already shown, and pushes it on the back stack.
            fragmentTransaction.replace(R.id.fragmentContainer, fragment, "mainWallpapers");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            AdHelper.countCategoryClick(true, getApplicationContext());
        } else if (id == R.id.nav_category) {
            // Show categories
            Bundle bundle = new Bundle();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
            // Leaving a wallpaper list marks that back should pop to it. If categories are already
            // shown, nothing is pushed and no click is counted.
            if (fragment instanceof WallpaperListFragment && returnToWallpapers == false) {
                returnToWallpapers = true;
            }
            if (!(fragment instanceof CategoryFragment)) {
                fragment = new CategoryFragment();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragmentContainer, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                setTitle("Categories");
                AdHelper.countCategoryClick(true, getApplicationContext());
            }
        } else if (id == R.id.nav_favorites) {
            Bundle bundle = new Bundle();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
            if (fragment instanceof WallpaperListFragment && returnToWallpapers == false) {
                returnToWallpapers = true;
            }
            // The same rule as categories applies: choosing favorites again while they are shown
            // adds no back-stack entry and counts nothing.
            if (!(fragment instanceof WallpaperFavoritesFragment)) {
                fragment = new WallpaperFavoritesFragment();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragmentContainer, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                setTitle("Favorites Wallpaper");
                AdHelper.countCategoryClick(true, getApplicationContext());
            }
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            AdHelper.countCategoryClick(true, getApplicationContext());
        } else if (id == R.id.nav_rate) {
            // Rate App
            try {
                // The market: scheme opens the store app; when no app handles it, the web store
                // page opens instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.nav_share) {
            // Share App share
            String sAux = "";
            // The shared text is the store page URL built from this package name, offered through
            // a chooser.
            sAux = "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n";
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Application");
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "Share via"));
        } else if (id == R.id.nav_more) {
            // More Apps
            try {
                // With no app able to open the developer page URL, the exception is only logged
                // and nothing opens.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BaseActivity.developerPageUrl));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Any other item is a recommendation. Its title is compared with each appName, and the
            // first match opens that package in the store, falling back to the http store page.
            if (recommendations.size() > 0) {
                for (int i = 0; i < recommendations.size(); i++) {
                    if (item.getTitle() == recommendations.get(i).appName) {
                        String packageName = recommendations.get(i).appPackage;
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                        }
                        break;
                    }
                }
            }
        }

        // The drawer is closed for every item, and returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Request Permission for writing in External Storage
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, 1);
            }
        }
    }

    // Adds the "Recommended" submenu to the navigation drawer once
    private void addRecommendedMenu() {
        if (recommendations.size() > 0) {
            boolean itemAdded = false;
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            int menuSize = navigationView.getMenu().size();
            Menu menu = navigationView.getMenu();
            for (int i = 0; i < menuSize; i++) {
                SubMenu subMenu = menu.getItem(i).getSubMenu();
                if (subMenu != null) {
                    if (subMenu.getItem().getTitle() == "Recommended" && subMenu.getItem().getItemId() == 27) {
                        itemAdded = true;
                        break;
                    }
                }
            }
            if (!itemAdded && BaseActivity.reloadNeeded) {
                SubMenu subMenu = menu.addSubMenu(Menu.NONE, 27, Menu.NONE, "Recommended");
                for (int i = 0; i < recommendations.size(); i++) {
                    // This stops at index defaultCount, so at most defaultCount items are
                    // added. For example, a limit of 3 shows items 0 through 2, which is three
                    // items.
                    if (i >= BaseActivity.defaultCount) break;
                    // Items are added as their icons finish loading, so their order in the submenu
                    // can follow load completion rather than list order.
                    addRecommendationItem(subMenu, i, recommendations.get(i).appName, recommendations.get(i).appIcon);
                }
            }
        }
    }

    // Add Items to "Recommended" menu
    private void addRecommendationItem(SubMenu subMenu, final Integer position, final String title, String icon) {
        Glide.with(getApplicationContext()).asBitmap()
                .load(icon)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(new SimpleTarget <Bitmap> () {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The findItem check keeps a repeated callback for the same position from
                        // adding a second item.
                        MenuItem menuItem = subMenu.findItem(position + 28);
                        if (menuItem == null) {
                            ImageView imageView = new ImageView(getApplicationContext());
                            imageView.setMaxHeight(18);
                            imageView.setMaxWidth(18);
                            // The bottom padding is 5 dp converted to pixels and rounded: at
                            // density 2.0, 5 * 2 + 0.5 = 10.5, which truncates to 10.
                            imageView.setPadding(0, 0, 0, (int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                            imageView.setImageBitmap(bitmap);
                            subMenu.add(Menu.NONE, position + 28, Menu.NONE, title).setActionView(imageView);
                        }
                    }
                });
    }

    // Pretty Dialog Box
    private void showExitDialog() {
        final PrettyDialog dialog = new PrettyDialog(this);
        dialog
                .setIconTint(R.color.pdlg_color_green)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.dialog_exit_text))
                .addButton(getString(R.string.rate),
                        android.R.color.white,
                        android.R.color.holo_green_dark,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                try {
                                    // Rate App
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                                } catch (ActivityNotFoundException exc) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                }
                                dialog.dismiss();
                            }
                        }
                )
                .addButton(getString(R.string.more),
                        android.R.color.white,
                        android.R.color.holo_blue_dark,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                try {
                                    //Show more apps
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BaseActivity.developerPageUrl)));
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        }
                )
                .addButton(getString(R.string.exit),
                        android.R.color.white,
                        R.color.pdlg_color_red,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                System.exit(0);
                            }
                        }
                ).show();
    }
}
