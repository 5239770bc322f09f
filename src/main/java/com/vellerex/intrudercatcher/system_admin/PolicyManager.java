/*
 * Wraps the system device-policy service around a single ComponentName for the DeviceAdmin
 * receiver. Callers can ask whether the app is an active admin, get that component, or remove the
 * admin rights.
 */
package com.vellerex.intrudercatcher.system_admin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

// The app's device-admin state (receiver DeviceAdmin).
public class PolicyManager {
    private final DevicePolicyManager dpm;
    private final ComponentName adminComponent;

    public PolicyManager(Activity activity) {
        dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(activity, DeviceAdmin.class);
    }

    public boolean isAdminActive() {
        return dpm.isAdminActive(adminComponent);
    }

    public ComponentName getAdminComponent() {
        return adminComponent;
    }

    /**
     * Once the admin is removed, the system stops delivering failed-unlock callbacks to
     * DeviceAdmin.
     */
    public void disableAdmin() {
        dpm.removeActiveAdmin(adminComponent);
    }
}
