/*
 * Signs up a user and books a trip through TestApp, then feeds push intents to TestApp.push and
 * checks the posted notifications, the dialogs shown, the trip's stored status and the rows in the
 * open and previous booking lists. Before pushes about trip changes, DispatchServer.moveJob or
 * redispatch changes the server's job so it agrees with the message.
 */
package digital.dispatch.mobilebookerv2.base.GCM;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import digital.dispatch.mobilebookerv2.base.UI.payment.PaymentActivity;
import digital.dispatch.mobilebookerv2.base.UserAccount;
import stubserver.DispatchServer;

/** Push messages for a trip booked in the app: notices, a dispatcher's cancel, a re-dispatch, a payment request. */
@RunWith(RobolectricTestRunner.class)
public class PushActionsTest {
    /**
     * Container ids of the open and previous booking lists, passed to TestApp.rows.
     */
    private static final int OPEN = R.id.ll_open_booking, PREV = R.id.ll_prev_booking;

    private static Intent push(String message) {
        // Builds a GCM receive intent with the text in the "message" extra; tests add the other
        // extras they need.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
    }

    private static ShadowNotificationManager notices(Context c) {
        // Reads notifications posted through the system notification manager.
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aNoticeIsNotifiedAndShownAndADispatchersCancelClosesTheTrip() throws Exception {
        MainActivity a = TestApp.signUp("Eve Ruiz", "3105550105");
        int trip = TestApp.book(a, 34.0570, -118.2360);
        TestApp.push(push("Your driver is on the way"));
        assertEquals("Your driver is on the way", shadowOf(notices(a).getAllNotifications().get(0)).getContentText());
        AlertDialog shown = TestApp.dialogWith("Your driver is on the way");
        assertEquals(a.getString(R.string.gcm), shadowOf(shown).getTitle().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's work, after which no notification is left.
        ShadowLooper.idleMainLooper();
        assertEquals(0, notices(a).size()); // read: the notification goes

        DispatchServer.moveJob(trip, 5, 3, null);
        String cancelled = "Trip " + trip + " was cancelled by the dispatcher";
        TestApp.push(push(cancelled));
        assertNotNull(TestApp.dialogWith(cancelled));
        // The cancel push sets the stored trip to the cancelled status.
        assertEquals(MBDefinition.MB_STATUS_CANCELLED, new MBBookingJobDBHandling(a.mDb).getBookingJobByTripID(trip).getTripStatus());
        TestApp.waitFor(() -> TestApp.rows(a, OPEN).isEmpty() && TestApp.rows(a, PREV).equals(asList("Cancelled")));
        // The count is taken first so the next push can be shown to add no notification.
        int notified = notices(a).size();
        TestApp.push(push("Trip " + trip + " : your driver is waiting")); // about a cancelled trip: not shown
        assertEquals(notified, notices(a).size());
        assertNull(TestApp.dialogWith("your driver is waiting"));
    }

    @Test
    public void aRedispatchMovesTheBookingToItsNewTrip() throws Exception {
        MainActivity a = TestApp.signUp("Fay Chen", "3105550106");
        int trip = TestApp.book(a, 34.0570, -118.2360);
        int moved = DispatchServer.redispatch(trip);
        DispatchServer.moveJob(moved, 3, 0, "57");
        // The push names the old trip in tId and the new one in newJobId; afterwards the old trip
        // id finds no row and the new one is accepted.
        TestApp.push(push("Your trip has a new taxi").putExtra("eId", "11").putExtra("tId", "" + trip)
                .putExtra("newJobId", "" + moved));
        TestApp.waitFor(() -> TestApp.rows(a, OPEN).equals(asList("Accepted Car #57")));
        MBBookingJobDBHandling db = new MBBookingJobDBHandling(a.mDb);
        assertNull(db.getBookingJobByTripID(trip));
        assertEquals(MBDefinition.MB_STATUS_ACCEPTED, db.getBookingJobByTripID(moved).getTripStatus());
    }

    @Test
    public void aTripCompleteRequestOpensThePaymentScreenWithTheFare() throws Exception {
        MainActivity a = TestApp.signUp("Gus Hale", "3105550107");
        int trip = TestApp.book(a, 34.0570, -118.2360);
        DispatchServer.addAccount("ACC-7", "");
        // An account is set on the server and in the app before the payment push.
        UserAccount.setAccountNum(a, "ACC-7"); // a way to pay is set up
        DispatchServer.moveJob(trip, 5, 2, "42");
        TestApp.push(push("Trip " + trip + " is complete, please pay").putExtra("eId", "97").putExtra("tId", "" + trip)
                .putExtra("amt", "23.50"));
        assertEquals("Trip " + trip + " is complete, please pay",
                shadowOf(notices(a).getAllNotifications().get(0)).getContentText());

        // The push starts PaymentActivity; it is built from that intent here, and its fare field
        // shows the amt extra.
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        assertEquals("23.50", ((EditText) screen.findViewById(R.id.edt_fare_amount)).getText().toString());
    }
}
