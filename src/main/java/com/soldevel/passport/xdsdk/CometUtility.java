/*
 * Static helpers for the passport code: setting the UI locale, MD5 hex digests, UTF-8 form
 * encoding, opening the verify-code page, and forwarding configured events to Facebook tracking.
 * None of them keeps state. Config values are read from manifest meta-data through XDHelper.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soldevel.passport.xdsdk.fragment.XDVerifyFragmentV4;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

public class CometUtility {
    private static final String TAG = "SDK CometUtility";
    /** 配置：转交 Facebook 统计的事件名，逗号分隔 */
    public static final String CONFIG_TRANSFERRED_EVENTS = "txwy_transferred_events";

    /** 设置界面语言，如 "en"、"zh-TW" */
    public static void setLanguage(Activity ctx, String language) {
        Resources res = ctx.getResources();
        Configuration config = res.getConfiguration();
        // Underscores become hyphens, so "zh_TW" and "zh-TW" both parse as the same language tag.
        // updateConfiguration applies the locale to this activity's resources.
        config.setLocale(Locale.forLanguageTag(language.replace('_', '-')));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** md5，小写十六进制 */
    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // b & 0xff keeps negative bytes from sign-extending, and %02x pads each byte to
                // two digits. The 16-byte digest therefore always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The Java platform is required to provide both MD5 and UTF-8, so this only wraps a
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String urlencode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            // On failure the input is returned as it is. A null input makes encode throw, and null
            // comes back from here.
            return s;
        }
    }

    /** 打开验证码页面，输入的验证码交给 listener.submit */
    public static void goToVerifycodePage(Activity ctx, IVerifyListener listener) {
        XDVerifyFragmentV4 fragment = new XDVerifyFragmentV4();
        fragment.setIVerifyListener(listener);
        // ctx must be a FragmentActivity. The fragment replaces whatever fl_content holds (the top
        // container built by LoginViews.third), and back pops it.
        FragmentTransaction transaction = ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();
        transaction.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /** 配置为转交的事件交给 Facebook 统计，返回 true；其他返回 false */
    public static boolean eventTrackTransferred(Activity ctx, String evtName) {
        String events = XDHelper.getThirdParty(ctx, CONFIG_TRANSFERRED_EVENTS);
        // Names are split on commas, with the spaces around them ignored, so "a, b ,c" matches a,
        // b and c. An unset config matches no non-empty name.
        if (!Arrays.asList(events.split("\\s*,\\s*")).contains(evtName)) {
            return false;
        }
        LogUtil.d(TAG, "eventTrackTransferred: " + evtName);
        FacebookHelper.model().evtTrackTransferred(ctx, evtName);
        return true;
    }
}
