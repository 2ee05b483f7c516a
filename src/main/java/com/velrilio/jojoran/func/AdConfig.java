/*
 * Plain holder for one ad entry's unit IDs, first-ad rating and click and swipe thresholds.
 */
package com.velrilio.jojoran.func;

/**
 * One entry of the catalogue's "AdMob" array.
 */
public class AdConfig {
    public String appId;
    public String bannerId;
    public String interstitialId;
    public String firstAdRating;
    public int interstitialClick;
    public int interstitialSlide;
}
