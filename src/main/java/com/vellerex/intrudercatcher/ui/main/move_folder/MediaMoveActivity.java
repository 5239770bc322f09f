/*
 * Moves selected hidden files into another folder of the same directory and updates their database
 * records. onCreate reads the directory, the current folder name, the source kind and two parallel
 * path lists from the intent. initViews lists sibling folders with their file counts. A tap moves
 * each file and rewrites its record, using the fake tables when the is_fake_password flag is set,
 * then closes the screen.
 */
package com.vellerex.intrudercatcher.ui.main.move_folder;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.common_interface.OnItemClickListener;
import com.vellerex.intrudercatcher.db.DbHelper;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;
import com.vellerex.intrudercatcher.ui.main.picture.adapter.PicturesAdapter;
import com.vellerex.intrudercatcher.ui.main.picture.model.PicturesModel;
import com.vellerex.intrudercatcher.utils.CommonClass;
import com.vellerex.intrudercatcher.utils.ConstantString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

// Lists the other folders under DIRECTORY with their counts; the chosen one receives the selected
// files, and their records move to the folder's key.
public class MediaMoveActivity extends BaseActivity implements OnItemClickListener {
    private String directory, directoryName, from;
    /**
     * Parallel lists: orgPaths.get(i) is the original location of paths.get(i), or null when none
     * was recorded.
     */
    private ArrayList<String> paths, orgPaths;
    private ArrayList<PicturesModel> folders = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_move);
        Bundle extras = getIntent().getExtras();
        directory = extras.getString(ConstantString.DIRECTORY);
        directoryName = extras.getString(ConstantString.DIRECTORY_NAME);
        from = extras.getString(ConstantString.FROM);
        paths = extras.getStringArrayList(ConstantString.SELECTED_ARRAY_LIST);
        orgPaths = extras.getStringArrayList(ConstantString.SELECTED_ORG_ARRAY_LIST);
        initViews();
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.pictures_move_to);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // listFiles returns null when the directory is missing or unreadable, which leaves the
        // folder list empty.
        File[] dirs = new File(directory).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                // Plain files and the folder the files now sit in are left out, so a move always
                // targets a different folder.
                if (dir.isDirectory() && !dir.getName().equals(directoryName)) {
                    folders.add(new PicturesModel(dir.getName(), CommonClass.countFiles(dir)));
                }
            }
        }
        RecyclerView rv = findViewById(R.id.rv_folders);
        rv.setLayoutManager(new LinearLayoutManager(this));
        PicturesAdapter adapter = new PicturesAdapter(this, folders);
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        String folder = folders.get(position).getFolder_name();
        DbHelper dbHelper = new DbHelper(getApplicationContext());
        // Read once per tap, so every file in this batch goes to the same pair of tables.
        boolean fake = GlobalPreferManager.getBoolean("is_fake_password", false);
        for (int i = 0; i < paths.size(); i++) {
            try {
                CommonClass.moveFile(this, from, new File(paths.get(i)), new File(directory, folder));
            } catch (IOException e) {
                e.printStackTrace();
                // A file that failed to move keeps its old record, since the database step below
                // is skipped for it.
                continue;
            }
            String org = orgPaths.get(i);
            // A file without a recorded origin is moved but gets no record.
            if (org == null) continue;
            // The origin path's old record is deleted before a new one is inserted under the key
            // from + "_" + folder; from "image" and folder "Trip" give "image_Trip".
            if (!fake) {
                dbHelper.deleteImagePath(dbHelper, org);
                dbHelper.insertData(dbHelper, org, from + "_" + folder);
            } else {
                dbHelper.deleteFakeImagePath(dbHelper, org);
                dbHelper.insertFakeData(dbHelper, org, from + "_" + folder);
            }
        }
        // Closes after the loop whether or not every move succeeded.
        finish();
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
