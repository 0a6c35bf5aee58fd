/*
 * Builds the login screens in code. screen makes a full-screen background with a centred panel and
 * returns a vertical column inside it. corner adds a button to a panel corner, and row adds a
 * horizontal line to the column. add and text size and place each control, passing every size
 * through TxwyLayout.L1080P. account and third combine these into the account-login screen and the
 * login-choice screen. Views get ids looked up by resource name, so fragments can find them with
 * findViewById. screen must run first, because corner attaches to the column's parent panel.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * 各登录界面共用的控件：全屏背景与居中面板、返回/关闭按钮、输入框、按钮、登录入口
 */
class LoginViews {

    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Returns 0 when the drawable name is unknown.
     */
    static int drawable(Activity a, String name) {
        return XDHelper.getIdentifier(a, name, "drawable");
    }

    /**
     * 全屏背景 + 居中面板，返回面板里竖排的内容列
     */
    static LinearLayout screen(RelativeLayout root, Activity a, String bg, String panelId, String panelBg, int w, int h) {
        root.setBackgroundResource(drawable(a, bg));
        root.setLayoutParams(new RelativeLayout.LayoutParams(MATCH, MATCH));
        // 盖在其它界面上时，挡住下层的点击（作为游戏界面时也无妨）
        root.setClickable(true);

        RelativeLayout panel = new RelativeLayout(a);
        // A null panelId leaves the panel without an id.
        if (panelId != null) panel.setId(XDHelper.getIdentifier(a, panelId, "id"));
        panel.setBackgroundResource(drawable(a, panelBg));
        // w and h go through the same TxwyLayout.L1080P conversion as every other size in this
        // class.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(w), TxwyLayout.L1080P.h(h));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(panel, lp);

        LinearLayout column = new LinearLayout(a);
        column.setOrientation(LinearLayout.VERTICAL);
        // The column spans the panel minus 100-unit side margins and is centred vertically, so the
        // height of its content decides where the controls sit.
        lp = new RelativeLayout.LayoutParams(MATCH, WRAP);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.leftMargin = lp.rightMargin = TxwyLayout.L1080P.w(100);
        panel.addView(column, lp);
        return column;
    }

    /**
     * 面板角上的返回/关闭按钮：76x76 点击区，中间 36x36 图片
     */
    static void corner(LinearLayout column, Activity a, String idName, String img, int side) {
        // The 76-unit outer box carries the id and takes the clicks, while the 36-unit image only
        // shows the icon. The box is added to the column's parent, the panel.
        RelativeLayout btn = new RelativeLayout(a);
        btn.setId(XDHelper.getIdentifier(a, idName, "id"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // side is a RelativeLayout rule, ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT.
        lp.addRule(side);
        ((RelativeLayout) column.getParent()).addView(btn, lp);

        ImageView iv = new ImageView(a);
        iv.setImageResource(drawable(a, img));
        lp = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        btn.addView(iv, lp);
    }

    /**
     * 横排一行，行内控件均分宽度
     */
    static LinearLayout row(LinearLayout column, Activity a) {
        LinearLayout row = new LinearLayout(a);
        // A row spans the column's width, and add divides that width among the row's children by
        // weight.
        column.addView(row, new LinearLayout.LayoutParams(MATCH, WRAP));
        return row;
    }

    /**
     * 加入竖列（占整行）或横行（均分）
     */
    static <T extends View> T add(LinearLayout parent, Activity a, T v, String idName, int h) {
        if (idName != null) v.setId(XDHelper.getIdentifier(a, idName, "id"));
        // Orientation decides the sizing. In a row each child gets width 0 and weight 1, so three
        // buttons each take a third of the row minus gaps. In the column a child takes the full
        // width.
        boolean inRow = parent.getOrientation() == LinearLayout.HORIZONTAL;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(inRow ? 0 : MATCH, TxwyLayout.L1080P.h(h), inRow ? 1 : 0);
        // Each control sits 16 units below the one above it, and controls in a row also get
        // 10-unit side gaps.
        lp.topMargin = TxwyLayout.L1080P.h(16);
        lp.leftMargin = lp.rightMargin = inRow ? TxwyLayout.L1080P.w(10) : 0;
        parent.addView(v, lp);
        return v;
    }

    /**
     * 文字、输入框（文字为提示）或按钮；bg 为 null 时是浅灰文字
     */
    static <T extends TextView> T text(LinearLayout parent, Activity a, T v, String idName, String str, String bg, int h) {
        // An EditText shows str as a hint rather than as text. It is dark grey, single line and
        // vertically centred.
        if (v instanceof EditText) {
            v.setHint(XDHelper.getStringByLocale(a, str));
            v.setSingleLine();
            v.setTextColor(0xff222222);
            v.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            if (str != null) v.setText(XDHelper.getStringByLocale(a, str));
            // A null bg marks a plain label with light grey text. A control with a background
            // image gets white text.
            v.setTextColor(bg == null ? 0xffb5b3b4 : Color.WHITE);
            v.setGravity(Gravity.CENTER);
        }
        if (bg != null) v.setBackgroundResource(drawable(a, bg));
        v.setPadding(TxwyLayout.L1080P.w(20), 0, TxwyLayout.L1080P.w(20), 0);
        // getFontSize returns a pixel value, so the unit is set to pixels.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        return add(parent, a, v, idName, h);
    }

    /**
     * 账号登录界面（V3/V4 只差背景与尺寸）
     */
    static void account(RelativeLayout root, Activity a, String bg, String panelBg, int w, int h) {
        // Giving the panel the id rl_login_content lets callers find it and restyle it, as
        // ViewFactory does with the background.
        LinearLayout column = screen(root, a, bg, "rl_login_content", panelBg, w, h);
        corner(column, a, "btn_back", "v4_txwy_btn_back", RelativeLayout.ALIGN_PARENT_LEFT);
        corner(column, a, "btn_close", "txwy_xd_btn_close", RelativeLayout.ALIGN_PARENT_RIGHT);
        // The title label gets no id, since nothing looks it up.
        text(column, a, new TextView(a), null, "LOGIN_THIRD_VIEW_OTHER_TYPE_ACCOUNT", null, 60);
        text(column, a, new EditText(a), "et_input_username", "MSG_INPUT_USERNAME", "txwy_input_bg", 90);
        text(column, a, new EditText(a), "et_input_password", "MSG_INPUT_PASSWORD", "txwy_input_bg", 90);

        // Two text links, then two buttons, each pair sharing its row equally.
        LinearLayout row = row(column, a);
        text(row, a, new TextView(a), "tv_register", "REGISTER_TEXT", null, 50);
        text(row, a, new TextView(a), "tv_forget_password", "FORGET_PASSWORD_TEXT", null, 50);
        row = row(column, a);
        text(row, a, new Button(a), "btn_register", "REGISTER_TEXT", "txwy_btn_register", 90);
        text(row, a, new Button(a), "btn_submit", "LOGIN_TEXT", "txwy_btn_submit", 90);
        // 第三方登录，按钮图片上有文字
        row = row(column, a);
        text(row, a, new Button(a), "btn_fb_login", null, "v4_txwy_btn_facebook_lyqm", 80);
        text(row, a, new Button(a), "btn_gg_login", null, "v4_txwy_btn_google_lyqm", 80);
        text(row, a, new Button(a), "btn_twitter_login", null, "v4_txwy_btn_twitter", 80);
    }

    /**
     * 登录方式选择界面：Google、Facebook、游客与账号登录入口，最上层为内容容器 fl_content
     */
    static void third(RelativeLayout root, Activity a, String bg, String panelBg, int w, int h) {
        // The panel gets rl_main as its id, not the account screen's rl_login_content.
        LinearLayout column = screen(root, a, bg, "rl_main", panelBg, w, h);
        corner(column, a, "btn_close", "txwy_xd_btn_close", RelativeLayout.ALIGN_PARENT_RIGHT);
        text(column, a, new TextView(a), "login_tips", "LOGIN_THIRD_VIEW_OTHER_TYPE_ALERT", null, 60);
        // A View 5 units high, drawn with the line image, serves as a separator.
        add(column, a, new View(a), null, 5).setBackgroundResource(drawable(a, "v4_txwy_line_lyqm"));
        add(column, a, new ImageView(a), "iv_gg_login", 110).setImageResource(drawable(a, "v4_txwy_btn_google_lyqm"));
        add(column, a, new ImageView(a), "iv_fb_login", 110).setImageResource(drawable(a, "v4_txwy_btn_facebook_lyqm"));

        LinearLayout row = row(column, a);
        // The guest and account entries are text with an icon drawn to their left.
        text(row, a, new TextView(a), "login_guest_btn_layout_id", "GUEST_LOGIN_TEXT", null, 60)
                .setCompoundDrawablesWithIntrinsicBounds(drawable(a, "v4_txwy_login_guest"), 0, 0, 0);
        text(row, a, new TextView(a), "iv_login", "LOGIN_THIRD_VIEW_OTHER_TYPE_ACCOUNT", null, 60)
                .setCompoundDrawablesWithIntrinsicBounds(drawable(a, "v4_txwy_login_xd"), 0, 0, 0);

        //内容容器，盖在最上层
        FrameLayout fl_content = new FrameLayout(a);
        // Added last, so it sits above the panel. Fragments such as the verify page are placed
        // into it by this id, and it stays empty until one is.
        fl_content.setId(XDHelper.getIdentifier(a, "fl_content", "id"));
        root.addView(fl_content, new RelativeLayout.LayoutParams(MATCH, MATCH));
    }
}
