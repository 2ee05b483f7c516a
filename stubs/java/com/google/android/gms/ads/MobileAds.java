// Stand-in for the Mobile Ads SDK, which this support-library app can't use: the static entry point.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    // When true, banner and interstitial loads report no fill (error 3). Set by nothing but a
    // test's own call; false by default.
    public static boolean noFill;

    public static void initialize(Context context, String appId) {
        // Nothing to set up: no ad service is contacted.
    }
}
