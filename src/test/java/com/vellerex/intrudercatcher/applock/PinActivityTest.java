/*
 * Tests PinActivity through its two entry points. From the launcher, SplashActivity routes to it,
 * and a right PIN or fingerprint opens MainActivity. Over a locked package named by the
 * "packageName" extra, unlocking finishes the screen and records the package in
 * AppCheckServices.previousApp. The tests also cover the fake PIN that opens a limited
 * MainActivity and a stored pattern shown instead of the keypad. draw and touch build touch
 * gestures on a pattern view and are reused by AppListTest.
 */
package com.vellerex.intrudercatcher.applock;

import static com.vellerex.intrudercatcher.TestSupport.enterPin;
import static com.vellerex.intrudercatcher.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.services.AppCheckServices;
import com.vellerex.intrudercatcher.ui.main.Applock.PinActivity;
import com.vellerex.intrudercatcher.ui.main.MainActivity;
import com.vellerex.intrudercatcher.ui.main.SplashActivity;
import com.vellerex.intrudercatcher.ui.main.intruder_settings.IntruderSettingsFragment;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

// J2, J4, J8 (fake-mode tabs), J17: the PIN screen from the launcher and over a locked app.
@RunWith(RobolectricTestRunner.class)
public class PinActivityTest extends ApplockTestBase {

    /**
     * Builds SplashActivity, takes the intent it started, checks that it targets PinActivity, and
     * builds PinActivity from that same intent so any extras SplashActivity set are kept.
     */
    private PinActivity fromLauncher() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent pin = shadowOf(app).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        return Robolectric.buildActivity(PinActivity.class, pin).setup().get();
    }

    private PinActivity overApp(String pkg) {
        // Mirrors the intent the lock service sends: PinActivity with the locked package in
        // "packageName".
        Intent intent = new Intent(app, PinActivity.class).putExtra("packageName", pkg);
        return Robolectric.buildActivity(PinActivity.class, intent).setup().get();
    }

    @Test
    public void launcherPinRefusesWrongAndOpensMainOnRight() {
        PinActivity pin = fromLauncher();
        // "1243" differs from the stored "1234", so it gets the wrong-PIN toast and nothing is
        // started.
        enterPin(pin, "1243");
        assertEquals(app.getString(R.string.applock_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        enterPin(pin, "1234");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void launcherFingerprintOpensMain() {
        // Permission, detected hardware and one enrolled fingerprint are all set before launch so
        // PinActivity can start listening for a finger.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        fromLauncher();
        // From the launcher "set_screen_fingerprint" is stored as 0; over a locked app it is 1, as
        // the later test checks.
        assertEquals(0, GlobalPreferManager.getInt("set_screen_fingerprint", -1));
        // The shadow fires the success callback, and idle() runs the work it posts before
        // MainActivity is looked for.
        fm.authenticationSucceeds();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fakePinOpensFakeMainUntilItStops() {
        // The overlay grant and the stored email let MainActivity get past its gates, and tab 2 is
        // the Settings tab the fake mode must refuse.
        GlobalPreferManager.setBoolean("is_fake_password_enabled", true);
        GlobalPreferManager.setString("fake_password", "9999");
        GlobalPreferManager.setInt("fragment", 2);
        GlobalPreferManager.setString("registered_email", "me@mail.example");
        ShadowSettings.setCanDrawOverlays(true);
        PinActivity pin = fromLauncher();
        enterPin(pin, "9999");
        // The fake PIN sets "is_fake_password" and starts MainActivity, which is then built from
        // that intent.
        assertTrue(GlobalPreferManager.getBoolean("is_fake_password", false));
        Intent main = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
        idle();
        // fake mode: the stored Settings tab and the App lock and Settings taps leave the intruder tab
        BottomNavigationViewEx nav = c.get().findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.nav_applock);
        nav.setSelectedItemId(R.id.nav_settings);
        idle();
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof IntruderSettingsFragment);
        // Stopping MainActivity clears the flag. The default of true makes the assertion pass only
        // if false is actually stored.
        c.pause().stop();
        assertFalse(GlobalPreferManager.getBoolean("is_fake_password", true));
    }

    @Test
    public void overAppRightPinUnlocksAndBackGoesHome() {
        GlobalPreferManager.setBoolean("is_equals_enabled", true);
        PinActivity pin = overApp("com.example.notes");
        assertEquals(1, GlobalPreferManager.getInt("set_screen_fingerprint", -1));
        enterPin(pin, "1234");
        assertFalse(pin.isFinishing()); // "equal to unlock": only the tick checks
        pin.findViewById(R.id.btn_tick).performClick();
        assertTrue(pin.isFinishing());
        assertEquals("com.example.notes", AppCheckServices.previousApp);
        // A positive unlock time is what the lock service compares against the relock window.
        assertTrue(GlobalPreferManager.getLong("last_lock_unlocked", 0) > 0);

        pin = overApp("com.example.notes");
        // Back on the lock screen sends the user to the home screen instead of the locked app.
        pin.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void storedPrimaryPatternUnlocks() {
        // The pattern is stored as cell indices, so "012" is the top row drawn left to right.
        GlobalPreferManager.setString("patterlock", "012");
        GlobalPreferManager.setBoolean("is_backup_pattern_primary", true);
        PinActivity pin = overApp("com.example.notes");
        View pattern = pin.findViewById(R.id.pattern_view);
        assertEquals(View.VISIBLE, pattern.getVisibility());
        draw(pattern, 0, 1, 2);
        assertTrue(pin.isFinishing());
        assertEquals("com.example.notes", AppCheckServices.previousApp);
    }

    // Drags across the given cells of a 300x300 pattern view.
    static void draw(View v, int... cells) {
        // Laying the view out as 300x300 makes each cell of the 3x3 grid 100 px square. cells must
        // hold at least one index, because the final ACTION_UP reads the last element.
        v.layout(0, 0, 300, 300);
        for (int i = 0; i < cells.length; i++) {
            // The first cell starts the gesture with ACTION_DOWN, and each later cell continues it
            // with ACTION_MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(v, action, cells[i]);
        }
        touch(v, MotionEvent.ACTION_UP, cells[cells.length - 1]);
    }

    private static void touch(View v, int action, int cell) {
        long t = SystemClock.uptimeMillis();
        // Touches the centre of the cell: column cell % 3, row cell / 3. For example, cell 7 gives
        // x = 50 + 1*100 = 150 and y = 50 + 2*100 = 250.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50 + cell % 3 * 100, 50 + cell / 3 * 100, 0));
    }
}
