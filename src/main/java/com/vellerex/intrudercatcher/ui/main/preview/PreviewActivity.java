/*
 * Shows a preview of a single file whose path arrives in the PATH intent extra. Paths containing
 * ".mp4" are played in the VideoView, and all others are loaded into the ImageView through
 * Picasso. Video playback pauses and resumes with the activity and is stopped when the activity is
 * destroyed.
 */
package com.vellerex.intrudercatcher.ui.main.preview;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;
import com.vellerex.intrudercatcher.utils.ConstantString;
import com.squareup.picasso.Picasso;

public class PreviewActivity extends BaseActivity {
    private ImageButton ib_close;
    private ImageButton ib_tick;
    private VideoView video_preview;
    private ImageView image_preview;
    private String filePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filePath = extras.getString(ConstantString.PATH);
        }
        // A missing extras bundle or PATH key becomes an empty string, so the contains check in
        // initViews does not throw.
        if (filePath == null) {
            filePath = "";
        }
        initViews();
    }

    @Override
    protected void initViews() {
        ib_close = findViewById(R.id.ib_close);
        ib_tick = findViewById(R.id.ib_tick);
        video_preview = findViewById(R.id.video_preview);
        image_preview = findViewById(R.id.image_preview);

        try {
            // The match looks for the substring anywhere in the path, not only at its end.
            if (filePath.contains(".mp4")) {
                video_preview.setVideoPath(filePath);
                video_preview.requestFocus();
                video_preview.start();
            } else {
                // fit() resizes the image to the view's measured size and centerInside keeps its
                // aspect ratio inside those bounds.
                Picasso.with(this).load(new java.io.File(filePath)).fit().centerInside().into(image_preview);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onDestroy clears this field, so each lifecycle call checks it before use.
        if (video_preview != null) {
            video_preview.resume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (video_preview != null) {
            video_preview.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (video_preview != null) {
            // stopPlayback releases the player, and nulling the field makes the resume and pause
            // guards skip it afterwards.
            video_preview.stopPlayback();
            video_preview = null;
        }
    }
}
