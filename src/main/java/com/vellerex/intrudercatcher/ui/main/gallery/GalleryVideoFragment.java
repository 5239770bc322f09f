package com.vellerex.intrudercatcher.ui.main.gallery;

import android.net.Uri;
import android.provider.MediaStore;

import com.vellerex.intrudercatcher.utils.ConstantString;

// The video buckets of the media store with their counts; a tap opens the bucket's grid.
public class GalleryVideoFragment extends GalleryImageFragment {

    public static GalleryVideoFragment newInstance(String directory, String directoryName) {
        return withArgs(new GalleryVideoFragment(), directory, directoryName);
    }

    @Override
    protected Uri getMediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getType() {
        return ConstantString.VIDEOS;
    }
}
