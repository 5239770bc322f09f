package com.vellerex.intrudercatcher.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

// Shared set-up of the app-lock tests: a stored PIN 1234 and apps to install.
abstract class ApplockTestBase {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void base() {
        GlobalPreferManager.initializePreferenceManager(app);
        GlobalPreferManager.setString("password", "1234");
    }

    void install(String pkg, String label) throws Exception {
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        spm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, filter);
    }
}
