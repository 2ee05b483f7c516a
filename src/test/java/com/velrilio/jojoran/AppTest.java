/*
 * Base class for the Robolectric tests. Before each test it clears the static state kept by
 * MainActivity, BaseActivity, WallpaperPreview and AdHelper, starts a CatalogueHost on a new
 * temporary folder and points the app's two catalogue URLs at it; after each test it stops the
 * host and tears Glide down. The helpers write JSON files into that folder and run the main looper
 * until a condition holds. They also lay out the grid, reach its cells and tap them as a user
 * would, so subclasses call serve before startMain and then read results off views, intents and
 * static fields.
 */
package com.velrilio.jojoran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.velrilio.jojoran.ads.AdHelper;

import catalogue.CatalogueHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the app against the catalogue host serving a folder of its own. The app keeps its state in
 * static fields, which live as long as the test JVM, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * TemporaryFolder gives each test a new, empty directory and deletes it afterwards, so files
     * served by one test never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected CatalogueHost host;

    @Before
    public void startHost() throws Exception {
        MainActivity.wallpapers.clear();
        MainActivity.wallpaperCache.clear();
        MainActivity.categories.clear();
        // favorites gets a new list, so no list a test filled earlier is reused.
        MainActivity.favorites = new ArrayList<>();
        BaseActivity.reloadNeeded = false;
        BaseActivity.randomOrder = false;
        BaseActivity.selectedTag = BaseActivity.selectedUrl = BaseActivity.selectedName = BaseActivity.selectedTitle = "";
        // Tests compare against these starting values; for example, CatalogueTest expects
        // defaultCount to stay 7 when the second config file is not fetched.
        BaseActivity.interstitialClick = 5;
        BaseActivity.interstitialSlide = 7;
        BaseActivity.defaultCount = 7;
        WallpaperPreview.favoritesChanged = false;
        AdHelper.categoryClicks = 0;
        // These fields are private, so setStatic sets them by reflection; clearing interstitial
        // and interstitialFailed keeps an ad loaded or failed in one test out of the next.
        setStatic(AdHelper.class, "wallpaperClicks", 0);
        setStatic(AdHelper.class, "interstitial", null);
        setStatic(AdHelper.class, "interstitialFailed", false);
        MobileAds.noFill = false;
        StartAppAd.noFill = false;

        // Every wallpaper() entry points at a.png, so copying the sample image there gives each of
        // them a real image to load.
        Files.copy(new File("stubs/catalogue/images/sky.png").toPath(), folder.getRoot().toPath().resolve("a.png"));
        host = new CatalogueHost(folder.getRoot());
        host.start();
        // Set after the host starts, so the URLs it builds are the ones it serves.
        BaseActivity.wallpaperListUrl = host.url("list.json");
        BaseActivity.remoteConfigUrl = host.url("promote.json");
    }

    @After
    public void stopHost() {
        host.stop();
        // tearDown drops Glide's process-wide instance and its caches, so the next test's Glide
        // starts with that test's application.
        Glide.tearDown();
    }

    /** Serves a JSON file; single quotes stand for double quotes. */
    protected void serve(String name, String json) throws Exception {
        File tmp = folder.newFile();
        // The JSON is written to a fresh temp file and then moved over the name, replacing any
        // earlier file, so a test can swap the catalogue partway through; a name or tag that
        // contains an apostrophe also turns into a double quote.
        Files.write(tmp.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(folder.getRoot(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** A wallpaper entry whose image is the served a.png. */
    protected static String wallpaper(String name, String category, String tag) {
        return "{'wallpaper_name':'" + name + "','wallpaper_category':'" + category
                + "','wallpaper_url':'http://{host}/a.png','wallpaper_tag':'" + tag + "'}";
    }

    /** Runs the main looper until the condition holds, while the host and the app's threads work. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked after each idle, so idleUntil(() -> true) runs the looper
        // exactly once; after 10 s without success it fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The pause lets the host and the app's background threads make progress between
            // idles.
            Thread.sleep(20);
        }
    }

    /** Starts MainActivity as the launcher does and waits until its grid shows the catalogue. */
    protected MainActivity startMain() throws InterruptedException {
        // setup() runs create, start and resume and makes the activity visible.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The grid is checked for null first because it may not exist until the first fragment is
        // attached.
        idleUntil(() -> grid(controller.get()) != null && grid(controller.get()).getAdapter().getItemCount() > 0);
        return controller.get();
    }

    /** Taps a drawer item through its listener. */
    protected static void nav(MainActivity activity, int id) throws InterruptedException {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idleUntil(() -> true);
    }

    /** Lays the list out now, as the next frame would. */
    protected static RecyclerView layout(RecyclerView list) {
        // EXACTLY with the current size keeps the list's bounds while making it bind and place
        // children for the current scroll position at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    /** Scrolls the list to a cell and returns the view with the given id in it. */
    protected static <T extends View> T cell(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        // The layout step is what makes the holder for the scrolled-to position available here.
        return layout(list).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps a grid cell and returns the preview's list and position. */
    protected static Intent tap(MainActivity activity, RecyclerView list, int position) {
        cell(list, position, R.id.wallpaperThumb).performClick();
        // getNextStartedActivity removes the intent it returns, so each started activity is read
        // only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperPreview.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static RecyclerView grid(MainActivity activity) {
        return activity.findViewById(R.id.wallpaperList);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works because the field is static.
        field.set(null, value);
    }
}
