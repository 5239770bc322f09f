/*
 * Touch-driven pattern input. onTouchEvent maps each touch point to a grid cell and appends the
 * cell to cells when the point is near that cell's centre. On release, cells becomes a digit
 * string for the listener and is then cleared. onDraw reads the same list and the last touch point
 * to paint the dots, the lines joining them, and a line from the last dot to the finger.
 */
package com.vellerex.intrudercatcher.dialog_fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

// A 3x3 grid of dots; a drag joins dots and reports them on release as cell numbers 0-8, e.g. "0148".
public class PatternView extends View {

    public interface OnPatternListener {
        void onPattern(String pattern);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Integer> cells = new ArrayList<>();
    private OnPatternListener listener;
    private float x, y;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(10);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    private float cx(int i) {
        // Column i % 3 is centred at 1/6, 3/6 or 5/6 of the width; with width 600 and i = 4 this
        // gives 300.
        return getWidth() * (i % 3 * 2 + 1) / 6f;
    }

    private float cy(int i) {
        // Row i / 3 is centred the same way on the height.
        return getHeight() * (i / 3 * 2 + 1) / 6f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getX();
        y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            cells.clear();
        // Points outside the view pick no cell, but they still move the end of the trailing line.
        if (x >= 0 && y >= 0 && x < getWidth() && y < getHeight()) {
            // For a 600x600 view, a touch at (310, 450) gives column 1 and row 2, so cell 1 + 3*2
            // = 7.
            int i = (int) (x * 3 / getWidth()) + 3 * (int) (y * 3 / getHeight());
            // The point must lie within width/8 of the centre, 75 px at width 600, and each cell
            // is taken once. Dots a drag passes between are not added.
            if (!cells.contains(i) && Math.hypot(x - cx(i), y - cy(i)) < getWidth() / 8f)
                cells.add(i);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            StringBuilder pattern = new StringBuilder();
            for (int i : cells)
                pattern.append(i);
            // A tap that hits no dot reports nothing.
            cells.clear();
            if (pattern.length() > 0 && listener != null)
                listener.onPattern(pattern.toString());
        }
        invalidate();
        // Returning true keeps the MOVE and UP events of the gesture coming here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            paint.setColor(cells.contains(i) ? Color.RED : Color.GRAY);
            // The dot radius is width/24, 25 px at width 600.
            canvas.drawCircle(cx(i), cy(i), getWidth() / 24f, paint);
        }
        paint.setColor(Color.RED);
        for (int i = 0; i < cells.size(); i++) {
            int a = cells.get(i);
            if (i + 1 < cells.size())
                canvas.drawLine(cx(a), cy(a), cx(cells.get(i + 1)), cy(cells.get(i + 1)), paint);
            else
                canvas.drawLine(cx(a), cy(a), x, y, paint);
        }
    }
}
