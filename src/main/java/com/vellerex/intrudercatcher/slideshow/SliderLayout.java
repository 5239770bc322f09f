/*
 * Slideshow container. The constructor adds one full-size ViewPagerEx bound to an inline
 * PagerAdapter over mSliders, so addSlider and removeSliderAt change the list and then notify the
 * adapter. Auto-cycling posts mCycle on a main-thread Handler; each run advances one page and
 * reposts itself until stopAutoCycle or detaching from the window removes it. The preset
 * transformer is picked by name, and the nested Transition sets each page's rotation, scale,
 * pivot, translation and alpha from its offset.
 */
package com.vellerex.intrudercatcher.slideshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.slideshow.SliderTypes.BaseSliderView;
import com.vellerex.intrudercatcher.slideshow.Tricks.ViewPagerEx;

import java.util.ArrayList;

// Slideshow view: a ViewPagerEx over the added slides, auto-cycling at slide_show_duration ms
// with the chosen page transformer; a touch is reported to the context's OnTouchClickListener.
public class SliderLayout extends FrameLayout {

    /**
     * setPresetTransformer matches these names exactly, case included.
     */
    public enum Transformer {
        Default, Accordion, Background2Foreground, CubeIn, DepthPage, Fade, FlipHorizontal, FlipPage,
        Foreground2Background, RotateDown, RotateUp, Stack, Tablet, ZoomIn, ZoomOutSlide, ZoomOut
    }

    private final ViewPagerEx mPager;
    private final ArrayList<BaseSliderView> mSliders = new ArrayList<>();
    /**
     * The main looper runs the cycle on the UI thread, whichever thread created the view.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            moveNextPosition();
            // The duration is reread at each step, so a changed setting takes effect from the next
            // slide.
            mHandler.postDelayed(this, GlobalPreferManager.getInt("slide_show_duration", 4000));
        }
    };

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The slide's view is added and returned as the page key, which isViewFromObject
            // matches by identity.
            View v = mSliders.get(position).getView();
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so additions and removals show up instead of old views staying at old positions.
            return POSITION_NONE;
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPagerEx(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(mAdapter);
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
    }

    // Leaves the pager on the slide before the removed one (the last for the first), so that
    // moveNextPosition then shows the slide after it.
    public void removeSliderAt(int position) {
        // remove(int) throws IndexOutOfBoundsException for a position outside the list.
        mSliders.remove(position);
        mAdapter.notifyDataSetChanged();
        if (mSliders.size() > 0)
            mPager.setCurrentItem((position + mSliders.size() - 1) % mSliders.size(), false);
    }

    public int getCurrentPosition() {
        return mPager.getCurrentItem();
    }

    public void setCurrentPosition(int position) {
        if (position < 0 || position >= mSliders.size()) {
            throw new IllegalStateException("No slide at " + position);
        }
        mPager.setCurrentItem(position, false);
    }

    public void moveNextPosition(boolean smooth) {
        if (mSliders.size() > 0) {
            // This wraps around: on slide 3 of 4, (3+1)%4 = 0 goes back to the first. With no
            // slides it does nothing.
            mPager.setCurrentItem((getCurrentPosition() + 1) % mSliders.size(), smooth);
        }
    }

    public void moveNextPosition() {
        moveNextPosition(true);
    }

    public void movePrevPosition(boolean smooth) {
        // Unlike moveNextPosition, this does not wrap; on the first slide it asks for -1.
        mPager.setCurrentItem(getCurrentPosition() - 1, smooth);
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        mPager.addOnPageChangeListener(listener);
    }

    public void startAutoCycle() {
        // Any pending run is removed first, so repeated starts do not stack several cycles. The
        // first step waits a full duration.
        mHandler.removeCallbacks(mCycle);
        mHandler.postDelayed(mCycle, GlobalPreferManager.getInt("slide_show_duration", 4000));
    }

    public void stopAutoCycle() {
        mHandler.removeCallbacks(mCycle);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the handler from posting to a view no longer in a window.
        stopAutoCycle();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Fires once per gesture, on ACTION_DOWN, and only when the view's own Context implements
        // the interface. The super result is returned, so the pager still gets the swipe.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getContext() instanceof OnTouchClickListener) {
            ((OnTouchClickListener) getContext()).onTouchClickListener();
        }
        return super.onInterceptTouchEvent(ev);
    }

    // An unknown or empty name falls back to Default (no transformation).
    public void setPresetTransformer(String name) {
        Transformer t = Transformer.Default;
        for (Transformer each : Transformer.values()) {
            // A null or unmatched name leaves Default; the names are unique, so at most one
            // matches.
            if (each.name().equals(name)) t = each;
        }
        mPager.setPageTransformer(true, t == Transformer.Default ? null : new Transition(t));
    }

    // One transformer for all names; position runs from -1 (left page) through 0 to 1 (right page).
    private static class Transition implements ViewPager.PageTransformer {
        private final Transformer type;

        Transition(Transformer type) {
            this.type = type;
        }

        @Override
        public void transformPage(@NonNull View v, float p) {
            // a is the page's distance from centre, 0 when it fills the screen and 1 when it lies
            // a full page away.
            float a = Math.abs(p), w = v.getWidth();
            // No case handles Default, because setPresetTransformer never builds a Transition for
            // it.
            switch (type) {
                case Accordion:
                    // The left page shrinks toward its left edge and the right page toward its
                    // right edge; at p = 0.5 it is half width.
                    v.setPivotX(p < 0 ? 0 : w);
                    v.setScaleX(1 - a);
                    break;
                case Background2Foreground:
                    // Only the page on the right is scaled, to 0.75 at p = 0.5; the left page
                    // keeps full size.
                    scale(v, p > 0 ? 1 - p / 2 : 1);
                    break;
                case Foreground2Background:
                    scale(v, p < 0 ? 1 + p / 2 : 1);
                    break;
                case CubeIn:
                    // Each page turns about its edge nearest the centre, up to 90 degrees at p =
                    // ±1.
                    v.setPivotX(p < 0 ? w : 0);
                    v.setRotationY(90 * p);
                    break;
                case DepthPage:
                    // Only the incoming right page is held in place, faded and shrunk to 0.75 at p
                    // = 1; the left page slides off normally.
                    if (p > 0) {
                        stay(v, p, a);
                        scale(v, 1 - a / 4);
                    }
                    break;
                case Fade:
                    stay(v, p, a);
                    break;
                case FlipHorizontal:
                    v.setRotationY(180 * p);
                    // Alpha drops to 0 once |p| reaches 0.5, where the page has turned 90 degrees
                    // and is edge-on.
                    stay(v, p, a < 0.5f ? 0 : 1);
                    break;
                case FlipPage:
                    v.setRotationX(180 * p);
                    stay(v, p, a < 0.5f ? 0 : 1);
                    break;
                case RotateDown:
                case RotateUp:
                    v.setPivotX(w / 2);
                    // RotateDown turns about the bottom centre by -15 degrees per page, RotateUp
                    // about the top centre by +15.
                    v.setPivotY(type == Transformer.RotateDown ? v.getHeight() : 0);
                    v.setRotation(type == Transformer.RotateDown ? -15 * p : 15 * p);
                    break;
                case Stack:
                    // The left page's translation cancels its slide, so it stays put while the
                    // right page slides over it.
                    v.setTranslationX(p < 0 ? -w * p : 0);
                    break;
                case Tablet:
                    // Turns about the vertical axis, up to 30 degrees at p = ±1.
                    v.setRotationY(-30 * p);
                    break;
                case ZoomIn:
                    stay(v, p, a);
                    // Held in place while fading out, ZoomIn shrinks the page to 0 at p = ±1 and
                    // ZoomOut grows it to twice its size.
                    scale(v, 1 - a);
                    break;
                case ZoomOut:
                    stay(v, p, a);
                    scale(v, 1 + a);
                    break;
                case ZoomOutSlide:
                    // The scale bottoms out at 0.85 from |p| = 0.15 on, and alpha falls to 0.5 at
                    // p = ±1.
                    scale(v, Math.max(0.85f, 1 - a));
                    v.setAlpha(1 - a / 2);
                    break;
            }
        }

        // Holds the page in place (cancelling the slide) and fades it by the given amount.
        private static void stay(View v, float p, float fade) {
            // At p = 0.5 a 400 px page is moved back by 200 px, exactly undoing the pager's shift.
            v.setTranslationX(-v.getWidth() * p);
            v.setAlpha(1 - fade);
        }

        private static void scale(View v, float s) {
            v.setScaleX(s);
            v.setScaleY(s);
        }
    }
}
