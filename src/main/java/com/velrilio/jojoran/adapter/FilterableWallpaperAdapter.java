/*
 * Shows wallpapers as a grid of thumbnails sized from the column count, and filters them by a
 * search string against name, category and tag. It keeps two lists: originalWallpapers is the full
 * set the filter always searches, and wallpapers is what is shown, swapped in by publishResults on
 * the UI thread. A tap opens WallpaperPreview with the shown list. When that list has 150 or more
 * entries, it passes a window of up to 149 entries around the tapped one instead. Each tap also
 * counts toward the ad threshold.
 */
package com.velrilio.jojoran.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrilio.jojoran.BaseActivity;
import com.velrilio.jojoran.MainActivity;
import com.velrilio.jojoran.R;
import com.velrilio.jojoran.WallpaperPreview;
import com.velrilio.jojoran.ads.AdHelper;
import com.velrilio.jojoran.func.Wallpaper;

import java.util.ArrayList;
import java.util.List;

public class FilterableWallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * This is the list that is shown and bound. It starts as the same object as originalWallpapers
     * and is replaced by each filter result.
     */
    private List<Wallpaper> wallpapers;
    private List<Wallpaper> originalWallpapers;
    private LayoutInflater inflater;
    private Context context;

    public FilterableWallpaperAdapter(Context context, List<Wallpaper> wallpapers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.wallpapers = wallpapers;
        this.originalWallpapers = wallpapers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_view_wallpaper, parent, false);

        // Cell width is the parent width split over BaseActivity.spanCount columns. With 1080 px
        // and 3 columns the width is 360, giving a 640 px height from the 16:9 ratio, while 2
        // columns give 540 wide and 810 tall.
        int i = parent.getMeasuredWidth() / BaseActivity.spanCount;
        int height;

        // Wider cells for few columns, portrait ratio otherwise
        if (BaseActivity.spanCount < 3) height = i * 3 / 2;
        else height = i * 16 / 9;

        view.setMinimumHeight(height);
        // The thumb's layout params are changed so that the image, not just the cell, gets the
        // computed height.
        view.findViewById(R.id.wallpaperThumb).getLayoutParams().height = height;
        return new FavoriteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;

        // Request a smaller thumbnail version of the image
        String wallpaperUrl = wallpapers.get(position).url.replace("/s1600/", "/s320/").replace("/originals/", "/236x/");
        // For the host checked here, a URL whose last three characters are not jpg has everything
        // after its last dot replaced by jpg, so x/a.png becomes x/a.jpg.
        if(wallpaperUrl.toLowerCase().contains("pinimg.com")&&!wallpaperUrl.substring(wallpaperUrl.length()-3).equals("jpg"))
            wallpaperUrl = wallpaperUrl.substring(0, wallpaperUrl.lastIndexOf('.') + 1)+"jpg";

        Glide.with(context).load(wallpaperUrl)
                .apply(new RequestOptions().placeholder(R.drawable.ic_loading).error(R.drawable.ic_error).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(viewHolder.thumb);

        viewHolder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WallpaperPreview.class);
                // NEW_TASK lets startActivity work even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ArrayList<Wallpaper> newList = new ArrayList<>();
                int wallpaperPosition = 0;
                // A list under 150 items is passed whole, and the tapped index is passed
                // unchanged.
                if (wallpapers.size() < 150) {
                    for (int i = 0; i < wallpapers.size(); i++) {
                        newList.add(i, wallpapers.get(i));
                    }
                    intent.putParcelableArrayListExtra("dataWallpaperImportant", newList);
                    intent.putExtra("dataWallpaperImportantPosition", position);
                } else {
                    // Only pass the wallpapers around the clicked one
                    int j = 0;
                    for (int i = 0; i < wallpapers.size(); i++) {
                        // This is checked before the add, so wallpaperPosition equals the number
                        // of items kept before the tapped one, which is its index in newList.
                        if (i == position) wallpaperPosition = j;
                        // Keeps indices from position-74 to position+74, at most 149 items. For
                        // position 200 that is 126 to 274 and wallpaperPosition becomes 74; for
                        // position 10 it is 0 to 84 and wallpaperPosition stays 10.
                        if (i > (position - 75) && i < (position + 75)) {
                            newList.add(j, wallpapers.get(i));
                            j++;
                        }
                    }
                    intent.putParcelableArrayListExtra("dataWallpaperImportant", newList);
                    intent.putExtra("dataWallpaperImportantPosition", wallpaperPosition);
                }
                context.startActivity(intent);
                AdHelper.countCategoryClick(true, context);
            }
        });

        try {
            // Marks the holder when its URL is in MainActivity.favorites. Any exception here is
            // printed, and the flag keeps its previous value.
            if (MainActivity.favorites.contains(wallpapers.get(position).url)) viewHolder.favorite = true;
            else viewHolder.favorite = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String newString = charSequence.toString();
                // Local, so the shown list stays as it is until publishResults
                List<Wallpaper> wallpapers;
                if (newString.isEmpty()) {
                    // android.widget.Filter runs performFiltering on a worker thread. This
                    // assignment is to the local list; publishResults assigns the field, and
                    // notifies, on the UI thread.
                    wallpapers = originalWallpapers;
                } else {
                    List<Wallpaper> filteredList = new ArrayList<>();
                    for (Wallpaper wallpaper : originalWallpapers) {
                        // Matching is a case-insensitive substring search in name, category or
                        // tag, so the query ab matches the name Slab.
                        if (wallpaper.name.toLowerCase().contains(newString.toLowerCase()) ||
                            wallpaper.category.toLowerCase().contains(newString.toLowerCase()) ||
                            wallpaper.tag.toLowerCase().contains(newString.toLowerCase())) {
                            filteredList.add(wallpaper);
                        }
                    }
                    wallpapers = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = wallpapers;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This runs on the UI thread, so the shown list and the notify change together. An
                // empty query restores originalWallpapers itself.
                wallpapers = (ArrayList<Wallpaper>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder {

        boolean favorite = false;
        ImageView thumb;
        TextView title;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.wallpaperThumb);
            title = (TextView) itemView.findViewById(R.id.wallpaperTitle);
        }
    }
}
