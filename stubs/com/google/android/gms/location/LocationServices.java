// Stand-in of Google Play services' location API (its client talks only to the Google Play services
// app, which no machine here has): hands on to Android's LocationManager. Only what the plug-in calls.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context ctx) {
        return new FusedLocationProviderClient(ctx);
    }

    public static SettingsClient getSettingsClient(Context ctx) {
        return new SettingsClient(ctx);
    }
}
