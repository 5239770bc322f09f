package com.vellerex.intrudercatcher.pictures;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.db.DbHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

// Shared set-up of the hidden-pictures tests: settings ready, AsyncTasks run in place, a media store.
abstract class PicturesTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    DbHelper db;
    Media media;

    // The media store stand-in: one table for images and videos.
    public static class Media extends ContentProvider {
        SQLiteDatabase sql;

        @Override
        public boolean onCreate() {
            sql = SQLiteDatabase.create(null);
            sql.execSQL("CREATE TABLE m (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return sql.query("m", p, s, a, null, null, o);
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return ContentUris.withAppendedId(u, sql.insert("m", null, v));
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return sql.delete("m", s, a);
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        void add(File file, String bucket, long added) {
            ContentValues v = new ContentValues();
            v.put("_data", file.getAbsolutePath());
            v.put("bucket_display_name", bucket);
            v.put("date_added", added);
            insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }

        long rows(File file) {
            return DatabaseUtils.queryNumEntries(sql, "m", "_data=?", new String[]{file.getAbsolutePath()});
        }
    }

    @Before
    public void base() {
        GlobalPreferManager.initializePreferenceManager(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        db = new DbHelper(app);
    }

    File folder(String path) {
        File dir = new File(app.getFilesDir(), path);
        dir.mkdirs();
        return dir;
    }

    static File file(File dir, String name, long modified) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes());
        }
        f.setLastModified(modified);
        return f;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Row view of a list, laid out on a 480x800 area.
    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
