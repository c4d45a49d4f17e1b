/*
 * Shows the user's trips that were booked with a trip ID as two tappable lists, open trips and
 * previous trips, after matching the locally stored bookings against the dispatch server's
 * recall-jobs reply. A refresh can come from onResume, the action-bar button or a local broadcast.
 * It passes the isRefreshing guard in startGetTrackingInfo and runs GetTrackingInfoTask, whose
 * listener callbacks hand the server's job items to loadAndParseInfo. That method updates and
 * saves each booking's status, trims surplus previous records, and deletes and cancels local
 * bookings that match an unknown server trip by booking time. It then rebuilds the rows through
 * createFavouriteView and createButtonView, where each row opens a dialog whose actions depend on
 * the displayed status string. The database handlers are created lazily by initializeDatabase
 * inside the tasks, so rendering relies on a task having created them first.
 */
package digital.dispatch.mobilebookerv2.base.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solletor.dispatch.Soapv2.requests.CancelJobRequest;
import com.solletor.dispatch.Soapv2.requests.RecallJobsRequest;
import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.responses.CancelJobResponse;
import com.solletor.dispatch.Soapv2.responses.JobItem;
import com.solletor.dispatch.Soapv2.responses.RecallJobsResponse;
import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBAddress;
import com.solletor.dispatch.mbsqldatabasev2.MBAddressDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBBooking;
import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCard;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBRoute;
import com.solletor.dispatch.mbsqldatabasev2.MBRouteDBHandling;
import com.markupartist.android.widget.ActionBar;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;
import digital.dispatch.mobilebookerv2.base.MBConfig;
import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.SendDriverMsgTask;
import digital.dispatch.mobilebookerv2.base.UI.map.TrackingMapActivity;
import digital.dispatch.mobilebookerv2.base.UI.payment.AccountInfoActivity;
import digital.dispatch.mobilebookerv2.base.UI.payment.CreditCardInfoActivity;
import digital.dispatch.mobilebookerv2.base.UI.payment.PaymentActivity;
import digital.dispatch.mobilebookerv2.base.UserAccount;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Fragment behind the tracking page; it implements MainActivity.ifTrackingData and registers
 * itself as MainActivity.iTD in onCreate, which is how handlePaymentData can be reached after a
 * payment-method registration screen started from onPayment.
 */
public class TrackBooking extends Fragment implements MainActivity.ifTrackingData {

    private static String TAG = "TrackTaxi";

    private View fragmentView;
    private Activity mOwnerActivity;
    /**
     * Database handlers stay null until initializeDatabase runs inside a task; loadAndParseInfo,
     * checkPayable, createButtonView and the row dialogs dereference mBkDb, mRDb and mADb without
     * a null check, so they depend on a task having initialised them first.
     */
    private DatabaseHandler mDb = null;
    private MBBookingJobDBHandling mBkDb = null;
    private MBRouteDBHandling mRDb = null;
    private MBAddressDBHandling mADb = null;
    private MBCreditCardDBHandling mCCDb = null;
    /**
     * Set to true while a cancel-failure dialog from CancelJobTask is waiting for its OK button;
     * the error callbacks of GetTrackingInfoTask check it and skip their own alert, so the
     * follow-up refresh does not stack a second dialog on top.
     */
    private boolean isDialogVisible = false;
    /**
     * Single in-flight guard shared by both tasks: each onPreExecute sets it and each completion
     * or cancel path clears it, and startGetTrackingInfo and startCancelJob return at once while
     * it is true.
     */
    private boolean isRefreshing = false;
    /**
     * Recomputed on every onResume: false only when credit-card payment is disabled and the
     * account mode is ACC_NO_ACCOUNT at the same time; checkPayable requires it before any row can
     * get a pay button.
     */
    private boolean isPaymentEnable = true;
    /**
     * Anchored at both ends and applied to a lowercased status, so "Completed(3)" matches while
     * "completed(12)" (two digits) and "completed(3) late" (trailing text) do not.
     */
    private Pattern TaxiTrackCancelStrPattern = Pattern.compile("^completed\\(\\d\\)$");
    /**
     * Limit for the whole driver message including the prefix; onSendMsgToDriver subtracts the
     * prefix length from it, so a 30-character prefix leaves 120 characters for the typed text.
     */
    public static final int MAX_SEND_MSG_TEXT = 150;

    /**
     * Factory with no arguments; the fragment reads no arguments bundle, and all state is built in
     * the lifecycle methods.
     */
    public static TrackBooking newInstance() {
        TrackBooking fragment = new TrackBooking();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast assumes the hosting activity is MainActivity; storing this fragment as iTD lets
        // the activity call handlePaymentData on it.
        MainActivity mainAct = (MainActivity) getActivity();
        mainAct.iTD = this;

        // Register mHandleMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mHandleMessageReceiver, new IntentFilter(
                        CommonUtilities.gcmType.message.toString()));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mHandleMessageReceiver,
                new IntentFilter(CommonUtilities.gcmType.refreshTracking.toString()));
    }

    @Override
    public void onDetach() {
        // Unregister since the fragment is being detached.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mHandleMessageReceiver);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_track_booking, container, false);

        // Kept because loadAndParseInfo finds the open and previous LinearLayouts through this
        // view on every refresh, long after onCreateView returns.
        fragmentView = v;

        ActionBar actionBar = (ActionBar) v.findViewById(R.id.track_taxi_actionbar);
        // Clear button
        actionBar.removeAllActions();
        // Refresh button
        actionBar.addAction(new ActionBar.IntentAction(getActivity(), null, R.layout.btn_refresh, true, null),
                onActionBarRefreshClickListerner());
        // Set the title
        actionBar.setTitle(R.string.track_booking);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh starts on every resume, so returning from the map, payment or registration
        // screens shows current statuses; when a request is already running this call returns
        // without doing anything.
        startGetTrackingInfo();

        // Payment is only possible when at least one payment route exists, credit card or account;
        // with neither, checkPayable returns false for every row and no pay button is inflated.
        if (!MBConfig.ccPayEnable(getActivity()) && MBConfig.useAccountPassword(getActivity()) == MBDefinition.ACC_NO_ACCOUNT) {
            isPaymentEnable = false;
        } else {
            isPaymentEnable = true;
        }
    }

    private View.OnClickListener onActionBarRefreshClickListerner() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startGetTrackingInfo();
            }
        };
    }

    /**
     * Merges the server's job items into the stored bookings and rebuilds both lists. Each local
     * booking is looked up in jTemp by taxi ride ID; a match maps the server codes to a local
     * status and saves the booking, no match falls back to the stored status and flags the booking
     * unknown. The eight lists are parallel: index k of the address, status, trip-ID and car lists
     * of one side describe the same trip, which createFavouriteView relies on when it reads them
     * by position.
     */
    private void loadAndParseInfo(JobItem jTemp[]) {
        /*
        The parameter jTemp is the response received from the Tracking System,
        or null when only the local database is to be shown.
         */
        // A lookup table for all trip already found in jTemp
        Hashtable<String, String> matchedTRID = new Hashtable<String, String>();

        // Previous rows are built with emptyCarNumList, whose entries are all empty strings, so
        // previous trips are rendered without a car number.
        ArrayList<MBAddress> prevAddrList = new ArrayList<MBAddress>();
        ArrayList<String> prevStatusList = new ArrayList<String>();
        ArrayList<String> prevTRIDList = new ArrayList<String>();
        ArrayList<String> emptyCarNumList = new ArrayList<String>();
        ArrayList<MBAddress> openAddrList = new ArrayList<MBAddress>();
        ArrayList<String> openStatusList = new ArrayList<String>();
        ArrayList<String> openTRIDList = new ArrayList<String>();
        ArrayList<String> openCarNumList = new ArrayList<String>();

        LinearLayout llOpenBooking = (LinearLayout) fragmentView.findViewById(R.id.ll_open_booking);
        LinearLayout llPrevBooking = (LinearLayout) fragmentView.findViewById(R.id.ll_prev_booking);
        final Resources res = getActivity().getResources();

        // Only bookings stored as booked with a trip ID are reconciled; this same query is
        // repeated after pruning to get the candidates for the zombie check.
        List<MBBooking> bookingList = mBkDb.getBookingJobByBookingType(MBDefinition.MB_JOB_BOOKEDWITHTRIPID);

        if (jTemp != null) {
            // Outer loop per local booking, inner loop over the server items; the break after the
            // save stops at the first server item with the same ride ID.
            for (int i = 0; i < bookingList.size(); i++) {
                boolean isInResponse = false;
                for (int t = 0; t < jTemp.length; t++) {
                    // The server ID is parsed as an int to compare with the stored ride ID; a
                    // non-numeric ID throws NumberFormatException, which nothing in this method
                    // catches.
                    if (bookingList.get(i).getTaxiRideID() == Integer.parseInt(jTemp[t].taxi_ride_id)) {
                        isInResponse = true;
                        matchedTRID.put(jTemp[t].taxi_ride_id, jTemp[t].taxi_ride_id);

                        MBRoute route = mRDb.getRouteById(bookingList.get(i).getRouteLink());
                        MBAddress addr = mADb.getAddressById(route.getPickupAddrLink());

                        // An empty uniform code means the server gave no usable status, so the
                        // stored status decides open or previous, and open bookings are flagged
                        // unknown, which removes the Cancel button from their row dialogs.
                        if (jTemp[t].tripStatusUniformCode.equalsIgnoreCase("")) {
                            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                                Log.v(TAG, "tripStatusUniformCode is empty");
                            }
                            boolean isOpen = false;
                            switch (bookingList.get(i).getTripStatus()) {
                                case MBDefinition.MB_STATUS_BOOKED:
                                    openStatusList.add(res.getString(R.string.enum_job_status_booked));
                                    isOpen = true;
                                    break;
                                case MBDefinition.MB_STATUS_ACCEPTED:
                                    openStatusList.add(res.getString(R.string.enum_job_status_accepted));
                                    isOpen = true;
                                    break;
                                case MBDefinition.MB_STATUS_ARRIVED:
                                    openStatusList.add(res.getString(R.string.enum_job_status_arrived));
                                    isOpen = true;
                                    break;
                                case MBDefinition.MB_STATUS_IN_SERVICE:
                                    openStatusList.add(res.getString(R.string.enum_job_status_in_service));
                                    isOpen = true;
                                    break;
                                case MBDefinition.MB_STATUS_COMPLETED:
                                    prevStatusList.add(res.getString(R.string.enum_job_status_completed));
                                    isOpen = false;
                                    break;
                                case MBDefinition.MB_STATUS_CANCELLED:
                                    prevStatusList.add(res.getString(R.string.enum_job_status_cancelled));
                                    isOpen = false;
                                    break;
                            }
                            if (isOpen == false) {
                                prevAddrList.add(addr);
                                prevTRIDList.add(jTemp[t].taxi_ride_id);
                                emptyCarNumList.add("");
                            } else {
                                // A non-empty car number from the server replaces the stored one
                                // and is saved with the booking; otherwise the previously stored
                                // car number is shown, so a known car stays visible between
                                // refreshes.
                                if (!jTemp[t].dispatchedCar.equalsIgnoreCase("")) {
                                    bookingList.get(i).setDispatchedCar(jTemp[t].dispatchedCar);
                                    openCarNumList.add(jTemp[t].dispatchedCar);
                                } else {
                                    openCarNumList.add(bookingList.get(i).getDispatchedCar());
                                }
                                openAddrList.add(addr);
                                openTRIDList.add(jTemp[t].taxi_ride_id);
                                bookingList.get(i).setIsUnknown(1);
                            }
                        } else {
                            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                                Log.v(TAG, "tripUniformCdoe valid");
                            }
                            // A valid code clears the unknown flag, so the row dialogs offer
                            // Cancel again for open trips.
                            boolean isOpen = false;
                            bookingList.get(i).setIsUnknown(0);
                            switch (Integer.parseInt(jTemp[t].tripStatusUniformCode)) {
                                // A booking already cancelled locally stays a cancelled previous
                                // row even when the server still reports it booked; the break
                                // inside the if leaves the switch early. Otherwise the status is
                                // reset to booked and the car column stays empty because no car is
                                // assigned yet.
                                case MBDefinition.TRIP_STATUS_BOOKED:
                                case MBDefinition.TRIP_STATUS_DISPATCHING:
                                    if (bookingList.get(i).getTripStatus() == MBDefinition.MB_STATUS_CANCELLED) {
                                        prevStatusList.add(res.getString(R.string.enum_job_status_cancelled));
                                        prevAddrList.add(addr);
                                        prevTRIDList.add(jTemp[t].taxi_ride_id);
                                        emptyCarNumList.add("");
                                        break;
                                    }
                                    openStatusList.add(res.getString(R.string.enum_job_status_booked));
                                    openAddrList.add(addr);
                                    openTRIDList.add(jTemp[t].taxi_ride_id);
                                    openCarNumList.add("");
                                    bookingList.get(i).setTripStatus(MBDefinition.MB_STATUS_BOOKED);
                                    if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                                        Log.v(TAG, jTemp[t].taxi_ride_id + " : " + addr.getStreetName() + " ~ Booked * " + t);
                                    }
                                    break;
                                // Accepted and arrived follow the same rule: a locally cancelled
                                // booking wins over the server's state, otherwise the new status
                                // and any server car number are stored and the row goes to the
                                // open list.
                                case MBDefinition.TRIP_STATUS_ACCEPTED:
                                    if (bookingList.get(i).getTripStatus() != MBDefinition.MB_STATUS_CANCELLED) {
                                        bookingList.get(i).setTripStatus(MBDefinition.MB_STATUS_ACCEPTED);
                                        if (!jTemp[t].dispatchedCar.equalsIgnoreCase("")) {
                                            bookingList.get(i).setDispatchedCar(jTemp[t].dispatchedCar);
                                            openCarNumList.add(jTemp[t].dispatchedCar);
                                        } else {
                                            openCarNumList.add(bookingList.get(i).getDispatchedCar());
                                        }
                                        openStatusList.add(res.getString(R.string.enum_job_status_accepted));
                                        openAddrList.add(addr);
                                        openTRIDList.add(jTemp[t].taxi_ride_id);
                                        if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                                            Log.v(TAG, jTemp[t].taxi_ride_id + " : " + addr.getStreetName() + " ~ Accepted * " + t);
                                        }
                                    } else {
                                        prevStatusList.add(res.getString(R.string.enum_job_status_cancelled));
                                        prevAddrList.add(addr);
                                        prevTRIDList.add(jTemp[t].taxi_ride_id);
                                        emptyCarNumList.add("");
                                    }
                                    break;
                                case MBDefinition.TRIP_STATUS_ARRIVED:
                                    if (bookingList.get(i).getTripStatus() != MBDefinition.MB_STATUS_CANCELLED) {
                                        bookingList.get(i).setTripStatus(MBDefinition.MB_STATUS_ARRIVED);
                                        if (!jTemp[t].dispatchedCar.equalsIgnoreCase("")) {
                                            bookingList.get(i).setDispatchedCar(jTemp[t].dispatchedCar);
                                            openCarNumList.add(jTemp[t].dispatchedCar);
                                        } else {
                                            openCarNumList.add(bookingList.get(i).getDispatchedCar());
                                        }
                                        openStatusList.add(res.getString(R.string.enum_job_status_arrived));
                                        openAddrList.add(addr);
                                        openTRIDList.add(jTemp[t].taxi_ride_id);
                                        if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                                            Log.v(TAG, jTemp[t].taxi_ride_id + " : " + addr.getStreetName() + " ~ Arrived * " + t);
                                        }
                                    } else {
                                        prevStatusList.add(res.getString(R.string.enum_job_status_cancelled));
                                        prevAddrList.add(addr);
                                        prevTRIDList.add(jTemp[t].taxi_ride_id);
                                        emptyCarNumList.add("");
                                    }
                                    break;
                                // The completed code is refined by the detail code. In-service
                                // detail stays open; complete detail is previous only when
                                // jobEndDateTime is present and is otherwise kept open as in
                                // service; cancel, no-show and force-complete all become
                                // cancelled; the ignore code defers to the stored status.
                                // isStillOpen and isIgnore then steer the shared tail below.
                                case MBDefinition.TRIP_STATUS_COMPLETE:
                                    boolean isStillOpen = false;
                                    boolean isIgnore = false;
                                    if (bookingList.get(i).getTripStatus() == MBDefinition.MB_STATUS_CANCELLED) {
                                        prevStatusList.add(res.getString(R.string.enum_job_status_cancelled));
                                        if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                                            Log.v(TAG, jTemp[t].taxi_ride_id + " : " + addr.getStreetName() + " ~ cancelled * " + t);
                                        }
                                    } else {
                                        // The detail code is parsed only for bookings not
                                        // cancelled locally; an empty or non-numeric detail code
                                        // throws here.
                                        switch (Integer.parseInt(jTemp[t].detailTripStatusUniformCode)) {
                                            case MBDefinition.DETAIL_STATUS_IN_SERVICE:
                                                openStatusList.add(res.getString(R.string.enum_job_status_in_service));
                                                bookingList.get(i).setTripStatus(MBDefinition.MB_STATUS_IN_SERVICE);
                                                isStillOpen = true;
                                                break;
                                            case MBDefinition.DETAIL_STATUS_COMPLETE:
                                                if (!TextUtils.isEmpty(jTemp[t].jobEndDateTime)) {
                                                    prevStatusList.add(res.getString(R.string.enum_job_status_completed));
                                                    bookingList.get(i).setTripStatus(MBDefinition.MB_STATUS_COMPLETED);
                                                    // The end time is stored in the server's "yyyy-MM-dd
                                                    // HH:mm:ss" text form; checkPayable parses it with
                                                    // that pattern to compute the payment deadline.
                                                    bookingList.get(i).setTripCompletionTime(jTemp[t].jobEndDateTime);
                                                } else {
                                                    openStatusList.add(res.getString(R.string.enum_job_status_in_service));
                                                    bookingList.get(i).setTripStatus(MBDefinition.MB_STATUS_IN_SERVICE);
                                                    isStillOpen = true;
                                                }
                                                break;
                                            case MBDefinition.DETAIL_STATUS_CANCEL:
                                                prevStatusList.add(res.getString(R.string.enum_job_status_cancelled));
                                                bookingList.get(i).setTripStatus(MBDefinition.MB_STATUS_CANCELLED);
                                                break;
                                            case MBDefinition.DETAIL_STATUS_NO_SHOW:
                                            case MBDefinition.DETAIL_STATUS_FORCE_COMPLETE:
                                                prevStatusList.add(res.getString(R.string.enum_job_status_cancelled));
                                                bookingList.get(i).setTripStatus(MBDefinition.MB_STATUS_CANCELLED);
                                                break;
                                            // getDatabaseJob already appends the address, trip ID
                                            // and status, so isIgnore keeps the shared tail below
                                            // from appending them a second time; only the empty
                                            // car entry is added here for a previous row.
                                            case MBDefinition.DETAIL_OTHER_IGNORE:
                                                isIgnore = true;
                                                isOpen = getDatabaseJob(bookingList, openAddrList, openTRIDList, openStatusList, openCarNumList, prevAddrList, prevTRIDList, prevStatusList, i, false);
                                                if (!isOpen) {
                                                    emptyCarNumList.add("");
                                                }
                                                break;
                                        }
                                    }
                                    // Shared tail for the completed code: appends the address and
                                    // ID to the side chosen above, and for open rows takes the
                                    // server car number when present, as in the accepted case.
                                    if (!isIgnore) {
                                        if (!isStillOpen) {
                                            prevAddrList.add(addr);
                                            prevTRIDList.add(jTemp[t].taxi_ride_id);
                                            emptyCarNumList.add("");
                                        } else {
                                            openAddrList.add(addr);
                                            openTRIDList.add(jTemp[t].taxi_ride_id);
                                            if (!jTemp[t].dispatchedCar.equalsIgnoreCase("")) {
                                                bookingList.get(i).setDispatchedCar(jTemp[t].dispatchedCar);
                                                openCarNumList.add(jTemp[t].dispatchedCar);
                                            } else {
                                                openCarNumList.add(bookingList.get(i).getDispatchedCar());
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    // Any other status code leaves the booking as it is stored.
                                    isOpen = getDatabaseJob(bookingList, openAddrList, openTRIDList, openStatusList, openCarNumList, prevAddrList, prevTRIDList, prevStatusList, i, false);
                                    // getDatabaseJob appends car numbers only for open rows, so
                                    // the caller adds the empty entry for previous rows.
                                    if (!isOpen) {
                                        emptyCarNumList.add("");
                                    }
                                    break;
                            }
                        }
                        // Saves every change made for the matched booking (status, car number,
                        // unknown flag, completion time) before moving to the next local booking.
                        mBkDb.updateBookingJob(bookingList.get(i));
                        break;
                    }
                }

                // A stored booking that the server did not mention is rendered from its stored
                // status and, through the true flag, marked unknown and saved.
                if (!isInResponse) {
                    boolean isOpen = getDatabaseJob(bookingList, openAddrList, openTRIDList, openStatusList, openCarNumList, prevAddrList, prevTRIDList, prevStatusList, i, true);
                    if (!isOpen) {
                        emptyCarNumList.add("");
                    }
                }
            }
        } else {
            // Without a server reply only stored data is shown; the false flag means no unknown
            // flag is written and nothing is saved. Every appended car entry is empty, so its
            // length only has to cover the previous list.
            for (int i = 0; i < bookingList.size(); i++) {
                getDatabaseJob(bookingList, openAddrList, openTRIDList, openStatusList, openCarNumList, prevAddrList, prevTRIDList, prevStatusList, i, false);
                emptyCarNumList.add("");
            }
        }
        // Debug dump of both lists, written only when the enable_log resource is 1.
        if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
            Log.v(TAG, "prev list start");
        }
        for (int i = 0; i < prevStatusList.size(); i++) {
            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                Log.v(TAG, "prev stat: " + prevStatusList.get(i) + " -- trID: " + prevTRIDList.get(i).toString());
            }
        }
        if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
            Log.v(TAG, "open list start");
        }
        for (int i = 0; i < openStatusList.size(); i++) {
            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                Log.v(TAG, "open stat: " + openStatusList.get(i) + " -- trID: " + openTRIDList.get(i).toString());
            }
        }

        // check if the records for prevBooking is fewer than max allowed.. otherwise delete the extra ones
        int maxTrackSize = Integer.parseInt(getActivity().getResources().getString(
                R.string.max_track_booking_item));
        if (prevTRIDList.size() > maxTrackSize) {
            for (int i = prevTRIDList.size() - 1; i >= maxTrackSize; i--) {
                if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                    Log.v(TAG, "delete extra old booking: trip id - " + prevTRIDList.get(i).toString());
                }
                mBkDb.deleteBookingJobByTripId(Integer.parseInt(prevTRIDList.get(i)));
                // and the deleted record of prev list
                prevTRIDList.remove(i);
                prevAddrList.remove(i);
                prevStatusList.remove(i);
            }
        }


        List<MBBooking> bookedList;
        // Re-read after pruning so bookings deleted above cannot be chosen as zombie matches.
        bookedList = mBkDb.getBookingJobByBookingType(MBDefinition.MB_JOB_BOOKEDWITHTRIPID);

        // check if there is zombie task exist:
        if (jTemp != null) {
            for (int i = 0; i < jTemp.length; i++) {
                if (matchedTRID.containsKey(jTemp[i].taxi_ride_id) == false) {
                    // the trip is not found in any active local task
                    int tStatCode = 2; // set initial value as booked status
                    int dStatCode = 5;

                    // An empty trip code is handled like the booked default; the detail code is
                    // read only when the trip code equals TRIP_STATUS_COMPLETE.
                    if (jTemp[i].tripStatusUniformCode.equalsIgnoreCase("")) {
                        tStatCode = 2;
                    } else {
                        tStatCode = Integer.parseInt(jTemp[i].tripStatusUniformCode);
                        if (tStatCode == MBDefinition.TRIP_STATUS_COMPLETE) {
                            dStatCode = Integer.parseInt(jTemp[i].detailTripStatusUniformCode);
                        }
                    }
                    // The window is the server's booking time plus or minus
                    // time_range_check_zombie_booking minutes, inclusive at both ends: with a
                    // 5-minute range and a 10:00 booking, creation times from 9:55 to 10:05
                    // qualify.
                    SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date bookedTime = form.parse(jTemp[i].bookingDateTime);
                        int timeCap = Integer.parseInt(getActivity().getResources().getString(R.string.time_range_check_zombie_booking));
                        Calendar earlyTimeCap = Calendar.getInstance();
                        Calendar lateTimeCap = Calendar.getInstance();
                        earlyTimeCap.setTime(bookedTime);
                        lateTimeCap.setTime(bookedTime);
                        earlyTimeCap.add(Calendar.MINUTE, -timeCap);
                        lateTimeCap.add(Calendar.MINUTE, timeCap);

                        // skip status code 0 and in-service trips past detail status 1
                        int minDStatCodeToCancel = 1;
                        // Worked case: a trip code of 5 with a detail code of 1 still qualifies
                        // for cancelling, while a detail code of 2 or more skips this server trip
                        // entirely.
                        if (tStatCode != 0 && !(tStatCode == 5 && dStatCode > minDStatCodeToCancel)) {
                            for (int t = 0; t < bookedList.size(); t++) {
                                Calendar dataBaseBookedTime = Calendar.getInstance();
                                // The stored creation time is epoch milliseconds in text form; an
                                // empty or non-numeric value throws, and the catch below abandons
                                // this server trip.
                                dataBaseBookedTime.setTimeInMillis(Long.parseLong(bookedList.get(t).getTripCreationTime()));
                                // The first local booking created inside the window is deleted
                                // and the server trip cancelled without a dialog; the break limits
                                // this to one deletion per server trip.
                                if (!dataBaseBookedTime.after(lateTimeCap) && !dataBaseBookedTime.before(earlyTimeCap)) {
                                    if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                                        Log.v(TAG, "delete zombie task");
                                    }
                                    // The local record is deleted before the cancel is sent, and
                                    // the true flag runs the cancel without progress dialog,
                                    // result dialog or follow-up refresh.
                                    mBkDb.deleteBookingJobById(bookedList.get(t).getId());
                                    startCancelJob(jTemp[i].taxi_ride_id, true);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                            Log.v(TAG, e.toString());
                        }
                    }
                }
            }
        }

        // Open rows pass their real car numbers; previous rows pass the all-empty list, so they
        // never show a car number or the car-number layouts.
        createFavouriteView(openAddrList.size(), llOpenBooking, openAddrList, openStatusList, openTRIDList, openCarNumList);
        createFavouriteView(prevAddrList.size(), llPrevBooking, prevAddrList, prevStatusList, prevTRIDList, emptyCarNumList);
    }

    /**
     * Builds one row per trip and picks the background shape by position: one trip is single, two
     * are top and bottom, and n of three or more are top, n-2 middle and bottom. For four trips
     * the loop draws indexes 1 and 2 as middle and leaves i at 3 for the bottom row. All four
     * lists are read by the same index.
     */
    private void createFavouriteView(int numOfFav, LinearLayout ll, ArrayList<MBAddress> addrList, ArrayList<String> statusList, ArrayList<String> ids, ArrayList<String> carNumList) {
        // Clearing first means each refresh replaces the rows instead of appending to those from
        // the previous render.
        ll.removeAllViews();
        if (numOfFav > 0) {
            if (numOfFav == 1) {
                createButtonView(position.single, ll, ids.get(0), addrList.get(0), statusList.get(0), carNumList.get(0));
            } else if (numOfFav == 2) {
                createButtonView(position.top, ll, ids.get(0), addrList.get(0), statusList.get(0), carNumList.get(0));
                createButtonView(position.bottom, ll, ids.get(1), addrList.get(1), statusList.get(1), carNumList.get(1));
            } else {
                int i = 0;
                createButtonView(position.top, ll, ids.get(i), addrList.get(i), statusList.get(i), carNumList.get(i));
                for (i = 1; i < addrList.size() - 1; i++) {
                    createButtonView(position.middle, ll, ids.get(i), addrList.get(i), statusList.get(i), carNumList.get(i));
                }
                createButtonView(position.bottom, ll, ids.get(i), addrList.get(i), statusList.get(i), carNumList.get(i));
            }
        }
    }

    /**
     * Decides whether a row gets a pay button. A paid amount must be stored or pass-pay enabled;
     * payment must be possible at all; multi-pay (only honoured when pass-pay is on) or a
     * never-paid booking is required. Then arrived and in-service trips are payable, and completed
     * ones only until completion time plus paymentTimeOut minutes. Status is compared with the
     * localized strings produced by loadAndParseInfo, so those strings are the contract between
     * the two methods.
     */
    private boolean checkPayable(String status, String id) {
        boolean result = false;
        // The booking is fetched again by trip ID and dereferenced directly, so a row must
        // correspond to a stored booking.
        MBBooking booking = mBkDb.getBookingJobByTripID(Integer.parseInt(id));
        if (!TextUtils.isEmpty(booking.getPaidAmount()) || MBConfig.passPayEnabled(getActivity())) {
            boolean multipay_enable = !MBConfig.passPayEnabled(getActivity()) ? false : MBConfig.multiPayAllow(getActivity());
            if (isPaymentEnable && (multipay_enable || booking.getAlready_paid() == 0)) {
                Resources res = getActivity().getResources();
                if (status.equalsIgnoreCase(res.getString(R.string.enum_job_status_in_service)) || status.equalsIgnoreCase(res.getString(R.string.enum_job_status_arrived))) {
                    result = true;
                } else if (status.equalsIgnoreCase(res.getString(R.string.enum_job_status_completed)) && !booking.getTripCompletionTime().equalsIgnoreCase("")) {
                    Calendar now = Calendar.getInstance();
                    Calendar paymentDeadline = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // Worked example: completed at 10:00 with a 30-minute timeout gives a
                        // deadline of 10:30; the row is payable only while that deadline is after
                        // the current time.
                        paymentDeadline.setTime(sdf.parse(booking.getTripCompletionTime()));
                        paymentDeadline.add(Calendar.MINUTE, MBConfig.paymentTimeOut(getActivity()));
                    } catch (Exception e) {
                        if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                            Log.e(TAG, "error parsing End Time for Trid: " + id +
                                    "\n End Time: " + booking.getTripCompletionTime() +
                                    "\nException: " + e.toString());
                        }
                        // An unparsable completion time makes the row unpayable instead of failing
                        // the render.
                        return result;
                    }
                    if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                        Log.e(TAG, "compeletion time: " + booking.getTripCompletionTime());
                        Log.e(TAG, "paymentDeadline: " + paymentDeadline.getTime().toString());
                        Log.e(TAG, "now: " + now.getTime().toString());
                        Log.e(TAG, "payment timeout: " + MBConfig.paymentTimeOut(getActivity()));
                    }
                    if (paymentDeadline.after(now)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Inflates and wires one row. The layout is one of six, chosen by whether the trip is payable,
     * whether a car number is known and whether the status is accepted; the pay button exists only
     * in the payment layouts. The click listener is chosen by status string and shows a detail
     * dialog whose buttons run the on-action methods with this row's trip ID.
     */
    private void createButtonView(position pos, LinearLayout ll, final String id, final MBAddress address, final String status, String carNum) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout rlButton;
        Button payButton = null;

        // check if the item is payable
        Boolean payable = checkPayable(status, id);
        // Payable rows ignore the accepted check, so the layouts with an icon are used only for
        // unpayable accepted trips.
        if (payable) {
            if (carNum.equalsIgnoreCase("")) {
                rlButton = (LinearLayout) inflater.inflate(R.layout.layout_track_row_with_payment, null);
            } else {
                rlButton = (LinearLayout) inflater.inflate(R.layout.layout_track_car_num_row_with_payment, null);
            }
            payButton = (Button) rlButton.findViewById(R.id.pay);
        } else {
            if (carNum.equalsIgnoreCase("")) {
                // no car number to show
                if (status.equalsIgnoreCase(getActivity().getResources().getString(R.string.enum_job_status_accepted))) {
                    rlButton = (LinearLayout) inflater.inflate(R.layout.layout_track_row_with_icon, null);
                } else {
                    rlButton = (LinearLayout) inflater.inflate(R.layout.layout_track_row, null);
                }
            } else {
                // car number is shown
                if (status.equalsIgnoreCase(getActivity().getResources().getString(R.string.enum_job_status_accepted))) {
                    rlButton = (LinearLayout) inflater.inflate(R.layout.layout_track_car_num_row_with_icon, null);
                } else {
                    rlButton = (LinearLayout) inflater.inflate(R.layout.layout_track_car_num_row, null);
                }
            }
        }

        switch (pos) {
            case single:
                rlButton.setBackgroundResource(R.layout.selector_table_bg_single);
                break;
            case top:
                rlButton.setBackgroundResource(R.layout.selector_table_bg_top);
                break;
            case middle:
                rlButton.setBackgroundResource(R.layout.selector_table_bg_mid);
                break;
            case bottom:
                rlButton.setBackgroundResource(R.layout.selector_table_bg_bot);
                break;
            default:
                rlButton.setBackgroundResource(R.layout.selector_table_bg_single);
                break;
        }
        TextView txvAddr = (TextView) rlButton.findViewById(R.id.address);
        TextView txvStatus = (TextView) rlButton.findViewById(R.id.status);

        // The car-number view is looked up only when a car number is present, which is also the
        // only case that inflates a car-number layout.
        if (!carNum.equalsIgnoreCase("")) {
            TextView txvCarNum = (TextView) rlButton.findViewById(R.id.carNum);
            txvCarNum.setText(getActivity().getResources().getString(R.string.car_number) + carNum);
        }

        txvAddr.setText(parseAddress(address));
        txvStatus.setText(status);

        ll.addView(rlButton);

        // Read once while building the row for the pickup time and car number; the dialogs re-read
        // the booking when clicked so the unknown flag reflects the latest save.
        final MBBooking selectedJob = mBkDb.getBookingJobByTripID(Integer.parseInt(id));

        DialogInterface.OnClickListener cancelBookingListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                onCancelBooking(id);
            }
        };
        DialogInterface.OnClickListener removeRecordListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                onRemoveRecord(id);
            }
        };
        DialogInterface.OnClickListener newBookingListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                onNewBooking(id);
            }
        };
        DialogInterface.OnClickListener trackBookingListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                onTrackBooking(id);
            }
        };
        DialogInterface.OnClickListener msgToDriverListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                onSendMsgToDriver(id);
            }
        };
        View.OnClickListener paymentListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onPayment(id);
            }
        };
        if (payButton != null) {
            payButton.setOnClickListener(paymentListener);
        }

        // Pickup time is stored as epoch milliseconds in text form and shown as year-month-day
        // with 12-hour time; a null value means an immediate booking and shows the localized "now"
        // label.
        String pickupTime;
        if (selectedJob.getPickupTime() != null) {
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd h:mm a"); // a is either "AM" or "PM"
            Date d1 = new Date(Long.parseLong(selectedJob.getPickupTime()));
            pickupTime = sdformat.format(d1);
        } else {
            pickupTime = getActivity().getResources().getString(R.string.booking_info_now);
        }
        final Resources res = getActivity().getResources();
        final String tmpTime = pickupTime;
        // HTML header shared by the completed and cancelled dialogs: trip ID, plus a car-number
        // line when the stored booking has one.
        String tempPreviousBookingMsg;
        if (!selectedJob.getDispatchedCar().equalsIgnoreCase("")) {
            tempPreviousBookingMsg = "<b>" + res.getString(R.string.booking_info_trid) + "</b> " + id + "<br><b>" +
                    res.getString(R.string.booking_info_car_num) + "</b> " + selectedJob.getDispatchedCar() + "<br>";
        } else {
            tempPreviousBookingMsg = "<b>" + res.getString(R.string.booking_info_trid) + "</b> " + id + "<br>";
        }
        View.OnClickListener tempLis;
        // Booked trips show pickup details and offer Cancel only when the booking still exists and
        // is not flagged unknown.
        if (status.equalsIgnoreCase(res.getString(R.string.enum_job_status_booked))) {

            tempLis = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    Spanned tmpString = Html.fromHtml("<b>" + res.getString(R.string.booking_info_pickup_time) + "</b> " + tmpTime +
                            "<br><b>" + res.getString(R.string.booking_info_trid) + "</b> " + id + "<br><b>" +
                            res.getString(R.string.booking_info_pickup_addr) + "</b><br>" +
                            parseAddress(address));
                    MBBooking booking = mBkDb.getBookingJobByTripID(Integer.parseInt(id));
                    if (booking != null && booking.getIsUnknown() != 1) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.booking_info)
                                .setMessage(tmpString)
                                .setNeutralButton(R.string.positive_button, null)
                                .setNegativeButton(R.string.enum_job_action_cancel, cancelBookingListener)
                                .show();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.booking_info)
                                .setMessage(tmpString)
                                .setNeutralButton(R.string.positive_button, null)
                                .show();
                    }
                }
            };
        } else if (status.equalsIgnoreCase(res.getString(R.string.enum_job_status_completed))) {
            tempLis = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    String completedMsg = tempPreviousBookingMsg + res.getString(R.string.booking_info_completed);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.booking_info)
                            .setMessage(Html.fromHtml(completedMsg))
                            .setNegativeButton(R.string.enum_job_action_remove_record, removeRecordListener)
                            .setPositiveButton(R.string.enum_job_action_new, newBookingListener);
                    builder.create().show();

                }
            };
        } else if (status.equalsIgnoreCase(res.getString(R.string.enum_job_status_cancelled))) {
            tempLis = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String cancelledMsg = tempPreviousBookingMsg + res.getString(R.string.booking_info_cancelled);
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.booking_info)
                            .setMessage(Html.fromHtml(cancelledMsg))
                            .setNegativeButton(R.string.enum_job_action_remove_record, removeRecordListener)
                            .setPositiveButton(R.string.enum_job_action_new, newBookingListener)
                            .show();
                }
            };
        } else if (status.equalsIgnoreCase(res.getString(R.string.enum_job_status_in_service))) {
            tempLis = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Spanned tmpString = Html.fromHtml("<b>" + res.getString(R.string.booking_info_pickup_time) + "</b> " + tmpTime +
                            "<br><b>" + res.getString(R.string.booking_info_trid) + "</b> " + id + "<br><b>" +
                            res.getString(R.string.booking_info_pickup_addr) + "</b><br>" +
                            parseAddress(address));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.booking_info)
                            .setMessage(tmpString)
                            .setPositiveButton(R.string.enum_job_action_track, trackBookingListener);
                    builder.create().show();
                }
            };
        } else if (status.equalsIgnoreCase(res.getString(R.string.enum_job_status_arrived))) {
            tempLis = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Spanned tmpString = Html.fromHtml("<b>" + res.getString(R.string.booking_info_pickup_time) + "</b> " + tmpTime +
                            "<br><b>" + res.getString(R.string.booking_info_trid) + "</b> " + id + "<br><b>" +
                            res.getString(R.string.booking_info_pickup_addr) + "</b><br>" +
                            parseAddress(address));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    MBBooking booking = mBkDb.getBookingJobByTripID(Integer.parseInt(id));
                    if (MBConfig.sendMsgToDriver(getActivity())) {
                        if (booking.getIsUnknown() == 1) {
                            builder.setTitle(R.string.booking_info)
                                    .setMessage(tmpString)
                                    .setPositiveButton(R.string.enum_job_action_track, trackBookingListener)
                                    .setNeutralButton(R.string.enum_job_action_msg_driver, msgToDriverListener);
                        } else {
                            builder.setTitle(R.string.booking_info)
                                    .setMessage(tmpString)
                                    .setNegativeButton(R.string.enum_job_action_cancel, cancelBookingListener)
                                    .setPositiveButton(R.string.enum_job_action_track, trackBookingListener)
                                    .setNeutralButton(R.string.enum_job_action_msg_driver, msgToDriverListener);
                        }
                    } else {
                        if (booking.getIsUnknown() == 1) {
                            builder.setTitle(R.string.booking_info)
                                    .setMessage(tmpString)
                                    .setPositiveButton(R.string.enum_job_action_track, trackBookingListener);
                        } else {
                            builder.setTitle(R.string.booking_info)
                                    .setMessage(tmpString)
                                    .setNegativeButton(R.string.enum_job_action_cancel, cancelBookingListener)
                                    .setPositiveButton(R.string.enum_job_action_track, trackBookingListener);
                        }
                    }
                    builder.create().show();
                }


            };
        } else {
            tempLis = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Spanned tmpString = Html.fromHtml("<b>" + res.getString(R.string.booking_info_pickup_time) + "</b> " + tmpTime +
                            "<br><b>" + res.getString(R.string.booking_info_trid) + "</b> " + id + "<br><b>" +
                            res.getString(R.string.booking_info_pickup_addr) + "</b><br>" +
                            parseAddress(address));
                    AlertDialog.Builder builder;
                    MBBooking booking = mBkDb.getBookingJobByTripID(Integer.parseInt(id));
                    if (booking.getIsUnknown() == 1) {
                        builder = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.booking_info)
                                .setMessage(tmpString)
                                .setPositiveButton(R.string.enum_job_action_track, trackBookingListener);
                    } else {
                        builder = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.booking_info)
                                .setMessage(tmpString)
                                .setNegativeButton(R.string.enum_job_action_cancel, cancelBookingListener)
                                .setPositiveButton(R.string.enum_job_action_track, trackBookingListener);

                    }
                    if (MBConfig.sendMsgToDriver(getActivity())) {
                        builder.setNeutralButton(R.string.enum_job_action_msg_driver, msgToDriverListener);
                    }
                    builder.create().show();
                }
            };
        }
        rlButton.setOnClickListener(tempLis);
    }

    private void onCancelBooking(final String id) {
        // The confirmation cannot be dismissed by back or outside taps; Yes sends the cancel as a
        // non-zombie, so the user sees a progress dialog, a result dialog and then a refresh.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cancel_job)
                .setMessage(R.string.track_confirm_cancel)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel_no, null)
                .setPositiveButton(R.string.cancel_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.v(TAG, "Start calcelJob not zombie");
                                startCancelJob(id, false);
                            }
                        })
                .show();
    }

    private void onRemoveRecord(String id) {
        // After deleting the record the task is executed directly instead of through
        // startGetTrackingInfo, so neither the connectivity check nor the isRefreshing check
        // applies to this refresh.
        mBkDb.deleteBookingJobByTripId(Integer.parseInt(id));
        new GetTrackingInfoTask().execute();
    }

    private void onNewBooking(String id) {
        // The trip ID text is parsed as an int and handed to goToBooking, which switches
        // MainActivity to a booking based on this trip.
        goToBooking(Integer.parseInt(id));
    }

    private void onTrackBooking(String id) {
        // The map screen receives the trip ID as a string extra under "trID", the same key
        // PaymentActivity receives.
        Intent i = new Intent(getActivity(), TrackingMapActivity.class);
        i.putExtra("trID", id);
        getActivity().startActivity(i);
    }

    /**
     * The message is "prefix user-name : text" and the input field is capped so prefix plus text
     * fit MAX_SEND_MSG_TEXT. Whitespace-only input is rejected with an error dialog. Every entry
     * of SPECIAL_CHAR_TO_REMOVE is stripped from the whole message, prefix included, after
     * concatenation, so the sent text may be shorter than typed.
     */
    private void onSendMsgToDriver(final String id) {
        final String msgPrefix;
        msgPrefix = getResources().getString(R.string.send_msg_prefix) + " " + UserAccount.userName(getActivity()) + " : ";
        EditText input = new EditText(getActivity());
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_SEND_MSG_TEXT - msgPrefix.length())});
        final AlertDialog sendMsgDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.enum_job_action_msg_driver)
                .setMessage(R.string.track_msg_to_driver)
                .setView(input)
                .setNegativeButton(R.string.negative_button, null)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (input.getText().toString().trim().equalsIgnoreCase("")) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.err)
                                    .setMessage(R.string.err_msg_send_msg_driver_blank)
                                    .setPositiveButton(R.string.positive_button, null)
                                    .show();
                        } else {
                            String msg = msgPrefix + input.getText().toString();
                            for (int i = 0; i < MBDefinition.SPECIAL_CHAR_TO_REMOVE.length; i++)
                                msg = msg.replace(MBDefinition.SPECIAL_CHAR_TO_REMOVE[i], "");
                            new SendDriverMsgTask(id, msg, getActivity()).execute();
                            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                                Log.e(TAG, "msg to driver: " + msg);
                            }
                        }
                    }
                })
                .create();
        // The soft keyboard is forced visible when the dialog opens so the user can type at once.
        sendMsgDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        sendMsgDialog.show();
    }

    /**
     * With a payment method on file the payment screen opens directly. Otherwise a dialog offers
     * credit-card registration when card payment is enabled and account setup when an account mode
     * is configured; both start their screen for a result with a PAYMENTBDL bundle carrying the
     * trip ID under PAYMENTTRID, the keys handlePaymentData reads.
     */
    private void onPayment(String id) {
        if (checkPaymentRegistered()) {
            Intent i = new Intent(getActivity(), PaymentActivity.class);
            i.putExtra("trID", id);
            getActivity().startActivity(i);
        } else {
            AlertDialog.Builder qBuilder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.payment_not_setup)
                    .setMessage(R.string.track_payment_method_registration);
            if (MBConfig.ccPayEnable(getActivity())) {
                qBuilder.setNeutralButton(R.string.payment_cc_registration,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent ccInfoIntent = new Intent(getActivity(), CreditCardInfoActivity.class);
                                Bundle ccBundle = new Bundle();
                                ccBundle.putString("PAYMENTTRID", id);
                                ccInfoIntent.putExtra("PAYMENTBDL", ccBundle);
                                getActivity().startActivityForResult(ccInfoIntent, MBDefinition.PAYMENT_REQUEST);
                            }
                        });
            }
            if (MBConfig.useAccountPassword(getActivity()) != MBDefinition.ACC_NO_ACCOUNT) {
                qBuilder.setPositiveButton(R.string.payment_account_set_up,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent accountInfoIntent = new Intent(getActivity(), AccountInfoActivity.class);
                                Bundle accountBundle = new Bundle();
                                accountBundle.putString("PAYMENTTRID", id);
                                accountInfoIntent.putExtra("PAYMENTBDL", accountBundle);
                                getActivity().startActivityForResult(accountInfoIntent, MBDefinition.PAYMENT_REQUEST);
                            }
                        });
            }
            qBuilder.create().show();
        }
    }

    /**
     * Renders one stored booking without server data and returns whether it went to the open list.
     * The six stored statuses map to booked, accepted, arrived and in-service (open) or completed
     * and cancelled (previous). Open rows get address, trip ID and stored car number; previous
     * rows get only address and trip ID, so callers append the empty car entry. With notInResponse
     * the booking is also flagged unknown and saved.
     */
    private boolean getDatabaseJob(List<MBBooking> bookingList, ArrayList<MBAddress> openAddrList,
                                   ArrayList<String> openTRIDList, ArrayList<String> openStatusList,
                                   ArrayList<String> openCarNumList, ArrayList<MBAddress> prevAddrList,
                                   ArrayList<String> prevTRIDList, ArrayList<String> prevStatusList,
                                   int i, boolean notInResponse) {

        MBRoute route = mRDb.getRouteById(bookingList.get(i).getRouteLink());
        MBAddress addr = mADb.getAddressById(route.getPickupAddrLink());
        boolean isOpen = true;
        final Resources res = getActivity().getResources();
        Calendar bookingTime = Calendar.getInstance();
        switch (bookingList.get(i).getTripStatus()) {
            case MBDefinition.MB_STATUS_BOOKED:
                openStatusList.add(res.getString(R.string.enum_job_status_booked));
                break;
            case MBDefinition.MB_STATUS_ACCEPTED:
                openStatusList.add(res.getString(R.string.enum_job_status_accepted));
                break;
            case MBDefinition.MB_STATUS_ARRIVED:
                openStatusList.add(res.getString(R.string.enum_job_status_arrived));
                break;
            case MBDefinition.MB_STATUS_IN_SERVICE:
                openStatusList.add(res.getString(R.string.enum_job_status_in_service));
                break;
            case MBDefinition.MB_STATUS_COMPLETED:
                prevStatusList.add(res.getString(R.string.enum_job_status_completed));
                isOpen = false;
                break;
            case MBDefinition.MB_STATUS_CANCELLED:
                prevStatusList.add(res.getString(R.string.enum_job_status_cancelled));
                isOpen = false;
                break;
        }
        if (bookingList.get(i).getPickupTime() != null) {
            bookingTime.setTimeInMillis(Long.parseLong(bookingList.get(i).getPickupTime()));
        } else if (bookingList.get(i).getTripCreationTime() != null && !bookingList.get(i).getTripCreationTime().equalsIgnoreCase("")) {
            bookingTime.setTimeInMillis(Long.parseLong(bookingList.get(i).getTripCreationTime()));
        }

        // check if it exceed the time allowance
        Calendar tripRSVDate = Calendar.getInstance();
        long tripRSVTimeAllowance = Long.parseLong(getResources().getString(R.string.not_in_recall_cancel_time));
        tripRSVDate.setTimeInMillis(System.currentTimeMillis() - tripRSVTimeAllowance);

        // Flagging unknown hides the Cancel button in the row dialogs, since the server did not
        // confirm the trip's state.
        if (notInResponse) {
            bookingList.get(i).setIsUnknown(1);
            mBkDb.updateBookingJob(bookingList.get(i));
        }
        if (isOpen == true) {
            openAddrList.add(addr);
            openTRIDList.add(Integer.valueOf(bookingList.get(i).getTaxiRideID()).toString());
            openCarNumList.add(bookingList.get(i).getDispatchedCar());
        } else {
            prevAddrList.add(addr);
            prevTRIDList.add(Integer.valueOf(bookingList.get(i).getTaxiRideID()).toString());
        }
        return isOpen;
    }

    /**
     * Returns true when a non-empty account number exists and an account mode is configured.
     * Otherwise it falls back to cards: at least one stored card with card payment enabled is
     * required, and a missing card handler counts as not registered.
     */
    private boolean checkPaymentRegistered() {
        boolean result = true;

        if (UserAccount.accountNum(getActivity()).equalsIgnoreCase("") || MBConfig.useAccountPassword(getActivity()) == MBDefinition.ACC_NO_ACCOUNT) {
            // account info is empty --> fall back to credit cards
            if (mCCDb != null) {
                List<MBCreditCard> cardList = mCCDb.getAllCreditCards();
                if (!(cardList.size() > 0 && MBConfig.ccPayEnable(getActivity()))) {
                    // no cards ---> no payment ID is set up
                    // or credit card payment is not enabled
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    private void goToBooking(int id) {
        // MainActivity is told which trip to base the new booking on, then the back stack is
        // popped so this fragment leaves the screen.
        MainActivity act = (MainActivity) getActivity();
        act.enableSwitchToBooking(id);
        act.backStackPop();
    }

    /**
     * A landmark, when present, replaces the street address; otherwise the unit is prefixed with a
     * dash, so unit "5", house "120", street "Main St" gives "5-120 Main St", and without a unit
     * "120 Main St".
     */
    private String parseAddress(MBAddress addr) {
        String addrStr = "";
        if (addr.getLandmark() != null) {
            addrStr = addr.getLandmark();
        } else {
            if (addr.getUnit() == null) {
                addrStr = addr.getHouseNumber() + " " + addr.getStreetName();
            } else {
                addrStr = addr.getUnit() + "-" + addr.getHouseNumber() + " " + addr.getStreetName();
            }
        }
        return addrStr;
    }


    @SuppressLint("NewApi")
    private void startGetTrackingInfo() {
        // Returns silently while a request is running; without a connection only a toast is shown
        // and the lists keep their last contents. On Honeycomb and later the task runs on the
        // thread-pool executor so it does not wait behind other AsyncTasks on the serial default
        // executor.
        if (isRefreshing) {
            return;
        }
        if (!MobileBookerApp.isInternetConnected()) {
            Toast.makeText(getActivity(), getString(R.string.err_no_internet),
                    Toast.LENGTH_LONG).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new GetTrackingInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new GetTrackingInfoTask().execute();
        }
    }

    @SuppressLint("NewApi")
    private void startCancelJob(String trID, boolean isZombie) {
        if (isRefreshing) {
            return;
        }
        if (!MobileBookerApp.isInternetConnected()) {
            Toast.makeText(getActivity(), getString(R.string.err_no_internet),
                    Toast.LENGTH_LONG).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new CancelJobTask(trID, isZombie).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new CancelJobTask(trID, isZombie).execute();
        }
    }

    /**
     * Creates the handlers only when one of the booking, route or address handlers is missing and
     * the application database can be obtained; the card handler is created with them but is not
     * part of the null check. It is called from worker-thread and callback code, not from the main
     * lifecycle.
     */
    private void initializeDatabase() {
        if (mBkDb == null || mRDb == null || mADb == null) {
            mOwnerActivity = getActivity();
            if (mOwnerActivity != null) {
                final MobileBookerApp mbApp = (MobileBookerApp) mOwnerActivity.getApplication();
                if (mbApp != null) {
                    mDb = mbApp.getDatabase();
                } else {
                    if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                        Log.e(TAG, "BookTaxi:Cannot get application");
                    }
                }
            } else {
                if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                    Log.e(TAG, "BookTaxi:Cannot get activity");
                }
            }
            if (mDb != null) {
                mBkDb = new MBBookingJobDBHandling(mDb);
                mRDb = new MBRouteDBHandling(mDb);
                mADb = new MBAddressDBHandling(mDb);
                mCCDb = new MBCreditCardDBHandling(mDb);
            }
        }
    }

    @Override
    public void handlePaymentData(Intent data) {

        if (checkPaymentRegistered()) {
            Bundle bdl = data.getBundleExtra("PAYMENTBDL");
            String trID = bdl.getString("PAYMENTTRID");
            if (trID != null) {
                Intent i = new Intent(getActivity(), PaymentActivity.class);
                i.putExtra("trID", trID);
                getActivity().startActivity(i);
            }
        }
    }

    /**
     * Check if Trip related to the String has been cancelled by TTServer
     *
     * @param tripStatus
     * @return true if Trip has been cancelled by TTServer
     */
    private boolean isTripCancelledByTTServer(String tripStatus) {
        boolean result = false;

        if (tripStatus != null) {
            String lowercaseTripStatus = tripStatus.toLowerCase();
            if (TaxiTrackCancelStrPattern.matcher(lowercaseTripStatus).find() == true) {
                if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                    Log.d(TAG, "tripcancell YES---" + tripStatus);
                }
                result = true;
            } else {
                if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                    Log.d(TAG, "tripcancell NO---" + tripStatus);
                }
            }
        }

        return result;
    }

    /**
     * Represent the position of tracking item
     */
    private enum position {
        single, top, middle, bottom;
    }

    /**
     * Recall request for all open trips. onPreExecute sets isRefreshing and shows a transparent
     * modal spinner; doInBackground builds the ID list and sends the request, or returns false
     * when there is nothing to ask for. The outcome arrives through onResponseReady,
     * onErrorResponse or onError, each of which dismisses the spinner, clears isRefreshing and
     * renders; only the false case is handled in onPostExecute.
     */
    public class GetTrackingInfoTask extends AsyncTask<Void, Integer, Boolean> implements
            RecallJobsRequest.IRecallJobsResponseListener, Request.IRequestTimerListener {

        /**
         * The dialog is built when the task object is constructed, so the task must be created
         * while the fragment is attached to an activity.
         */
        Dialog progressDialog = new Dialog(getActivity());
        RecallJobsRequest rjReq;

        @Override
        protected void onPreExecute() {
            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                Log.v(TAG, "onPreExecute: getTrackingInfoTask");
            }
            isRefreshing = true;
            // The title feature must be requested before setContentView is called on the dialog.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A fully transparent background leaves only the custom_dialog content visible over
            // the page.
            Drawable d = new ColorDrawable(Color.BLACK);
            d.setAlpha(0);
            progressDialog.getWindow().setBackgroundDrawable(d);
            progressDialog.setContentView(R.layout.custom_dialog);
            // setCanceledOnTouchOutside(true) below turns cancelling back on, so an outside tap or
            // back press fires cancelListener despite this call.
            progressDialog.setCancelable(false);
            // A user cancel clears the guard, renders from stored data only and stops the pending
            // request, so a late server reply is not waited for.
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isRefreshing = false;
                    dialog.dismiss();
                    loadAndParseInfo(null);
                    if (rjReq != null) {
                        rjReq.cancelProgress();
                    }
                }
            };
            progressDialog.setOnCancelListener(cancelListener);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Handlers are created here, on the worker thread, before the first use of mBkDb.
                initializeDatabase();

                String jobList = "";

                List<MBBooking> bookingList = mBkDb.getBookingJobByBookingType(MBDefinition.MB_JOB_BOOKEDWITHTRIPID);

                // Only booked, accepted, arrived and in-service trips are asked about; IDs 101 and
                // 205 build "101,205," and the trailing comma is removed below.
                for (int i = 0; i < bookingList.size(); i++) {
                    switch (bookingList.get(i).getTripStatus()) {
                        case MBDefinition.MB_STATUS_BOOKED:
                        case MBDefinition.MB_STATUS_ACCEPTED:
                        case MBDefinition.MB_STATUS_ARRIVED:
                        case MBDefinition.MB_STATUS_IN_SERVICE:
                            jobList += bookingList.get(i).getTaxiRideID() + ",";
                            break;

                    }
                }

                rjReq = new RecallJobsRequest(this, this);
                rjReq.setSysID(getResources().getString(R.string.system_id));
                rjReq.setTaxiCompanyID(getResources().getString(R.string.taxi_company_id));
                rjReq.setCriteria("10");

                // With no open trips no request is sent; returning false makes onPostExecute
                // render straight from the database.
                if (jobList.equalsIgnoreCase("")) {
                    return false;
                } else {
                    jobList = jobList.substring(0, jobList.length() - 1);
                    rjReq.setJobList(jobList);
                }
                rjReq.sendRequest(getResources().getString(R.string.name_space),
                        getResources().getString(R.string.url));

            } catch (Exception e) {
                // A failure while building or sending the request is printed and the method still
                // returns true, so onPostExecute leaves the spinner and the guard to the listener
                // callbacks.
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isReqSent) {
            // Only the no-request case is finished here; when a request was sent, dismissal and
            // rendering belong to the listener callbacks.
            if (isReqSent == false) {
                progressDialog.dismiss();
                loadAndParseInfo(null);
                isRefreshing = false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onResponseReady(RecallJobsResponse response) {
            // The guard is cleared before rendering so the zombie cancels started inside
            // loadAndParseInfo, and the re-query below, are not blocked by startGetTrackingInfo or
            // startCancelJob.
            progressDialog.dismiss();
            isRefreshing = false;
            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                Log.d(TAG, response.toString());
            }
            JobItem jTemp[] = response.GetList();
            boolean hasReDispatchJob = false;
            // A non-empty redispatchJobID means the server replaced the trip: the local booking's
            // ride ID is rewritten and saved, e.g. trip 100 redispatched as 150 is stored as 150.
            for (int i = 0; i < jTemp.length; i++) {
                if (!jTemp[i].redispatchJobID.equalsIgnoreCase("")) {
                    MBBooking job = mBkDb.getBookingJobByTripID(Integer.parseInt(jTemp[i].taxi_ride_id));
                    job.setTaxiRideID(Integer.parseInt(jTemp[i].redispatchJobID));
                    mBkDb.updateBookingJob(job);
                    hasReDispatchJob = true;
                }
            }
            // When any trip was redispatched the reply is not rendered; a fresh request asks for
            // the new IDs instead, so statuses are shown under the replacement trip IDs.
            if (hasReDispatchJob == false) {
                loadAndParseInfo(response.GetList());
            } else {
                startGetTrackingInfo();
            }
        }

        @Override
        public void onErrorResponse(String errorStirng) {
            // A server error still refreshes the lists from stored data; the alert is skipped
            // while a cancel-failure dialog is open so the two do not stack.
            loadAndParseInfo(null);
            if (!isDialogVisible) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.err_error_response)
                        .setMessage(R.string.err_msg_no_response)
                        .setPositiveButton(R.string.positive_button, null)
                        .show();
            }
            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                Log.v(TAG, "error response: " + errorStirng);
            }
            progressDialog.dismiss();
            isRefreshing = false;
        }

        @Override
        public void onError() {
            // Same handling as onErrorResponse for a request that got no response at all, only
            // with a different dialog title.
            loadAndParseInfo(null);
            if (!isDialogVisible) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.err_no_response_error)
                        .setMessage(R.string.err_msg_no_response)
                        .setPositiveButton(R.string.positive_button, null)
                        .show();
            }
            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                Log.v(TAG, "no response");
            }
            progressDialog.dismiss();
            isRefreshing = false;
        }

        @Override
        public void onProgressUpdate(int progress) {
        }
    }

    /**
     * Sends one cancel request for a trip. The isZombie flag, kept as noProgress, suppresses the
     * progress dialog, the success or failure dialogs and the follow-up refresh, which is how
     * loadAndParseInfo cancels duplicate server trips silently. For user cancels the page is
     * refreshed after either outcome so the row moves to the previous list.
     */
    private class CancelJobTask extends AsyncTask<Void, Integer, Void> implements
            CancelJobRequest.ICancelResponseListener, Request.IRequestTimerListener {

        Dialog progressDialog = new Dialog(getActivity());
        String trID;
        CancelJobRequest cjReq;
        boolean noProgress;

        public CancelJobTask(String taxiRideID, boolean isZombie) {
            trID = taxiRideID;
            noProgress = isZombie;
        }

        @Override
        protected void onPreExecute() {
            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                Log.v(TAG, "onPreExecute: Cancel Job");
            }
            // Setting the guard here also blocks refreshes and further cancels until one of the
            // callbacks below clears it.
            isRefreshing = true;
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Drawable d = new ColorDrawable(Color.BLACK);
            d.setAlpha(0);
            progressDialog.getWindow().setBackgroundDrawable(d);
            progressDialog.setContentView(R.layout.custom_dialog);
            progressDialog.setCancelable(false);
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    isRefreshing = false;
                    dialog.dismiss();
                    startGetTrackingInfo();
                    if (cjReq != null) {
                        cjReq.cancelProgress();
                    }
                }
            };
            progressDialog.setOnCancelListener(cancelListener);
            progressDialog.setCanceledOnTouchOutside(true);
            // Zombie cancels run without any visible dialog.
            if (noProgress == false) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                cjReq = new CancelJobRequest(this, this);
                cjReq.setSysID(getResources().getString(R.string.system_id));
                cjReq.setTaxiRideID(trID);
                cjReq.setReqType("2");
                cjReq.sendRequest(getResources().getString(R.string.name_space),
                        getResources().getString(R.string.url));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onResponseReady(CancelJobResponse response) {
            // The response status and error string are only logged; the local record is marked
            // cancelled and stamped with the current time in epoch milliseconds whenever this
            // callback runs.
            isRefreshing = false;
            // The booking is marked cancelled (16) locally once the server has cancelled it.
            try {
                // Handlers may not exist yet, so they are initialised before the lookup; any
                // failure, including a trip whose local record is already gone, is printed and
                // skipped.
                initializeDatabase();
                MBBooking cancelBooking = mBkDb.getBookingJobByTripID(Integer.parseInt(trID));
                cancelBooking.setTripStatus(MBDefinition.MB_STATUS_CANCELLED);
                cancelBooking.setTripCancelledTime(""+System.currentTimeMillis());
                mBkDb.updateBookingJob(cancelBooking);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For user cancels a success dialog naming the trip is shown, the spinner is dismissed
            // and a refresh is started; the guard is cleared before the refresh so it is not
            // blocked.
            if (noProgress == false) {
                String msg = getResources().getString(R.string.track_cancel_success) + " (Trip " +
                        trID + ")";
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.cancel_job)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.positive_button, null)
                        .show();
                isRefreshing = false;
                progressDialog.dismiss();
                isRefreshing = false;
                startGetTrackingInfo();
            }
            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                Log.v(TAG, "Cancel Job: " + response.getStatus() + " :: " + response.getErrorString());
            }
        }

        @Override
        public void onErrorResponse(String errorString) {
            // isDialogVisible stays true until the user taps OK, which suppresses the error alert
            // from the refresh started just below.
            isRefreshing = false;
            if (noProgress == false) {
                isDialogVisible = true;
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.cancel_job)
                        .setMessage(R.string.track_cancel_unsuccess)
                        .setCancelable(false)
                        .setPositiveButton(R.string.positive_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        isDialogVisible = false;
                                    }
                                })
                        .show();
                progressDialog.dismiss();
                startGetTrackingInfo();
            }
            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                Log.v(TAG, "cancelJob: ResponseError - " + errorString);
            }
        }

        @Override
        public void onError() {
            // Same flow as onErrorResponse for a cancel that got no response, with a different
            // dialog title and a dialog that can be dismissed.
            isRefreshing = false;
            if (noProgress == false) {
                isDialogVisible = true;
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.err_no_response_error)
                        .setMessage(R.string.track_cancel_unsuccess)
                        .setPositiveButton(R.string.positive_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        isDialogVisible = false;
                                    }
                                })
                        .show();
                progressDialog.dismiss();
                startGetTrackingInfo();
            }
            if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
                Log.v(TAG, "cancelJob: Error");
            }
        }

        @Override
        public void onProgressUpdate(int progress) {
        }
    }

    /**
     * Tracking GCM message receiver
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.filterEquals(new Intent(CommonUtilities.gcmType.message.toString()))) {
                MainActivity mainAct = (MainActivity) getActivity();
                if (!isRefreshing && mainAct.isForeGround) {
                    startGetTrackingInfo();
                }
            } else if (intent.filterEquals(new Intent(CommonUtilities.gcmType.refreshTracking.toString()))) {
                startGetTrackingInfo();
                if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1){
                    Log.v(TAG, "late trip cancel refresh tracking");
                }
            }
        }
    };
}
