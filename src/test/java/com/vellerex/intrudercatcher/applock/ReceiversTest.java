/*
 * Tests the manifest broadcast receivers by sending intents through Robolectric. Package added and
 * removed for com.example.notes offer the new app for locking and then drop it from the locked
 * set. Boot, the periodic alarm and connectivity changes each start AppCheckServices, but only
 * while app lock is enabled.
 */
package com.vellerex.intrudercatcher.applock;

import static com.vellerex.intrudercatcher.TestSupport.deliver;
import static com.vellerex.intrudercatcher.TestSupport.idle;
import static com.vellerex.intrudercatcher.TestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.services.AppCheckServices;
import com.vellerex.intrudercatcher.ui.main.newapp.NewAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

// J19 (package added / removed) and J20 (boot, alarm and connectivity restart the lock service): manifest receivers.
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends ApplockTestBase {

    private void broadcast(String action) throws Exception {
        // The package name travels as a "package:" data URI, the form the package broadcasts use.
        // The same intent is passed as both arguments of deliver.
        Intent intent = new Intent(action, Uri.parse("package:com.example.notes"));
        deliver(intent, intent);
    }

    @Test
    public void newAppIsOfferedAndLockedRemovedAppLeavesList() throws Exception {
        install("com.example.notes", "Notes");
        // An added package starts NewAppActivity. Its lock button adds the package to the locked
        // set and closes the dialog.
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(NewAppActivity.class.getName(), ask.getComponent().getClassName());
        NewAppActivity dialog = Robolectric.buildActivity(NewAppActivity.class, ask).setup().get();
        dialog.findViewById(R.id.btn_lock).performClick();
        assertTrue(GlobalPreferManager.getLocked(app).contains("com.example.notes"));
        assertTrue(dialog.isFinishing());

        broadcast(Intent.ACTION_PACKAGE_REMOVED);
        assertFalse(GlobalPreferManager.getLocked(app).contains("com.example.notes"));
    }

    @Test
    public void broadcastsStartServiceOnlyWhileEnabledBootSetsAlarm() throws Exception {
        // The loop runs once enabled and once disabled. Both times, boot schedules an alarm
        // repeating every 6*3600*1000 = 21,600,000 ms.
        for (boolean enabled : new boolean[]{true, false}) {
            GlobalPreferManager.setBoolean("is_applock_enabled", enabled);
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle();
            ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
            assertEquals(6 * 3600 * 1000L, alarm.interval);
            // Fires the alarm's PendingIntent, the second of the three triggers.
            alarm.operation.send();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            // When enabled, boot, alarm and connectivity each start the service, giving three
            // starts. The null check then proves there was no extra start, and in the disabled
            // round none at all.
            for (int i = 0; enabled && i < 3; i++)
                assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertNull(shadowOf(app).getNextStartedService());
        }
    }
}
