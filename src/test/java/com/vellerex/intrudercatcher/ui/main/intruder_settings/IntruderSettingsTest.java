/*
 * Robolectric tests for the intruder settings screen and for the intruder-photo path through the
 * app lock screen. settingsStoreWhatTheScreenShows checks that each control on
 * IntruderSettingsActivity writes GlobalPreferManager and updates its own label or the enabled
 * state of other rows. wrongPinsCatchIntruder enters PINs on PinActivity over an installed test
 * app, then follows the photo into the settings list and the detail screen. open and enterMail
 * each idle after acting, so dialogs and posted work are in place before assertions read them.
 */
package com.vellerex.intrudercatcher.ui.main.intruder_settings;

import static com.vellerex.intrudercatcher.TestSupport.dialog;
import static com.vellerex.intrudercatcher.TestSupport.enterPin;
import static com.vellerex.intrudercatcher.TestSupport.frontCamera;
import static com.vellerex.intrudercatcher.TestSupport.idle;
import static com.vellerex.intrudercatcher.TestSupport.install;
import static com.vellerex.intrudercatcher.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.Applock.PinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IntruderSettingsTest {
    private final Application c = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GlobalPreferManager.initializePreferenceManager(c);
    }

    private IntruderSettingsActivity open() {
        IntruderSettingsActivity a = Robolectric.buildActivity(IntruderSettingsActivity.class).setup().get();
        idle();
        return a;
    }

    private void enterMail(IntruderSettingsActivity a, String mail) {
        a.findViewById(R.id.il_email_send).performClick();
        // Chooses the last entry of the list dialog; dialog() is then asked again, and the latest
        // dialog's view is expected to be an EditText.
        shadowOf(dialog()).clickOnItem(dialog().getListView().getCount() - 1);
        ((EditText) shadowOf(dialog()).getView()).setText(mail);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // J11: row and switch store the same state and grey the rows; count dialog; enter a mail
    @Test
    public void settingsStoreWhatTheScreenShows() {
        IntruderSettingsActivity a = open();
        a.findViewById(R.id.il_intruders_selfie).performClick();
        // The getBoolean defaults are the opposite of the expected values, so a missing key fails
        // the assertion.
        assertTrue(GlobalPreferManager.getBoolean("is_intruders_enabled", false));
        assertTrue(a.findViewById(R.id.il_shutter).isEnabled());
        Switch sw = a.findViewById(R.id.sw_intruders_selfie);
        sw.performClick();
        // The switch writes the same stored flag as the row, so after this click both the switch
        // and the flag read false.
        assertFalse(sw.isChecked() || GlobalPreferManager.getBoolean("is_intruders_enabled", true));
        assertFalse(a.findViewById(R.id.il_shutter).isEnabled());

        a.findViewById(R.id.il_incorrect_code_entry).performClick();
        // The list item at index 3 stores 4 and shows "4 times", so positions map to counts one
        // higher.
        shadowOf(dialog()).clickOnItem(3);
        assertEquals(4, GlobalPreferManager.getInt("intruder_count", 0));
        assertEquals("4 times", ((TextView) a.findViewById(R.id.tv_intruder_count)).getText().toString());

        // Starts from an empty list so the first valid address lands at index 0.
        GlobalPreferManager.saveArray("intruder_email_array", new ArrayList<>());
        enterMail(a, "not a mail");
        assertEquals(c.getString(R.string.core_invalid_entry), ShadowToast.getTextOfLatestToast());
        assertTrue(GlobalPreferManager.loadArray("intruder_email_array").isEmpty());
        enterMail(a, "me@example.com");
        assertEquals("me@example.com", GlobalPreferManager.loadArray("intruder_email_array").get(0));
        assertEquals("me@example.com", ((TextView) a.findViewById(R.id.tv_email)).getText().toString());
        // A second address becomes the value stored under intruder_email.
        enterMail(a, "you@example.com");
        assertEquals("you@example.com", GlobalPreferManager.getString("intruder_email", ""));
    }

    // The lock screen over an app whose label holds '/', '_' and '.' (spaces in the photo's name).
    private PinActivity pin() {
        // The label "TV/Radio_v1.2" ends up as "TV Radio v1 2" in the photo name and the detail
        // screen, with '/', '_' and '.' each replaced by a space.
        install("com.example.radio", "TV/Radio_v1.2");
        return Robolectric.buildActivity(PinActivity.class, new Intent().putExtra("packageName", "com.example.radio")).setup().get();
    }

    // J12: the count-th wrong PIN (not an empty OK) writes the photo; the intruder screen pops up and lists it first
    @Test
    public void wrongPinsCatchIntruder() throws Exception {
        GlobalPreferManager.setString("password", "1234");
        GlobalPreferManager.setInt("intruder_count", 2);
        frontCamera();
        File dir = new File(c.getFilesDir(), "IntrudersPhotos");
        // Intruder capture is still off here, so even this entry writes no photo.
        enterPin(pin(), "1>1>");
        assertFalse(dir.exists());

        GlobalPreferManager.setBoolean("is_intruders_enabled", true);
        // With capture on, this entry still leaves no photo; the "1>1>" entry on a fresh
        // PinActivity then writes exactly one.
        enterPin(pin(), "5555>");
        assertFalse(dir.exists());
        enterPin(pin(), "1>1>");
        assertEquals(1, dir.list().length);
        assertTrue(dir.list()[0].matches("IMG_\\d+_TV Radio v1 2\\.jpg"));
        // An older-looking photo with a small number in its name is added, so row 0 must be the
        // new catch and not this file.
        new File(dir, "IMG_1000_Old.jpg").createNewFile();

        IntruderSettingsActivity a = open();
        // Opening settings after a catch shows the intruder_caught dialog.
        assertEquals(c.getString(R.string.intruder_caught), shadowOf(dialog()).getTitle());
        row((RecyclerView) a.findViewById(R.id.rv_selfie), 0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        IntrudersDetailViewActivity d = Robolectric.buildActivity(IntrudersDetailViewActivity.class, detail).setup().get();
        assertEquals("TV Radio v1 2", ((TextView) d.findViewById(R.id.tv_app_name)).getText().toString());
        // The date text must start with a four-digit year beginning "20", then month and day, then
        // an underscore.
        assertTrue(((TextView) d.findViewById(R.id.tv_date)).getText().toString().matches("20\\d\\d-\\d\\d-\\d\\d_.*"));
    }
}
