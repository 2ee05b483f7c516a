// Stand-in for the StartApp SDK, which can't be had here: a full-screen ad that "shows" as a
// Toast, or reports no fill when noFill is set.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    // When true, StartAppAd and Banner loads report no fill. Set by nothing but a test's own
    // call; false by default.
    public static boolean noFill;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
        // There is no splash ad to disable.
    }

    public void loadAd(final AdEventListener listener) {
        final boolean fill = !noFill;
        // Reported later, as a real load answers asynchronously.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) listener.onReceiveAd(StartAppAd.this);
                else listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    public static void showAd(Context context) {
        Toast.makeText(context, "StartApp ad", Toast.LENGTH_SHORT).show();
    }
}
