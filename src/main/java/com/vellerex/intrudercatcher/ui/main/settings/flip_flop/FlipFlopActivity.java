package com.vellerex.intrudercatcher.ui.main.settings.flip_flop;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;

// Flip lock on/off (is_flip_lock_enabled).
public class FlipFlopActivity extends BaseActivity {
    private Switch sw_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_setting);
        initViews();
    }

    @Override
    protected void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.row_flip);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.settings_flip_text);
        sw_setting = findViewById(R.id.sw_setting);
        sw_setting.setChecked(GlobalPreferManager.getBoolean("is_flip_lock_enabled", false));
        findViewById(R.id.il_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sw_setting.toggle();
            }
        });
        sw_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalPreferManager.setBoolean("is_flip_lock_enabled", isChecked);
            }
        });
    }
}
