/*
 * Robolectric tests that drive each screen reached from MainActivity's settings list and check
 * that what the screen saves is what MainActivity's labels, the stored preferences or the launcher
 * components show afterwards. setUp seeds a PIN, a fragment value of 2 and an already-shown
 * consent popup before any test calls launchMain. The helpers work as a chain: open clicks a row
 * and uses next to pull that screen's intent from the shadow's started-activity queue, type fills
 * a field and presses save, and label runs a pause and resume on MainActivity before reading a
 * label. open and label read the main field, so each test must call launchMain first.
 */
package com.vellerex.intrudercatcher.settings;

import static com.vellerex.intrudercatcher.TestSupport.dialog;
import static com.vellerex.intrudercatcher.TestSupport.enterPin;
import static com.vellerex.intrudercatcher.TestSupport.idle;
import static com.vellerex.intrudercatcher.TestSupport.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.system_admin.DeviceAdmin;
import com.vellerex.intrudercatcher.ui.main.MainActivity;
import com.vellerex.intrudercatcher.ui.main.change_password.ChangePasswordActivity;
import com.vellerex.intrudercatcher.ui.main.change_recovery_email.ChangeRecoveryEmailActivity;
import com.vellerex.intrudercatcher.ui.main.fake_cover.FakeCoverActivity;
import com.vellerex.intrudercatcher.ui.main.fake_password.FakePasswordActivity;
import com.vellerex.intrudercatcher.ui.main.settings.app_disguise.AppDisguiseActivity;
import com.vellerex.intrudercatcher.ui.main.settings.app_disguise.ScannerActivity;
import com.vellerex.intrudercatcher.ui.main.settings.flip_flop.FlipFlopActivity;
import com.vellerex.intrudercatcher.ui.main.settings.lock_new_app.LockNewAppActivity;
import com.vellerex.intrudercatcher.ui.main.uninstall_protection.UninstallProtectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

// J9, J23, J25, J26: the screens SettingsFragment (in MainActivity) opens.
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Shared Application used for strings, preferences and the package manager in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The two PackageManager states that state() is compared with in the app-disguise test.
     */
    private static final int ENABLED = PackageManager.COMPONENT_ENABLED_STATE_ENABLED, DISABLED = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    /**
     * Set by each test through launchMain; open and label dereference it, so calling them earlier
     * throws a NullPointerException.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        GlobalPreferManager.initializePreferenceManager(app);
        // Stored PIN that changePinRefusesWrongOldPinAndNewPinHoldingFakePin must give as the old
        // PIN.
        GlobalPreferManager.setString("password", "1234");
        GlobalPreferManager.setInt("fragment", 2);
        // Written straight to the "sh_pref" file with commit, which writes synchronously, so the
        // flag is already stored when MainActivity launches; mode 0 is MODE_PRIVATE.
        app.getSharedPreferences("sh_pref", 0).edit().putBoolean("consent_popup_shown", true).commit();
        // The shadow reports the overlay permission as granted for every test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    // The started activity of the given class (others before it dropped).
    private static Intent next(Activity a, Class<?> wanted) {
        // Each getNextStartedActivity call removes one intent, so intents for other classes queued
        // before the wanted one are consumed and lost to later calls; intents with no component
        // are skipped, and an empty queue ends in an AssertionError naming the class.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(wanted.getName()))
                return i;
        throw new AssertionError("not started: " + wanted);
    }

    // Clicks a Settings row and builds the screen it starts.
    private <T extends Activity> T open(int row, Class<T> screen) {
        main.get().findViewById(row).performClick();
        // Lets pending main-thread work run before the queue of started activities is searched.
        idle();
        // The screen is built from the exact intent MainActivity sent, so its extras carry over,
        // and setup takes it through create, start and resume.
        return Robolectric.buildActivity(screen, next(main.get(), screen)).setup().get();
    }

    private String label(int id) {
        // A pause then resume makes MainActivity run its resume path again after another screen
        // has changed a setting; only then is the label read.
        main.pause().resume();
        idle();
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    /**
     * Fills the field and presses that screen's bt_save button in one step.
     */
    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
        a.findViewById(R.id.bt_save).performClick();
    }

    @Test
    public void recoveryEmailAskedWhileNoneStoredAndOnlyValidAddressKept() {
        // No registered_email is stored here, so launching MainActivity by itself starts
        // ChangeRecoveryEmailActivity, and next finds it without any row click.
        main = launchMain();
        ChangeRecoveryEmailActivity a = Robolectric.buildActivity(ChangeRecoveryEmailActivity.class, next(main.get(), ChangeRecoveryEmailActivity.class)).setup().get();
        // "me@" is rejected: the toast shows core_invalid_entry, the screen stays open and nothing
        // is stored.
        type(a, R.id.et_email, "me@");
        assertEquals(app.getString(R.string.core_invalid_entry), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("", GlobalPreferManager.getString("registered_email", ""));
        type(a, R.id.et_email, " me@mail.example ");
        assertEquals("me@mail.example", GlobalPreferManager.getString("registered_email", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void changePinRefusesWrongOldPinAndNewPinHoldingFakePin() {
        // A stored recovery email lets the test reach the row itself; the fake PIN "99" is what
        // the new PIN must not contain.
        GlobalPreferManager.setString("registered_email", "me@mail.example");
        GlobalPreferManager.setString("fake_password", "99");
        main = launchMain();
        ChangePasswordActivity a = open(R.id.il_change_password, ChangePasswordActivity.class);
        assertEquals(app.getString(R.string.enter_your_old_password), ((TextView) a.findViewById(R.id.tv_hint)).getText().toString());
        // A wrong old PIN, "1111" against the stored "1234", gives old_password_mismatch.
        enterPin(a, "1111>");
        assertEquals(app.getString(R.string.old_password_mismatch), ShadowToast.getTextOfLatestToast());
        enterPin(a, "<<<<1234>");
        // "5993" holds the fake PIN "99" as a substring, so it is refused with
        // enter_fake_password_error.
        enterPin(a, "5993>");
        assertEquals(app.getString(R.string.enter_fake_password_error), ShadowToast.getTextOfLatestToast());
        // The new PIN is entered twice; only after the second entry is "5678" stored and the
        // screen finished.
        enterPin(a, "5678>");
        enterPin(a, "5678>");
        assertEquals(app.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("5678", GlobalPreferManager.getPassword(app));
        assertTrue(a.isFinishing());
    }

    private int state(String alias) {
        // Builds the component name from the package name plus the alias suffix, e.g.
        // ".Scanner_App", and returns one of the PackageManager enabled states.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, app.getPackageName() + alias));
    }

    @Test
    public void appDisguisePreviewConfirmSwapsLauncherEntriesAndBack() {
        GlobalPreferManager.setString("registered_email", "me@mail.example");
        main = launchMain();
        AppDisguiseActivity a = open(R.id.il_app_disguise, AppDisguiseActivity.class);
        a.findViewById(R.id.im_scanner).performClick();
        // Tapping the scanner image starts a ScannerActivity preview; a long press on its center
        // image and then the positive button confirm it.
        Intent preview = next(a, ScannerActivity.class);
        ScannerActivity s = Robolectric.buildActivity(ScannerActivity.class, preview).setup().get();
        s.findViewById(R.id.centerImage).performLongClick();
        idle();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(s.isFinishing());
        // The preview's result code and intent are handed back to AppDisguiseActivity by hand,
        // since these activities are built apart from each other.
        shadowOf(a).receiveResult(preview, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals(DISABLED, state(".Default_Screen"));
        assertEquals(ENABLED, state(".Scanner_App"));
        assertEquals(app.getString(R.string.enabled), label(R.id.tv_app_disguise));
        // Tapping the gallery image swaps the launcher entries straight back without any preview.
        a.findViewById(R.id.im_gallery).performClick();
        assertEquals(ENABLED, state(".Default_Screen"));
        assertEquals(DISABLED, state(".Scanner_App"));
    }

    @Test
    public void eachScreenStoresItsSettingAndTheLabelFollows() {
        GlobalPreferManager.setString("registered_email", "me@mail.example");
        main = launchMain();
        String on = app.getString(R.string.enabled), off = app.getString(R.string.disabled);
        type(open(R.id.il_change_recovery_email, ChangeRecoveryEmailActivity.class), R.id.et_email, "new@mail.example");
        // The new address is what the tv_change_password label shows.
        assertEquals("new@mail.example", label(R.id.tv_change_password));

        FakePasswordActivity fake = open(R.id.il_fake_password, FakePasswordActivity.class);
        // "123" is refused with settings_fake_pin_error, and "99" is then kept as the fake PIN.
        type(fake, R.id.et_fake_password, "123");
        assertEquals(app.getString(R.string.settings_fake_pin_error), ShadowToast.getTextOfLatestToast());
        type(fake, R.id.et_fake_password, "99");
        assertEquals("99", GlobalPreferManager.getString("fake_password", ""));
        assertEquals(on, label(R.id.tv_fake_password));

        // The lock-new-apps label starts enabled, so one row click switches it to disabled;
        // flip-flop starts disabled and one switch click turns it on.
        assertEquals(on, label(R.id.tv_lock_new_apps));
        open(R.id.il_lock_new_apps, LockNewAppActivity.class).findViewById(R.id.il_setting).performClick();
        assertEquals(off, label(R.id.tv_lock_new_apps));
        open(R.id.il_flip_flop, FlipFlopActivity.class).findViewById(R.id.sw_setting).performClick();
        assertEquals(on, label(R.id.tv_flip_flop));

        open(R.id.il_fake_covers, FakeCoverActivity.class).findViewById(R.id.rb_finger_print).performClick();
        assertEquals(app.getString(R.string.finger_print_scanner), label(R.id.tv_fake_covers));

        UninstallProtectionActivity u = open(R.id.il_uninstall_protection, UninstallProtectionActivity.class);
        // The row asks for device admin rights with ACTION_ADD_DEVICE_ADMIN naming DeviceAdmin; a
        // RESULT_OK fed back turns the label on.
        u.findViewById(R.id.il_setting).performClick();
        Intent ask = shadowOf(u).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(DeviceAdmin.class.getName(), admin.getClassName());
        shadowOf(u).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(on, label(R.id.tv_uninstall_protection));
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        // The shadow marks the admin active, so the next row click should remove it and turn the
        // label off.
        shadowOf(dpm).setActiveAdmin(admin);
        open(R.id.il_uninstall_protection, UninstallProtectionActivity.class).findViewById(R.id.il_setting).performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertEquals(off, label(R.id.tv_uninstall_protection));
    }
}
