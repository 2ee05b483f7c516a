// Stand-in for the Mobile Ads SDK, which this support-library app can't use: an ad request.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // Extras only tune a real ad server's choice; the stand-in has none to tune.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
