/*
 * Binds file paths to grid cells, making a thumbnail per cell and showing a mark when the flag at
 * the same index is true. For videos, ThumbnailUtils decodes a frame during the bind itself, while
 * Picasso loads images scaled and cropped to the cell. The lists are held by reference, so the
 * owner changes them and notifies the adapter to refresh.
 */
package com.vellerex.intrudercatcher.ui.main.gallery.adapter;

import android.app.Activity;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.vellerex.intrudercatcher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Grid of one bucket's media ("image" or "video"); clicks are handled by the fragment, the mark
// follows the shared selection flags.
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
    private String type;
    private List<String> paths;
    /**
     * Parallel to paths: entry i must exist for every path i, since onBindViewHolder reads it by
     * the same position.
     */
    private ArrayList<Boolean> selected;
    private Activity activity;

    public MediaAdapter(String type, List<String> paths, ArrayList<Boolean> selected, Activity activity) {
        this.type = type;
        this.paths = paths;
        this.selected = selected;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.pictures_item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the exact string "video" takes this branch; any other type is loaded as an image.
        if (type.equals("video")) {
            holder.im_thumb.setImageBitmap(ThumbnailUtils.createVideoThumbnail(paths.get(position),
                    MediaStore.Images.Thumbnails.MINI_KIND));
        } else {
            Picasso.with(activity).load(new File(paths.get(position))).fit().centerCrop().into(holder.im_thumb);
        }
        // Set on every bind because recycled holders keep the previous cell's mark visibility.
        holder.im_mark.setVisibility(selected.get(position) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView im_thumb, im_mark;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            im_thumb = itemView.findViewById(R.id.im_thumb);
            im_mark = itemView.findViewById(R.id.im_mark);
        }
    }
}
