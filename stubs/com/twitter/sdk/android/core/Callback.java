package com.twitter.sdk.android.core;

/** Stand-in for Twitter's sign-in SDK (not served): the result callback of TwitterAuthClient.authorize. */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
