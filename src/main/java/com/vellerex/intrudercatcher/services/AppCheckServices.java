/*
 * Runs in the background, watches which app is in front, and opens the PIN screen or a fake cover
 * screen over any locked package. A Timer polls every 20 ms. Each tick reloads the locked list and
 * calls isConcernedAppIsInForeground, which fills the static currentApp and topShowingApp. It then
 * picks the screen from the fake_cover preference, gated by the relock delay in shouldShowLock. An
 * accelerometer listener separately runs a configured action when the phone is turned face down.
 * onCreate sets context, previousApp and the timer before the first tick; onDestroy stops both the
 * timer and the sensor listener.
 */
package com.vellerex.intrudercatcher.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.Applock.FakeCoverActivity;
import com.vellerex.intrudercatcher.ui.main.Applock.PinActivity;
import com.vellerex.intrudercatcher.ui.main.MainActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppCheckServices extends Service {
    public static final String INTENT = "com.vellerex.intrudercatcher.services.AppCheckServices";
    private Timer timer;
    private List<String> lockedPackages;
    private Context context = null;
    /**
     * Static so other components can read them: currentApp is the locked package just detected,
     * previousApp the one recorded as already handled, and topShowingApp the last package seen in
     * front.
     */
    public static String currentApp = "";
    public static String previousApp = "";
    public static String topShowingApp = "";
    /**
     * True when the latest usage event had no package name; it stops a tick from clearing
     * previousApp on such empty readings.
     */
    private boolean isPackageNull = false;
    private TimerTask updateTask = new TimerTask() {
        @Override
        public void run() {
            // Reloaded on every tick, so changes to the locked list take effect within one poll.
            lockedPackages = GlobalPreferManager.getLocked(context);
            if (isConcernedAppIsInForeground()) {
                // Skips when the front app equals previousApp or is this app itself, so the lock
                // screen is not launched again over itself.
                if (!topShowingApp.equals(previousApp) && !topShowingApp.equals(getPackageName())) {
                    // A fake_cover value of 0 opens the PIN screen, 1 opens cover type 0, and any
                    // other value opens cover type 1.
                    if (GlobalPreferManager.getInt("fake_cover", 0) == 0)
                        showUnlockDialog();
                    else if (GlobalPreferManager.getInt("fake_cover", 0) == 1)
                        showFakeDialog(0);
                    else
                        showFakeDialog(1);
                }
            } else if (!isPackageNull) {
                // No locked app is in front and the front package is known, so previousApp is
                // reset and the next locked app will be challenged again.
                previousApp = "";
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        lockedPackages = GlobalPreferManager.getLocked(context);
        // Starting previousApp as this app's package makes an early tick with this app in front
        // return true but skip the dialog.
        previousApp = getPackageName();
        timer = new Timer("AppCheckServices");
        // The first run comes after 50 ms, then every 20 ms, on the Timer's own background thread
        // rather than the main thread.
        timer.schedule(updateTask, 50, 20);
        // From Android O onward the service runs in the foreground with notification id 1001.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            startForeground(1001, getNotification());
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(flipListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    // Flip lock: a face-down turn (z strongly negative) does flip_action_type once per turn.
    private boolean faceDown = false;
    private final SensorEventListener flipListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // A positive z reading (face up) re-arms the trigger; readings between -8 and 0
            // neither re-arm nor fire. For example, z at -9.5 fires once, and holding it there
            // does not fire again until z rises above 0.
            if (event.values[2] > 0)
                faceDown = false;
            // When flip lock is disabled the method returns before faceDown is set, so the next
            // face-down turn after enabling will still fire.
            if (faceDown || event.values[2] > -8 || !GlobalPreferManager.getBoolean("is_flip_lock_enabled", false))
                return;
            faceDown = true;
            try {
                // Type 1 goes to the home screen, 2 launches the stored package, 3 opens the
                // stored web link, and any other value does nothing.
                int type = GlobalPreferManager.getInt("flip_action_type", 0);
                Intent intent = null;
                if (type == 1)
                    intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                else if (type == 2)
                    intent = getPackageManager().getLaunchIntentForPackage(GlobalPreferManager.getString("flip_app_package", ""));
                else if (type == 3)
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalPreferManager.getString("web_link", "")));
                // getLaunchIntentForPackage returns null for a package with no launcher activity,
                // which leaves intent null.
                if (intent != null)
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Throwable e) {
                // Catches Throwable, for example when no activity can handle the link.
                e.printStackTrace();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks.
        timer.cancel();
        timer = null;
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(flipListener);
    }

    /**
     * Passes the detected package to the PIN screen and also saves it to preferences, so it can be
     * read there either way.
     */
    void showUnlockDialog() {
        if (shouldShowLock()) {
            Intent dialogIntent = new Intent(this, PinActivity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            dialogIntent.putExtra("packageName", currentApp);
            GlobalPreferManager.setString("current_app_packagename", currentApp);
            startActivity(dialogIntent);
        }
    }

    /**
     * relock_apps is a number of minutes. 0 locks every time; otherwise the lock returns only once
     * that many minutes have passed since last_lock_unlocked. For example, an unlock at T with
     * relock 5 suppresses the lock until T + 300000 ms.
     */
    boolean shouldShowLock() {
        if (GlobalPreferManager.getInt("relock_apps", 0) == 0)
            return true;
        else {
            // The 1000L literal makes the minute-to-millisecond product long arithmetic, avoiding
            // int overflow.
            long storedTime = GlobalPreferManager.getLong("last_lock_unlocked", 0) + GlobalPreferManager.getInt("relock_apps", 0) * 1000L * 60;
            return System.currentTimeMillis() >= storedTime;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The type extra tells the cover screen which cover to show, taken from the fake_cover choice
     * in the timer task.
     */
    void showFakeDialog(int type) {
        if (shouldShowLock()) {
            Intent intent = new Intent(this, FakeCoverActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("packageName", currentApp);
            GlobalPreferManager.setString("current_app_packagename", currentApp);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    public Notification getNotification() {
        // Uses a custom layout for the persistent notification needed by startForeground.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

        // The channel MainActivity.channelId must already exist on API 26 and above for the notification
        // to show.
        return new NotificationCompat.Builder(getApplicationContext(), MainActivity.channelId)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setOngoing(true)
                .setChannelId(MainActivity.channelId)
                .setContent(contentView)
                .build();
    }

    /**
     * Returns true when a locked package, or this app standing in front of a previously recorded
     * one, is in front, and fills currentApp and topShowingApp as side effects. Up to API 20 it
     * reads the top running task; newer versions scan recent usage events.
     */
    public boolean isConcernedAppIsInForeground() {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(5);
            if (appProcesses.size() > 0) {
                ComponentName componentInfo = appProcesses.get(0).topActivity;
                topShowingApp = componentInfo.getPackageName();
                //Checks if the app is its own
                if (componentInfo.getPackageName().equals(getPackageName()) && !previousApp.equals("")) {
                    currentApp = previousApp;
                    return true;
                }
                // The null check in the loop condition handles an absent locked list by matching
                // nothing.
                for (int i = 0; lockedPackages != null && i < lockedPackages.size(); i++) {
                    if (componentInfo.getPackageName().equals(lockedPackages.get(i))) {
                        currentApp = lockedPackages.get(i);
                        return true;
                    }
                }

            }
        } else {
            long time = System.currentTimeMillis();

            // Queries events from 50 s before now to 30 s after, so the most recent event is
            // included.
            UsageEvents appList = ((UsageStatsManager) context.getSystemService(USAGE_STATS_SERVICE)).queryEvents(time - 50000, time + 30000);
            UsageEvents.Event event = new UsageEvents.Event();
            // getNextEvent refills the same object, so after the loop it holds only the last
            // event; with no events its package stays null.
            while (appList.hasNextEvent())
                appList.getNextEvent(event);
            if (event.getPackageName() != null && !event.getPackageName().equals("")) {
                isPackageNull = false;
                topShowingApp = event.getPackageName();
            } else
                isPackageNull = true;
            if (event.getPackageName() != null && event.getPackageName().equals(getPackageName()) && !previousApp.equals("")) {
                currentApp = previousApp;
                return true;
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND || event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // While is_share_app_click is true, no locked app is reported on this path.
                if (!GlobalPreferManager.getBoolean("is_share_app_click", false)) {
                    for (int i = 0; lockedPackages != null && i < lockedPackages.size(); i++) {
                        if (event.getPackageName().equals(lockedPackages.get(i))) {
                            currentApp = lockedPackages.get(i);
                            return true;
                        }
                    }
                } else
                    return false;
            }
        }
        return false;
    }
}
