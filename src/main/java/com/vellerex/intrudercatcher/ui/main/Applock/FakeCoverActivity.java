package com.vellerex.intrudercatcher.ui.main.Applock;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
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
        packageName = getIntent().getStringExtra("packageName");
        setContentView(getIntent().getIntExtra("type", 0) == 0 ? R.layout.activity_fake_cover_stopped : R.layout.activity_fake_cover_scanner);
        GlobalPreferManager.setInt("set_screen_fingerprint", 1);
        initViews();
    }

    @Override
    protected void initViews() {
        TextView tv_fake_message = (TextView) findViewById(R.id.tv_fake_message);
        if (tv_fake_message != null) {
            String label = packageName;
            try {
                label = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            tv_fake_message.setText(getString(R.string.applock_fake_stopped, label));
        }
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
                showUnlockDialog();
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23 && GlobalPreferManager.getBoolean("is_fingerprint_enabled", true)) {
            FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
                fingerPrintHandler = new FingerPrintHandler(this, this, true, packageName);
                fingerPrintHandler.startAuth(manager, null);
            }
        }
    }

    public void showUnlockDialog() {
        Intent intent = new Intent(this, PinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("packageName", packageName);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fingerPrintHandler != null)
            fingerPrintHandler.stopListeningAuthentication();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
