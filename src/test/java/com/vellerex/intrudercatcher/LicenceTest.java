/*
 * Checks MainActivity's reaction to a refused licence check: the dont_allow toast appears, a
 * dialog is showing, and its negative button finishes the activity.
 */
package com.vellerex.intrudercatcher;

import static com.vellerex.intrudercatcher.TestSupport.dialog;
import static com.vellerex.intrudercatcher.TestSupport.idle;
import static com.vellerex.intrudercatcher.TestSupport.launchMain;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.vellerex.intrudercatcher.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5: the licence stand-in refuses every check; MainActivity shows the refusal and its dialog. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    @Test
    public void refusedLicenceShowsToastAndDialogAndQuitFinishes() {
        // launchMain already idles the main looper, so work the check posted has run before the
        // toast and dialog are asserted.
        MainActivity main = launchMain().get();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.dont_allow)));

        AlertDialog unlicensed = dialog();
        assertTrue(unlicensed.isShowing());
        unlicensed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's posted work only runs once the looper is idled, so this must come before
        // isFinishing is read.
        idle();
        assertTrue(main.isFinishing());
    }
}
