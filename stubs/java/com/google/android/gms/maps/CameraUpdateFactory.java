// Stand-in for the Maps API v2 CameraUpdateFactory (map renderer not available).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(current -> position);
    }

    /** Centres the bounds and takes the largest zoom that fits them in width x height pixels less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double west = GoogleMap.worldX(bounds.southwest.longitude);
        double east = GoogleMap.worldX(bounds.northeast.longitude);
        if (east < west)
            east += 1; // the bounds cross the 180th meridian
        double north = GoogleMap.worldY(bounds.northeast.latitude);
        double south = GoogleMap.worldY(bounds.southwest.latitude);
        double fit = Math.min((width - 2 * padding) / (east - west), (height - 2 * padding) / (south - north));
        double zoom = Math.log(fit / GoogleMap.TILE_SIZE) / Math.log(2);
        final float z = (float) (zoom > MAX_ZOOM ? MAX_ZOOM : zoom > MIN_ZOOM ? zoom : MIN_ZOOM);
        final LatLng centre = new LatLng(GoogleMap.latitude((north + south) / 2), GoogleMap.longitude((west + east) / 2));
        return new CameraUpdate(current -> new CameraPosition(centre, z, current.tilt, current.bearing));
    }
}
