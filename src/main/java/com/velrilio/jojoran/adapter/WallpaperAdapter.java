/*
 * Shows a fixed list of wallpapers as a titled thumbnail grid sized from the column count, loading
 * a smaller image variant with Glide. A tap opens WallpaperPreview with the whole list. When the
 * list has 300 or more entries, it passes a window of up to 299 entries around the tapped one
 * instead. Each tap also counts toward the ad threshold in AdHelper.
 */
package com.velrilio.jojoran.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrilio.jojoran.BaseActivity;
import com.velrilio.jojoran.R;
import com.velrilio.jojoran.WallpaperPreview;
import com.velrilio.jojoran.ads.AdHelper;
import com.velrilio.jojoran.func.Wallpaper;

import java.util.ArrayList;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Wallpaper> wallpapers;
    private LayoutInflater inflater;
    private Context context;

    public WallpaperAdapter(Context context, List<Wallpaper> wallpapers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, so changes to it appear only after the owner notifies
        // this adapter.
        this.wallpapers = wallpapers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_view_wallpaper, parent, false);

        // With 720 px over 2 columns, a cell is 360 wide and 540 tall (3:2). With 4 columns it is
        // 180 wide and 320 tall (16:9).
        int i = parent.getMeasuredWidth() / BaseActivity.spanCount;
        int height;

        // Wider cells for few columns, portrait ratio otherwise
        if (BaseActivity.spanCount < 3) height = i * 3 / 2;
        else height = i * 16 / 9;

        view.setMinimumHeight(height);
        view.findViewById(R.id.wallpaperThumb).getLayoutParams().height = height;
        return new WallpaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;

        viewHolder.title.setText(wallpapers.get(position).name);

        // Request a smaller thumbnail version of the image
        String wallpaperUrl = wallpapers.get(position).url.replace("/s1600/", "/s320/").replace("/originals/", "/236x/");
        // For pinimg.com URLs, the extension becomes "jpg" unless the URL ends in "jpg". For
        // example, "a.png" becomes "a.jpg".
        if(wallpaperUrl.toLowerCase().contains("pinimg.com")&&!wallpaperUrl.substring(wallpaperUrl.length()-3).equals("jpg"))
            wallpaperUrl = wallpaperUrl.substring(0, wallpaperUrl.lastIndexOf('.') + 1)+"jpg";

        // This loads the rewritten URL, so the grid fetches the smaller variant while the preview
        // gets the original url in the passed list.
        Glide.with(context).load(wallpaperUrl)
                .apply(new RequestOptions().placeholder(R.drawable.ic_loading).error(R.drawable.ic_error).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(viewHolder.thumb);

        viewHolder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WallpaperPreview.class);
                // This flag is needed for startActivity when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ArrayList<Wallpaper> newList = new ArrayList<>();
                int wallpaperPosition = 0;
                // Below 300 items the whole list is copied, and the tapped index is passed
                // unchanged.
                if (wallpapers.size() < 300) {
                    for (int i = 0; i < wallpapers.size(); i++) {
                        newList.add(i, wallpapers.get(i));
                    }
                    intent.putParcelableArrayListExtra("dataWallpaperImportant", newList);
                    intent.putExtra("dataWallpaperImportantPosition", position);
                } else {
                    // Only pass the wallpapers around the clicked one
                    int j = 0;
                    for (int i = 0; i < wallpapers.size(); i++) {
                        // This is tested before the add, so it records the tapped item's index
                        // within newList.
                        if (i == position) wallpaperPosition = j;
                        // Keeps indices from position-149 to position+149. For position 500 in
                        // 1000 items that is 351 to 649, or 299 items, with wallpaperPosition 149.
                        if (i > (position - 150) && i < (position + 150)) {
                            newList.add(j, wallpapers.get(i));
                            j++;
                        }
                    }
                    intent.putParcelableArrayListExtra("dataWallpaperImportant", newList);
                    intent.putExtra("dataWallpaperImportantPosition", wallpaperPosition);
                }
                context.startActivity(intent);
                // The tap is counted as a category click, so it shares that counter and threshold
                // with category taps.
                AdHelper.countCategoryClick(true, context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    class WallpaperViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView title;

        /**
         * The item_view_wallpaper layout must hold wallpaperThumb and wallpaperTitle, and the
         * title is set on every bind.
         */
        private WallpaperViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.wallpaperThumb);
            title = (TextView) itemView.findViewById(R.id.wallpaperTitle);
        }
    }
}
