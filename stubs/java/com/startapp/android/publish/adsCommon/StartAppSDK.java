// Stand-in for the StartApp SDK, which can't be had here: the static setup calls.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
        // Nothing to set up: no ad service is contacted.
    }

    public static void setUserConsent(Context context, String consentType, long timestamp,
            boolean enabled) {
        // Consent only matters to a real ad service.
    }
}
