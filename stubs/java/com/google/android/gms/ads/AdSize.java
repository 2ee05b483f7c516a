// Stand-in for the Mobile Ads SDK, which this support-library app can't use: a banner size in dp.
package com.google.android.gms.ads;

public class AdSize {

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
