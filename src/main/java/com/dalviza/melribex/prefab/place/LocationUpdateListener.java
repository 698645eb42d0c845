/*
 * Receives location fixes and stores each one in the activity's lastLocation field. Status,
 * provider-enabled and provider-disabled events are ignored.
 */
package com.dalviza.melribex.prefab.place;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps PlacePrefabActivity's last location current, so the next search is made around it.
 */
final class LocationUpdateListener implements LocationListener {

    private final PlacePrefabActivity activity;

    LocationUpdateListener(PlacePrefabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // No accuracy or age check is made, so the newest fix always replaces the stored one, even
        // a coarser one.
        activity.lastLocation = location;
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
