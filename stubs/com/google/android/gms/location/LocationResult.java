// Stand-in of Google Play services' location API (its client talks only to the Google Play services
// app, which no machine here has): hands on to Android's LocationManager. Only what the plug-in calls.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> mLocations;

    LocationResult(List<Location> locations) {
        mLocations = locations;
    }

    public List<Location> getLocations() {
        return mLocations;
    }

    public Location getLastLocation() {
        return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
    }
}
