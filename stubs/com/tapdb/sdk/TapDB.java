package com.tapdb.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TapDB analytics service (its SDK is not served): only the calls ThirdParty makes.
 * Each call is written to the log (tag "TapDB") with its values, so a run can read what TapDB was told.
 */
public class TapDB {
    private static final String TAG = "TapDB";
    private static String host = "";
    private static String projectId = "";

    public enum TGTUserType { TGTTypeRegistered }

    public enum TGTUserSex { TGTSexMale, TGTSexFemale, TGTSexUnknown }

    public static void setHost(String h) {
        host = h;
        Log.i(TAG, "setHost(" + h + ")");
    }

    public static void init(Context ctx, String appId, String channel, String version) {
        projectId = appId;
        Log.i(TAG, "init(" + appId + ", " + channel + ", " + version + ") at " + host);
    }

    public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name) {
        Log.i(TAG, projectId + " setUser(" + userId + ", " + type + ", " + sex + ", " + age + ", " + name + ")");
    }

    public static void setServer(String server) {
        Log.i(TAG, projectId + " setServer(" + server + ")");
    }

    public static void setLevel(int level) {
        Log.i(TAG, projectId + " setLevel(" + level + ")");
    }

    public static void onChargeOnlySuccess(String orderId, String product, long amount, String currencyType, int payment, String extra) {
        Log.i(TAG, projectId + " onChargeOnlySuccess(" + orderId + ", " + product + ", " + amount + ", "
                + currencyType + ", " + payment + ", " + extra + ")");
    }
}
