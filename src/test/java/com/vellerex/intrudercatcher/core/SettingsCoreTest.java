/*
 * Tests SettingsFragment shown in MainActivity. Each row is clicked through its view, and the
 * result is read back from GlobalPreferManager, the row labels, started or stopped services, and
 * intents sent. open() launches on the Settings tab and drains launch-time intents, so lastStarted
 * later returns only what a test's own clicks start. click and pick return or drive the
 * AlertDialog a row opens, and every click is followed by idle() so posted work finishes first.
 */
package com.vellerex.intrudercatcher.core;

import static com.vellerex.intrudercatcher.TestSupport.dialog;
import static com.vellerex.intrudercatcher.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.services.AppCheckServices;
import com.vellerex.intrudercatcher.ui.main.MainActivity;
import com.vellerex.intrudercatcher.ui.main.PPActivity;
import com.vellerex.intrudercatcher.ui.main.intruder_settings.IntruderSettingsActivity;
import com.vellerex.intrudercatcher.ui.main.settings.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

// J21, J22, J28, J29 and the permission hand-over: SettingsFragment in MainActivity.
@RunWith(RobolectricTestRunner.class)
public class SettingsCoreTest extends CoreTestBase {
    /**
     * Set anew before every test; f is the Settings fragment shown in a.
     */
    private MainActivity a;
    private SettingsFragment f;

    @Before
    public void open() {
        app.getSharedPreferences("sh_pref", 0).edit().putBoolean("consent_popup_shown", true).commit();
        GlobalPreferManager.setInt("fragment", 2);
        a = launch();
        f = (SettingsFragment) shown(a);
        lastStarted(a);
    }

    private View view(int id) {
        return f.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private AlertDialog click(int id) {
        view(id).performClick();
        idle();
        // Returns the latest dialog, fetched through dialog(), only when it is an AlertDialog;
        // otherwise null.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? dialog() : null;
    }

    /**
     * Opens the row's list dialog and taps the entry at that zero-based position.
     */
    private void pick(int row, int item) {
        shadowOf(click(row)).clickOnItem(item);
        idle();
    }

    @Test
    public void rowsAndSwitchesStoreTheSameValue() {
        Switch sw = (Switch) view(R.id.sw_equal_to_unlock);
        // Clicking the row and clicking the switch must both flip the same stored flag along with
        // the switch.
        click(R.id.il_equal_to_unlock);
        assertTrue(sw.isChecked() && GlobalPreferManager.getBoolean("is_equals_enabled", false));
        sw.performClick();
        assertFalse(sw.isChecked() || GlobalPreferManager.getBoolean("is_equals_enabled", true));
        // Turning app lock off stores false and stops AppCheckServices.
        click(R.id.il_applock_status);
        assertFalse(GlobalPreferManager.getBoolean("is_applock_enabled", true));
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ((Switch) view(R.id.sw_prevent_uninstall)).performClick();
        assertTrue(GlobalPreferManager.getLocked(app).contains("com.android.packageinstaller"));
    }

    @Test
    public void soundAndVibrationStayOffWithoutWriteSettingsGrant() {
        // Marks the write-settings app op as errored, so the app sees no permission to change
        // system settings.
        shadowOf((AppOpsManager) a.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(R.id.il_vibration);
        // Neither row turns on without the grant, and the sound row returns the dialog asking for
        // it.
        AlertDialog gate = click(R.id.il_sounds);
        assertFalse(((Switch) view(R.id.sw_sound)).isChecked() || ((Switch) view(R.id.sw_vibrate)).isChecked());
        assertFalse(GlobalPreferManager.getBoolean("is_sound_enabled", false) || GlobalPreferManager.getBoolean("is_vibrate_enabled", false));
        press(gate, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // A cancelled result from the system screen leaves a dialog titled "Permission" showing.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertNotNull(alert("Permission"));
    }

    @Test
    public void choiceDialogsStoreValuesAndLabelsFollow() {
        // Entry 3 of the interval list stores 8000 ms, and the label reads "8 s".
        pick(R.id.il_slide_show_interval, 3);
        assertEquals(8000, GlobalPreferManager.getInt("slide_show_duration", 0));
        assertEquals("8 s", text(R.id.tv_interval));
        pick(R.id.il_slide_show_transition, 5);
        assertEquals("Fade", text(R.id.tv_transaction));
        pick(R.id.il_re_lock_apps, 2);
        // Pausing and resuming is needed before the relock label shows entry 2's text, so that
        // label is refreshed on resume.
        controller.pause().resume();
        assertEquals(a.getString(R.string.after_5_mins), text(R.id.tv_relock_apps));
        pick(R.id.il_flip_flop_action, 0);
        assertEquals(a.getString(R.string.close_app), text(R.id.tv_flip_flop_action));
        // Entry 2 opens a second dialog. Confirming it as it opens stores action type 1.
        pick(R.id.il_flip_flop_action, 2);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, GlobalPreferManager.getInt("flip_action_type", 0));
        pick(R.id.il_flip_flop_action, 2);
        ((EditText) shadowOf(dialog()).getView()).setText("example.com");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, GlobalPreferManager.getInt("flip_action_type", 0));
        assertEquals("http://example.com", GlobalPreferManager.getString("web_link", ""));
        assertEquals(a.getString(R.string.open_website), text(R.id.tv_flip_flop_action));
    }

    @Test
    public void colourChoiceStoresThemeAndStyleForTheRecreatedScreen() {
        ((GridLayout) shadowOf(click(R.id.il_theme)).getView()).getChildAt(1).performClick();
        idle();
        assertEquals("#0288d1", GlobalPreferManager.getString("theme", ""));
        assertEquals(R.style.AppTheme_Light_Blue, GlobalPreferManager.getInt("style", 0));
        TypedValue primary = new TypedValue();
        // After recreate, colorPrimary resolves to the same colour with full alpha, 0xff0288d1, so
        // the new activity applies the stored style.
        controller.recreate().get().getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xff0288d1, primary.data);
    }

    @Test
    public void rowsAndMenuSendTheirIntents() {
        click(R.id.il_privacy_policy);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_about_privacy).performClick();
        assertEquals(PPActivity.class.getName(), lastStarted(a).getComponent().getClassName());
        // Entries pair with rows by index. Rows that send a URI are matched on their data, and the
        // share and uninstall rows on their action (chooser, delete), so the check accepts either.
        String[] expected = {"https://play.google.com/store/apps/details?id=" + a.getPackageName(), "mailto:support@mail.example",
                Intent.ACTION_CHOOSER, "https://www.facebook.com/", Intent.ACTION_DELETE};
        int[] rows = {R.id.il_rate_this_app, R.id.il_contact_us, R.id.il_tell_your_friends, R.id.il_follow_us, R.id.il_uninstall_app};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            Intent sent = lastStarted(a);
            assertTrue(expected[i].equals(String.valueOf(sent.getData())) || expected[i].equals(sent.getAction()));
        }
        int[] menu = {R.id.action_rate_this, R.id.action_contact_us, R.id.action_share_this_app};
        // The menu items are only checked for starting some activity.
        for (int id : menu) {
            f.onOptionsItemSelected(new RoboMenuItem(id));
            assertNotNull(lastStarted(a));
        }
    }

    @Test
    public void intruderRowOpensIntruderSettingsOnceTheForwardedGrantArrives() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        click(R.id.il_intruders_selfie);
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Passes the grant to the activity with request code 100. MainActivity forwards it to the
        // fragment, which then opens IntruderSettingsActivity.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(IntruderSettingsActivity.class.getName(), lastStarted(a).getComponent().getClassName());
    }

    @Test
    public void permissionDeniedForGoodIsNotAskedAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        click(R.id.il_intruders_selfie);
        Object asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial, the last request is still the same object, so no second request was
        // made.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
    }
}
