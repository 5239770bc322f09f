package com.vellerex.intrudercatcher.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.slideshow.SliderLayout;
import com.vellerex.intrudercatcher.ui.main.slide_show.SlideShowActivity;
import com.vellerex.intrudercatcher.utils.ConstantString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** J32: the slideshow of a folder's pictures. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest extends PicturesTestBase {

    @Test
    public void cyclesAtTheStoredIntervalAndDropsDeletedAndUnhiddenSlides() throws Exception {
        String key = ConstantString.IMAGES + "_Trip";
        File dir = folder("Photos/Trip");
        ArrayList<String> paths = new ArrayList<>(), old = new ArrayList<>();
        for (String name : Arrays.asList("a.jpg", "b.jpg", "c.jpg")) {
            paths.add(file(dir, name, 0).getAbsolutePath());
            old.add("/sdcard/DCIM/" + name);
            db.insertData(db, "/sdcard/DCIM/" + name, key);
        }
        GlobalPreferManager.setInt("slide_show_duration", 2000);
        GlobalPreferManager.setString("slide_show_transaction", "ZoomOut");
        SlideShowActivity a = Robolectric.buildActivity(SlideShowActivity.class, new Intent(app, SlideShowActivity.class)
                .putStringArrayListExtra(ConstantString.PATH_ARRAY, new ArrayList<>(paths))
                .putStringArrayListExtra(ConstantString.OLD_PATH_ARRAY, new ArrayList<>(old))
                .putExtra(ConstantString.POSITION, 1)).setup().get();
        idle();
        SliderLayout slider = a.findViewById(R.id.slider);
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        assertEquals(1, slider.getCurrentPosition());

        a.findViewById(R.id.il_play).performClick();
        idleFor(1900);
        assertEquals(1, slider.getCurrentPosition());
        idleFor(200);
        assertEquals(2, slider.getCurrentPosition());
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(5000);
        assertEquals(2, slider.getCurrentPosition());

        a.findViewById(R.id.il_delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(paths.get(2)).exists());
        assertEquals(old.subList(0, 2), db.getSavedPath(db, key));
        assertEquals(2, pager.getAdapter().getCount());

        int current = slider.getCurrentPosition();
        String shown = paths.get(current);
        a.findViewById(R.id.il_un_hide).performClick();
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertFalse(new File(shown).exists());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), new File(shown).getName()).exists());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, db.getSavedPath(db, key).size());
    }
}
