package com.vellerex.intrudercatcher.common_interface;

// Callback of the text-entry dialogs (email, website).
public interface OnDialogFolderNameClickListener {
    void onDialogClick(String folderName);
}
