// Stand-in for the StartApp SDK, which can't be had here: a banner that loads at once and fills
// with a plain "Ad" placeholder, or reports no fill when StartAppAd.noFill is set.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;

public class Banner extends FrameLayout {

    public Banner(Context context, final BannerListener listener) {
        super(context);
        final boolean fill = !StartAppAd.noFill;
        // Posted, so the caller can add the banner to its layout before the result arrives.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    TextView text = new TextView(getContext());
                    text.setText("Ad");
                    text.setGravity(Gravity.CENTER);
                    // Pale orange, to tell it apart from the Mobile Ads placeholder.
                    text.setBackgroundColor(Color.rgb(255, 224, 178));
                    text.setTextColor(Color.DKGRAY);
                    int height = Math.round(50 * getResources().getDisplayMetrics().density);
                    addView(text, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height));
                    if (listener != null) listener.onReceiveAd(Banner.this);
                } else if (listener != null) {
                    listener.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }
}
