/*
 * Shows a swipeable pager of the wallpapers passed in through the intent, with a floating menu to
 * favorite, save, share or set the current one, or open it full screen. onCreate builds one
 * ImageFragment per wallpaper and opens the pager at the given position. On every page change it
 * updates the static currentIndex, the favorite icon, the info text and fileExtension. Every
 * button handler reads wallpapers.get(currentIndex) and fileExtension, so those are updated before
 * any handler can run. Favorites live in MainActivity's shared collections and are written to
 * default SharedPreferences as JSON. Saving runs in a background task, while sharing and setting
 * write a copy to Downloads and hand out a Uri.
 */
package com.velrilio.jojoran;

import android.Manifest;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.velrilio.jojoran.adapter.WallpaperPagerAdapter;
import com.velrilio.jojoran.ads.AdHelper;
import com.velrilio.jojoran.func.Wallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class WallpaperPreview extends AppCompatActivity {


    private FloatingActionButton fabBack, fabSave, fabPreview, fabFavorite;
    private FloatingActionButton fabOptions, fabShare, fabSetImage;
    private TextView infoText;

    private LinearLayout layoutFabSave, layoutFabPinchZoom;
    private LinearLayout layoutFabShare, layoutFabFavorite, layoutFabInfoImage;

    /**
     * Static, so every instance shares it. A download task keeps the page that was last
     * selected.
     */
    private static int currentIndex = 0;
    final int initialPosition = 0;
    /**
     * True while the five option rows are shown. Only showFabMenu and hideFabMenu change it, and
     * both the options button and the back key read it.
     */
    private boolean optionsExpanded = false;

    /**
     * Set to true on each favorite toggle and not reset anywhere in this class; other code can
     * read it to learn that favorites changed.
     */
    public static boolean favoritesChanged = false;
    /**
     * Filled by loadFragments in the same order as wallpapers, so a pager position is also an
     * index into wallpapers.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<Wallpaper> wallpapers = new ArrayList<>();
    /**
     * An extension with its dot, such as ".png", derived from the current wallpaper's URL. It
     * names and selects the encoding of saved and shared files.
     */
    private String fileExtension;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 16 only the window flag is available. From 16 on, the layout is drawn behind
        // the system bars while keeping stable insets.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_wallpaper_preview);

        // The list and the start position come from the launching intent. The list must be
        // non-empty and the position in range, because wallpapers.get(currentIndex) is called
        // below without a check.
        wallpapers = this.getIntent().getParcelableArrayListExtra("dataWallpaperImportant");
        currentIndex = this.getIntent().getIntExtra("dataWallpaperImportantPosition", 0);
        // Must run before the adapter is created, since the adapter receives the filled fragments
        // list.
        loadFragments();

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new WallpaperPagerAdapter(getSupportFragmentManager(), fragments));
        // The pager and wallpapers share order, so this opens on the wallpaper at currentIndex.
        // The listener is added after this call, so the initial position raises no onPageSelected.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) {
                // currentIndex moves first, so the icon, info text, extension and all later button
                // clicks refer to the newly selected page.
                currentIndex = position;
                if (MainActivity.favorites.contains(wallpapers.get(currentIndex).url)) {
                    fabFavorite.setImageResource(R.drawable.ic_favorite_true);
                } else {
                    fabFavorite.setImageResource(R.drawable.ic_favorite_false);
                }
                infoText.setText(wallpapers.get(currentIndex).getInfo());
                updateFileExtension();
                // Each page change is reported to AdHelper as a wallpaper click.
                AdHelper.countWallpaperClick(true, getApplicationContext());
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        RelativeLayout relativeLayout = findViewById(R.id.unitAds);
        AdHelper.loadBanner(this, relativeLayout);

        // These lookups come after the listener is attached. That still works because the listener
        // only touches the views once a page changes, by which time they are set.
        fabSetImage = findViewById(R.id.fabSetImage);
        fabOptions = findViewById(R.id.fabOptions);
        fabBack = findViewById(R.id.fabBack);
        fabPreview = findViewById(R.id.fabPreview);
        fabFavorite = findViewById(R.id.fabFavorite);
        fabSave = findViewById(R.id.fabSave);
        fabShare = findViewById(R.id.fabShare);
        infoText = findViewById(R.id.cvtInfoImage);

        layoutFabPinchZoom = findViewById(R.id.layoutFabPinchZoom);
        layoutFabSave = findViewById(R.id.layoutFabSave);
        layoutFabShare = findViewById(R.id.layoutFabShare);
        layoutFabInfoImage = findViewById(R.id.layoutFabInfoImage);
        layoutFabFavorite = findViewById(R.id.layoutFabFavorite);

        fabOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsExpanded) {
                    hideFabMenu();
                } else {
                    showFabMenu();
                }
            }
        });

        // Starts collapsed, so the option rows are hidden and optionsExpanded matches them.
        hideFabMenu();


        // Sets the icon for the starting page, since no page-change event fires for it.
        if (MainActivity.favorites.contains(wallpapers.get(currentIndex).url)) {
            fabFavorite.setImageResource(R.drawable.ic_favorite_true);
        } else {
            fabFavorite.setImageResource(R.drawable.ic_favorite_false);
        }


        // For the starting page; the page listener keeps it up to date after a swipe.
        updateFileExtension();

        bindPreviewButton();
        bindSetImageButton();
        bindShareButton();
        bindFavoriteButton();
        bindSaveButton();
        bindBackButton();


        infoText.setText(wallpapers.get(currentIndex).getInfo());
    }

    /**
     * Gives each ImageFragment the wallpaper URL as its "imageURL" argument. An empty list leaves
     * the pager with no pages.
     */
    private void loadFragments() {
        for (int i = 0; i < wallpapers.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("imageURL", wallpapers.get(i).url);
            Fragment fragment = new ImageFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first collapses an open menu; only a second press leaves the activity.
        if (optionsExpanded) {
            hideFabMenu();
        } else {
            super.onBackPressed();
        }
    }

    private void bindBackButton() {
        fabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass directly, so this button leaves at once even with the menu
                // open, unlike the back key.
                WallpaperPreview.super.onBackPressed();
            }
        });
    }

    private void bindFavoriteButton() {
        fabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by URL. favorites holds URLs while wallpaperCache holds Wallpaper
                // objects, so both are changed together in each branch.
                if (MainActivity.favorites.contains(wallpapers.get(currentIndex).url)) {
                    fabFavorite.setImageResource(R.drawable.ic_favorite_false);

                    MainActivity.favorites.remove(wallpapers.get(currentIndex).url);
                    MainActivity.wallpaperCache.remove(wallpapers.get(currentIndex));

                } else {
                    fabFavorite.setImageResource(R.drawable.ic_favorite_true);

                    MainActivity.favorites.add(wallpapers.get(currentIndex).url);
                    MainActivity.wallpaperCache.add(wallpapers.get(currentIndex));
                }

                // On every toggle the whole favorites collection is serialized with Gson and
                // stored under "favorites". apply writes asynchronously and does not block the
                // click.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor = preferences.edit();
                String jsonFavorites = new Gson().toJson(MainActivity.favorites);
                editor.putString("favorites", jsonFavorites);
                editor.apply();

                favoritesChanged = true;
            }
        });
    }

    private void bindPreviewButton() {
        fabPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WallpaperPreview.this, WallpaperFullScreen.class);
                // Passes getFullImageUrl() rather than the url field that the other actions load.
                intent.putExtra("WallpaperURL", wallpapers.get(currentIndex).getFullImageUrl());
                startActivity(intent);

                AdHelper.countCategoryClick(true, getApplicationContext());
            }
        });
    }

    private void bindSaveButton() {
        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission no download starts. checkStoragePermission asks for it, and
                // onRequestPermissionsResult clicks this button again once it is granted.
                if(checkStoragePermission()){
                    Toast.makeText(getApplicationContext(), "Downloading...", Toast.LENGTH_LONG).show();
                    new ImageDownloadTask(WallpaperPreview.this).execute();
                }

                // Counted whether or not a download started.
                AdHelper.countCategoryClick(true, getApplicationContext());
            }
        });
    }
    private void updateFileExtension() {
        // the last three characters of the URL decide the file type
        String format = wallpapers.get(currentIndex).url.toLowerCase().substring(wallpapers.get(currentIndex).url.length() - 3);
        // For a URL ending "IMAGE.JPEG" the lowercased last three characters are "peg", giving
        // ".jpeg". A URL ending ".webp" gives "ebp" and falls to the default.
        switch (format) {
            case "png":
                fileExtension = ".png";
                break;
            case "jpg":
                fileExtension = ".jpg";
                break;
            case "peg":
                fileExtension = ".jpeg";
                break;
            case "gif":
                fileExtension = ".gif";
                break;
            default:
                // unknown formats are treated as .jpg
                fileExtension = ".jpg";
                break;
        }
    }

    /**
     * Uses INVISIBLE, so the rows keep their layout space, and restores the options icon.
     */
    private void hideFabMenu() {
        layoutFabSave.setVisibility(View.INVISIBLE);
        layoutFabInfoImage.setVisibility(View.INVISIBLE);
        layoutFabShare.setVisibility(View.INVISIBLE);
        layoutFabFavorite.setVisibility(View.INVISIBLE);
        layoutFabPinchZoom.setVisibility(View.INVISIBLE);

        fabOptions.setImageResource(R.drawable.ic_fab_options);

        optionsExpanded = false;
    }

    /**
     * Mirrors hideFabMenu. Both must list the same five rows so that a toggle restores every one.
     */
    private void showFabMenu() {
        layoutFabSave.setVisibility(View.VISIBLE);
        layoutFabInfoImage.setVisibility(View.VISIBLE);
        layoutFabShare.setVisibility(View.VISIBLE);
        layoutFabFavorite.setVisibility(View.VISIBLE);
        layoutFabPinchZoom.setVisibility(View.VISIBLE);

        fabOptions.setImageResource(R.drawable.ic_fab_close);

        optionsExpanded = true;
    }

    /**
     * Returns true only when writing is already allowed or the device is below API 23, where
     * permissions are granted at install. Otherwise it starts an asynchronous request and returns
     * false, and the answer arrives in onRequestPermissionsResult with request code 0.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                String explaination = getResources().getString(R.string.storage_explanation_1) + " " + getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.storage_explanation_2);
                // OK sends the permission request; Cancel only closes the dialog, and nothing is
                // downloaded.
                AlertDialog.Builder builder = new AlertDialog.Builder(WallpaperPreview.this);
                builder.setMessage(explaination)
                        .setTitle(R.string.storage_required_title)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(WallpaperPreview.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        0);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.create().show();
            } else {
                // Request permission
                ActivityCompat.requestPermissions(WallpaperPreview.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
            return false;
        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] grantresults) {
        // Code 0 is the one both request paths use, so other codes are ignored.
        if (requestcode == 0) {
            if (grantresults.length > 0 && grantresults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(WallpaperPreview.this, R.string.received_permission, Toast.LENGTH_SHORT).show();
                // Clicks Save again so the download the user asked for starts, now that the check
                // passes.
                fabSave.performClick();
            } else {
                Toast.makeText(WallpaperPreview.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the current wallpaper and writes it under Pictures/<app_name>/. It takes the
     * wallpaper and its type when it is created, and holds only the application context, so a swipe
     * does not change what it saves and a running task neither keeps nor needs the activity.
     */
    private static class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {

        private final Context appContext;
        private final Wallpaper wallpaper;
        private final String fileExtension;

        /**
         * Must be built on the UI thread before execute, while currentIndex and fileExtension
         * still describe the page that was clicked.
         */
        ImageDownloadTask(WallpaperPreview context) {
            appContext = context.getApplicationContext();
            wallpaper = context.wallpapers.get(currentIndex);
            fileExtension = context.fileExtension;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // get() blocks this background thread until Glide delivers the bitmap. A failed
                // load surfaces as ExecutionException and ends in null.
                Bitmap bitmap = Glide.with(appContext)
                        .asBitmap()
                        .load(wallpaper.url)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .submit()
                        .get();
                // A folder fragment, not a file name: "/Pictures/<app_name>/".
                String imageFileName = "/Pictures/" + appContext.getResources().getString(R.string.app_name) + "/";
                // For example, name "Sky", tag "blue" and ".png" give <external
                // storage>/Pictures/<app_name>/Sky blue.png.
                String path = Environment.getExternalStorageDirectory() + imageFileName + wallpaper.name + " " + wallpaper.tag + fileExtension;
                File directory = new File(Environment.getExternalStorageDirectory() + imageFileName);

                // Starts true so an existing folder counts as ready; mkdirs is tried only when the
                // folder is missing.
                boolean created = true;
                if (!directory.exists()) {
                    created = directory.mkdirs();
                }
                if (created) {
                    File file = new File(path);
                    try {
                        // Name and tag go straight into the path, so the canonical path must lie
                        // under the folder. A name with "../" that leaves it returns null and
                        // shows failure.
                        if (!isInsideDirectory(directory, file)) {
                            return null;
                        }
                        FileOutputStream fostream = new FileOutputStream(file);

                        // Only .png is written as PNG. .jpg, .jpeg, .gif and anything else are
                        // encoded as JPEG at quality 100, whatever the extension says.
                        switch (fileExtension) {
                            case ".png":
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fostream);
                                break;
                            case ".jpeg":
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fostream);
                                break;
                            case ".jpg":
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fostream);
                                break;
                            case ".gif":
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fostream);
                                break;
                            default:
                                // the default one is .jpg, if this is the case then the image format is probably not supported but we'll just try anyways, this line works for that too
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fostream);
                        }

                        // Closed before file.length() is read below, so the size passed on counts
                        // every written byte.
                        fostream.close();


                        // Registers the written file with DownloadManager so it appears in the
                        // system downloads list. A null service is skipped without error.
                        DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        if (downloadManager != null) {
                            downloadManager.addCompletedDownload(wallpaper.name, "By" + wallpaper.category, true, "image/*", path, file.length(), true);
                        }


                    } catch (Exception e) {
                        // Any failure in the check, write or registration yields null, which is
                        // shown as a failed download.
                        e.printStackTrace();
                        return null;
                    }
                }
                // Nothing was saved when the folder could not be made
                return created ? bitmap : null;
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread, where a Toast can be shown.
            showDownloadResult(bitmap);
        }

        private static boolean isInsideDirectory(File directory, File file) throws IOException {
            // The trailing separator stops a sibling such as "<app_name>2" passing as inside
            // "<app_name>". Both paths are canonical, so "." and ".." segments are resolved before
            // the comparison.
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }

        protected void showDownloadResult(Bitmap bitmap) {
            // A null bitmap means the save was rejected, the image could not be fetched or the
            // file could not be written.
            if (bitmap != null) {
                // Uses the application context, so the toast does not depend on the activity still
                // being open.
                Toast.makeText(appContext, "Download complete", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(appContext, "Download failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void bindSetImageButton() {
        fabSetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The bitmap is put in a throwaway ImageView only because saveBitmapToFile reads a
                // BitmapDrawable from a view.
                final ImageView imageView = new ImageView(getBaseContext());

                // Loads asynchronously; the callbacks run on the main thread after this click
                // handler has returned. The URL is chosen by currentIndex at click time.
                Glide.with(getApplicationContext()).asBitmap().load(wallpapers.get(currentIndex).url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(bitmap);

                        Uri uri = saveBitmapToFile(imageView);

                        if (uri != null) {
                            // API 24 and above hand the choice to WallpaperSetDialog. Older
                            // versions follow the "WallpaperSetBySystem" preference, which
                            // defaults to true.
                            if (Build.VERSION.SDK_INT >= 24) {
                                WallpaperSetDialog wsd = new WallpaperSetDialog(WallpaperPreview.this, bitmap, uri, view, fileExtension);
                                wsd.show(getFragmentManager(), "wallselectdialog");
                            } else {
                                Boolean setBySystem = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("WallpaperSetBySystem", true);

                                if (setBySystem) {
                                    try {
                                        // ACTION_ATTACH_DATA opens the system "Set as" choice.
                                        // Every matching activity is granted read and write access
                                        // to the Uri before the chooser opens.
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.setDataAndType(uri, "image/*");
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        intent.putExtra("justWallpaper", "image/*");

                                        List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                        for (ResolveInfo resolveInfo : resInfoList) {
                                            String packageName = resolveInfo.activityInfo.packageName;
                                            getApplicationContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        }
                                        startActivity(Intent.createChooser(intent, "Set as"));
                                    } catch (Exception ex) {
                                        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    try {
                                        // With the preference off, the bitmap is set directly
                                        // through WallpaperManager without involving other apps.
                                        WallpaperManager wpm = WallpaperManager.getInstance(getApplicationContext());
                                        wpm.setBitmap(bitmap);
                                        Toast.makeText(getApplicationContext(), "Wallpaper has been set!", Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        // Nothing is saved or set when the image cannot be loaded.
                        Toast.makeText(getApplicationContext(), "Error... please try again", Toast.LENGTH_SHORT).show();
                    }
                });

                AdHelper.countCategoryClick(true, getApplicationContext());
            }
        });
    }

    private void bindShareButton() {
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ImageView imageView = new ImageView(getBaseContext());

                // Unlike set-image, this load neither reads nor stores Glide's memory cache.
                Glide.with(getApplicationContext()).asBitmap().load(wallpapers.get(currentIndex).url).apply(new RequestOptions().skipMemoryCache(true)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(bitmap);

                        shareImage(imageView);
                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        Toast.makeText(getApplicationContext(), "Error while trying to share", Toast.LENGTH_SHORT).show();
                    }
                });

                AdHelper.countCategoryClick(true, getApplicationContext());
            }
        });
    }

    private void shareImage(ImageView imageView) {
        // Unlike Save, this only checks the permission and never requests it. Without the
        // permission, a dialog explains how to grant it.
        if (hasStoragePermission()) {
            Uri uri = saveBitmapToFile(imageView);
            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setDataAndType(uri, "image/*");
                // ACTION_SEND receivers read the image from EXTRA_STREAM. Each matching activity
                // also gets an explicit grant on the Uri.
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            } else {
                Toast.makeText(this, "Error while trying to share", Toast.LENGTH_SHORT).show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.how_to_permission)
                    .setCancelable(false)
                    .setTitle(R.string.storage_required_title)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create().show();
        }

    }

    /**
     * Writes the view's bitmap to a new file in the public Downloads folder and returns a Uri for
     * it. Returns null when the view holds no BitmapDrawable, the folder cannot be made or the
     * write fails.
     */
    private Uri saveBitmapToFile(ImageView imageView) {
        File file;
        Uri uri = null;

        if (imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            file = new File(path);

            boolean created = true;
            if (!file.exists()) {
                created = file.mkdirs();
            }
            if (created) {
                try {
                    // createTempFile inserts its own generated part between prefix and suffix, so
                    // repeated calls never overwrite an earlier file. The suffix is the current
                    // fileExtension.
                    File image = File.createTempFile("share_image_" + System.currentTimeMillis(), fileExtension, file);
                    FileOutputStream fostream = new FileOutputStream(image);

                    // Only .png keeps PNG encoding; every other extension is written as JPEG.
                    if (fileExtension.equals(".png")) {
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fostream);
                    } else {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fostream);
                    }

                    fostream.flush();
                    fostream.close();
                    // Above API 23 a FileProvider content Uri is used, with authority
                    // "<package>.provider". The provider must be declared with that authority and
                    // a path covering Downloads. Older versions use a plain file Uri.
                    if (Build.VERSION.SDK_INT > 23) {
                        String provider = getApplicationContext().getPackageName() + ".provider";
                        uri = FileProvider.getUriForFile(this, provider, image);
                    } else {
                        uri = Uri.fromFile(image);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    uri = null;
                }
            }
        }
        return uri;
    }

    private boolean hasStoragePermission() {
        // Checks only and never asks. Below API 23 the permission comes with installation, so the
        // method returns true.
        if (Build.VERSION.SDK_INT >= 23) {

            int permission = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }
        return true;
    }

}
