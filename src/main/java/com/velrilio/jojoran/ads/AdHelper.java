/*
 * Places ads and paces interstitials through static state shared by all screens. loadBanner fills
 * a layout with an AdMob banner and falls back to a StartApp banner if that fails.
 * initInterstitial creates the single AdMob interstitial and must run before the click counters,
 * which use it whenever BaseActivity.selectedName is non-empty. Category and wallpaper taps each
 * raise their own counter; any shown ad resets both, and a failed StartApp fallback rewinds one so
 * the next try comes sooner.
 */
package com.velrilio.jojoran.ads;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velrilio.jojoran.BaseActivity;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class AdHelper {

    /**
     * Counts taps since the last shown ad. It is public and static, so it persists across screens
     * for the life of the process.
     */
    public static int categoryClicks;
    private static int wallpaperClicks;
    private static InterstitialAd interstitial;
    /**
     * Set when the AdMob interstitial fails to load, which lets the counters try StartApp. It is
     * cleared only when StartApp also fails.
     */
    private static boolean interstitialFailed;

    public static void loadBanner(final AppCompatActivity activity, final RelativeLayout layout) {

        // A null or empty selectedUrl means no banner, and the layout is left untouched.
        if(BaseActivity.selectedUrl !=null && BaseActivity.selectedUrl.length()>0) {
            final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // Height and width are in dp. A 1920 px tall screen at density 3 is 640 dp, so the
            // banner is 50 dp tall and as wide as the screen.
            int mDisplayHeight = Math.round(displayMetrics.heightPixels / displayMetrics.density);
            final int mDisplayWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);

            AdView mAdView = new AdView(activity);
            mAdView.setAdUnitId(BaseActivity.selectedUrl);
            if (mDisplayHeight > 720) mAdView.setAdSize(new AdSize(mDisplayWidth, 90));
            else if (mDisplayHeight > 400) mAdView.setAdSize(new AdSize(mDisplayWidth, 50));
            else mAdView.setAdSize(new AdSize(mDisplayWidth, 32));

            AdRequest.Builder builder = new AdRequest.Builder();
            // The content-rating extra is sent only when no reload is pending and selectedTitle is
            // non-empty. The banner and interstitial requests share this rule.
            if (!BaseActivity.reloadNeeded&&BaseActivity.selectedTitle.length()>0) {
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", BaseActivity.selectedTitle);
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            AdRequest adRequest = builder.build();
            mAdView.loadAd(adRequest);
            // The layout is hidden until an ad arrives. It is cleared first so that repeated calls
            // leave only one ad view in it.
            layout.setVisibility(View.GONE);
            layout.removeAllViews();
            layout.addView(mAdView);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Fall back to a StartApp banner
                    Log.e("AdError", "The code is " + errorCode);
                    // Removes the failed AdMob view; the layout stays hidden until StartApp
                    // delivers an ad.
                    layout.removeAllViews();
                    Banner sBanner = new Banner(activity, new BannerListener() {
                        @Override
                        public void onReceiveAd(View view) {
                            layout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailedToReceiveAd(View view) {
                        }

                        @Override
                        public void onClick(View view) {
                        }
                    });
                    layout.addView(sBanner);
                }
            });
        }
    }

    public static void initInterstitial(AppCompatActivity activity) {

        if(BaseActivity.selectedName !=null && BaseActivity.selectedName.length()>0) {

            // A new interstitial replaces the old one on each call. Its listener starts a new load
            // after every close, so the next show finds an ad ready.
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(BaseActivity.selectedName);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestInterstitial();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    interstitialFailed = true;
                }
            });
            requestInterstitial();
        }
    }

    private static void requestInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!BaseActivity.reloadNeeded&&BaseActivity.selectedTitle.length()>0) {
            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", BaseActivity.selectedTitle);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        AdRequest adRequest = builder.build();
        interstitial.loadAd(adRequest);
    }

    // Shows the interstitial once enough clicks were counted; uses StartApp if AdMob failed
    public static void countCategoryClick(boolean fromList, Context context) {

        if(BaseActivity.selectedName != null && BaseActivity.selectedName.length()>0) {
            // When fromList is false, nothing is counted and a loaded interstitial is shown at
            // once, without resetting the counters.
            if (fromList) {

                categoryClicks++;
                // interstitialClick is the click threshold. With 4, the fourth tap and every later one
                // retry until the counters reset. StartApp is used only when the threshold exceeds
                // 1.
                if (BaseActivity.interstitialClick <= categoryClicks) {
                    // Showing resets both counters, so a category ad also restarts the wallpaper
                    // count.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        categoryClicks = 0;
                        wallpaperClicks = 0;
                    } else if (interstitialFailed && BaseActivity.interstitialClick > 1) showStartAppAd(context, false);
                }

            } else if (interstitial.isLoaded()) interstitial.show();
        } else {
            // With no interstitial configured the count is cleared on every tap, so it never
            // builds up.
            categoryClicks = 0;
        }
    }

    public static void countWallpaperClick(boolean fromList, Context context) {

        if(BaseActivity.selectedName != null && BaseActivity.selectedName.length()>0) {
            if (fromList) {

                wallpaperClicks++;
                // Same scheme as category clicks, using interstitialSlide as the threshold.
                if (BaseActivity.interstitialSlide <= wallpaperClicks) {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        wallpaperClicks = 0;
                        categoryClicks = 0;
                    } else if (interstitialFailed && BaseActivity.interstitialSlide > 1) showStartAppAd(context, true);
                }

            } else if (interstitial.isLoaded()) interstitial.show();
        } else {
            wallpaperClicks = 0;
        }
    }

    private static void showStartAppAd(final Context context, final boolean isWallpaper) {

        // Creates a new StartAppAd on each call. Its load result decides whether the counters
        // reset or rewind.
        StartAppAd startAppAd = new StartAppAd(context);

        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                StartAppAd.showAd(context);
                categoryClicks = 0;
                wallpaperClicks = 0;
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // Retry sooner instead of waiting for the full threshold again
                if (isWallpaper) {
                    // Rewinds the counter so the retry comes after fewer clicks: interstitialSlide 8
                    // sets 6, interstitialSlide 4 sets 2. With threshold 1 this yields 0.
                    if (BaseActivity.interstitialSlide < 5) wallpaperClicks = BaseActivity.interstitialSlide / 2;
                    else wallpaperClicks = BaseActivity.interstitialSlide * 3 / 4;
                } else {
                    // An interstitialClick of 6 rewinds to 4 (6*3/4), so two more category taps
                    // reach the threshold. An interstitialClick of 3 rewinds to 1.
                    if (BaseActivity.interstitialClick < 5) categoryClicks = BaseActivity.interstitialClick / 2;
                    else categoryClicks = BaseActivity.interstitialClick * 3 / 4;
                }
                // Cleared so StartApp is not tried again until AdMob reports another failure.
                interstitialFailed = false;
            }
        });
        // Starts a new AdMob request while StartApp loads, so the next tap over the threshold may
        // use AdMob.
        requestInterstitial();
    }
}
