package com.vellerex.intrudercatcher.slideshow.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

// One slide of a SliderLayout: an image file shown with a scale type, plus a description.
public abstract class BaseSliderView {
    public enum ScaleType {CenterCrop, CenterInside, Fit, FitCenterCrop}

    protected Context mContext;
    private String mDescription;
    private File mFile;
    private ScaleType mScaleType = ScaleType.Fit;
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
        RequestCreator rq = Picasso.with(mContext).load(mFile);
        switch (mScaleType) {
            case CenterCrop:
            case FitCenterCrop:
                rq.fit().centerCrop();
                break;
            case CenterInside:
                rq.fit().centerInside();
                break;
            default:
                rq.fit();
        }
        rq.into(target);
    }
}
