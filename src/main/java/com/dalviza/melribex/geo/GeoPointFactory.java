package com.dalviza.melribex.geo;

import android.location.Location;

/**
 * Makes Locations from the coordinates the API gives for a place.
 */
public final class GeoPointFactory {

    /** The provider name of locations that come from the API rather than a device sensor. */
    public static final String PROVIDER = "melribex";

    private GeoPointFactory() {
    }

    public static Location createLocation(double latitude, double longitude) {
        final Location location = new Location(PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
