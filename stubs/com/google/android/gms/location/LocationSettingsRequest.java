// Stand-in of Google Play services' location API (its client talks only to the Google Play services
// app, which no machine here has): hands on to Android's LocationManager. Only what the plug-in calls.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
    final List<LocationRequest> mRequests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        mRequests = requests;
    }

    public static class Builder {
        private final List<LocationRequest> mRequests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            mRequests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(mRequests));
        }
    }
}
