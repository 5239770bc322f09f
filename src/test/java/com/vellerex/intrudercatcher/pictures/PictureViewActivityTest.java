package com.vellerex.intrudercatcher.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.ui.main.detail_view.picture_detail.PictureViewActivity;
import com.vellerex.intrudercatcher.ui.main.move_folder.MediaMoveActivity;
import com.vellerex.intrudercatcher.ui.main.slide_show.SlideShowActivity;
import com.vellerex.intrudercatcher.utils.ConstantString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** J30: the folder screen of hidden pictures. */
@RunWith(RobolectricTestRunner.class)
public class PictureViewActivityTest extends PicturesTestBase {

    @Test
    public void listsNewestFirstAndActsOnTheSelection() throws Exception {
        String key = ConstantString.IMAGES + "_Trip";
        File dir = folder("Photos/Trip");
        File older = file(dir, "a.jpg", 1000000L), newer = file(dir, "b.jpg", 2000000L);
        db.insertData(db, "/sdcard/DCIM/a.jpg", key);
        db.insertData(db, "/sdcard/DCIM/b.jpg", key);
        PictureViewActivity a = Robolectric.buildActivity(PictureViewActivity.class,
                new Intent(app, PictureViewActivity.class).putExtra(ConstantString.DIRECTORY_NAME, "Trip")).setup().get();
        idle();
        RecyclerView rv = a.findViewById(R.id.rv_pictures);

        row(rv, 0).performClick();
        Intent slides = shadowOf(a).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(Arrays.asList(newer.getAbsolutePath(), older.getAbsolutePath()), slides.getStringArrayListExtra(ConstantString.PATH_ARRAY));
        assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg", "/sdcard/DCIM/a.jpg"), slides.getStringArrayListExtra(ConstantString.OLD_PATH_ARRAY));

        row(rv, 0).performLongClick();
        a.findViewById(R.id.im_move).performClick();
        Intent move = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaMoveActivity.class.getName(), move.getComponent().getClassName());
        assertEquals(Collections.singletonList(newer.getAbsolutePath()), move.getStringArrayListExtra(ConstantString.SELECTED_ARRAY_LIST));

        a.findViewById(R.id.im_delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newer.exists());
        assertEquals(Collections.singletonList("/sdcard/DCIM/a.jpg"), db.getSavedPath(db, key));

        row(rv, 0).performLongClick();
        a.findViewById(R.id.im_un_hide).performClick();
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertFalse(older.exists());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg").exists());
        assertTrue(db.getSavedPath(db, key).isEmpty());
    }
}
