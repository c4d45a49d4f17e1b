/*
 * Sends a note to a trip's driver through SendDriverMsgTask. It checks both the dialog the user
 * sees and what DispatchServer received.
 */
package digital.dispatch.mobilebookerv2.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class SendDriverMsgTaskTest {
    @Test
    public void theDriverGetsTheMessageAndTheUserIsToldHowItWent() throws Exception {
        MainActivity a = TestApp.launch().get();
        int trip = TestApp.bookTrip(a, MBDefinition.MB_STATUS_ACCEPTED);
        new SendDriverMsgTask(String.valueOf(trip), "From Ann : side door please", a).execute();
        assertEquals(a.getString(R.string.title_send_driver_msg), shadowOf(
                TestApp.waitForDialog(a.getString(R.string.track_send_msg_success))).getTitle().toString());
        // DispatchServer keeps the messages for each trip, and exactly one is expected for this
        // trip.
        assertEquals(Collections.singletonList("From Ann : side door please"), DispatchServer.messages(trip));

        new SendDriverMsgTask("999999", "From Ann : hello", a).execute(); // a trip the server does not know
        // A trip the server does not know gets the server's own error text in a dialog titled
        // err_error_response.
        assertEquals(a.getString(R.string.err_error_response),
                shadowOf(TestApp.waitForDialog("no such trip")).getTitle().toString());
    }
}
