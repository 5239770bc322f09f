package com.vellerex.intrudercatcher.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.services.AppCheckServices;
import com.vellerex.intrudercatcher.ui.main.Applock.FakeCoverActivity;
import com.vellerex.intrudercatcher.ui.main.MainActivity;
import com.vellerex.intrudercatcher.utils.CommonClass;

@TargetApi(Build.VERSION_CODES.M)
public class FingerPrintHandler extends FingerprintManager.AuthenticationCallback {
    private Context context;
    boolean isFakeCoverActivity = false;
    String packageName = "";
    public FingerPrintHandler(Context context, Activity activity, boolean isFakeCoverActivity,String packageName){
        this.context=context;
        this.activity=activity;
        this.packageName=packageName;
        this.isFakeCoverActivity=isFakeCoverActivity;
    }
    /*Parameters are the FingerPrintManager instance and the CryptoObject.
     * The CancellationSignal handles requests to cancel the fingerprint listening operation.
     * If the fingerprint permission is not granted, listening is not started.
     */
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {

        // A new signal is made before the permission check, so one exists even when listening
        // never starts. The field is static, so the latest call replaces any earlier signal held
        // by another handler.
        cancellationSignal = new CancellationSignal();

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Flags 0 and a null handler; callbacks come back on the main thread's looper. Errors
            // thrown here are shown as a failure toast instead of crashing.
            manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        }catch (Throwable ex){
            update("Fingerprint Authentication failed. Please try again.");
        }
    }

    @Override
    //onAuthenticationError is triggered when a fatal error occurs and the fingerprint sensor stops working.
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
    }

    @Override
    //onAuthenticationHelp is called for non-fatal errors
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        update("Fingerprint Authentication help\n" + helpString);
    }

    @Override
    //onAuthenticationFailed is simply triggered when the fingerprint doesn’t match with any of the fingerprints stored on the device.
    public void onAuthenticationFailed() {
        update("Fingerprint Authentication failed. Please try again.");
    }

    @Override
    //The most important method is onAuthenticationSucceeded, which is called when the fingerprint sensor reads a fingerprint associated with the device.
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        // Cancel first so no further callbacks arrive while this activity is being closed or
        // replaced.
        stopListeningAuthentication();

        // A stored value of 0 means the unlock opens the main screen rather than releasing a
        // locked app.
        if(GlobalPreferManager.getInt("set_screen_fingerprint",0)==0){
            GlobalPreferManager.setLong("last_lock_unlocked",System.currentTimeMillis());

            Intent intent=new Intent(context, MainActivity.class);
            // NEW_TASK is needed because the context may not be an activity. CLEAR_TASK drops the
            // lock screen from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);

        }else{
            try {
                // With no activity to finish, a match does nothing more here.
                if(activity!=null) {
                    if (isFakeCoverActivity)
                        ((FakeCoverActivity) activity).showUnlockDialog();
                    else{
                        GlobalPreferManager.setLong("last_lock_unlocked",System.currentTimeMillis());
                        // Record the unlocked package in previousApp and save the unlock time
                        // before finishing.
                        AppCheckServices.previousApp = packageName;
                    }
                    activity.finish();
                }
            }catch (Throwable ex){
                ex.printStackTrace();
            }
        }
    }

    public void update(String e){
        // An empty message shows no toast. A null message would throw here.
        if(!e.equals("")){
            CommonClass.showToast(context, e);
        }
    }

    public void stopListeningAuthentication() {
        // The null check lets this run more than once, or before any start, without error.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public static CancellationSignal cancellationSignal;
    Activity activity;
}
