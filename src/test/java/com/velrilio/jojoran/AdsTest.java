/*
 * Tests the banner and the interstitial counting by watching the toasts the app shows for each ad.
 * Each test serves a catalogue with one ad entry whose click and swipe thresholds it chooses, then
 * drives grid taps, drawer items, the settings menu and preview swipes. The SDK classes' noFill
 * flags are switched on to reach the StartApp fallback and the path where both fail.
 */
package com.velrilio.jojoran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.velrilio.jojoran.ads.AdHelper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends AppTest {

    /**
     * One ad entry with the given thresholds, no recommendations and three wallpapers, so the
     * preview has pages 0 to 2 to swipe between.
     */
    MainActivity start(int click, int slide) throws Exception {
        serve("list.json", "{'AdMob':[{'app_id':'a','banner_id':'b','interstitial_id':'i','first_ad_rating':'G','interstitial_click':"
                + click + ",'interstitial_slide':" + slide + "}],'Recommendations':[],'Wallpapers':["
                + wallpaper("Sky", "N", "t") + "," + wallpaper("Sea", "N", "t") + "," + wallpaper("Sun", "N", "t") + "]}");
        return startMain();
    }

    static View banner(MainActivity a) throws Exception {
        ViewGroup unit = a.findViewById(R.id.unitAds);
        // Waits until the ad unit is visible, then returns its first child, whose type the tests
        // check.
        idleUntil(() -> unit.getVisibility() == View.VISIBLE);
        return unit.getChildAt(0);
    }

    /** Runs the main looper and tells whether a toast with this text was shown since the last call. */
    static boolean shown(String text) throws Exception {
        idleUntil(() -> true);
        boolean shown = ShadowToast.showedToast(text);
        // Resetting makes each call report only the toasts since the last one, so an earlier ad
        // toast cannot satisfy a later assertFalse.
        ShadowToast.reset();
        return shown;
    }

    static void swipe(ViewPager pager, int page) throws Exception {
        // setCurrentItem notifies the pager's page-change listeners, and the idle runs any ad work
        // they post.
        pager.setCurrentItem(page);
        idleUntil(() -> true);
    }

    @Test
    public void bannerShowsAndInterstitialFollowsClicksAndSwipes() throws Exception {
        MainActivity a = start(3, 2);
        assertTrue(banner(a) instanceof AdView);
        // The first click already reaches interstitial_click: the counter starts one below it.
        Intent preview = tap(a, grid(a), 0);
        assertTrue(shown("Interstitial ad"));
        // The count starts again, from drawer items, settings and grid taps alike.
        nav(a, R.id.nav_category);
        assertFalse(shown("Interstitial ad"));
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertFalse(shown("Interstitial ad"));
        nav(a, R.id.nav_favorites);
        assertTrue(shown("Interstitial ad"));

        // The preview is built from the first tap's intent, so it holds the same three wallpapers.
        ViewPager pager = Robolectric.buildActivity(WallpaperPreview.class, preview).setup().get().findViewById(R.id.viewPager);
        // With a swipe threshold of 2, page 1 counts 1 and page 2 counts 2 and shows an ad;
        // returning to page 1 counts 1 again.
        swipe(pager, 1);
        assertFalse(shown("Interstitial ad"));
        swipe(pager, 2);
        assertTrue(shown("Interstitial ad"));
        swipe(pager, 1);
        assertFalse(shown("Interstitial ad"));
    }

    @Test
    public void startAppStandsInWhenMobileAdsHasNoFill() throws Exception {
        MobileAds.noFill = true;
        MainActivity a = start(2, 2);
        assertTrue(banner(a) instanceof Banner);
        tap(a, grid(a), 0);
        assertTrue(shown("StartApp ad"));
        // After the StartApp ad shows, the click counter is back at 0.
        assertEquals(0, AdHelper.categoryClicks);
    }

    @Test
    public void startAppFailureRewindsTheCounters() throws Exception {
        MobileAds.noFill = true;
        StartAppAd.noFill = true;
        // wallpaperClicks is private, so reflection reads it.
        Field wallpaperClicks = AdHelper.class.getDeclaredField("wallpaperClicks");
        wallpaperClicks.setAccessible(true);
        // Thresholds of 5 and more rewind to three quarters, smaller ones to half.
        MainActivity a = start(8, 4);
        Intent preview = tap(a, grid(a), 0);
        assertFalse(shown("StartApp ad"));
        // The failed tap leaves the category count at 6, three quarters of 8.
        assertEquals(6, AdHelper.categoryClicks);
        ViewPager pager = Robolectric.buildActivity(WallpaperPreview.class, preview).setup().get().findViewById(R.id.viewPager);
        for (int page : new int[] {1, 2, 1, 2}) swipe(pager, page);
        // With a swipe threshold of 4, the four swipes end with the counter at 2, half of it.
        assertEquals(2, wallpaperClicks.get(null));
        assertFalse(shown("StartApp ad"));
    }
}
