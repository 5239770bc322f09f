/*
 * Chooses one of two decoy layouts from the intent's type extra and records the locked package. A
 * short tap on fake_unlock sends the user home, and a long press opens PinActivity for that
 * package and closes the cover. Fingerprint listening runs only between onResume and onPause, with
 * isFakeCover set so that a match is treated as coming from a cover.
 */
package com.vellerex.intrudercatcher.ui.main.Applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.fingerprint.FingerPrintHandler;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;

// A fake cover over a locked app: type 0 "<app> has stopped", type 1 a fingerprint scanner. A long
// press on its button/scanner (the secret gesture) or a fingerprint match opens the real PIN screen.
public class FakeCoverActivity extends BaseActivity {
    private String packageName;
    private FingerPrintHandler fingerPrintHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 1 marks a fingerprint match as belonging to the locked app rather than to this
        // app's own main screen.
        GlobalPreferManager.setInt("set_screen_fingerprint", 1);
        // The first intent takes the same path as later ones, so the layout, package and listeners
        // are set up in one place.
        onNewIntent(getIntent());
    }

    // singleTask: a later start for another locked app arrives here.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        packageName = intent.getStringExtra("packageName");
        setContentView(intent.getIntExtra("type", 0) == 0 ? R.layout.activity_fake_cover_stopped : R.layout.activity_fake_cover_scanner);
        initViews();
    }

    @Override
    protected void initViews() {
        TextView tv_fake_message = findViewById(R.id.tv_fake_message);
        // Guarded because a layout may lack the message view. When the view is present, it names
        // the app by its label, or by the package name if that app is not installed.
        if (tv_fake_message != null)
            tv_fake_message.setText(getString(R.string.applock_fake_stopped, PinActivity.label(this, packageName)));
        View fake_unlock = findViewById(R.id.fake_unlock);
        fake_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fake_unlock.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true from this handler consumes the long press, so the short-tap
                // handler that sends the user home does not also run.
                showUnlockDialog();
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        fingerPrintHandler = PinActivity.startFingerprint(this, true, packageName);
    }

    public void showUnlockDialog() {
        Intent intent = new Intent(this, PinActivity.class);
        // NO_ANIMATION suppresses the transition, so the cover is replaced by the PIN pad without
        // a visible animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("packageName", packageName);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is null when startFingerprint found the feature turned off or no usable sensor.
        if (fingerPrintHandler != null)
            fingerPrintHandler.stopListeningAuthentication();
    }

    @Override
    public void onBackPressed() {
        // Opens the home screen instead of going back, so the locked app underneath is not shown;
        // finish then drops the cover.
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
