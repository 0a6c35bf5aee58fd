package com.soldevel.passport.xdsdk;

import android.app.Activity;

// SKELETON: to be written (issue 5)
public class GoogleHelper {
    public static void getUsername(Activity ctx) {}
}
