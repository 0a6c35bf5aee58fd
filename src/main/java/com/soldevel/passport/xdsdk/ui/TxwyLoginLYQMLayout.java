/*
 * Builds, entirely in code, a login screen with a centered panel that holds a prompt line, Google
 * and Facebook image buttons, a guest-login row, and a close button in the panel's top-right
 * corner. The constructor stores the Activity, then initBase styles this view and initView
 * assembles the child tree. Both resolve drawables, strings and ids by name through
 * XDHelper.getIdentifier, so those named resources must exist in the host app. Sizes and font
 * sizes are given as 1080p reference values passed through TxwyLayout.L1080P. Views are only
 * created and given ids here; no click listeners are attached in this class.
 */
package com.soldevel.passport.xdsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

public class TxwyLoginLYQMLayout extends RelativeLayout {

    /**
     * Host Activity, used both to create child views and for resource lookups.
     */
    private Activity context;

    /**
     * context must be assigned before initBase and initView run, since both read the field;
     * reversing the order would hand a null context to every lookup.
     */
    public TxwyLoginLYQMLayout(Activity context) {
        super(context);
        this.context = context;
        initBase();
        initView();
    }

    /**
     * 布局主容器
     */
    private void initBase() {
        // The screen background fills the parent, and the centered panel is drawn on top of it.
        setBackgroundResource(XDHelper.getIdentifier(context, "txwy_main_activity_bg_lyqm", "drawable"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }

    /**
     * 布局内容
     */
    @SuppressLint("ResourceType")
    private void initView() {

        // The main panel is 1000 by 510 reference units and centered. Every login control is a
        // child of this panel, so their BELOW rules resolve among siblings inside it.
        RelativeLayout rl_main = new RelativeLayout(context);
        //中间主布局
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(510));
        layoutParams.addRule(CENTER_IN_PARENT);
        rl_main.setId(XDHelper.getIdentifier(context, "rl_main", "id"));
        rl_main.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_main_bg", "drawable"));
        addView(rl_main, layoutParams);

        //关闭按钮
        RelativeLayout btn_close = new RelativeLayout(context);
        // A 76-unit square frame pinned to the panel's top-right corner holds a 36-unit close icon
        // centered inside it, so the frame is larger than the icon.
        layoutParams = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        layoutParams.addRule(ALIGN_PARENT_TOP);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        btn_close.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        rl_main.addView(btn_close, layoutParams);

        //关闭图片
        layoutParams = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        layoutParams.addRule(CENTER_IN_PARENT);
        ImageView img_close = new ImageView(context);
        img_close.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));
        btn_close.addView(img_close, layoutParams);

        //提示文字布局
        RelativeLayout rl_prompt = new RelativeLayout(context);
        // A literal id is set because the Google button is placed with BELOW rl_prompt.getId(). A
        // view with no id cannot serve as the anchor for that rule.
        rl_prompt.setId(102102);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = TxwyLayout.L1080P.h(50);
        layoutParams.leftMargin = TxwyLayout.L1080P.h(100);
        layoutParams.rightMargin = TxwyLayout.L1080P.h(100);
        rl_main.addView(rl_prompt, layoutParams);

        //提示文字
        TextView tv_prompt = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_HORIZONTAL);
        tv_prompt.setId(XDHelper.getIdentifier(context, "login_tips", "id"));
        // The text is resolved by resource name at runtime rather than through a generated
        // constant.
        tv_prompt.setText(this.context.getResources().getString(XDHelper.getIdentifier(context, "LOGIN_THIRD_VIEW_OTHER_TYPE_ALERT", "string")));
        tv_prompt.setTextColor(0xffb5b3b4);
        tv_prompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        rl_prompt.addView(tv_prompt, layoutParams);


        //分割线
        View view_line_1 = new View(context);
        // The divider is 5 units tall and sits 10 units below the prompt text, inside the prompt
        // container.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(5));
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(BELOW, tv_prompt.getId());
        layoutParams.topMargin = TxwyLayout.L1080P.h(10);
        view_line_1.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_line_lyqm", "drawable"));
        rl_prompt.addView(view_line_1, layoutParams);


        //谷歌登录
        ImageView iv_gg_login = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(110));
        // The Google button spans the panel width minus 100-unit side margins and starts 30 units
        // below the prompt container.
        layoutParams.addRule(BELOW, rl_prompt.getId());
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(30);
        layoutParams.leftMargin = TxwyLayout.L1080P.h(100);
        layoutParams.rightMargin = TxwyLayout.L1080P.h(100);
        iv_gg_login.setId(XDHelper.getIdentifier(context, "iv_gg_login", "id"));
        iv_gg_login.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_btn_google_lyqm", "drawable"));
        rl_main.addView(iv_gg_login, layoutParams);


        //facebook登录
        ImageView iv_facebook_login = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(110));
        // The Facebook button stacks under Google with the same 110-unit height and 30-unit gap,
        // but its side margins are 150 units, so it renders narrower.
        layoutParams.addRule(BELOW, iv_gg_login.getId());
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(30);
        layoutParams.rightMargin = TxwyLayout.L1080P.h(150);
        layoutParams.leftMargin = TxwyLayout.L1080P.h(150);
        iv_facebook_login.setId(XDHelper.getIdentifier(context, "iv_fb_login", "id"));
        iv_facebook_login.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_btn_facebook_lyqm", "drawable"));
        rl_main.addView(iv_facebook_login, layoutParams);


        //游客登录
        RelativeLayout btn_guest_login = getBtnGuesttLayout();
        btn_guest_login.setId(XDHelper.getIdentifier(context, "login_guest_btn_layout_id", "id"));
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(BELOW, iv_facebook_login.getId());
        layoutParams.topMargin = TxwyLayout.L1080P.h(40);
        layoutParams.addRule(CENTER_IN_PARENT);
        rl_main.addView(btn_guest_login, layoutParams);

        //内容容器
        FrameLayout fl_content = new FrameLayout(context);
        // This empty FrameLayout covers the whole screen and is added after the panel, so it is
        // drawn above it. Other code can reach it through the fl_content id.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.addRule(ALIGN_PARENT_START);
        fl_content.setId(XDHelper.getIdentifier(context, "fl_content", "id"));
        addView(fl_content, layoutParams);
    }

    /**
     * 游客登录样式
     */
    @SuppressLint("ResourceType")
    private RelativeLayout getBtnGuesttLayout() {
        // Builds an icon-then-label row: a 60 by 42 icon with 15 units of right margin, then the
        // label placed RIGHT_OF the icon. The icon's id is read when that rule is added, so it
        // must be set first.
        RelativeLayout rl = new RelativeLayout(context);
        ImageView iv_guest_login = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(60), TxwyLayout.L1080P.h(42));
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.rightMargin = TxwyLayout.L1080P.w(15);
        iv_guest_login.setId(XDHelper.getIdentifier(context, "iv_guest_login", "id"));
        iv_guest_login.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_login_guest", "drawable"));
        rl.addView(iv_guest_login, layoutParams);

        TextView tv_guest_login = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RIGHT_OF, iv_guest_login.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        // The label gets a literal id, while the icon's id is resolved by name.
        tv_guest_login.setId(104104);
        tv_guest_login.setText(this.context.getResources().getString(XDHelper.getIdentifier(context, "GUEST_LOGIN_TEXT", "string")));
        tv_guest_login.setTextColor(0xffb5b3b4);
        tv_guest_login.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        rl.addView(tv_guest_login, layoutParams);

        return rl;
    }

    /**
     * 账号登录样式
     */
    private RelativeLayout getBtnAccountLayout() {
        // Builds the same icon-then-label row for account login. When
        // ConfigInfoUtil.isOpenLoginHtml returns true, both the icon and the label use the
        // phone-number variants; otherwise both use the XD account variants. The config is read
        // twice, once for each view.
        RelativeLayout rl = new RelativeLayout(context);
        ImageView iv_account_login = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(60), TxwyLayout.L1080P.h(42));
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.rightMargin = TxwyLayout.L1080P.w(15);
        iv_account_login.setId(XDHelper.getIdentifier(context, "iv_login", "id"));

        if (ConfigInfoUtil.isOpenLoginHtml(context)) {
            iv_account_login.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_login_phonenumber", "drawable"));
        } else {
            iv_account_login.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_login_xd", "drawable"));
        }
        rl.addView(iv_account_login, layoutParams);

        TextView tv_account_login = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(RIGHT_OF, iv_account_login.getId());

        if (ConfigInfoUtil.isOpenLoginHtml(context)) {
            tv_account_login.setText(this.context.getResources().getString(XDHelper.getIdentifier(context, "LOGIN_THIRD_VIEW_PHONE_NUMBER_LOGIN", "string")));
        } else {
            tv_account_login.setText(this.context.getResources().getString(XDHelper.getIdentifier(context, "LOGIN_THIRD_VIEW_OTHER_TYPE_ACCOUNT", "string")));
        }

        tv_account_login.setTextColor(0xffb5b3b4);
        tv_account_login.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        rl.addView(tv_account_login, layoutParams);

        return rl;
    }

}
