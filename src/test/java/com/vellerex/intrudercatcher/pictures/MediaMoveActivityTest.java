package com.vellerex.intrudercatcher.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.ui.main.move_folder.MediaMoveActivity;
import com.vellerex.intrudercatcher.utils.ConstantString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** J33: moving hidden pictures to another folder. */
@RunWith(RobolectricTestRunner.class)
public class MediaMoveActivityTest extends PicturesTestBase {

    @Test
    public void chosenFolderReceivesTheFilesAndRecords() throws Exception {
        File trip = folder("Photos/Trip"), home = folder("Photos/Home");
        folder("Photos/Work");
        file(home, "h.jpg", 0);
        File moved = file(trip, "x.jpg", 0);
        db.insertData(db, "/sdcard/x.jpg", ConstantString.IMAGES + "_Trip");
        MediaMoveActivity a = Robolectric.buildActivity(MediaMoveActivity.class, new Intent(app, MediaMoveActivity.class)
                .putExtra(ConstantString.DIRECTORY, trip.getParent() + File.separator)
                .putExtra(ConstantString.DIRECTORY_NAME, "Trip")
                .putExtra(ConstantString.FROM, ConstantString.IMAGES)
                .putStringArrayListExtra(ConstantString.SELECTED_ARRAY_LIST, new ArrayList<>(Collections.singletonList(moved.getAbsolutePath())))
                .putStringArrayListExtra(ConstantString.SELECTED_ORG_ARRAY_LIST, new ArrayList<>(Collections.singletonList("/sdcard/x.jpg")))).setup().get();
        idle();
        RecyclerView rv = a.findViewById(R.id.rv_folders);
        assertEquals(2, rv.getAdapter().getItemCount());
        View homeRow = null;
        for (int i = 0; i < 2; i++) {
            View row = row(rv, i);
            String name = ((TextView) row.findViewById(R.id.tv_folder_name)).getText().toString();
            String count = ((TextView) row.findViewById(R.id.tv_count)).getText().toString();
            assertEquals(name.equals("Home") ? "(1)" : "(0)", count);
            if (name.equals("Home")) homeRow = row;
        }
        homeRow.performClick();

        assertFalse(moved.exists());
        assertTrue(new File(home, "x.jpg").exists());
        assertTrue(db.getSavedPath(db, ConstantString.IMAGES + "_Trip").isEmpty());
        assertEquals(Collections.singletonList("/sdcard/x.jpg"), db.getSavedPath(db, ConstantString.IMAGES + "_Home"));
        assertTrue(a.isFinishing());
    }
}
