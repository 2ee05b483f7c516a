/*
 * Shows each category as a titled thumbnail in a RecyclerView and, on a tap, replaces the
 * activity's fragment container with a WallpaperListFragment for that category. The list given to
 * the constructor is held as is and read at bind and click time. Each tap also counts toward the
 * ad threshold in AdHelper.
 */
package com.velrilio.jojoran.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrilio.jojoran.R;
import com.velrilio.jojoran.WallpaperListFragment;
import com.velrilio.jojoran.ads.AdHelper;
import com.velrilio.jojoran.func.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Category> categories;
    private LayoutInflater inflater;
    /**
     * This must be an AppCompatActivity, because the click handler casts it to reach the support
     * fragment manager.
     */
    private Context context;

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cat_view_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        CategoryViewHolder viewHolder = (CategoryViewHolder)holder;
        int pos = holder.getAdapterPosition();

        viewHolder.title.setText(categories.get(pos).categoryName);

        // Glide shows ic_loading while fetching and ic_error if the load fails. It center-crops
        // the image into the thumb and caches both the source and the resized image on disk.
        Glide.with(context).load(categories.get(pos).imageUrl)
                .apply(new RequestOptions().placeholder(R.drawable.ic_loading).centerCrop().error(R.drawable.ic_error).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(viewHolder.thumb);

        viewHolder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WallpaperListFragment wallpaperListFragment = new WallpaperListFragment();
                Bundle bundle = new Bundle();
                // The category name is passed under the key theCategory for the new fragment to
                // read.
                bundle.putString("theCategory", categories.get(position).categoryName);
                wallpaperListFragment.setArguments(bundle);

                // Replace the current screen with the wallpapers of this category
                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, wallpaperListFragment, "wallpaperByCategoryNoExit")
                        .addToBackStack(null)
                        .commit();

                // The tap counts as a list click, so AdHelper may show an interstitial once its
                // category threshold is reached.
                AdHelper.countCategoryClick(true, context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView title;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The cat_view_item layout must hold views with the ids catImage and catTitle, or
            // these lookups return null and binding fails.
            thumb = (ImageView) itemView.findViewById(R.id.catImage);
            title = (TextView) itemView.findViewById(R.id.catTitle);
        }
    }
}
