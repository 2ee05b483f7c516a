package com.velrilio.jojoran;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows one image whose URL comes from the "imageURL" argument. Nothing is loaded when getArguments() or getContext()
 * returns null.
 */
public class ImageFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        if (this.getArguments() != null) {
            String imageUrl = this.getArguments().getString("imageURL");
            if(this.getContext() != null){

                // The image is loaded as a Bitmap into an anonymous target instead of straight
                // into the view. This lets the scale type be chosen only on success.
                // Bound to this fragment, so the request stops with it, not with the activity.
                Glide.with(this).asBitmap().load(imageUrl)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(new SimpleTarget<Bitmap>(){
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // CENTER_CROP is applied only when a bitmap arrives. The error
                                // drawable keeps the layout's own scale type.
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                imageView.setImageResource(R.drawable.ic_error);
                            }

                        });
            }
        }

        return view;
    }
}
