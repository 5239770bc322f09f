package com.vellerex.intrudercatcher.ui.main.uninstall_protection;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.system_admin.PolicyManager;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;

// Uninstall protection (is_uninstall_protection_enabled): on asks for device admin, off removes it.
public class UninstallProtectionActivity extends BaseActivity {
    private Switch sw_setting;
    private PolicyManager policyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_setting);
        policyManager = new PolicyManager(this);
        initViews();
    }

    @Override
    protected void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.row_uninstall_protection);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.settings_uninstall_text);
        sw_setting = findViewById(R.id.sw_setting);
        sw_setting.setChecked(GlobalPreferManager.getBoolean("is_uninstall_protection_enabled", false));
        findViewById(R.id.il_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sw_setting.toggle();
            }
        });
        sw_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !policyManager.isAdminActive()) {
                    // stored once the user grants device admin (onActivityResult)
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, policyManager.getAdminComponent());
                    startActivityForResult(intent, 105);
                    return;
                }
                if (!isChecked && policyManager.isAdminActive()) {
                    policyManager.disableAdmin();
                }
                GlobalPreferManager.setBoolean("is_uninstall_protection_enabled", isChecked);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105) {
            if (resultCode == RESULT_OK) {
                GlobalPreferManager.setBoolean("is_uninstall_protection_enabled", true);
            } else {
                sw_setting.setChecked(false);
            }
        }
    }
}
