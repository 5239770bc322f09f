package com.vellerex.intrudercatcher.common_interface;

// Callback of the un-hide dialog: back to the original place or to the gallery folder.
public interface OnDialogUnHideClickListener {
    void onOriginalPathClick(String originalPath);

    void onGalleryPathClick(String galleryPath);
}
