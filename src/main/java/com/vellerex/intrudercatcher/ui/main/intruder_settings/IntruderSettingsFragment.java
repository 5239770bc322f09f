/*
 * Shows the intruder-selfie settings screen and the list of captured intruder photos. onCreateView
 * starts a permission check, builds the photo folder path and calls initViews, which binds the
 * rows and sets switches, enabled states and colours from GlobalPreferManager keys. onResume calls
 * loadPhoto, which rebuilds the photo list from the folder each time. Taps on rows and switches
 * write the same preference keys and keep dependent rows in step. Dialog callbacks store the
 * attempt count or email address, and a photo tap opens the detail screen. Positions in
 * arrayListIntruders must match the adapter, so the list is sorted before the adapter is built.
 */
package com.vellerex.intrudercatcher.ui.main.intruder_settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.common_interface.OnDialogClickListener;
import com.vellerex.intrudercatcher.common_interface.OnDialogFolderNameClickListener;
import com.vellerex.intrudercatcher.common_interface.OnIntruderSelfieClickListener;
import com.vellerex.intrudercatcher.common_interface.OnItemClickListener;
import com.vellerex.intrudercatcher.common_interface.PermissionResultCallback;
import com.vellerex.intrudercatcher.ui.main.BaseFragment;
import com.vellerex.intrudercatcher.ui.main.intruder_settings.adapter.IntrudersAdapter;
import com.vellerex.intrudercatcher.ui.main.intruder_settings.model.IntrudersModel;
import com.vellerex.intrudercatcher.utils.CommonClass;
import com.vellerex.intrudercatcher.utils.ConstantString;
import com.vellerex.intrudercatcher.utils.PermissionUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * This class is used for Intruder selfie list, its click listeners, preferences etc.
 */

public class IntruderSettingsFragment extends BaseFragment implements View.OnClickListener, OnDialogClickListener, OnDialogFolderNameClickListener, OnItemClickListener,
        PermissionResultCallback, OnIntruderSelfieClickListener {

    private Toolbar toolbar;
    /**
     * Rows prefixed "il_" are the clickable setting rows. "li_" are the photo section containers,
     * which are shown or hidden with the master switch.
     */
    private LinearLayout il_incorrect_code_entry, il_shutter, il_intruders_selfie, li_intruders_photos, li_intruders_rv, il_how_it_work, il_enable_email;
    private Switch sw_intruders_selfie, sw_shutter, sw_enable_email;
    private TextView tv_enable_email, tv_email_send, tv_intruder_count, tv_email, tv_shutter, tv_incorrect_code_entry, tv_summary, tv_no_images;
    private LinearLayout il_email_send;
    private RecyclerView rv_selfie;
    private View view1, view2;
    /**
     * Scratch list, rebuilt from scratch before the mailbox dialog and when an address is saved;
     * it carries no state between those uses.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    /**
     * Set in onCreateView, which runs before onResume, so loadPhoto always sees a built path.
     */
    String dirPhotos;
    /**
     * Filled by loadPhoto and sorted before it is handed to the adapter, so an adapter position
     * indexes the same entry in onItemClick.
     */
    ArrayList<IntrudersModel> arrayListIntruders = new ArrayList<>();
    /**
     * Stays null until the photo folder is found to exist; after that it keeps the last folder
     * path.
     */
    String photoPath;
    private PermissionUtils permissionUtils;
    /**
     * Permissions passed to every check_permission call; the retry callbacks reuse the same list.
     */
    private ArrayList<String> permissions = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;   // firebase analytics


    /**
     * Creates the fragment with an empty argument bundle; nothing reads arguments in the code
     * here.
     */
    public static IntruderSettingsFragment newInstance() {
        IntruderSettingsFragment fragment = new IntruderSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_intruders_settings, container, false);
        setHasOptionsMenu(true);

        // for permission
        permissionUtils = new PermissionUtils(getActivity());
        // The callback is registered before check_permission so the result reaches this fragment's
        // PermissionGranted, PartialPermissionGranted and PermissionDenied.
        permissionUtils.setPermissionResultCallback(this);

        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);

        // Request code 100 is also used by the retry calls, so all rounds of the request share one
        // code.
        permissionUtils.check_permission(permissions, "App requires storage permission for the proper functioning.", 100);

        // Photos are read from an "IntrudersPhotos" subfolder of the path returned by
        // CommonClass.getSavedPath.
        dirPhotos = CommonClass.getSavedPath(getActivity()) + File.separator + "IntrudersPhotos";

        // Views are bound before the popup check, so the screen is set up before a popup can
        // appear over it.
        initViews(view);


        // show intruders pop up .
        if (GlobalPreferManager.getBoolean("intruder_caught", false)) {
            // The flag is cleared before the popup is shown, so each time it is set the popup
            // appears only once.
            GlobalPreferManager.setBoolean("intruder_caught", false);
            showIntrudersPopUp();
        }

        return view;
    }

    private void showIntrudersPopUp() {

        // This fragment is passed as the button listener; its onViewIntruderClick and onBackClick
        // are empty, so neither button runs any code here.
        CommonClass.show_intruders_selfie_pop_up(getActivity(), this, getString(R.string.intruder_caught), getString(R.string.intruder_pop_up_message),
                getString(R.string.back), getString(R.string.view_intruder_ok));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(@NonNull View view) {
        il_incorrect_code_entry = view.findViewById(R.id.il_incorrect_code_entry);
        il_shutter = view.findViewById(R.id.il_shutter);
        il_intruders_selfie = view.findViewById(R.id.il_intruders_selfie);
        li_intruders_photos = view.findViewById(R.id.li_intruders_photos);
        li_intruders_rv = view.findViewById(R.id.li_intruders_rv);
        il_how_it_work = view.findViewById(R.id.il_how_it_work);
        il_enable_email = view.findViewById(R.id.il_enable_email);
        tv_intruder_count = view.findViewById(R.id.tv_intruder_count);
        tv_email = view.findViewById(R.id.tv_email);
        tv_enable_email = view.findViewById(R.id.tv_enable_email);
        tv_email_send = view.findViewById(R.id.tv_email_send);
        tv_shutter = view.findViewById(R.id.tv_shutter);
        tv_incorrect_code_entry = view.findViewById(R.id.tv_incorrect_code_entry);
        il_email_send = view.findViewById(R.id.il_email_send);

        sw_intruders_selfie = view.findViewById(R.id.sw_intruders_selfie);
        sw_shutter = view.findViewById(R.id.sw_shutter);
        sw_enable_email = view.findViewById(R.id.sw_enable_email);
        rv_selfie = view.findViewById(R.id.rv_selfie);
        tv_no_images = view.findViewById(R.id.tv_no_images);
        tv_summary = view.findViewById(R.id.tv_summary);
        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);

        // The layout's own app bar is hidden on this screen.
        view.findViewById(R.id.appbar).setVisibility(View.GONE);

        // Every row and switch shares the single onClick below, which branches on the view id.
        il_incorrect_code_entry.setOnClickListener(this);
        il_email_send.setOnClickListener(this);
        il_shutter.setOnClickListener(this);
        il_intruders_selfie.setOnClickListener(this);
        il_how_it_work.setOnClickListener(this);
        il_enable_email.setOnClickListener(this);
        sw_enable_email.setOnClickListener(this);
        sw_intruders_selfie.setOnClickListener(this);
        sw_shutter.setOnClickListener(this);

        // check for feature preferences
        if (GlobalPreferManager.getBoolean("is_intruders_enabled", false)) {
            tv_summary.setText(getString(R.string.intruders_selfie_turned_on, "ON"));
            li_intruders_rv.setVisibility(View.VISIBLE);
            li_intruders_photos.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            sw_intruders_selfie.setChecked(true);

            if (GlobalPreferManager.getBoolean("is_enable_email", false)) {
                il_email_send.setEnabled(true);
                tv_email.setTextColor(getResources().getColor(R.color.black));
                tv_email_send.setTextColor(getResources().getColor(R.color.black));

            } else {
                il_email_send.setEnabled(false);
                tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
            }

            il_shutter.setEnabled(true);
            // This enables the email-send row regardless of the branch above; the is_enable_email
            // block further down then sets its final state.
            il_email_send.setEnabled(true);
            il_incorrect_code_entry.setEnabled(true);
            sw_shutter.setEnabled(true);
            sw_enable_email.setEnabled(true);
            tv_enable_email.setTextColor(getResources().getColor(R.color.black));
            tv_shutter.setTextColor(getResources().getColor(R.color.black));
            tv_intruder_count.setTextColor(getResources().getColor(R.color.black));
            tv_incorrect_code_entry.setTextColor(getResources().getColor(R.color.black));

        } else {

            tv_summary.setText(getString(R.string.intruders_selfie_turned_on, "OFF"));
            li_intruders_rv.setVisibility(View.GONE);
            li_intruders_photos.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            sw_intruders_selfie.setChecked(false);

            il_shutter.setEnabled(false);
            il_enable_email.setEnabled(false);
            il_email_send.setEnabled(false);
            il_incorrect_code_entry.setEnabled(false);
            sw_shutter.setEnabled(false);
            sw_enable_email.setEnabled(false);
            tv_enable_email.setTextColor(getResources().getColor(R.color.disable_color));
            tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
            tv_shutter.setTextColor(getResources().getColor(R.color.disable_color));
            tv_incorrect_code_entry.setTextColor(getResources().getColor(R.color.disable_color));
            tv_email.setTextColor(getResources().getColor(R.color.disable_color));
            tv_intruder_count.setTextColor(getResources().getColor(R.color.disable_color));
        }

        // The shutter switch mirrors its stored flag whether the master feature is on or off.
        if (GlobalPreferManager.getBoolean("is_shutter_enabled", false)) {
            sw_shutter.setChecked(true);
        } else {
            sw_shutter.setChecked(false);
        }

        // The email-send row is enabled only when both email and the master switch are on. For
        // example, email on with master off leaves it disabled.
        if (GlobalPreferManager.getBoolean("is_enable_email", false)) {
            sw_enable_email.setChecked(true);
            il_email_send.setEnabled(sw_intruders_selfie.isChecked());
        } else {
            sw_enable_email.setChecked(false);
            il_email_send.setEnabled(false);
        }

        // A stored count of 0 means no value yet. In that case 2 is written back and shown, so a
        // fresh install displays "2 times".
        if (GlobalPreferManager.getInt("intruder_count", 0) != 0) {
            tv_intruder_count.setText(GlobalPreferManager.getInt("intruder_count", 0) + " times");
        } else {
            GlobalPreferManager.setInt("intruder_count", 2);
            tv_intruder_count.setText("2 times");
        }


        // Address fallback: use intruder_email if it is set; otherwise copy registered_email into
        // intruder_email. If neither exists, "No email" is shown but not stored.
        if (!GlobalPreferManager.getString("intruder_email", "").equals("")) {
            tv_email.setText(GlobalPreferManager.getString("intruder_email", ""));
        } else if (!GlobalPreferManager.getString("registered_email", "").equals("")) {
            GlobalPreferManager.setString("intruder_email", GlobalPreferManager.getString("registered_email", ""));
            tv_email.setText(GlobalPreferManager.getString("intruder_email", ""));
        } else {
            tv_email.setText("No email");
        }


        // this condition is for information dialog show . !
        try {

            // for info dialog
            SharedPreferences preferences = getActivity().getSharedPreferences("sh_pref", Context.MODE_PRIVATE);
            // number_of_uses defaults to 1 and the info popup shows only when it equals exactly 2.
            // Any failure while reading or showing is swallowed so the view setup still finishes.
            int numberOfUses = preferences.getInt("number_of_uses", 1);
            if (numberOfUses == 2) {

                CommonClass.show_information_pop_up(getActivity(), 1);
            }

        } catch (Throwable e) {
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here makes the list match the folder contents each time the fragment returns
        // to the foreground, not only when it is first created.
        loadPhoto();
    }

    // handles taps on the setting rows and their switches
    @Override
    public void onClick(View v) {

        // A Switch flips its checked state before its click listener runs, so the sw_ cases read
        // the new state. The il_ row cases flip the switch themselves.
        switch (v.getId()) {

            case R.id.il_incorrect_code_entry:

                // The list comes from the intruder_count array resource; the dialog reports back
                // through onDialogClick(int), which re-reads intruder_count to refresh the label.
                CommonClass.show_intruder_count_dialog(getActivity(), this, getString(R.string.wrong_password_attempts), getResources().getStringArray(R.array.intruder_count));


                break;

            case R.id.il_shutter:

                // A row tap inverts the shutter switch and stores the new value. For example,
                // unchecked becomes checked and is_shutter_enabled is set to true.
                if (!sw_shutter.isChecked()) {
                    sw_shutter.setChecked(true);
                    GlobalPreferManager.setBoolean("is_shutter_enabled", true);
                } else {
                    sw_shutter.setChecked(false);
                    GlobalPreferManager.setBoolean("is_shutter_enabled", false);
                }

                break;

            case R.id.sw_shutter:

                // The switch has already toggled itself, so its current state is stored as is.
                if (sw_shutter.isChecked()) {
                    GlobalPreferManager.setBoolean("is_shutter_enabled", true);

                } else {
                    GlobalPreferManager.setBoolean("is_shutter_enabled", false);

                }

                break;

            case R.id.il_intruders_selfie:

                // A row tap toggles the master feature; the ON branch matches the
                // sw_intruders_selfie case except that it also sets the switch.
                if (!sw_intruders_selfie.isChecked()) {

                    tv_summary.setText(getString(R.string.intruders_selfie_turned_on, "ON"));
                    GlobalPreferManager.setBoolean("is_intruders_enabled", true);
                    li_intruders_rv.setVisibility(View.VISIBLE);
                    li_intruders_photos.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    sw_intruders_selfie.setChecked(true);

                    // to enable or disable the email send .
                    if (GlobalPreferManager.getBoolean("is_enable_email", false)) {
                        il_email_send.setEnabled(true);
                        tv_email.setTextColor(getResources().getColor(R.color.black));
                        tv_email_send.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        il_email_send.setEnabled(false);
                        tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                        tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
                    }

                    // Shutter, email, email-toggle and attempt-count rows are enabled together
                    // when the feature turns on.
                    il_shutter.setEnabled(true);
                    il_enable_email.setEnabled(true);
                    il_incorrect_code_entry.setEnabled(true);
                    sw_shutter.setEnabled(true);
                    sw_enable_email.setEnabled(true);
                    tv_enable_email.setTextColor(getResources().getColor(R.color.black));
                    tv_shutter.setTextColor(getResources().getColor(R.color.black));
                    tv_intruder_count.setTextColor(getResources().getColor(R.color.black));
                    tv_incorrect_code_entry.setTextColor(getResources().getColor(R.color.black));


                } else {
                    // Turning off disables every dependent row and hides the photo section, but
                    // leaves the stored shutter and email flags unchanged.
                    tv_summary.setText(getString(R.string.intruders_selfie_turned_on, "OFF"));
                    GlobalPreferManager.setBoolean("is_intruders_enabled", false);
                    li_intruders_rv.setVisibility(View.GONE);
                    li_intruders_photos.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    sw_intruders_selfie.setChecked(false);

                    il_shutter.setEnabled(false);
                    il_email_send.setEnabled(false);
                    il_enable_email.setEnabled(false);
                    il_incorrect_code_entry.setEnabled(false);

                    sw_enable_email.setEnabled(false);
                    sw_shutter.setEnabled(false);
                    tv_enable_email.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_shutter.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_intruder_count.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_incorrect_code_entry.setTextColor(getResources().getColor(R.color.disable_color));


                }


                break;

            case R.id.il_email_send:

                // The list is rebuilt on each tap. It holds the saved addresses or, if none are
                // saved yet, the registered address, if any, followed by the "Enter your mail"
                // entry, which is always last.
                arrayList = new ArrayList<>();


                // Saved addresses take precedence. The registered address is offered only when no
                // address has been saved yet.
                if (GlobalPreferManager.loadArray("intruder_email_array").size() != 0) {
                    arrayList.addAll(GlobalPreferManager.loadArray("intruder_email_array"));
                } else {
                    if (!GlobalPreferManager.getString("registered_email", "").equals("")) {
                        arrayList.add(GlobalPreferManager.getString("registered_email", ""));
                    }
                }
                // Because this entry is appended last, its index is always arrayList.size() - 1.
                // For example, with two saved addresses it sits at index 2.
                arrayList.add("Enter your mail");

                // The dialog helper takes a String array, so the list is copied into one sized to
                // match.
                String[] mailboxes = new String[arrayList.size()];
                mailboxes = arrayList.toArray(mailboxes);

                // The same list dialog helper is used as for the attempt count; its choice comes
                // back through onDialogClick(int).
                CommonClass.show_intruder_count_dialog(getActivity(), this, getString(R.string.select_a_mailbox), mailboxes);

                break;

            case R.id.il_enable_email:

                // A row tap inverts the email switch and enables or greys out the email-send row
                // and its texts to match, then stores the flag.
                if (!sw_enable_email.isChecked()) {
                    sw_enable_email.setChecked(true);
                    il_email_send.setEnabled(true);
                    tv_email_send.setTextColor(getResources().getColor(R.color.black));
                    tv_email.setTextColor(getResources().getColor(R.color.black));
                    GlobalPreferManager.setBoolean("is_enable_email", true);
                } else {
                    sw_enable_email.setChecked(false);
                    il_email_send.setEnabled(false);
                    tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                    GlobalPreferManager.setBoolean("is_enable_email", false);

                }

                break;

            case R.id.sw_enable_email:

                // The switch has already toggled, so the email-send row follows its new state and
                // the flag is stored.
                if (sw_enable_email.isChecked()) {
                    il_email_send.setEnabled(true);
                    tv_email_send.setTextColor(getResources().getColor(R.color.black));
                    tv_email.setTextColor(getResources().getColor(R.color.black));
                    GlobalPreferManager.setBoolean("is_enable_email", true);
                } else {
                    il_email_send.setEnabled(false);
                    tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                    GlobalPreferManager.setBoolean("is_enable_email", false);

                }

                break;

            case R.id.sw_intruders_selfie:

                // The switch has already toggled; the ON and OFF branches set the same views as
                // the il_intruders_selfie case, without calling setChecked.
                if (sw_intruders_selfie.isChecked()) {

                    tv_summary.setText(getString(R.string.intruders_selfie_turned_on, "ON"));
                    GlobalPreferManager.setBoolean("is_intruders_enabled", true);
                    li_intruders_rv.setVisibility(View.VISIBLE);
                    li_intruders_photos.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);

                    // to enable or disable the email send .
                    if (GlobalPreferManager.getBoolean("is_enable_email", false)) {
                        il_email_send.setEnabled(true);
                        tv_email.setTextColor(getResources().getColor(R.color.black));
                        tv_email_send.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        il_email_send.setEnabled(false);
                        tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                        tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
                    }

                    il_shutter.setEnabled(true);
                    il_enable_email.setEnabled(true);
                    il_incorrect_code_entry.setEnabled(true);
                    sw_enable_email.setEnabled(true);
                    sw_shutter.setEnabled(true);
                    tv_enable_email.setTextColor(getResources().getColor(R.color.black));
                    tv_shutter.setTextColor(getResources().getColor(R.color.black));
                    tv_intruder_count.setTextColor(getResources().getColor(R.color.black));
                    tv_incorrect_code_entry.setTextColor(getResources().getColor(R.color.black));

                } else {

                    tv_summary.setText(getString(R.string.intruders_selfie_turned_on, "OFF"));
                    GlobalPreferManager.setBoolean("is_intruders_enabled", false);
                    li_intruders_rv.setVisibility(View.GONE);
                    li_intruders_photos.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);

                    // Every dependent row and both other switches are disabled; their stored flags
                    // stay as they were.
                    il_email_send.setEnabled(false);
                    il_shutter.setEnabled(false);
                    il_enable_email.setEnabled(false);
                    il_incorrect_code_entry.setEnabled(false);
                    sw_enable_email.setEnabled(false);
                    sw_shutter.setEnabled(false);
                    tv_enable_email.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_shutter.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_intruder_count.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_incorrect_code_entry.setTextColor(getResources().getColor(R.color.disable_color));


                }

                break;

            case R.id.il_how_it_work:

                // show dialog .
                CommonClass.show_information_pop_up(getActivity(), 1);

                break;

            default:
                break;
        }

    }

    @Override
    public void onViewIntruderClick() {
    }

    @Override
    public void onBackClick() {
    }

    // for tracking the dialog answer !
    @Override
    public void onDialogClick(int position) {


        // The int selects what to refresh: 0 re-reads the attempt count, 1 re-reads the current
        // address and 2 opens the email entry dialog. Any other value does nothing.
        if (position == 0) {

            tv_intruder_count.setText(GlobalPreferManager.getInt("intruder_count", 0) + " times");


        } else if (position == 1) {


            tv_email.setText(GlobalPreferManager.getString("intruder_email", ""));


        } else if (position == 2) {

            // onDialogClick(String) below is the handler in this fragment that stores an entered
            // address.
            CommonClass.show_enter_email_dialog(getActivity(), getString(R.string.set_up_your_email));

        }

    }

    @Override
    public void onDialogClick(String email) {

        // The new address becomes current, then it is put in front of the saved list, so the
        // newest is offered first. For example, saved [A] plus entered B becomes [B, A]. No
        // duplicate check is made, so entering A again gives [A, A].
        GlobalPreferManager.setString("intruder_email", email);

// to store the current email in array list and store it again to the preferences .
        arrayList = new ArrayList<>();

        arrayList.add(email);
        arrayList.addAll(GlobalPreferManager.loadArray("intruder_email_array"));

        GlobalPreferManager.saveArray("intruder_email_array", arrayList);
        tv_email.setText(GlobalPreferManager.getString("intruder_email", ""));


    }

    // for loading photos to the recycler view .
    private void loadPhoto() {

        // A fresh list each time, so repeated onResume calls don't pile up entries from earlier
        // loads.
        arrayListIntruders = new ArrayList<>();

        File dirPath = new File(dirPhotos);

        // photoPath is set only when the folder exists, so a missing folder leaves it unchanged.
        if (dirPath.isDirectory()) {
            photoPath = dirPath.getPath();
        }
        // the folder may be missing or unreadable, then there is nothing to list
        File listFile[] = photoPath == null ? null : new File(photoPath).listFiles();

        if (listFile != null) {
            for (File photo_file : listFile) {

                // Subfolders and other non-file entries are skipped.
                if (photo_file.isFile()) {

                    // Names are expected as "IMG_<epoch millis>_<app>.<ext>". For example,
                    // "IMG_1574342574766_appname.jpg" splits into "1574342574766_appname.jpg",
                    // then "1574342574766_appname", then date "1574342574766" and app "appname". A
                    // name lacking "IMG_" or "_", or with a non-numeric date, throws and is
                    // skipped by the catch.
                    try {

                        IntrudersModel intruder = new IntrudersModel();
                        // Only the file name is stored, not the full path; the detail screen
                        // receives this name as "file_name".
                        intruder.setPhotoPath(photo_file.getName());
                        String fileName = photo_file.getName();
                        String[] afterPrefix = fileName.split("IMG_");

                        String[] nameAndExtension = afterPrefix[1].split("\\.");

                        String[] dateAndApp = nameAndExtension[0].split("_");

                        String date = dateAndApp[0];
                        // Only the part between the first and second underscore is kept, so an app
                        // part containing "_" is cut at that underscore.
                        String app_name = dateAndApp[1];

                        intruder.setDate(getDateTime(date));
                        intruder.setApp_name(app_name);

                        arrayListIntruders.add(intruder);

                    } catch (Throwable e) {
                    }
                }
            }
        }


        if (arrayListIntruders.size() != 0) {
            // Sorting uses IntrudersModel's own Comparable order and happens before the adapter is
            // built, so adapter positions line up with this list.
            Collections.sort(arrayListIntruders);
            rv_selfie.setVisibility(View.VISIBLE);
            tv_no_images.setVisibility(View.GONE);
            rv_selfie.setHasFixedSize(true);
            // A grid with span 1 and vertical orientation lays the photos out as a single column.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);
            rv_selfie.setLayoutManager(gridLayoutManager);
            // A new adapter is made on every load, and the click listener must be set on each one
            // so taps reach onItemClick.
            IntrudersAdapter intrudersAdapter = new IntrudersAdapter(getActivity(), arrayListIntruders);
            rv_selfie.setAdapter(intrudersAdapter);
            intrudersAdapter.setOnItemClickListener(this);
        } else {
            // With no parsed photos, the empty-state text replaces the list.
            rv_selfie.setVisibility(View.GONE);
            tv_no_images.setVisibility(View.VISIBLE);
        }
    }


    // to get the date time from epoch milliseconds [1574342574766]
    private String getDateTime(String epochMillis) {

        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

        // The millis string becomes a Date formatted in the device's default time zone. A
        // non-numeric string makes Long.parseLong throw, which loadPhoto catches.
        return formatter.format(new Date(Long.parseLong(epochMillis)));

    }

    // for intruders photo selected
    @Override
    public void onItemClick(View view, int position) {
        // Date text, file name and app name of the tapped entry are passed as extras; the index is
        // valid only because the list and adapter share the same order.
        Intent i = new Intent(getActivity(), IntrudersDetailViewActivity.class);
        i.putExtra("date", arrayListIntruders.get(position).getDate());
        i.putExtra("file_name", arrayListIntruders.get(position).getPhotoPath());
        i.putExtra("appName", arrayListIntruders.get(position).getApp_name());
        startActivity(i);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    private void setUpAnalytics() {

        // The event identifies this screen by class name and simple name, with the SCREEN content
        // type.
        Bundle bundles = new Bundle();
        bundles.putString(FirebaseAnalytics.Param.ITEM_ID, this.getClass().getName());
        bundles.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
        bundles.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);

        // respect the user's data sharing preference
        SharedPreferences preferences = getActivity().getSharedPreferences("pref_shr", Context.MODE_PRIVATE);

        // Data sharing defaults to true when "pref_shr" has no stored choice, and collection is
        // switched to match before the event is logged.
        boolean isDataSharingEnabled = preferences.getBoolean("data_sharing_enabled", true);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(isDataSharingEnabled);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundles);

        //milliseconds
        mFirebaseAnalytics.setMinimumSessionDuration(5000L);

        mFirebaseAnalytics.setSessionTimeoutDuration(1000000L);

    }

    // for permission
    @Override
    public void PermissionGranted(int request_code) {
    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {

        // When only some permissions are granted, the same list, message and request code are used
        // to check again.
        permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", 100);
    }

    @Override
    public void PermissionDenied(int request_code) {

        // After a denial, the same permission check is run again with the same list and request
        // code 100.
        permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", 100);
    }

    @Override
    public void ShouldShowPopUp(int request_code) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to permissionUtils, which uses it to pick which of this
        // fragment's permission callbacks to invoke.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
