/*
 * Hosts the app's main screen: on each launch it picks a normal or alternate layout from a stored
 * flag, counts launches for a rating prompt, shows a one-time data-sharing consent dialog, runs a
 * Play licence check until one passes, and asks for device-admin rights. The main setup waits on
 * the overlay permission: initViews calls startMethod only once overlays are allowed, otherwise a
 * dialog leads through onDialogClick(int) to system settings and back through onActivityResult
 * with code 101. startMethod then starts the app lock, schedules a repeating alarm, loads the
 * last-used bottom-navigation tab and wires tab clicks to fragment swaps.
 */
package com.vellerex.intrudercatcher.ui.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.common_interface.OnDialogClickListener;
import com.vellerex.intrudercatcher.common_interface.OnDialogFolderNameClickListener;
import com.vellerex.intrudercatcher.common_interface.OnFragmentInteractionListener;
import com.vellerex.intrudercatcher.services.AlarmReceiver;
import com.vellerex.intrudercatcher.system_admin.PolicyManager;
import com.vellerex.intrudercatcher.ui.main.Applock.ApplockFragment;
import com.vellerex.intrudercatcher.ui.main.change_recovery_email.ChangeRecoveryEmailActivity;
import com.vellerex.intrudercatcher.ui.main.intruder_settings.IntruderSettingsFragment;
import com.vellerex.intrudercatcher.ui.main.settings.SettingsFragment;
import com.vellerex.intrudercatcher.utils.CommonClass;
import com.vellerex.intrudercatcher.utils.ConstantString;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.io.File;
import java.util.ArrayList;

/**
 * Also serves as the callback target for its fragments and dialogs: fragments swap screens through
 * replaceFragment, and dialogs report an entered email string or an overlay-permission request
 * code through the two onDialogClick overloads.
 */
public class MainActivity extends BaseActivity
        implements OnFragmentInteractionListener, OnDialogClickListener, OnDialogFolderNameClickListener {

    private PolicyManager policyManager;
    private Context context;
    /**
     * Created with the activity on the main thread, so anything posted to it from the licence
     * callbacks runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    private FirebaseAnalytics mFirebaseAnalytics;
    MenuItem prevMenuItem;
    SharedPreferences mSharedPref;
    private static final String RATED_USER = "rated_user";
    /**
     * Launch counter key in the "sh_pref" file; it is read before it is incremented, so the rating
     * check sees the count of earlier launches plus one.
     */
    public static final String NUMBER_OF_USES = "number_of_uses";
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    // Generate your own 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] {0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Makes the default of the stored licence flag false, so a fresh install always runs the
     * licence check once.
     */
    public static final Boolean LICENSE_CHECK_ON = true;

    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;

    /**
     * Set to true in "pref_shr" only by allow(); once set, onCreate never runs the licence check
     * again on that install.
     */
    public static final String KEY_LICENSE_CHECKED = "license_chkd_";
    /**
     * True for two seconds after the first back press; a second press inside that window closes
     * the activity.
     */
    private boolean doubleBackToExitPressedOnce;

    /**
     * Notification channel id registered by createchannel on Android O and later.
     */
    public static String channelId = "applock_channel";

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the flag each time the activity leaves the screen, so the next onCreate shows the
        // normal layout unless the flag has been set to true again in the meantime.
        GlobalPreferManager.setBoolean("is_fake_password", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per creation; besides choosing the layout, it stops the applock and settings
        // tabs from switching fragments in setupBottomNavigationClick.
        fake_password = GlobalPreferManager.getBoolean("is_fake_password", false);
        if (fake_password) {
            setContentView(R.layout.activity_fake_main);
        } else {
            setContentView(R.layout.activity_main);
        }

        context = getApplicationContext();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mSharedPref = this.getSharedPreferences("sh_pref", Context.MODE_PRIVATE);

        // Ask for a rating periodically until the user rates or hides the prompt
        int count = mSharedPref.getInt(NUMBER_OF_USES, 1);
        boolean rated = mSharedPref.getBoolean(RATED_USER, false);
        // Shows the prompt when the count leaves remainder 7 after division by 9. The stored value
        // starts at 1, so the prompt appears on launches 7, 16, 25 and so on until the user rates
        // or hides it.
        if (count % 9 == 7 && !rated) {
            rate();
        }
        // Runs on every launch, including the one that showed the prompt, so the next check sees
        // the next count.
        mSharedPref.edit()
                .putInt(NUMBER_OF_USES, mSharedPref.getInt(NUMBER_OF_USES, 1) + 1)
                .commit();

        // The flag is stored before the dialog is shown; if showAbout cannot show it, it resets
        // the flag so onResume or the next launch tries again.
        if (!mSharedPref.getBoolean("consent_popup_shown", false)) {
            mSharedPref.edit().putBoolean("consent_popup_shown", true).commit();
            showAbout(this, this, mSharedPref);
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        // Reads the flag now, while the consent dialog is still open, so a change made in that
        // dialog takes effect on the next onCreate.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(getSharedPreferences("pref_shr", Context.MODE_PRIVATE).getBoolean("data_sharing_enabled", true));

        // Try to use more data here. ANDROID_ID is a single point of attack.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Library calls this when it's done.
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        // Construct the LicenseChecker with a Policy.
        mChecker = new LicenseChecker(
                this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY  // Your public licensing key.
        );

        // Sets up the licence checker above with a ServerManagedPolicy whose stored data is tied
        // to this package name and the device's ANDROID_ID, then runs doCheck unless a past check
        // already stored a pass.
        if (!getSharedPreferences("pref_shr", Context.MODE_PRIVATE)
                .getBoolean(KEY_LICENSE_CHECKED, !LICENSE_CHECK_ON)) {
            doCheck();
        }

        setUpAnalytics();

        // Creates the app-private "IntrudersPhotos" folder under getFilesDir if it is missing;
        // mkdirs also creates any missing parent folders.
        final String photosPath = getFilesDir().getAbsolutePath() + File.separator + "IntrudersPhotos";
        final File photosDir = new File(photosPath);
        if (!photosDir.exists()) {
            photosDir.mkdirs();
        }

        // The channel must exist before initViews, because startMethod may start the app lock.
        createchannel();
        initViews();

        policyManager = new PolicyManager(MainActivity.this);
        // Opens the system screen for enabling device admin when it is not active. The result
        // comes back with code 109, which onActivityResult passes to the superclass.
        if (!policyManager.isAdminActive()) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                    policyManager.getAdminComponent());
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_req));
            startActivityForResult(intent, 109);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Normally a no-op after onCreate has stored the flag; it shows the dialog again only when
        // showAbout reset the flag because the activity was finishing.
        if (!mSharedPref.getBoolean("consent_popup_shown", false)) {
            mSharedPref.edit().putBoolean("consent_popup_shown", true).commit();
            showAbout(this, this, mSharedPref);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 1 is the retry variant, where the positive button runs doCheck again. Id 0
        // offers a buy button that opens the store page and closes the activity. Neither can be
        // dismissed without pressing a button.
        final boolean bRetry = id == 1;
        return new AlertDialog.Builder(this)
                .setTitle(R.string.unlicensed_dialog_title)
                .setCancelable(false)
                .setMessage(bRetry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body)
                .setPositiveButton(bRetry ? R.string.retry_button : R.string.buy_button,
                        new DialogInterface.OnClickListener() {
                            // Holds a copy of the captured flag so the click handler can read it.
                            boolean mRetry = bRetry;

                            public void onClick(DialogInterface dialog, int which) {
                                if (mRetry) {
                                    doCheck();
                                } else {
                                    // The store page is opened by the package name, so it always
                                    // points to this app.
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                                    startActivity(marketIntent);
                                    finish();
                                }
                            }
                        })
                .setNegativeButton(R.string.quit_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .create();
    }

    /**
     * Starts an asynchronous check; the outcome arrives later in MyLicenseCheckerCallback, which
     * clears the progress indicator and may show the licence dialog.
     */
    private void doCheck() {
        setProgressBarIndeterminateVisibility(true);

        Toast.makeText(this, R.string.checking_license, Toast.LENGTH_LONG).show();
        // Each call reuses the one callback object created in onCreate.
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        /**
         * Receives the checker's answer; any method here may run after the user has left, hence
         * the isFinishing guards before any UI work.
         */
        public void allow(int policyReason) {
            // Stored before the finishing check, so a pass is kept even when the result can no
            // longer be shown.
            getSharedPreferences("pref_shr", Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_LICENSE_CHECKED, true).commit();
            if (isFinishing()) {
                return;
            }

            String result = getString(R.string.allow);
            displayResult(result);
        }

        /**
         * Shows the refusal toast, then the licence dialog; the retry variant (id 1) is chosen
         * only when the policy reason is Policy.RETRY, otherwise the buy variant (id 0).
         */
        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                return;
            }
            String result = getString(R.string.dont_allow);
            displayResult(result);

            displayDialog(policyReason == Policy.RETRY);
        }

        public void applicationError(int errorCode) {
            if (isFinishing()) {
                return;
            }

            String result = String.format(getString(R.string.application_error), errorCode);

            displayResult(result);

            // Only error codes 1, 2 and 3 lead to the buy dialog; other codes show just the toast,
            // and the app stays usable.
            switch (errorCode) {
                case 3:
                case 1:
                case 2:
                    displayDialog(false);
                    break;
            }
        }
    }

    /**
     * Posts to mHandler so the toast and the progress change happen on the main thread, whatever
     * thread the callback arrived on.
     */
    private void displayResult(final String result) {
        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();
                setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    /**
     * Clears the progress indicator, then shows dialog 1 for retry or 0 for buy through
     * onCreateDialog.
     */
    private void displayDialog(final boolean showRetry) {
        mHandler.post(new Runnable() {
            public void run() {
                setProgressBarIndeterminateVisibility(false);
                showDialog(showRetry ? 1 : 0);
            }
        });
    }

    /**
     * Set at the start of onCreate from "is_fake_password"; read by the navigation listener.
     */
    private Boolean fake_password;

    @Override
    public void changeToolBarTitle(String title) {
    }

    @Override
    public void showProgressIndicator(boolean isToShowProgress, String message) {
    }

    /**
     * Shared static consent dialog that needs only a context, an activity and the preference file.
     * The checkbox writes "data_sharing_enabled" at once on every toggle. The privacy text opens
     * PPActivity.
     */
    public static void showAbout(Context context, final Activity act, final SharedPreferences mSharedPref) {

        String versionName = "";
        try {
            versionName = "\nVersion: " + context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable t) {
        }

        String copyright = context.getResources().getString(R.string.about_copyright_text);

        String message = versionName + copyright;

        boolean isDataSharingEnabled = act.getSharedPreferences("pref_shr", Context.MODE_PRIVATE).getBoolean("data_sharing_enabled", true);
        View contentView = View.inflate(act, R.layout.checkbox_popup, null);
        CheckBox checkbox = contentView.findViewById(R.id.checkbox_data);
        TextView privacyPolicy = contentView.findViewById(R.id.text_about_privacy);

        privacyPolicy.setPaintFlags(privacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.startActivity(new Intent(act, PPActivity.class));
            }
        });
        checkbox.setChecked(isDataSharingEnabled);
        // The box starts from the stored value, which defaults to true, so sharing is on until the
        // user clears it.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                act.getSharedPreferences("pref_shr", Context.MODE_PRIVATE).edit().putBoolean("data_sharing_enabled", isChecked).commit();
            }
        });

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(act);

        builder.setTitle(R.string.app_name);

        // Showing a dialog from a finishing activity is avoided; the else branch makes the
        // caller's stored flag false again so the dialog is offered later.
        if (act != null && !act.isFinishing()) {
            builder.setMessage(message)
                    .setView(contentView)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            // Dialog could not be shown, so show it again next time
            mSharedPref.edit().putBoolean("consent_popup_shown", false).commit();
        }


    }


    /**
     * Shows the rating dialog: "rate" and "hide" both store RATED_USER so the prompt never
     * returns, while "later" leaves it unset so the remainder-7 check in onCreate fires again nine
     * launches on. Any exception while building the dialog is swallowed.
     */
    private void rate() {
        try {
            if (isFinishing()) {
                return;
            }

            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_app_icon)
                    .setTitle(R.string.rate_title)
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate_us, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // Stored first, so the user counts as having rated even if no
                                // store screen can be opened.
                                mSharedPref.edit().putBoolean(RATED_USER, true).commit();
                            } catch (Exception e) {
                            }

                            // Tries the store app's market: link first; if no app handles it,
                            // startActivity throws and the web store link is tried instead.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=" + getPackageName()));
                                startActivity(intent);
                            } catch (Exception e) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                    startActivity(intent);
                                } catch (Exception e1) {
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.rate_later, null)
                    .setNeutralButton(R.string.rate_hide, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Hiding has the same stored effect as rating, without opening the
                            // store.
                            mSharedPref.edit().putBoolean(RATED_USER, true).commit();
                        }
                    })
                    .show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Second press within the window ends the activity at once; the first only shows the toast
        // and arms the flag.
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }

        CommonClass.showToast(getApplicationContext(), getString(R.string.exit_toast));
        doubleBackToExitPressedOnce = true;


        // Clears the flag 2000 ms after the first press, so two presses spaced further apart each
        // only show the toast.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    BottomNavigationViewEx bottomNavigationView;

    @Override
    protected void initViews() {

        // A stored 0 counts as unset and becomes 4000.
        if (GlobalPreferManager.getInt("slide_show_duration", 0) == 0) {
            GlobalPreferManager.setInt("slide_show_duration", 4000);
        }
        setSupportActionBar(findViewById(R.id.toolbar));

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(true);
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        // Before Android M overlays need no runtime grant, so startMethod runs directly; from M on
        // it runs only once Settings.canDrawOverlays is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.this)) {

                // The dialog's button comes back through onDialogClick(int), which opens the
                // overlay settings screen.
                CommonClass.showOverlayPermissionDialog(MainActivity.this, null, getString(R.string.overlay_title), getString(R.string.overlay_permission_message), getString(R.string.open_settings));
            } else {
                startMethod();
            }
        } else {
            startMethod();
        }

    }

    private int activeFragmentId;

    /**
     * Restores the tab saved by the navigation listener in "fragment": 0 intruder settings, 1 app
     * lock, 2 settings. Any other stored value loads no fragment. The alternate layout always
     * opens intruder settings, as its listener blocks the other two tabs.
     */
    private void initialFragmentToLoad() {
        if (GlobalPreferManager.getInt("fragment", 0) == 0 || fake_password) {
            activeFragmentId = 0;
            replaceFragment(IntruderSettingsFragment.newInstance());
            bottomNavigationView.setSelectedItemId(R.id.nav_lockwatch);
        } else if (GlobalPreferManager.getInt("fragment", 0) == 1) {
            activeFragmentId = 1;
            replaceFragment(ApplockFragment.newInstance());
            bottomNavigationView.setSelectedItemId(R.id.nav_applock);
        } else if (GlobalPreferManager.getInt("fragment", 0) == 2) {
            activeFragmentId = 2;
            replaceFragment(SettingsFragment.newInstance());
            bottomNavigationView.setSelectedItemId(R.id.nav_settings);
        }
    }

    /**
     * Besides the tab listener, this seeds the list of theme styles once and opens the
     * recovery-email screen while no email is saved; both run every time startMethod runs.
     */
    private void setupBottomNavigationClick() {

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each case saves the tab index so initialFragmentToLoad can reopen it on the next
                // start.
                switch (item.getItemId()) {
                    case R.id.nav_lockwatch:
                        GlobalPreferManager.setInt("fragment", 0);
                        bottomNavigationView.getMenu().getItem(0).setChecked(true);
                        prevMenuItem = bottomNavigationView.getMenu().getItem(0);
                        activeFragmentId = 0;
                        replaceFragment(IntruderSettingsFragment.newInstance());

                        break;
                    case R.id.nav_applock:
                        GlobalPreferManager.setInt("fragment", 1);
                        // With the alternate layout active, the tab choice is still saved but the
                        // screen does not change.
                        if (!fake_password) {
                            bottomNavigationView.getMenu().getItem(1).setChecked(true);
                            prevMenuItem = bottomNavigationView.getMenu().getItem(1);
                            activeFragmentId = 1;
                            replaceFragment(ApplockFragment.newInstance());
                        }
                        break;

                    case R.id.nav_settings:
                        GlobalPreferManager.setInt("fragment", 2);
                        if (!fake_password) {
                            bottomNavigationView.getMenu().getItem(2).setChecked(true);
                            prevMenuItem = bottomNavigationView.getMenu().getItem(2);
                            activeFragmentId = 2;
                            replaceFragment(SettingsFragment.newInstance());
                        }
                        break;
                }
                // Returning false keeps the view from marking the item on its own; the explicit
                // setChecked calls above do that, so blocked tabs in the alternate layout stay
                // unselected.
                return false;
            }
        });

        // An empty list means nothing has been stored yet; once saved, the list is never rebuilt
        // here.
        if (GlobalPreferManager.loadIntegerArray("style_array").size() == 0) {
            ArrayList<Integer> styles = new ArrayList<>();
            styles.add(R.style.AppTheme_Light_Orange);
            styles.add(R.style.AppTheme_Light_Blue);
            styles.add(R.style.AppTheme_Light_Cyan);
            styles.add(R.style.AppTheme_Light_Gray);
            styles.add(R.style.AppTheme_Light_Green);
            styles.add(R.style.AppTheme_Light_Indigo);
            styles.add(R.style.AppTheme_Light_Purple);
            styles.add(R.style.AppTheme_Light_Red);
            styles.add(R.style.AppTheme_Light_Pink);
            styles.add(R.style.AppTheme_Light_Brown);
            styles.add(R.style.AppTheme_Light_Violet);
            styles.add(R.style.AppTheme_Light_Yellow);
            styles.add(R.style.AppTheme_Light_Lime);
            styles.add(R.style.AppTheme_Light_LCyan);
            styles.add(R.style.AppTheme_Light_LBrown);
            GlobalPreferManager.saveIntegerArray("style_array", styles);
        }

        // Repeats on every startMethod run until a non-empty "registered_email" is stored.
        if (GlobalPreferManager.getString("registered_email", "").equals("")) {
            startActivity(new Intent(MainActivity.this, ChangeRecoveryEmailActivity.class));
        }
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        // Allows the swap even after the state has been saved, such as when startMethod runs from
        // onActivityResult; the new fragment can be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
    }

    private void startMethod() {

        // The app lock starts by default unless "is_applock_enabled" has been stored as false.
        if (GlobalPreferManager.getBoolean("is_applock_enabled", true)) {
            CommonClass.startApplock(MainActivity.this);
        }

        try {
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            AlarmManager alarms = (AlarmManager) context.getSystemService(
                    Context.ALARM_SERVICE);

            // Request code 999 with the same intent matches the pending intent from earlier
            // launches, so the cancel below removes the old schedule before a new one is set.
            PendingIntent recurringAlarm = PendingIntent.getBroadcast(
                    context, 999, alarmIntent, 0);

            if (alarms != null) {
                // First alarm fires right away, then every 21600000 ms. The whole alarm block is
                // wrapped, so a failure here is only logged and the fragments still load.
                alarms.cancel(recurringAlarm);
            }

            // Repeat every 6 hours
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 21600000, recurringAlarm);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fragment loading and tab wiring happen only after the overlay gate, so without the
        // permission the container stays empty.
        initialFragmentToLoad();
        setupBottomNavigationClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 101 is the overlay settings screen opened by onDialogClick(int); any other code,
        // including 109 from the device-admin request, goes to the superclass.
        if (requestCode == 101) {
            // On O the static helper is used; on other versions from M on the platform check is
            // called directly. In both cases a refusal shows the dialog again, so the user loops
            // until overlays are allowed.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                if (canDrawOverlays(this)) {
                    startMethod();
                } else {
                    CommonClass.showOverlayPermissionDialog(MainActivity.this, null, getString(R.string.overlay_title), getString(R.string.overlay_permission_message), getString(R.string.open_settings));
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(MainActivity.this)) {
                    startMethod();
                } else {
                    CommonClass.showOverlayPermissionDialog(MainActivity.this, null, getString(R.string.overlay_title), getString(R.string.overlay_permission_message), getString(R.string.open_settings));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDialogClick(String email) {
        // The newest email becomes the current one and is put at the front of the stored list.
        // Earlier entries follow in their old order, and the same email entered twice is stored
        // twice.
        GlobalPreferManager.setString("intruder_email", email);
        ArrayList<String> emails = new ArrayList<>();
        emails.add(email);
        emails.addAll(GlobalPreferManager.loadArray("intruder_email_array"));
        GlobalPreferManager.saveArray("intruder_email_array", emails);
        replaceFragment(IntruderSettingsFragment.newInstance());
    }

    @Override
    public void onDialogClick(int code) {
        // The code argument is not read; any click opens this app's overlay-permission page and
        // returns with code 101. Below M nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            myIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(myIntent, 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for code 100 are passed to whichever fragment currently fills the frame
        // container.
        if (requestCode == 100) {
            getSupportFragmentManager().findFragmentById(R.id.frame_container).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static boolean canDrawOverlays(Context context) {
        // Below API 23 the overlay permission is granted at install time, so this returns true
        // without asking the platform.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        return Settings.canDrawOverlays(context);
    }


    private void createchannel() {
        // Channels exist only from Android O on; running this on every launch is allowed, since
        // the platform keeps an existing channel's user settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }
    }

    private void setUpAnalytics() {

        Bundle params = new Bundle();
        // Logs one select-content event naming this activity's class, marked with the screen
        // content type.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // Applies the same stored consent flag as onCreate, before the session settings below.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(getSharedPreferences("pref_shr", Context.MODE_PRIVATE).getBoolean("data_sharing_enabled", true));

        // Sessions shorter than 5000 ms are not counted, and a session ends after 1000000 ms
        // (about 16.7 minutes) of inactivity.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }


}
