/*
 * Builds the tap-style V4 login-method choice screen through LoginViews.third, using
 * txwy_tap_login_bg in place of the v4 background name.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * 登录方式选择界面 V4（tap 版）
 */
public class TxwyTapLoginLayout extends RelativeLayout {

    public TxwyTapLoginLayout(Activity context) {
        super(context);
        LoginViews.third(this, context, "txwy_main_activity_bg_lyqm", "txwy_tap_login_bg", 1000, 620);
    }
}
