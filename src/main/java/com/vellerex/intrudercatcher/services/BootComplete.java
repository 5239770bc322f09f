/*
 * Restarts the app-lock service after boot, if app lock is enabled. It then schedules a repeating
 * wake-up alarm that delivers AlarmReceiver.
 */
package com.vellerex.intrudercatcher.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.utils.CommonClass;

public class BootComplete extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalPreferManager.initializePreferenceManager(context.getApplicationContext());
        if (GlobalPreferManager.getBoolean("is_applock_enabled", true))
            CommonClass.startApplock(context);

        //setting alarm here that will be triggered every 6 hours
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent;
        int pendingIntentId = 999;
        // Request code 999 with flags 0 means rescheduling on a later boot reuses the same
        // PendingIntent.
        pendingIntent = PendingIntent.getBroadcast(context, pendingIntentId, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Long alarmStartTime = System.currentTimeMillis();
        // for every 6 hours
        int alarmInterval = 60 * 60 * 6 * 1000;
        // The first alarm fires immediately and then every 21,600,000 ms (60*60*6*1000);
        // RTC_WAKEUP uses wall-clock time and wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime, alarmInterval, pendingIntent);
    }
}
