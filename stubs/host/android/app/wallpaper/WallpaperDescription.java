// Stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
// method signatures: SDK 35's android-all lacks it, so WallpaperManager could not load in the host.
package android.app.wallpaper;

/**
 * No members here, unlike Android's class of that name.
 */
public final class WallpaperDescription {
}
