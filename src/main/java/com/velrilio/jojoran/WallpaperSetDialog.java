/*
 * Uses a bitmap supplied by the caller as a wallpaper, offering a list from the
 * set_wallpaper_options array. The click handler acts on positions 0, 1 and 2, which set the home
 * screen, the lock screen or both. All state arrives through the five-argument constructor; the
 * no-argument one leaves it empty, and onCreate dismisses such a dialog. Each choice posts its
 * work to the main looper, and the direct setters act only on Android N and later. Position 0 can
 * instead pass imageUri to a system chooser, depending on a stored preference.
 */
package com.velrilio.jojoran;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

/**
 * Suppresses the lint check on the non-default constructor. Values passed through it are lost when
 * the framework re-creates the dialog.
 */
@SuppressLint("ValidFragment")
public class WallpaperSetDialog extends DialogFragment {
    /**
     * context serves in place of the host activity for the builder, the toasts, the preferences
     * and the package manager.
     */
    Context context;
    Bitmap bitmap;
    Uri imageUri;
    /**
     * The success Snackbar of setBothWallpapers attaches to anchorView.
     */
    View anchorView;
    String fileExtension;

    public WallpaperSetDialog(Context context, Bitmap bm, Uri mUri, View mSnackAnchor, String fileExtension) {
        this.context = context;
        this.bitmap = bm;
        this.imageUri = mUri;
        this.anchorView = mSnackAnchor;
        this.fileExtension = fileExtension;
    }

    /** The framework re-creates a restored dialog through this one; it has no image then. */
    public WallpaperSetDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog re-created after a restart has nothing to set, so it closes; a tap reopens it.
        if (bitmap == null) dismiss();
    }

    /**
     * Below API level N nothing happens and no message is shown, since the overload taking a
     * which-flag starts at N. An IOException is shown as a toast with its message.
     */
    private void setWallpaperFlag(int flag, int messageId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The null crop hint uses the whole bitmap, true allows backup, and flag picks the
                // home screen (FLAG_SYSTEM) or the lock screen (FLAG_LOCK).
                WallpaperManager.getInstance(context)
                        .setBitmap(bitmap, null, true, flag);
                Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the home screen and then the lock screen in two calls, so if the lock call throws, the
     * home screen has already changed. Success shows a Snackbar on anchorView instead of a toast,
     * and like setWallpaperFlag, nothing happens below N.
     */
    private void setBothWallpapers(int messageId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                WallpaperManager.getInstance(context).setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                WallpaperManager.getInstance(context).setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                Snackbar.make(anchorView, messageId, Snackbar.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder= new AlertDialog.Builder(context);

        builder.setTitle(R.string.set_wallpaper)
                .setItems(R.array.set_wallpaper_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                // Posting runs the work on a later pass of the main thread, after
                                // this click callback has returned.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
                                        // A missing preference counts as true, so by default the
                                        // system chooser handles the image.
                                        Boolean systemSettings = Boolean.valueOf(p.getBoolean("WallpaperSetBySystem", true));
                                        if(systemSettings){
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.setDataAndType(imageUri, "image/*");
                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                intent.putExtra("justWallpaper", "image/*");

                                                // Besides the intent flags, each activity found for
                                                // this same intent gets an explicit read and write
                                                // grant on imageUri.
                                                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                                for (ResolveInfo resolveInfo : resInfoList) {
                                                    String packageName = resolveInfo.activityInfo.packageName;
                                                    context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                }
                                                startActivity(Intent.createChooser(intent, "Set as"));
                                            } catch (Exception e1) {
                                                // Any exception while preparing or starting the
                                                // chooser is shown as a toast with its message.
                                                Toast.makeText(context, e1.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // With the preference off, only the home screen is
                                            // set, through the same helper that position 1 uses
                                            // for the lock screen.
                                            setWallpaperFlag(WallpaperManager.FLAG_SYSTEM, R.string.home_set);
                                        }
                                    }
                                });
                                break;
                            case 1:
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setWallpaperFlag(WallpaperManager.FLAG_LOCK, R.string.lock_screen_set);
                                    }
                                });
                                break;
                            case 2:
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setBothWallpapers(R.string.both_set);
                                    }
                                });
                                break;
                        }
                    }
                });

        return builder.create();
    }
}
