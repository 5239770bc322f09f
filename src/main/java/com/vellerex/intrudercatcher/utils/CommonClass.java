/*
 * Gathers static helpers used across screens. Most dialogs report a choice through
 * OnDialogClickListener.onDialogClick with a fixed integer, and several first store the choice
 * under a GlobalPreferManager key. The same code can come from different dialogs: 1 comes from
 * confirm, from the count dialog and from the interval dialog. So a listener has to know which
 * dialog it opened. Where no listener is passed, the activity itself is cast to the needed
 * interface, so the caller must implement it or a ClassCastException follows. The file helpers
 * copy, move, compress and join media, writing new files into the app's internal files dir.
 */
package com.vellerex.intrudercatcher.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.common_interface.OnDialogClickListener;
import com.vellerex.intrudercatcher.common_interface.OnDialogFolderNameClickListener;
import com.vellerex.intrudercatcher.common_interface.OnDialogUnHideClickListener;
import com.vellerex.intrudercatcher.common_interface.OnIntruderSelfieClickListener;
import com.vellerex.intrudercatcher.services.AppCheckServices;
import com.vellerex.intrudercatcher.ui.main.settings.flip_action_applist.ModelAppList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

// Shared helpers: toasts, the lock service, the app's dialogs and the media helpers.
public class CommonClass {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * From Android O (API 26) on, a background app must start services with
     * startForegroundService, and the started service then has to call startForeground soon or the
     * system stops it. Older versions use plain startService.
     */
    public static void startApplock(Context context) {
        Intent intent = new Intent(context, AppCheckServices.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    /**
     * Stops the same AppCheckServices that startApplock started. Stopping a service that is not
     * running has no effect.
     */
    public static void stopApplock(Context context) {
        context.stopService(new Intent(context, AppCheckServices.class));
    }

    /**
     * This is the app's private internal files dir, the same dir that compressImage and
     * appendRecordings write into.
     */
    public static String getSavedPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Drops the last character, as a backspace does, e.g. "123" -> "12". An empty string comes
     * back unchanged, so it never throws on empty input, but a null input throws.
     */
    public static String clear(String input) {
        return input.isEmpty() ? input : input.substring(0, input.length() - 1);
    }

    // The button goes to the listener, or to the activity when no listener is given: code 0.
    public static void showOverlayPermissionDialog(final Activity activity, final OnDialogClickListener listener, String title, String message, String buttonText) {
        // Only a positive button is set. Closing the dialog with back or an outside tap reaches no
        // listener.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        (listener != null ? listener : (OnDialogClickListener) activity).onDialogClick(0);
                    }
                }).show();
    }

    /**
     * Shows a message-only OK/Cancel dialog. See confirm for what each button reports.
     */
    public static void showCommonDialog(Activity activity, String message) {
        confirm(activity, new AlertDialog.Builder(activity).setMessage(message));
    }

    // Confirm only: the activity's onDialogClick(1).
    private static void confirm(final Activity activity, AlertDialog.Builder builder) {
        // Cancel has a null listener, so it only dismisses and the activity hears nothing. The
        // cast runs on click, so an activity without OnDialogClickListener only fails when OK is
        // pressed.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((OnDialogClickListener) activity).onDialogClick(1);
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    // Un-hide to the original place (only when the path is known) or to the public pictures folder.
    public static void show_un_hide_pop_up(final Activity activity, final String originalPath) {
        // Null and empty both count as an unknown path. The list then holds only the gallery item,
        // so index 0 means the gallery.
        final boolean hasOriginal = originalPath != null && !originalPath.isEmpty();
        String gallery = activity.getString(R.string.core_gallery);
        String[] items = hasOriginal ? new String[]{activity.getString(R.string.core_original_location), gallery} : new String[]{gallery};
        new AlertDialog.Builder(activity).setTitle(R.string.core_un_hide_to)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnDialogUnHideClickListener listener = (OnDialogUnHideClickListener) activity;
                        // The which == 0 test alone is not enough: without an original path, index
                        // 0 is the gallery item.
                        if (hasOriginal && which == 0) {
                            listener.onOriginalPathClick(originalPath);
                        } else {
                            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                            // mkdirs creates the public Pictures dir when it is missing. Its
                            // result is ignored, so an already existing dir is fine.
                            dir.mkdirs();
                            listener.onGalleryPathClick(dir.getAbsolutePath());
                        }
                    }
                }).show();
    }

    /**
     * The negative button goes to onBackClick and the positive button to onViewIntruderClick.
     * Cancelling with back or an outside tap calls neither.
     */
    public static void show_intruders_selfie_pop_up(Activity activity, final OnIntruderSelfieClickListener listener, String title, String message, String negative, String positive) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onBackClick();
                    }
                })
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onViewIntruderClick();
                    }
                }).show();
    }

    // How the intruder selfie works (the one type the app shows).
    public static void show_information_pop_up(Activity activity, int type) {
        new AlertDialog.Builder(activity).setTitle(R.string.row_how)
                .setMessage(R.string.core_how_it_works_text).setPositiveButton(android.R.string.ok, null).show();
    }

    // Numeric items are wrong-attempt counts (stored, 0); "Enter your mail" -> 2; an address is stored -> 1.
    public static void show_intruder_count_dialog(Activity activity, final OnDialogClickListener listener, String title, final String[] items) {
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The branch is picked from the item's text, not its index, so one list
                        // can mix counts, the prompt and stored addresses in any order.
                        String item = items[which];
                        // matches() needs the whole item to be digits: "3" stores 3 and reports 0,
                        // while "3 times" falls to the address branch. A digit string beyond int
                        // range makes parseInt throw NumberFormatException.
                        if (item.matches("\\d+")) {
                            GlobalPreferManager.setInt("intruder_count", Integer.parseInt(item));
                            listener.onDialogClick(0);
                        } else if (item.equals("Enter your mail")) {
                            listener.onDialogClick(2);
                        } else {
                            // Any other item is taken as an address and stored as it is, with no
                            // format check here.
                            GlobalPreferManager.setString("intruder_email", item);
                            listener.onDialogClick(1);
                        }
                    }
                }).show();
    }

    // A valid address goes to the activity.
    public static void show_enter_email_dialog(Activity activity, String title) {
        // The cast runs when the method is called, so an activity that does not implement
        // OnDialogFolderNameClickListener throws before any dialog appears.
        showEntryDialog(activity, (OnDialogFolderNameClickListener) activity, title, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, Patterns.EMAIL_ADDRESS);
    }

    public static void show_open_web_page_dialog(Activity activity, OnDialogFolderNameClickListener listener, String title) {
        showEntryDialog(activity, listener, title, InputType.TYPE_TEXT_VARIATION_URI, Patterns.WEB_URL);
    }

    // A text entry; empty or invalid input is refused with a toast.
    private static void showEntryDialog(final Activity activity, final OnDialogFolderNameClickListener listener, String title, int variation, final Pattern pattern) {
        final EditText input = new EditText(activity);
        // The variation is ORed with TYPE_CLASS_TEXT because a variation only takes effect
        // together with an input class.
        input.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        new AlertDialog.Builder(activity).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        if (pattern == Patterns.WEB_URL && !text.isEmpty() && !text.contains("://"))
                            text = "http://" + text;
                        // matches() needs the whole text to fit the pattern. On a failed match the
                        // dialog has still closed, because an AlertDialog button dismisses it, and
                        // only a toast is shown.
                        if (pattern.matcher(text).matches())
                            listener.onDialogClick(text);
                        else
                            showToast(activity, activity.getString(R.string.core_invalid_entry));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    // Close app / open app / open website -> 3 / 4 / 5.
    public static void show_flip_action_dialog(Activity activity, final OnDialogClickListener listener, String title) {
        String[] items = {activity.getString(R.string.close_app), activity.getString(R.string.open_app), activity.getString(R.string.open_website)};
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which runs 0..2 in item order. With the offset, these codes stay clear
                        // of 6 from show_flip_action_applist_dialog and 7–10 from
                        // show_relock_apps_dialog.
                        listener.onDialogClick(3 + which);
                    }
                }).show();
    }

    // Immediately / 1 / 5 / 10 minutes -> 7 / 8 / 9 / 10.
    public static void show_relock_apps_dialog(Activity activity, final OnDialogClickListener listener, String title) {
        String[] items = {activity.getString(R.string.immediately), activity.getString(R.string.after_1_min),
                activity.getString(R.string.after_5_mins), activity.getString(R.string.after_10_mins)};
        // Maps the stored minutes to a list index, e.g. 5 -> 2. A stored value outside 0, 1, 5 and
        // 10 gives -1, and then no item is checked.
        int checked = Arrays.asList(0, 1, 5, 10).indexOf(GlobalPreferManager.getInt("relock_apps", 0));
        new AlertDialog.Builder(activity).setTitle(title)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single-choice click does not close the dialog, so dismiss is needed.
                        // Nothing is stored here: the listener gets 7 + index and must map it
                        // back, e.g. index 2 (5 minutes) -> 9.
                        dialog.dismiss();
                        listener.onDialogClick(7 + which);
                    }
                }).show();
    }

    // Stores slide_show_duration (ms, in the order of R.array.interval_time) -> 1.
    public static void show_interval_dialog(Activity activity, final OnDialogClickListener listener, String title) {
        // The list must keep the same order and count as the R.array.interval_time entries, since
        // which indexes both. For example, item 4 stores 20000 ms. A stored value not in the list
        // leaves nothing checked.
        final List<Integer> values = Arrays.asList(1000, 2000, 4000, 8000, 20000, 40000, 60000, 300000, 600000);
        new AlertDialog.Builder(activity).setTitle(title)
                .setSingleChoiceItems(R.array.interval_time, values.indexOf(GlobalPreferManager.getInt("slide_show_duration", 0)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GlobalPreferManager.setInt("slide_show_duration", values.get(which));
                        dialog.dismiss();
                        listener.onDialogClick(1);
                    }
                }).show();
    }

    // Stores slide_show_transaction (a slider transformer name) -> 2.
    public static void show_transaction_dialog(Activity activity, final OnDialogClickListener listener, String title) {
        // Stored names must match these strings exactly. A stored name that is not in the list
        // leaves nothing checked until the user picks one.
        final String[] names = {"Default", "Accordion", "Background2Foreground", "CubeIn", "DepthPage", "Fade", "FlipHorizontal", "FlipPage",
                "Foreground2Background", "RotateDown", "RotateUp", "Stack", "Tablet", "ZoomIn", "ZoomOutSlide", "ZoomOut"};
        new AlertDialog.Builder(activity).setTitle(title)
                .setSingleChoiceItems(names, Arrays.asList(names).indexOf(GlobalPreferManager.getString("slide_show_transaction", "")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GlobalPreferManager.setString("slide_show_transaction", names[which]);
                        dialog.dismiss();
                        listener.onDialogClick(2);
                    }
                }).show();
    }

    // Stores the chosen app's package (flip_app_package) -> 6.
    public static void show_flip_action_applist_dialog(Activity activity, final OnDialogClickListener listener, String title, final ArrayList<ModelAppList> apps) {
        // Names are copied in list order, so which indexes apps directly. The list is read again
        // on click, so it must not change while the dialog is open.
        String[] names = new String[apps.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = apps.get(i).getAppName();
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GlobalPreferManager.setString("flip_app_package", apps.get(which).getAppPackage());
                        listener.onDialogClick(6);
                    }
                }).show();
    }

    public static void show_app_disguise_pop_up(Activity activity) {
        // Same OK/Cancel pair as showCommonDialog, with a title added. OK reaches the activity as
        // code 1.
        confirm(activity, new AlertDialog.Builder(activity).setTitle(R.string.app_disguise).setMessage(R.string.core_app_disguise_message));
    }

    // Media helpers of the hidden pictures.
    public static int countFiles(File dir) {
        int count = 0;
        // listFiles returns null when dir is missing, is not a directory or cannot be read, and
        // that case counts as 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files count. Subfolders and the .nomedia marker (matched
                // case-insensitively) are skipped, so a.jpg, b.mp4, .NOMEDIA and one subfolder
                // give 2.
                if (file.isFile() && !file.getName().equalsIgnoreCase(ConstantString.NOMEDIA)) count++;
            }
        }
        return count;
    }

    // transferTo may copy less than asked, so it is called until the whole source is copied.
    public static void transferAll(FileChannel in, FileChannel out) throws IOException {
        // done is both the count copied so far and the read position. For example, a 10 MB source
        // copied as 8 MB then 2 MB takes two calls.
        for (long done = 0; done < in.size(); ) done += in.transferTo(done, in.size() - done, out);
    }

    /**
     * Copies source into destDir under the same name, overwriting any file there. It then removes
     * the MediaStore row whose DATA column equals the source path, and finally deletes the source.
     * If the copy throws, try-with-resources closes both channels and neither delete runs, so the
     * source stays.
     */
    public static void moveFile(Context context, String type, File source, File destDir) throws IOException {
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(new File(destDir, source.getName())).getChannel()) {
            transferAll(in, out);
        }
        // Only IMAGES selects the images table; any other type string, VIDEOS included, selects
        // the video table.
        context.getContentResolver().delete(type.equals(ConstantString.IMAGES) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{source.getAbsolutePath()});
        source.delete();
    }

    public static Uri getImageUri(Context context, Bitmap bitmap) {
        // insertImage saves the bitmap into the shared images collection under a
        // millisecond-stamped title and returns its content URI as a string. It returns null when
        // the insert fails.
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG_" + System.currentTimeMillis(), null));
    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        // Asks the provider for the DATA column. With no cursor, or a cursor with no row, the
        // URI's own path is returned instead.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) return uri.getPath();
        String path = cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        // The cursor is closed on both outcomes, row found or not.
        cursor.close();
        return path;
    }

    public static File compressImage(Context context, Uri uri) {
        // A JPEG at quality 80, at most 1280 px on its longer side, in the files dir.
        File file = new File(context.getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // scale is capped at 1 so small images are never enlarged. For example, 4000x3000
            // gives 1280/4000 = 0.32, so 1280x960, while 800x600 stays 800x600.
            float scale = Math.min(1f, 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true)
                    .compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            // Any failure is only logged, including a null bitmap from an undecodable stream,
            // which fails at getWidth above. The file is still returned and may be empty.
            e.printStackTrace();
        }
        return file;
    }

    public static File appendRecordings(ArrayList<File> videos, Activity activity) {
        // The clips' tracks are joined per handler (video after video, sound after sound).
        try {
            // A LinkedHashMap keeps handlers in first-seen order, so the output's track order
            // follows the first clip's.
            Map<String, List<Track>> tracks = new LinkedHashMap<>();
            for (File video : videos) {
                for (Track track : MovieCreator.build(video.getAbsolutePath()).getTracks()) {
                    // An unseen handler gets a new list. Within each list, tracks keep the order
                    // of videos, so the joined track plays the clips in that order.
                    if (!tracks.containsKey(track.getHandler())) tracks.put(track.getHandler(), new ArrayList<Track>());
                    tracks.get(track.getHandler()).add(track);
                }
            }
            Movie movie = new Movie();
            for (List<Track> list : tracks.values()) {
                // Each AppendTrack joins all tracks of one handler end to end, giving one track
                // per handler in the movie.
                movie.addTrack(new AppendTrack(list.toArray(new Track[0])));
            }
            File file = new File(activity.getFilesDir(), "VID_" + System.currentTimeMillis() + ".mp4");
            try (FileOutputStream out = new FileOutputStream(file)) {
                new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            }
            return file;
        } catch (Exception e) {
            // Any read, join or write error is logged and null is returned, so callers must check
            // for null. A partly written file may remain in the files dir.
            e.printStackTrace();
            return null;
        }
    }
}
