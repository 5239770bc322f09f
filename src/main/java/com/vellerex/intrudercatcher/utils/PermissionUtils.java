/*
 * Handles runtime permissions for one activity. check_permission asks the system only for
 * permissions not yet granted. The activity must forward its onRequestPermissionsResult here,
 * where the results are sorted into one of four callback outcomes. setPermissionResultCallback
 * must run before either method, since both call the callback without a null check.
 */
package com.vellerex.intrudercatcher.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.vellerex.intrudercatcher.common_interface.PermissionResultCallback;

import java.util.ArrayList;

// Runtime permission requests; the outcome goes to the PermissionResultCallback.
public class PermissionUtils {
    private final Activity activity;
    private PermissionResultCallback callback;

    public PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public void setPermissionResultCallback(PermissionResultCallback callback) {
        this.callback = callback;
    }

    public void check_permission(ArrayList<String> permissions, String message, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (String p : permissions)
            if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
                missing.add(p);
        // When everything is already granted, or the list is empty, the callback fires at once and
        // no system prompt appears.
        if (missing.isEmpty())
            callback.PermissionGranted(requestCode);
        else
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    // Denied ones that may be asked again -> partial / denied; denied for good (or cancelled) -> pop-up.
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> granted = new ArrayList<>();
        boolean askAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                granted.add(permissions[i]);
            else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]))
                askAgain = true;
        }
        // For example, camera granted and storage denied with a rationale still allowed gives
        // PartialPermissionGranted with [camera]. Both denied for good gives ShouldShowPopUp. A
        // single denial that may still be asked is enough to skip the pop-up. An empty result
        // fails the length test and, with askAgain false, goes to the pop-up.
        if (permissions.length > 0 && granted.size() == permissions.length)
            callback.PermissionGranted(requestCode);
        else if (!askAgain)
            callback.ShouldShowPopUp(requestCode);
        else if (!granted.isEmpty())
            callback.PartialPermissionGranted(requestCode, granted);
        else
            callback.PermissionDenied(requestCode);
    }
}
