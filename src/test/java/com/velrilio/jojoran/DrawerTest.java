/*
 * Checks the drawer's outside links (rate, share, developer page and recommended apps) and how the
 * Recommended submenu is filled, either from the catalogue's Recommendations or from the Cross
 * Promotion list in promote.json. It also checks the back key: it closes the drawer, then the
 * search, then returns from nested screens, and only on the list does it show the exit dialog.
 * Links are read from the intents the activity starts, and onlyResolve leaves other intents
 * unresolved to exercise the fallbacks; Recommended items are found by the fixed menu ids the
 * activity gives them.
 */
package com.velrilio.jojoran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import libs.mjn.prettydialog.PrettyDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DrawerTest extends AppTest {
    /**
     * The app's web store page, which the rate fallback, the share text and the exit dialog's Rate
     * button are all expected to use.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.velrilio.jojoran";

    static String app(String name, String pkg) {
        return "{'app_name':'" + name + "','app_icon':'http://{host}/a.png','app_package':'" + pkg + "'}";
    }

    /**
     * Returns null when the item started nothing, as happens when no app answers the intent.
     */
    static Intent tap(MainActivity a, int id) throws InterruptedException {
        nav(a, id);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Lets only the given addresses be opened: others throw ActivityNotFoundException. */
    static void onlyResolve(String... urls) {
        // With checkActivities on, starting an intent that nothing resolves throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String url : urls) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            // Any package and class name will do; the intent only needs something to resolve to.
            info.activityInfo.packageName = "browser";
            info.activityInfo.name = "Browser";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
        }
    }

    static void installedLongAgo() {
        // commit writes synchronously, so the value is stored before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("InstallDate", 1927).commit();
    }

    /** The Recommended items' titles in list order (item ids 28 on), once exactly n icons landed. */
    static String recommended(MainActivity a, int n) throws Exception {
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // Item 27 holds the Recommended submenu; the test waits until it has at least n items,
        // pauses and idles again, so an item that lands late is counted by the exact check below.
        idleUntil(() -> menu.findItem(27) != null && menu.findItem(27).getSubMenu().size() >= n);
        Thread.sleep(300);
        idleUntil(() -> true);
        assertEquals(n, menu.findItem(27).getSubMenu().size());
        String titles = "";
        // The titles are joined with no separator, for example "NotesWeather".
        for (int i = 0; i < n; i++) titles += menu.findItem(28 + i).getTitle();
        return titles;
    }

    void serveList(String extra) throws Exception {
        // extra must end with a comma because it goes just before 'Wallpapers'; an empty extra
        // leaves the Recommendations array out.
        serve("list.json", "{" + extra + "'Wallpapers':[" + wallpaper("Sky", "Nature", "blue") + "]}");
    }

    @Test
    public void drawerLinksOpenStoreShareAndDeveloperPages() throws Exception {
        serveList("'Recommendations':[],");
        MainActivity a = startMain();
        assertEquals("market://details?id=com.velrilio.jojoran", tap(a, R.id.nav_rate).getDataString());
        Intent share = tap(a, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share chooser wraps the actual send intent in EXTRA_INTENT, and its text holds the
        // store address.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
        assertEquals(BaseActivity.developerPageUrl, tap(a, R.id.nav_more).getDataString());
    }

    @Test
    public void rateFallsBackToTheWebPageWhenNoStoreAppAnswers() throws Exception {
        serveList("'Recommendations':[],");
        MainActivity a = startMain();
        onlyResolve(STORE);
        // Clears the intents left from startup, so the tap below sees only what the rate item
        // started.
        shadowOf(a).clearNextStartedActivities();
        assertEquals(STORE, tap(a, R.id.nav_rate).getDataString());
        // No app for the developer page: nothing opens and the app goes on.
        assertNull(tap(a, R.id.nav_more));
    }

    @Test
    public void recommendedAppsOpenTheirStorePage() throws Exception {
        installedLongAgo();
        serveList("'Recommendations':[" + app("Notes", "com.example.notes") + "," + app("Weather", "com.example.weather") + "],");
        MainActivity a = startMain();
        assertEquals("NotesWeather", recommended(a, 2));
        // Item 29 is the second recommendation, Weather.
        assertEquals("market://details?id=com.example.weather", tap(a, 29).getDataString());
    }

    @Test
    public void recommendedWaitsForReloadNeeded() throws Exception {
        serveList("'Recommendations':[" + app("Notes", "com.example.notes") + "],");
        MainActivity a = startMain();
        // The same kind of catalogue as above but without installedLongAgo, and item 27 does not
        // appear.
        assertNull(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(27));
    }

    @Test
    public void crossPromotionLeavesOutTheAppStopsAtTheLimitAndShufflesOnRequest() throws Exception {
        installedLongAgo();
        serveList("");
        // S has the app's own package and is left out; A to H follow, and the limit of 6 stops the
        // list at F.
        String apps = app("S", "com.velrilio.jojoran");
        for (char c = 'A'; c <= 'H'; c++) apps += "," + app("" + c, "p." + c);
        serve("promote.json", "{'Setting':[{'limit':6,'random':'false'}],'Cross Promotion':[" + apps + "]}");
        assertEquals("ABCDEF", recommended(startMain(), 6));
        serve("promote.json", "{'Setting':[{'limit':6,'random':'true'}],'Cross Promotion':[" + apps + "]}");
        // With random true the six apps come in an order other than the catalogue's.
        assertNotEquals("ABCDEF", recommended(startMain(), 6));
    }

    // Back and exit

    static Button button(Dialog dialog, String text) {
        // The dialog's buttons are direct children of the content view's first child; returns null
        // when no button has the text.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        }
        return null;
    }

    @Test
    public void backClosesTheDrawerThenTheSearchThenAsksToExit() throws Exception {
        serveList("'Recommendations':[],");
        MainActivity a = startMain();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation.
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        // The close animation moves on only when the drawer draws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll moves the drawer's scroller forward as a draw would.
        drawer.computeScroll();
        idleUntil(() -> !drawer.isDrawerOpen(GravityCompat.START));
        // Expands the search view, so the next back has something to collapse.
        WallpaperListFragment.getSearchView().setIconified(false);
        a.onBackPressed();
        assertTrue(WallpaperListFragment.getSearchView().isIconified());
        // This back only collapsed the search and showed no exit dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrettyDialog);
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(button(dialog, "Exit"));
        // Both web addresses resolve, so Rate opens the store web page when the market link finds
        // no app.
        onlyResolve(STORE, BaseActivity.developerPageUrl);
        button(dialog, "Rate").performClick();
        assertEquals(STORE, shadowOf(a).getNextStartedActivity().getDataString());
        // Rate also dismisses the dialog, so the next back shows a new one.
        assertFalse(dialog.isShowing());
        a.onBackPressed();
        button(ShadowDialog.getLatestDialog(), "More").performClick();
        assertEquals(BaseActivity.developerPageUrl, shadowOf(a).getNextStartedActivity().getDataString());
    }

    void assertOnList(MainActivity a) throws Exception {
        NavigationView nav = a.findViewById(R.id.nav_view);
        // The title and the checked drawer item together show that back returned to the wallpaper
        // list.
        idleUntil(() -> "Wallpapers".equals(a.getTitle().toString()) && nav.getMenu().findItem(R.id.nav_wallpaper).isChecked());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof WallpaperListFragment);
        // Back pops to the list the drawer left, rather than stacking a new one.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backReturnsFromCategoriesAndFavouritesToTheList() throws Exception {
        // One category, so the category item is shown and its list has a cell to tap.
        serveList("'Categories':[{'category_name':'Nature','category_image_url':'http://{host}/a.png'}],'Recommendations':[],");
        MainActivity a = startMain();
        tap(a, R.id.nav_favorites);
        idleUntil(() -> "Favorites Wallpaper".equals(a.getTitle().toString()));
        a.onBackPressed();
        assertOnList(a);

        tap(a, R.id.nav_category);
        idleUntil(() -> a.findViewById(R.id.categoryList) != null && ((RecyclerView) a.findViewById(R.id.categoryList)).getChildCount() > 0);
        ((RecyclerView) a.findViewById(R.id.categoryList)).getChildAt(0).findViewById(R.id.catImage).performClick();
        idleUntil(() -> "Nature".equals(a.getTitle().toString()));
        a.onBackPressed();
        idleUntil(() -> "Categories".equals(a.getTitle().toString()));
        NavigationView nav = a.findViewById(R.id.nav_view);
        // Going back restores the drawer's checked item as well as the fragment.
        assertTrue(nav.getMenu().findItem(R.id.nav_category).isChecked());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CategoryFragment);
        a.onBackPressed();
        assertOnList(a);
        // Back from the list after returning from categories showed no exit dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrettyDialog);
    }
}
