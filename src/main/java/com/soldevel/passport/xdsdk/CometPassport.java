/*
 * Sends passport account calls (sign-in, registration, third-party sign-in, binding a guest to
 * Facebook) as form-encoded POSTs to the configured host and applies the JSON answer. Each public
 * method builds its own parameters and passes them to request. request adds appid and platform,
 * posts on a new thread and hands the parsed result to onResult on the main thread. A status of
 * "ok" stores the account in SP and calls ThirdParty.didSignIn, "verify" asks the IVerifyListener
 * for a code, and any other status shows the server's message.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通行证接口：登录、注册、第三方登录、游客绑定 Facebook（HTTP/JSON，地址见 CometOptions）
 */
public class CometPassport {
    private static final String TAG = "SDK CometPassport";
    private static CometPassport m_obj;
    /**
     * Used only for the "verify" status; while it is null, a verify answer has no visible effect.
     */
    private IVerifyListener mVerifyListener;

    public static CometPassport model() {
        if (m_obj == null) m_obj = new CometPassport();
        return m_obj;
    }

    public void setIVerifyListener(IVerifyListener listener) {
        mVerifyListener = listener;
    }

    /** 帐号登录，password 为客户端算好的 md5 */
    public void signIn(Activity ctx, String username, String password, String verifycode, String captcha, int captchaIdentifier, String extra) {
        // Every string goes through e(), so null becomes empty and characters such as & or =
        // cannot break the form body. captchaIdentifier is an int and needs no encoding.
        request(ctx, "signin", "username=" + e(username) + "&password=" + e(password) + "&verifycode=" + e(verifycode)
                + "&captcha=" + e(captcha) + "&captcha_identifier=" + captchaIdentifier + "&extra=" + e(extra), true);
    }

    /** 注册帐号（明文密码），成功后即以新帐号登录 */
    public void registSubmit(Activity ctx, String username, String password, String verifycode, String extra) {
        request(ctx, "register", "username=" + e(username) + "&password=" + e(password) + "&verifycode=" + e(verifycode)
                + "&extra=" + e(extra), true);
    }

    public void signWithFb(Activity ctx, String fbId, String extra) {
        // Facebook sign-in is the generic third-party path with type facebook and the Facebook id
        // as third_id.
        signWithThird(ctx, "facebook", fbId);
    }

    /** 第三方登录：type 为 facebook / google / twitter，首次登录时服务器创建帐号 */
    public void signWithThird(Activity ctx, String type, String thirdId) {
        // remember is false here, so a third-party sign-in never writes LAST_LOGIN_NAME.
        request(ctx, "signin_third", "type=" + e(type) + "&third_id=" + e(thirdId), false);
    }

    /** 把 FACEBOOK_ID 绑定到当前登录的帐号（游客） */
    public void guestbindingwithFB(Activity ctx) {
        // uid and guid are read from SP, where onResult stores them after an "ok" sign-in, and
        // FACEBOOK_ID must already be there too. A missing value is sent as 0 or as an empty
        // string.
        request(ctx, "bind_fb", "uid=" + SP.getInt(ctx, Constants.UID, 0) + "&guid=" + e(SP.getString(ctx, Constants.GUID, ""))
                + "&fb_id=" + e(SP.getString(ctx, Constants.FACEBOOK_ID, "")), false);
    }

    private static String e(String s) {
        // Maps null to "" before encoding. For example, e(null) gives "" and e("a b&c") gives
        // "a+b%26c".
        return CometUtility.urlencode(s == null ? "" : s);
    }

    /** 后台线程请求，结果回到主线程处理；remember 为 true 时记住登录名 */
    private void request(final Activity ctx, String api, String params, final boolean remember) {
        // The configured host is "host:port" with no scheme, so the scheme is added here and the
        // api name becomes the path.
        final String url = "http://" + CometOptions.getHost(ctx) + "/" + api;
        // appid is the value XDHelper.init copied into SP, and the platform name is lowercased.
        // Every request carries both.
        final String body = params + "&appid=" + e(SP.getString(ctx, Constants.APPID, ""))
                + "&platform=" + e(XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_GAME_PLATFORM_NAME).toLowerCase());
        LogUtil.d(TAG, "request: " + url);
        // Each call starts a fresh thread with no queue, so results from overlapping calls can
        // arrive in any order.
        new Thread(() -> {
            JSONObject res = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // Turning on output makes HttpURLConnection send a POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                // An error status makes getInputStream throw, which lands in the catch and leaves
                // res null.
                try (InputStream in = conn.getInputStream()) {
                    byte[] b = new byte[4096];
                    for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                }
                // A body that is not JSON also throws here, so any connection, status or parse
                // failure reaches onResult as null.
                res = new JSONObject(buf.toString("UTF-8"));
            } catch (Exception ex) {
                LogUtil.e(TAG, "request " + url + ": " + ex);
            }
            final JSONObject r = res;
            // onResult shows toasts and writes SP, so it is posted to the main looper rather than
            // run on the worker thread.
            new Handler(Looper.getMainLooper()).post(() -> onResult(ctx, r, remember));
        }).start();
    }

    private void onResult(Activity ctx, JSONObject res, boolean remember) {
        // null means the request or the parse failed, and the user sees the NETWORK_ERROR string
        // resource.
        if (res == null) {
            XDHelper.showToastByLocale(ctx, "NETWORK_ERROR");
            return;
        }
        LogUtil.d(TAG, "result: " + res);
        String status = res.optString("status");
        if ("verify".equals(status)) {
            //服务器要求输入验证码
            if (mVerifyListener != null) mVerifyListener.requestVerifyCode(true);
        } else if ("ok".equals(status)) {
            // A missing field falls back to the opt defaults: 0, "" or false.
            SP.putInt(ctx, Constants.UID, res.optInt("uid"));
            SP.putString(ctx, Constants.GUID, res.optString("guid"));
            SP.putString(ctx, Constants.USERNAME, res.optString("username"));
            // Only signIn and registSubmit pass remember=true.
            if (remember) SP.putString(ctx, Constants.LAST_LOGIN_NAME, res.optString("username"));
            SP.putBoolean(ctx, Constants.IS_GUEST_LOGIN, res.optBoolean("is_guest"));
            ThirdParty.didSignIn(ctx);
        } else {
            // Any other status, including a missing one, shows the server's message, which may be
            // empty.
            XDHelper.showToast(ctx, res.optString("message"));
        }
    }
}
