/*
 * Builds the V3 login-method choice screen with a single LoginViews.third call, passing two V3
 * resource names and 900 and 600.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * 登录方式选择界面 V3
 */
public class TXWYLoginEntraceRelativeLayout extends RelativeLayout {

    public TXWYLoginEntraceRelativeLayout(Activity context) {
        super(context);
        LoginViews.third(this, context, "txwy_main_activity_bg", "txwy_login_bg_v3", 900, 600);
    }
}
