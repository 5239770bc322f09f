package com.vellerex.intrudercatcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.vellerex.intrudercatcher.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J5: the licence stand-in refuses every check; MainActivity shows the refusal and its dialog. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    @Test
    public void refusedLicenceShowsToastAndDialogAndQuitFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.dont_allow)));

        AlertDialog unlicensed = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) unlicensed = (AlertDialog) dialog;
        }
        assertNotNull(unlicensed);
        assertTrue(unlicensed.isShowing());
        unlicensed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
