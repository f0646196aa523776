/*
 * Turns each location fix into {latitude, longitude, timestamp} and sends it to whatever callback
 * the bridge holds for location updates at that moment.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the page's startLocation callback with each fix: latitude, longitude and the fix's time.
 */
public class LocationResultListener {
    private final JSBridge bridge;

    public LocationResultListener(JSBridge bridge) {
        this.bridge = bridge;
    }

    public void onLocationChanged(Location location) {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            // getTime is the fix's wall-clock time in milliseconds since the epoch, in UTC.
            json.put("timestamp", location.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The id is read at each fix, so if the bridge's id changes, later fixes go to the new
        // callback.
        bridge.excuteCallback(bridge.locationCallbackId, json.toString(), null);
    }
}
