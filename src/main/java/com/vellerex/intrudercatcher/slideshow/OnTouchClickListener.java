package com.vellerex.intrudercatcher.slideshow;

// Implemented by the screen that hosts a SliderLayout: told when the slider is touched.
public interface OnTouchClickListener {
    void onTouchClickListener();
}
