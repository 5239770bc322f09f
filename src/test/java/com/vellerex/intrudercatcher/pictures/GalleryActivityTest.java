package com.vellerex.intrudercatcher.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.ui.main.gallery.GalleryActivity;
import com.vellerex.intrudercatcher.utils.ConstantString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/** J31: picking media from the gallery hides them in a folder. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest extends PicturesTestBase {

    @Test
    public void bucketGridHidesTheSelectedFile() throws Exception {
        assertTrue(Robolectric.buildActivity(GalleryActivity.class).setup().get().isFinishing());

        File camera = new File(app.getCacheDir(), "DCIM/Camera");
        camera.mkdirs();
        File first = file(camera, "1.jpg", 0), second = file(camera, "2.jpg", 0);
        media.add(first, "Camera", 1);
        media.add(second, "Camera", 2);
        File dest = folder("Photos/Trip");
        GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class)
                .putExtra(ConstantString.GALLERY_TYPE, ConstantString.IMAGES)
                .putExtra(ConstantString.DIRECTORY, dest.getAbsolutePath())
                .putExtra(ConstantString.DIRECTORY_NAME, "Trip")).setup().get();
        idle();
        View bucket = row((RecyclerView) a.findViewById(R.id.recycler_view), 0);
        assertEquals("Camera", ((TextView) bucket.findViewById(R.id.tv_folder_name)).getText().toString());
        assertEquals("(2)", ((TextView) bucket.findViewById(R.id.tv_count)).getText().toString());

        bucket.performClick();
        idle();
        RecyclerView grid = a.findViewById(R.id.recycler_view);
        View cell = row(grid, 0);
        assertEquals(2, grid.getAdapter().getItemCount());
        long t = SystemClock.uptimeMillis();
        float x = cell.getLeft() + 5, y = cell.getTop() + 5;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        shadowOf(a).clickMenuItem(R.id.action_ok);
        idle();

        assertEquals(Collections.singletonList(second.getAbsolutePath()), db.getSavedPath(db, ConstantString.IMAGES + "_Trip"));
        assertTrue(new File(dest, "2.jpg").exists());
        assertEquals(0, media.rows(second));
        assertEquals(1, media.rows(first));
        assertTrue(a.isFinishing());
    }
}
