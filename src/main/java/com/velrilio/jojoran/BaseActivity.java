/*
 * Holds app-wide values as mutable static fields that live for the whole process rather than for
 * one activity: the grid span count used by both wallpaper fragments, several counters and flags,
 * the current selection strings, and the remote and web URLs.
 */
package com.velrilio.jojoran;

import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

public abstract class BaseActivity extends AppCompatActivity{
    public static int spanCount = 3;
    public static String contactEmail = "contact@mail.example";
    public static boolean reloadNeeded = false;
    public static int interstitialClick = 5;
    public static int defaultCount = 7;
    public static String selectedTitle = "";
    public static String selectedTag = "";
    public static String selectedUrl = "";
    public static String selectedName = "";
    public static boolean randomOrder = false;
    /**
     * Decoded from Base64 once, when the class loads.
     */
    public static String remoteConfigUrl = new String(Base64.decode("aHR0cHM6Ly9taW5pbWFsaXN4cnVtYWguY29tL2pzb24vcHJvbW90ZS5qc29u", Base64.DEFAULT));
    public static int interstitialSlide = 7;
    public static String privacyPolicyUrl = "http://apps.example/p/privacy-policy.html";
    public static String developerPageUrl = "https://play.google.com/store/apps/developer?id=Sample+Apps";
    public static String remoteListUrl = new String(Base64.decode("aHR0cHM6Ly9taW5pbWFsaXN4cnVtYWguY29tL2pzb24vbWxuZXcuanNvbg==", Base64.DEFAULT));
    /**
     * Must stay below remoteListUrl, because static fields initialize in order. It copies that
     * value once, so a later change to remoteListUrl does not reach it. WallpaperListFragment
     * downloads from this field.
     */
    public static String wallpaperListUrl = "" + remoteListUrl;

}
