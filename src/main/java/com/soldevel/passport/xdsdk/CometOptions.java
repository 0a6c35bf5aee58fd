package com.soldevel.passport.xdsdk;

import android.content.Context;

// SKELETON: to be written (issue 3)
public class CometOptions {
    public static String getForgetPasswordHost(Context ctx) { return ""; }
}
