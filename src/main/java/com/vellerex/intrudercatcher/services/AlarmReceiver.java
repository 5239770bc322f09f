/*
 * Restarts the app-lock service when the repeating alarm fires, if app lock is enabled.
 */
package com.vellerex.intrudercatcher.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.utils.CommonClass;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The preference store must be initialised before it is read, because the receiver can run
        // in a fresh process.
        GlobalPreferManager.initializePreferenceManager(context.getApplicationContext());
        // Defaults to true, so the lock starts when the flag was never saved.
        if (GlobalPreferManager.getBoolean("is_applock_enabled", true))
            CommonClass.startApplock(context);
    }
}
