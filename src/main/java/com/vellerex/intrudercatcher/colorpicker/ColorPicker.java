/*
 * Builds and shows a colour-choice dialog. The setters fill fields and return this so calls can be
 * chained. show() then turns each colour string into a square or round button inside a GridLayout
 * placed in an AlertDialog. A button click closes the dialog and reports the button's index and
 * parsed colour, and the cancel button reports onCancel. The listener must be set before show(),
 * because both callbacks call it directly.
 */
package com.vellerex.intrudercatcher.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.vellerex.intrudercatcher.R;

import java.util.ArrayList;

// A dialog of colour buttons in a grid; the choice goes to OnChooseColorListener.
public class ColorPicker {
    private final Activity activity;
    /**
     * Each string must be a form Color.parseColor accepts, such as "#FF0000". Otherwise show()
     * throws IllegalArgumentException.
     */
    private ArrayList<String> colors = new ArrayList<>();
    private int defaultColor, columns = 5;
    private boolean round;
    private OnChooseColorListener listener;

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setDefaultColorButton(int color) {
        defaultColor = color;
        return this;
    }

    public ColorPicker setColors(ArrayList<String> colors) {
        this.colors = colors;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public ColorPicker setRoundColorButton(boolean round) {
        this.round = round;
        return this;
    }

    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    // A grid of colour buttons, the default one ticked; a choice or a cancel closes it.
    public void show() {
        // A one-element array lets the click listeners, built before the dialog exists, reach the
        // dialog once it is assigned below. Clicks can only come after show(), by which time it is
        // set.
        final AlertDialog[] dialog = new AlertDialog[1];
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        // This converts 48 dp to pixels; a density of 2.0 gives 96 px.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < colors.size(); i++) {
            final int position = i;
            final int color = Color.parseColor(colors.get(i));
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            shape.setColor(color);
            TextView button = new TextView(activity);
            button.setBackground(shape);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.WHITE);
            // The tick needs exact equality with the parsed colour, alpha included. "#FF0000"
            // parses to 0xFFFF0000, so a default colour without full alpha never matches.
            button.setText(color == defaultColor ? "\u2713" : "");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog[0].dismiss();
                    listener.onChooseColor(position, color);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = params.height = size;
            // The margin is a sixth of the button size on each side, for example 16 px around a 96
            // px button.
            params.setMargins(size / 6, size / 6, size / 6, size / 6);
            grid.addView(button, params);
        }
        dialog[0] = new AlertDialog.Builder(activity).setTitle(R.string.core_choose_colour).setView(grid)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                }).show();
    }
}
