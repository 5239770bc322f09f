/*
 * Pre-fills an entry field with the stored recovery email. On save it trims the text and stores it
 * only if it matches Android's email-address pattern, then closes; otherwise it shows an
 * invalid-entry toast and stays open.
 */
package com.vellerex.intrudercatcher.ui.main.change_recovery_email;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;
import com.vellerex.intrudercatcher.utils.CommonClass;

// Entry of the recovery email (registered_email); only a well-formed address is stored.
public class ChangeRecoveryEmailActivity extends BaseActivity {
    private EditText et_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_recovery_email);
        initViews();
    }

    @Override
    protected void initViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.row_recovery_email);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_email = findViewById(R.id.et_email);
        // The field is empty when no address has been stored yet.
        et_email.setText(GlobalPreferManager.getString("registered_email", ""));
        findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_email.getText().toString().trim();
                // Trimming first means leading or trailing spaces do not cause a rejection. An
                // empty field fails the match, so the stored address cannot be cleared from this
                // screen.
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    GlobalPreferManager.setString("registered_email", email);
                    // Finishing only after a successful save keeps the user on the form to correct
                    // a rejected address.
                    finish();
                } else {
                    CommonClass.showToast(ChangeRecoveryEmailActivity.this, getString(R.string.core_invalid_entry));
                }
            }
        });
    }
}
