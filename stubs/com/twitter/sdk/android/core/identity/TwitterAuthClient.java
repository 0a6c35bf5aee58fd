package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.SharedPreferences;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.security.SecureRandom;

/**
 * Stand-in for Twitter's sign-in client (its SDK is not served; only what TwitterHelper calls).
 * authorize() stands for the user's consent: it hands back this device's Twitter session, which it
 * creates with a random user id on the first sign-in and keeps in the app's preferences
 * ("twitter_session"), so later sign-ins return the same user.
 */
public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null || activity.isFinishing()) {
            callback.failure(new TwitterException("Cannot authorize, activity is finishing."));
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("twitter_session", Activity.MODE_PRIVATE);
        long userId = sp.getLong("user_id", 0);
        if (userId == 0) {
            userId = (new SecureRandom().nextLong() & Long.MAX_VALUE) | 1;
            sp.edit().putLong("user_id", userId).putString("user_name", "user" + userId).apply();
        }
        callback.success(new Result<>(new TwitterSession(userId, sp.getString("user_name", ""))));
    }
}
