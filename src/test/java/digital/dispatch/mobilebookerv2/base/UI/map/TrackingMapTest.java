/*
 * Checks TrackingMapActivity against trips whose state is set on DispatchServer with moveJob. The
 * first test books through the app, opens the tracking screen from the open-bookings row and its
 * dialog, then moves the trip on and advances the main looper by the configured poll interval to
 * reach each refresh, checking the status text and markers each time and that destroying the
 * screen leaves no GPS listeners. The second opens the screen straight from a trip ID whose status
 * has no text.
 */
package digital.dispatch.mobilebookerv2.base.UI.map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import stubserver.DispatchServer;

/** The tracking map follows a trip: pickup and car on the map, car number and status, each poll. */
@RunWith(RobolectricTestRunner.class)
public class TrackingMapTest {
    /**
     * Turns each marker into "title lat,lng" so the whole map compares with one list equality;
     * order follows getMarkers.
     */
    private static List<String> markers(GoogleMap map) {
        List<String> shown = new ArrayList<>();
        for (Marker m : map.getMarkers())
            shown.add(m.getTitle() + " " + m.getPosition().latitude + "," + m.getPosition().longitude);
        return shown;
    }

    @Test
    public void pickupAndCarAreShownAndFollowedUntilTheTripEnds() throws Exception {
        MainActivity a = TestApp.signUp("Dee Ng", "3105550104");
        int trip = TestApp.book(a, 34.0570, -118.2360);
        // After this move and a refresh, the open-bookings row reads "Accepted Car #42", as waited
        // for below.
        DispatchServer.moveJob(trip, 3, 0, "42");
        TestApp.refresh(a);
        TestApp.waitFor(() -> TestApp.rows(a, R.id.ll_open_booking).equals(asList("Accepted Car #42")));
        ((ViewGroup) a.findViewById(R.id.ll_open_booking)).getChildAt(0).performClick();
        // The trip-info dialog is found by its text with the trip ID; its positive button starts
        // the tracking screen.
        TestApp.waitForDialog(a.getString(R.string.booking_info_trid) + " " + trip).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper lets the click's started activity be recorded before it is
        // read.
        ShadowLooper.idleMainLooper();

        // Built from the recorded intent, so the screen gets the extras the booking list put in.
        ActivityController<TrackingMapActivity> controller = Robolectric.buildActivity(TrackingMapActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        TrackingMapActivity screen = controller.get();
        GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        TextView status = (TextView) screen.findViewById(R.id.booking_status);
        TestApp.waitFor(() -> status.getText().toString().equals("Car: 42\nStatus: Accepted"));
        assertEquals(asList("Pickup 34.057,-118.236", "Taxi 34.057,-118.236"), markers(map)); // the stand-in puts the car at the pickup

        // The poll interval is a string resource read as milliseconds, and is how far the clock
        // moves to reach the next refresh.
        long poll = Long.parseLong(a.getString(R.string.tracking_map_update_time));
        DispatchServer.moveJob(trip, 4, 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(poll));
        TestApp.waitFor(() -> status.getText().toString().equals("Car: 42\nStatus: Arrived"));

        DispatchServer.moveJob(trip, 5, 2, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(poll));
        TestApp.waitFor(() -> status.getText().toString().equals("Car: 42\nStatus: Completed"));
        // Once completed, the Taxi marker is gone and only the pickup remains.
        assertEquals(asList("Pickup 34.057,-118.236"), markers(map));

        controller.pause().stop().destroy(); // closing the screen ends its GPS updates
        LocationManager gps = (LocationManager) screen.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Zero listeners after destroy shows the screen removed its LocationManager updates.
        assertEquals(0, shadowOf(gps).getLocationUpdateListeners().size());
    }

    /** A status the screen has no text for (5 with detail 6) on the first poll: the car is still shown, with no status text. */
    @Test
    public void anUnknownFirstStatusStillShowsTheCar() throws Exception {
        MainActivity a = TestApp.signUp("Hal Ito", "3105550108");
        int trip = TestApp.book(a, 34.0570, -118.2360);
        DispatchServer.moveJob(trip, 5, 6, "42");
        // Opened directly from an intent carrying trID as a string, skipping the booking list.
        TrackingMapActivity screen = Robolectric.buildActivity(TrackingMapActivity.class,
                new Intent().putExtra("trID", String.valueOf(trip))).setup().get();
        TextView status = (TextView) screen.findViewById(R.id.booking_status);
        // The status text is empty after "Status: " while the car number still shows.
        TestApp.waitFor(() -> status.getText().toString().equals("Car: 42\nStatus: "));
    }
}
