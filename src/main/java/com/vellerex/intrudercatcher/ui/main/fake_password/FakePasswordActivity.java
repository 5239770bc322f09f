/*
 * Lets the user toggle the fake PIN and save a new one. The switch writes its flag at once. Save
 * checks the typed digits against the real PIN from GlobalPreferManager.getPassword, stores them,
 * turns the switch on and closes the screen. A rejected entry shows a toast and leaves the screen
 * and stored values unchanged.
 */
package com.vellerex.intrudercatcher.ui.main.fake_password;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;
import com.vellerex.intrudercatcher.utils.CommonClass;

// Fake PIN (fake_password, digits neither in nor holding the PIN) and its switch (is_fake_password_enabled).
public class FakePasswordActivity extends BaseActivity {
    private Switch sw_setting;
    private EditText et_fake_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_password);
        initViews();
    }

    @Override
    protected void initViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.row_fake_pin);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_fake_password = findViewById(R.id.et_fake_password);
        sw_setting = findViewById(R.id.sw_setting);
        // Set before the listener is added, so loading the saved state is not written back.
        sw_setting.setChecked(GlobalPreferManager.getBoolean("is_fake_password_enabled", false));
        sw_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalPreferManager.setBoolean("is_fake_password_enabled", isChecked);
            }
        });
        findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fake = et_fake_password.getText().toString();
                String pin = GlobalPreferManager.getPassword(FakePasswordActivity.this);
                // Rejects empty or non-digit text and any overlap by containment: with PIN 1234,
                // "23" and "12345" fail while "567" passes.
                if (!fake.matches("\\d+") || pin.contains(fake) || fake.contains(pin)) {
                    CommonClass.showToast(FakePasswordActivity.this, getString(R.string.settings_fake_pin_error));
                    return;
                }
                GlobalPreferManager.setString("fake_password", fake);
                // Goes through the switch listener, so a valid save also stores
                // is_fake_password_enabled as true.
                sw_setting.setChecked(true);
                finish();
            }
        });
    }
}
