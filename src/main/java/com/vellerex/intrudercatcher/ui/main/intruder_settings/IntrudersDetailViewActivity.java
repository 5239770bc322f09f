/*
 * Reads the date, app name and file name from the launching intent, fills the two text views, and
 * loads the photo at full size into the image view from the IntrudersPhotos folder under
 * CommonClass.getSavedPath.
 */
package com.vellerex.intrudercatcher.ui.main.intruder_settings;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;
import com.vellerex.intrudercatcher.utils.CommonClass;

import java.io.File;

// Shows one intruder photo with its date and app.
public class IntrudersDetailViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruders_detail_view);
        initViews();
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_date)).setText(getIntent().getStringExtra("date"));
        ((TextView) findViewById(R.id.tv_app_name)).setText(getIntent().getStringExtra("appName"));
        // The file_name extra is a bare name, joined here to the same folder IntrudersAdapter
        // uses, so both screens open the same file.
        File photo = new File(CommonClass.getSavedPath(this) + File.separator + "IntrudersPhotos", getIntent().getStringExtra("file_name"));
        Picasso.with(this).load(photo).into((ImageView) findViewById(R.id.im_photo));
    }
}
