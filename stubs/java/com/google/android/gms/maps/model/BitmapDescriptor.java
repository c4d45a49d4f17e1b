// Stand-in for the Maps API v2 BitmapDescriptor (map renderer not available): a marker icon, kept as a resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /**
     * The Maps API's BitmapDescriptor has no getResourceId.
     */
    public int getResourceId() {
        return mResourceId;
    }
}
