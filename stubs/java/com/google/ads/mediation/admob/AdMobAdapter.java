// Stand-in for the Mobile Ads SDK, which this support-library app can't use: the AdMob adapter
// class, named only as the key for a request's extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
