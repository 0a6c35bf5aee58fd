package com.twitter.sdk.android.core;

/** Stand-in for Twitter's sign-in SDK (not served): a failed sign-in. */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
