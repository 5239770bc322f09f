package com.vellerex.intrudercatcher.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.services.AlarmReceiver;
import com.vellerex.intrudercatcher.services.AppCheckServices;
import com.vellerex.intrudercatcher.services.BootComplete;
import com.vellerex.intrudercatcher.services.ConnectivityReceiver;
import com.vellerex.intrudercatcher.services.NewAppInstalledReceiver;
import com.vellerex.intrudercatcher.ui.main.newapp.NewAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// J19 (package added / removed) and J20 (boot, alarm and connectivity restart the lock service).
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends ApplockTestBase {

    private void broadcast(String action) {
        new NewAppInstalledReceiver().onReceive(app, new Intent(action, Uri.parse("package:com.example.notes")));
    }

    @Test
    public void newAppIsOfferedAndLockedRemovedAppLeavesList() throws Exception {
        install("com.example.notes", "Notes");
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
    public void broadcastsStartServiceOnlyWhileEnabledBootSetsAlarm() {
        BroadcastReceiver[] receivers = {new BootComplete(), new AlarmReceiver(), new ConnectivityReceiver()};
        for (BroadcastReceiver r : receivers) {
            r.onReceive(app, new Intent());
            assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(6 * 3600 * 1000L, shadowOf(alarms).getNextScheduledAlarm().interval);

        GlobalPreferManager.setBoolean("is_applock_enabled", false);
        for (BroadcastReceiver r : receivers)
            r.onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
