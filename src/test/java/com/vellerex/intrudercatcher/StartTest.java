/*
 * Tests the two launcher entries as the package manager resolves them. On a fresh install the
 * launcher activity opens ChangePasswordActivity, where a PIN is saved only after it is entered
 * the same way twice, and MainActivity follows. With the default alias disabled and Scanner_App
 * enabled, ScannerActivity becomes the entry: its long-press opens PinActivity and its done button
 * closes it. launcherActivity is also used by LauncherExample.
 */
package com.vellerex.intrudercatcher;

import static com.vellerex.intrudercatcher.TestSupport.enterPin;
import static com.vellerex.intrudercatcher.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.Applock.PinActivity;
import com.vellerex.intrudercatcher.ui.main.MainActivity;
import com.vellerex.intrudercatcher.ui.main.change_password.ChangePasswordActivity;
import com.vellerex.intrudercatcher.ui.main.settings.app_disguise.ScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1 and J3: the two launcher entries, as the launcher resolves them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The activity behind the enabled MAIN/LAUNCHER entry of the manifest. */
    static Class<? extends Activity> launcherActivity(Context context) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // get(0) takes the first match, so exactly one launcher entry should be enabled.
        // targetActivity is set when the entry is an activity-alias and names the real class.
        ActivityInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
        return Class.forName(info.targetActivity != null ? info.targetActivity : info.name).asSubclass(Activity.class);
    }

    @Test
    public void freshInstallAsksNewPinAndConfirmThenOpensMain() throws Exception {
        Activity splash = Robolectric.buildActivity(launcherActivity(context)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromSplash", false));

        ChangePasswordActivity pin = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        enterPin(pin, ">>");
        // Two ticks with no digits entered must neither save a password nor close the screen.
        assertFalse(pin.isFinishing() || GlobalPreferManager.getBoolean("is_password_set", false));
        // 1234 and then 1243 differ, so the mismatch toast is expected and nothing is stored.
        enterPin(pin, "1234>");
        enterPin(pin, "1243>");
        assertEquals(context.getString(R.string.mismatch_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", GlobalPreferManager.getPassword(context));

        // One more entry of 1234 saves the PIN, so after a mismatch the first entry is kept and
        // only the confirmation is asked again.
        enterPin(pin, "1234>");
        assertEquals("1234", GlobalPreferManager.getPassword(context));
        assertEquals(MainActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void disguisedLauncherLongPressOpensPinScreenAndDoneCloses() throws Exception {
        PackageManager pm = context.getPackageManager();
        // Swaps which entry resolves: the default alias is disabled and Scanner_App is enabled.
        // DONT_KILL_APP keeps the test process alive.
        pm.setComponentEnabledSetting(new ComponentName(context, context.getPackageName() + ".Default_Screen"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, context.getPackageName() + ".Scanner_App"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Class<? extends Activity> entry = launcherActivity(context);
        assertEquals(ScannerActivity.class, entry);

        Activity scanner = Robolectric.buildActivity(entry).setup().get();
        scanner.findViewById(R.id.centerImage).performLongClick();
        // The start of PinActivity may be posted, so the looper is idled before the intent is
        // read.
        idle();
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromSplash", false));

        // A new instance is built because the first one has already started PinActivity. Its done
        // button alone must finish it.
        Activity again = Robolectric.buildActivity(entry).setup().get();
        again.findViewById(R.id.bt_done).performClick();
        assertTrue(again.isFinishing());
    }
}
