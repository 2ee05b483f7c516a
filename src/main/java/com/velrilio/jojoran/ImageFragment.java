package com.velrilio.jojoran;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.d.a.c_2;
import com.d.a.g.g;

/**
 * Shows one image whose URL comes from the "imageURL" argument. Nothing is loaded when h() or j()
 * returns null.
 */
public class ImageFragment extends Fragment {
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        if (this.h() != null) {
            String myData = this.h().getString("imageURL");
            if(this.j() != null){

                // The image is loaded as a Bitmap into an anonymous target instead of straight
                // into the view. This lets the scale type be chosen only on success.
                c_2.b(j()).f().a(myData)
                        .a(new g().b(com.d.a.c.b.i.a))
                        .a(new com.d.a.g.a.f<Bitmap>(){
                            @Override
                            public void a(Bitmap resource, com.d.a.g.b.b<? super Bitmap> transition) {
                                // CENTER_CROP is applied only when a bitmap arrives. The error
                                // drawable keeps the layout's own scale type.
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setImageBitmap(resource);
                            }

                            @Override
                            public void c(Drawable placeholder) {
                                imageView.setImageResource(R.drawable.ic_error);
                            }

                        });
            }
        }

        return view;
    }
}
