// Stand-in for the Maps API v2 UiSettings (map renderer not available): keeps the settings the app makes.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mRotateGestures = true;
    private boolean mTiltGestures = true;
    private boolean mMyLocationButton = true;
    private boolean mZoomControls = true;

    UiSettings() {
    }

    /**
     * Setters only store flags here; the Maps SDK also switches that gesture or control on the
     * map.
     */
    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControls = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return mRotateGestures;
    }

    public boolean isTiltGesturesEnabled() {
        return mTiltGestures;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButton;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControls;
    }
}
