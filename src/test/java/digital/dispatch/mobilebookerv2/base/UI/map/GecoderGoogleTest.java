/*
 * Drives BookingMapActivity under Robolectric and checks the address it shows after a typed
 * address, a long press or a marker drag. Each test starts DispatchServer and tells ShadowGeocoder
 * that no device geocoder is present, so lookups go to DispatchServer; one test turns the device
 * geocoder on, reopens the screen and feeds that geocoder its addresses directly. Results arrive
 * asynchronously, so each check polls with TestApp.waitFor instead of asserting at once. type
 * hands text to the map as the address editor's result, and googleMap reaches the map inside the
 * map fragment.
 */
package digital.dispatch.mobilebookerv2.base.UI.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.net.Socket;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import stubserver.DispatchServer;

/** The booking map's lookups: through GecoderGoogle to the stand-in where the device has no geocoder, or the device's own. */
@RunWith(RobolectricTestRunner.class)
public class GecoderGoogleTest {
    /**
     * Screen under test, rebuilt by open; a test that calls open again replaces it and the field
     * below.
     */
    private BookingMapActivity map;
    /**
     * The map's address field, where each lookup result is written.
     */
    private EditText address;

    @Before
    public void openPickupMap() throws Exception {
        DispatchServer.start();
        // Set before open builds the activity, so the screen is created with no device geocoder;
        // platformAddressWithoutFeatureNameIsRead flips this and calls open again for the same
        // reason.
        ShadowGeocoder.setIsPresent(false);
        open();
    }

    private void open() {
        // The extras are nested: ADDRESSTYPE and ADDRESSID go inside a bundle stored under
        // ADDRESSBDL.
        Bundle b = new Bundle();
        b.putInt("ADDRESSTYPE", 1);
        b.putInt("ADDRESSID", 0);
        Intent i = new Intent().putExtra("ADDRESSBDL", b);
        // setup runs create, start and resume, so the map fragment and the address view exist when
        // this returns.
        map = Robolectric.buildActivity(BookingMapActivity.class, i).setup().get();
        address = (EditText) map.findViewById(R.id.address);
    }

    @Test
    public void typedAddressIsFoundAndShown() throws Exception {
        // The text comes back as the editor's result; the map then looks it up and drops a marker.
        type("350 S Grand Ave");
        // A marker appearing marks the end of the lookup, so the text is read only after it.
        TestApp.waitFor(() -> !googleMap().getMarkers().isEmpty());
        assertEquals("350 S Grand Ave, Los Angeles, US", address.getText().toString());
        LatLng at = googleMap().getMarkers().get(0).getPosition();
        // A 1e-9 tolerance allows only floating-point noise, so the marker must sit at 34.0528,
        // -118.2528.
        assertEquals(34.0528, at.latitude, 1e-9);
        assertEquals(-118.2528, at.longitude, 1e-9);
    }

    @Test
    public void longPressedPointShowsNearestAddress() throws Exception {
        googleMap().longClick(new LatLng(34.0570, -118.2360));
        String loading = map.getString(R.string.loading_address_msg);
        // The field shows the loading message while the reverse lookup runs; waiting for any other
        // text avoids reading that message as the result.
        TestApp.waitFor(() -> !address.getText().toString().equals(loading));
        assertEquals("Union Station, 800 N Alameda St, Los Angeles, US", address.getText().toString());
    }

    /** The marker is dragged on while the service is still looking up the first point: only the new point's address is shown. */
    @Test
    public void draggingDuringALookupShowsOnlyTheNewPointsAddress() throws Exception {
        // Keeps every text the field takes, so the check below can see an old address even if it
        // was overwritten later.
        final List<String> shown = new ArrayList<>();
        address.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        // A connection holding a partial request keeps DispatchServer busy, so the long press's
        // lookup waits behind it.
        try (Socket busy = new Socket("127.0.0.1", DispatchServer.PORT)) {
            // an unfinished request holds the stand-in, which serves one at a time, until it is closed
            busy.getOutputStream().write("GET /geocode/json HTTP/1.1\r\n".getBytes());
            // The sleeps let the held request, then the long press's lookup, reach the server in
            // that order before the drag starts a second lookup.
            Thread.sleep(300);
            googleMap().longClick(new LatLng(34.0570, -118.2360));
            Thread.sleep(300);
            // The drag happens while the first lookup is still waiting, starting a second lookup
            // for a new point.
            googleMap().dragMarker(googleMap().getMarkers().get(1), new LatLng(34.0537, -118.2427));
        }
        // Leaving the try closes the socket, which frees the server to answer the waiting lookups.
        TestApp.waitFor(() -> shown.contains("Los Angeles City Hall, 200 N Spring St, Los Angeles, US"));
        // The extra wait and looper drain give a late answer for the first point time to reach the
        // field, so its absence means it was dropped, not just late.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The recorded list is the failure message, showing the order of texts if the old address
        // got through.
        assertFalse(shown.toString(), shown.contains("Union Station, 800 N Alameda St, Los Angeles, US"));
    }

    /** A device geocoder's address without a feature name, in one line or with the street name first, is read whole. */
    @Test
    public void platformAddressWithoutFeatureNameIsRead() throws Exception {
        ShadowGeocoder.setIsPresent(true);
        // Reopening with a device geocoder present gives a screen whose lookups the shadow below
        // answers.
        open();
        Address one = new Address(Locale.US);
        one.setAddressLine(0, "800 N Alameda St, Los Angeles, CA 90012, USA");
        one.setThoroughfare("N Alameda St");
        one.setLocality("Los Angeles");
        one.setCountryCode("US");
        // The activity's private mGeocoder is read by reflection so its shadow can be told what
        // fromLocation returns.
        ShadowGeocoder device = shadowOf((Geocoder) ReflectionHelpers.getField(map, "mGeocoder"));
        device.setFromLocation(Arrays.asList(one));
        googleMap().longClick(new LatLng(34.0570, -118.2360));
        TestApp.waitFor(() -> address.getText().toString().equals("800 N Alameda St, Los Angeles, US"));

        // The second address has two lines and no locality; only the start is checked, so how the
        // lines are joined is left open.
        Address first = new Address(Locale.GERMANY);
        first.setAddressLine(0, "Hauptstrasse 12");
        first.setAddressLine(1, "10115 Berlin");
        first.setCountryCode("DE");
        device.setFromLocation(Arrays.asList(first));
        googleMap().longClick(new LatLng(52.5200, 13.4050));
        TestApp.waitFor(() -> address.getText().toString().startsWith("Hauptstrasse 12"));
    }

    @Test
    public void unknownAddressGivesNotFoundError() throws Exception {
        // The latest dialog is captured first so the wait below ends only on a new dialog, not one
        // already shown.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        type("1 Nowhere Rd");
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(map.getString(R.string.address_cannot_find),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Types an address as the address editor returns it to the map. */
    private void type(String text) {
        // Touching the address field starts the editor; Robolectric records that intent instead of
        // launching it.
        address.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent editor = shadowOf(map).getNextStartedActivity();
        Bundle typed = new Bundle();
        typed.putString("ADDRESSDETAIL", text);
        // Returns RESULT_OK with the text under MAPADDRESSEDITBUNDLE / ADDRESSDETAIL, as the
        // editor's reply to the recorded intent.
        shadowOf(map).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("MAPADDRESSEDITBUNDLE", typed));
    }

    private GoogleMap googleMap() {
        // The map comes from the fragment with id R.id.map in the activity's support fragment
        // manager.
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }
}
