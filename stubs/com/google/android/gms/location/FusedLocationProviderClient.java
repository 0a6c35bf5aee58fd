// Stand-in of Google Play services' location API (its client talks only to the Google Play services
// app, which no machine here has): hands on to Android's LocationManager. Only what the plug-in calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager mLm;
    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context ctx) {
        mLm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Fixes of every enabled provider reach the callback on the looper (null: the caller's). */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = mListeners.get(callback);
        if (null == listener) {
            listener = loc -> callback.onLocationResult(new LocationResult(Collections.singletonList(loc)));
            mListeners.put(callback, listener);
        }
        long minTime = Math.min(request.getInterval(), request.getFastestInterval());
        for (String provider : PROVIDERS) {
            if (mLm.isProviderEnabled(provider)) {
                mLm.requestLocationUpdates(provider, minTime, 0, listener, null != looper ? looper : Looper.myLooper());
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = mListeners.remove(callback);
        if (null != listener) {
            mLm.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /** The newest fix any provider keeps; null when there is none. */
    public Task<Location> getLastLocation() {
        Location last = null;
        for (String provider : mLm.getAllProviders()) {
            Location loc = mLm.getLastKnownLocation(provider);
            if (null != loc && (null == last || loc.getTime() > last.getTime())) {
                last = loc;
            }
        }
        return Tasks.forResult(last);
    }
}
