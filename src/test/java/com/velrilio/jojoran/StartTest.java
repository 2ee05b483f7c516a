/*
 * Checks that three served wallpapers give three grid items and that MainActivity.wallpapers keeps
 * the served order, with Sky first.
 */
package com.velrilio.jojoran;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startShowsOneGridItemPerWallpaper() throws Exception {
        serve("list.json", "{'Wallpapers':[" + wallpaper("Sky", "Nature", "blue") + ","
                + wallpaper("Street", "City", "grey") + "," + wallpaper("Sea", "Nature", "waves") + "]}");
        MainActivity activity = startMain();
        assertEquals(3, grid(activity).getAdapter().getItemCount());
        assertEquals("Sky", MainActivity.wallpapers.get(0).name);
    }
}
