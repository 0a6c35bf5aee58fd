/*
 * Builds the verify-code screen in a column returned by LoginViews.screen, then adds a back
 * button, one code field and a submit button to that column in this order.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 验证码界面：验证码输入框、提交
 */
public class TxwyVerifyCodeLayout extends RelativeLayout {

    public TxwyVerifyCodeLayout(Activity context) {
        super(context);
        // null is passed where the register screen passes its content id.
        LinearLayout column = LoginViews.screen(this, context, "txwy_main_activity_bg_lyqm", null, "v4_txwy_xd_login_main_bg", 1000, 400);
        LoginViews.corner(column, context, "btn_back", "v4_txwy_btn_back", ALIGN_PARENT_LEFT);
        LoginViews.text(column, context, new EditText(context), "et_input_verifycode", "VERIFYCODE_HINT", "txwy_input_bg", 90);
        LoginViews.text(column, context, new Button(context), "btn_submit", "SUBMIT_TEXT", "txwy_btn_submit", 90);
    }
}
