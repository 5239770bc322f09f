/*
 * Inflates the slide layout, puts the description into its text view and passes its image view to
 * bindImage, which loads the file.
 */
package com.vellerex.intrudercatcher.slideshow.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellerex.intrudercatcher.R;

// A slide showing its image with the description below it.
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Inflated with no parent, so layout attributes that only a parent would read are dropped.
        View v = LayoutInflater.from(mContext).inflate(R.layout.pictures_slide, null);
        ((TextView) v.findViewById(R.id.slide_description)).setText(getDescription());
        bindImage((ImageView) v.findViewById(R.id.slide_image));
        return v;
    }
}
