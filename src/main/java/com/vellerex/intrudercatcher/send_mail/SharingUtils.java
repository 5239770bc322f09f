/*
 * Shares an image and some text through an ACTION_SEND intent. Picasso loads the image from a URL
 * or a drawable resource into a Target. The Target writes the bitmap as a JPEG into the external
 * cache and builds the share intent. It then either opens a chooser or starts one given package.
 * The outcome is reported once through Callback.onEnd, except when loading fails.
 */
package com.vellerex.intrudercatcher.send_mail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.vellerex.intrudercatcher.utils.CommonClass;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class SharingUtils {
    private Callback mCallback;

    /**
     * Holds strong references to pending Targets, because Picasso keeps Targets only weakly and a
     * Target with no other reference could be collected before the load finishes.
     */
    private static List<Target> sTargets = new ArrayList<>();

    public interface Callback{

        void onEnd(boolean success);

    }

    public SharingUtils(Callback callback){
        mCallback = callback;
    }

    public void share(String text, String url, String packageToShare, Context context){
        Picasso.with(context).load(url).into(getNewTarget(text,packageToShare, context));
    }

    public void share(String text, int drawable, String packageToShare, Context context){
        Picasso.with(context).load(drawable).into(getNewTarget(text,packageToShare, context));
    }

    /**
     * Registers the new Target in sTargets before returning it, so it stays reachable until
     * onBitmapLoaded removes it.
     */
    public Target getNewTarget(String text, String packageToShare, Context context) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Uri uri = getLocalBitmapUri(bitmap, context);
                // A null Uri means writing the JPEG failed, so the share is abandoned and reported
                // as unsuccessful.
                if(uri == null){
                    sTargets.remove(this);
                    mCallback.onEnd(false);
                    return;
                }
                Intent shareIntent = getShareIntent(uri, text);
                // A given package sends the intent straight to that app; a null package lets the
                // user pick one from a chooser.
                if(packageToShare != null){
                    shareIntent.setPackage(packageToShare);
                    dispatchIntent(shareIntent,false, context);
                }else{
                    dispatchIntent(shareIntent,true, context);
                }
                // onBitmapFailed leaves the target in the list and never calls the callback.
                sTargets.remove(this);
            }
            @Override
            public void onBitmapFailed(Drawable errorDrawable) { }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) { }
        };
        sTargets.add(target);
        return target;
    }

    private Intent getShareIntent(Uri uri, String text){
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        // The wildcard type lets any receiver that accepts sends list itself, since the intent
        // carries both text and a stream.
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_TEXT, text);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to the attached Uri.
        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return i;
    }

    /**
     * Returns the file Uri, or null if creating or writing the file throws an IOException.
     */
    private Uri getLocalBitmapUri(Bitmap bitmap, Context context) {
        // Store the bitmap as a JPEG in the app's external cache directory
        Uri bmpUri = null;
        try {
            // Use methods on Context to access package-specific directories on external storage.
            File file =  new File(context.getExternalCacheDir().getPath() + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg");
            file.createNewFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 80; try-with-resources closes the stream even if compression
                // throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
            }
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * The callback reports true as soon as startActivity returns, not when the user finishes
     * sharing; any exception reports false and tries to show a toast.
     */
    private void dispatchIntent(Intent i,boolean all, Context context){
        if(all){
            try {
                context.startActivity(Intent.createChooser(i, "Select application"));
                mCallback.onEnd(true);
            } catch(Exception e) {
                mCallback.onEnd(false);
                // The toast is wrapped separately so that a failure while showing it cannot escape
                // after the callback has already fired.
                try {
                    CommonClass.showToast(context, "No application found");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }else{
            try {
                context.startActivity(i);
                mCallback.onEnd(true);
            } catch(Exception e) {
                mCallback.onEnd(false);
                try {
                    CommonClass.showToast(context, "Application not installed");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }
}
