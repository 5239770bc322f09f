/*
 * Binds a list of picture folder models to RecyclerView rows, each showing the folder's name and
 * its item count in parentheses. Taps and long presses on a row are passed to the listener with
 * the row's adapter position. Each row's folder icon is tinted with the theme colour from
 * preferences when its holder is created. The holder calls the listener without checking it, so
 * setOnItemClickListener must be called before the user can touch a row.
 */
package com.vellerex.intrudercatcher.ui.main.picture.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.common_interface.OnItemClickListener;
import com.vellerex.intrudercatcher.ui.main.picture.model.PicturesModel;

import java.util.ArrayList;

public class PicturesAdapter extends RecyclerView.Adapter<PicturesAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference, so edits the caller makes to this list appear only after the adapter is
     * notified of them.
     */
    ArrayList<PicturesModel> arrayListFolderList;
    private OnItemClickListener onItemClickListener;

    public PicturesAdapter(Context context, ArrayList<PicturesModel> arrayListFolderList) {
        this.context = context;
        this.arrayListFolderList = arrayListFolderList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; passing parent
        // still applies its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_pictures, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        PicturesModel picturesModel = arrayListFolderList.get(position);

        holder.tv_folder_name.setText(picturesModel.getFolder_name());
        // A model whose size is 12 shows "(12)".
        holder.tv_count.setText("(" + picturesModel.getSize() + ")");
    }

    @Override
    public int getItemCount() {
        // The row count follows the list, so an empty list shows no rows.
        return arrayListFolderList.size();
    }

    /**
     * Inner rather than static so the click handlers can reach the adapter's onItemClickListener
     * field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView tv_folder_name;
        public TextView tv_count;
        public ImageView im_folder;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            im_folder = itemView.findViewById(R.id.im_folder);
            // Drawable.setTint exists only from API 21, so on older devices the icon keeps its own
            // colour.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The "theme" preference holds a colour string, and "#EF5350" is used when none is
                // stored; Color.parseColor throws IllegalArgumentException if the stored text is
                // not a valid colour.
                im_folder.getDrawable().setTint(Color.parseColor(GlobalPreferManager.getString("theme", "#EF5350")));
            }

            tv_folder_name = itemView.findViewById(R.id.tv_folder_name);
            tv_count = itemView.findViewById(R.id.tv_count);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and the listener receives that value unchanged.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            onItemClickListener.onItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click is delivered after it.
            return true;
        }
    }
}
