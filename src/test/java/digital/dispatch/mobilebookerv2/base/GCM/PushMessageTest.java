/*
 * Drives MainActivity's push handling by passing message intents straight to the push service
 * through TestApp.push, then reading the dialogs that appear. A message naming a trip kept locally
 * with an open status becomes a late-trip question, and answering it in the negative cancels that
 * trip. A message about a completed trip shows as a plain dialog titled with the gcm string. The
 * second test checks that the same plain dialog appears while other screens are in front.
 */
package digital.dispatch.mobilebookerv2.base.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import digital.dispatch.mobilebookerv2.base.UI.map.BookingMapActivity;
import digital.dispatch.mobilebookerv2.base.UI.payment.PINProtectionActivity;

/** Push messages as the push service hands them on: the late-trip question and the message dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * The receive broadcast that the push service handles, carrying the text under the "message"
     * extra.
     */
    private static Intent message(String text) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", text);
    }

    @Test
    public void lateTripIsAskedForAnOpenBookingOnlyAndNoWaitCancelsIt() throws Exception {
        MainActivity a = TestApp.launch().get();
        // Both trips come from the server and are kept locally with different statuses, so the
        // same wording can be seen to take both paths.
        int closed = TestApp.bookTrip(a, MBDefinition.MB_STATUS_COMPLETED);
        int open = TestApp.bookTrip(a, MBDefinition.MB_STATUS_ACCEPTED);
        String late = a.getString(R.string.late_trip_msg);

        TestApp.push(message("Trip " + closed + " is running late"));
        assertNull(TestApp.dialogWith(late));
        AlertDialog shown = TestApp.dialogWith("Trip " + closed + " is running late"); // the plain message instead
        assertEquals(a.getString(R.string.gcm), shadowOf(shown).getTitle().toString());
        // Pressing the positive button closes the dialog. dialogWith passes over dialogs that are
        // no longer showing, so this dialog cannot match the checks below.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestApp.push(message("Trip " + open + " is running late"));
        // The question reads late_trip_msg followed by " (Trip <id>)". For trip 12 that is the
        // string, then " (Trip 12)".
        AlertDialog ask = TestApp.dialogWith(late + " (Trip " + open + ")");
        assertNull(TestApp.dialogWith("Trip " + open + " is running late"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "no wait"
        // The cancellation notice carries the same trip suffix as the question.
        TestApp.waitForDialog(a.getString(R.string.track_cancel_success) + " (Trip " + open + ")");
        assertEquals(MBDefinition.MB_STATUS_CANCELLED,
                new MBBookingJobDBHandling(a.mDb).getBookingJobByTripID(open).getTripStatus());
        // Answering clears the remembered late-trip id from the "mobile_booker" preferences, so
        // the getter falls back to its default.
        assertEquals("", a.getSharedPreferences("mobile_booker", 0).getString("lateTripTRID", ""));
    }

    @Test
    public void otherScreensShowTheMessageThroughTheGenericReceiver() throws Exception {
        TestApp.launch().pause(); // MainActivity's own receiver is off while another screen shows
        ActivityController<PINProtectionActivity> pin = Robolectric.buildActivity(PINProtectionActivity.class).setup();
        TestApp.push(message("Your driver is outside"));
        AlertDialog shown = TestApp.dialogWith("Your driver is outside");
        // The plain dialog has the same title whichever receiver shows it.
        assertEquals(getApplication().getString(R.string.gcm), shadowOf(shown).getTitle().toString());

        // Closing the PIN screen, then pausing and resuming the map screen, checks that a screen
        // which has been paused once still shows messages.
        pin.pause().stop().destroy();
        Bundle pickup = new Bundle();
        pickup.putInt("ADDRESSTYPE", 1);
        Robolectric.buildActivity(BookingMapActivity.class, new Intent().putExtra("ADDRESSBDL", pickup)).setup()
                .pause().resume(); // the address editor opened over the map and closed
        TestApp.push(message("Your driver is at the door"));
        assertNotNull(TestApp.dialogWith("Your driver is at the door"));
    }
}
