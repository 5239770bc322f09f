/*
 * sendPhoto checks the settings and connectivity on the calling thread, then starts an AsyncTask.
 * Its doInBackground builds a two-part MIME message, a text part naming the photo followed by the
 * photo as an attachment, and sends it with JavaMail over authenticated SMTP with STARTTLS.
 * Server, port, login and sender address are read from the Resources kept at construction. A send
 * failure is printed and nothing is reported back to the caller.
 */
package com.vellerex.intrudercatcher.send_mail;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.networkhandler.ConnectionInfo;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

// Mails an intruder photo to the alert address through the SMTP server of res/values/mail_config.xml.
public class MailSender extends AsyncTask<Void, Void, Void> {
    /**
     * Only the Resources are kept, and every string is read from them in the background.
     */
    private final Resources res;
    private final String to;
    private final File photo;

    private MailSender(Context context, String to, File photo) {
        this.res = context.getResources();
        this.to = to;
        this.photo = photo;
    }

    // sends only with email on, an alert address and a connection
    public static void sendPhoto(Context context, File photo) {
        String to = GlobalPreferManager.getString("intruder_email", "");
        if (GlobalPreferManager.getBoolean("is_enable_email", false) && !to.equals("")
                && new ConnectionInfo(context).isConnectingToInternet())
            new MailSender(context, to, photo).execute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Properties props = new Properties();
        props.put("mail.smtp.host", res.getString(R.string.smtp_host));
        // The port is an integer resource, turned into a String for the Properties entry.
        props.put("mail.smtp.port", String.valueOf(res.getInteger(R.integer.smtp_port)));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        final String user = res.getString(R.string.smtp_user), password = res.getString(R.string.smtp_password);
        // Because mail.smtp.auth is true, the session asks this authenticator for the login when
        // it connects.
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(res.getString(R.string.smtp_from)));
            // InternetAddress.parse accepts a comma-separated list, so the setting may hold
            // several addresses.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            message.setSubject(res.getString(R.string.intruder_caught));
            MimeBodyPart text = new MimeBodyPart();
            // The body string takes the photo's file name as its format argument.
            text.setText(res.getString(R.string.intruder_mail_body, photo.getName()));
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.attachFile(photo);
            MimeMultipart multipart = new MimeMultipart();
            multipart.addBodyPart(text);
            multipart.addBodyPart(attachment);
            message.setContent(multipart);
            // Transport.send connects, sends and closes in one call.
            Transport.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
