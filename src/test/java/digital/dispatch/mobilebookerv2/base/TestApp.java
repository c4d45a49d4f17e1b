package digital.dispatch.mobilebookerv2.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import com.solletor.dispatch.Soapv2.requests.BookJobRequest;
import com.solletor.dispatch.Soapv2.responses.BookJobResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;
import com.solletor.dispatch.mbsqldatabasev2.MBBooking;
import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import digital.dispatch.mobilebookerv2.base.GCM.GCMIntentService;
import digital.dispatch.mobilebookerv2.base.UI.map.BookingMapActivity;
import stubserver.DispatchServer;

/** Steps the app tests share: a started MainActivity past the EULA, dialogs, replies, trips and pushes. */
public final class TestApp {
    /** Starts the server stand-in and MainActivity, and accepts the EULA through its dialog. */
    public static ActivityController<MainActivity> launch() throws Exception {
        // MainActivity fetches its booking parameters as it starts (MainActivityTest shows the
        // error without a server), so the server must be up first.
        DispatchServer.start();
        // a new process: no receiver of an earlier test's screens is left on the local broadcast bus
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Throws if no EULA dialog is showing, since dialogWith then returns null.
        dialogWith(main.get().getString(R.string.eula)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what accepting posted before the caller goes on.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Launches the app and signs a new user up on the Settings tab as the user would, up to the log-in. */
    public static MainActivity signUp(String name, String phone) throws Exception {
        MainActivity a = launch().get();
        // The app started the push registration. Handing that intent to the push service gives the
        // app its push id, which the log-in after verification needs.
        push(shadowOf(a.getApplication()).getNextStartedService()); // the push id arrives
        android.view.View settings = a.getSettingFragment().getView();
        ((android.widget.EditText) settings.findViewById(R.id.edt_userName)).setText(name);
        ((android.widget.EditText) settings.findViewById(R.id.edt_phoneNum)).setText(phone);
        settings.findViewById(R.id.btn_register).performClick();
        waitForDialog(a.getString(R.string.verify_dialog_text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((android.widget.EditText) settings.findViewById(R.id.edt_sms_verify)).setText(DispatchServer.smsCode(phone));
        settings.findViewById(R.id.btn_verify_sms).performClick();
        waitForDialog(a.getString(R.string.verify_success_confirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::checkIsLogin);
        return a;
    }

    /** The newest showing AlertDialog whose message contains text, or null. */
    public static AlertDialog dialogWith(String text) {
        // Walks from the newest, because earlier dialogs may still be showing. Dismissed ones are
        // skipped. String.valueOf turns a missing message into "null" instead of throwing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()
                    && String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage()).contains(text))
                return (AlertDialog) shown.get(i);
        return null;
    }

    /** Runs the main looper until cond holds (SOAP replies come from a background thread), at most 10 s. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Checks before each sleep, so a condition that already holds returns at once. Polls every
        // 20 ms, for at most 10000 ms.
        for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Lets replies posted from the background thread reach the views.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Waits up to 10 s for a showing dialog containing text, then returns the newest such dialog.
     */
    public static AlertDialog waitForDialog(String text) throws InterruptedException {
        waitFor(() -> dialogWith(text) != null);
        return dialogWith(text);
    }

    /** Books a trip on the server stand-in and keeps it in the app's database with this status. */
    public static int bookTrip(MainActivity a, int status) throws InterruptedException {
        // An array so the listener can write it. 0 means no answer yet, so a trip id of 0 would
        // time out.
        final int[] trip = {0};
        BookJobRequest req = new BookJobRequest(new BookJobRequest.IBookJobResponseListener() {
            public void onResponseReady(BookJobResponse response) { trip[0] = response.getTRID(); }
            public void onErrorResponse(ResponseWrapper response) { }
            public void onError() { }
        }, progress -> { });
        req.setSysID(a.getString(R.string.system_id));
        req.setTaxiCompanyID(a.getString(R.string.taxi_company_id));
        req.sendRequest(a.getString(R.string.name_space), a.getString(R.string.url));
        waitFor(() -> trip[0] != 0);
        MBBooking booking = new MBBooking();
        booking.setTaxiRideID(trip[0]);
        booking.setTripStatus(status);
        // The status is the one given, whatever the server holds. Only the trip id comes from the
        // server.
        new MBBookingJobDBHandling(a.mDb).addBookingJob(booking);
        return trip[0];
    }

    /**
     * Books a taxi now from the booking tab as the user would (pickup long-pressed on the map, Book, "Book Taxi",
     * OK), leaving MainActivity on the tracking tab. Returns the trip id.
     */
    public static int book(MainActivity a, double lat, double lon) throws Exception {
        // Geocoder.isPresent() reports false from here on.
        ShadowGeocoder.setIsPresent(false);
        a.findViewById(R.id.btn_new_booking).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.btn_book_taxi).performClick();
        ShadowLooper.idleMainLooper();
        // MainActivity is not driven by a controller here, so its pause and resume around the map
        // screen are called by hand.
        Instrumentation device = new Instrumentation();
        device.callActivityOnPause(a); // the map screen covers MainActivity
        pickOnMap(a, R.id.ll_from, new LatLng(lat, lon)).pause().stop().destroy(); // the map screen is done
        device.callActivityOnResume(a);
        a.findViewById(R.id.btn_book_now).performClick();
        ShadowLooper.idleMainLooper();
        // The newest alert here is the booking menu.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the booking menu's "Book Taxi"
        waitForDialog(a.getString(R.string.book_taxi_confirmation_asap)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(a, R.id.ll_open_booking).contains(a.getString(R.string.enum_job_status_booked))); // the tracking tab has asked the server
        return new MBBookingJobDBHandling(a.mDb).getBookingJobByBookingType(3).get(0).getTaxiRideID(); // the newest
    }

    /**
     * Opens the address map from a row of the booking tab, long-presses the point, waits for its
     * address, saves, and hands the result back to MainActivity; returns the map screen.
     */
    public static ActivityController<BookingMapActivity> pickOnMap(MainActivity a, int row, LatLng point) throws Exception {
        // The row click starts the map screen. Its intent is kept as the request, so the result
        // returned matches it.
        a.findViewById(row).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        ActivityController<BookingMapActivity> screen = Robolectric.buildActivity(BookingMapActivity.class, request).setup();
        BookingMapActivity map = screen.get();
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        googleMap.longClick(point);
        ViewGroup actions = (ViewGroup) map.findViewById(R.id.book_map_actionbar)
                .findViewById(com.markupartist.android.widget.actionbar.R.id.actionbar_actions);
        TextView address = (TextView) map.findViewById(R.id.address);
        // Saving is possible only once a marker is placed, the address is no longer the loading
        // text, and the action bar has its actions.
        waitFor(() -> !googleMap.getMarkers().isEmpty()
                && !address.getText().toString().equals(map.getString(R.string.loading_address_msg))
                && actions.getChildCount() > 0);
        // The first action saves.
        actions.getChildAt(0).performClick();
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        return screen;
    }

    /** Presses Refresh on the tracking tab. */
    public static void refresh(MainActivity a) {
        ((ViewGroup) a.findViewById(R.id.track_taxi_actionbar)
                .findViewById(com.markupartist.android.widget.actionbar.R.id.actionbar_actions)).getChildAt(0).performClick();
    }

    /** The rows of a tracking list (R.id.ll_open_booking or ll_prev_booking): status and car number, if shown. */
    public static List<String> rows(MainActivity a, int list) {
        // Returns an empty list when the list is not on screen.
        ViewGroup rows = (ViewGroup) a.findViewById(list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            TextView car = (TextView) rows.getChildAt(i).findViewById(R.id.carNum);
            // The car number is appended only for rows that have a carNum view.
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.status)).getText() + (car == null ? "" : " " + car.getText()));
        }
        return shown;
    }

    /** Hands a push broadcast (registration or message) to the app's push service, as the device would. */
    public static void push(Intent intent) {
        // A new service for each push. onHandleIntent runs on the test thread, and the looper is
        // then idled so any dialog it posts shows.
        Robolectric.setupService(GCMIntentService.class).onHandleIntent(intent);
        ShadowLooper.idleMainLooper();
    }
}
