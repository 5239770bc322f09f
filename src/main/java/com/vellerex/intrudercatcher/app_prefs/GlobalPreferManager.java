/*
 * Static access to one SharedPreferences file. initializePreferenceManager sets the shared static
 * handle, and every getter and setter goes through it, so calling any of them before an
 * initialisation in the process throws NullPointerException. Setters use apply(), which updates
 * memory at once and writes to disk in the background. Lists are spread over numbered keys. The
 * locked-app list lives under "locked", and its Context-taking methods re-initialise first and are
 * synchronized on the class.
 */
package com.vellerex.intrudercatcher.app_prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

// The app's settings: one SharedPreferences file; every entry point (BaseActivity, receivers, the
// Context-taking calls of the lock service) initialises it for its process.
public class GlobalPreferManager {
    private static SharedPreferences prefs;

    public static void initializePreferenceManager(Context context) {
        // The application context is used, so the stored handle does not keep an Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public static void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public static void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // A list is stored as <key>_size and <key>_0, <key>_1, ... in order.
    public static void saveArray(String key, ArrayList<String> list) {
        // For example, ["a","b"] under "locked" gives locked_size=2, locked_0=a and locked_1=b. If
        // a shorter list is saved later, the old higher-index keys stay in the file, but reading
        // stops at _size.
        SharedPreferences.Editor editor = prefs.edit().putInt(key + "_size", list.size());
        for (int i = 0; i < list.size(); i++)
            editor.putString(key + "_" + i, list.get(i));
        editor.apply();
    }

    public static ArrayList<String> loadArray(String key) {
        ArrayList<String> list = new ArrayList<>();
        // With no _size key the list is empty. An absent item key adds null.
        for (int i = 0; i < prefs.getInt(key + "_size", 0); i++)
            list.add(prefs.getString(key + "_" + i, null));
        return list;
    }

    public static void saveIntegerArray(String key, ArrayList<Integer> list) {
        SharedPreferences.Editor editor = prefs.edit().putInt(key + "_size", list.size());
        for (int i = 0; i < list.size(); i++)
            editor.putInt(key + "_" + i, list.get(i));
        editor.apply();
    }

    public static ArrayList<Integer> loadIntegerArray(String key) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < prefs.getInt(key + "_size", 0); i++)
            list.add(prefs.getInt(key + "_" + i, 0));
        return list;
    }

    public static synchronized List<String> getLocked(Context context) {
        initializePreferenceManager(context);
        return loadArray("locked");
    }

    public static synchronized void addLocked(Context context, String packageName) {
        // The cast holds because loadArray builds an ArrayList.
        ArrayList<String> locked = (ArrayList<String>) getLocked(context);
        // An app already in the list is not added again, so each package appears once.
        if (!locked.contains(packageName)) {
            locked.add(packageName);
            saveArray("locked", locked);
        }
    }

    public static synchronized void removeLocked(Context context, String packageName) {
        ArrayList<String> locked = (ArrayList<String>) getLocked(context);
        // remove(Object) drops only the first match, and the list is saved only when something was
        // removed.
        if (locked.remove(packageName))
            saveArray("locked", locked);
    }

    public static String getPassword(Context context) {
        initializePreferenceManager(context);
        // Returns the empty string when no password has been stored.
        return getString("password", "");
    }
}
