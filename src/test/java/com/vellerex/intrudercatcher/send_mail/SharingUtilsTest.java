/*
 * A single test shares a PNG file to a named package and waits for the completion callback. It
 * then checks the send Intent's action, package and text. It also checks that the stream points to
 * a non-empty .jpg in the external cache directory.
 */
package com.vellerex.intrudercatcher.send_mail;

import static com.vellerex.intrudercatcher.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.vellerex.intrudercatcher.ui.main.preview.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

// J36: sharing an image to a named app.
@RunWith(RobolectricTestRunner.class)
public class SharingUtilsTest {

    @Test
    public void sharesTheImageAsAJpegStreamToThePackage() throws Exception {
        // A preview screen started without extras serves only as the Activity that share needs.
        Activity screen = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // The source is a PNG, so the .jpg stream checked below is a converted copy.
        File image = new File(screen.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The array lets the lambda record the callback's result; null means it has not run yet.
        final Boolean[] ended = {null};
        new SharingUtils(success -> ended[0] = success).share("look", Uri.fromFile(image).toString(), "com.example.chat", screen);
        // Sharing finishes asynchronously; polling stops after 5000 ms.
        waitFor(5000, () -> ended[0] != null);
        assertEquals(Boolean.TRUE, ended[0]);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getPackage());
        assertEquals("look", sent.getStringExtra(Intent.EXTRA_TEXT));
        File stream = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(stream.getName().endsWith(".jpg") && stream.length() > 0);
        // The converted copy is written to the activity's external cache directory.
        assertEquals(screen.getExternalCacheDir(), stream.getParentFile());
    }
}
