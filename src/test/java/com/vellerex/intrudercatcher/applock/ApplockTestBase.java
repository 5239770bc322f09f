/*
 * Base class for the app-lock tests. Before every test it initializes GlobalPreferManager on the
 * Robolectric application and stores the PIN 1234, which subclass tests enter or compare against.
 */
package com.vellerex.intrudercatcher.applock;

import android.app.Application;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

// Shared set-up of the app-lock tests: a stored PIN 1234.
abstract class ApplockTestBase {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void base() {
        GlobalPreferManager.initializePreferenceManager(app);
        GlobalPreferManager.setString("password", "1234");
    }
}
