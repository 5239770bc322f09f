/*
 * Lists media-store buckets for one media kind and opens the chosen bucket in
 * GalleryDetailFragment. The kind comes from two hooks, getMediaUri and getType; a subclass such
 * as GalleryVideoFragment overrides them and reuses the query, counting and click logic. The
 * target directory and its display name travel in the arguments set by withArgs and are passed
 * unchanged to the detail fragment. The hosting activity must implement
 * OnFragmentInteractionListener, since the title and navigation go through it.
 */
package com.vellerex.intrudercatcher.ui.main.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.common_interface.OnFragmentInteractionListener;
import com.vellerex.intrudercatcher.common_interface.OnItemClickListener;
import com.vellerex.intrudercatcher.ui.main.BaseFragment;
import com.vellerex.intrudercatcher.ui.main.picture.adapter.PicturesAdapter;
import com.vellerex.intrudercatcher.ui.main.picture.model.PicturesModel;
import com.vellerex.intrudercatcher.utils.ConstantString;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// The image buckets of the media store with their counts; a tap opens the bucket's grid.
public class GalleryImageFragment extends BaseFragment implements OnItemClickListener {
    /**
     * Rows shown by the adapter, in the same order as the counts map; onItemClick reads the tapped
     * bucket name from here by position.
     */
    private ArrayList<PicturesModel> buckets = new ArrayList<>();
    private String directory, directoryName;

    public static GalleryImageFragment newInstance(String directory, String directoryName) {
        return withArgs(new GalleryImageFragment(), directory, directoryName);
    }

    /**
     * Generic so each subclass's newInstance gets its own type back, with the same two arguments
     * packed.
     */
    static <T extends GalleryImageFragment> T withArgs(T fragment, String directory, String directoryName) {
        Bundle args = new Bundle();
        args.putString(ConstantString.DIRECTORY, directory);
        args.putString(ConstantString.DIRECTORY_NAME, directoryName);
        fragment.setArguments(args);
        return fragment;
    }

    protected Uri getMediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    protected String getType() {
        return ConstantString.IMAGES;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_detail, container, false);
        // Reads the arguments that withArgs stored; a fragment built without them has no bundle
        // here.
        directory = getArguments().getString(ConstantString.DIRECTORY);
        directoryName = getArguments().getString(ConstantString.DIRECTORY_NAME);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        // After the super call the title is set on every resume, so it returns to the directory
        // name when coming back from the detail fragment.
        super.onResume();
        ((OnFragmentInteractionListener) getActivity()).changeToolBarTitle(directoryName);
    }

    @Override
    protected void initViews(View view) {
        // Bucket name -> number of its files that still exist, newest bucket first.
        Map<String, Integer> counts = new LinkedHashMap<>();
        // Column 0 is the file path and column 1 the bucket name; sorting newest first makes each
        // bucket's first appearance, and so its map position, follow its newest file.
        Cursor cursor = getActivity().getContentResolver().query(getMediaUri(),
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucket = cursor.getString(1);
                // Rows without a bucket name, or whose file is gone from disk, are not counted;
                // newest-first rows Camera, Screenshots, Camera with all files present give Camera
                // 2, then Screenshots 1.
                if (bucket != null && new File(cursor.getString(0)).exists()) {
                    counts.put(bucket, counts.containsKey(bucket) ? counts.get(bucket) + 1 : 1);
                }
            }
            cursor.close();
        }
        // Cleared so a repeated initViews call rebuilds the list instead of appending to it.
        buckets.clear();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            buckets.add(new PicturesModel(e.getKey(), e.getValue()));
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        PicturesAdapter adapter = new PicturesAdapter(getActivity(), buckets);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens the bucket by name with this fragment's media type and passes the directory arguments
     * along for the detail screen.
     */
    @Override
    public void onItemClick(View view, int position) {
        ((OnFragmentInteractionListener) getActivity()).replaceFragment(GalleryDetailFragment.newInstance(
                buckets.get(position).getFolder_name(), getType(), directory, directoryName));
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
