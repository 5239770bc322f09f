package com.vellerex.intrudercatcher.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

// Shared set-up of the app-lock tests: a stored PIN 1234, apps to install, the PIN pad and started activities.
abstract class ApplockTestBase {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void base() {
        GlobalPreferManager.initializePreferenceManager(app);
        GlobalPreferManager.setString("password", "1234");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    // Presses the digit keys by their text (tick not included).
    static void enterPin(Activity activity, String pin) {
        for (char digit : pin.toCharArray())
            click((ViewGroup) activity.getWindow().getDecorView(), String.valueOf(digit));
    }

    private static void click(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(text))
                v.performClick();
            else if (v instanceof ViewGroup)
                click((ViewGroup) v, text);
        }
    }

    // The next activity started by anything in the app (null when none), waiting up to a second for the service's timer.
    Intent started(long waitMs) throws InterruptedException {
        for (long t = 0; t <= waitMs; t += 20) {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null)
                return i;
            Thread.sleep(20);
        }
        return null;
    }

    void drain() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }
}
