/*
 * Builds the V4 account login screen with a single LoginViews.account call, passing the _lyqm and
 * v4 resource names and 1000 and 720.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * 账号登录界面 V4
 */
public class TxwyLoginAcountLayout extends RelativeLayout {

    public TxwyLoginAcountLayout(Activity context) {
        super(context);
        LoginViews.account(this, context, "txwy_main_activity_bg_lyqm", "v4_txwy_xd_login_main_bg", 1000, 720);
    }
}
