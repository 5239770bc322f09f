/*
 * One test starts a local SMTP server from the app's own port and credentials, turns email alerts
 * on and triggers a front-camera capture. It then checks that the alert address receives one
 * message with the photo attached. Turning the preference off and capturing again must bring no
 * second message.
 */
package com.vellerex.intrudercatcher.send_mail;

import static com.vellerex.intrudercatcher.TestSupport.frontCamera;
import static com.vellerex.intrudercatcher.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.intruder_selfie.IntruderSelfie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

@RunWith(RobolectricTestRunner.class)
public class MailSenderTest {
    // J14: the caught photo reaches the alert address by SMTP; with email off nothing is sent
    @Test
    public void mailsPhotoToAlertAddress() throws Exception {
        Application c = RuntimeEnvironment.getApplication();
        Resources r = c.getResources();
        // The server listens on the port the app itself reads from resources, so the app's mail
        // goes to this local instance.
        GreenMail smtp = new GreenMail(new ServerSetup(r.getInteger(R.integer.smtp_port), "127.0.0.1", "smtp"));
        // Registers the app's sender and login, so authentication succeeds.
        smtp.setUser(r.getString(R.string.smtp_from), r.getString(R.string.smtp_user), r.getString(R.string.smtp_password));
        smtp.start();
        try {
            GlobalPreferManager.initializePreferenceManager(c);
            GlobalPreferManager.setBoolean("is_enable_email", true);
            GlobalPreferManager.setString("intruder_email", "owner@example.com");
            frontCamera();
            for (NetworkInfo n : ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
                ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            IntruderSelfie.capture(c, "Gallery");
            idle();
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage m = smtp.getReceivedMessages()[0];
            assertEquals("owner@example.com", m.getAllRecipients()[0].toString());
            // The second body part carries the photo, named IMG_, digits, then the capture tag
            // "Gallery" and .jpg.
            assertTrue(((MimeMultipart) m.getContent()).getBodyPart(1).getFileName().matches("IMG_\\d+_Gallery\\.jpg"));
            GlobalPreferManager.setBoolean("is_enable_email", false);
            IntruderSelfie.capture(c, "Gallery");
            idle();
            // Asking for two messages within 2000 ms must time out, so the second capture sent
            // nothing.
            assertFalse(smtp.waitForIncomingEmail(2000, 2));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            smtp.stop();
        }
    }
}
