/*
 * Reacts to package broadcasts: it restarts the app lock, then offers to lock a newly installed
 * app, and drops an uninstalled package from the locked list.
 */
package com.vellerex.intrudercatcher.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.newapp.NewAppActivity;
import com.vellerex.intrudercatcher.utils.CommonClass;

public class NewAppInstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalPreferManager.initializePreferenceManager(context.getApplicationContext());
        if (GlobalPreferManager.getBoolean("is_applock_enabled", true))
            CommonClass.startApplock(context);
        // Continues for PACKAGE_REPLACED or for any broadcast that is not part of an update. So
        // the ADDED and REMOVED broadcasts sent during an app update are ignored.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) || !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                // The data string has the form "package:<name>", so the last part after splitting
                // on ':' is the bare package name.
                String[] nameArray = packageName.split(":");
                packageName = nameArray[nameArray.length - 1];
                // The prompt is offered only after a password has been set, and the new-app
                // setting defaults to on.
                if (!GlobalPreferManager.getPassword(context).isEmpty()) {
                    if (GlobalPreferManager.getBoolean("is_lock_new_app_enabled", true))
                        showDialogToAskForNewAppInstalled(context, appName(context, packageName), packageName);
                }
            }
            // on uninstalling it will remove the app details from the lock list
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getDataString();
                String[] nameArray = packageName.split(":");
                packageName = nameArray[nameArray.length - 1];
                GlobalPreferManager.removeLocked(context, packageName);
            }
        }
    }

    /**
     * Returns the app's user-visible label, or an empty string if the package cannot be found.
     */
    public String appName(Context context, String packageName) {
        String label = "";
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(packageName, 0);

            label = context.getPackageManager().getApplicationLabel(app).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    public void showDialogToAskForNewAppInstalled(Context context, String appName, String packageName) {
        Intent intent = new Intent(context, NewAppActivity.class);
        // NEW_TASK is required to start an activity from a receiver's non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appName", appName);
        intent.putExtra("packageName", packageName);
        context.startActivity(intent);
    }
}
