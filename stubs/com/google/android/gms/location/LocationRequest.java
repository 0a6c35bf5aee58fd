// Stand-in of Google Play services' location API (its client talks only to the Google Play services
// app, which no machine here has): hands on to Android's LocationManager. Only what the plug-in calls.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;

    private long mInterval = 3600000;
    private long mFastestInterval = 600000;
    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    long getInterval() {
        return mInterval;
    }

    long getFastestInterval() {
        return mFastestInterval;
    }

    int getPriority() {
        return mPriority;
    }
}
