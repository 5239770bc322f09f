/*
 * Robolectric tests drive the hidden-pictures screens (folder view, gallery picker, slideshow,
 * move, preview and camera), each started by an Intent with the extras it reads. Before each test,
 * setUp registers the in-memory Media provider under the media store authority, makes AsyncTask
 * work run inline on the calling thread, and opens a fresh DbHelper. The tests then check three
 * kinds of outcome. These are the files on disk, the original paths DbHelper keeps under a folder
 * key, and the Intents the screens start. Helpers build folders, files with set modification times
 * and activities, so each test states only its own steps.
 */
package com.vellerex.intrudercatcher.pictures;

import static com.vellerex.intrudercatcher.TestSupport.dialog;
import static com.vellerex.intrudercatcher.TestSupport.idle;
import static com.vellerex.intrudercatcher.TestSupport.idleFor;
import static com.vellerex.intrudercatcher.TestSupport.row;
import static com.vellerex.intrudercatcher.TestSupport.waitFor;
import static com.vellerex.intrudercatcher.utils.ConstantString.DIRECTORY;
import static com.vellerex.intrudercatcher.utils.ConstantString.DIRECTORY_NAME;
import static com.vellerex.intrudercatcher.utils.ConstantString.FROM;
import static com.vellerex.intrudercatcher.utils.ConstantString.GALLERY_TYPE;
import static com.vellerex.intrudercatcher.utils.ConstantString.IMAGES;
import static com.vellerex.intrudercatcher.utils.ConstantString.OLD_PATH_ARRAY;
import static com.vellerex.intrudercatcher.utils.ConstantString.PATH;
import static com.vellerex.intrudercatcher.utils.ConstantString.PATH_ARRAY;
import static com.vellerex.intrudercatcher.utils.ConstantString.POSITION;
import static com.vellerex.intrudercatcher.utils.ConstantString.SELECTED_ARRAY_LIST;
import static com.vellerex.intrudercatcher.utils.ConstantString.SELECTED_ORG_ARRAY_LIST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.db.DbHelper;
import com.vellerex.intrudercatcher.slideshow.SliderLayout;
import com.vellerex.intrudercatcher.ui.main.camera.CameraActivity;
import com.vellerex.intrudercatcher.ui.main.detail_view.picture_detail.PictureViewActivity;
import com.vellerex.intrudercatcher.ui.main.gallery.GalleryActivity;
import com.vellerex.intrudercatcher.ui.main.move_folder.MediaMoveActivity;
import com.vellerex.intrudercatcher.ui.main.preview.PreviewActivity;
import com.vellerex.intrudercatcher.ui.main.slide_show.SlideShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// J30-J35: the hidden-pictures screens, each started by an Intent with the extras its code reads.
@RunWith(RobolectricTestRunner.class)
public class HiddenPicturesTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Trip's records are read and written under this key, the same shape as the IMAGES + "_Home"
     * key checked after a move.
     */
    final String key = IMAGES + "_Trip";
    /**
     * Un-hiding with the second dialog choice lands a file here, as J30 and J32 assert.
     */
    final File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    DbHelper db;
    /**
     * The provider instance from setUp; tests insert rows straight into its database and count
     * them with rows().
     */
    Media media;

    // The media store stand-in: one table for images and videos.
    public static class Media extends ContentProvider {
        /**
         * create(null) gives an in-memory database, so every provider instance starts empty.
         */
        final SQLiteDatabase sql = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // The columns take the media store's names, so the screens' queries and selections run
            // unchanged against this one table.
            sql.execSQL("CREATE TABLE m (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The Uri is ignored, so image and video queries both read table m; no grouping or
            // having is applied.
            return sql.query("m", p, s, a, null, null, o);
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            // The new rowid is appended to the given Uri; a failed insert yields -1 as the id.
            return ContentUris.withAppendedId(u, sql.insert("m", null, v));
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return sql.delete("m", s, a);
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        long rows(File file) {
            // Counts rows whose _data equals the file's absolute path, 1 before a file is hidden
            // and 0 after.
            return DatabaseUtils.queryNumEntries(sql, "m", "_data=?", new String[]{file.getAbsolutePath()});
        }
    }

    @Before
    public void setUp() {
        GlobalPreferManager.initializePreferenceManager(app);
        // Runs AsyncTask background work on the calling thread, so its results are in place once
        // idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Content resolver calls to the media store authority reach this provider instead of the
        // platform's.
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        db = new DbHelper(app);
    }

    File folder(String path) {
        // Lives under the app's files directory; mkdirs returning false for an existing folder is
        // ignored, so asking twice for one path is harmless.
        File dir = new File(app.getFilesDir(), path);
        dir.mkdirs();
        return dir;
    }

    static File file(File dir, String name, long modified) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writing the name makes every file non-empty and distinct.
            out.write(name.getBytes());
        }
        // Modification time decides folder order in J30: 2000000 sorts before 1000000.
        f.setLastModified(modified);
        return f;
    }

    // A folder row's "name (count)".
    static String folder(View row) {
        // The name and count views are joined with a space; "Camera" and "(2)" give "Camera (2)".
        return ((TextView) row.findViewById(R.id.tv_folder_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_count)).getText();
    }

    <T extends Activity> T start(Class<T> type, Intent extras) {
        // Extras from a bare Intent are copied into an explicit one; setup() runs create, start
        // and resume before the activity is returned.
        return Robolectric.buildActivity(type, new Intent(app, type).putExtras(extras)).setup().get();
    }

    // J30
    @Test
    public void folderListsNewestFirstAndActsOnTheSelection() throws Exception {
        File dir = folder("Photos/Trip");
        // b.jpg is newer, so it is row 0 until deleted.
        File older = file(dir, "a.jpg", 1000000L), newer = file(dir, "b.jpg", 2000000L);
        db.insertData(db, "/sdcard/a.jpg", key);
        // Records go in as a then b, yet OLD_PATH_ARRAY below lists b first, so the original paths
        // follow the files' newest-first order.
        db.insertData(db, "/sdcard/b.jpg", key);
        ActivityController<PictureViewActivity> c = Robolectric.buildActivity(PictureViewActivity.class,
                new Intent(app, PictureViewActivity.class).putExtra(DIRECTORY_NAME, "Trip")).setup();
        PictureViewActivity a = c.get();
        idle();
        RecyclerView rv = a.findViewById(R.id.rv_pictures);

        row(rv, 0).performLongClick();
        // Leaving and re-entering the screen ends the selection, so the next plain tap opens the
        // slideshow instead of toggling a row.
        c.pause().stop().restart().start().resume(); // leaving the screen ends the selection
        row(rv, 0).performClick();
        // getNextStartedActivity returns and removes the latest started Intent, so each later
        // check sees only newer launches.
        Intent slides = shadowOf(a).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), slides.getStringArrayListExtra(PATH_ARRAY));
        assertEquals(Arrays.asList("/sdcard/b.jpg", "/sdcard/a.jpg"), slides.getStringArrayListExtra(OLD_PATH_ARRAY));

        row(rv, 0).performLongClick();
        a.findViewById(R.id.im_move).performClick();
        Intent move = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaMoveActivity.class.getName(), move.getComponent().getClassName());
        // Only the long-pressed row, b.jpg, is sent to the move screen.
        assertEquals(Collections.singletonList(newer.getPath()), move.getStringArrayListExtra(SELECTED_ARRAY_LIST));

        a.findViewById(R.id.im_delete).performClick();
        // The delete goes through a confirm dialog; its positive button removes the file and its
        // record.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newer.exists());
        assertEquals(Collections.singletonList("/sdcard/a.jpg"), db.getSavedPath(db, key));

        // With b.jpg gone, row 0 is now a.jpg.
        row(rv, 0).performLongClick();
        a.findViewById(R.id.im_un_hide).performClick();
        shadowOf(dialog()).clickOnItem(0); // the original folder, /sdcard, is missing
        idle();
        assertTrue(older.exists());
        assertEquals(a.getString(R.string.move_failed), ShadowToast.getTextOfLatestToast());
        // A failed un-hide keeps both the file and its record.
        assertEquals(Collections.singletonList("/sdcard/a.jpg"), db.getSavedPath(db, key));

        row(rv, 0).performLongClick();
        a.findViewById(R.id.im_un_hide).performClick();
        // The second choice moves the file into the public Pictures folder and clears its record.
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertFalse(older.exists());
        assertTrue(new File(gallery, "a.jpg").exists());
        assertTrue(db.getSavedPath(db, key).isEmpty());
    }

    // J31
    @Test
    public void galleryBucketGridHidesTheSelectedFile() throws Exception {
        // Without extras the gallery screen finishes at once.
        assertTrue(Robolectric.buildActivity(GalleryActivity.class).setup().get().isFinishing());
        File camera = new File(app.getCacheDir(), "Camera");
        camera.mkdirs();
        File first = file(camera, "1.jpg", 0), second = file(camera, "2.jpg", 0);
        for (File f : new File[]{first, second}) {
            // date_added takes the name's first character as a number, so '2' gives 2.jpg the
            // larger value and makes it the newest.
            media.sql.execSQL("INSERT INTO m (_data, bucket_display_name, date_added) VALUES (?, ?, ?)", new Object[]{f.getPath(), "Camera", f.getName().charAt(0)});
        }
        File dest = folder("Photos/Trip");
        // Hiding into a folder that does not exist records nothing, keeps the media row and shows
        // move_failed.
        hideNewest(new File(dest, "gone")); // a missing folder: nothing is recorded or removed
        assertTrue(db.getSavedPath(db, key).isEmpty());
        assertEquals(1, media.rows(second));
        assertEquals(app.getString(R.string.move_failed), ShadowToast.getTextOfLatestToast());

        GalleryActivity a = hideNewest(dest);
        assertEquals(Collections.singletonList(second.getPath()), db.getSavedPath(db, key));
        // The hidden copy keeps its file name inside dest.
        assertTrue(new File(dest, "2.jpg").exists());
        // The hidden file's media row is removed while 1.jpg's stays.
        assertEquals(0, media.rows(second));
        assertEquals(1, media.rows(first));
        assertTrue(a.isFinishing());
    }

    // Opens the Camera bucket, taps its newest picture and hides it into dest.
    GalleryActivity hideNewest(File dest) {
        // GALLERY_TYPE picks images; DIRECTORY and DIRECTORY_NAME name the hidden folder that
        // receives the file.
        GalleryActivity a = start(GalleryActivity.class, new Intent().putExtra(GALLERY_TYPE, IMAGES)
                .putExtra(DIRECTORY, dest.getPath()).putExtra(DIRECTORY_NAME, "Trip"));
        idle();
        View bucket = row((RecyclerView) a.findViewById(R.id.recycler_view), 0);
        // One bucket row counts both Camera rows.
        assertEquals("Camera (2)", folder(bucket));

        // Tapping the bucket refills the same recycler view with that bucket's grid, two cells
        // here.
        bucket.performClick();
        idle();
        RecyclerView grid = a.findViewById(R.id.recycler_view);
        View cell = row(grid, 0);
        assertEquals(2, grid.getAdapter().getItemCount());
        long t = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart, 5 px inside the first cell, make up the tap on the
        // newest picture.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cell.getLeft() + 5, cell.getTop() + 5, 0));
        idle();
        // The OK menu item confirms the choice and starts the hide.
        shadowOf(a).clickMenuItem(R.id.action_ok);
        idle();
        return a;
    }

    // J32
    @Test
    public void slideshowCyclesAtTheStoredIntervalAndDropsDeletedAndUnhiddenSlides() throws Exception {
        File dir = folder("Photos/Trip");
        ArrayList<String> paths = new ArrayList<>(), old = new ArrayList<>();
        for (String name : Arrays.asList("a.jpg", "b.jpg", "c.jpg", "d.jpg")) {
            // paths and old stay index-aligned, so index 2 is c.jpg in both.
            paths.add(file(dir, name, 0).getPath());
            old.add("/sdcard/" + name);
            db.insertData(db, "/sdcard/" + name, key);
        }
        // Slides advance every 2000 ms.
        GlobalPreferManager.setInt("slide_show_duration", 2000);
        GlobalPreferManager.setString("slide_show_transaction", "ZoomOut");
        // POSITION 1 opens on b.jpg.
        SlideShowActivity a = start(SlideShowActivity.class, new Intent().putExtra(POSITION, 1)
                .putStringArrayListExtra(PATH_ARRAY, new ArrayList<>(paths)).putStringArrayListExtra(OLD_PATH_ARRAY, new ArrayList<>(old)));
        idle();
        SliderLayout slider = a.findViewById(R.id.slider);
        // The slider's first child is taken as its ViewPager, whose adapter count tracks the
        // slides left.
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        assertEquals(1, slider.getCurrentPosition());

        a.findViewById(R.id.il_play).performClick();
        // After 1900 ms the 2000 ms interval has not elapsed, so b.jpg still shows.
        idleFor(1900);
        assertEquals(1, slider.getCurrentPosition());
        // At 2100 ms in total one step has happened, so the slider is on c.jpg.
        idleFor(200);
        assertEquals(2, slider.getCurrentPosition());
        // A touch stops the cycling; 5000 ms later it still shows c.jpg.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(5000);
        assertEquals(2, slider.getCurrentPosition());

        // Delete acts on the current slide, c.jpg.
        a.findViewById(R.id.il_delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(paths.get(2)).exists());
        // Drops c.jpg's entry by index, leaving a, b and d as the expected records.
        old.remove(2);
        assertEquals(old, db.getSavedPath(db, key));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, slider.getCurrentPosition()); // d.jpg, after the deleted one

        // The slide now shown is d.jpg.
        File shown = new File(paths.get(3));
        a.findViewById(R.id.il_un_hide).performClick();
        shadowOf(dialog()).clickOnItem(0); // the original folder, /sdcard, is missing
        idle();
        // The failed un-hide leaves the file, the slide count and all three records unchanged.
        assertTrue(shown.exists());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, db.getSavedPath(db, key).size());
        a.findViewById(R.id.il_un_hide).performClick();
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertFalse(shown.exists());
        assertTrue(new File(gallery, shown.getName()).exists());
        // A successful un-hide removes the slide and its record.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, db.getSavedPath(db, key).size());
    }

    // J33
    @Test
    public void moveSendsFilesAndRecordsToTheChosenFolder() throws Exception {
        File trip = folder("Photos/Trip"), home = folder("Photos/Home");
        // Work stays empty and Home holds one file, so the rows read "Work (0)" and "Home (1)".
        folder("Photos/Work");
        file(home, "h.jpg", 0);
        File moved = file(trip, "x.jpg", 0);
        db.insertData(db, "/sdcard/x.jpg", key);
        // DIRECTORY is the parent of the hidden folders with a trailing separator, here Photos/.
        MediaMoveActivity a = start(MediaMoveActivity.class, new Intent().putExtra(DIRECTORY, trip.getParent() + File.separator)
                .putExtra(DIRECTORY_NAME, "Trip").putExtra(FROM, IMAGES)
                .putStringArrayListExtra(SELECTED_ARRAY_LIST, new ArrayList<>(Collections.singletonList(moved.getPath())))
                .putStringArrayListExtra(SELECTED_ORG_ARRAY_LIST, new ArrayList<>(Collections.singletonList("/sdcard/x.jpg"))));
        idle();
        RecyclerView rv = a.findViewById(R.id.rv_folders);
        List<String> folders = Arrays.asList(folder(row(rv, 0)), folder(row(rv, 1)));
        // Only two rows are listed, so the source folder Trip is left out.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(folders.containsAll(Arrays.asList("Home (1)", "Work (0)")));
        // Row order is not fixed, so the Home row is found by its text; a tap moves at once, with
        // no confirmation or idle.
        row(rv, folders.indexOf("Home (1)")).performClick();

        assertFalse(moved.exists());
        assertTrue(new File(home, "x.jpg").exists());
        assertTrue(db.getSavedPath(db, key).isEmpty());
        // The record keeps its original path and moves from Trip's key to Home's.
        assertEquals(Collections.singletonList("/sdcard/x.jpg"), db.getSavedPath(db, IMAGES + "_Home"));
        assertTrue(a.isFinishing());
    }

    // J34
    @Test
    public void previewPlaysAVideoAndShowsAnImage() throws Exception {
        // clip.mp4 is never created; only the path handed to the VideoView, which the shadow
        // records, is checked.
        File clip = new File(folder("Photos/Trip"), "clip.mp4"), image = new File(folder("Photos/Trip"), "p.jpg");
        PreviewActivity video = start(PreviewActivity.class, new Intent().putExtra(PATH, clip.getPath()));
        assertEquals(clip.getPath(), shadowOf((VideoView) video.findViewById(R.id.video_preview)).getVideoPath());

        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40x30 JPEG, so the image can decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PreviewActivity picture = start(PreviewActivity.class, new Intent().putExtra(PATH, image.getPath()));
        ImageView view = picture.findViewById(R.id.image_preview);
        // The image loads asynchronously; waitFor polls for up to 5000 ms until a drawable is set.
        waitFor(5000, () -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());
        // An image path sets no video path.
        assertNull(shadowOf((VideoView) picture.findViewById(R.id.video_preview)).getVideoPath());
    }

    // J35: Robolectric's camera captures nothing, so the results a CameraView delivers (a picture,
    // finished clips) are handed to the listener that CameraControls registered on it.
    static CameraListener controls(Activity a) {
        // Reads the CameraView's private listener list; the last entry is the one registered most
        // recently.
        List<CameraListener> listeners = ReflectionHelpers.getField(a.findViewById(R.id.cameraView), "mListeners");
        // An empty list throws here instead of returning null.
        return listeners.get(listeners.size() - 1);
    }

    static <T> T result(Class<T> type, Object stub) {
        // The constructor is chosen by the stub's runtime class, so a PictureResult.Stub builds a
        // PictureResult.
        return ReflectionHelpers.callConstructor(type, ReflectionHelpers.ClassParameter.from(stub.getClass(), stub));
    }

    // A real one-sample mp4 (a text track), made with isoparser.
    File clip(String name) throws Exception {
        TextTrackImpl track = new TextTrackImpl();
        // One subtitle line from 0 to 1000 ms gives a track with one sample.
        track.getSubs().add(new TextTrackImpl.Line(0, 1000, name));
        Movie movie = new Movie();
        movie.addTrack(track);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The mp4 is written through the stream's channel into the cache directory.
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        return file;
    }

    @Test
    public void cameraReturnsAPictureOrTheJoinedClips() throws Exception {
        Activity photo = Robolectric.buildActivity(CameraActivity.class).setup().get();
        PictureResult.Stub shot = ReflectionHelpers.callConstructor(PictureResult.Stub.class);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The picture bytes are a real 20x10 JPEG.
        shot.data = jpeg.toByteArray();
        controls(photo).onPictureTaken(result(PictureResult.class, shot));
        // The picture is handled asynchronously; the screen finishes once it has saved the file.
        waitFor(5000, photo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        // The returned filePath names a non-empty saved file.
        assertTrue(new File(shadowOf(photo).getResultIntent().getStringExtra("filePath")).length() > 0);

        Activity video = Robolectric.buildActivity(CameraActivity.class).setup().get();
        View next = video.findViewById(R.id.btn_next);
        for (String name : new String[]{"one.mp4", "two.mp4"}) {
            VideoResult.Stub taken = ReflectionHelpers.callConstructor(VideoResult.Stub.class);
            taken.file = clip(name);
            // Each finished clip goes to the same listener, which collects it for joining.
            controls(video).onVideoTaken(result(VideoResult.class, taken));
        }
        // After clips have been recorded, the next button is shown.
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        String joined = shadowOf(video).getResultIntent().getStringExtra("filePath");
        // Two one-sample clips join into one track of two samples, so both clips are present.
        assertEquals(2, MovieCreator.build(joined).getTracks().get(0).getSamples().size());
    }
}
