/*
 * Shows the privacy-policy layout with a toolbar titled from a string resource and an up arrow,
 * which BaseActivity turns into a back press.
 */
package com.vellerex.intrudercatcher.ui.main;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.vellerex.intrudercatcher.R;

// The privacy policy screen: its text is a string resource.
public class PPActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pp);
        initViews();
    }

    @Override
    protected void initViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        // Non-null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setTitle(R.string.row_privacy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
