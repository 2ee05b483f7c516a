/*
 * Covers loading the catalogue: the grid count, the category item's visibility, whether the second
 * config file is fetched and applied, the error dialog and its retry, an unreadable catalogue, the
 * preview intent's list and position, the thumbnail URLs and the window of wallpapers passed for
 * long lists. Each test serves list.json, and promote.json when needed, starts MainActivity and
 * checks views, intent extras or static fields.
 */
package com.velrilio.jojoran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrilio.jojoran.func.Wallpaper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CatalogueTest extends AppTest {

    /**
     * Unlike wallpaper(), this fixes category c and tag t and takes any path under the host, so
     * each entry can name its own file.
     */
    static String entry(String name, String url) {
        return "{'wallpaper_name':'" + name + "','wallpaper_category':'c','wallpaper_url':'http://{host}/" + url + "','wallpaper_tag':'t'}";
    }

    /**
     * The preview intent carries the list under this key and the tapped index under the next.
     */
    static List<Wallpaper> list(Intent intent) {
        return intent.getParcelableArrayListExtra("dataWallpaperImportant");
    }

    static int position(Intent intent) {
        // Defaulting to -1 makes a missing extra fail on list access rather than match the wrong
        // entry.
        return intent.getIntExtra("dataWallpaperImportantPosition", -1);
    }

    @Test
    public void loadFillsGridHidesCategoriesAndFetchesSecondConfig() throws Exception {
        serve("list.json", "{'Wallpapers':[" + wallpaper("Sky", "Nature", "blue") + "," + wallpaper("Sea", "Nature", "waves") + "]}");
        // The limit of 2 here is expected to replace the defaultCount of 7 set in AppTest.
        serve("promote.json", "{'Setting':[{'limit':2,'random':'false'}]}");
        MainActivity activity = startMain();
        assertEquals(2, grid(activity).getAdapter().getItemCount());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The catalogue has no Categories array, so the category item stays hidden.
        assertFalse(drawer.getMenu().findItem(R.id.nav_category).isVisible());
        idleUntil(() -> BaseActivity.defaultCount == 2);
    }

    @Test
    public void catalogueCategoriesAndRecommendationsAreUsed() throws Exception {
        serve("list.json", "{'Categories':[{'category_name':'Nature','category_image_url':'http://{host}/a.png'}],"
                + "'Recommendations':[{'app_name':'Notes','app_icon':'http://{host}/a.png','app_package':'x.notes'}],"
                + "'Wallpapers':[" + wallpaper("Sky", "Nature", "blue") + "]}");
        serve("promote.json", "{'Setting':[{'limit':2,'random':'false'}]}");
        MainActivity activity = startMain();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_category).isVisible());
        assertEquals("Nature", MainActivity.categories.get(0).categoryName);
        // With recommendations in the catalogue the second config is not fetched
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(7, BaseActivity.defaultCount);
    }

    @Test
    public void failedLoadShowsErrorThenRetryLoads() throws Exception {
        // No list.json is served yet, so the first load fails and the error dialog appears.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The server could not be found. Please try again later.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Served before Retry is pressed, so the second request finds it.
        serve("list.json", "{'Wallpapers':[" + wallpaper("Sky", "Nature", "blue") + "]}");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> grid(activity) != null && grid(activity).getAdapter().getItemCount() == 1);
    }

    @Test
    public void emptyAdUnitsAreSkippedAndAnUnreadableCatalogueEndsTheWait() throws Exception {
        // An empty AdMob array must not stop the grid from filling.
        serve("list.json", "{'AdMob':[],'Wallpapers':[" + wallpaper("Sky", "Nature", "blue") + "]}");
        startMain();
        // A catalogue without a Wallpapers array, loaded by a second activity.
        serve("list.json", "{'Recommendations':[]}");
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> "Parsing error! Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog shown while waiting is closed once the error toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tapOpensPreviewAtTheTappedWallpaper() throws Exception {
        serve("list.json", "{'Wallpapers':[" + entry("A", "a.png") + "," + entry("B", "b.png") + "," + entry("C", "c.png") + "]}");
        MainActivity activity = startMain();
        Intent intent = tap(activity, grid(activity), 1);
        assertEquals(3, list(intent).size());
        assertEquals("B", list(intent).get(position(intent)).name);
    }

    @Test
    public void thumbnailsUseSmallerUrlsInBothGrids() throws Exception {
        File root = folder.getRoot();
        // The image exists only under s320, and as a.jpg under 236x, while the catalogue lists
        // s1600 and originals paths to .png files that do not exist, so a thumbnail loads only if
        // the adapter asks for the smaller path.
        new File(root, "x/s320").mkdirs();
        new File(root, "pinimg.com/236x").mkdirs();
        Files.copy(new File(root, "a.png").toPath(), new File(root, "x/s320/a.png").toPath());
        Files.copy(new File(root, "a.png").toPath(), new File(root, "pinimg.com/236x/a.jpg").toPath());
        serve("list.json", "{'Wallpapers':[" + entry("A", "x/s1600/a.png") + "," + entry("B", "pinimg.com/originals/a.png") + "]}");
        // The favourites hold the same two full URLs, so the favourites grid shows both entries.
        MainActivity.favorites.add(host.url("x/s1600/a.png"));
        MainActivity.favorites.add(host.url("pinimg.com/originals/a.png"));
        MainActivity activity = startMain();
        for (int grid = 0; grid < 2; grid++) {
            if (grid == 1) nav(activity, R.id.nav_favorites);
            RecyclerView list = grid(activity);
            assertEquals(2, list.getAdapter().getItemCount());
            for (int p = 0; p < 2; p++) {
                ImageView thumb = cell(list, p, R.id.wallpaperThumb);
                // ic_loading is the placeholder, so the wait ends once it has been replaced.
                idleUntil(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.ic_loading);
                // -1 means the drawable was not built from a resource, so it is the loaded image
                // and neither the loading icon nor the error icon.
                assertEquals(-1, shadowOf(thumb.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void longListsPassOnlyAWindowAroundTheTap() throws Exception {
        serve("list.json", "{'Wallpapers':[" + entry("A", "a.png") + "]}");
        MainActivity activity = startMain();
        List<Wallpaper> all = new ArrayList<>();
        // 300 entries, W0 to W299, each with its own position as index.
        for (int i = 0; i < 300; i++) all.add(new Wallpaper("W" + i, "http://h/" + i + ".png", "c", "t", i));
        // The main grid: under 150 whole, else 74 either side
        for (int size : new int[] {149, 150}) {
            MainActivity.wallpapers.clear();
            MainActivity.wallpapers.addAll(all.subList(0, size));
            grid(activity).getAdapter().notifyDataSetChanged();
            // Example for 150: tapping 100 keeps W26 to W149, 74 before the tap and the rest up to
            // the end, which is 124 entries, with W100 at position 74.
            Intent intent = tap(activity, grid(activity), 100);
            assertEquals(size == 149 ? 149 : 124, list(intent).size());
            assertEquals("W100", list(intent).get(position(intent)).name);
            assertEquals(size == 149 ? "W0" : "W26", list(intent).get(0).name);
        }
        // The favourites grid: under 300 whole, else 149 either side
        for (int size : new int[] {299, 300}) {
            MainActivity.wallpapers.clear();
            MainActivity.wallpapers.addAll(all.subList(0, size));
            MainActivity.favorites = new ArrayList<>();
            for (Wallpaper w : MainActivity.wallpapers) MainActivity.favorites.add(w.url);
            // Going to the list and back rebuilds the favourites grid from the new favorites.
            nav(activity, R.id.nav_wallpaper);
            nav(activity, R.id.nav_favorites);
            // Example for 300: tapping 200 keeps W51 to W299, which is 249 entries, with W200 at
            // position 149.
            Intent intent = tap(activity, grid(activity), 200);
            assertEquals(size == 299 ? 299 : 249, list(intent).size());
            assertEquals("W200", list(intent).get(position(intent)).name);
            assertEquals(size == 299 ? "W0" : "W51", list(intent).get(0).name);
        }
    }
}
