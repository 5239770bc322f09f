/*
 * SQLite store of original file paths. onCreate makes four identical tables, and each public
 * method picks one fixed table and passes through to a private insert, delete or query helper.
 * Every method works on the DbHelper passed to it rather than on this. The schema is version 1 and
 * onUpgrade does nothing, so tables are only built when the database file is first created.
 */
package com.vellerex.intrudercatcher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

// Original paths of hidden media: one table per type (image, video, and their fake-mode copies),
// rows of (original path, key "<type>_<folder>").
public class DbHelper extends SQLiteOpenHelper {
    private static final String[] TABLES = {"image", "fake_image", "video", "fake_video"};

    public DbHelper(Context context) {
        super(context, "hidden_media.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES)
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, org_path TEXT, path_key TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void insert(DbHelper helper, String table, String path, String key) {
        ContentValues values = new ContentValues();
        values.put("org_path", path);
        values.put("path_key", key);
        // getWritableDatabase opens the file, and creates it the first time, which runs onCreate.
        helper.getWritableDatabase().insert(table, null, values);
    }

    private static void delete(DbHelper helper, String table, String path) {
        // Removes every row whose org_path matches, not just one.
        helper.getWritableDatabase().delete(table, "org_path IS ?", new String[]{path});
    }

    private static List<String> paths(DbHelper helper, String table, String key) {
        List<String> list = new ArrayList<>();
        // The key must match exactly. Rows come back in id order, which is insertion order.
        Cursor c = helper.getReadableDatabase().query(table, new String[]{"org_path"}, "path_key = ?", new String[]{key}, null, null, "id");
        while (c.moveToNext())
            list.add(c.getString(0));
        c.close();
        return list;
    }

    public void insertData(DbHelper helper, String path, String key) {
        insert(helper, "image", path, key);
    }

    public void insertFakeData(DbHelper helper, String path, String key) {
        insert(helper, "fake_image", path, key);
    }

    public void insertVideoData(DbHelper helper, String path, String key) {
        insert(helper, "video", path, key);
    }

    public void insertFakeVideoData(DbHelper helper, String path, String key) {
        insert(helper, "fake_video", path, key);
    }

    public void deleteImagePath(DbHelper helper, String orgPath) {
        delete(helper, "image", orgPath);
    }

    public void deleteFakeImagePath(DbHelper helper, String orgPath) {
        delete(helper, "fake_image", orgPath);
    }

    public List<String> getSavedPath(DbHelper helper, String key) {
        return paths(helper, "image", key);
    }

    public List<String> getSavedFakePath(DbHelper helper, String key) {
        return paths(helper, "fake_image", key);
    }
}
