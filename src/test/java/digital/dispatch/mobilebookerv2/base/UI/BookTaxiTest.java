/*
 * Books taxis through the booking tab against DispatchServer. Most tests sign a new user up and
 * open the booking page through startBooking. The refusal test instead changes server parameters
 * and signs up before the push id arrives. Addresses come from the map screen, its editor or the
 * contacts list, and each screen's result intent is handed back to the screen that started it by
 * hand. What reached the server is read back with DispatchServer.booking, and what was kept
 * locally with bookedTrip. Server parameters changed through setParam are put back after each
 * test.
 */
package digital.dispatch.mobilebookerv2.base.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solletor.dispatch.mbsqldatabasev2.MBBooking;
import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;

import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import digital.dispatch.mobilebookerv2.base.UI.map.BookingMapActivity;
import kankan.wheel.widget.WheelView;
import stubserver.DispatchServer;

/** Booking a taxi from the booking tab as a new user, with the server stand-ins running. */
@RunWith(RobolectricTestRunner.class)
public class BookTaxiTest {
    /**
     * Map points used for pickups and drop-offs; SAN_DIEGO is the one the served-area checks
     * refuse.
     */
    static final LatLng UNION_STATION = new LatLng(34.0562, -118.2365), DODGER_STADIUM = new LatLng(34.0739, -118.2400),
            CITY_HALL = new LatLng(34.0537, -118.2427), SAN_DIEGO = new LatLng(32.7157, -117.1611);
    /**
     * Maps each changed server parameter to the value it had before this test first changed it.
     */
    private final Map<String, String> changedParams = new HashMap<>();
    private MainActivity main;
    /**
     * Intent of the last map or time-picker screen started from main, needed to hand that screen's
     * result back to main.
     */
    private Intent request;

    @After
    public void restoreServerParams() {
        changedParams.forEach(DispatchServer::setParam);
    }

    @Test
    public void pickupFromGpsIsCheckedAgainstServedAreaAndDropoffFollowsDraggedMarker() throws Exception {
        startBooking();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(UNION_STATION.latitude);
        fix.setLongitude(UNION_STATION.longitude);
        fix.setAccuracy(10);
        // An enabled GPS provider reporting a location with 10 m accuracy is what the map will
        // take as the current location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        BookingMapActivity m = openMap(R.id.ll_from);
        // The first action-bar button saves. Pressing it before any address is known gives the
        // valid-address hint instead.
        actions(m.findViewById(R.id.book_map_actionbar)).getChildAt(0).performClick();
        assertNotNull(TestApp.dialogWith(m.getString(R.string.book_map_address_valid_info))); // nothing chosen yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the map's first check for a GPS fix
        TextView address = m.findViewById(R.id.address);
        TestApp.waitFor(() -> address.getText().toString().startsWith("Union Station"));
        map(m).longClick(SAN_DIEGO);
        TestApp.waitForDialog(m.getString(R.string.address_not_serviceable_message));
        assertTrue(map(m).getMarkers().isEmpty());
        // After the refused point, the current-location button brings the pickup back to the GPS
        // location before saving.
        m.findViewById(R.id.currentLocation).performClick();
        save(m);
        assertEquals("Union Station", text(R.id.btn_from_address));

        m = openMap(R.id.ll_to);
        map(m).longClick(CITY_HALL);
        TextView to = m.findViewById(R.id.address);
        TestApp.waitFor(() -> to.getText().toString().startsWith("Los Angeles City Hall"));
        // Of the markers on the map, the loop keeps the last draggable one, and that is the marker
        // moved to the new drop-off.
        Marker lift = null;
        for (Marker marker : map(m).getMarkers())
            if (marker.isDraggable())
                lift = marker;
        map(m).dragMarker(lift, DODGER_STADIUM);
        TestApp.waitFor(() -> to.getText().toString().startsWith("Dodger Stadium"));
        save(m);
        assertEquals("Dodger Stadium", text(R.id.btn_to_address));
    }

    @Test
    public void addressTypedInEditorOrTakenFromContactsIsLookedUp() throws Exception {
        // Registers the Contacts provider below under the contacts authority, so the map's contact
        // picker reads its single person.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        startBooking();
        BookingMapActivity m = openMap(R.id.ll_from);
        // A touch on the address text opens the address editor; its intent is the next activity
        // the map started.
        m.findViewById(R.id.address).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent edit = shadowOf(m).getNextStartedActivity();
        AddressEditActivity editor = Robolectric.buildActivity(AddressEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edt_apt_num)).setText("12");
        EditText typed = editor.findViewById(R.id.edt_address);
        // The editor reads the field that has focus, so focus is set before typing.
        shadowOf(editor).setCurrentFocus(typed); // the field the user types in
        typed.setText("350 South Grand Avenue");
        actions(editor.findViewById(R.id.address_edit_actionbar)).getChildAt(0).performClick();
        shadowOf(m).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        save(m);
        // The apartment number is joined to the looked-up street address with a hyphen, and the
        // street part comes back abbreviated.
        assertEquals("12-350 S Grand Ave", text(R.id.btn_from_address));

        Intent blank = new Intent().putExtra("MAPADDRESSBUNDLE", new Bundle()); // an editor opened without an address
        AddressEditActivity empty = Robolectric.buildActivity(AddressEditActivity.class, blank).setup().get();
        EditText field = empty.findViewById(R.id.edt_address);
        shadowOf(empty).setCurrentFocus(field);
        field.setText("350 South Grand Avenue");
        actions(empty.findViewById(R.id.address_edit_actionbar)).getChildAt(0).performClick();
        // With no address bundle to start from, the editor returns the typed text unchanged under
        // ADDRESSDETAIL in the MAPADDRESSEDITBUNDLE extra.
        assertEquals("350 South Grand Avenue", shadowOf(empty).getResultIntent().getBundleExtra("MAPADDRESSEDITBUNDLE").getString("ADDRESSDETAIL"));

        m = openMap(R.id.ll_to);
        m.findViewById(R.id.contactAddress).performClick();
        // The first dialog lists contacts and the second lists that contact's addresses; each has
        // the one entry the Contacts provider gives.
        shadowOf(latest(R.string.contact_list_title)).clickOnItem(0);
        shadowOf(latest(R.string.address_list)).clickOnItem(0);
        save(m);
        assertEquals("Los Angeles City Hall", text(R.id.btn_to_address));
    }

    @Test
    public void laterTimeFromWheelPickerIsCheckedAndSent() throws Exception {
        startBooking();
        TestApp.pickOnMap(main, R.id.ll_from, UNION_STATION);
        main.findViewById(R.id.rdb_later).performClick();
        WheelTimePicker picker = openPicker();
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5); // ahead, but within the flex time
        // When adding five minutes crosses midnight, the date wheel moves to the next day. At
        // 23:57, for example, soon is 00:02 of the following day, so item 1 is picked.
        if (soon.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
            ((WheelView) picker.findViewById(R.id.wheel_date)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.wheel_hour)).setCurrentItem(soon.get(Calendar.HOUR_OF_DAY));
        ((WheelView) picker.findViewById(R.id.wheel_minute)).setCurrentItem(soon.get(Calendar.MINUTE));
        picker.findViewById(R.id.btn_time_set).performClick();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        main.findViewById(R.id.btn_book_now).performClick();
        // The picker takes this time, but booking refuses it as too close to now.
        assertNotNull(TestApp.dialogWith(main.getString(R.string.book_taxi_invalid_time)));

        main.findViewById(R.id.ll_later_time).performClick();
        picker = openPicker();
        ((WheelView) picker.findViewById(R.id.wheel_date)).setCurrentItem(0); // today, though the time above may be tomorrow's
        ((WheelView) picker.findViewById(R.id.wheel_hour)).setCurrentItem(0);
        ((WheelView) picker.findViewById(R.id.wheel_minute)).setCurrentItem(0);
        while (new SimpleDateFormat("HH:mm").format(new Date()).equals("00:00"))
            Thread.sleep(1000); // 00:00 today is past only once its minute is over
        picker.findViewById(R.id.btn_time_set).performClick();
        assertNotNull(TestApp.dialogWith(picker.getString(R.string.wheel_time_past_time_invalid)));
        // A past time keeps the picker open and shows the invalid-time dialog.
        assertFalse(picker.isFinishing());
        ((WheelView) picker.findViewById(R.id.wheel_date)).setCurrentItem(2); // past the flex time even late in the evening
        picker.findViewById(R.id.btn_time_set).performClick();
        // The picker returns its choice in milliseconds as SELECTEDTIME in the TIMEBDL bundle. The
        // booking tab shows it to the minute, and the server gets it to the second.
        long time = shadowOf(picker).getResultIntent().getBundleExtra("TIMEBDL").getLong("SELECTEDTIME");
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)), text(R.id.btn_book_time));
        book(0);
        TestApp.waitForDialog(main.getString(R.string.book_taxi_confirmation_non_asap));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)),
                DispatchServer.booking(bookedTrip().getTaxiRideID()).get("pickup_time"));
    }

    @Test
    public void attributesFromServerAndNoteForDriverAreSent() throws Exception {
        startBooking();
        TestApp.pickOnMap(main, R.id.ll_from, UNION_STATION);
        TestApp.waitFor(() -> main.getQureyServerInterval() < 180000); // the attributes have come
        main.findViewById(R.id.ll_taxi_type).performClick();
        AlertDialog types = latest(R.string.taxi_type);
        assertEquals(3, types.getListView().getCount()); // this company's, company "0" and unowned ones
        shadowOf(types).clickOnItem(0);
        shadowOf(types).clickOnItem(2);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Two checked types show as "2 Selected"; they are sent joined by a semicolon in
        // attributeList.
        assertEquals("2 Selected", text(R.id.btn_taxi_type));

        main.findViewById(R.id.ll_addition).performClick();
        Intent req = shadowOf(main).getNextStartedActivity();
        AdditionalInfoActivity info = Robolectric.buildActivity(AdditionalInfoActivity.class, req).setup().get();
        ViewGroup actions = actions(info.findViewById(R.id.additional_info_actionbar));
        // Saving the note screen before anything is typed gives add_info_unchange instead of
        // closing it.
        actions.getChildAt(0).performClick();
        assertNotNull(TestApp.dialogWith(info.getString(R.string.add_info_unchange)));
        ((EditText) info.findViewById(R.id.edt_additional_info)).setText("Ring <twice> at gate");
        actions.getChildAt(0).performClick();
        shadowOf(main).receiveResult(req, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        // Once a note is set, the row shows "..." rather than the note.
        assertEquals("...", text(R.id.btn_addition_info));

        book(0);
        TestApp.waitForDialog(main.getString(R.string.book_taxi_confirmation_asap));
        Map<String, String> sent = DispatchServer.booking(bookedTrip().getTaxiRideID());
        assertEquals("WC;PET", sent.get("attributeList"));
        // remarks holds the pickup name, then "; ", then the note with its angle brackets removed.
        assertEquals("Union Station; Ring twice at gate", sent.get("remarks"));
    }

    @Test
    public void bookingOnAccountIsSentKeptConfirmedAndTracked() throws Exception {
        // Registers account ACC77 on the server, so the later booking with that number is
        // accepted.
        DispatchServer.addAccount("ACC77", "");
        startBooking();
        TestApp.pickOnMap(main, R.id.ll_from, UNION_STATION);
        TestApp.pickOnMap(main, R.id.ll_to, DODGER_STADIUM);
        EditText number = main.findViewById(R.id.et_acc_num);
        ((CheckBox) main.findViewById(R.id.cb_book_by_account)).performClick();
        assertEquals(View.VISIBLE, number.getVisibility());
        main.findViewById(R.id.btn_book_now).performClick();
        assertNotNull(TestApp.dialogWith("Account number cannot be empty"));
        number.setText("NOPE1");
        book(0);
        TestApp.waitForDialog(main.getString(R.string.err_msg_book_req_invalid_account));
        assertEquals("", number.getText().toString());

        number.setText("ACC77");
        book(0);
        AlertDialog confirmation = TestApp.waitForDialog(main.getString(R.string.book_taxi_confirmation_asap));
        MBBooking booked = bookedTrip();
        // The test expects the locally kept booking to carry status 11.
        assertEquals(11, booked.getTripStatus());
        Map<String, String> sent = DispatchServer.booking(booked.getTaxiRideID());
        assertEquals("ACC77", sent.get("accountCode"));
        assertEquals("Ann Lee", sent.get("passenger_name"));
        // The pickup is sent split into house number, street and district, together with the
        // coordinates of the map point.
        assertEquals("800 N Alameda St Los Angeles 34.0562 -118.2365", sent.get("pickup_house_number") + " "
                + sent.get("pickup_street_name") + " " + sent.get("pickup_district") + " " + sent.get("pickup_latitude")
                + " " + sent.get("pickup_longitude"));
        assertEquals("1000 Vin Scully Ave Los Angeles", sent.get("dropoff_house_number") + " "
                + sent.get("dropoff_street_name") + " " + sent.get("dropoff_district"));
        // A booking for now sends no pickup_time.
        assertNull(sent.get("pickup_time"));

        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.simple_fragment) instanceof TrackBooking);
        LinearLayout open = main.findViewById(R.id.ll_open_booking);
        // After the confirmation, the tracking tab lists the new booking as its single open row.
        TestApp.waitFor(() -> open.getChildCount() == 1);
    }

    @Test
    public void bookingRefusedWithoutPickupLoginServedAreaOrWhileOneIsOpen() throws Exception {
        setParam("geofence", "false"); // the map takes any pickup; the server still refuses one it does not serve
        setParam("multiBookAllowed", "false");
        setParam("sameLocBookAllowed", "false");
        // Geocoder.isPresent() then reports false for the app's address lookups, as in
        // startBooking.
        ShadowGeocoder.setIsPresent(false);
        main = TestApp.launch().get(); // a new user who signs up before the push service has given an id
        View settings = main.getSettingFragment().getView();
        ((EditText) settings.findViewById(R.id.edt_userName)).setText("Ann Lee");
        ((EditText) settings.findViewById(R.id.edt_phoneNum)).setText("2135550102");
        settings.findViewById(R.id.btn_register).performClick();
        TestApp.waitForDialog(main.getString(R.string.verify_dialog_text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) settings.findViewById(R.id.edt_sms_verify)).setText(DispatchServer.smsCode("2135550102"));
        settings.findViewById(R.id.btn_verify_sms).performClick();
        TestApp.waitForDialog(main.getString(R.string.verify_success_confirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.btn_new_booking).performClick();
        openBookingPage();

        main.findViewById(R.id.btn_book_now).performClick();
        assertNotNull(TestApp.dialogWith(main.getString(R.string.book_taxi_Missing_PkAddress)));
        TestApp.pickOnMap(main, R.id.ll_from, SAN_DIEGO);
        book(0);
        // Without a push id the sign-up finishes but the app is not logged in, so booking is
        // refused before anything is sent.
        assertNotNull(TestApp.dialogWith(main.getString(R.string.book_taxi_need_log_in_to_book)));
        TestApp.push(shadowOf(main.getApplication()).getNextStartedService()); // the push id arrives: the app logs in
        TestApp.waitFor(main::checkIsLogin);
        book(0);
        // With the map's area check turned off, the served-area refusal now comes from the server.
        TestApp.waitForDialog(main.getString(R.string.err_msg_book_req_area_not_bookable));

        TestApp.pickOnMap(main, R.id.ll_from, UNION_STATION);
        book(0);
        // A first booking from a served pickup succeeds and stays open.
        confirmAndTrack();
        main.findViewById(R.id.btn_new_booking).performClick();
        openBookingPage();
        TestApp.pickOnMap(main, R.id.ll_from, UNION_STATION);
        book(0);
        // With sameLocBookAllowed off, a second booking from the open booking's pickup is refused.
        TestApp.waitForDialog(main.getString(R.string.book_taxi_duplicated_PkAddress));
        TestApp.pickOnMap(main, R.id.ll_from, CITY_HALL);
        book(0);
        // A different pickup is refused too, since multiBookAllowed is off and a booking is still
        // open.
        TestApp.waitForDialog(main.getString(R.string.book_taxi_job_active));
    }

    @Test
    public void favouriteRouteSavedOnceReusedAndDeleted() throws Exception {
        startBooking();
        TestApp.pickOnMap(main, R.id.ll_from, UNION_STATION);
        TestApp.pickOnMap(main, R.id.ll_to, DODGER_STADIUM);
        book(2);
        assertNull(TestApp.dialogWith(main.getString(R.string.favorite_route_msg)));
        book(2);
        assertNotNull(TestApp.dialogWith(main.getString(R.string.favorite_route_msg))); // already a favourite
        // Going back shows the favourites list, where the route has a single button named after
        // its pickup.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        LinearLayout favourites = main.findViewById(R.id.ll_fav);
        assertEquals(1, favourites.getChildCount());
        assertEquals("Union Station", ((Button) favourites.getChildAt(0)).getText().toString());

        // Choosing the favourite fills both addresses on the booking page.
        favourites.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Union Station", text(R.id.btn_from_address));
        assertEquals("Dodger Stadium", text(R.id.btn_to_address));
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        LinearLayout shown = main.findViewById(R.id.ll_fav);
        // A long press offers a menu whose first entry deletes. The emptied list then shows a
        // single no_favourite button.
        shown.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Delete
        assertEquals(main.getString(R.string.no_favourite), ((Button) shown.getChildAt(0)).getText().toString());
    }

    @Test
    public void finishedTripIsRebookedFromTrackingTab() throws Exception {
        startBooking();
        TestApp.pickOnMap(main, R.id.ll_from, UNION_STATION);
        book(0);
        confirmAndTrack();
        DispatchServer.moveJob(bookedTrip().getTaxiRideID(), 5, 2, "42"); // the driver completes the trip
        main.findViewById(R.id.btn_new_booking).performClick();
        openBookingPage(); // a new draft with a taxi type, left for the tracking tab
        TestApp.waitFor(() -> main.getQureyServerInterval() < 180000); // the attributes have come
        main.findViewById(R.id.ll_taxi_type).performClick();
        shadowOf(latest(R.string.taxi_type)).clickOnItem(0);
        latest(R.string.taxi_type).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.btn_track_booking).performClick();
        ShadowLooper.idleMainLooper();
        // The first tracking action-bar button asks the server again, which moves the completed
        // trip into the finished list.
        actions(main.findViewById(R.id.track_taxi_actionbar)).getChildAt(0).performClick();
        LinearLayout finished = main.findViewById(R.id.ll_prev_booking);
        TestApp.waitFor(() -> finished.getChildCount() == 1);
        finished.getChildAt(0).performClick();
        latest(R.string.booking_info).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // book again
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.simple_fragment) instanceof BookTaxi);
        assertEquals("Union Station", text(R.id.btn_from_address));
        assertEquals(main.getString(R.string.standard), text(R.id.btn_taxi_type)); // the trip's type, not the draft's
        assertTrue(((RadioButton) main.findViewById(R.id.rdb_now)).isChecked());
    }

    /** Confirms the booking and waits while the tracking tab it switches to asks the server (its wait dialog shows). */
    private void confirmAndTrack() throws InterruptedException {
        TestApp.waitForDialog(main.getString(R.string.book_taxi_confirmation_asap)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The newest dialog is the tracking tab's wait dialog, and it closes once the server has
        // answered.
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A new user signs up and opens the booking page. */
    private void startBooking() throws Exception {
        ShadowGeocoder.setIsPresent(false);
        main = TestApp.signUp("Ann Lee", "2135550101");
        openBookingPage();
    }

    private void openBookingPage() {
        // Idling before and after the click lets the pending tab change run, then the booking
        // page's fragment transaction.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btn_book_taxi).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void setParam(String name, String value) {
        // putIfAbsent keeps the first earlier value, so setting the same parameter twice still
        // restores the value it had before the test.
        changedParams.putIfAbsent(name, DispatchServer.setParam(name, value));
    }

    private BookingMapActivity openMap(int row) {
        main.findViewById(row).performClick();
        // Kept so that save can hand the map's result back under this request.
        request = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BookingMapActivity.class, request).setup().get();
    }

    /** Waits until the map has placed and looked up the address (and found a pickup served), saves, and hands it back. */
    private void save(BookingMapActivity m) throws Exception {
        ViewGroup actions = actions(m.findViewById(R.id.book_map_actionbar));
        TextView address = m.findViewById(R.id.address);
        String loading = m.getString(R.string.loading_address_msg);
        // A refused pickup never gets action buttons, so calling save after one runs until
        // waitFor's 10 s timeout.
        TestApp.waitFor(() -> !map(m).getMarkers().isEmpty() && !address.getText().toString().equals(loading)
                && actions.getChildCount() > 0);
        actions.getChildAt(0).performClick();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private WheelTimePicker openPicker() {
        // The picker is whatever activity the last click on main started: the later-time radio
        // button or the time row.
        request = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WheelTimePicker.class, request).setup().get();
    }

    /** Presses Book and picks an entry of the booking menu: 0 book, 1 book and save, 2 save as favourite. */
    private void book(int entry) throws InterruptedException {
        main.findViewById(R.id.btn_book_now).performClick();
        // The menu may show late, so this waits until booking_option is the newest dialog before
        // choosing.
        shadowOf(latest(R.string.booking_option)).clickOnItem(entry);
        ShadowLooper.idleMainLooper();
    }

    private MBBooking bookedTrip() {
        // Rows of booking type 3 are the ones looked up. Exactly one must exist, so a caller may
        // have had only one booking accepted.
        List<MBBooking> booked = new MBBookingJobDBHandling(main.mDb).getBookingJobByBookingType(3);
        assertEquals(1, booked.size());
        return booked.get(0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(BookingMapActivity m) {
        return ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static ViewGroup actions(View actionBar) {
        return actionBar.findViewById(com.markupartist.android.widget.actionbar.R.id.actionbar_actions);
    }

    /** Waits for an alert dialog with this title to be the newest one shown. */
    private static AlertDialog latest(int title) throws InterruptedException {
        // A dialog without a title reads as "null" through String.valueOf and never matches.
        String t = RuntimeEnvironment.getApplication().getString(title);
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && t.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The phone's contacts as the host's contacts provider holds them: one person with a home address. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                people.addRow(new Object[]{"7", "Bob Stone"});
                return people;
            }
            MatrixCursor postal = new MatrixCursor(new String[]{StructuredPostal.TYPE, StructuredPostal.LABEL, StructuredPostal.FORMATTED_ADDRESS});
            // Only person 7, asked for postal items, gets a row; any other query gets the postal
            // columns with no rows. args must hold at least two entries.
            if ("7".equals(args[0]) && StructuredPostal.CONTENT_ITEM_TYPE.equals(args[1]))
                postal.addRow(new Object[]{StructuredPostal.TYPE_HOME, null, "200 North Spring Street, Los Angeles"});
            return postal;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so queries reach it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
