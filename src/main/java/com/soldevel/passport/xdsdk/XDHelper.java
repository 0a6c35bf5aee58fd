/*
 * Platform helpers for the passport SDK: start-up, reading game config from manifest meta-data,
 * resolving resources by name, toasts, and a double-click guard. init must run in the game
 * activity's onCreate before any passport request, because CometPassport reads the APPID that init
 * saves to SP. The other classes route their config and resource lookups through getThirdParty and
 * getIdentifier.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.widget.Toast;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

public class XDHelper {
    private static final String TAG = "SDK XDHelper";
    private static final long DOUBLE_CLICK_TIME = 500;
    /**
     * Starts one interval in the past, so the first click is never taken as a double click.
     */
    private static long lastClickTime = -DOUBLE_CLICK_TIME;

    /**
     * SDK 启动，在游戏 Activity 的 onCreate 中调用
     */
    public static void init(Activity activity) {
        SP.putString(activity, Constants.APPID, getThirdParty(activity, ThirdParty.CONFIG_TXWY_APPID));
        SP.putString(activity, Constants.FACKBOOK_APP_ID, getThirdParty(activity, ThirdParty.CONFIG_FACEBOOK_APP_ID));
        FacebookHelper.model().onCreate(activity);
        ThirdParty.startUp(activity, getThirdParty(activity, ThirdParty.CONFIG_TXWY_FUID));
        // 首次使用时间，单位秒
        if (SP.getLong(activity, Constants.FIRST_USED_TIME, 0) == 0) {
            SP.putLong(activity, Constants.FIRST_USED_TIME, System.currentTimeMillis() / 1000);
        }
    }

    /**
     * 游戏在 AndroidManifest.xml 的 meta-data 中配置的值，未配置时为 ""
     */
    public static String getThirdParty(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data values can be ints, booleans or strings. String.valueOf turns, for
            // example, an integer app id 12345 into "12345".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "getThirdParty: " + e.getMessage());
        }
        return "";
    }

    public static int getIdentifier(Context ctx, String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastByLocale(Context ctx, String key) {
        showToast(ctx, getStringByLocale(ctx, key));
    }

    /**
     * 当前语言下的字符串资源
     */
    public static String getStringByLocale(Context ctx, String key) {
        // A missing key resolves to id 0, and getString then throws Resources.NotFoundException.
        return ctx.getString(getIdentifier(ctx, key, "string"));
    }

    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // A click less than 500 ms after the previous one counts as double. Every call moves the
        // timestamp, so taps at 0, 300 and 600 ms reject both later taps.
        boolean isDouble = now - lastClickTime < DOUBLE_CLICK_TIME;
        lastClickTime = now;
        return isDouble;
    }
}
