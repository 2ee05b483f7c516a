// Stand-in for the StartApp SDK, which can't be had here: the ad handed to listeners.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
