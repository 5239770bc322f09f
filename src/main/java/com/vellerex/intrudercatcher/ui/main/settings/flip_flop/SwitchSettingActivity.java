/*
 * Base for one-switch settings screens. Subclasses pass the title, description text, preference
 * key and default value in their constructor. initViews shows the stored value, and every change
 * passes through canStore before it is written under the key.
 */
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

// A screen with one switch row storing a boolean setting; the row toggles the switch.
public abstract class SwitchSettingActivity extends BaseActivity {
    private final int title, text;
    protected final String key;
    private final boolean def;
    protected Switch sw_setting;

    /**
     * Android builds activities through a public no-argument constructor, so each subclass
     * supplies one that calls this with fixed values.
     */
    protected SwitchSettingActivity(int title, int text, String key, boolean def) {
        this.title = title;
        this.text = text;
        this.key = key;
        this.def = def;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_setting);
        initViews();
    }

    @Override
    protected void initViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_title)).setText(text);
        sw_setting = findViewById(R.id.sw_setting);
        // Loaded before the change listener is attached, so showing the stored state writes
        // nothing.
        sw_setting.setChecked(GlobalPreferManager.getBoolean(key, def));
        findViewById(R.id.il_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling fires the change listener, so a tap on the row is stored the same way
                // as a tap on the switch.
                sw_setting.toggle();
            }
        });
        sw_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When canStore returns false the switch shows the new state, but the preference
                // keeps the old one until a subclass writes it.
                if (canStore(isChecked))
                    GlobalPreferManager.setBoolean(key, isChecked);
            }
        });
    }

    // Whether the new state is stored now (a subclass may first ask for something).
    protected boolean canStore(boolean isChecked) {
        return true;
    }
}
