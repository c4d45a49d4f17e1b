/*
 * Signs up and books trips against the dispatch server, then checks the tracking lists. Open and
 * previous rows follow the status the server reports after a refresh or a push, the stored history
 * is capped, and rows can be removed. It checks cancelling, both when the server accepts it and
 * when it refuses because the trip already ended, including a cancel from the late-trip push. It
 * also checks messages to the driver from the list dialog and from the tracking map, with blank
 * text refused. The helpers row, which opens a trip's dialog, and send, which fills the message
 * dialog, are shared by the tests.
 */
package digital.dispatch.mobilebookerv2.base.UI;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solletor.dispatch.mbsqldatabasev2.MBBooking;
import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import digital.dispatch.mobilebookerv2.base.UI.map.TrackingMapActivity;
import stubserver.DispatchServer;

/** The tracking tab: the trips the server reports, cancelling one, and messages to the driver. */
@RunWith(RobolectricTestRunner.class)
public class TrackBookingTest {
    /**
     * Ids of the open and previous trip lists, passed as the list argument of row and
     * TestApp.rows.
     */
    private static final int OPEN = R.id.ll_open_booking, PREV = R.id.ll_prev_booking;

    /** Clicks a row of a tracking list and returns the dialog it opens for this trip. */
    private static AlertDialog row(MainActivity a, int list, int i, int trip) throws Exception {
        ((ViewGroup) a.findViewById(list)).getChildAt(i).performClick();
        // The dialog is matched by its trip-id line, so clicking the wrong row leaves the wait
        // unmatched.
        return TestApp.waitForDialog(a.getString(R.string.booking_info_trid) + " " + trip);
    }

    /** Types text into the open "message driver" dialog and presses Send. */
    private static void send(android.app.Activity a, String text) throws Exception {
        AlertDialog ask = TestApp.waitForDialog(a.getString(R.string.track_msg_to_driver));
        ((EditText) shadowOf(ask).getView()).setText(text);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void tripsShowTheServersStatusAndCarAreRefreshedAndOldRecordsGo() throws Exception {
        MainActivity a = TestApp.signUp("Ann Lee", "3105550101");
        int trip = TestApp.book(a, 34.0570, -118.2360);
        assertEquals(asList("Booked"), TestApp.rows(a, OPEN));
        // The current row view is kept so the wait below can tell when the list has been rebuilt.
        View booked = ((ViewGroup) a.findViewById(OPEN)).getChildAt(0);
        DispatchServer.moveJob(trip, 0, 0, null); // a status outside 1 to 5 leaves the stored one
        TestApp.refresh(a);
        // A new child view shows the refresh has finished even though the row text is unchanged.
        TestApp.waitFor(() -> ((ViewGroup) a.findViewById(OPEN)).getChildAt(0) != booked);
        assertEquals(asList("Booked"), TestApp.rows(a, OPEN));

        // Moving the trip to 3 with car 42 must show as Accepted Car #42 after a refresh.
        DispatchServer.moveJob(trip, 3, 0, "42");
        TestApp.refresh(a);
        TestApp.waitFor(() -> TestApp.rows(a, OPEN).equals(asList("Accepted Car #42")));

        DispatchServer.moveJob(trip, 5, 2, null); // completed; a push makes the list ask again
        TestApp.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Thank you for riding"));
        // The completed trip leaves the open list and appears under previous trips.
        TestApp.waitFor(() -> TestApp.rows(a, OPEN).isEmpty() && TestApp.rows(a, PREV).equals(asList("Completed")));

        // Copies of the trip are written straight into the local database, one per allowed history
        // slot, each with a later id and a cancelled status.
        MBBookingJobDBHandling db = new MBBookingJobDBHandling(a.mDb);
        int max = Integer.parseInt(a.getString(R.string.max_track_booking_item));
        for (int i = 1; i <= max; i++) { // as many later trips, ended
            MBBooking later = db.copyBookingJobByTripID(trip);
            // With max 10 the ids run from trip+101 to trip+110, all above the original, which
            // makes the original the oldest record.
            later.setTaxiRideID(trip + 100 + i);
            later.setTripStatus(MBDefinition.MB_STATUS_CANCELLED);
            db.updateBookingJob(later);
        }
        TestApp.refresh(a);
        // With max newer ended trips the list holds exactly max rows, and the completed original
        // no longer appears.
        TestApp.waitFor(() -> TestApp.rows(a, PREV).size() == max && !TestApp.rows(a, PREV).contains("Completed"));
        assertNull(db.getBookingJobByTripID(trip)); // the oldest record is dropped

        // Row 0 of the previous list is the trip with the highest id, trip+100+max.
        row(a, PREV, 0, trip + 100 + max).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Remove
        TestApp.waitFor(() -> TestApp.rows(a, PREV).size() == max - 1);
        assertNull(db.getBookingJobByTripID(trip + 100 + max));
        // The next-newest record is kept, so only the chosen trip was deleted.
        assertNotNull(db.getBookingJobByTripID(trip + 100 + max - 1));
    }

    @Test
    public void cancellingIsConfirmedSentAndListedAndARefusalIsShown() throws Exception {
        MainActivity a = TestApp.signUp("Ben Ortiz", "3105550102");
        int trip = TestApp.book(a, 34.0570, -118.2360);
        // The trip dialog's negative button starts a cancel, which must be confirmed before it is
        // sent.
        row(a, OPEN, 0, trip).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.waitForDialog(a.getString(R.string.track_confirm_cancel)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitForDialog(a.getString(R.string.track_cancel_success) + " (Trip " + trip + ")")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> TestApp.rows(a, OPEN).isEmpty() && TestApp.rows(a, PREV).equals(asList("Cancelled")));
        // The server's status for the trip changes to the value the test pairs with a cancel.
        assertEquals("5/3", DispatchServer.status(trip));

        int ended = TestApp.book(a, 34.0570, -118.2360);
        DispatchServer.moveJob(ended, 5, 2, "42"); // the trip ends before the cancel reaches the server
        row(a, OPEN, 0, ended).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.waitForDialog(a.getString(R.string.track_confirm_cancel)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog refused = TestApp.waitForDialog(a.getString(R.string.track_cancel_unsuccess));
        // The refusal is titled with the cancel-job string.
        assertEquals(a.getString(R.string.cancel_job), shadowOf(refused).getTitle().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> TestApp.rows(a, PREV).contains("Completed")); // asked again: left as the server has it
        // The server keeps the status set when the trip ended.
        assertEquals("5/2", DispatchServer.status(ended));

        int late = TestApp.bookTrip(a, MBDefinition.MB_STATUS_ACCEPTED); // the same from the late-trip question
        DispatchServer.moveJob(late, 5, 2, "43");
        // The push names the trip, which brings up the late-trip question for it; its negative
        // button asks to cancel.
        TestApp.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Trip " + late + " is running late"));
        TestApp.waitForDialog(a.getString(R.string.late_trip_msg) + " (Trip " + late + ")").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.waitForDialog(a.getString(R.string.track_cancel_unsuccess));
        // Neither a success dialog nor a cancelled local record follows the refusal.
        assertNull(TestApp.dialogWith(a.getString(R.string.track_cancel_success) + " (Trip " + late + ")"));
        assertNotEquals(MBDefinition.MB_STATUS_CANCELLED, new MBBookingJobDBHandling(a.mDb).getBookingJobByTripID(late).getTripStatus());
    }

    @Test
    public void theDriverGetsMessagesFromTheListAndTheMapButNoBlankOne() throws Exception {
        MainActivity a = TestApp.signUp("Cy Park", "3105550103");
        int trip = TestApp.book(a, 34.0570, -118.2360);
        DispatchServer.moveJob(trip, 3, 0, "42");
        TestApp.refresh(a);
        TestApp.waitFor(() -> TestApp.rows(a, OPEN).equals(asList("Accepted Car #42")));
        String blank = a.getString(R.string.err_msg_send_msg_driver_blank), sent = a.getString(R.string.track_send_msg_success);

        row(a, OPEN, 0, trip).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Message driver
        // Text of only spaces counts as blank, so the blank error is shown.
        send(a, "  ");
        TestApp.waitForDialog(blank).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(a, OPEN, 0, trip).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        send(a, "Side door, please");
        TestApp.waitForDialog(sent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the non-blank message reaches the server, prefixed with the sender's name.
        assertEquals(Collections.singletonList("From Cy Park : Side door, please"), DispatchServer.messages(trip));

        row(a, OPEN, 0, trip).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Track
        ShadowLooper.idleMainLooper();
        // The tracking map is built from the intent the Track button started.
        TrackingMapActivity map = Robolectric.buildActivity(TrackingMapActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        View button = map.findViewById(R.id.sendMsgDriver);
        // The test waits for the map's message button to become visible before clicking it.
        TestApp.waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        // An empty string is refused the same way as spaces.
        send(map, "");
        TestApp.waitForDialog(blank).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        button.performClick();
        send(map, "I am at the lobby");
        TestApp.waitForDialog(sent);
        // Messages from the list and from the map build up in order on the server for the same
        // trip.
        assertEquals(asList("From Cy Park : Side door, please", "From Cy Park : I am at the lobby"), DispatchServer.messages(trip));
    }
}
