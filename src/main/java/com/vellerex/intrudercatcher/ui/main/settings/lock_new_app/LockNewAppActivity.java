/*
 * Switch screen for locking newly installed apps; passes its title, text and key to
 * SwitchSettingActivity with true as the default.
 */
package com.vellerex.intrudercatcher.ui.main.settings.lock_new_app;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.ui.main.settings.flip_flop.SwitchSettingActivity;

// Lock new apps on/off (is_lock_new_app_enabled, on when unset).
public class LockNewAppActivity extends SwitchSettingActivity {
    public LockNewAppActivity() {
        super(R.string.row_lock_new_apps, R.string.settings_lock_new_app_text, "is_lock_new_app_enabled", true);
    }
}
