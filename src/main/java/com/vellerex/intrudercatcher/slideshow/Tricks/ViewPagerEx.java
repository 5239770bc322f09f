/*
 * A ViewPager subclass whose nested listener type only extends ViewPager's own, so a listener
 * written for either type fits.
 */
package com.vellerex.intrudercatcher.slideshow.Tricks;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

// The pager inside SliderLayout.
public class ViewPagerEx extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }
}
