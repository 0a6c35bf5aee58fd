/*
 * Reports whether XDHelper.getThirdParty returns exactly "true" for txwy_open_login_html; any
 * other value, including null, gives false.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;

import com.soldevel.passport.xdsdk.XDHelper;

public class ConfigInfoUtil {
    public static final String CONFIG_OPEN_LOGIN_HTML = "txwy_open_login_html";

    /**
     * 是否开启网页(手机号)登录
     */
    public static boolean isOpenLoginHtml(Context ctx) {
        return "true".equals(XDHelper.getThirdParty(ctx, CONFIG_OPEN_LOGIN_HTML));
    }
}
