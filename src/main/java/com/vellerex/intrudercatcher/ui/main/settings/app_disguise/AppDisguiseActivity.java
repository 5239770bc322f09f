/*
 * Lets the user switch the app's launcher entry between the normal screen and a disguised scanner
 * screen. Choosing the gallery option applies at once: it clears the "is_app_sidquise" preference,
 * disables the Scanner_App component and enables Default_Screen. Choosing the scanner opens
 * ScannerActivity for a result with request code 103. Only a RESULT_OK reply carrying a non-null
 * Intent sets the preference and swaps the two components the other way. The check marks follow
 * the stored preference on start and are updated with each switch, and the screen view is logged
 * to Firebase Analytics when data sharing is allowed.
 */
package com.vellerex.intrudercatcher.ui.main.settings.app_disguise;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;
import com.vellerex.intrudercatcher.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AppDisguiseActivity extends BaseActivity implements View.OnClickListener {
    private ImageView im_scanner_check;
    private ImageView im_gallery_check;
    private ImageView im_gallery;
    private ImageView im_scanner;
    private Toolbar toolbar;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String from;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_disguise);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpToolbar();
        initViews();
    }

    /*
     * Initilizing All Views
     * */
    @Override
    protected void initViews() {
        im_scanner_check = findViewById(R.id.im_scanner_check);
        im_gallery = findViewById(R.id.im_gallery);
        im_gallery_check = findViewById(R.id.im_gallery_check);
        im_scanner = findViewById(R.id.im_scanner);

        im_scanner.setOnClickListener(this);
        im_gallery.setOnClickListener(this);

        // A false or absent preference means the normal launcher is active, so the gallery tick is
        // shown. The key must match the one written in onClick and onActivityResult.
        if (!GlobalPreferManager.getBoolean("is_app_sidquise", false)) {
            im_gallery_check.setVisibility(View.VISIBLE);
            im_scanner_check.setVisibility(View.GONE);
        } else {
            im_gallery_check.setVisibility(View.GONE);
            im_scanner_check.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_scanner:
                Intent intent = new Intent(AppDisguiseActivity.this, ScannerActivity.class);
                // The "Settings" value makes ScannerActivity use its demo layout and report a
                // result instead of closing the app.
                intent.putExtra(ConstantString.FROM, "Settings");
                // Request code 103 must match the check in onActivityResult.
                startActivityForResult(intent, 103);
                break;
            case R.id.im_gallery:
                im_gallery_check.setVisibility(View.VISIBLE);
                im_scanner_check.setVisibility(View.GONE);
                // The preference is what initViews reads the next time the screen opens, so it is
                // kept in step with the component state set below.
                GlobalPreferManager.setBoolean("is_app_sidquise", false);
                // The component names must match components declared in the app's manifest;
                // DONT_KILL_APP keeps this process running while the launcher entry changes.
                getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.vellerex.intrudercatcher.Scanner_App"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.vellerex.intrudercatcher.Default_Screen"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ScannerActivity's onDialogClick returns RESULT_OK with an empty Intent, so data is
        // non-null on that path. A plain back press returns no data, and nothing changes.
        if (requestCode == 103 && data != null) {
            if (resultCode == RESULT_OK) {
                im_gallery_check.setVisibility(View.GONE);
                im_scanner_check.setVisibility(View.VISIBLE);
                GlobalPreferManager.setBoolean("is_app_sidquise", true);
                // This mirrors the gallery branch in reverse: Default_Screen is disabled and
                // Scanner_App is enabled.
                getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.vellerex.intrudercatcher.Default_Screen"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.vellerex.intrudercatcher.Scanner_App"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

    /*
     * Setting Up ToolBar
     * */
    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.app_disguise));
            // Shows the up arrow in the toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /*
     * Setting Up Firebase Analytics
     * */
    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        // Analytics collection stays on unless "data_sharing_enabled" in the "pref_shr" file is
        // stored as false.
        SharedPreferences sharedPreferences = getSharedPreferences("pref_shr", Context.MODE_PRIVATE);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(sharedPreferences.getBoolean("data_sharing_enabled", true));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // Durations are in milliseconds: a 5 second minimum session and a 1,000,000 ms (about 16.7
        // minute) inactivity timeout.
        mFirebaseAnalytics.setMinimumSessionDuration(5000L);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000L);
    }
}
