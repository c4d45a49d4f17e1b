// Stand-in for the Maps API v2 Marker (map renderer not available): a marker on a stand-in GoogleMap, kept in the
// map's list of markers and redrawn by the map's view when it changes.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final List<Marker> mMarkers;
    private final View mView;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;
    private final boolean mDraggable;
    private LatLng mPosition;
    private boolean mVisible = true;
    private boolean mInfoWindowShown;

    /** Called by the stand-in GoogleMap.addMarker: puts the marker in the map's markers. */
    public Marker(MarkerOptions options, List<Marker> markers, View view) {
        mMarkers = markers;
        mView = view;
        // A null position is kept here; the Maps API's addMarker throws when the options have
        // none.
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
        mDraggable = options.isDraggable();
        markers.add(this);
        view.invalidate();
    }

    public void remove() {
        mMarkers.remove(this);
        mView.invalidate();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mView.invalidate();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        mView.invalidate();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    /** Shows this marker's title and snippet; the map shows one info window at a time. */
    public void showInfoWindow() {
        for (Marker m : mMarkers)
            m.mInfoWindowShown = false;
        mInfoWindowShown = true;
        mView.invalidate();
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
