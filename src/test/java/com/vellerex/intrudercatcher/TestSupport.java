/*
 * Static helpers shared by the Robolectric tests. Because posted work only runs when the main
 * looper is idled, tests call idle, idleFor or waitFor after clicks. Other helpers press PIN-pad
 * keys, register fake installed apps with a launcher entry, launch MainActivity, add a front
 * camera, lay out a RecyclerView to read a row, fetch the latest dialog, and hand broadcasts
 * straight to manifest receivers.
 */
package com.vellerex.intrudercatcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

// Helpers shared by the tests.
public class TestSupport {

    public static void idle() {
        // Runs every main-looper task that is due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        // Moves the looper clock forward by ms and runs what becomes due, so postDelayed work
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Sleeps and idles the main looper (clock moved on) until done holds, for up to ms of sleep.
    public static void waitFor(long ms, BooleanSupplier done) throws InterruptedException {
        // The check runs first, so a condition that is already true returns at once. Each pass
        // sleeps 20 ms of real time but advances the looper 50 ms, so ms = 1000 allows 50 passes
        // and 2500 ms of looper time.
        for (long t = 0; !done.getAsBoolean() && t < ms; t += 20) {
            Thread.sleep(20);
            idleFor(50);
        }
    }

    // Presses PIN pad keys: a digit by its text (keys btn_0..btn_9), '<' the clear key, '>' the tick.
    public static void enterPin(Activity a, String keys) {
        for (char k : keys.toCharArray()) {
            // '<' and '>' press their key, and they match no digit text in the loop below. A
            // character that matches no key presses nothing.
            if (k == '<' || k == '>')
                a.findViewById(k == '<' ? R.id.btn_clear : R.id.btn_tick).performClick();
            for (int i = 0; i < 10; i++) {
                // Keys are looked up by resource name, so the layout must hold TextViews btn_0 to
                // btn_9. A missing one is null and throws here.
                TextView key = a.findViewById(a.getResources().getIdentifier("btn_" + i, "id", a.getPackageName()));
                if (key.getText().toString().equals(String.valueOf(k)))
                    key.performClick();
            }
        }
    }

    /**
     * Registers a package with the given label and a .Main activity answering MAIN/LAUNCHER, so
     * launcher queries list it.
     */
    public static void install(String pkg, String label) {
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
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

    public static ActivityController<MainActivity> launchMain() {
        // setup drives the activity through create, start and resume and makes it visible. The
        // idle that follows runs the work those steps posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    public static void frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is reported as front-facing.
        ShadowCamera.addCameraInfo(0, info);
    }

    // Row view of a list, laid out on a 480x800 area.
    public static View row(RecyclerView rv, int position) {
        // A RecyclerView creates no row holders until it is measured and laid out. Rows beyond the
        // 800 px height get no holder, so asking for them throws.
        rv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static AlertDialog dialog() {
        // Null when no dialog has been shown. The cast assumes the latest dialog is an
        // android.app.AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Hands sent to each manifest receiver that resolve matches (broadcasts Robolectric's sendBroadcast misses).
    public static void deliver(Intent resolve, Intent sent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(resolve, 0))
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getConstructor().newInstance()).onReceive(app, sent);
    }
}
