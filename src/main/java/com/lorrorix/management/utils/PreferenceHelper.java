/*
 * Thin wrappers over the app's default SharedPreferences, with one read and one write overload
 * each for String, boolean and int. Reads return the given default when the key is missing.
 */
package com.lorrorix.management.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * <h1>{@link PreferenceHelper}</h1>
 * Reads and writes the app's stored values (the signed-in member, flags, the push token)
 */
public class PreferenceHelper {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getFromPreference(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean getFromPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Reading a key stored as another type throws ClassCastException, so each key must be read
     * with the type it was written with.
     */
    public static int getFromPreference(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putToPreference(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight afterwards already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putToPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putToPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
