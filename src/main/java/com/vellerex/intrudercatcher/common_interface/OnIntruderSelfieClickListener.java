package com.vellerex.intrudercatcher.common_interface;

// Buttons of the intruder-caught pop-up.
public interface OnIntruderSelfieClickListener {
    void onViewIntruderClick();

    void onBackClick();
}
