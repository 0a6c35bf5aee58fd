/*
 * Builds the V4 login-method choice screen with one LoginViews.third call; the tap variant differs
 * only in its second resource name.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * 登录方式选择界面 V4
 */
public class TxwyLoginThirdLayout extends RelativeLayout {

    public TxwyLoginThirdLayout(Activity context) {
        super(context);
        LoginViews.third(this, context, "txwy_main_activity_bg_lyqm", "v4_txwy_xd_login_main_bg", 1000, 620);
    }
}
