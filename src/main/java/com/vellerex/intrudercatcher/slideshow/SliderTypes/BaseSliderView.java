/*
 * Holds one slide's image file, description, optional scale type and a caller-supplied bundle,
 * each set through chained calls that return the same object. Subclasses build the slide's view
 * and call bindImage to load the file into their ImageView with Picasso, sized to that view.
 */
package com.vellerex.intrudercatcher.slideshow.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

// One slide of a SliderLayout: an image file, fitted and centred inside when that scale type is set, plus a description.
public abstract class BaseSliderView {
    public enum ScaleType {CenterInside}

    /**
     * Protected so that subclasses can inflate their layouts with it.
     */
    protected Context mContext;
    private String mDescription;
    private File mFile;
    private ScaleType mScaleType;
    private Bundle mBundle;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public BaseSliderView image(File file) {
        mFile = file;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getDescription() {
        return mDescription;
    }

    public abstract View getView();

    protected void bindImage(ImageView target) {
        RequestCreator rq = Picasso.with(mContext).load(mFile).fit();
        // Picasso's fit waits until the target has a measured size and then scales to it.
        // centerInside is added only when CenterInside was chosen, so with no scale type set only
        // fit applies.
        if (mScaleType == ScaleType.CenterInside)
            rq.centerInside();
        rq.into(target);
    }
}
