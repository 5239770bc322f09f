/*
 * Sets up the toolbar, adds the settings fragment into frame_container on a fresh start, and
 * passes the folder-name dialog's answer to that fragment.
 */
package com.vellerex.intrudercatcher.ui.main.intruder_settings;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.common_interface.OnDialogFolderNameClickListener;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;

// Hosts IntruderSettingsFragment under its own toolbar; the enter-email answer goes to the fragment.
public class IntruderSettingsActivity extends BaseActivity implements OnDialogFolderNameClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_settings_host);
        initViews();
        // Skipped on recreation because the fragment manager restores the existing fragment;
        // adding again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, IntruderSettingsFragment.newInstance()).commit();
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.row_intruder_selfie);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The cast needs frame_container to hold an IntruderSettingsFragment when the dialog answers.
     */
    @Override
    public void onDialogClick(String folderName) {
        ((IntruderSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container)).onDialogClick(folderName);
    }
}
