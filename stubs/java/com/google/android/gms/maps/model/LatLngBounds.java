// Stand-in for the Maps API v2 LatLngBounds (map renderer not available): a box given by two corners.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Takes any corners; the Maps API throws when the northeast latitude is below the southwest
     * one.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
