/*
 * Boots the launcher entry that the manifest resolves, takes the first activity it starts, and
 * builds that screen with the same intent. It then prints the screen's class name, its title and
 * the text of every visible non-empty TextView, in depth-first view order. Nothing is asserted;
 * the output is only printed.
 */
package com.vellerex.intrudercatcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host (README): launches the launcher entry as on a fresh install and prints
 * the texts of the screen it leads to. Run: mvn -q test -Dtest=LauncherExample
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity entry = Robolectric.buildActivity(StartTest.launcherActivity(context)).setup().get();
        // getNextStartedActivity is null if the entry started nothing, so this run relies on the
        // entry opening another screen.
        Intent next = shadowOf(entry).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible ends the walk for its whole subtree, so texts inside gone or
        // invisible containers are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
