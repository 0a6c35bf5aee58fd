/*
 * Runs Twitter authorisation through TwitterAuthClient and, on success, signs into the passport
 * with the Twitter user id as the third-party id. One shared instance keeps one auth client,
 * created on the first login.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter 登录：授权后用 Twitter 用户 id 在 passport 登录
 */
public class TwitterHelper {
    private static final String TAG = "SDK TwitterHelper";
    private static TwitterHelper instance;
    private TwitterAuthClient authClient;

    public static TwitterHelper getInstance() {
        if (instance == null) instance = new TwitterHelper();
        return instance;
    }

    public void login(final Activity ctx) {
        LogUtil.d(TAG, "twitter login");
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        authClient.authorize(ctx, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                LogUtil.d(TAG, "twitter login success: " + result.data.getUserName());
                // The numeric user id is sent as the id, not the screen name; the screen name is
                // only logged.
                CometPassport.model().signWithThird(ctx, "twitter", String.valueOf(result.data.getUserId()));
            }

            @Override
            public void failure(TwitterException e) {
                // A failure is only logged, and the user sees nothing.
                LogUtil.d(TAG, "twitter login failure: " + e.getMessage());
            }
        });
    }
}
