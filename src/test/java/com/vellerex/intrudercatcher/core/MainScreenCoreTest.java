/*
 * Tests of MainActivity's launch-time behaviour and navigation. They cover the consent dialog and
 * privacy link, the rating prompt driven by the stored use count, the overlay gate, the
 * device-admin request, and double Back to exit. Most tests launch through CoreTestBase.launch()
 * and read results from shadow queues of started activities, services and toasts.
 */
package com.vellerex.intrudercatcher.core;

import static com.vellerex.intrudercatcher.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.services.AppCheckServices;
import com.vellerex.intrudercatcher.ui.main.MainActivity;
import com.vellerex.intrudercatcher.ui.main.PPActivity;
import com.vellerex.intrudercatcher.ui.main.intruder_settings.IntruderSettingsFragment;
import com.vellerex.intrudercatcher.ui.main.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

// J6, J7, J8, J10: MainActivity's consent, rating, tabs, overlay gate, device admin and Back.
@RunWith(RobolectricTestRunner.class)
public class MainScreenCoreTest extends CoreTestBase {

    @Test
    public void consentUntickTurnsAnalyticsOffAndPrivacyLinkOpensPolicy() {
        MainActivity a = launch();
        Dialog consent = null;
        // The consent dialog is the shown dialog that contains the data-sharing checkbox.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.checkbox_data) != null) consent = d;
        CheckBox box = consent.findViewById(R.id.checkbox_data);
        assertTrue(box.isChecked());
        box.performClick();
        // The default of true means the assertion passes only if unticking actually wrote false.
        assertFalse(app.getSharedPreferences("pref_shr", 0).getBoolean("data_sharing_enabled", true));

        // Drops activities started during launch, so the next lastStarted returns the privacy
        // link's intent.
        lastStarted(a);
        consent.findViewById(R.id.text_about_privacy).performClick();
        Activity pp = Robolectric.buildActivity(PPActivity.class, lastStarted(a)).setup().get();
        assertEquals(pp.getString(R.string.core_privacy_policy_text), ((TextView) pp.findViewById(R.id.tv_privacy)).getText().toString());
    }

    @Test
    public void ratingPromptOnSeventhLaunchUntilHidden() {
        // The use count 7 triggers the rating prompt, and the consent flag keeps the consent
        // dialog away.
        app.getSharedPreferences("sh_pref", 0).edit().putInt(MainActivity.NUMBER_OF_USES, 7).putBoolean("consent_popup_shown", true).commit();
        MainActivity a = launch();
        press(alert(a.getString(R.string.rate_title)), DialogInterface.BUTTON_NEUTRAL);
        // After the neutral button, a later launch with the count raised to 16 shows no rating
        // dialog.
        app.getSharedPreferences("sh_pref", 0).edit().putInt(MainActivity.NUMBER_OF_USES, 16).commit();
        launch();
        assertNull(alert(a.getString(R.string.rate_title)));
    }

    @Test
    public void overlayAllowedStartsLockOpensStoredTabAndTabsSwitch() {
        GlobalPreferManager.setInt("fragment", 2);
        MainActivity a = launch();
        // With overlay granted, launch starts the lock service. Stored tab 2 opens
        // SettingsFragment.
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shown(a) instanceof SettingsFragment);
        ((BottomNavigationViewEx) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_lockwatch);
        idle();
        assertTrue(shown(a) instanceof IntruderSettingsFragment);
        assertEquals(0, GlobalPreferManager.getInt("fragment", -1));
    }

    @Test
    public void withoutOverlayTheDialogLeadsToTheSystemScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity a = launch();
        // Without overlay, no tab is shown until the grant arrives.
        assertNull(shown(a));
        press(alert(a.getString(R.string.overlay_title)), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        while (r.requestCode != 101) r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, r.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result is delivered only after the grant is switched on, so the activity's re-check
        // succeeds and a tab appears.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(shown(a) instanceof IntruderSettingsFragment);
    }

    @Test
    public void deviceAdminRequestedAndDoubleBackExits() {
        MainActivity a = launch();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        while (r.requestCode != 109) r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, r.intent.getAction());
        // The first Back only shows the exit toast and keeps the activity; the second one finishes
        // it.
        a.onBackPressed();
        assertEquals(a.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
