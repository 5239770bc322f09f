package com.vellerex.intrudercatcher.system_admin;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {
    // J13: the failed unlock that reaches intruder_count takes the photo; an earlier one does not
    @Test
    public void failedUnlockAtCountCaptures() throws Exception {
        Application c = RuntimeEnvironment.getApplication();
        GlobalPreferManager.initializePreferenceManager(c);
        GlobalPreferManager.setBoolean("is_intruders_enabled", true);
        GlobalPreferManager.setInt("intruder_count", 2);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        final int[] attempts = {1};
        Class<?> service = Class.forName("android.app.admin.IDevicePolicyManager");
        ReflectionHelpers.setField(c.getSystemService(Context.DEVICE_POLICY_SERVICE), "mService",
                Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, (p, m, a) -> attempts[0]));
        File dir = new File(c.getFilesDir(), "IntrudersPhotos");
        Intent failed = new Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        new DeviceAdmin().onReceive(c, failed);
        assertFalse(dir.exists());
        attempts[0] = 2;
        new DeviceAdmin().onReceive(c, failed);
        assertTrue(dir.list()[0].matches("IMG_\\d+_Lock screen\\.jpg"));
        assertTrue(GlobalPreferManager.getBoolean("intruder_caught", false));
    }
}
