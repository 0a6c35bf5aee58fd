package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.view.View;

// SKELETON: to be written (issue 4)
public class ViewFactory {
    public enum TypeView { ACOUNT_LOGGIN }
    public static View getLoginLayout(Activity ctx, TypeView type) { return null; }
}
