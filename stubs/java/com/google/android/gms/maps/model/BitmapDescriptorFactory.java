// Stand-in for the Maps API v2 BitmapDescriptorFactory (map renderer not available).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Works at any time here; the Maps API throws when called before the maps system is
     * initialized.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
