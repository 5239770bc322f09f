package com.vellerex.intrudercatcher.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.VideoView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.ui.main.preview.PreviewActivity;
import com.vellerex.intrudercatcher.utils.ConstantString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** J34: previewing one hidden file. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest extends PicturesTestBase {

    private PreviewActivity open(String path) {
        return Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class)
                .putExtra(ConstantString.PATH, path)).setup().get();
    }

    @Test
    public void videoGoesToTheVideoViewAndAnImageToTheImageView() throws Exception {
        String clip = new File(folder("Photos/Trip"), "clip.mp4").getAbsolutePath();
        PreviewActivity video = open(clip);
        assertEquals(clip, shadowOf((VideoView) video.findViewById(R.id.video_preview)).getVideoPath());

        File image = new File(folder("Photos/Trip"), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PreviewActivity picture = open(image.getAbsolutePath());
        ImageView view = picture.findViewById(R.id.image_preview);
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            idleFor(50);
        }
        assertNotNull(view.getDrawable());
        assertNull(shadowOf((VideoView) picture.findViewById(R.id.video_preview)).getVideoPath());
    }
}
