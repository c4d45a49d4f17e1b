// Stand-in for the Maps API v2 SupportMapFragment (map renderer not available): a support-library fragment whose
// view is a stand-in MapView; getMap() gives that view's GoogleMap once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved state is not used here; the Maps API fragment restores the map's camera from
        // it.
        mMapView = new MapView(getActivity());
        return mMapView;
    }

    public GoogleMap getMap() {
        return mMapView == null ? null : mMapView.getMap();
    }
}
