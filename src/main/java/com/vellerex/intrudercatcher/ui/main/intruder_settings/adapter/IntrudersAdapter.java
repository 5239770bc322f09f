/*
 * Binds IntrudersModel rows: the date and app name as text, and the photo file from the saved
 * path's IntrudersPhotos folder, loaded by Picasso at 200 by 200 pixels and center-cropped. Taps
 * go to the listener set through setOnItemClickListener, with the holder's current position. That
 * listener must be set before a row can be tapped.
 */
package com.vellerex.intrudercatcher.ui.main.intruder_settings.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.common_interface.OnItemClickListener;
import com.vellerex.intrudercatcher.ui.main.intruder_settings.model.IntrudersModel;
import com.vellerex.intrudercatcher.utils.CommonClass;

import java.io.File;
import java.util.ArrayList;

// Rows of intruder photos: thumbnail, date and app; a tap goes to the listener.
public class IntrudersAdapter extends RecyclerView.Adapter<IntrudersAdapter.ViewHolder> {
    private Activity activity;
    /**
     * Held by reference; the owner sorts or changes it and then notifies the adapter.
     */
    private ArrayList<IntrudersModel> list;
    private OnItemClickListener listener;

    public IntrudersAdapter(Activity activity, ArrayList<IntrudersModel> list) {
        this.activity = activity;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_intruders, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        IntrudersModel model = list.get(position);
        holder.tv_date.setText(model.getDate());
        holder.tv_app_name.setText(model.getApp_name());
        // getPhotoPath holds only the file name, so "a.jpg" resolves to the saved path, then
        // IntrudersPhotos, then a.jpg.
        File photo = new File(CommonClass.getSavedPath(activity) + File.separator + "IntrudersPhotos" + File.separator + model.getPhotoPath());
        Picasso.with(activity).load(photo).resize(200, 200).centerCrop().into(holder.im_photo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, so it stays right
                // after rows are inserted or removed; it is NO_POSITION while the row is being
                // removed.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView im_photo;
        TextView tv_date, tv_app_name;

        ViewHolder(View v) {
            super(v);
            im_photo = v.findViewById(R.id.im_photo);
            tv_date = v.findViewById(R.id.tv_date);
            tv_app_name = v.findViewById(R.id.tv_app_name);
        }
    }
}
