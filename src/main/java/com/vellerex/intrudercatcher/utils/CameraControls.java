/*
 * A custom view, drawn as a round labelled shutter, that drives a CameraView placed in the same
 * parent. On attach it finds that sibling, switches it to video mode and registers a listener.
 * Touch timing then picks the action: releasing before the long-press timeout takes a picture
 * snapshot, while holding past it starts a clip that stops on release. Picture and clip files go
 * to the app's internal files directory and are reported through OnEventListener, which must be
 * set before any capture finishes.
 */
package com.vellerex.intrudercatcher.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vellerex.intrudercatcher.R;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Mode;

import java.io.File;
import java.util.ArrayList;

// Shutter button for the sibling CameraView: a tap takes a picture, holding records a clip.
public class CameraControls extends View {

    /**
     * Both callbacks run from the CameraView listener; onCapturingVideo receives the whole clip
     * list, not just the newest clip.
     */
    public interface OnEventListener {
        void onCapturingImage(Uri imgUri);

        void onCapturingVideo(ArrayList<File> videoList);
    }

    private OnEventListener listener;
    private CameraView camera;
    /**
     * True from the moment the delayed start runs until release; it sets both the shutter color
     * and what ACTION_UP does.
     */
    private boolean recording;
    /**
     * Grows by one file per finished clip and is never cleared here, so after a second clip the
     * listener gets a list of two.
     */
    private final ArrayList<File> clips = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String word;
    /**
     * Posted on touch-down and removed on release, so it runs only if the finger stays down for
     * the long-press timeout.
     */
    private final Runnable startClip = new Runnable() {
        @Override
        public void run() {
            recording = true;
            invalidate();
            camera.takeVideo(newFile(".mp4"));
        }
    };

    public CameraControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        word = context.getString(R.string.row_shoot);
        setContentDescription(word);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Keeps the last CameraView child found; the parent must contain one, since it is used
            // right after the loop.
            if (parent.getChildAt(i) instanceof CameraView) camera = (CameraView) parent.getChildAt(i);
        }
        camera.setMode(Mode.VIDEO);
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                result.toFile(newFile(".jpg"), new FileCallback() {
                    @Override
                    public void onFileReady(File file) {
                        // A null file means the picture could not be written, and then the
                        // listener is not called.
                        if (file != null) listener.onCapturingImage(Uri.fromFile(file));
                    }
                });
            }

            @Override
            public void onVideoTaken(@NonNull VideoResult result) {
                clips.add(result.getFile());
                listener.onCapturingVideo(clips);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            postDelayed(startClip, ViewConfiguration.getLongPressTimeout());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Cancels a pending start so a short tap never begins a clip.
            removeCallbacks(startClip);
            if (recording) {
                recording = false;
                invalidate();
                camera.stopVideo();
            } else {
                camera.takePictureSnapshot();
            }
        }
        // Consuming every event keeps the matching ACTION_UP coming to this view after
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(recording ? Color.RED : Color.WHITE);
        // The radius is half the shorter side minus 4 px, so a 120 by 100 view gets radius 46
        // centered at 60, 50.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - 4, paint);
        paint.setColor(Color.BLACK);
        // Ascent is negative, so this baseline centers the text vertically: height 100, ascent -15
        // and descent 4 give (100 + 15 - 4) / 2 = 55.5.
        canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }

    private File newFile(String extension) {
        // Named from the current time in milliseconds plus the given extension, e.g. CAM_ followed
        // by the millis and .mp4.
        return new File(getContext().getFilesDir(), "CAM_" + System.currentTimeMillis() + extension);
    }
}
