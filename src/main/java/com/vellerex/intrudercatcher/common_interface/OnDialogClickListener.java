package com.vellerex.intrudercatcher.common_interface;

// Callback of the CommonClass dialogs: a code telling which choice was made.
public interface OnDialogClickListener {
    void onDialogClick(int position);
}
