package com.vellerex.intrudercatcher.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.services.AppCheckServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

// The lock service may run alone in its process: no screen has set up the settings there.
@RunWith(RobolectricTestRunner.class)
public class LockServiceAloneTest {
    @Test
    public void serviceStartedAloneReadsTheStoredSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app_prefs", 0).edit().putInt("relock_apps", 5).commit();
        Field prefs = GlobalPreferManager.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        ServiceController<AppCheckServices> service = Robolectric.buildService(AppCheckServices.class).create();
        assertEquals(5, GlobalPreferManager.getInt("relock_apps", 0));
        service.destroy();
    }
}
