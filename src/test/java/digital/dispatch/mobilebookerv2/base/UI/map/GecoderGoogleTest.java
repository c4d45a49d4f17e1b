package digital.dispatch.mobilebookerv2.base.UI.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;

import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import stubserver.DispatchServer;

/** The booking map on a device without a platform geocoder: lookups go through GecoderGoogle to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GecoderGoogleTest {
    private BookingMapActivity map;
    private EditText address;

    @Before
    public void openPickupMap() throws Exception {
        DispatchServer.start();
        ShadowGeocoder.setIsPresent(false);
        Bundle b = new Bundle();
        b.putInt("ADDRESSTYPE", 1);
        b.putInt("ADDRESSID", 0);
        Intent i = new Intent().putExtra("ADDRESSBDL", b);
        map = Robolectric.buildActivity(BookingMapActivity.class, i).setup().get();
        address = (EditText) map.findViewById(R.id.address);
    }

    @Test
    public void typedAddressIsFoundAndShown() throws Exception {
        type("350 S Grand Ave");
        TestApp.waitFor(() -> !googleMap().getMarkers().isEmpty());
        assertEquals("350 S Grand Ave, Los Angeles, US", address.getText().toString());
        LatLng at = googleMap().getMarkers().get(0).getPosition();
        assertEquals(34.0528, at.latitude, 1e-9);
        assertEquals(-118.2528, at.longitude, 1e-9);
    }

    @Test
    public void longPressedPointShowsNearestAddress() throws Exception {
        googleMap().longClick(new LatLng(34.0570, -118.2360));
        String loading = map.getString(R.string.loading_address_msg);
        TestApp.waitFor(() -> !address.getText().toString().equals(loading));
        assertEquals("Union Station, 800 N Alameda St, Los Angeles, US", address.getText().toString());
    }

    @Test
    public void unknownAddressGivesNotFoundError() throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        type("1 Nowhere Rd");
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(map.getString(R.string.address_cannot_find),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Types an address as the address editor returns it to the map. */
    private void type(String text) {
        address.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent editor = shadowOf(map).getNextStartedActivity();
        Bundle typed = new Bundle();
        typed.putString("ADDRESSDETAIL", text);
        shadowOf(map).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("MAPADDRESSEDITBUNDLE", typed));
    }

    private GoogleMap googleMap() {
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }
}
