/*
 * On each failed screen unlock that the system reports, reads the device's current failed-attempt
 * count. When intruder capture is on, it takes a photo only on the attempt that equals the stored
 * count.
 */
package com.vellerex.intrudercatcher.system_admin;

import android.app.admin.DevicePolicyManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.intruder_selfie.IntruderSelfie;

// Device-admin receiver: the failed screen unlock that reaches intruder_count catches the intruder.
public class DeviceAdmin extends DeviceAdminReceiver {

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        // Prepared first because a receiver can run while none of the app's screens are open.
        GlobalPreferManager.initializePreferenceManager(context);
        int attempts = ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).getCurrentFailedPasswordAttempts();
        // The check is for equality, not at-least: with the default count of 2, the second
        // consecutive failure triggers a capture, but the third and later ones do not.
        if (GlobalPreferManager.getBoolean("is_intruders_enabled", false)
                && attempts == GlobalPreferManager.getInt("intruder_count", 2))
            IntruderSelfie.capture(context, context.getString(R.string.intruder_lock_screen));
    }
}
