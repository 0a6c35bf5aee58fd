/*
 * Builds the V3 account login screen with one LoginViews.account call, passing the V3 resource
 * names and 900 and 700.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * 账号登录界面 V3
 */
public class TxwyLoginRelativelayout extends RelativeLayout {

    public TxwyLoginRelativelayout(Activity context) {
        super(context);
        LoginViews.account(this, context, "txwy_main_activity_bg", "txwy_login_bg_v3", 900, 700);
    }
}
