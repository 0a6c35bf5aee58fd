package com.twitter.sdk.android.core;

/** Stand-in for Twitter's sign-in SDK (not served): a successful result, holding its data. */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
