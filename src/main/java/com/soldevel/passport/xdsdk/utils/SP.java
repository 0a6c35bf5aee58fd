/*
 * Reads and writes typed values in one private SharedPreferences file, which is fetched from the
 * passed Context on every call. Writes use apply, so the in-memory store changes at once and the
 * disk write happens asynchronously. A get that runs right after a put therefore already sees the
 * new value.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences
 */
public class SP {
    /**
     * Every method uses this one file name, so the keys from all callers share one namespace.
     */
    private static final String NAME = "txwy_xdsdk";

    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key, String defValue) {
        return sp(ctx).getString(key, defValue);
    }

    public static void putString(Context ctx, String key, String value) {
        sp(ctx).edit().putString(key, value).apply();
    }

    public static int getInt(Context ctx, String key, int defValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type;
        // the default is used only when the key is absent.
        return sp(ctx).getInt(key, defValue);
    }

    public static void putInt(Context ctx, String key, int value) {
        sp(ctx).edit().putInt(key, value).apply();
    }

    public static long getLong(Context ctx, String key, long defValue) {
        return sp(ctx).getLong(key, defValue);
    }

    public static void putLong(Context ctx, String key, long value) {
        sp(ctx).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return sp(ctx).getBoolean(key, defValue);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        sp(ctx).edit().putBoolean(key, value).apply();
    }
}
