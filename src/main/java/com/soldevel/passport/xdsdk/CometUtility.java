package com.soldevel.passport.xdsdk;

import android.app.Activity;

// SKELETON: to be written (issue 3)
public class CometUtility {
    public static void setLanguage(Activity ctx, String language) {}
    public static String md5(String s) { return s; }
    public static String urlencode(String s) { return s; }
    public static void goToVerifycodePage(Activity ctx, IVerifyListener listener) {}
    public static boolean eventTrackTransferred(Activity ctx, String evtName) { return false; }
}
