/*
 * Flip lock switch screen, stored under is_flip_lock_enabled and off when never set.
 */
package com.vellerex.intrudercatcher.ui.main.settings.flip_flop;

import com.vellerex.intrudercatcher.R;

// Flip lock on/off (is_flip_lock_enabled).
public class FlipFlopActivity extends SwitchSettingActivity {
    public FlipFlopActivity() {
        super(R.string.row_flip, R.string.settings_flip_text, "is_flip_lock_enabled", false);
    }
}
