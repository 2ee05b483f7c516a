/*
 * Exercises MainActivity's list screens under Robolectric. Each test serves a catalogue, starts
 * the activity and then works the search view, the sort menu, the FAB, the category screen or the
 * favourites screen, checking grid counts, visibility and order. order() reads the static
 * MainActivity.wallpapers. The favourites test changes the static favourites from a preview, so
 * the activities share state through those statics.
 */
package com.velrilio.jojoran;

import static com.velrilio.jojoran.CatalogueTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ListTest extends AppTest {

    /** Sky, Street, Sea and Night as the search needs them, then entries with images of their own. */
    private static String catalogue(int count) {
        // Night's tags hold "SKYline", so "sky" matches Sky by title and Night by tag, giving two
        // results; "CITY" hits the two City entries and "Wav" matches only Sea's "waves".
        String[] entries = {wallpaper("Sky", "Nature", "blue"), wallpaper("Street", "City", "grey"),
                wallpaper("Sea", "Nature", "waves"), wallpaper("Night", "City", "dark,SKYline"), entry("Park", "Park.png"),
                entry("Road", "Road.png"), entry("Hill", "Hill.png"), entry("Lake", "Lake.png"), entry("Bay", "Bay.png"), entry("Dune", "Dune.png")};
        // count must be at most 10, since Arrays.copyOf pads a longer array with null and
        // String.join writes that out as the word null.
        return "{'Categories':[{'category_name':'Nature','category_image_url':'http://{host}/a.png'},"
                + "{'category_name':'City','category_image_url':'http://{host}/a.png'}],'Wallpapers':["
                + String.join(",", java.util.Arrays.copyOf(entries, count)) + "]}";
    }

    private static View fab(MainActivity activity) {
        return activity.findViewById(R.id.fab);
    }

    private static int[] order() {
        int[] indexes = new int[MainActivity.wallpapers.size()];
        // The latest sort yields 0 to 9 for ten entries, so index follows each entry's position in
        // the served file.
        for (int i = 0; i < indexes.length; i++) indexes[i] = MainActivity.wallpapers.get(i).index;
        return indexes;
    }

    private static void search(MainActivity activity, String query, int expected) throws InterruptedException {
        WallpaperListFragment.getSearchView().setQuery(query, false);
        // The count is polled because filter results are published only after queued work runs.
        idleUntil(() -> grid(activity).getAdapter().getItemCount() == expected);
    }

    @Test
    public void searchFiltersByTitleCategoryAndTagsAndHidesFab() throws Exception {
        serve("list.json", catalogue(4));
        MainActivity activity = startMain();
        // On a device the filtering runs on a worker thread: only the publishing may change the list
        Filter filter = ((Filterable) grid(activity).getAdapter()).getFilter();
        // performFiltering is protected in Filter, hence the reflection; run alone, without
        // publishing, it must still leave all four items.
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, "sky"));
        assertEquals(4, grid(activity).getAdapter().getItemCount());
        search(activity, "sky", 2);
        // The FAB hides while a query is active and comes back once the query is empty again.
        assertEquals(View.GONE, fab(activity).getVisibility());
        search(activity, "CITY", 2);
        search(activity, "Wav", 1);
        search(activity, "", 4);
        assertEquals(View.VISIBLE, fab(activity).getVisibility());
    }

    @Test
    public void sortLatestOldestAndRandomWithFabReshuffle() throws Exception {
        serve("list.json", catalogue(10));
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.action_oldest);
        assertArrayEquals(new int[] {9, 8, 7, 6, 5, 4, 3, 2, 1, 0}, order());
        shadowOf(activity).clickMenuItem(R.id.action_latest);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, order());
        shadowOf(activity).clickMenuItem(R.id.action_random);
        int[] shuffled = order();
        // Random must differ from both fixed orders at the ends: it may be neither 0 to 9 nor 9 to
        // 0.
        assertFalse(shuffled[0] == 0 && shuffled[9] == 9 || shuffled[0] == 9 && shuffled[9] == 0);
        // With random chosen, the FAB reshuffles: the order is new but all ten entries are still
        // there.
        fab(activity).performClick();
        assertFalse(java.util.Arrays.equals(shuffled, order()));
        assertEquals(10, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void fabReloadsAnOrderedListKeepingItReversed() throws Exception {
        serve("list.json", catalogue(4));
        MainActivity activity = startMain();
        serve("list.json", catalogue(6));
        fab(activity).performClick();
        idleUntil(() -> grid(activity).getAdapter().getItemCount() == 6);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, order());
        shadowOf(activity).clickMenuItem(R.id.action_oldest);
        // After oldest is picked, the reload of three entries arrives as 2, 1, 0, so the chosen
        // order survives fresh data.
        serve("list.json", catalogue(3));
        fab(activity).performClick();
        idleUntil(() -> grid(activity).getAdapter().getItemCount() == 3);
        assertArrayEquals(new int[] {2, 1, 0}, order());
    }

    @Test
    public void reloadFailingAfterTheListIsGoneStillSaysWhy() throws Exception {
        serve("list.json", catalogue(4));
        // A controller, unlike startMain, lets the test pause, stop and destroy the activity
        // itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The grid may be null until its fragment is attached, so it is checked before the count.
        idleUntil(() -> grid(main.get()) != null && grid(main.get()).getAdapter().getItemCount() == 4);
        new java.io.File(folder.getRoot(), "list.json").delete();
        fab(main.get()).performClick();
        // The activity is gone before the failed reload reports back, yet the toast with the
        // reason must still show.
        main.pause().stop().destroy();
        idleUntil(() -> "The server could not be found. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void categoryTapShowsItsWallpapersAndBackReturns() throws Exception {
        serve("list.json", catalogue(5));
        MainActivity activity = startMain();
        nav(activity, R.id.nav_category);
        RecyclerView categories = activity.findViewById(R.id.categoryList);
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_category).getVisibility());
        assertEquals("Categories", activity.getTitle().toString());
        // Cell 0 is Nature, whose screen lists Sky and Sea, hides the FAB and hides every search
        // and sort item.
        cell(categories, 0, R.id.catImage).performClick();
        idleUntil(() -> "Nature".equals(activity.getTitle().toString()));
        assertEquals(2, grid(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, fab(activity).getVisibility());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int id : new int[] {R.id.action_search, R.id.action_latest, R.id.action_oldest, R.id.action_random}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        activity.onBackPressed();
        idleUntil(() -> true);
        assertEquals("Categories", activity.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.categoryList));
    }

    @Test
    public void noCategoriesShowsTheEmptyText() throws Exception {
        // There are no categories but one wallpaper, so the category screen must show its empty
        // text.
        serve("list.json", "{'Categories':[],'Wallpapers':[" + wallpaper("Sky", "Nature", "blue") + "]}");
        MainActivity activity = startMain();
        nav(activity, R.id.nav_category);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_category).getVisibility());
    }

    @Test
    public void favouritesFollowAToggleInThePreview() throws Exception {
        serve("list.json", catalogue(6));
        // Park's image URL is marked before the start, so the favourites screen lists that one
        // entry out of six.
        MainActivity.favorites.add(host.url("Park.png"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        idleUntil(() -> grid(activity) != null && grid(activity).getAdapter().getItemCount() > 0);
        nav(activity, R.id.nav_favorites);
        assertEquals("Favorites Wallpaper", activity.getTitle().toString());
        assertEquals(1, grid(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_favorite).getVisibility());
        Intent intent = tap(activity, grid(activity), 0);
        // Pausing and stopping main, as the preview covering it would, makes the later restart and
        // resume run its resume path.
        main.pause().stop();
        WallpaperPreview preview = Robolectric.buildActivity(WallpaperPreview.class, intent).setup().get();
        // Park was a favourite, so this click removes it.
        preview.findViewById(R.id.fabFavorite).performClick();
        main.restart().resume();
        idleUntil(() -> true);
        // The cache shrank in the preview; the grid shows it only after its resume refresh
        assertEquals(0, layout(grid(activity)).getChildCount());
    }

    @Test
    public void noFavouritesShowsTheEmptyText() throws Exception {
        serve("list.json", catalogue(2));
        MainActivity activity = startMain();
        nav(activity, R.id.nav_favorites);
        assertEquals(0, grid(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_favorite).getVisibility());
    }
}
