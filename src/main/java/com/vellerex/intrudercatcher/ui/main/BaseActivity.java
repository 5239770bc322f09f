/*
 * Every screen built on it gets the preferences prepared and the saved theme applied in onCreate,
 * before the framework's own setup. The toolbar's up arrow is routed to onBackPressed, so each
 * screen's own back rules also apply to it.
 */
package com.vellerex.intrudercatcher.ui.main;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;

// Base of the app's screens: settings ready and the chosen colour style applied before the layout.
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GlobalPreferManager.initializePreferenceManager(this);
        int style = GlobalPreferManager.getInt("style", 0);
        // A stored style of 0 keeps the manifest theme; any other value is used as a theme
        // resource id. It is set before super.onCreate so that views created afterwards use it.
        if (style != 0)
            setTheme(style);
        super.onCreate(savedInstanceState);
    }

    protected abstract void initViews();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
