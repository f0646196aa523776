package com.pelronor.hybird.md.engine.bridge;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the page's startLocation callback with each fix: latitude, longitude and the fix's time.
 */
public class LocationResultListener implements LocationListener {
    private final JSBridge bridge;

    public LocationResultListener(JSBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onLocationChanged(Location location) {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("timestamp", location.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bridge.excuteCallback(bridge.locationCallbackId, json.toString(), null);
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
}
