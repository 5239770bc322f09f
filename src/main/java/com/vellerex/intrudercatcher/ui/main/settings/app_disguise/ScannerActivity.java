/*
 * Shows a fake fingerprint-scanner screen in one of two modes, chosen by the FROM extra. With
 * "Settings" it is a demo: a ripple animation and hints are shown, and a long press on the centre
 * image opens the disguise confirmation pop-up. The dialog callback then returns RESULT_OK to the
 * caller. With any other value it acts as the disguised entry screen. A long press opens
 * PinActivity in a fresh task, and the done button or a back press closes the whole task with
 * finishAffinity.
 */
package com.vellerex.intrudercatcher.ui.main.settings.app_disguise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.common_interface.OnDialogClickListener;
import com.vellerex.intrudercatcher.ui.main.Applock.PinActivity;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;
import com.vellerex.intrudercatcher.utils.CommonClass;
import com.vellerex.intrudercatcher.utils.ConstantString;
import com.skyfishjy.library.RippleBackground;

public class ScannerActivity extends BaseActivity implements OnDialogClickListener {
    private TextView tv_long_press;
    private TextView try_it;
    private Button bt_done;
    /**
     * Starts as an empty string so the equals checks below work when the intent carries no extras.
     */
    private String from = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getString(ConstantString.FROM);
        }

        // Any value other than "Settings", including the empty default, selects the splash layout.
        if (from.equals("Settings")) {
            setContentView(R.layout.activity_scanner);
        } else {
            setContentView(R.layout.activity_scanner_splash);
        }
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Outside settings mode, finishAffinity closes this activity and those below it in the
        // task, so back leaves the app instead of revealing another screen.
        if (!from.equals("Settings")) {
            finishAffinity();
        }
        super.onBackPressed();
    }

    /*
     * Initilizing All Views
     * */
    @Override
    protected void initViews() {
        RippleBackground rippleBackground = findViewById(R.id.content);
        ImageView imageView = findViewById(R.id.centerImage);
        tv_long_press = findViewById(R.id.tv_long_press);
        try_it = findViewById(R.id.try_it);
        if (from.equals("Settings")) {
            tv_long_press.setVisibility(View.VISIBLE);
            try_it.setVisibility(View.VISIBLE);
            // The ripple animation runs only in demo mode.
            rippleBackground.startRippleAnimation();
        }else {
            tv_long_press.setVisibility(View.GONE);
            try_it.setVisibility(View.GONE);
            // The done button is looked up only in splash mode, where it closes the app.
            bt_done = findViewById(R.id.bt_done);
            bt_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                }
            });
        }
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (from.equals("Settings")) {
                    // ScannerActivity.this is passed in, and it also implements
                    // OnDialogClickListener, whose onDialogClick sends RESULT_OK back to
                    // AppDisguiseActivity.
                    CommonClass.show_app_disguise_pop_up(ScannerActivity.this);
                }else {
                    GlobalPreferManager.setInt("set_screen_fingerprint", 0);
                    Intent intent = new Intent(ScannerActivity.this, PinActivity.class);
                    // NEW_TASK with CLEAR_TASK makes PinActivity the root of a fresh task,
                    // NO_HISTORY drops it once the user leaves it, EXCLUDE_FROM_RECENTS keeps it
                    // out of the recents list, and NO_ANIMATION skips the transition.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("packageName", getPackageName());
                    intent.putExtra("isFromSplash", true);
                    startActivity(intent);
                    // The scanner screen finishes so the PIN screen stands alone in the new task.
                    finish();
                }
                // Consumes the long press so no click follows it.
                return true;
            }
        });
    }

    @Override
    public void onDialogClick(int which) {
        // An empty Intent is attached because AppDisguiseActivity ignores results with null data.
        // Any value of which counts as confirmation.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
