/*
 * Stores and reads single values in one private SharedPreferences file named by spName. Each call
 * fetches the preferences again from the given context, so no instance is held between calls.
 */
package com.elnorix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SpHelper {
    /**
     * This field is public and non-final, so changing it sends every later read and write to
     * another file; values written earlier are not moved.
     */
    public static String spName = "TrineaAndroidCommon";

    /**
     * commit() writes synchronously on the calling thread and returns whether the write reached
     * storage, so avoid calling it on the UI thread in tight loops.
     */
    public static boolean putBoolean(Context context, String key,
                                     boolean value) {
        SharedPreferences share = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        Editor ed = share.edit();
        ed.putBoolean(key, value);
        return ed.commit();
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences share = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        Editor ed = share.edit();
        ed.putFloat(key, value);
        return ed.commit();
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences share = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        Editor ed = share.edit();
        ed.putInt(key, value);
        return ed.commit();
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences share = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        Editor ed = share.edit();
        ed.putLong(key, value);
        return ed.commit();
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences share = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        Editor ed = share.edit();
        ed.putString(key, value);
        return ed.commit();
    }

    /**
     * The one-default forms return false for booleans, -1 for numbers and null for strings when
     * the key is missing.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static float getFloat(Context context, String key) {
        return getFloat(context, key, -1);
    }

    public static int getInt(Context context, String key) {
        // A stored -1 and a missing key both give -1; use the three-argument form with another
        // default to tell them apart.
        return getInt(context, key, -1);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException instead of
     * returning the default.
     */
    public static boolean getBoolean(Context context, String key,
                                     boolean defValue) {
        SharedPreferences share = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        return share.getBoolean(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences share = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        return share.getFloat(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences share = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        return share.getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences share = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        return share.getLong(key, defValue);
    }

    /**
     * The default is returned only when the key is absent; a key stored as null is treated as
     * absent.
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences share = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        return share.getString(key, defValue);
    }
}
