/*
 * Builds the account-login view for this platform: the V4 account layout with the panel background
 * swapped.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.view.View;

import com.soldevel.passport.xdsdk.ui.TxwyLoginAcountLayout;

/**
 * wegames 平台的界面
 */
public class ViewFactory {
    public enum TypeView { ACOUNT_LOGGIN }

    /**
     * 账号登录：V4 账号登录界面，换成 wegames 的面板背景
     */
    public static View getLoginLayout(Activity ctx, TypeView type) {
        View view = new TxwyLoginAcountLayout(ctx);
        // The panel is looked up by resource name, so the layout must contain a view with id
        // rl_login_content.
        view.findViewById(XDHelper.getIdentifier(ctx, "rl_login_content", "id"))
                .setBackgroundResource(XDHelper.getIdentifier(ctx, "txwy_wegames_login_bg", "drawable"));
        return view;
    }
}
