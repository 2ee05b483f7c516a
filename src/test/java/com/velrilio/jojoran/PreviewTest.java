/*
 * Tests WallpaperPreview as a grid tap opens it. It checks each page's info text and favourite
 * icon, favourites kept in the default SharedPreferences and read back on the next start, and the
 * options menu and back. It also checks the full-screen view and saving under Pictures/Wallpapers
 * in external storage, with the permission granted, denied or asked for. a.png in the test folder
 * is copied to b.png or b.jpg, so two pages differ by URL while sharing one image.
 */
package com.velrilio.jojoran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class PreviewTest extends AppTest {

    /** Taps the grid cell at position and opens the preview it asks for. */
    static WallpaperPreview preview(MainActivity main, int position) {
        // This is static so that WallpaperActionTest can open its preview the same way; the intent
        // is whatever the tap started.
        return Robolectric.buildActivity(WallpaperPreview.class, tap(main, grid(main), position)).setup().get();
    }

    static int icon(WallpaperPreview p) {
        // Gives the resource the favourite button's drawable came from, for comparison with
        // ic_favorite_true and ic_favorite_false.
        return shadowOf(((ImageView) p.findViewById(R.id.fabFavorite)).getDrawable()).getCreatedFromResId();
    }

    /** Sky (a.png) and Sea (b.png), so the two pages have different URLs. */
    private MainActivity startTwo() throws Exception {
        // Files.copy without a replace option throws if b.png already exists, so each test calls
        // this at most once.
        Files.copy(new File(folder.getRoot(), "a.png").toPath(), new File(folder.getRoot(), "b.png").toPath());
        serve("list.json", "{'Wallpapers':[" + wallpaper("Sky", "Nature", "blue") + ","
                + wallpaper("Sea", "Ocean", "waves").replace("a.png", "b.png") + "]}");
        return startMain();
    }

    @Test
    public void previewPagesFavouriteAndOptions() throws Exception {
        WallpaperPreview p = preview(startTwo(), 0);
        TextView info = p.findViewById(R.id.cvtInfoImage);
        ViewPager pager = p.findViewById(R.id.viewPager);
        // The info text is the name, category and tags, one per line.
        assertEquals("Sky\nNature\nblue", info.getText().toString());
        assertEquals(R.drawable.ic_favorite_false, icon(p));

        p.findViewById(R.id.fabFavorite).performClick();
        assertEquals(R.drawable.ic_favorite_true, icon(p));
        // The icon follows the shown page: marking Sky leaves Sea unmarked, and paging back shows
        // Sky marked again.
        pager.setCurrentItem(1);
        assertEquals("Sea\nOcean\nwaves", info.getText().toString());
        assertEquals(R.drawable.ic_favorite_false, icon(p));
        pager.setCurrentItem(0);
        assertEquals(R.drawable.ic_favorite_true, icon(p));

        // The next start reads the favourites back from the preferences
        MainActivity.favorites = new ArrayList<>();
        startMain();
        assertEquals("[" + host.url("a.png") + "]", MainActivity.favorites.toString());

        // Options open and close; back closes an open menu before it leaves
        View save = p.findViewById(R.id.layoutFabSave);
        p.findViewById(R.id.fabOptions).performClick();
        // The first click shows the save option and the second hides it as INVISIBLE rather than
        // GONE; the third opens it again for the back presses.
        assertEquals(View.VISIBLE, save.getVisibility());
        p.findViewById(R.id.fabOptions).performClick();
        assertEquals(View.INVISIBLE, save.getVisibility());
        p.findViewById(R.id.fabOptions).performClick();
        // The first back only closes the open options, so the activity keeps running; the second
        // back finishes it.
        p.onBackPressed();
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertFalse(p.isFinishing());
        p.onBackPressed();
        assertTrue(p.isFinishing());
    }

    @Test
    public void favouriteToggleRemovesAndRewritesList() throws Exception {
        WallpaperPreview p = preview(startTwo(), 1);
        p.findViewById(R.id.fabFavorite).performClick();
        // The list is stored as a JSON array string under "favorites", and the static
        // favoritesChanged flag is raised.
        assertEquals("[\"" + host.url("b.png") + "\"]", PreferenceManager.getDefaultSharedPreferences(p).getString("favorites", ""));
        assertTrue(WallpaperPreview.favoritesChanged);
        // The second click unmarks Sea, which empties both the static list and the stored array.
        p.findViewById(R.id.fabFavorite).performClick();
        assertTrue(MainActivity.favorites.isEmpty());
        assertEquals(R.drawable.ic_favorite_false, icon(p));
        assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(p).getString("favorites", ""));
    }

    @Test
    public void previewButtonShowsCurrentImageFullScreen() throws Exception {
        WallpaperPreview p = preview(startTwo(), 0);
        ((ViewPager) p.findViewById(R.id.viewPager)).setCurrentItem(1);
        p.findViewById(R.id.fabPreview).performClick();
        Intent intent = shadowOf(p).getNextStartedActivity();
        assertEquals(host.url("b.png"), intent.getStringExtra("WallpaperURL"));
        WallpaperFullScreen full = Robolectric.buildActivity(WallpaperFullScreen.class, intent).setup().get();
        ImageView image = full.findViewById(R.id.fullImage);
        // A BitmapDrawable with no positive resource id is taken as the downloaded image rather
        // than a drawable resource.
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(image.getDrawable()).getCreatedFromResId() <= 0);
    }

    private static File saved(String name) {
        // Saved files land in Pictures/Wallpapers under the external storage root.
        return new File(Environment.getExternalStorageDirectory(), "Pictures/Wallpapers/" + name);
    }

    @Test
    public void saveWritesImageUnderPictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallpaperPreview p = preview(startTwo(), 0);
        p.findViewById(R.id.fabSave).performClick();
        idleUntil(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        // The file is named from the name and the tags, "Sky" and "blue", with the extension of
        // the image URL.
        assertTrue(saved("Sky blue.png").length() > 0);
    }

    @Test
    public void saveTakesThePageShownAtTheTapAndItsType() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Files.copy(new File(folder.getRoot(), "a.png").toPath(), new File(folder.getRoot(), "b.jpg").toPath());
        serve("list.json", "{'Wallpapers':[" + wallpaper("Sky", "Nature", "blue") + ","
                + wallpaper("Sea", "Ocean", "waves").replace("a.png", "b.jpg") + "]}");
        WallpaperPreview p = preview(startMain(), 0);
        ViewPager pager = p.findViewById(R.id.viewPager);
        // Sea is shown at the tap and Sky by the time the download ends, yet the file must be
        // Sea's, with .jpg taken from its URL.
        pager.setCurrentItem(1);
        p.findViewById(R.id.fabSave).performClick();
        pager.setCurrentItem(0);
        idleUntil(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved("Sea waves.jpg").length() > 0);
        assertFalse(saved("Sky blue.png").exists());
    }

    @Test
    public void saveReportsAFolderOrFileThatCannotBeWritten() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallpaperPreview p = preview(startTwo(), 0);
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // A plain file named Pictures keeps the folder from being made, so the first save fails.
        assertTrue(pictures.createNewFile());
        p.findViewById(R.id.fabSave).performClick();
        idleUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // Now a directory sits where the image file should go, so the second save fails too.
        assertTrue(pictures.delete() && saved("Sky blue.png").mkdirs());
        p.findViewById(R.id.fabSave).performClick();
        idleUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void saveAsksForPermissionAndGoesOnWhenGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallpaperPreview p = preview(startTwo(), 1);
        p.findViewById(R.id.fabSave).performClick();
        // The tap asks for the permission with request code 0 and writes nothing yet.
        assertEquals(0, shadowOf(p).getLastRequestedPermission().requestCode);
        assertFalse(saved("Sea waves.png").exists());

        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denied result only shows a toast; once the permission is granted, a granted result
        // runs the save for Sea, the page that was opened.
        p.onRequestPermissionsResult(0, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        p.onRequestPermissionsResult(0, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved("Sea waves.png").length() > 0);
    }

    @Test
    public void saveRefusesNameLeavingTheFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A name of "../x" would put the file one folder up, in Pictures itself; the save must
        // fail and leave nothing there.
        serve("list.json", "{'Wallpapers':[" + wallpaper("../x", "Nature", "blue") + "]}");
        WallpaperPreview p = preview(startMain(), 0);
        p.findViewById(R.id.fabSave).performClick();
        idleUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saved("../x blue.png").exists());
    }
}
