// Stand-in for the Maps API v2 GoogleMap (map renderer not available). It draws no tiles: it keeps the camera, the
// markers, the UI settings and the listeners, places points on its MapView with a Web Mercator projection of
// 256-pixel tiles (north up, no tilt), and fires the listeners when its view is touched (see MapView) or when a
// host calls longClick, clickMarker or dragMarker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    static final double TILE_SIZE = 256;

    final List<Marker> mMarkers = new ArrayList<>();
    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean mMyLocationEnabled;
    private OnMapLongClickListener mLongClickListener;
    private OnMarkerDragListener mDragListener;
    private OnMarkerClickListener mMarkerClickListener;

    GoogleMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mDragListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /** The device's last known fix (GPS, else network) while the my-location layer is on, otherwise null. */
    public Location getMyLocation() {
        // When off, this returns null, while the Maps API throws IllegalStateException.
        if (!mMyLocationEnabled)
            return null;
        LocationManager lm = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.mMove.apply(mCamera);
        mView.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, mMarkers, mView);
    }

    /** Host hook: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** Host hook: a long press on the map at point. */
    public void longClick(LatLng point) {
        if (mLongClickListener != null)
            mLongClickListener.onMapLongClick(point);
    }

    /** Host hook: a tap on the marker. Unless the listener consumes it, the camera centres on it and shows its info window. */
    public void clickMarker(Marker marker) {
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
            final LatLng target = marker.getPosition();
            moveCamera(new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing)));
            marker.showInfoWindow();
        }
    }

    /** Host hook: the user drags a draggable marker to point. */
    public void dragMarker(Marker marker, LatLng point) {
        if (!marker.isDraggable())
            return;
        dragStart(marker);
        dragTo(marker, point);
        dragEnd(marker);
    }

    void dragStart(Marker marker) {
        if (mDragListener != null)
            mDragListener.onMarkerDragStart(marker);
    }

    void dragTo(Marker marker, LatLng point) {
        marker.setPosition(point);
        if (mDragListener != null)
            mDragListener.onMarkerDrag(marker);
    }

    void dragEnd(Marker marker) {
        if (mDragListener != null)
            mDragListener.onMarkerDragEnd(marker);
    }

    PointF toScreen(LatLng point) {
        // Bearing and tilt are ignored here, while the Maps projection applies both.
        double scale = TILE_SIZE * Math.pow(2, mCamera.zoom);
        return new PointF((float) ((worldX(point.longitude) - worldX(mCamera.target.longitude)) * scale + mView.getWidth() / 2.0),
                (float) ((worldY(point.latitude) - worldY(mCamera.target.latitude)) * scale + mView.getHeight() / 2.0));
    }

    LatLng fromScreen(float x, float y) {
        double scale = TILE_SIZE * Math.pow(2, mCamera.zoom);
        return new LatLng(latitude(worldY(mCamera.target.latitude) + (y - mView.getHeight() / 2.0) / scale),
                longitude(worldX(mCamera.target.longitude) + (x - mView.getWidth() / 2.0) / scale));
    }

    /** Share of the world's width west of the longitude (0..1). */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Share of the world's height north of the latitude (0..1, Web Mercator). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360 - 180;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
