/*
 * Binds each picture model to a grid cell, loading its file path into the thumbnail with Picasso,
 * scaled to fill the cell. A mark appears wherever the selection list holds true. Taps and long
 * presses go to a single listener along with the cell's adapter position, and the caller owns both
 * lists and decides what a click does.
 */
package com.vellerex.intrudercatcher.ui.main.detail_view.picture_detail.adpater;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.common_interface.OnItemClickListener;
import com.vellerex.intrudercatcher.ui.main.detail_view.picture_detail.model.PicturesViewModel;

import java.util.ArrayList;

// Grid of the hidden pictures of one folder; the mark shows the shared selection flags.
public class PicturesViewAdapter extends RecyclerView.Adapter<PicturesViewAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<PicturesViewModel> pictures;
    /**
     * Indexed in step with pictures, so it needs at least one entry per picture or binding throws
     * for the missing positions. Changes the caller makes appear once the affected items are bound
     * again.
     */
    private ArrayList<Boolean> selected;
    private OnItemClickListener onItemClickListener;

    public PicturesViewAdapter(Activity activity, ArrayList<PicturesViewModel> pictures, String dirPhotos,
                               ArrayList<Boolean> selected) {
        this.activity = activity;
        this.pictures = pictures;
        this.selected = selected;
    }

    /**
     * Must be set before any cell is tapped, because the holders call it without a null check.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.pictures_item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // fit waits for the cell's measured size, and centerCrop fills the cell and crops the
        // overflow, so thumbnails keep their aspect ratio.
        Picasso.with(activity).load(pictures.get(position).getFile_path()).fit().centerCrop().into(holder.im_thumb);
        holder.im_mark.setVisibility(selected.get(position) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView im_thumb, im_mark;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            im_thumb = itemView.findViewById(R.id.im_thumb);
            im_mark = itemView.findViewById(R.id.im_mark);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the list is being
            // updated; the listener receives that value unchanged.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            onItemClickListener.onItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so it is not also reported as a tap.
            return true;
        }
    }
}
