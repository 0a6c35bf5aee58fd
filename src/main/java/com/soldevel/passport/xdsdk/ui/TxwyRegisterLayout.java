/*
 * Builds the registration form in a column returned by LoginViews.screen, so screen must run
 * before the calls that fill the column. Further LoginViews calls add a back button, a title,
 * username and password fields, and a submit button, in that order.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 注册界面：账号、密码、提交
 */
public class TxwyRegisterLayout extends RelativeLayout {

    public TxwyRegisterLayout(Activity context) {
        super(context);
        // rl_regist_content is passed here; the verify-code screen passes null in this position.
        LinearLayout column = LoginViews.screen(this, context, "txwy_main_activity_bg_lyqm", "rl_regist_content", "v4_txwy_xd_login_main_bg", 1000, 560);
        LoginViews.corner(column, context, "btn_back", "v4_txwy_btn_back", ALIGN_PARENT_LEFT);
        // The title TextView gets null for both its id and its background, unlike the three
        // controls below it.
        LoginViews.text(column, context, new TextView(context), null, "REGISTER_TEXT", null, 60);
        LoginViews.text(column, context, new EditText(context), "et_input_username", "MSG_INPUT_USERNAME", "txwy_input_bg", 90);
        LoginViews.text(column, context, new EditText(context), "et_input_password", "MSG_INPUT_PASSWORD", "txwy_input_bg", 90);
        // The submit button reuses REGISTER_TEXT, the same text key as the title.
        LoginViews.text(column, context, new Button(context), "btn_submit", "REGISTER_TEXT", "txwy_btn_submit", 90);
    }
}
