/*
 * The launcher entry (alias Default_Screen): with no PIN stored it opens ChangePasswordActivity to set
 * one, otherwise the PIN screen for the app itself; it then finishes.
 */
package com.vellerex.intrudercatcher.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.Applock.PinActivity;
import com.vellerex.intrudercatcher.ui.main.change_password.ChangePasswordActivity;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (GlobalPreferManager.getPassword(this).isEmpty()) {
            intent = new Intent(this, ChangePasswordActivity.class);
        } else {
            GlobalPreferManager.setInt("set_screen_fingerprint", 0);
            intent = new Intent(this, PinActivity.class);
            intent.putExtra("packageName", getPackageName());
        }
        intent.putExtra("isFromSplash", true);
        startActivity(intent);
        finish();
    }
}
