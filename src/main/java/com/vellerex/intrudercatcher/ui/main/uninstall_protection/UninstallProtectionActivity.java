/*
 * Overrides canStore to tie the switch to device admin. Turning it on without an active admin
 * opens the system admin request and holds off storing; the result callback then stores true or
 * unchecks the switch. Turning it off removes an active admin and stores false.
 */
package com.vellerex.intrudercatcher.ui.main.uninstall_protection;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.system_admin.PolicyManager;
import com.vellerex.intrudercatcher.ui.main.settings.flip_flop.SwitchSettingActivity;

// Uninstall protection (is_uninstall_protection_enabled): on asks for device admin, off removes it.
public class UninstallProtectionActivity extends SwitchSettingActivity {

    public UninstallProtectionActivity() {
        super(R.string.row_uninstall_protection, R.string.settings_uninstall_text, "is_uninstall_protection_enabled", false);
    }

    @Override
    protected boolean canStore(boolean isChecked) {
        PolicyManager policyManager = new PolicyManager(this);
        if (isChecked && !policyManager.isAdminActive()) {
            // stored once the user grants device admin (onActivityResult)
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, policyManager.getAdminComponent());
            // onActivityResult matches 105 to pick out the answer to this request.
            startActivityForResult(intent, 105);
            return false;
        }
        if (!isChecked && policyManager.isAdminActive()) {
            policyManager.disableAdmin();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105) {
            if (resultCode == RESULT_OK) {
                GlobalPreferManager.setBoolean(key, true);
            } else {
                // Unchecking runs the listener again; canStore(false) finds no active admin and
                // stores false.
                sw_setting.setChecked(false);
            }
        }
    }
}
