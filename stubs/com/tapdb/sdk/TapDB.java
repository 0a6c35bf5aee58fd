package com.tapdb.sdk;

import android.content.Context;

// SKELETON: to be written (issue 5)
public class TapDB {
    public enum TGTUserType { TGTTypeRegistered }
    public enum TGTUserSex { TGTSexMale, TGTSexFemale, TGTSexUnknown }
    public static void setHost(String host) {}
    public static void init(Context ctx, String projectId, String channel, String version) {}
    public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name) {}
    public static void setServer(String server) {}
    public static void setLevel(int level) {}
    public static void onChargeOnlySuccess(String orderId, String product, long amount, String currencyType, int payment, String extra) {}
}
