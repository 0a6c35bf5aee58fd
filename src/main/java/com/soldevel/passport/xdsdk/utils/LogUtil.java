/*
 * Thin wrappers over android.util.Log, one for each level. d_permission logs at debug level
 * exactly as d does, so its output appears under the same level filter.
 */
package com.soldevel.passport.xdsdk.utils;

import android.util.Log;

/**
 * SDK 日志输出
 */
public class LogUtil {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * 权限、验证码等流程的日志
     */
    public static void d_permission(String tag, String msg) {
        Log.d(tag, msg);
    }
}
