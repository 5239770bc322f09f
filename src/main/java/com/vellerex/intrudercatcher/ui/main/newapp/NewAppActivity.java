/*
 * Shows a prompt naming the new app, taking the name from the intent and using the package name
 * when that name is empty. Lock stores the package in the locked list and shows a toast; every
 * click, Lock or Not now, then closes the screen.
 */
package com.vellerex.intrudercatcher.ui.main.newapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;
import com.vellerex.intrudercatcher.utils.CommonClass;

// Asks whether a newly installed app should be locked; Lock adds it to the locked list.
public class NewAppActivity extends BaseActivity implements View.OnClickListener {
    private String appName, packageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_app);
        packageName = getIntent().getStringExtra("packageName");
        // The appName extra must be present; only an empty string, not a missing extra, falls back
        // to the package name.
        appName = getIntent().getStringExtra("appName").equals("") ? packageName : getIntent().getStringExtra("appName");
        initViews();
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_new_app)).setText(getString(R.string.applock_new_app_message, appName));
        findViewById(R.id.btn_lock).setOnClickListener(this);
        findViewById(R.id.btn_not_now).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_lock:
                GlobalPreferManager.addLocked(this, packageName);
                CommonClass.showToast(this, appName + " " + getString(R.string.locked));
                break;
        }
        // Shared by both buttons, so Not now needs no case of its own.
        finish();
    }
}
