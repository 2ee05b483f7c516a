// Stand-in for the Mobile Ads SDK, which this support-library app can't use: a banner view that
// fills with a plain "Ad" placeholder, or reports no fill when MobileAds.noFill is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // The unit id only names a real ad slot; the placeholder needs none.
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        // A real banner is as wide as its size asks, whatever its container wraps
        setMinimumWidth(px(adSize.width));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which throws IllegalStateException if loadAd runs before the ad size and ad
     * unit id are set, this stub loads anyway and falls back to a 50 dp height.
     */
    public void loadAd(AdRequest request) {
        final boolean fill = !MobileAds.noFill;
        // Posted, because the app sets the listener only after calling loadAd.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    removeAllViews();
                    addView(placeholder(), new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, px(adSize != null ? adSize.height : 50)));
                    if (listener != null) listener.onAdLoaded();
                } else if (listener != null) {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }

    private TextView placeholder() {
        TextView text = new TextView(getContext());
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.LTGRAY);
        text.setTextColor(Color.DKGRAY);
        return text;
    }

    private int px(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
