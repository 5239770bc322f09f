/*
 * Base class for the core tests. Before each test it initializes preferences, stores a recovery
 * email, and grants storage, camera and overlay, so MainActivity opens past its gates. The helpers
 * launch MainActivity while keeping its controller for lifecycle steps, read the fragment in
 * frame_container, find a platform AlertDialog by its title, press its buttons, and drain started
 * activities.
 */
package com.vellerex.intrudercatcher.core;

import static com.vellerex.intrudercatcher.TestSupport.idle;
import static com.vellerex.intrudercatcher.TestSupport.launchMain;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.MainActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

// Shared set-up of the core tests: MainActivity launched with a recovery email and the media grants.
abstract class CoreTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch(); tests use it to pause, resume or recreate the last launched activity.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void base() {
        GlobalPreferManager.initializePreferenceManager(app);
        GlobalPreferManager.setString("registered_email", "me@mail.example");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
    }

    MainActivity launch() {
        return (controller = launchMain()).get();
    }

    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    // The showing platform dialog with this title, or null.
    static AlertDialog alert(String title) {
        // Only showing AlertDialogs match. String.valueOf turns a null title into "null" instead
        // of throwing.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                return (AlertDialog) d;
        return null;
    }

    static void press(AlertDialog d, int button) {
        // idle() runs the work the button posts before the test checks its effect.
        d.getButton(button).performClick();
        idle();
    }

    // The last activity started so far (Robolectric pops the newest first; the rest is dropped).
    static Intent lastStarted(MainActivity a) {
        // Keeps the first popped intent and drops the rest. Tests also call it just to clear the
        // queue.
        Intent last = shadowOf(a).getNextStartedActivity();
        while (shadowOf(a).getNextStartedActivity() != null) ;
        return last;
    }
}
