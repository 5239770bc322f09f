/*
 * A single Robolectric test delivers the admin-enabled and password-failed broadcasts to the
 * device admin receiver. The DevicePolicyManager's mService is replaced by a proxy, so the
 * failed-attempt count it reports comes from the attempts array. With intruder_count at 2, a count
 * of 1 writes no photo directory. A count of 2 writes one lock-screen photo, sets intruder_caught
 * and leaves the front camera at the middle picture size.
 */
package com.vellerex.intrudercatcher.system_admin;

import static com.vellerex.intrudercatcher.TestSupport.deliver;
import static com.vellerex.intrudercatcher.TestSupport.frontCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {
    // J13: the manifest's admin receiver takes the photo at the intruder_count-th failed unlock, not before, at the medium size
    @Test
    public void failedUnlockAtCountCaptures() throws Exception {
        Application c = RuntimeEnvironment.getApplication();
        GlobalPreferManager.initializePreferenceManager(c);
        GlobalPreferManager.setBoolean("is_intruders_enabled", true);
        GlobalPreferManager.setInt("intruder_count", 2);
        frontCamera();
        // Held in an array so the lambda below reads the value the test changes later.
        final int[] attempts = {1};
        Class<?> service = Class.forName("android.app.admin.IDevicePolicyManager");
        // Every call on the proxy, whichever method it is, answers with the current attempts[0].
        ReflectionHelpers.setField(c.getSystemService(Context.DEVICE_POLICY_SERVICE), "mService",
                Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, (p, m, a) -> attempts[0]));
        File dir = new File(c.getFilesDir(), "IntrudersPhotos");
        Intent admin = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED), failed = new Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        deliver(admin, failed);
        assertFalse(dir.exists());
        // Raising the reported count to the intruder_count threshold triggers the capture.
        attempts[0] = 2;
        deliver(admin, failed);
        assertTrue(dir.list()[0].matches("IMG_\\d+_Lock screen\\.jpg"));
        assertTrue(GlobalPreferManager.getBoolean("intruder_caught", false));
        // taken at the middle of the camera's sizes (320x240, 640x480, 800x600)
        assertEquals("640x480", Camera.open(0).getParameters().get("picture-size"));
    }
}
