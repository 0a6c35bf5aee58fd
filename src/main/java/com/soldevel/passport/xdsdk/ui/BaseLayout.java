/*
 * Chooses and builds the root view for a login screen from a requested screen type and the app's
 * third-party configuration. getContentView reads config flags through XDHelper.getThirdParty and
 * settles on the old or new layout family. It then hands off to one private factory per screen,
 * and each factory just constructs the matching RelativeLayout subclass. The chosen family is
 * remembered in a static field shared by every caller in the process.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.soldevel.passport.xdsdk.XDHelper;

public class BaseLayout {

    public static final String LOGIN_TYPE_ACCOUNT = "account";
    public static final String LOGIN_TYPE_REGISTER = "register";
    public static final String LOGIN_TYPE_THIRD = "third";
    public static final String LOGIN_TYPE_VERIFYCODE = "verifycode";
    /**
     * Layout family in use, either "old" or "new". The only assignment in this class sets "new",
     * so once switched it stays switched for the life of the process, even if the config flag
     * later reads otherwise.
     */
    private static String version = "old";

    /**
     * Returns null when the type has no layout in the current family. In the old family only
     * account and third are handled, so register or verifycode yields null there. A null loginType
     * makes the String switch throw NullPointerException.
     */
    public static RelativeLayout getContentView(Activity context, String loginType) {
        RelativeLayout baseLayout = null;

        // 一旦开启 v4 布局，之后都使用新布局
        if (TextUtils.equals(XDHelper.getThirdParty(context, "txwy_login_v4_view"), "true")) {
            version = "new";
        }
        // The flag check runs before this test, so even the first call made with the flag on
        // already takes the new branch.
        if (TextUtils.equals(version, "old")) {
            switch (loginType) {
                // 登录-XD账号登录
                case LOGIN_TYPE_ACCOUNT:
                    baseLayout = getLoginAccountLayoutV3(context);
                    break;
                // 登录
                case LOGIN_TYPE_THIRD:
                    baseLayout = getLoginThirdLayoutV3(context);
                    break;
                default:
                    break;
            }

        } else {
            switch (loginType) {
                // 登录-XD账号登录
                case LOGIN_TYPE_ACCOUNT:
                    baseLayout = getLoginAccountLayoutV4(context);
                    break;
                // 登录
                case LOGIN_TYPE_THIRD:

                    // In the new family the third screen has three variants, checked in order. The
                    // LYQM flag wins over the Tap flag, and the plain third-party chooser is the
                    // fallback when neither reads "true".
                    if (TextUtils.equals(XDHelper.getThirdParty(context, "txwy_config_lyqm"), "true")) {
                        baseLayout = getLoginLYQMLayout(context);
                        break;
                    } else {
                        if (TextUtils.equals("true", XDHelper.getThirdParty(context, "txwy_open_tap_loginview"))) {
                            baseLayout = getLoginTapLayoutV4(context);
                        } else {
                            baseLayout = getLoginThirdLayoutV4(context);
                        }
                    }

                    break;
                // 注册
                case LOGIN_TYPE_REGISTER:
                    baseLayout = getRegisterLayoutV4(context);
                    break;
                // 验证码
                case LOGIN_TYPE_VERIFYCODE:
                    baseLayout = getVerifycodeV4(context);
                    break;
                default:
                    break;
            }
        }
        return baseLayout;
    }

    /**
     * 登录-XD账号登录界面
     *
     * @param context Activity
     * @return RelativeLayout
     */
    private static RelativeLayout getLoginAccountLayoutV4(Activity context) {
        return new TxwyLoginAcountLayout(context);
    }

    /**
     * 登录,登录方式选择
     *
     * @param context Activity
     * @return RelativeLayout
     */
    private static RelativeLayout getLoginThirdLayoutV4(Activity context) {
        return new TxwyLoginThirdLayout(context);
    }

    /**
     * 登录LYQM版
     */
    private static RelativeLayout getLoginLYQMLayout(Activity context) {
        return new TxwyLoginLYQMLayout(context);
    }

    private static RelativeLayout getLoginTapLayoutV4(Activity context) {
        return new TxwyTapLoginLayout(context);
    }

    /**
     * 注册
     */
    private static RelativeLayout getRegisterLayoutV4(Activity context) {
        return new TxwyRegisterLayout(context);
    }

    /**
     * 验证码
     */
    private static RelativeLayout getVerifycodeV4(Activity context) {
        return new TxwyVerifyCodeLayout(context);
    }

    /**
     * 登录
     *
     * @param context Activity
     * @return RelativeLayout
     */
    private static RelativeLayout getLoginAccountLayoutV3(Activity context) {
        return new TxwyLoginRelativelayout(context);
    }

    /**
     * 登录
     *
     * @param context Activity
     * @return RelativeLayout
     */
    private static RelativeLayout getLoginThirdLayoutV3(Activity context) {
        return new TXWYLoginEntraceRelativeLayout(context);
    }


}
