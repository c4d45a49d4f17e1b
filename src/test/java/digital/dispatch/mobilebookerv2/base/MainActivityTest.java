/*
 * Exercises MainActivity end to end against DispatchServer: switching the bottom tabs, signing up
 * on the Settings tab after the push registration id arrives, and loading the booking parameters
 * the server returns. Every test but the last begins through TestApp, which starts the server and
 * accepts the EULA. The last test must stop the server first, so it builds the activity itself.
 * Tests that stop the server restart it in a finally block, so later tests find it running.
 */
package digital.dispatch.mobilebookerv2.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import digital.dispatch.mobilebookerv2.base.UI.NewBooking;
import digital.dispatch.mobilebookerv2.base.UI.Setting;
import digital.dispatch.mobilebookerv2.base.UI.TrackBooking;
import digital.dispatch.mobilebookerv2.base.UI.payment.CreditCardListActivity;
import stubserver.DispatchServer;

/** The main screen's jobs: tabs, the log-in with the push id, and the server's booking parameters. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Idles the main looper first, so a fragment transaction queued by a tab click has run before
     * the container is looked up.
     */
    private static Fragment shown(MainActivity a) {
        ShadowLooper.idleMainLooper();
        return a.getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
    }

    @Test
    public void afterSignUpTheBookingTabShowsAndTabsSwitch() throws Exception {
        MainActivity a = TestApp.signUp("Ann Lee", "3105550111");
        assertTrue(shown(a) instanceof NewBooking);
        a.findViewById(R.id.btn_track_booking).performClick();
        assertTrue(shown(a) instanceof TrackBooking);
        a.findViewById(R.id.btn_setting).performClick();
        assertTrue(shown(a) instanceof Setting);
        a.findViewById(R.id.btn_new_booking).performClick();
        assertTrue(shown(a) instanceof NewBooking);
        // Switching tabs swaps fragments in place and must not close the activity.
        assertFalse(a.isFinishing());
    }

    @Test
    public void pushIdArrivingAfterAPauseLogsInAndFirstLoginOffersACard() throws Exception {
        ActivityController<MainActivity> main = TestApp.launch();
        MainActivity a = main.get();
        TestApp.waitFor(() -> MBConfig.ccPayEnable(a)); // card payment is on at the stand-in
        main.pause().resume(); // the user left the app and came back before the push id came
        // The service start recorded while MainActivity launched is passed to the push service.
        // Afterwards MainActivity.GCMRegisterID must match the id that GCMRegistrar keeps.
        TestApp.push(shadowOf(a.getApplication()).getNextStartedService());
        assertEquals(a.GCMRegisterID, com.google.android.gcm.GCMRegistrar.getRegistrationId(a));

        View settings = a.getSettingFragment().getView();
        ((EditText) settings.findViewById(R.id.edt_userName)).setText("Bo Chan");
        ((EditText) settings.findViewById(R.id.edt_phoneNum)).setText("3105550112");
        settings.findViewById(R.id.btn_register).performClick();
        // The texted code is read back from DispatchServer, so verification succeeds on the first
        // try.
        TestApp.waitForDialog(a.getString(R.string.verify_dialog_text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) settings.findViewById(R.id.edt_sms_verify)).setText(DispatchServer.smsCode("3105550112"));
        settings.findViewById(R.id.btn_verify_sms).performClick();
        TestApp.waitForDialog(a.getString(R.string.verify_success_confirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(a::checkIsLogin); // RegisterDevice went out with the push id

        // With card payment enabled, the first log-in asks whether to register a card, and a yes
        // starts CreditCardListActivity.
        AlertDialog ask = TestApp.waitForDialog(a.getString(R.string.ask_register_cc));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CreditCardListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookingParametersAreKeptWhenTheServerLaterDoesNotAnswer() throws Exception {
        MainActivity a = TestApp.launch().get();
        // The test treats -1 as parameters not yet loaded, so it waits for any other value.
        TestApp.waitFor(() -> MBConfig.baseRate(a) != -1);
        // These are the values DispatchServer returns. Each one, flags included, is read back
        // through MBConfig.
        assertEquals(350, MBConfig.baseRate(a));
        assertEquals(175, MBConfig.ratePerDist(a));
        assertEquals(1, MBConfig.useAccountPassword(a));
        assertEquals(60, MBConfig.paymentTimeOut(a));
        assertEquals(15, MBConfig.tip1Btn(a));
        assertTrue(MBConfig.ccPayEnable(a) && MBConfig.geofencingEnabled(a) && MBConfig.sameLocBookAllow(a));
        assertFalse(MBConfig.multiPayAllow(a) || MBConfig.dropOffMandatory(a) || MBConfig.isAsapOnly(a));
        // With the server down, the parameter request of a second MainActivity gets no answer. It
        // then shows err_msg_get_param under the no-response title.
        DispatchServer.stop();
        try {
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get(); // the app opened again
            AlertDialog error = TestApp.waitForDialog(a.getString(R.string.err_msg_get_param));
            assertEquals(a.getString(R.string.err_no_response_error), shadowOf(error).getTitle().toString());
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(again.isFinishing()); // the kept parameters let it go on
            assertEquals(350, MBConfig.baseRate(again));
        } finally {
            // Restarting in finally keeps the server up for the tests that follow, even when an
            // assertion above fails.
            DispatchServer.start();
        }
    }

    @Test
    public void firstStartWithoutAnAnsweringServerClosesAfterTheError() throws Exception {
        // TestApp.launch would start the server again, so the activity is built directly and the
        // EULA is accepted here.
        DispatchServer.stop();
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestApp.dialogWith(a.getString(R.string.eula)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.waitForDialog(a.getString(R.string.err_msg_get_param))
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(a.isFinishing()); // no booking parameters were ever had
        } finally {
            DispatchServer.start();
        }
    }
}
