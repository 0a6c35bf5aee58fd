/*
 * Lets the user pick a Google account through the system account chooser, then signs into the
 * passport with the account name as the third-party id. getUsername starts the chooser, and the
 * game activity must forward its onActivityResult here to finish the sign-in.
 */
package com.soldevel.passport.xdsdk;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.LogUtil;

/**
 * Google 登录：用系统的帐号选择器选 Google 帐号，选中的帐号名在 passport 登录
 */
public class GoogleHelper {
    private static final String TAG = "SDK GoogleHelper";
    /**
     * The code onActivityResult checks to recognise the chooser's answer; the game's own request
     * codes must not reuse it.
     */
    public static final int REQUEST_CODE_PICK_ACCOUNT = 9001;

    public static void getUsername(Activity ctx) {
        LogUtil.d(TAG, "getUsername");
        Intent intent = AccountManager.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, false, null, null, null, null);
        ctx.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    /**
     * 游戏 Activity 的 onActivityResult 中调用，同 FacebookHelper.onActivityResult
     */
    public static void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        // Other requests, a cancelled chooser or a missing intent are ignored without any message.
        if (requestCode != REQUEST_CODE_PICK_ACCOUNT || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        LogUtil.d(TAG, "google account: " + name);
        if (!TextUtils.isEmpty(name)) {
            CometPassport.model().signWithThird(ctx, "google", name);
        }
    }
}
