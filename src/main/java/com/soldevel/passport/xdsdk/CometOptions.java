/*
 * Reads the passport server addresses from the game's manifest meta-data through
 * XDHelper.getThirdParty, so an unconfigured key gives "".
 */
package com.soldevel.passport.xdsdk;

import android.content.Context;

/**
 * 服务器地址（游戏配置，"host:port"，不含协议）
 */
public class CometOptions {
    /** 通行证服务器 */
    public static String getHost(Context ctx) {
        return XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_TXWYSDK_HOST);
    }

    /** 忘记密码页面 */
    public static String getForgetPasswordHost(Context ctx) {
        return XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_TXWYSDK_FORGET_PASSWORD_HOST);
    }
}
