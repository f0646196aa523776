package com.pelronor.hybird.md.engine.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelronor.hybird.md.engine.bridge.LocationResultListener;

/**
 * Asks Android's LocationManager for fixes from the GPS and network providers that are on, and
 * hands each fix to the result listener. With auto-stop (the default) it stops after the first.
 */
public class LocationHelper {
    private final LocationResultListener resultListener;
    private LocationManager locationManager;
    private boolean autoStop = true;
    /**
     * 0 reports every fix, however small the move.
     */
    private float filter = 0;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stops before notifying, so a listener that calls start again is not undone by this
            // stop.
            if (autoStop) {
                stop();
            }
            resultListener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper(LocationResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setAutoStop(boolean autoStop) {
        this.autoStop = autoStop;
    }

    /**
     * @param filter the least move, in metres, that gives a new fix
     */
    public void setFilter(float filter) {
        this.filter = filter;
    }

    /**
     * Must run on a thread with a looper (the UI thread): updates arrive on it.
     */
    public void start(Context context) {
        // Drops any earlier request, so a repeated start leaves only one set running.
        stop();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // When neither provider is on, nothing is requested and no fix ever arrives.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // At most about one fix a second per provider; with both on and auto-stop set, the
                // first fix from either ends both.
                locationManager.requestLocationUpdates(provider, 1000, filter, listener);
            }
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
