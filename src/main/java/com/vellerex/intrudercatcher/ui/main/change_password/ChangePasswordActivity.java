/*
 * A PIN keypad screen that changes the stored password in three steps, tracked by two flags: check
 * the old PIN, enter a new one, then confirm it. Digit buttons append to currentDisplayedInput,
 * which is mirrored into the text field. The clear key replaces that buffer with
 * CommonClass.clear's result, and the tick key checks the field and advances the step. When
 * launched with isFromSplash true, the old-PIN step is skipped, the toolbar has no up button, and
 * success opens MainActivity; otherwise success shows a toast. On success, "password" and
 * "is_password_set" are saved and the activity finishes.
 */
package com.vellerex.intrudercatcher.ui.main.change_password;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;
import com.vellerex.intrudercatcher.ui.main.MainActivity;
import com.vellerex.intrudercatcher.utils.CommonClass;
import com.vellerex.intrudercatcher.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Application context used to read the stored password during the old-PIN check.
     */
    private Context context;
    private Button one, two, three, four, five, six, seven, eight, nine, zero;
    private LinearLayout clear, tick;

    private EditText et_outputResult;
    /**
     * Buffer of typed digits; the field is overwritten from it after each key, and it is reset to
     * "" whenever a step is passed or rejected.
     */
    private String currentDisplayedInput = "";
    private TextView tv_hint;

    /**
     * Both flags start false for the old-PIN step. Old true with new false means the new-PIN step,
     * and both true means confirmation.
     */
    private boolean isEnteredOldPassword, isEnteredNewPassword, isFromSplash;
    /**
     * Holds the new PIN in memory between the new-PIN step and confirmation; it is only persisted
     * after a matching confirmation.
     */
    private String new_password = "";
    private boolean eyeVisible = false;
    private ImageView im_eye, im_icon;
    private Toolbar toolbar;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();

        // Defaults to false when the extra is absent, and also when reading extras throws.
        isFromSplash = false;
        try {
            if (getIntent().hasExtra("isFromSplash")) {
                isFromSplash = getIntent().getBooleanExtra("isFromSplash", false);
            }
        } catch (Throwable e) {
            isFromSplash = false;
        }
        context = getApplicationContext();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setUpToolbar reads isFromSplash, so it must run after the intent is parsed; initViews
        // below depends on it too.
        setUpToolbar();

        initViews();
    }

    @Override
    protected void initViews() {
        // Field names are shifted by one from the view ids (one holds btn_0). onClick reads each
        // button's label text, not the field, so this shift does not change what is typed.
        one = findViewById(R.id.btn_0);
        two = findViewById(R.id.btn_1);
        three = findViewById(R.id.btn_2);
        four = findViewById(R.id.btn_3);
        five = findViewById(R.id.btn_4);
        six = findViewById(R.id.btn_5);
        seven = findViewById(R.id.btn_6);
        eight = findViewById(R.id.btn_7);
        nine = findViewById(R.id.btn_8);
        zero = findViewById(R.id.btn_9);
        clear = findViewById(R.id.btn_clear);
        tick = findViewById(R.id.btn_tick);
        et_outputResult = findViewById(R.id.et_outputResult);
        tv_hint = findViewById(R.id.tv_hint);
        im_eye = findViewById(R.id.im_eye);
        im_icon = findViewById(R.id.im_icon);

        if (isFromSplash) {
            im_icon.setImageResource(R.mipmap.ic_app_icon);
        } else {
            // Tints the icon with the saved theme colour, defaulting to "#EF5350".
            // Color.parseColor throws IllegalArgumentException on a malformed string.
            im_icon.getDrawable().setTint(Color.parseColor(GlobalPreferManager.getString("theme", "#EF5350")));
        }

        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        six.setOnClickListener(this);
        seven.setOnClickListener(this);
        eight.setOnClickListener(this);
        nine.setOnClickListener(this);
        zero.setOnClickListener(this);
        im_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles masking: hidden uses the text-plus-password input type, and shown uses
                // the visible-password variation. The icon swaps to match.
                if (eyeVisible) {
                    eyeVisible = false;
                    im_eye.setImageDrawable(getResources().getDrawable(R.drawable.action_eye_cut));
                    et_outputResult.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    im_eye.setImageDrawable(getResources().getDrawable(R.drawable.action_eye));
                    eyeVisible = true;
                    et_outputResult.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDisplayedInput = CommonClass.clear(currentDisplayedInput);
                et_outputResult.setText(currentDisplayedInput);
            }
        });
        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forcing eyeVisible to true and then clicking the eye flips it back to hidden, so
                // every submission re-masks the field.
                eyeVisible = true;
                im_eye.performClick();
                if (!isEnteredOldPassword) {
                    // Old-PIN step: the field text must exactly equal the stored password. On a
                    // mismatch the typed text stays in the field.
                    if (et_outputResult.getText().toString().equals(GlobalPreferManager.getPassword(context))) {
                        tv_hint.setText(R.string.enter_your_new_password);
                        et_outputResult.setText("");
                        currentDisplayedInput = "";
                        isEnteredOldPassword = true;
                        CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.enter_your_new_password));
                    } else {
                        CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.old_password_mismatch));
                    }
                } else if (!isEnteredNewPassword) {
                    // A new PIN is refused if it is empty or contains the stored fake_password as a
                    // substring. With the default "*", digit-only input always passes.
                    if (et_outputResult.getText().toString().isEmpty()) {
                        CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.enter_your_new_password));
                    } else if (!et_outputResult.getText().toString().contains(GlobalPreferManager.getString("fake_password", "*"))) {
                        tv_hint.setText(R.string.confirm_your_new_password);
                        // The accepted PIN is captured from the field before the field is cleared
                        // for confirmation.
                        new_password = et_outputResult.getText().toString();
                        et_outputResult.setText("");
                        currentDisplayedInput = "";
                        isEnteredNewPassword = true;
                        CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.confirm_your_new_password));
                    } else {
                        CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.enter_fake_password_error));
                        et_outputResult.setText("");
                        currentDisplayedInput = "";
                    }

                } else {
                    // On a confirmation mismatch only the field is cleared; new_password and both
                    // flags are kept, so the user retries the confirmation without re-entering the
                    // new PIN.
                    if (et_outputResult.getText().toString().equals(new_password)) {
                        GlobalPreferManager.setBoolean("is_password_set", true);
                        GlobalPreferManager.setString("password", new_password);
                        // From the splash flow MainActivity is started. In both branches the
                        // activity finishes, so back does not return to this screen.
                        if (isFromSplash) {
                            Intent intent = new Intent(ChangePasswordActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.password_changed));
                        }
                        finish();
                    } else {
                        CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.mismatch_password));
                        et_outputResult.setText("");
                        currentDisplayedInput = "";
                    }
                }
            }
        });
        // The splash flow jumps straight to the new-PIN step by pre-setting the old-password flag,
        // so the stored password is never asked for.
        if (isFromSplash) {
            tv_hint.setText(R.string.enter_your_new_password);
            et_outputResult.setText("");
            currentDisplayedInput = "";
            isEnteredOldPassword = true;
            CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.enter_your_new_password));
        }
    }

    @Override
    public void onClick(View view) {
        // The cast is valid because only the ten digit Buttons are registered with this listener;
        // the eye, clear and tick views have their own listeners.
        obtainInputValues(((Button) view).getText().toString());
    }

    private void obtainInputValues(String text) {
        // Appends the pressed digit; for example, buffer "12" plus "7" gives "127". A label
        // outside "0" to "9" leaves the buffer unchanged, but the field is still rewritten.
        switch (text) {
            case "0": {
                currentDisplayedInput += "0";
                break;
            }
            case "1": {
                currentDisplayedInput += "1";
                break;
            }
            case "2": {
                currentDisplayedInput += "2";
                break;
            }
            case "3": {
                currentDisplayedInput += "3";
                break;
            }
            case "4": {
                currentDisplayedInput += "4";
                break;
            }
            case "5": {
                currentDisplayedInput += "5";
                break;
            }
            case "6": {
                currentDisplayedInput += "6";
                break;
            }
            case "7": {
                currentDisplayedInput += "7";
                break;
            }
            case "8": {
                currentDisplayedInput += "8";
                break;
            }
            case "9": {
                currentDisplayedInput += "9";
                break;
            }
        }
        et_outputResult.setText(currentDisplayedInput);

    }

    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(isFromSplash ? R.string.new_password : R.string.change_password));
            // From the splash flow the up and home buttons are disabled, since there is no
            // previous screen to return to.
            getSupportActionBar().setDisplayHomeAsUpEnabled(!isFromSplash);
            getSupportActionBar().setHomeButtonEnabled(!isFromSplash);
        }
    }

    /**
     * Logs a SELECT_CONTENT event naming this screen by its full class name (item id) and simple
     * class name (item name).
     */
    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        // Collection follows the "data_sharing_enabled" flag in "pref_shr", defaulting to true. It
        // is set before logEvent, so this event obeys the setting.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(
                getSharedPreferences("pref_shr", Context.MODE_PRIVATE).getBoolean(
                        "data_sharing_enabled", true));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // Sessions count only after 5000 ms of activity and end after 1000000 ms idle, about 16.7
        // minutes.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
