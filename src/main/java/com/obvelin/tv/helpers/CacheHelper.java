/*
 * Wraps one private SharedPreferences file, named after the app_name string resource, in static
 * getters and setters. initialize must run first. Before it does, every getter returns false, 0 or
 * an empty string regardless of the default given, and the setters cannot be used.
 */
package com.obvelin.tv.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvelin.tv.R;

public class CacheHelper {
    private static SharedPreferences prefs;

    /**
     * Only the first call opens the file. Later calls return the same instance, whatever context
     * they pass.
     */
    public static SharedPreferences initialize(Application context) {
        if (prefs == null) // avoid multiple initializations
            prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs;
    }


    public static boolean getBoolean(String key, boolean defValue) {
        return (prefs == null) ? false : prefs.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean newValue) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call sees the new value.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, newValue);
        editor.apply();
    }

    public static long getLong(String key, long defValue) {
        return (prefs == null) ? 0 : prefs.getLong(key, defValue);
    }

    public static void setLong(String key, long newValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, newValue);
        editor.apply();
    }

    public static int getInt(String key, int defValue) {
        return (prefs == null) ? 0 : prefs.getInt(key, defValue);
    }

    public static void setInt(String key, int newValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, newValue);
        editor.apply();
    }

    public static String getString(String key) {
        return (prefs == null) ? "" : prefs.getString(key, "");
    }

    /**
     * Returns the stored value so the caller can store and use it in one expression.
     */
    public static String setString(String key, String newValue) {
        prefs.edit().putString(key, newValue).apply();
        return newValue;
    }

}
