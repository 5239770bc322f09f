/*
 * Builds the settings screen: every row, switch and label is looked up once, wired to one click
 * handler, and filled from values read through GlobalPreferManager. A click either flips a boolean
 * preference while keeping the Switch and the stored value in step, starts another settings
 * activity, or opens a CommonClass dialog. A dialog choice comes back through the two
 * onDialogClick callbacks, as a numeric code or as a typed link. onResume re-reads values that may
 * have changed while the fragment was paused and redraws the summary labels. The sound and
 * vibration toggles depend on the system write-settings permission. The intruder selfie row
 * depends on the storage and camera runtime permissions, which PermissionUtils handles.
 */
package com.vellerex.intrudercatcher.ui.main.settings;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.colorpicker.ColorPicker;
import com.vellerex.intrudercatcher.common_interface.OnDialogClickListener;
import com.vellerex.intrudercatcher.common_interface.OnDialogFolderNameClickListener;
import com.vellerex.intrudercatcher.common_interface.PermissionResultCallback;
import com.vellerex.intrudercatcher.dialog_fragment.BackupPatternDialog;
import com.vellerex.intrudercatcher.system_admin.PolicyManager;
import com.vellerex.intrudercatcher.ui.main.BaseFragment;
import com.vellerex.intrudercatcher.ui.main.MainActivity;
import com.vellerex.intrudercatcher.ui.main.change_password.ChangePasswordActivity;
import com.vellerex.intrudercatcher.ui.main.change_recovery_email.ChangeRecoveryEmailActivity;
import com.vellerex.intrudercatcher.ui.main.fake_cover.FakeCoverActivity;
import com.vellerex.intrudercatcher.ui.main.fake_password.FakePasswordActivity;
import com.vellerex.intrudercatcher.ui.main.intruder_settings.IntruderSettingsActivity;
import com.vellerex.intrudercatcher.ui.main.settings.app_disguise.AppDisguiseActivity;
import com.vellerex.intrudercatcher.ui.main.settings.flip_action_applist.ModelAppList;
import com.vellerex.intrudercatcher.ui.main.settings.flip_flop.FlipFlopActivity;
import com.vellerex.intrudercatcher.ui.main.settings.lock_new_app.LockNewAppActivity;
import com.vellerex.intrudercatcher.ui.main.uninstall_protection.UninstallProtectionActivity;
import com.vellerex.intrudercatcher.utils.CommonClass;
import com.vellerex.intrudercatcher.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements four listener interfaces, so view clicks, dialog choices, typed dialog text and
 * permission outcomes all return to this same instance. Each dialog helper and PermissionUtils is
 * handed this fragment as its callback, so they all update the same fields and labels.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, OnDialogClickListener, OnDialogFolderNameClickListener, PermissionResultCallback {

    /**
     * Clickable rows. initViews registers each one with this fragment as its listener. Several
     * rows mirror a Switch, so tapping anywhere on the row toggles the same setting as the Switch
     * itself.
     */
    private LinearLayout il_equal_to_unlock, il_finger_print, il_sounds, il_vibration, il_applock_status, il_change_password,
            il_slide_show_interval, il_slide_show_transition, il_app_disguise, il_flip_flop, il_flip_flop_action, il_fake_password,
            il_intruders_selfie, il_uninstall_protection, il_uninstall_app, il_change_recovery_email, il_back_up_pattern_lock,
            il_prevent_uninstall, il_lock_new_apps, il_privacy_policy, il_rate_this_app, il_contact_us, il_tell_your_friends,
            il_follow_us,il_theme,il_fake_covers,il_re_lock_apps,il_back_up_pattern_primary;
    /**
     * These switches are set from stored booleans in initViews and written back in onClick.
     * onResume does not reread them, so they change only when the view is created or through this
     * fragment's own clicks.
     */
    private Switch sw_equal_to_unlock, sw_finger_print, sw_sound, sw_vibrate, sw_prevent_uninstall, sw_applock_status,sw_backup_pattern_primary;
    /**
     * Device-admin helper, used only by the uninstall row to give up admin rights before the
     * system uninstall screen opens.
     */
    private PolicyManager policyManager;
    /**
     * Runtime permissions requested as one group under request code 100 when the intruder selfie
     * row is tapped. The list is filled in onCreateView.
     */
    private ArrayList<String> permissions = new ArrayList<>();
    /**
     * Summary labels that show the current value of each setting. initViews fills them, and
     * onResume refreshes most of them again.
     */
    private TextView tv_interval, tv_transaction, tv_change_password, tv_fake_password, tv_flip_flop, tv_app_disguise,
            tv_uninstall_protection, tv_flip_flop_action, tv_intruders_selfie, tv_lock_new_apps,tv_fake_covers,tv_relock_apps,tv_flip_action_header;
    /**
     * Divider views that are hidden and shown together with their rows: the fingerprint row and
     * the backup-pattern-primary row.
     */
    private View view_finger_print,view_backup_pattern_primary;
    /**
     * Icon of the flip action row. It is tinted black when flip lock is on and with the disabled
     * color when flip lock is off.
     */
    private ImageView im_flip_flop_action;

    /**
     * Package names of the two package installers. Both the switch case and the row case add them
     * to, or remove them from, GlobalPreferManager's locked entries, always as a pair.
     */
    final String googlePackageInstaller = "com.google.android.packageinstaller";
    final String androidPackageInstaller = "com.android.packageinstaller";
    /**
     * Runs the runtime permission flow and reports back through PermissionGranted,
     * PartialPermissionGranted, PermissionDenied and ShouldShowPopUp. onRequestPermissionsResult
     * must forward results to it for those callbacks to be driven.
     */
    private PermissionUtils permissionUtils;
    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with an empty argument Bundle. No arguments are read anywhere in this
     * class.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Needed so that onCreateOptionsMenu is called and the rate, contact and share items
        // appear in the host's menu.
        setHasOptionsMenu(true);
             // Both helpers are created here, before any click can reach onClick, which is the
             // only place they are used.
             policyManager = new PolicyManager(getActivity());
             //  init permission utils
        permissionUtils = new PermissionUtils(getActivity());
        // Registering this fragment makes the outcome of the request-code-100 flow arrive at
        // PermissionGranted and the callbacks next to it.
        permissionUtils.setPermissionResultCallback(this);
        // Storage read, storage write and camera are requested together as one group from the
        // intruder selfie row.
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);

        initViews(view);
        return view;
    }

    /**
     * Looks up every view and makes this fragment the click listener for all switches and rows.
     * Then it sets each control from its stored preference. Defaults differ per key: app lock,
     * fingerprint and lock-new-apps read true when nothing is stored, and the other booleans read
     * false. It runs once per view creation. onResume later repeats most of the label work, but
     * not the switch work.
     */
    @Override
    protected void initViews(View view) {
        sw_equal_to_unlock = view.findViewById(R.id.sw_equal_to_unlock);
        sw_finger_print = view.findViewById(R.id.sw_finger_print);
        sw_sound = view.findViewById(R.id.sw_sound);
        sw_vibrate = view.findViewById(R.id.sw_vibrate);
        sw_prevent_uninstall = view.findViewById(R.id.sw_prevent_uninstall);
        sw_applock_status = view.findViewById(R.id.sw_applock_status);
        sw_backup_pattern_primary = view.findViewById(R.id.sw_backup_pattern_primary);
        tv_interval = view.findViewById(R.id.tv_interval);
        tv_transaction = view.findViewById(R.id.tv_transaction);
        tv_change_password = view.findViewById(R.id.tv_change_password);
        tv_fake_password = view.findViewById(R.id.tv_fake_password);
        tv_flip_flop = view.findViewById(R.id.tv_flip_flop);
        tv_app_disguise = view.findViewById(R.id.tv_app_disguise);
        tv_uninstall_protection = view.findViewById(R.id.tv_uninstall_protection);
        tv_flip_flop_action = view.findViewById(R.id.tv_flip_flop_action);
        tv_fake_covers = view.findViewById(R.id.tv_fake_covers);
        tv_intruders_selfie = view.findViewById(R.id.tv_intruders_selfie);
        tv_lock_new_apps = view.findViewById(R.id.tv_lock_new_apps);
        tv_relock_apps = view.findViewById(R.id.tv_relock_apps);
        tv_flip_action_header = view.findViewById(R.id.tv_flip_action_header);
        il_applock_status = view.findViewById(R.id.il_applock_status);
        il_back_up_pattern_primary = view.findViewById(R.id.il_back_up_pattern_primary);
        il_rate_this_app = view.findViewById(R.id.il_rate_this_app);
        il_contact_us = view.findViewById(R.id.il_contact_us);
        il_tell_your_friends = view.findViewById(R.id.il_tell_your_friends);
        il_follow_us = view.findViewById(R.id.il_follow_us);
        il_app_disguise = view.findViewById(R.id.il_app_disguise);
        il_slide_show_interval = view.findViewById(R.id.il_slide_show_interval);
        il_slide_show_transition = view.findViewById(R.id.il_slide_show_transition);
        il_flip_flop = view.findViewById(R.id.il_flip_flop);
        il_flip_flop_action = view.findViewById(R.id.il_flip_flop_action);
        il_fake_password = view.findViewById(R.id.il_fake_password);
        il_intruders_selfie = view.findViewById(R.id.il_intruders_selfie);
        il_fake_covers = view.findViewById(R.id.il_fake_covers);
        il_uninstall_protection = view.findViewById(R.id.il_uninstall_protection);
        il_uninstall_app = view.findViewById(R.id.il_uninstall_app);
        il_change_recovery_email = view.findViewById(R.id.il_change_recovery_email);
        il_back_up_pattern_lock = view.findViewById(R.id.il_back_up_pattern_lock);
        il_prevent_uninstall = view.findViewById(R.id.il_prevent_uninstall);
        il_lock_new_apps = view.findViewById(R.id.il_lock_new_apps);
        il_re_lock_apps = view.findViewById(R.id.il_re_lock_apps);
        il_equal_to_unlock = view.findViewById(R.id.il_equal_to_unlock);
        il_sounds = view.findViewById(R.id.il_sounds);
        il_vibration = view.findViewById(R.id.il_vibration);
        il_privacy_policy = view.findViewById(R.id.il_privacy_policy);
        il_theme = view.findViewById(R.id.il_theme);
        view_backup_pattern_primary = view.findViewById(R.id.view_backup_pattern_primary);
        il_change_password = view.findViewById(R.id.il_change_password);
        il_finger_print = view.findViewById(R.id.il_finger_print);
        view_finger_print = view.findViewById(R.id.view_finger_print);
        im_flip_flop_action = view.findViewById(R.id.im_flip_flop_action);

        // Switches and their rows both route to onClick. A Switch arrives there already toggled,
        // while a row click toggles its Switch in code.
        sw_equal_to_unlock.setOnClickListener(this);
        sw_finger_print.setOnClickListener(this);
        sw_vibrate.setOnClickListener(this);
        sw_sound.setOnClickListener(this);
        sw_prevent_uninstall.setOnClickListener(this);
        sw_applock_status.setOnClickListener(this);
        sw_backup_pattern_primary.setOnClickListener(this);
        il_applock_status.setOnClickListener(this);
        il_back_up_pattern_primary.setOnClickListener(this);
        il_tell_your_friends.setOnClickListener(this);
        il_finger_print.setOnClickListener(this);
        il_follow_us.setOnClickListener(this);
        il_rate_this_app.setOnClickListener(this);
        il_contact_us.setOnClickListener(this);
        il_change_password.setOnClickListener(this);
        il_slide_show_interval.setOnClickListener(this);
        il_slide_show_transition.setOnClickListener(this);
        il_app_disguise.setOnClickListener(this);
        il_flip_flop.setOnClickListener(this);
        il_flip_flop_action.setOnClickListener(this);
        il_fake_password.setOnClickListener(this);
        il_intruders_selfie.setOnClickListener(this);
        il_fake_covers.setOnClickListener(this);
        il_uninstall_protection.setOnClickListener(this);
        il_uninstall_app.setOnClickListener(this);
        il_change_recovery_email.setOnClickListener(this);
        il_back_up_pattern_lock.setOnClickListener(this);
        il_prevent_uninstall.setOnClickListener(this);
        il_lock_new_apps.setOnClickListener(this);
        il_re_lock_apps.setOnClickListener(this);
        il_equal_to_unlock.setOnClickListener(this);
        il_sounds.setOnClickListener(this);
        il_vibration.setOnClickListener(this);
        il_privacy_policy.setOnClickListener(this);
        il_theme.setOnClickListener(this);

        // Each switch mirrors one boolean key. The second argument to getBoolean is the value used
        // before the user has ever changed that setting.
        if (GlobalPreferManager.getBoolean("is_applock_enabled", true)) {
            sw_applock_status.setChecked(true);
        } else {
            sw_applock_status.setChecked(false);
        }
        if (GlobalPreferManager.getBoolean("is_backup_pattern_primary", false)) {
            sw_backup_pattern_primary.setChecked(true);
        } else {
            sw_backup_pattern_primary.setChecked(false);
        }
        if (GlobalPreferManager.getBoolean("is_prevenbt_uninstall_enabled", false)) {
            sw_prevent_uninstall.setChecked(true);
        } else {
            sw_prevent_uninstall.setChecked(false);
        }
        if (GlobalPreferManager.getBoolean("is_equals_enabled", false)) {
            sw_equal_to_unlock.setChecked(true);
        } else {
            sw_equal_to_unlock.setChecked(false);
        }
        if (GlobalPreferManager.getBoolean("is_fingerprint_enabled", true)) {
            sw_finger_print.setChecked(true);
        } else {
            sw_finger_print.setChecked(false);
        }
        if (GlobalPreferManager.getBoolean("is_sound_enabled", false)) {
            sw_sound.setChecked(true);
        } else {
            sw_sound.setChecked(false);
        }
        if (GlobalPreferManager.getBoolean("is_vibrate_enabled", false)) {
            sw_vibrate.setChecked(true);
        } else {
            sw_vibrate.setChecked(false);
        }
        // The recovery email row shows the stored address, or a placeholder string when the stored
        // value is empty.
        if (GlobalPreferManager.getString("registered_email", "").equals("")) {
            tv_change_password.setText(R.string.no_recovery_mail);
        } else {
            tv_change_password.setText(GlobalPreferManager.getString("registered_email", ""));
        }
        if (GlobalPreferManager.getBoolean("is_fake_password_enabled", false)) {
            tv_fake_password.setText(R.string.enabled);
        } else {
            tv_fake_password.setText(R.string.disabled);
        }
        if (GlobalPreferManager.getBoolean("is_app_sidquise", false)) {
            tv_app_disguise.setText(R.string.enabled);
        } else {
            tv_app_disguise.setText(R.string.disabled);
        }
        if (GlobalPreferManager.getBoolean("is_intruders_enabled", false)) {
            tv_intruders_selfie.setText(R.string.enabled);
        } else {
            tv_intruders_selfie.setText(R.string.disabled);
        }
        if (GlobalPreferManager.getBoolean("is_lock_new_app_enabled", true)) {
            tv_lock_new_apps.setText(R.string.enabled);
        } else {
            tv_lock_new_apps.setText(R.string.disabled);
        }
        // The relock label starts with the immediate text, so a stored value other than 0, 1, 5 or
        // 10 still shows that text.
        if(tv_relock_apps!=null){
            tv_relock_apps.setText(getString(R.string.immediately));
        }
        // Relock values are minutes, as written by onDialogClick codes 7 to 10: 0 means
        // immediately, and 1, 5 or 10 mean that many minutes. For example, a stored 5 selects the
        // five-minute text.
        if (GlobalPreferManager.getInt("relock_apps",0)==0){
            if(tv_relock_apps!=null){
                tv_relock_apps.setText(getString(R.string.immediately));
            }
        }else if (GlobalPreferManager.getInt("relock_apps",0)==1){
            if(tv_relock_apps!=null){
                tv_relock_apps.setText(getString(R.string.after_1_min));
            }
        }else if (GlobalPreferManager.getInt("relock_apps",0)==5){
            if(tv_relock_apps!=null){
                tv_relock_apps.setText(getString(R.string.after_5_mins));
            }
        }else if (GlobalPreferManager.getInt("relock_apps",0)==10){
            if(tv_relock_apps!=null){
                tv_relock_apps.setText(getString(R.string.after_10_mins));
            }
        }
        // With flip lock on, the flip action row is enabled and tinted normally. Its label names
        // the stored action type: 0 no action, 1 close app, 2 open app, 3 open website. Any other
        // type leaves the label as the layout set it.
        if (GlobalPreferManager.getBoolean("is_flip_lock_enabled", false)) {
            tv_flip_flop.setText(R.string.enabled);
            il_flip_flop_action.setEnabled(true);
            tv_flip_flop_action.setTextColor(getResources().getColor(R.color.grey));
            tv_flip_action_header.setTextColor(getResources().getColor(R.color.grey));
            im_flip_flop_action.setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
            if (GlobalPreferManager.getInt("flip_action_type",0)==0){
                tv_flip_flop_action.setText(getString(R.string.no_action));
            }else if (GlobalPreferManager.getInt("flip_action_type",0)==1){
                tv_flip_flop_action.setText(getString(R.string.close_app));
            }else if (GlobalPreferManager.getInt("flip_action_type",0)==2){
                tv_flip_flop_action.setText(getString(R.string.open_app));
            }else if (GlobalPreferManager.getInt("flip_action_type",0)==3){
                tv_flip_flop_action.setText(getString(R.string.open_website));
            }
        } else {
            // With flip lock off, the stored action type is ignored for display. The label reads
            // no action, and the row is disabled and drawn in the disabled color, so tapping it
            // does nothing.
            tv_flip_flop.setText(R.string.disabled);
            tv_flip_flop_action.setText(getString(R.string.no_action));
            il_flip_flop_action.setEnabled(false);
            tv_flip_flop_action.setTextColor(getResources().getColor(R.color.disable_color_flip_action));
            tv_flip_action_header.setTextColor(getResources().getColor(R.color.disable_color_flip_action));
            im_flip_flop_action.setColorFilter(ContextCompat.getColor(getContext(), R.color.disable_color_flip_action));

        }
        if (GlobalPreferManager.getBoolean("is_uninstall_protection_enabled", false)) {
            tv_uninstall_protection.setText(R.string.enabled);
        } else {
            tv_uninstall_protection.setText(R.string.disabled);
        }
        // The fingerprint row and its divider are shown only when isSensorAvailable reports usable
        // hardware. Otherwise they are removed from the layout with GONE, not just made invisible.
        if (isSensorAvailable(getActivity())) {
            view_finger_print.setVisibility(View.VISIBLE);
            il_finger_print.setVisibility(View.VISIBLE);

        } else {
            view_finger_print.setVisibility(View.GONE);
            il_finger_print.setVisibility(View.GONE);
        }
        // Making the backup pattern primary only applies once a backup pattern is stored. Its row
        // and divider are hidden while the stored pattern value is empty.
        if (GlobalPreferManager.getString("patterlock", "").equals("")) {
            view_backup_pattern_primary.setVisibility(View.GONE);
            il_back_up_pattern_primary.setVisibility(View.GONE);
        } else {
            view_backup_pattern_primary.setVisibility(View.VISIBLE);
            il_back_up_pattern_primary.setVisibility(View.VISIBLE);
        }
        // Fake cover values 0, 1 and 2 pick one of three labels. Any other value leaves the
        // layout's text.
        if (GlobalPreferManager.getInt("fake_cover",0)==0){
            tv_fake_covers.setText(getString(R.string.no_cover));
        }
        else if (GlobalPreferManager.getInt("fake_cover",0)==1){
            tv_fake_covers.setText(getString(R.string.unfortunately));
        }
        else if (GlobalPreferManager.getInt("fake_cover",0)==2){
            tv_fake_covers.setText(getString(R.string.finger_print_scanner));
        }
        // The first time, these two also write a default into storage: a 1000 ms interval and the
        // Default transition. Both slideshow values therefore exist before either dialog opens.
        setInterval();
        setTransaction();

    }

    /**
     * Redraws the summary labels each time the fragment returns to the foreground, so values
     * changed while it was paused appear without recreating the view. An example is a value
     * changed in one of the activities its rows launch. Switch states and the interval and
     * transition labels are not refreshed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The recovery email, fake password, disguise, uninstall protection, intruder and
        // lock-new-apps labels follow the same rules and defaults as in initViews.
        if (GlobalPreferManager.getString("registered_email", "").equals("")) {
            if(tv_change_password!=null){
                tv_change_password.setText(R.string.no_recovery_mail);
            }
        } else {
            if(tv_change_password!=null){
                tv_change_password.setText(GlobalPreferManager.getString("registered_email", ""));
            }
        }
        if (GlobalPreferManager.getBoolean("is_fake_password_enabled", false)) {
            if(tv_fake_password!=null){
                tv_fake_password.setText(R.string.enabled);
            }
        } else {
            if(tv_fake_password!=null){
                tv_fake_password.setText(R.string.disabled);
            }
        }
        if (GlobalPreferManager.getBoolean("is_app_sidquise", false)) {
            if(tv_app_disguise!=null){
                tv_app_disguise.setText(R.string.enabled);
            }
        } else {
            if(tv_app_disguise!=null){
                tv_app_disguise.setText(R.string.disabled);
            }
        }
        if (GlobalPreferManager.getBoolean("is_uninstall_protection_enabled", false)) {
            if(tv_uninstall_protection!=null){
                tv_uninstall_protection.setText(R.string.enabled);
            }
        } else {
            if(tv_uninstall_protection!=null){
                tv_uninstall_protection.setText(R.string.disabled);
            }
        }
        if (GlobalPreferManager.getBoolean("is_intruders_enabled", false)) {
            if(tv_intruders_selfie!=null){
                tv_intruders_selfie.setText(R.string.enabled);
            }
        } else {
            if(tv_intruders_selfie!=null){
                tv_intruders_selfie.setText(R.string.disabled);
            }
        }
        if (GlobalPreferManager.getBoolean("is_lock_new_app_enabled", true)) {
            if(tv_lock_new_apps!=null){
                tv_lock_new_apps.setText(R.string.enabled);
            }
        } else {
            if(tv_lock_new_apps!=null){
                tv_lock_new_apps.setText(R.string.disabled);
            }
        }
        // Same minute-to-label mapping as initViews, so a relock choice stored by onDialogClick
        // codes 7 to 10 appears here. Unlike initViews, there is no preset to the immediate text,
        // so an unknown value keeps whatever the label last showed.
        if (GlobalPreferManager.getInt("relock_apps",0)==0){
            if(tv_relock_apps!=null){
                tv_relock_apps.setText(getString(R.string.immediately));
            }
        }else if (GlobalPreferManager.getInt("relock_apps",0)==1){
            if(tv_relock_apps!=null){
                tv_relock_apps.setText(getString(R.string.after_1_min));
            }
        }else if (GlobalPreferManager.getInt("relock_apps",0)==5){
            if(tv_relock_apps!=null){
                tv_relock_apps.setText(getString(R.string.after_5_mins));
            }
        }else if (GlobalPreferManager.getInt("relock_apps",0)==10){
            if(tv_relock_apps!=null){
                tv_relock_apps.setText(getString(R.string.after_10_mins));
            }
        }
        // Same flip lock rendering as initViews: enable and tint the row, then pick the label from
        // the stored action type. The disabled branch forces the no action label, whatever type is
        // stored.
        if (GlobalPreferManager.getBoolean("is_flip_lock_enabled", false)) {
            if(tv_flip_flop!=null){
                tv_flip_flop.setText(R.string.enabled);
            }
            il_flip_flop_action.setEnabled(true);
            tv_flip_flop_action.setTextColor(getResources().getColor(R.color.grey));
            tv_flip_action_header.setTextColor(getResources().getColor(R.color.grey));
            im_flip_flop_action.setColorFilter(ContextCompat.getColor(getContext(), R.color.black));

            if (GlobalPreferManager.getInt("flip_action_type",0)==0){
                if(tv_flip_flop_action!=null){
                    tv_flip_flop_action.setText(getString(R.string.no_action));
                }
            }else if (GlobalPreferManager.getInt("flip_action_type",0)==1){
                if(tv_flip_flop_action!=null){
                    tv_flip_flop_action.setText(getString(R.string.close_app));
                }
            }else if (GlobalPreferManager.getInt("flip_action_type",0)==2){
                if(tv_flip_flop_action!=null){
                    tv_flip_flop_action.setText(getString(R.string.open_app));
                }
            }else if (GlobalPreferManager.getInt("flip_action_type",0)==3){
                if(tv_flip_flop_action!=null){
                    tv_flip_flop_action.setText(getString(R.string.open_website));
                }
            }


        } else {
            if(tv_flip_flop!=null){
                tv_flip_flop.setText(R.string.disabled);
            }
            if(tv_flip_flop_action!=null){
                tv_flip_flop_action.setText(getString(R.string.no_action));
            }
            il_flip_flop_action.setEnabled(false);
            tv_flip_flop_action.setTextColor(getResources().getColor(R.color.disable_color_flip_action));
            tv_flip_action_header.setTextColor(getResources().getColor(R.color.disable_color_flip_action));
            im_flip_flop_action.setColorFilter(ContextCompat.getColor(getContext(), R.color.disable_color_flip_action));

        }
        // Repeats the backup pattern check, so a pattern set or cleared elsewhere changes the
        // row's visibility when this fragment resumes.
        if (GlobalPreferManager.getString("patterlock", "").equals("")) {
            view_backup_pattern_primary.setVisibility(View.GONE);
            il_back_up_pattern_primary.setVisibility(View.GONE);
        } else {
            view_backup_pattern_primary.setVisibility(View.VISIBLE);
            il_back_up_pattern_primary.setVisibility(View.VISIBLE);
        }
        // Fake cover labels follow the same 0, 1 and 2 mapping as initViews. The chosen cover is
        // stored by FakeCoverActivity's screen, which is why it is reread here.
        if (GlobalPreferManager.getInt("fake_cover",0)==0){
            if(tv_fake_covers!=null){
                tv_fake_covers.setText(getString(R.string.no_cover));
            }
        }
        else if (GlobalPreferManager.getInt("fake_cover",0)==1){
            if(tv_fake_covers!=null){
                tv_fake_covers.setText(getString(R.string.unfortunately));
            }
        }
        else if (GlobalPreferManager.getInt("fake_cover",0)==2){
            if(tv_fake_covers!=null){
                tv_fake_covers.setText(getString(R.string.finger_print_scanner));
            }
        }
    }

    /**
     * Reports whether a fingerprint sensor is present and usable. From API 23 it needs both the
     * USE_FINGERPRINT permission granted and the platform FingerprintManager reporting detected
     * hardware. Below API 23 it asks the support-library compat class instead. Any exception or
     * error, such as a null system service, becomes false, so the fingerprint row is hidden rather
     * than the screen failing.
     */
    private boolean isSensorAvailable(Context context) {
        boolean isAvailable = false;
        try {
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.M) {
                // The && skips the system service call entirely when the permission is not
                // granted.
                isAvailable = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED && context.getSystemService(FingerprintManager.class).isHardwareDetected();
            } else {
                FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
                isAvailable = fingerprintManagerCompat.isHardwareDetected();
            }
            return isAvailable;
        } catch (Throwable e) {
            return false;
        }

    }

    /**
     * Adds the host's main menu and makes the rate, contact and share items visible. This runs
     * because setHasOptionsMenu(true) is called in onCreateView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_rate_this);
        MenuItem item_contact_us = menu.findItem(R.id.action_contact_us);
        MenuItem item_share_this_app = menu.findItem(R.id.action_share_this_app);

        item.setVisible(true);
        item_contact_us.setVisible(true);
        item_share_this_app.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each handled item launches an external screen and then finishes the host activity, so
     * returning from that screen does not land back on it. The super result is returned for every
     * item, whether handled here or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_contact_us:
                try {
                    // If no app can handle the mailto link, ActivityNotFoundException skips both
                    // startActivity and the finish call after it, so the host activity stays open.
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + "support@mail.example"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Intruder Catcher by Brightleaf");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Hello,");
                    startActivity(emailIntent);
                    getActivity().finish();
                } catch (ActivityNotFoundException ignored) {
                }
                break;

            case R.id.action_rate_this:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The store link is built from the runtime package name, so it matches whatever
                // package the app is installed under. There is no catch here, unlike the contact
                // item.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                startActivity(intent);
                getActivity().finish();
                break;

            case R.id.action_share_this_app:
                // The share text goes through a system chooser so the user picks the target app.
                // The message body embeds the same store link as the rate item.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Intruder Catcher by Brightleaf");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Catch intruders trying to bypass your lock screen and locked apps, Get intruder selfies by mail.\nIntruder Catcher by Brightleaf\n " + Uri.parse("https://play.google.com/store/apps/details?id="+ getActivity().getPackageName()));
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                getActivity().finish();
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Single click handler for every switch and row registered in initViews, dispatched on the
     * view id. Switch cases read isChecked, which already holds the new state because a Switch
     * toggles itself before its click listener runs. Row cases read the old state, flip the Switch
     * in code and store the opposite value, so tapping the row or its Switch ends in the same
     * stored value. Rows that open screens or dialogs leave the state change to those screens or
     * to onDialogClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sw_equal_to_unlock:
                if (sw_equal_to_unlock.isChecked()) {
                    GlobalPreferManager.setBoolean("is_equals_enabled", true);
                } else {
                    GlobalPreferManager.setBoolean("is_equals_enabled", false);
                }
                break;
            case R.id.sw_finger_print:
                if (sw_finger_print.isChecked()) {
                    GlobalPreferManager.setBoolean("is_fingerprint_enabled", true);
                } else {
                    GlobalPreferManager.setBoolean("is_fingerprint_enabled", false);
                }
                break;
            case R.id.sw_sound:
                // Sound effects need permission to write system settings. Without it the switch is
                // set back to unchecked and the stored flag is left unchanged, while
                // checkSystemWritePermission shows the dialog that leads to the settings page.
                if (checkSystemWritePermission()) {
                    boolean isSwitchOn = sw_sound.isChecked();
                    try {
                        if (isSwitchOn) {
                            // The system-wide sound effects setting is written first. If putInt
                            // throws, the stored flag is not updated, because it comes after the
                            // write inside the same try.
                            Settings.System.putInt(getActivity().getContentResolver(),
                                    Settings.System.SOUND_EFFECTS_ENABLED, 1);
                            GlobalPreferManager.setBoolean("is_sound_enabled", true);
                        } else {
                            Settings.System.putInt(getActivity().getContentResolver(),
                                    Settings.System.SOUND_EFFECTS_ENABLED, 0);
                            GlobalPreferManager.setBoolean("is_sound_enabled", false);
                        }
                    } catch (Throwable e) {
                    }
                } else {
                    sw_sound.setChecked(false);
                }
                break;
            case R.id.sw_vibrate:
                // Vibration uses the same write-settings check as sound but only stores its flag.
                // No system setting is written for it.
                if (checkSystemWritePermission()) {
                    if (sw_vibrate.isChecked()) {
                        GlobalPreferManager.setBoolean("is_vibrate_enabled", true);
                    } else {
                        GlobalPreferManager.setBoolean("is_vibrate_enabled", false);
                    }
                } else {
                    sw_vibrate.setChecked(false);
                }
                break;
            case R.id.sw_prevent_uninstall:
                // Enabling adds both installer package names to the locked entries, and disabling
                // removes both. The flag and the entries are changed in the same step, so they
                // stay in step.
                if (sw_prevent_uninstall.isChecked()) {
                    GlobalPreferManager.setBoolean("is_prevenbt_uninstall_enabled", true);
                    GlobalPreferManager.addLocked(getActivity(), googlePackageInstaller);
                    GlobalPreferManager.addLocked(getActivity(), androidPackageInstaller);
                } else {
                    GlobalPreferManager.setBoolean("is_prevenbt_uninstall_enabled", false);
                    GlobalPreferManager.removeLocked(getActivity(), googlePackageInstaller);
                    GlobalPreferManager.removeLocked(getActivity(), androidPackageInstaller);
                }
                break;
            case R.id.sw_applock_status:
                // Turning app lock on starts it through CommonClass right away, and turning it off
                // stops it. The stored flag is what initViews reads the next time the view is
                // built.
                if (sw_applock_status.isChecked()) {
                    GlobalPreferManager.setBoolean("is_applock_enabled", true);
                    CommonClass.startApplock(getActivity());
                } else {
                    GlobalPreferManager.setBoolean("is_applock_enabled", false);
                    CommonClass.stopApplock(getActivity());
                }
                break;
            case R.id.sw_backup_pattern_primary:
                if (sw_backup_pattern_primary.isChecked()) {
                    GlobalPreferManager.setBoolean("is_backup_pattern_primary", true);
                } else {
                    GlobalPreferManager.setBoolean("is_backup_pattern_primary", false);
                }
                break;
            case R.id.il_applock_status:
                // Row version of the app lock toggle. It reads the old state, so a checked switch
                // means the user is turning the lock off.
                if (sw_applock_status.isChecked()) {
                    sw_applock_status.setChecked(false);
                    GlobalPreferManager.setBoolean("is_applock_enabled", false);
                    CommonClass.stopApplock(getActivity());
                } else {
                    sw_applock_status.setChecked(true);
                    GlobalPreferManager.setBoolean("is_applock_enabled", true);
                    CommonClass.startApplock(getActivity());
                }
                break;
            case R.id.il_back_up_pattern_primary:
                // Row version of the backup-pattern-primary toggle. This row is visible only while
                // a backup pattern is stored.
                if (sw_backup_pattern_primary.isChecked()) {
                    sw_backup_pattern_primary.setChecked(false);
                    GlobalPreferManager.setBoolean("is_backup_pattern_primary", false);

                } else {
                    sw_backup_pattern_primary.setChecked(true);
                    GlobalPreferManager.setBoolean("is_backup_pattern_primary", true);
                }
                break;
            case R.id.il_rate_this_app:
                // Unlike the rate menu item, this row does not finish the host activity after
                // opening the store page.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                startActivity(rateIntent);
                break;
            case R.id.il_change_password:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.il_flip_flop:
                startActivity(new Intent(getActivity(), FlipFlopActivity.class));
                break;
            case R.id.il_flip_flop_action:
                // The flip action dialog reports its choice back to onDialogClick, because this
                // fragment is passed as its listener.
                CommonClass.show_flip_action_dialog(getActivity(), this, "");
                break;
            case R.id.il_change_recovery_email:
                startActivity(new Intent(getActivity(), ChangeRecoveryEmailActivity.class));
                break;
            case R.id.il_back_up_pattern_lock:
                // Request code 1010 and this target fragment link the dialog back to this
                // fragment. The dismiss listener re-tests whether a backup pattern is now stored
                // and shows or hides the make-primary row to match, without waiting for onResume.
                BackupPatternDialog backupPatternDialog = BackupPatternDialog.newInstance();
                backupPatternDialog.setTargetFragment(this, 1010);
                backupPatternDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (GlobalPreferManager.getString("patterlock", "").equals("")) {
                            view_backup_pattern_primary.setVisibility(View.GONE);
                            il_back_up_pattern_primary.setVisibility(View.GONE);
                        } else {
                            view_backup_pattern_primary.setVisibility(View.VISIBLE);
                            il_back_up_pattern_primary.setVisibility(View.VISIBLE);
                        }
                    }
                });
                backupPatternDialog.show(getActivity().getSupportFragmentManager(), "back_up_Dialog");
                break;
            case R.id.il_prevent_uninstall:
                // Row version of uninstall prevention. It uses the same flag and installer pair as
                // the switch case, driven from the old checked state.
                if (sw_prevent_uninstall.isChecked()) {
                    sw_prevent_uninstall.setChecked(false);
                    GlobalPreferManager.setBoolean("is_prevenbt_uninstall_enabled", false);
                    GlobalPreferManager.removeLocked(getActivity(), googlePackageInstaller);
                    GlobalPreferManager.removeLocked(getActivity(), androidPackageInstaller);
                } else {
                    sw_prevent_uninstall.setChecked(true);
                    GlobalPreferManager.setBoolean("is_prevenbt_uninstall_enabled", true);
                    GlobalPreferManager.addLocked(getActivity(), googlePackageInstaller);
                    GlobalPreferManager.addLocked(getActivity(), androidPackageInstaller);
                }
                break;
            case R.id.il_lock_new_apps:
                startActivity(new Intent(getActivity(), LockNewAppActivity.class));
                break;
            case R.id.il_re_lock_apps:
                // When a relock choice comes back, onDialogClick codes 7 to 10 store 0, 1, 5 or 10
                // minutes. Only the stored value changes at that point, and the label is redrawn
                // from it in onResume.
                CommonClass.show_relock_apps_dialog(getActivity(), this, "");

                break;
            case R.id.il_equal_to_unlock:
                if (sw_equal_to_unlock.isChecked()) {
                    sw_equal_to_unlock.setChecked(false);
                    GlobalPreferManager.setBoolean("is_equals_enabled", false);
                } else {
                    sw_equal_to_unlock.setChecked(true);
                    GlobalPreferManager.setBoolean("is_equals_enabled", true);
                }
                break;
            case R.id.il_finger_print:
                // Row version of the fingerprint toggle. The row is visible only when
                // isSensorAvailable returned true in initViews.
                if (sw_finger_print.isChecked()) {
                    sw_finger_print.setChecked(false);
                    GlobalPreferManager.setBoolean("is_fingerprint_enabled", false);
                } else {
                    sw_finger_print.setChecked(true);
                    GlobalPreferManager.setBoolean("is_fingerprint_enabled", true);
                }
                break;
            case R.id.il_slide_show_interval:
                // The chosen value comes back through onDialogClick codes 1 and 2, which recompute
                // the interval and transition labels from storage.
                CommonClass.show_interval_dialog(getActivity(), this, "Set Slideshow Interval");
                break;
            case R.id.il_slide_show_transition:
                CommonClass.show_transaction_dialog(getActivity(), this, "Set Slideshow Transaction");
                break;
            case R.id.il_sounds:
                // Same rules as the sound switch case, but driven by the old checked state. A
                // checked switch means the user is turning sound effects off, so 0 is written and
                // the switch is unchecked.
                if (checkSystemWritePermission()) {
                    if (sw_sound.isChecked()) {
                        try {
                            Settings.System.putInt(getActivity().getContentResolver(),
                                    Settings.System.SOUND_EFFECTS_ENABLED, 0);
                            sw_sound.setChecked(false);
                            GlobalPreferManager.setBoolean("is_sound_enabled", false);
                        } catch (Throwable e) {
                        }
                    } else {
                        try {
                            Settings.System.putInt(getActivity().getContentResolver(),
                                    Settings.System.SOUND_EFFECTS_ENABLED, 1);
                            sw_sound.setChecked(true);
                            GlobalPreferManager.setBoolean("is_sound_enabled", true);
                        } catch (Throwable e) {
                        }
                    }
                } else {
                    sw_sound.setChecked(false);
                }

                break;
            case R.id.il_vibration:
                // Row version of the vibration toggle, with the same write-settings check. Without
                // permission the switch is forced unchecked, whatever its previous state.
                if (checkSystemWritePermission()) {
                    if (sw_vibrate.isChecked()) {
                        sw_vibrate.setChecked(false);
                        GlobalPreferManager.setBoolean("is_vibrate_enabled", false);

                    } else {
                        sw_vibrate.setChecked(true);
                        GlobalPreferManager.setBoolean("is_vibrate_enabled", true);
                    }
                } else {
                    sw_vibrate.setChecked(false);
                }
                break;
            case R.id.il_tell_your_friends:
                // Same share message and chooser as the share menu item, but the host activity
                // stays open afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Intruder Catcher by Brightleaf");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Catch intruders trying to bypass your lock screen and locked apps, Get intruder selfies by mail.\nIntruder Catcher by Brightleaf\n " + Uri.parse("https://play.google.com/store/apps/details?id="+ getActivity().getPackageName()));
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                break;
            case R.id.il_privacy_policy:
                // Passes the host activity both as context and as activity, together with the
                // private preference file named sh_pref, to MainActivity's static showAbout.
                MainActivity.showAbout(getActivity(), getActivity(), getActivity().getSharedPreferences("sh_pref", Context.MODE_PRIVATE));
                break;
            case R.id.il_contact_us:
                try {
                    // Same mail intent as the contact menu item. A missing mail app is ignored,
                    // and the host activity is not finished in either case.
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + "support@mail.example"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Intruder Catcher by Brightleaf");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Hello,");
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            case R.id.il_follow_us:
                Intent followIntent = new Intent(Intent.ACTION_VIEW);
                followIntent.setData(Uri.parse("https://www.facebook.com/"));
                startActivity(followIntent);
                break;
            case R.id.il_app_disguise:
                startActivity(new Intent(getActivity(), AppDisguiseActivity.class));
                break;
            case R.id.il_uninstall_protection:

                startActivity(new Intent(getActivity(), UninstallProtectionActivity.class));
                break;
            case R.id.il_intruders_selfie:
                // Opening intruder settings waits for the storage and camera permissions. On
                // success PermissionGranted starts IntruderSettingsActivity, so this row never
                // starts it directly.
                permissionUtils.check_permission(permissions, "App requires storage permission for the proper functioning.", 100);
                break;
            case R.id.il_fake_password:
                startActivity(new Intent(getActivity(), FakePasswordActivity.class));
                break;
            case R.id.il_fake_covers:
                startActivity(new Intent(getActivity(), FakeCoverActivity.class));
                break;
            case R.id.il_uninstall_app:
                try {
                    // An active device administrator cannot be uninstalled, so admin rights are
                    // given up first when present. Then the system uninstall screen for this
                    // package opens and the host activity is finished. Any failure along the way
                    // is swallowed, and a later step that has not run yet is skipped.
                    if (policyManager.isAdminActive()) {
                        policyManager.disableAdmin();
                    }
                    Intent intentUninstall = new Intent(Intent.ACTION_DELETE);
                    intentUninstall.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intentUninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentUninstall);
                    getActivity().finish();
                } catch (Throwable e) {
                }
                break;
            case R.id.il_theme:
                // A theme value must exist before Color.parseColor reads it below, because
                // parseColor throws on an empty string. The first palette entry is therefore
                // stored as the default when no theme is set.
                if (GlobalPreferManager.getString("theme", "").equals("")) {
                    GlobalPreferManager.setString("theme", "#EF5350");
                }
                // The palette has 15 entries. The chosen position indexes both this list and the
                // stored integer array style_array, so style_array needs at least as many entries
                // as this list. The list is also saved under colors.
                ColorPicker cp = new ColorPicker(getActivity());
                final ArrayList<String> colors = new ArrayList<>();
                colors.add("#EF5350");
                colors.add("#0288d1");
                colors.add("#0097a7");
                colors.add("#424242");
                colors.add("#0F9D59");
                colors.add("#303f9f");
                colors.add("#512da8");
                colors.add("#d32f2f");
                colors.add("#c4469d");
                colors.add("#d4451d");
                colors.add("#644fbc");
                colors.add("#dc9c0b");
                colors.add("#c9cf20");
                colors.add("#0edcba");
                colors.add("#d6773a");
                GlobalPreferManager.saveArray("colors", colors);
                cp.setDefaultColorButton(Color.parseColor(GlobalPreferManager.getString("theme", "")))
                        .setColors(colors)
                        .setColumns(5).setRoundColorButton(true)
                        .setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
                            @Override
                            public void onChooseColor(int position, int color) {
                                // The style_changed flag, the hex theme and the matching style id
                                // are all stored before recreate, so the rebuilt activity reads
                                // the new values. For example, picking position 1 stores #0288d1
                                // and style_array[1]. If the fragment is detached, getActivity
                                // returns null and the failure is swallowed.
                                GlobalPreferManager.setBoolean("style_changed", true);
                                GlobalPreferManager.setString("theme", colors.get(position));
                                GlobalPreferManager.setInt("style", GlobalPreferManager.loadIntegerArray("style_array").get(position));
                                try {
                                    getActivity().recreate();
                                } catch (Throwable e) {
                                }

                            }

                            // Cancelling stores nothing beyond the default theme that may have
                            // been seeded above.
                            @Override
                            public void onCancel() {


                            }
                        })
                        .show();
                break;
        }

    }

    /**
     * Maps the numeric codes sent back by the CommonClass dialogs to actions. Code 0 opens the
     * system page for granting write-settings permission, on API 23 and later only. Codes 1 and 2
     * recompute the interval and transition labels. Codes 3 and 6 store flip action types 1 and 2
     * and update the label. Code 4 loads installed apps in the background, and code 5 asks for a
     * website link that arrives at onDialogClick(String). Codes 7 to 10 store relock delays of 0,
     * 1, 5 and 10 minutes. Any other code does nothing.
     */
    @Override
    public void onDialogClick(int position) {
        if (position == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Intent goToSettingIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                try {
                    // If the fragment is detached, getActivity returns null. The
                    // NullPointerException then falls back to a fixed package name so the intent
                    // data is still set.
                    goToSettingIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                } catch (NullPointerException e) {
                    goToSettingIntent.setData(Uri.parse("package:" + "com.vellerex.intrudercatcher"));
                }
                // This fragment starts it with request code 104, so the result comes back to its
                // own onActivityResult, which re-tests the permission once the user returns.
                startActivityForResult(goToSettingIntent, 104);
            }
        } else if (position == 1) {
            // setInterval reads the stored duration and redraws the label. It writes to storage
            // only when no duration is stored.
            setInterval();
        } else if (position == 2) {
            setTransaction();
        } else if (position == 3) {
            // Type 1 is the close app action. initViews and onResume read the same type codes back
            // to choose the label.
            GlobalPreferManager.setInt("flip_action_type", 1);
            tv_flip_flop_action.setText(getString(R.string.close_app));
        } else if (position == 4) {
            // Scanning installed apps and loading their icons runs on a background thread. The
            // choice list appears when LoadingApps finishes, and a new task instance is created
            // for each request.
            new LoadingApps().execute();
        } else if (position == 5) {
            CommonClass.show_open_web_page_dialog(getActivity(), this, "New Website");
        }else if (position == 6) {
            // Type 2 is the open app action. Which app was picked is not stored in this method.
            GlobalPreferManager.setInt("flip_action_type", 2);
            tv_flip_flop_action.setText(getString(R.string.open_app));
        }
        else if (position == 7) {
            // Relock delays are stored in minutes. initViews and onResume map 0, 1, 5 and 10 back
            // to their labels.
            GlobalPreferManager.setInt("relock_apps", 0);
        }
        else if (position == 8) {
            GlobalPreferManager.setInt("relock_apps", 1);
        }
        else if (position == 9) {
            GlobalPreferManager.setInt("relock_apps", 5);
        }
        else if (position == 10) {
            GlobalPreferManager.setInt("relock_apps", 10);
        }

    }

    /**
     * Handles the return from the write-settings page. If permission is still missing,
     * checkSystemWritePermission shows its dialog and a second dialog titled Permission is shown
     * as well. When the permission is granted, nothing happens here and the next sound or
     * vibration tap goes through.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104) {
            if (!checkSystemWritePermission()) {
                CommonClass.showOverlayPermissionDialog(getActivity(), this, "Permission", getString(R.string.access_permission), getString(R.string.ok));
            }
        }

    }

    /**
     * This receives the URL typed into the website dialog.
     */
    @Override
    public void onDialogClick(String link) {
        // Type 3 means open website, and the link is stored as given under web_link. The two keys
        // are written together, so a type of 3 always has a link from this path.
        GlobalPreferManager.setInt("flip_action_type", 3);
        GlobalPreferManager.setString("web_link", link);
        tv_flip_flop_action.setText(getString(R.string.open_website));
    }

    /**
     * Called by PermissionUtils once the request succeeds. The request code is not checked, and
     * 100 is the only code this fragment passes to check_permission.
     */
    @Override
    public void PermissionGranted(int requestCode) {
        startActivity(new Intent(getActivity(), IntruderSettingsActivity.class));
    }

    @Override
    public void PartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions) {
        // A partial grant asks again for the full group under the same code 100, with a message
        // different from the row's first request.
        permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", 100);

    }

    @Override
    public void PermissionDenied(int requestCode) {
        // A denial also asks again, with the same message as a partial grant.
        permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", 100);

    }

    /**
     * Forwards the system result to PermissionUtils, which drives the PermissionGranted,
     * PartialPermissionGranted and PermissionDenied callbacks from it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true below API 23, where writing system settings needs no runtime check. From API 23
     * it asks Settings.System.canWrite, and when that is false it also shows the permission dialog
     * with this fragment as listener. onDialogClick code 0 then opens the settings page. Callers
     * use the return value to decide whether to store the toggle or reset the switch.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(getActivity());
            if (!retVal) {
                CommonClass.showOverlayPermissionDialog(getActivity(), this, getString(R.string.sound_permission), getString(R.string.access_permission), getString(R.string.ok));
            }
        }
        return retVal;
    }

    /**
     * Turns the stored slideshow duration in milliseconds into the matching entry of the
     * interval_time string array and shows it. The durations 1000, 2000, 4000, 8000, 20000, 40000,
     * 60000, 300000 and 600000 map to entries 0 through 8, so the array needs at least nine
     * entries. For example, 20000 shows entry 4. A stored 0 means no choice yet, so 1000 is
     * written and entry 0 is shown. Any other value leaves the label empty.
     */
    private void setInterval() {

        final String[] interval = getResources().getStringArray(R.array.interval_time);
        String listSelected = "";


        if (GlobalPreferManager.getInt("slide_show_duration", 0) != 0) {
            for (int i = 0; i < interval.length; i++) {

                if (GlobalPreferManager.getInt("slide_show_duration", 0) == 1000) {
                    listSelected = interval[0];
                } else if (GlobalPreferManager.getInt("slide_show_duration", 0) == 2000) {
                    listSelected = interval[1];
                } else if (GlobalPreferManager.getInt("slide_show_duration", 0) == 4000) {
                    listSelected = interval[2];
                } else if (GlobalPreferManager.getInt("slide_show_duration", 0) == 8000) {
                    listSelected = interval[3];
                } else if (GlobalPreferManager.getInt("slide_show_duration", 0) == 20000) {
                    listSelected = interval[4];
                } else if (GlobalPreferManager.getInt("slide_show_duration", 0) == 40000) {
                    listSelected = interval[5];
                } else if (GlobalPreferManager.getInt("slide_show_duration", 0) == 60000) {
                    listSelected = interval[6];
                } else if (GlobalPreferManager.getInt("slide_show_duration", 0) == 300000) {
                    listSelected = interval[7];
                } else if (GlobalPreferManager.getInt("slide_show_duration", 0) == 600000) {
                    listSelected = interval[8];
                }
            }
        } else {
            GlobalPreferManager.setInt("slide_show_duration", 1000);
            listSelected = interval[0];
        }
        tv_interval.setText(listSelected);
    }

    /**
     * Shows the stored slideshow transition name. An empty value means no choice yet, so Default
     * is written and shown. Default and the fifteen listed names are shown exactly as stored, and
     * any other name leaves the label empty. A new transition therefore needs its own branch here
     * to be displayed.
     */
    private void setTransaction() {

        String listSelected = "";
        if (!GlobalPreferManager.getString("slide_show_transaction", "").equals("")) {
            if (!GlobalPreferManager.getString("slide_show_transaction", "").equals("Default")) {
                if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Accordion")) {
                    listSelected = "Accordion";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Background2Foreground")) {
                    listSelected = "Background2Foreground";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("CubeIn")) {
                    listSelected = "CubeIn";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("DepthPage")) {
                    listSelected = "DepthPage";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Fade")) {
                    listSelected = "Fade";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("FlipHorizontal")) {
                    listSelected = "FlipHorizontal";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("FlipPage")) {
                    listSelected = "FlipPage";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Foreground2Background")) {
                    listSelected = "Foreground2Background";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("RotateDown")) {
                    listSelected = "RotateDown";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("RotateUp")) {
                    listSelected = "RotateUp";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Stack")) {
                    listSelected = "Stack";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Tablet")) {
                    listSelected = "Tablet";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("ZoomIn")) {
                    listSelected = "ZoomIn";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("ZoomOutSlide")) {
                    listSelected = "ZoomOutSlide";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("ZoomOut")) {
                    listSelected = "ZoomOut";
                }
            } else {
                listSelected = "Default";
            }
        } else {
            GlobalPreferManager.setString("slide_show_transaction", "Default");
            listSelected = "Default";
        }


        tv_transaction.setText(listSelected);
    }

    /**
     * Empty: no extra popup is shown from this fragment for request code 100.
     */
    @Override
    public void ShouldShowPopUp(int requestCode) {

    }


    /**
     * Background loader for the open app flip action. It shows a progress dialog, builds the
     * installed app list off the main thread, then dismisses the dialog and shows the chooser.
     * onDialogClick code 4 starts it, and each run needs a new instance because an AsyncTask
     * executes only once.
     */
    private class LoadingApps extends AsyncTask<Void, Void, ArrayList<ModelAppList>> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both of which run on the main
         * thread.
         */
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "Loading Apps...");
        }

        @Override
        protected ArrayList<ModelAppList> doInBackground(Void... voids) {

            // Only the list building runs off the main thread. Showing the chooser is left to
            // onPostExecute.
            return getInstalledAppList();
        }

        @Override
        protected void onPostExecute(ArrayList<ModelAppList> appLists) {
            // If the activity is gone by the time loading ends, dismissing or showing the dialog
            // can throw. The error is swallowed, and no chooser appears.
            try {
                dialog.dismiss();
                showAppDialog(appLists);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * The chosen app is reported back to this fragment, which is passed as the dialog's listener.
     */
    private void showAppDialog(ArrayList<ModelAppList> appLists) {
        CommonClass.show_flip_action_applist_dialog(getActivity(), this, "Select App", appLists);
    }

    /**
     * Lists every installed application except this one, loading each entry's icon, package name
     * and label through the PackageManager. Loading icons and labels for every package takes time,
     * which is why LoadingApps calls this from doInBackground.
     */
    private ArrayList<ModelAppList> getInstalledAppList() {
        ArrayList<ModelAppList> apks = new ArrayList<>();
        PackageManager pm = getActivity().getPackageManager();
        List<ApplicationInfo> packs = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        // Fallback name used when getContext throws, for example on a null context after
        // detaching, so the exclusion below still works.
        String currentPackageName = "com.vellerex.intrudercatcher";
        try {
            currentPackageName = getContext().getPackageName();
        } catch (Throwable e) {

        }
        // every installed app except this one
        for (ApplicationInfo pi : packs) {
            // Matching is by package name. For example, with three installed packages including
            // this one, the result has two entries.
            if (!pi.packageName.equals(currentPackageName)) {
                ModelAppList app = new ModelAppList();
                app.setAppIcon(pi.loadIcon(pm));
                app.setAppPackage(pi.packageName);
                app.setAppName(pi.loadLabel(pm).toString());
                apks.add(app);
            }

        }
        return apks;

    }
}
