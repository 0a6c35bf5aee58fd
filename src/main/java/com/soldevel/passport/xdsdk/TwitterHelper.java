package com.soldevel.passport.xdsdk;

import android.app.Activity;

// SKELETON: to be written (issue 5)
public class TwitterHelper {
    private static TwitterHelper instance;
    public static TwitterHelper getInstance() { if (instance == null) instance = new TwitterHelper(); return instance; }
    public void login(Activity ctx) {}
}
