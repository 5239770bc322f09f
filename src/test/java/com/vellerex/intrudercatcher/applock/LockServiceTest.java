/*
 * Tests AppCheckServices, started through Robolectric, reacting to usage events and accelerometer
 * readings, and the FakeCoverActivity unlock gesture. When a locked package comes to the front,
 * the service starts PinActivity, or FakeCoverActivity if a fake cover is stored. A recent unlock
 * inside the relock window makes it start nothing. Each service is destroyed in a finally block,
 * and leftover started activities are drained, so one run cannot leak into the next.
 */
package com.vellerex.intrudercatcher.applock;

import static com.vellerex.intrudercatcher.TestSupport.install;
import static com.vellerex.intrudercatcher.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.services.AppCheckServices;
import com.vellerex.intrudercatcher.ui.main.Applock.FakeCoverActivity;
import com.vellerex.intrudercatcher.ui.main.Applock.PinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

// J16, J18, J27: the lock service over a locked app in front, the fake covers, the flip lock.
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest extends ApplockTestBase {
    private static final String NOTES = "com.example.notes";

    // Runs the service with NOTES just brought to the front; the first activity it opens within waitMs.
    private Intent runServiceOverNotes(long waitMs) throws Exception {
        // Records a MOVE_TO_FOREGROUND event stamped now in the shadow usage stats; this is the
        // only foreground signal the service is given.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(NOTES, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        ServiceController<AppCheckServices> service = Robolectric.buildService(AppCheckServices.class).create();
        // A one-element array lets the lambda keep the intent it popped, because a lambda cannot
        // assign a local variable. Each poll pops one started activity, and the first non-null one
        // is returned.
        Intent[] first = {null};
        try {
            waitFor(waitMs, () -> (first[0] = shadowOf(app).getNextStartedActivity()) != null);
            return first[0];
        } finally {
            // After destroy, the short sleep lets in-flight work finish. The loop then empties the
            // started-activity queue so the next call sees only its own launches.
            service.destroy();
            Thread.sleep(50);
            while (shadowOf(app).getNextStartedActivity() != null) ;
        }
    }

    @Test
    public void lockedAppInFrontOpensLockScreenOrCoverUnlessJustUnlocked() throws Exception {
        GlobalPreferManager.addLocked(app, NOTES);
        Intent pin = runServiceOverNotes(5000);
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(NOTES, pin.getStringExtra("packageName"));

        // Fake cover choice 2 reaches FakeCoverActivity as the "type" extra 1, as the assertion
        // below checks.
        GlobalPreferManager.setInt("fake_cover", 2);
        // started alone in its process: no screen has set up the settings there
        ReflectionHelpers.setStaticField(GlobalPreferManager.class, "prefs", null);
        Intent cover = runServiceOverNotes(5000);
        assertEquals(FakeCoverActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals(1, cover.getIntExtra("type", -1));

        // Relock after 5 with the last unlock stamped now puts the app inside the relock window,
        // so nothing is launched. The wait is cut to 500 ms because no launch is expected.
        GlobalPreferManager.setInt("relock_apps", 5);
        GlobalPreferManager.setLong("last_lock_unlocked", System.currentTimeMillis());
        assertNull(runServiceOverNotes(500));
    }

    @Test
    public void fakeCoversOpenPinScreenOnSecretGesture() {
        // the type-0 cover reaches a cover left open for another app (singleTask)
        ActivityController<FakeCoverActivity> other = Robolectric.buildActivity(FakeCoverActivity.class,
                new Intent().putExtra("packageName", "com.example.other").putExtra("type", 1)).setup();
        // Type 0 is delivered through newIntent to the cover already open for another package, and
        // type 1 is built fresh. Only type 0 has the fake message view. In both cases a long press
        // on fake_unlock starts PinActivity for the package in the new intent and finishes the
        // cover.
        for (int type = 0; type < 2; type++) {
            Intent intent = new Intent(app, FakeCoverActivity.class).putExtra("packageName", NOTES).putExtra("type", type);
            FakeCoverActivity cover = type == 0 ? other.newIntent(intent).get() : Robolectric.buildActivity(FakeCoverActivity.class, intent).setup().get();
            assertEquals(type == 0, cover.findViewById(R.id.tv_fake_message) != null);
            cover.findViewById(R.id.fake_unlock).performLongClick();
            Intent pin = shadowOf(app).getNextStartedActivity();
            assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
            assertEquals(NOTES, pin.getStringExtra("packageName"));
            assertTrue(cover.isFinishing());
        }
    }

    @Test
    public void faceDownDoesStoredFlipAction() throws Exception {
        // The target app is installed so the flip action has something to launch.
        install(NOTES, "Notes");
        GlobalPreferManager.setBoolean("is_flip_lock_enabled", true);
        GlobalPreferManager.setInt("flip_action_type", 2);
        GlobalPreferManager.setString("flip_app_package", NOTES);
        // The accelerometer is registered before the service is created, so the service finds it
        // when it sets up its listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(accelerometer);
        ServiceController<AppCheckServices> service = Robolectric.buildService(AppCheckServices.class).create();
        try {
            // A z reading of +9.8 (screen up) starts nothing. Only the -9.8 reading (face down)
            // launches the stored package.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
            assertNull(shadowOf(app).getNextStartedActivity());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.8f}).build());
            assertEquals(NOTES, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        } finally {
            service.destroy();
        }
    }
}
