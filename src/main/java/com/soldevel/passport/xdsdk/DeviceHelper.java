package com.soldevel.passport.xdsdk;

import android.content.Context;

// SKELETON: to be written (issue 3)
public class DeviceHelper {
    public static String getDeviceID(Context ctx) { return ""; }
}
