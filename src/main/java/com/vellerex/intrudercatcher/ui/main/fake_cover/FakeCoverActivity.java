/*
 * Shows a three-option radio group preselected from the stored fake_cover value and writes the
 * matching number back as soon as another option is checked; nothing else is saved, so leaving the
 * screen keeps the last choice.
 */
package com.vellerex.intrudercatcher.ui.main.fake_cover;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;

// Choice of the cover shown over a locked app: fake_cover 0 none, 1 "unfortunately", 2 fingerprint scanner.
public class FakeCoverActivity extends BaseActivity {
    /**
     * Each entry's index is its stored fake_cover value, so this order must match the numbers the
     * listener writes; a stored value outside 0 to 2 has no entry here.
     */
    private static final int[] COVERS = {R.id.rb_no_cover, R.id.rb_unfortunately, R.id.rb_finger_print};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_cover);
        initViews();
    }

    @Override
    protected void initViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.row_fake_cover);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RadioGroup rg_fake_cover = findViewById(R.id.rg_fake_cover);
        // Checked before the listener is attached, so restoring the saved choice does not write it
        // again.
        rg_fake_cover.check(COVERS[GlobalPreferManager.getInt("fake_cover", 0)]);
        rg_fake_cover.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio id back to its index in COVERS, e.g. rb_finger_print stores 2.
                switch (checkedId) {
                    case R.id.rb_no_cover:
                        GlobalPreferManager.setInt("fake_cover", 0);
                        break;
                    case R.id.rb_unfortunately:
                        GlobalPreferManager.setInt("fake_cover", 1);
                        break;
                    case R.id.rb_finger_print:
                        GlobalPreferManager.setInt("fake_cover", 2);
                        break;
                }
            }
        });
    }
}
