/*
 * Loads the image named by the intent's "WallpaperURL" extra into a full-screen ImageView with
 * Glide and zooms it with a pinch. The scale detector multiplies a running factor kept in a field
 * and applies it to both axes of the view, and the activity hands every touch it receives to that
 * detector.
 */
package com.velrilio.jojoran;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows the image at the "WallpaperURL" extra full screen; a pinch zooms it.
 */
public class WallpaperFullScreen extends AppCompatActivity {
    private ImageView imageView;
    private ScaleGestureDetector scaleDetector;
    /**
     * Running zoom factor, where 1 is the view's laid-out size; each gesture step multiplies it.
     */
    private float scale = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_full_screen);

        imageView = findViewById(R.id.fullImage);
        // Glide shows ic_loading while the image is fetched and ic_error if the load fails.
        Glide.with(this).load(getIntent().getStringExtra("WallpaperURL"))
                .apply(new RequestOptions().placeholder(R.drawable.ic_loading).error(R.drawable.ic_error))
                .into(imageView);

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Example: at scale 4 a step factor of 1.5 gives 6, which is cut to 5; at scale 1.2 a
            // factor of 0.5 gives 0.6, which is raised to 1.
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Never smaller than the screen, at most five times larger
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 5f));
                // Scaling the view rather than the bitmap uses the view's pivot, which is its
                // centre unless set otherwise, so the zoom grows from the middle.
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every touch that reaches the activity, whether or not the detector
        // saw a scale gesture in it.
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
