/*
 * Restarts the app-lock service on each connectivity broadcast, if app lock is enabled, after the
 * preference store has been initialised.
 */
package com.vellerex.intrudercatcher.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.utils.CommonClass;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        GlobalPreferManager.initializePreferenceManager(context.getApplicationContext());
        // Defaults to true, so a missing preference still starts the lock.
        if (GlobalPreferManager.getBoolean("is_applock_enabled", true))
            CommonClass.startApplock(context);

    }
}
