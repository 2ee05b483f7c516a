/*
 * Points BaseActivity's two catalogue URLs at the local host before the activity is built, so the
 * whole run reads from the sample files. It then polls the main looper until the grid fills, reads
 * the visible drawer items and the grid's item count, and renders the window's decor view into a
 * bitmap. The host is stopped in the finally block whatever happens in between.
 */
package com.velrilio.jojoran;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import catalogue.CatalogueHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -Pstart test): the host's part only. It serves the sample catalogue in
 * stubs/ on 127.0.0.1, starts MainActivity as the launcher would, waits for the catalogue, prints
 * what the screen shows and saves a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        CatalogueHost host = new CatalogueHost(new File("stubs/catalogue"));
        host.start();
        // These are set before the activity is built, as AppTest does too, so the activity reads
        // the host's addresses.
        BaseActivity.wallpaperListUrl = host.url("wallpapers.json");
        BaseActivity.remoteConfigUrl = host.url("promote.json");
        try {
            // setup() moves the activity through create, start and resume and makes it visible, as
            // a launch would.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView grid = null;
            // Waits for the catalogue, then a little longer for the thumbnails and the banner
            long end = System.currentTimeMillis() + 30000, settled = 0;
            // Example: if the grid fills at 4 s, settled becomes 7 s and the loop ends then; if
            // the grid never fills, the loop stops at 30 s and the count printed below is 0.
            while (System.currentTimeMillis() < end && (settled == 0 || System.currentTimeMillis() < settled)) {
                // idle runs the work posted to the main thread so far, such as network responses;
                // the sleep gives the host and the background threads time to work.
                shadowOf(Looper.getMainLooper()).idle();
                grid = activity.findViewById(R.id.wallpaperList);
                if (settled == 0 && grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0) {
                    settled = System.currentTimeMillis() + 3000;
                }
                Thread.sleep(50);
            }
            System.out.println("Title: " + activity.getTitle());
            Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < drawer.size(); i++) {
                // Hidden items are skipped; for example, the category entry is hidden when the
                // catalogue has no categories.
                if (drawer.getItem(i).isVisible()) items.append(i > 0 ? ", " : "").append(drawer.getItem(i).getTitle());
            }
            System.out.println("Drawer: " + items);
            System.out.println("Wallpapers in the grid: " + (grid == null || grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount()));

            View screen = activity.getWindow().getDecorView();
            // With the configured w360dp-h640dp at xhdpi, a density of 2, the decor view measures
            // 720 by 1280 pixels; the NATIVE graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            // Stops the host even when a step above throws.
            host.stop();
        }
    }
}
