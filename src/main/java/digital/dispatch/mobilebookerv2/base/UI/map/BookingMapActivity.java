/*
 * Lets the user pick a pickup or dropoff address on a map, by long-pressing the map, dragging the
 * lift marker, using the current location, choosing a contact's postal address, or typing text in
 * a separate edit screen. Background threads turn a point into an address (reverse) or text into
 * candidate addresses (forward) and post a Message to GeocoderHandler on the main thread. The
 * handler parses the Address fields into mAddrObj, fills the text field and places markers, green
 * when verifyAddress passes. The platform Geocoder is tried first, and after MAX_TRY failed
 * retries every later lookup switches to mGecoderGoogle. The start times mRevGeocodeTime and
 * mFwdGeocodeTime decide which of two overlapping lookups may apply its result. onSave writes
 * mAddrObj to the database and returns its row ID in an "ADDRESSBDL" bundle, the same key onCreate
 * reads.
 */
package digital.dispatch.mobilebookerv2.base.UI.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solletor.dispatch.Soapv2.requests.AddressServiceableRequest;
import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.responses.AddressServiceableResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;
import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBAddress;
import com.solletor.dispatch.mbsqldatabasev2.MBAddressDBHandling;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.markupartist.android.widget.ActionBar;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;
import digital.dispatch.mobilebookerv2.base.MBConfig;
import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.UI.AddressEditActivity;
import digital.dispatch.mobilebookerv2.base.UserConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity itself implements the map, marker, location and serviceable-request callbacks, so
 * they all read and write the same fields. mCurrentLocation is the point that reverse lookups
 * query and that their replies are matched against.
 */
public class BookingMapActivity extends FragmentActivity implements
        LocationListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, View.OnClickListener, View.OnCreateContextMenuListener, AddressServiceableRequest.AddressServiceableResponseListener, Request.IRequestTimerListener {

    private final static String TAG = "BookingMap";
    private final static String ADDRESSSTR = "ADDRESSSTR";
    private final static String LATITUDE = "LATITUDE";
    private final static String LONGITUDE = "LONGITUDE";
    /**
     * Retries allowed on one service before switching or giving up. The counter starts at 0 and is
     * raised before each retry, so three retries follow the first attempt, and the fourth failure
     * triggers the switch or the error dialog.
     */
    private final static int MAX_TRY = 3;
    /**
     * Upper bound on candidates asked of a forward search; more than one returned leads to the
     * chooser dialog.
     */
    private final static int MAX_ADDR_RETURN = 10;
    /**
     * Message codes posted by the lookup threads to the single GeocoderHandler. Reverse codes are
     * 0 to 2 and forward codes 5 to 9; the handler switches on them, so every value must stay
     * distinct.
     */
    private final static int ADDRESS_SEARCH_REVERSE_RESULT = 1;
    private final static int ADDRESS_SEARCH_REVERSE_NO_RESULT = 2;
    private final static int ADDRESS_SEARCH_REVERSE_ERROR = 0;
    private final static int ADDRESS_SEARCH_FORWARD_RESULT = 5;
    private final static int ADDRESS_SEARCH_FORWARD_NO_RESULT = 6;
    private final static int ADDRESS_SEARCH_FORWARD_ERROR_IO = 7;
    private final static int ADDRESS_SEARCH_FORWARD_ERROR_ARGUMENT = 8;
    private final static int ADDRESS_SEARCH_FORWARD_ERROR_NULL_POINTER = 9;
    // Google Map Object
    private GoogleMap mMap;
    /**
     * Non-draggable pin. mMarker2 is a draggable "lift" marker placed at the same point; dragging
     * it hides this pin, which markMove then re-adds at the drop point.
     */
    private Marker mMarker;
    private Marker mMarker2;
    /**
     * The point of the current selection. Callers replace it with a new Location instead of
     * changing it, and a reverse result is applied only when its coordinates equal this point
     * exactly.
     */
    public Location mCurrentLocation;
    /**
     * Options of the last pin placed, reused by markMove to re-add the pin at a new position with
     * the same icon.
     */
    private MarkerOptions mMarkerOp = null;
    private EditText mAddrView;
    private View mCtxView;
    private UiSettings mUiSetting;
    private LocationManager mLocMgr;
    /**
     * Candidates from a forward search that returned several addresses, kept with the search text
     * in mSrhStr so the chooser dialog and the context menu can apply the chosen one through
     * getLocFromAddress.
     */
    private Address[] mAddrArray;
    private String mSrhStr;
    private Geocoder mGeocoder = null;
    private GecoderGoogle mGecoderGoogle = null;
    private GeocoderHandler mGeocoderHandler;
    /**
     * Once true, every lookup and retry uses mGecoderGoogle; this class sets it only to true, so
     * the switch lasts for the life of the activity.
     */
    private boolean mSwhGecoder = false;
    /**
     * Set in onResume and cleared in onPause; the GPS timer shows its location-disabled dialog
     * only while this is true.
     */
    private boolean isForeground = true;
    /**
     * Start times of the latest reverse and forward lookups, from getTimeStamp. A reverse reply
     * needs mFwdGeocodeTime < mRevGeocodeTime and a forward reply needs the opposite, so whichever
     * lookup began later wins.
     */
    private long mRevGeocodeTime = 0;
    private long mFwdGeocodeTime = 0;
    /**
     * Retry counters for the reverse and forward error paths, reset when a new lookup starts and
     * when the service is switched.
     */
    private int mRevGeocoderCount = 0;
    private int mFwdGeocoderCount = 0;
    private ActionBar mActionBar;
    private ActionBar.IntentAction mIntentAction;

    // data member for the address
    private int mAddrId;
    /**
     * Pickup or dropoff, taken from the launch bundle. It picks the title, the validation rules in
     * onSave and whether the serviceable-address check runs.
     */
    private int mAddrType;
    private MBAddressDBHandling mAddrDb;
    /**
     * The address being edited. Lookup results fill its fields, clearData empties them, and onSave
     * inserts or updates it.
     */
    private MBAddress mAddrObj;

    private DatabaseHandler mDb;
    /**
     * Text of the latest forward search, kept so the IO-error path can retry the same query.
     */
    private String mFwdStr;
    /**
     * Ticks counted by GPSFixTimer. GPSStartTimer does not reset it, so a timer restarted from
     * onProviderEnabled continues the earlier count.
     */
    private int mGPSFixCheckCounter = 0;
    private GPSFixTimer mGPSTimerHdr;

    private BroadcastReceiver bcReceiver;

    // maximum bias of different between GPS and mapLocation service is about 50
    // meter
    private final static int GPS_FIX_RANGE = 50;
    /**
     * Value put in the GPS timer's Message.what.
     */
    private final static int GPS_TIMER_ID = 10;

    /**
     * Tick number at which, if there is still no device location at all, the location-disabled
     * dialog is shown.
     */
    private final static int GPS_LOCATION_SERVICE_EXPIRE_TIME = 3;
    /**
     * After this many ticks of GPS_FIX_CHECK_INTERVAL (about 15 seconds) polling stops and the
     * best available location is used as it is.
     */
    private final static int GPS_FIX_EXPIRE_TIME_COUNT = 15;
    private final static int GPS_FIX_CHECK_INTERVAL = 1000;// 1 sec

    // handle for button and editText
    private settingBtnListener mGPSSettingListener;
    /**
     * Touch listener that opens the manual address editor; it is set on the text field in onCreate
     * and again in onResume.
     */
    private addrEditTouchListener mAddrEditFsListener;
    /**
     * Chosen from the country code through checkStreetNameFirst. It selects the display form ("100
     * Main St" versus "Hauptstr 12"), the parse helpers, and how the unit number is written and
     * stripped.
     */
    private boolean mIsStreetNameFirst = false;
    /**
     * Unit number of the address. In the standard form it is shown as a "5-100 Main St" prefix and
     * in street-name-first form as "12/5"; stripUnitNum and stripStrFirstUnitNum remove those
     * forms before the text is edited.
     */
    private String mUnitNum;

    // location service
    private boolean mIsLocServiceEnabled = false;

    // Default Location (center of North America)
    // North American
    public static float initialLat = (float) 47.635784;
    /**
     * Default camera target, used at zoom 3 until a real position is known.
     */
    public static float initialLong = (float) (-101.257324);

    // logging
    private static boolean logEnabled = false;

    /**
     * Needs the "ADDRESSBDL" extra and throws without it. The broadcast receiver created here
     * is registered in onResume and unregistered in onPause.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ADDRESSBDL extra must be there: with it missing, or with an address ID whose row
        // cannot be read, the activity throws instead of opening.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_map_booking);

        // Orientation is locked here and set again to portrait by setUpMapIfNeeded.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // The enable_log resource must parse as an integer; 1 turns on logging for this activity
        // and for the static lookup helpers, which share the static flag.
        if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
            logEnabled = true;
        else
            logEnabled = false;

        if (logEnabled)
            Log.v(TAG, "++BookingMap:onCreate");

        mGPSSettingListener = new settingBtnListener();
        mAddrEditFsListener = new addrEditTouchListener();
        // get the control object
        mAddrView = (EditText) findViewById(R.id.address);
        // Typing is replaced by the address editor: the touch listener opens it instead of letting
        // the field take input.
        if (mAddrView != null)
            mAddrView.setOnTouchListener(mAddrEditFsListener);

        Button infoBtn = (Button) findViewById(R.id.info);
        if (infoBtn != null)
            infoBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onInfo();
                }
            });

        mCurrentLocation = null;

        // get application and cast
        MobileBookerApp app = (MobileBookerApp) this.getApplication();
        // The application's shared DatabaseHandler is preferred; a private one is made only when
        // the application has none.
        if (app != null) {
            mDb = app.getDatabase();
            if (mDb == null) {
                mDb = new DatabaseHandler(this);
            }
        } else {
            if (logEnabled)
                Log.e(TAG, "BookTaxi:Cannot get application");
        }

        // mAddrDb stays null when no database could be had, and onSave throws in that case.
        if (mDb != null) {
            mAddrDb = new MBAddressDBHandling(mDb);
        }

        // A blank address stands for a new entry (ID 0) until a stored one replaces it below.
        mAddrObj = new MBAddress();
        Intent retIntent = getIntent();
        Bundle dataBundle = retIntent.getBundleExtra("ADDRESSBDL");
        if (dataBundle != null) {

            mAddrId = dataBundle.getInt("ADDRESSID");
            mAddrType = dataBundle.getInt("ADDRESSTYPE");
            if (logEnabled) {
                Log.v(TAG, "addr ID=" + mAddrId);
                Log.v(TAG, "addr Type=" + mAddrType);
                Log.v(TAG, "addr Format=" + mAddrType);
            }

            // A positive ID loads the stored row. Its coordinate strings are parsed as doubles,
            // and a zero on either axis counts as no stored point: latitude "0" leaves
            // mCurrentLocation null, so setUpMap centres on the device location without a marker.
            if (mAddrId > 0) {
                mAddrObj = mAddrDb.getAddressById(mAddrId);
                if (mAddrObj == null) {
                    if (logEnabled)
                        Log.e(TAG, "onCreate:failed to read address table");
                    throw new RuntimeException();
                }
                else if (mAddrObj.getLatitude() != null && mAddrObj.getLongitude() != null){
                    double lat = Double.parseDouble(mAddrObj.getLatitude());
                    double lon = Double.parseDouble(mAddrObj.getLongitude());

                    if (lat != 0 && lon != 0) {
                        mCurrentLocation = new Location("fromDatabase");
                        mCurrentLocation.setLatitude(lat);
                        mCurrentLocation.setLongitude(lon);
                    }
                }
            }

            // set title base on address type: Pickup or Dropoff
            if (mAddrType == MBDefinition.ADDRESS_TYPE_PICKUP) {
                // The window title and the action bar title both follow the address type.
                setTitle("Pickup Address");
            } else {
                setTitle("Dropoff Address");
            }

            // The Save action is held in mIntentAction so the serviceable check can remove it and
            // add it back.
            mActionBar = (ActionBar) findViewById(R.id.book_map_actionbar);
            mIntentAction = new ActionBar.IntentAction(this, null, R.layout.selector_valid_btn_bg, false, getResources().getString(
                    R.string.save));
            mActionBar.addAction(mIntentAction, onActionBarSaveClickListerner());
            if (mAddrType == MBDefinition.ADDRESS_TYPE_PICKUP) {
                mActionBar.setTitle(R.string.title_pick_up);
            } else {
                mActionBar.setTitle(R.string.title_drop_off);
            }

            // Receiver for incoming push messages; it is registered in onResume and unregistered
            // in onPause.
            bcReceiver = CommonUtilities.getGenericReceiver(this, mDb);

            // The help dialog opens automatically until the user confirms it once.
            if (UserConfig.isFirstTimeMap(this)) {
                onInfo();
            }

            // mAddrObj and mAddrId must be set before this call, because setUpMap builds the
            // address text and the initial marker from them.
            setUpMapIfNeeded();

        } else {
            if (logEnabled) 
                Log.e(TAG, "no dataBundle found!!!");
            throw new RuntimeException();
        }

    }

    /**
     * setUpMapIfNeeded runs again here because the map may not have been available during
     * onCreate; it returns at once when mMap is already set.
     */
    @Override
    protected void onResume() {
        if (logEnabled)
            Log.v(TAG, "++onResume");
        super.onResume();

        // set up the map and check google services is present
        setUpMapIfNeeded();
        // Each resume checks that Play services is installed and offers to install it if not.
        checkGooglePlayService();

        isForeground = true;
        // Pairs with the unregister in onPause, so messages are received only while the activity
        // is in front.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(bcReceiver, new IntentFilter(CommonUtilities.gcmType.message.toString()));

        if (mAddrView != null)
            mAddrView.setOnTouchListener(mAddrEditFsListener);
        // The map view gets a context menu, whose entries come from mAddrArray in
        // onCreateContextMenu.
        mCtxView = getWindow().findViewById(R.id.map);
        registerForContextMenu(mCtxView);

        CommonUtilities.checkLateTrip(this, mDb, -1);
    }

    /**
     * Removes Save until the server answers. onResponseReady adds it back; both error callbacks
     * clear the address instead, so the user must choose again, which starts a new check. The
     * request reads mAddrObj's coordinate strings, so it must run after they are set.
     */
    public void checkIfAddressServiceable() {
        mActionBar.removeAction(mIntentAction);
        AddressServiceableRequest asReq = new AddressServiceableRequest(this, this);
        asReq.setLatitude(mAddrObj.getLatitude());
        asReq.setLongitude(mAddrObj.getLongitude());
        asReq.setSystemID(getResources().getString(R.string.system_id));
        asReq.setSystemPassword(getResources().getString(R.string.address_serviceable_system_password));
        asReq.setTaxiCompanyID(getResources().getString(R.string.taxi_company_id));
        asReq.sendRequest(getResources().getString(R.string.name_space), getResources().getString(R.string.url));
    }

    @Override
    public void onResponseReady(AddressServiceableResponse response) {
        mActionBar.addAction(mIntentAction, onActionBarSaveClickListerner());
    }

    @Override
    public void onErrorResponse(ResponseWrapper rWrapper) {
        new AlertDialog.Builder(this).setTitle(R.string.err).setMessage(R.string.address_not_serviceable_message)
                .setCancelable(false).setPositiveButton(R.string.ok, null).show();
        clearData();
        markerRmv();
        if (logEnabled)
            Log.v(TAG, "AddressServiceable: ResponseError - " + rWrapper.getErrorString());
    }

    @Override
    public void onError() {
        new AlertDialog.Builder(this).setTitle(R.string.err).setMessage(R.string.err_msg_no_internet).setCancelable(false)
                .setPositiveButton(R.string.ok, null).show();
        clearData();
        markerRmv();
        if (logEnabled)
            Log.v(TAG, "AddressServiceable: Error - ");
    }

    @Override
    public void onProgressUpdate(int progress) {
    }

    /**
     * A new listener each call, so every time Save is added it has its own click handler.
     */
    private OnClickListener onActionBarSaveClickListerner() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSave();
            }
        };

    }

    // check if google play service installed
    private void checkGooglePlayService() {

        // Presence is tested by asking PackageManager for the Play services package;
        // NameNotFoundException means it is not installed.
        boolean services = false;

        // verify whether GOOGLE PLAY SERVICES is installed
        try {
            getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            services = true;
        } catch (PackageManager.NameNotFoundException e) {
            services = false;
        }
        // Google play services has not been installed
        if (!services) {
            if (logEnabled)
                Log.e(TAG, "no GOOGLE PLAY SERVICES");

            // show dialog to direct user to download GOOGLE PLAY SERVICES
            new AlertDialog.Builder(this).setTitle(R.string.no_google_play_service).setMessage(R.string.book_map_no_google_play_service).setCancelable(false)
                    .setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setPositiveButton(R.string.install_play_service, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // try play store url in the market app
                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                                        + "com.google.android.gms"));
                                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the store screen from
                                // this task when the task is reset.
                                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                it.setPackage("com.android.vending");
                                startActivity(it);
                            } catch (ActivityNotFoundException e1) {
                                try {
                                    // try market app url
                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.gms"));
                                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    it.setPackage("com.android.vending");
                                    startActivity(it);
                                } catch (ActivityNotFoundException e2) {
                                    // application market is not available,
                                    // going to play store from browser
                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                                            + "com.google.android.gms"));
                                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    startActivity(it);
                                }
                            }
                            dialog.dismiss();
                        }
                    }).create().show();
        }

    }

    /**
     * Sets up the map if it is possible to do so (i.e., the Google Play services APK is correctly installed) and the map has not already been instantiated.. This will ensure that we only ever call
     * {@link #setUpMap()} once when {@link #mMap} is not null.
     * <p>
     * If it isn't installed {@link SupportMapFragment} (and {@link com.google.android.gms.maps.MapView MapView}) will show a prompt for the user to install/update the Google Play services APK on
     * their device.
     * <p>
     * A user can return to this FragmentActivity after following the prompt and correctly installing/updating/enabling the Google Play services. Since the FragmentActivity may not have been completely
     * destroyed during this process (it is likely that it would only be stopped or paused), {@link #onCreate(Bundle)} may not be called again so we should call this method in {@link #onResume()} to
     * guarantee that it will be called.
     */
    private void setUpMapIfNeeded() {

        // Forces portrait each time it is called, overriding the nosensor setting made in
        // onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {

                // Update camera location to a temporary position over North America
                LatLng northAmericanMap = new LatLng(initialLat, initialLong);
                // The camera first shows the default point at zoom 3 and bearing and tilt 0;
                // setUpMap may then move it to a stored or current location. If getMap returned
                // null, nothing is set up and the next onResume tries again.
                CameraPosition currentPosition = new CameraPosition.Builder()
                        .target(northAmericanMap)
                        .zoom(3f)
                        .bearing(0.0f)
                        .tilt(0.0f)
                        .build();
                CameraUpdate locatoinUpdate = CameraUpdateFactory
                        .newCameraPosition(currentPosition);
                mMap.moveCamera(locatoinUpdate);
                setUpMap();
            }
        }
    }

    /**
     * This is where we can add markers or lines, add listeners or move the camera.Most ideally, here we want to update camera.
     * <p>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
        // The application context is used for the geocoders and the LocationManager, so they do
        // not keep the activity alive.
        Context context = getApplicationContext();

        // Configure the map settings
        mUiSetting = mMap.getUiSettings();
        // Rotation, tilt, zoom buttons and the my-location button are off, while the my-location
        // layer stays on so mMap.getMyLocation can supply a fix to getBestLocation and
        // GPSFixCheck.
        mUiSetting.setRotateGesturesEnabled(false);
        mUiSetting.setTiltGesturesEnabled(false);
        mUiSetting.setMyLocationButtonEnabled(false);
        mUiSetting.setZoomControlsEnabled(false);

        // add listener
        mMap.setOnMapLongClickListener(this);
        // The map sends long presses, drags and marker clicks to this activity's callbacks.
        mMap.setOnMarkerDragListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setMyLocationEnabled(true);

        // GECODER HANDLER
        mGeocoderHandler = new GeocoderHandler();

        // Both geocoders use German when the device language is "de" and US English otherwise. The
        // parse helpers match the returned fields against the address lines, which come back in
        // the same language.
        Locale tempLocale;
        if (Locale.getDefault().getLanguage().compareToIgnoreCase("de") == 0) {
            tempLocale = Locale.GERMAN;
        } else {
            tempLocale = Locale.US;
        }

        // for newer devices
        try {
            // first checkGeocode
            if (Geocoder.isPresent()) {

                // Initialize geocoder here
                mGeocoder = new Geocoder(context, tempLocale);
                if (logEnabled)
                    Log.v(TAG, "geocoder present");
            } else {
                // When Geocoder.isPresent is false or the check throws, mGeocoder stays null, and
                // queryAddrFromLoc and queryLocFromAddr go straight to mGecoderGoogle.
                mGeocoder = null;
            }
        } catch (Exception e) {
            mGeocoder = null;
            if (logEnabled)
                Log.v(TAG, "geocoder exception");
        }

        // for devices there is no Geocoder
        mGecoderGoogle = new GecoderGoogle(context, tempLocale, logEnabled);

        // mGecoderGoogle is created in every case, as the fallback service.
        mRevGeocoderCount = 0;
        // check if GPS is enabled
        mLocMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Updates are requested with zero time and distance; onLocationChanged ignores them, but
        // the registration is what delivers the provider enabled and disabled callbacks. onDestroy
        // removes it.
        try {
            mLocMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } catch (IllegalArgumentException e) {
            if (logEnabled)
                Log.e(TAG, "GPS service IllegalArgumentException");
        } catch (SecurityException e) {
            if (logEnabled)
                Log.e(TAG, "GPS service SecurityException");
        }

        // if GPS disabled, check mapLocation service
        // if mapLocation service enabled update map
        if (mLocMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Location service counts as enabled when GPS is on or, failing that, network location
            // is on.
            if (logEnabled)
                Log.v(TAG, "GPS service enabled");
            mIsLocServiceEnabled = true;
        } else {
            if (logEnabled)
                Log.v(TAG, "GPS service disabled");

            if (mLocMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (logEnabled)
                    Log.v(TAG, "NETWORK location service enabled");

                mIsLocServiceEnabled = true;
            } else {
                if (logEnabled)
                    Log.v(TAG, "NETWORK location service disabled");
            }
        }

        // if there is address
        if ( mAddrObj != null && mAddrId > 0) {
            // Only a stored address (ID above 0) pre-fills the text field and map.
            String address = "";
            String countryCode = mAddrObj.getCountry();
            mIsStreetNameFirst = checkStreetNameFirst(countryCode);

            // Standard form: landmark "Mall", unit "5", number "100", street "Main St", district
            // "Town" gives "Mall, 5-100 Main St, Town". Street-name-first form, without landmark:
            // "Hauptstr", "12", unit "3", "Berlin" gives "Hauptstr, 12/3, Berlin".
            if (!mIsStreetNameFirst) {
                // NOTE: standard address format = street Num followed by street name, AB
                mUnitNum = mAddrObj.getUnit();
                if (mAddrObj.getLandmark() != null) {
                    address += mAddrObj.getLandmark() + ", ";
                }
                if (mAddrObj.getHouseNumber() != null) {
                    if (mUnitNum == null) {
                        address += mAddrObj.getHouseNumber();
                        address += " ";
                    } else {
                        address += (mUnitNum + "-" + mAddrObj.getHouseNumber());
                        address += " ";
                    }
                }

                // A stored address with no street name throws, in both forms.
                if (mAddrObj.getStreetName() != null) {
                    address += mAddrObj.getStreetName();
                }
                else{
                    if (logEnabled){
                        Log.e(TAG, "street nam cannot be void address id=" + mAddrId);
                    }
                    throw new RuntimeException();
                }

                if (mAddrObj.getDistrict() != null) {
                    address += ", ";
                    address += mAddrObj.getDistrict();
                }

            } else {
                mUnitNum = mAddrObj.getUnit();
                // NOTE: street name followed by street Num, AB
                if (mAddrObj.getStreetName() != null) {
                    address += mAddrObj.getStreetName();
                }
                else{
                    if (logEnabled){
                        Log.e(TAG, "street nam cannot be void address id=" + mAddrId);
                    }
                    throw new RuntimeException();
                }

                if (mAddrObj.getHouseNumber() != null) {
                    if (mUnitNum == null) {
                        address += (", " + mAddrObj.getHouseNumber());
                    } else {
                        address += (", " + mAddrObj.getHouseNumber() + "/" + mUnitNum);
                    }

                }

                if (mAddrObj.getDistrict() != null) {
                    address += ", ";
                    address += mAddrObj.getDistrict();
                }

            }

            // The field shows the composed text; mUnitNum keeps the unit so the edit screen can
            // get the text without it.
            mAddrView.setText(address);

            // A stored point gets the camera and a marker, green if the address verifies. Without
            // one, moveMapView only centres on the device location, yet it still sets
            // mCurrentLocation to that point.
            if (mCurrentLocation != null) {
                if (mCurrentLocation.getLatitude() != 0 && mCurrentLocation.getLongitude() != 0)
                    // Drop off address maybe empty, delay the checking latitude
                    // and longitude
                    moveMapViewAndDropMark(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            } else {
                Location tmpLoc = getBestLocation();
                if (tmpLoc != null)
                    moveMapView(tmpLoc.getLatitude(), tmpLoc.getLongitude());
            }

        }

        // if no stored location, start timer to look for GPS
        if (mAddrId == 0) {
            // Only a new address (ID 0) starts GPS polling; a stored address keeps its saved
            // position.
            GPSStartTimer();
        }
    }

    /**
     * Location updates are not removed here; they stay active until onDestroy.
     */
    @Override
    protected void onPause() {

        // Clearing isForeground keeps the GPS timer from showing a dialog while the activity is
        // not in front.
        super.onPause();
        isForeground = false;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.bcReceiver);

    }

    @Override
    protected void onDestroy() {
        // With mMap null, GeocoderHandler ignores any reply still arriving from a lookup thread,
        // because the threads keep their own references to the geocoder and handler.
        mMap = null;
        if (mLocMgr != null) {
            mLocMgr.removeUpdates(this);
            mLocMgr = null;
        }
        mGeocoder = null;
        mGecoderGoogle = null;
        super.onDestroy();
    }

    // return location from Location Provider. provider passed in, either
    // LocationManager.GPS_PROVIDER or LocationManager.NETWORK_PROVIDER
    private Location getLocationByProvider(String provider) {
        // Returns the provider's last known fix only when the provider is enabled. An unknown
        // provider name throws IllegalArgumentException, which is logged and gives null.
        Location location = null;
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);
            }
        } catch (IllegalArgumentException e) {
            if (logEnabled)
                Log.d(TAG, "Cannot acces Provider " + provider);
        }
        return location;
    }

    // find most accurate current location info
    private Location getBestLocation() {
        // Prefers the map's my-location fix. Without it, it uses whichever of the GPS and network
        // last-known fixes exists, and when both exist the smaller accuracy radius wins, ties
        // going to network: GPS 20 m against network 30 m picks GPS, and 40 against 40 picks
        // network. It returns null when there is no fix from any source.
        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
        Location mapLocation = null;
        Location tmpLocation = null;
        if ( mMap != null )
            mapLocation = mMap.getMyLocation();
        // if map location available, that is most reliable
        if (mapLocation != null) {
            if (logEnabled) {
                Log.v(TAG, "getBestLocation map location accurate = " + mapLocation.getAccuracy());
            }
        }

        // do we have any location info at all?
        // if not, return null; if any, then use it
        else if (gpsLocation == null) {
            if (logEnabled) {
                Log.v(TAG, "No GPS Location available.");
            }
            mapLocation = networkLocation;
        } else if (networkLocation == null) {
            if (logEnabled) {
                Log.v(TAG, "No Network Location available");
            }
            mapLocation = gpsLocation;
        }
        // both available, use the more accurate one
        else {
            if (logEnabled) {
                Log.v(TAG, "GPS location:");
                Log.v(TAG, "   accurate=" + gpsLocation.getAccuracy() + " time=" + gpsLocation.getTime());

                Log.v(TAG, "Netowrk location:");
                Log.v(TAG, "   accurate=" + networkLocation.getAccuracy() + " time=" + networkLocation.getTime());
            }

            // Accuracy is a radius in metres, so the smaller value is the better fix.
            if (gpsLocation.getAccuracy() < networkLocation.getAccuracy()) {
                if (logEnabled) {
                    Log.v(TAG, "use GPS location");
                }
                tmpLocation = gpsLocation;
            } else {
                if (logEnabled) {
                    Log.v(TAG, "use networkLocation");
                }
                tmpLocation = networkLocation;
            }

            mapLocation = tmpLocation;
        }

        return mapLocation;
    }

    // method: onCurrentLocation
    // called by button to retrieve user current position
    public void onCurrentLocation(View view) {

        // Called from the layout's button. With no fix from any source, it offers the location
        // settings instead of moving the map.
        Location currentLocation = getBestLocation();

        // The dialog's neutral button goes through mGPSSettingListener to the system location
        // settings.
        if (currentLocation == null) {
            // show dialog that current location cannot be retrieved
            new AlertDialog.Builder(this).setTitle(R.string.GPS_location).setMessage(R.string.book_map_GPS_service_disabled).setCancelable(false)
                    .setNeutralButton(R.string.GPS_setting, mGPSSettingListener).setPositiveButton(R.string.positive_button, null).show();

        } else {
            // get coordinates of current location
            LatLng userLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            if (logEnabled) {
                Log.v(TAG, "currentLocation address " + userLocation.toString());
            }

            // assign current location to mCurrentLocation
            mCurrentLocation = currentLocation;

            // Update camera location
            CameraPosition currentPosition = new CameraPosition.Builder()
                    .target(userLocation)
                    .zoom(16.5f)
                    .bearing(0.0f)
                    .tilt(0.0f)
                    .build();
            CameraUpdate locatoinUpdate = CameraUpdateFactory
                    .newCameraPosition(currentPosition);

            // The camera jumps without animation to zoom 16.5, with bearing and tilt 0.
            mMap.moveCamera(locatoinUpdate);

            // put a marker on current location
            markerAdd(userLocation);

            // pass location to reverse geocoder
            mAddrView.setText(R.string.loading_address_msg);
            // The plain marker stays until the reverse result arrives and re-places markers
            // according to the parsed address.
            queryAddrFromLoc();
        }

    } // end of onCurrentLocation

    // method: moveMapViewAndDropMark
    // go to given position, focus map and put a marker there
    public void moveMapViewAndDropMark(double lat, double lon) {

        // Replaces mCurrentLocation with a new point, so a reverse reply still pending for the old
        // point fails the coordinate match in GeocoderHandler and is dropped.
        if (logEnabled) {
            Log.v(TAG, "++moveMapView");
        }

        // store Lat and long
        Location location = new Location("LongPressLocationProvider");
        location.setLatitude(lat);
        location.setLongitude(lon);
        mCurrentLocation = location;

        // get coordinates of new point
        LatLng userLocation = new LatLng(lat, lon);

        // Update camera location
        CameraPosition currentPosition = new CameraPosition.Builder()
                .target(userLocation)
                .zoom(16.5f)
                .bearing(0.0f)
                .tilt(0.0f)
                .build();
        CameraUpdate locatoinUpdate = CameraUpdateFactory
                .newCameraPosition(currentPosition);

        mMap.moveCamera(locatoinUpdate);

        // Green markers mean mAddrObj already has all five fields verifyAddress asks for. Callers
        // set those fields before calling, as getLocFromAddress does.
        if (verifyAddress()) {
            // put a marker on this location
            markerAddGreen(userLocation);
        } else {
            // put a marker on this location
            markerAdd(userLocation);
        }
    }

    // method: moveMapView
    // go to given position and focus map
    public void moveMapView(double lat, double lon) {

        // Same camera move as moveMapViewAndDropMark but without markers; mCurrentLocation is
        // still replaced.
        if (logEnabled) {
            Log.v(TAG, "++moveMapView");
        }

        // store Lat and long
        Location location = new Location("LongPressLocationProvider");
        location.setLatitude(lat);
        location.setLongitude(lon);
        mCurrentLocation = location;

        // get coordinates of new point
        LatLng userLocation = new LatLng(lat, lon);

        // Update camera location
        CameraPosition currentPosition = new CameraPosition.Builder()
                .target(userLocation)
                .zoom(16.5f)
                .bearing(0.0f)
                .tilt(0.0f)
                .build();
        CameraUpdate locatoinUpdate = CameraUpdateFactory
                .newCameraPosition(currentPosition);

        mMap.moveCamera(locatoinUpdate);

    }

    // method: onContactList
    // called by ContactLIst button, shows contacts in a dialogue to the user
    // for that get the data from phone contacts and make a dialogue
    @SuppressLint("NewApi")
    public void onContactList(View view) {
        // From API 11 on, AsyncTask.execute runs tasks one at a time, so the thread pool executor
        // is chosen to keep the contact scan from waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= 11) {
            new GetContactListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new GetContactListTask().execute();
        }
    }

    // callback for gps location
    public void onLocationChanged(Location location) {
    }

    /**
     * Status changes are only logged; no state depends on them.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (status == LocationProvider.OUT_OF_SERVICE) {
            if (logEnabled)
                Log.v(TAG, "onStatusChanged: OUT_OF_SERVICE");
        } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            if (logEnabled)
                Log.v(TAG, "onStatusChanged:TEMPORARILY_UNAVAILABLE");
        }
    }

    /**
     * Reacts only to the change from disabled to enabled. If no point is chosen yet, it restarts
     * GPS polling with a new timer, which continues the old tick count.
     */
    public void onProviderEnabled(String provider) {
        if (logEnabled)
            Log.v(TAG, "onProviderEnabled::" + provider);

        if (mIsLocServiceEnabled == false) {
            mIsLocServiceEnabled = true;
            // if current location is not found, kick-start GPS timer
            if (mCurrentLocation == null) {
                GPSStartTimer();
            }
        }

    }

    /**
     * Location service counts as off only when getBestLocation finds nothing from any source, so
     * turning off one provider while another still has a fix changes nothing.
     */
    public void onProviderDisabled(String provider) {
        if (logEnabled) Log.v(TAG, "onProviderDisabled::" + provider);
        Location loc = getBestLocation();

        // If NETWORK and GPS is off
        if (loc == null)
            mIsLocServiceEnabled = false;
    }

    // Call back for Add pick up address mark
    @Override
    public void onMapLongClick(LatLng point) {
        // A long press selects that point: it becomes mCurrentLocation, gets plain markers, and is
        // sent for reverse lookup.
        if (logEnabled)
            Log.v(TAG, "++OnMapLongClick");

        // store the marker
        Location location = new Location("LongPressLocationProvider");
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);

        // convert Location to LatLng
        LatLng clickLocation = new LatLng(location.getLatitude(), location.getLongitude());

        // assign marker point to mCurrentLocation
        mCurrentLocation = location;

        // place a marker on current location
        markerAdd(clickLocation);

        // pass location to reverse geocoder
        mAddrView.setText(R.string.loading_address_msg);
        // The field shows a loading text until GeocoderHandler replaces it with the parsed address
        // or clears the data.
        queryAddrFromLoc();
    }

    /* marker listening methods */
    // placeholder
    @Override
    public void onMarkerDrag(Marker marker) {
    }

    /**
     * mCurrentLocation becomes a new copy at the drop point, so a lookup still running for the old
     * point keeps its own coordinates. This assumes a marker exists only after a location was set,
     * which holds for every path that places one.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (logEnabled) {
            Log.v(TAG, "++onMarkerDragEnd");
        }

        LatLng dragLocation = marker.getPosition();

        mCurrentLocation = new Location(mCurrentLocation);
        mCurrentLocation.setLatitude(dragLocation.latitude);
        mCurrentLocation.setLongitude(dragLocation.longitude);

        // markMove re-adds the pin at the drop point from mMarkerOp. The dragged lift marker stays
        // where it was dropped until the reverse result re-places both markers.
        markMove(dragLocation);

        // The lookup stamps mRevGeocodeTime now, so a forward search begun earlier can no longer
        // apply its result.
        queryAddrFromLoc();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        if (logEnabled) {
            Log.v(TAG, "++onMarkerDragStart");
        }
        // The pin is hidden while the lift marker moves, and markMove later removes it for good.
        mMarker.setVisible(false);
    }

    // return true to consume the event, a marker click does nothing
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true also stops the map's default info window from opening.
        if (logEnabled) {
            Log.v(TAG, "++onMarkerClick");
        }

        return true;
    }

    /**
     * Runs the platform geocoder on a new thread and posts exactly one message to the handler from
     * the finally block. REVERSE_RESULT carries the first Address plus the queried coordinates;
     * NO_RESULT means no exception and no address; ERROR means an IOException or
     * IllegalArgumentException. A NullPointerException leaves noFound false, so it is reported as
     * NO_RESULT.
     */
    public static void getAddressFromLocation(final Location location, final Context context, final Handler handler, final Geocoder geocoder) {

        if (logEnabled) {
            Log.v(TAG, "++getAddressFromLocation handler" + handler);
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                Address address = null;
                // noFound marks a failed call rather than an empty answer; it selects ERROR over
                // NO_RESULT below.
                boolean noFound = false;
                Message msg;

                try {
                    List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (logEnabled)
                        Log.v(TAG, "returned address" + addressList);
                    if (addressList != null && addressList.size() > 0) {
                        address = addressList.get(0);
                    }

                } catch (IOException e) {
                    // Catch network or other I/O problems.
                    noFound = true;
                    if (logEnabled)
                        Log.e(TAG, "Impossible to connect to Geocoder", e);
                } catch (IllegalArgumentException e) {
                    if (logEnabled) {
                        Log.e(TAG, "invalid GPS location", e);
                        Log.e(TAG, "  Lat=" + location.getLatitude());
                        Log.e(TAG, "  long=" + location.getLongitude());
                    }
                    noFound = true;
                } catch (NullPointerException e) {
                    if (logEnabled) {
                        Log.e(TAG, "NullPointer", e);
                    }
                } finally {
                    // Sending from finally means the handler gets a reply whatever the geocoder
                    // threw among the caught types.
                    msg = Message.obtain();
                    msg.setTarget(handler);

                    // if found address, also send current location that
                    // generates that address
                    if (address != null) {
                        // The queried coordinates go back with the address so the handler can
                        // compare them with mCurrentLocation and drop a reply for a point the user
                        // has since left.
                        msg.what = ADDRESS_SEARCH_REVERSE_RESULT;

                        // pass result to UI
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("address", address);
                        bundle.putDouble(LATITUDE, location.getLatitude());
                        bundle.putDouble(LONGITUDE, location.getLongitude());
                        msg.setData(bundle);

                    } else if (!noFound) {
                        msg.what = ADDRESS_SEARCH_REVERSE_NO_RESULT;
                    } else {
                        // geocoder failed
                        msg.what = ADDRESS_SEARCH_REVERSE_ERROR;
                    }

                    msg.sendToTarget();

                }
            }
        };
        thread.start();
    }

    /**
     * Forward lookup on a new thread. It asks for up to MAX_ADDR_RETURN candidates and posts
     * FORWARD_RESULT with "addressArray" and the search text under ADDRESSSTR, or NO_RESULT for a
     * null or empty list, or the code of the caught exception.
     */
    @SuppressWarnings("deprecation")
    public static void getLocationFromAddress(final String address, final Context context, final Handler handler, final Geocoder geocoder) {

        if (logEnabled)
            Log.v(TAG, "++getLocationFromAddress handler");

        Thread thread = new Thread() {
            @SuppressLint("NewApi")
            public void run() {

                List<Address> list = null;
                Message msg;
                // errCode starts as NO_RESULT and is changed only by a catch, so still holding
                // NO_RESULT means the call did not throw.
                int errCode = ADDRESS_SEARCH_FORWARD_NO_RESULT;

                try {
                    if (logEnabled)
                        Log.v(TAG, "check:" + Geocoder.isPresent());

                    // The thread reads the geocoder passed in, not the activity field, so
                    // onDestroy clearing the field does not stop a running lookup.
                    list = geocoder.getFromLocationName(address, MAX_ADDR_RETURN);

                    if (list != null && list.size() > 0) {
                        if (logEnabled)
                            Log.v(TAG, "find " + list.size() + " address");
                    }
                } catch (IOException exception) {
                    errCode = ADDRESS_SEARCH_FORWARD_ERROR_IO;
                    if (logEnabled)
                        Log.e(TAG, "Impossible to connect to Geocoder", exception);
                } catch (IllegalArgumentException e) {
                    errCode = ADDRESS_SEARCH_FORWARD_ERROR_ARGUMENT;
                    if (logEnabled)
                        Log.e(TAG, "invalid Address", e);
                } catch (NullPointerException e) {
                    errCode = ADDRESS_SEARCH_FORWARD_ERROR_NULL_POINTER;
                    if (logEnabled)
                        Log.e(TAG, "NullPointer", e);
                } finally {
                    msg = Message.obtain();
                    msg.setTarget(handler);

                    // Example: an IOException sets code 7, this test fails and code 7 is posted,
                    // which the handler retries; a normal list of 3 addresses posts code 5 with
                    // all three.
                    if (list != null && errCode == ADDRESS_SEARCH_FORWARD_NO_RESULT) {
                        msg.what = ADDRESS_SEARCH_FORWARD_RESULT;

                        // pass result to UI
                        Bundle bundle = new Bundle();

                        if (list.size() > 0) {
                            Address[] addrArray = list.toArray(new Address[list.size()]);
                            bundle.putParcelableArray("addressArray", addrArray);
                            bundle.putString(ADDRESSSTR, address);
                            msg.setData(bundle);

                        } else {
                            // getFromLocationName returned nothing
                            msg.what = errCode;
                            // An empty list is posted as NO_RESULT, the same as a null list.
                            if (logEnabled) {
                                Log.e(TAG, "getLocationFromAddress::list is empty");
                            }
                        }
                    } else {
                        msg.what = errCode;
                    }
                    msg.sendToTarget();
                }
            }
        };

        thread.start();

    }

    /**
     * Same contract and message codes as getAddressFromLocation but using mGecoderGoogle, so
     * GeocoderHandler treats replies from either service alike.
     */
    public static void getAddressFromLocationFromMapServer(final Location location, final Context context, final Handler handler, final GecoderGoogle geocoder) {

        if (logEnabled) {
            Log.v(TAG, "++getAddressFromLocationFromMapServer handler" + handler);
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                Address address = null;
                boolean noFound = false;
                Message msg;

                try {
                    List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (logEnabled)
                        Log.v(TAG, "returned address" + addressList);
                    if (addressList != null && addressList.size() > 0) {
                        address = addressList.get(0);
                    }
                } catch (IOException e) {
                    // Catch network or other I/O problems.
                    noFound = true;
                    if (logEnabled)
                        Log.e(TAG, "Impossible to connect to Geocoder", e);
                } catch (IllegalArgumentException e) {
                    noFound = true;
                    if (logEnabled) {
                        Log.e(TAG, "invalid GPS location", e);
                        Log.e(TAG, "  Lat=" + location.getLatitude());
                        Log.e(TAG, "  long=" + location.getLongitude());
                    }
                } catch (NullPointerException e) {
                    if (logEnabled) {
                        Log.e(TAG, "NullPointer", e);
                    }
                } finally {
                    msg = Message.obtain();
                    msg.setTarget(handler);

                    // if found address, also send current location that
                    // generates that address
                    if (address != null) {
                        msg.what = ADDRESS_SEARCH_REVERSE_RESULT;

                        // pass result to UI
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("address", address);
                        bundle.putDouble(LATITUDE, location.getLatitude());
                        bundle.putDouble(LONGITUDE, location.getLongitude());
                        msg.setData(bundle);

                    } else if (!noFound) {
                        msg.what = ADDRESS_SEARCH_REVERSE_NO_RESULT;
                    } else {
                        // geocoder failed
                        msg.what = ADDRESS_SEARCH_REVERSE_ERROR;
                    }

                    msg.sendToTarget();

                }
            }
        };
        thread.start();
    }

    /**
     * Same contract as getLocationFromAddress, using mGecoderGoogle; in addition it sends only
     * when the handler is not null.
     */
    @SuppressWarnings("deprecation")
    public static void getLocationFromAddressFromMapServer(final String address, final Context context, final Handler handler, final GecoderGoogle geocoder) {

        if (logEnabled)
            Log.v(TAG, "++getLocationFromAddressFromMapServer handler");

        Thread thread = new Thread() {
            @SuppressLint("NewApi")
            public void run() {

                List<Address> list = null;
                Message msg;
                int errCode = ADDRESS_SEARCH_FORWARD_NO_RESULT;

                try {
                    list = geocoder.getFromLocationName(address, MAX_ADDR_RETURN);

                    if (list != null && list.size() > 0) {
                        if (logEnabled)
                            Log.v(TAG, "find " + list.size() + " address");
                    }
                } catch (IOException exception) {
                    errCode = ADDRESS_SEARCH_FORWARD_ERROR_IO;
                    if (logEnabled)
                        Log.e(TAG, "Impossible to connect to Geocoder", exception);
                } catch (IllegalArgumentException e) {
                    errCode = ADDRESS_SEARCH_FORWARD_ERROR_ARGUMENT;
                    if (logEnabled)
                        Log.e(TAG, "invalid Address", e);
                } catch (NullPointerException e) {
                    errCode = ADDRESS_SEARCH_FORWARD_ERROR_NULL_POINTER;
                    if (logEnabled)
                        Log.e(TAG, "NullPointer", e);
                } finally {
                    msg = Message.obtain();
                    msg.setTarget(handler);

                    if (list != null && errCode == ADDRESS_SEARCH_FORWARD_NO_RESULT) {
                        msg.what = ADDRESS_SEARCH_FORWARD_RESULT;

                        // pass result to UI
                        Bundle bundle = new Bundle();

                        if (list.size() > 0) {
                            Address[] addrArray = list.toArray(new Address[list.size()]);
                            bundle.putParcelableArray("addressArray", addrArray);
                            bundle.putString(ADDRESSSTR, address);
                            msg.setData(bundle);

                        } else {
                            // getFromLocationName returned nothing
                            msg.what = errCode;
                            if (logEnabled) {
                                Log.e(TAG, "getLocationFromAddressFromMapServer::list is empty");
                            }
                        }
                    } else {
                        msg.what = errCode;
                    }
                    // A null handler here drops the reply, which is logged when logging is on.
                    if (msg != null && handler != null) {
                        msg.sendToTarget();
                    } else {
                        if (logEnabled) {
                            Log.e(TAG, "cannot to sendToTarget, one of msg or handler is null");
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * The activity is registered as a click listener, but buttons are wired through their own
     * listeners, so this one only logs.
     */
    @Override
    public void onClick(View v) {

        if (logEnabled)
            Log.v(TAG, "++onClick");
    }

    /**
     * Three paths. A pickup must pass verifyAddress. A dropoff with no point saves the typed text
     * as a street name, and a dropoff with a point saves whatever fields are set. Each path that
     * completes returns type and ID under "ADDRESSBDL", the keys onCreate reads.
     */
    private void onSave() {

        if (logEnabled) Log.v(TAG, "menu save button pressed, close activity");
        // Saving with no database handler throws instead of losing the address.
        if (mAddrDb == null) throw new RuntimeException();

        int rowId;

        if (mAddrType == MBDefinition.ADDRESS_TYPE_PICKUP) {
            // An incomplete pickup address shows a dialog and keeps the activity open, so the user
            // can correct it.
            if (!verifyAddress()) {
                new AlertDialog.Builder(this).setTitle(R.string.address_invalid).setMessage(R.string.book_map_address_valid_info)
                        .setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
                if (logEnabled)
                    Log.v(TAG, "not valid address");
            } else {

                // if address id is zero, it is new address
                if (mAddrId == 0)
                    rowId = mAddrDb.addAddress(mAddrObj);
                else {
                    // A stored address (ID above 0) is updated in place, and its existing ID is
                    // returned.
                    mAddrDb.updateAddress(mAddrObj);
                    rowId = mAddrObj.getId();
                }

                if (logEnabled)
                    Log.v(TAG, "onSave: rowID=" + rowId);

                // A row ID of 0 or less means the insert failed, and the activity throws instead
                // of returning an invalid ID.
                if (rowId <= 0) {
                    if (logEnabled)
                        Log.e(TAG, "failed to add address obj to database");

                    throw new RuntimeException();
                }

                // create a return intent and set the result
                Intent addrIntent = new Intent();
                // The returned type mirrors mAddrType, which is pickup on this path.
                Bundle addrBundle = new Bundle();
                if (mAddrType == MBDefinition.ADDRESS_TYPE_PICKUP)
                    addrBundle.putInt("ADDRESSTYPE", MBDefinition.ADDRESS_TYPE_PICKUP);
                else
                    addrBundle.putInt("ADDRESSTYPE", MBDefinition.ADDRESS_TYPE_DROPOFF);
                addrBundle.putInt("ADDRESSID", rowId);
                addrIntent.putExtra("ADDRESSBDL", addrBundle);
                setResult(Activity.RESULT_OK, addrIntent);
                finish();
            }
        } else {
            // With no chosen point (never set, or cleared by clearData), a dropoff is saved as
            // free text. Leading spaces and the commas after them are removed first: "  ,Airport"
            // becomes "Airport".
            if (mCurrentLocation == null) {// make an exception for dropoff address
                String addr = mAddrView.getText().toString().replaceFirst("^[ ]+,*", "");

                // Empty text deletes any stored dropoff and returns ID 0, telling the caller there
                // is no dropoff address.
                if ("".equalsIgnoreCase(addr)) {
                    if (mAddrId != 0) {
                        mAddrDb.deleteAddressById(mAddrId);
                        mAddrId = 0;
                    }
                    rowId = 0;
                } else {
                    // NOTE: for dropoff, we don't track unit number
                    mAddrObj.setHouseNumber(null);
                    // The free text goes into the street name field, with house number and
                    // district cleared; the unit value in mAddrObj is left unchanged.
                    mAddrObj.setStreetName(addr);
                    mAddrObj.setDistrict(null);
                    if (mAddrId == 0) {
                        rowId = mAddrDb.addAddress(mAddrObj);
                    } else {
                        mAddrDb.updateAddress(mAddrObj);
                        rowId = mAddrObj.getId();
                    }
                }
                Intent addrIntent = new Intent();
                Bundle addrBundle = new Bundle();

                addrBundle.putInt("ADDRESSTYPE", MBDefinition.ADDRESS_TYPE_DROPOFF);
                addrBundle.putInt("ADDRESSID", rowId);
                addrIntent.putExtra("ADDRESSBDL", addrBundle);
                setResult(Activity.RESULT_OK, addrIntent);
                finish();
            } else {
                // if address id is zero, it is new address
                if (mAddrId == 0)
                    rowId = mAddrDb.addAddress(mAddrObj);
                else {
                    // This dropoff path skips verifyAddress, so a point with partial address
                    // fields is saved, but a failed insert still throws.
                    mAddrDb.updateAddress(mAddrObj);
                    rowId = mAddrObj.getId();
                }

                if (logEnabled)
                    Log.v(TAG, "onSave: rowID=" + rowId);

                if (rowId <= 0) {
                    if (logEnabled)
                        Log.e(TAG, "failed to add address obj to database");
                    throw new RuntimeException();
                }

                // create a return intent and set the result
                Intent addrIntent = new Intent();
                Bundle addrBundle = new Bundle();

                addrBundle.putInt("ADDRESSTYPE", MBDefinition.ADDRESS_TYPE_DROPOFF);
                addrBundle.putInt("ADDRESSID", rowId);
                addrIntent.putExtra("ADDRESSBDL", addrBundle);
                setResult(Activity.RESULT_OK, addrIntent);
                finish();
            }
        }
    }

    /**
     * The first-time flag is cleared only by the positive button; closing the dialog any other way
     * leaves it set, so the help shows again next time.
     */
    private void onInfo() {
        AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(this);
        infoDialogBuilder.setTitle(R.string.title_info);
        infoDialogBuilder.setMessage(R.string.book_map_msg_info);
        infoDialogBuilder.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserConfig.setFirstTimeMap(BookingMapActivity.this, false);
            }
        });
        infoDialogBuilder.show();
    }

    private String getCityNameEnglish(Address addr) {
        String cityName = null;
        String locality = addr.getLocality();
        String adminArea = addr.getAdminArea();
        String subAdmin = addr.getSubAdminArea();
        String featureName = addr.getFeatureName();

        // The loop does not break, but every match sets the same value, so the result is the same.
        if (locality != null) {
            // check in address line to get the correct city name
            for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                String tmpAddr = addr.getAddressLine(i);
                if (tmpAddr.contains(locality)) {
                    cityName = locality;
                }
            }
        }

        if (subAdmin != null && cityName == null) {
            // check in address line to get the correct city name
            for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                String tmpAddr = addr.getAddressLine(i);
                if (tmpAddr.contains(subAdmin)) {
                    cityName = subAdmin;
                }
            }
        }

        if (adminArea != null && cityName == null) {
            // check in address line to get the correct city name
            for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                String tmpAddr = addr.getAddressLine(i);
                if (tmpAddr.contains(adminArea)) {
                    cityName = adminArea;
                }
            }
        }

        // no city name found, extract value from address lines
        if (cityName == null) {
            String temp;
            if (addr.getMaxAddressLineIndex() > 1)
                temp = addr.getAddressLine(addr.getMaxAddressLineIndex() - 1);
            else
                temp = addr.getAddressLine(0);
            // Leading spaces and the commas after them are removed before splitting, so the first
            // part is not empty.
            temp = temp.replaceFirst("^[ ]+,*", ""); // leading spaces and commas
            String[] strComp = temp.split(",");
            cityName = strComp[0].trim();
        }
        return cityName;
    }

    /**
     * Uses the thoroughfare when an address line contains it. Without a thoroughfare it finds the
     * street around the street number, and without either it falls back to the city. It returns
     * null when none of these succeeds, including a thoroughfare that appears in no line.
     */
    private String getStreetNameEnglish(Address addr) {
        String streetName = null;

        String streetNum = getStreetNumEnglish(addr);

        String cityName = getCityNameEnglish(addr);

        String thoroughFare = addr.getThoroughfare();

        if (thoroughFare != null) {
            // check in address line to get the correct street name
            for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                String tmpAddr = addr.getAddressLine(i);
                if (tmpAddr.contains(thoroughFare)) {
                    streetName = thoroughFare;
                }
            }
        }
        // thoroughFare not available, using street Num to find street name in
        // address line
        else if (streetNum != null) {
            // Takes the part before the first comma of the first line holding the number and
            // removes the number, so "Main St 100, Town" and "100 Main St, Town" both give "Main
            // St".
            for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                String tmpAddr = addr.getAddressLine(i);
                if (tmpAddr.contains(streetNum)) {
                    // street name is in front of streetNum in address line
                    // follow format: "streetName streetNum, cityName"
                    String[] addrComp = tmpAddr.split(",");
                    // EXP: 'street11 streetNum' => 'street11'
                    streetName = addrComp[0].replace(streetNum, "");
                    streetName = streetName.trim();
                    return streetName;
                }
            }
            return streetName;
        }
        // city name available and no both thoroughfare and street number
        else if (cityName != null) {
            // The street is taken as the text before the city: "Harbour Rd, Springfield" gives
            // "Harbour Rd".
            for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                String tmpAddr = addr.getAddressLine(i);
                if (tmpAddr.contains(cityName)) {
                    // street name is in front of city name
                    // follow format: "streetName, cityName"
                    String[] addrComp = tmpAddr.split(",");
                    if (addrComp[0].contains(cityName)) {
                        if (i > 0) {
                            // street name is in the line before
                            String tmp = addr.getAddressLine(i - 1);
                            String[] addrCompTwo = tmp.split(",");
                            streetName = addrCompTwo[addrCompTwo.length - 1];
                            streetName = streetName.trim();
                        }
                    } else {
                        streetName = addrComp[0];
                        streetName = streetName.trim();
                    }
                    return streetName;
                }
            }
            return streetName;
        }
        return streetName;
    }

    /**
     * Returns the leading number of the feature name, dropping any "-suffix". Example: "565-567"
     * gives "565". Otherwise it uses the first "digits[-digits] " token in the address lines.
     * Returns null if there is none. A null feature name goes straight to the address lines.
     */
    private String getStreetNumEnglish(Address addr) {
        String streetNum = addr.getFeatureName();

        // Plain digits such as "100" are returned as they are; "565-567" reaches the next branch
        // and gives "565".
        if (streetNum != null && streetNum.matches("\\d+")) {
            return streetNum;
        } else if (streetNum != null && streetNum.matches("\\d+(-\\d+)?")) {
            // for suite-street numbers, remove the suite numbers
            streetNum = streetNum.split("-")[0];
            return streetNum;
        } else {
            // check each address line to find the address
            for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                String tmpAddr = addr.getAddressLine(i);
                // numeric, optionally followed by "-numeric", then a space
                Pattern SUITE_STREET_NUM_PTN = Pattern.compile("\\d+(-\\d+)?\\s");
                // The pattern needs a whitespace after the number, so a number at the very end of
                // a line is not found. "Suite 4-12 Main" matches "4-12 " and gives "4".
                Matcher m = SUITE_STREET_NUM_PTN.matcher(tmpAddr);
                if (m.find()) {
                    // Extract Street number with address line
                    String streetNumFull = m.group(0);
                    // remove space
                    streetNumFull = streetNumFull.substring(0, streetNumFull.length() - 1);

                    // change all usual suite street numbers to be just street
                    // number
                    streetNum = streetNumFull.split("-")[0];
                    return streetNum;
                }
            }
            return null;
        }
    }

    // cases like 565-567 Mongtgomery
    // EXP: 565-567 => 565
    private String getStreetNumEnglish(String strAddr) {
        // Looks only at the first space-separated token, after removing leading spaces and the
        // commas after them, and returns its first numeric piece: "565-567 Main" gives "565", "A12
        // Main" gives "12", and "Main St 5" gives null.
        String firstAddrComp;
        String streetNum = null;

        strAddr = strAddr.replaceFirst("^[ ]+,*", "");
        String[] addrComp;
        if (strAddr != null) {
            addrComp = strAddr.split(" ");
            if (addrComp.length > 0) {
                firstAddrComp = addrComp[0];
                // Splitting on non-digits can leave empty pieces, as "A12" gives "" and "12";
                // isNumeric rejects the empty one, so the loop moves on to "12".
                addrComp = firstAddrComp.split("\\D");
                if (addrComp.length != 0) {
                    for (int i = 0; i < addrComp.length; i++) {
                        if (isNumeric(addrComp[i])) {
                            streetNum = addrComp[i];
                            break;
                        }
                    }
                }
            }
        }

        return streetNum;
    }

    /*
     * Get city name from address in Str format in case Address structure failed to get In this approach customize city name from address in string format assume: address is in good format robust
     * to post code and suss location at the end of address line
     */
    private String getStrFirstCityName(Address addr) {

        String cityName;

        String locality = addr.getLocality();
        String adminArea = addr.getAdminArea();
        String subAdmin = addr.getSubAdminArea();
        String temp;

        if (addr.getMaxAddressLineIndex() > 1)
            temp = addr.getAddressLine(1);
        else
            temp = addr.getAddressLine(0);

        if (temp == null) {
            return null;
        } else {
            // Default return:
            cityName = null;

            // check if list of "city", "subAdmin", and "adminArea" is in temp
            if (locality != null && temp.contains(locality.subSequence(0, locality.length()))) {
                // Locality or sub-admin area count only if the chosen line contains them, but
                // admin area is accepted without that test.
                cityName = locality;
            }
            if (subAdmin != null && cityName == null && temp.contains(subAdmin.subSequence(0, subAdmin.length()))) {
                cityName = subAdmin;
            }
            if (adminArea != null && cityName == null) {
                cityName = adminArea;
            }

            // not found
            // process the temp string to search for city name
            if (cityName == null) {
                // Note: \s is escape sequence for "white space" character in
                // regular
                // expression
                // it includes white space and special character such as \n
                String[] cityStrComp = temp.split("\\s+");
                // Reached only when all three area fields are null. It keeps the words that are
                // not numbers and contain only letters, digits or spaces: "10115 Berlin" gives
                // "Berlin", and "Berlin," is dropped for its comma.
                cityName = "";
                for (int i = 0; i < cityStrComp.length; i++) {

                    if (logEnabled) {
                        Log.v(TAG, "has special char: " + hasSpecialChar(cityStrComp[i]) + ", string: " + cityStrComp[i]);
                    }
                    // non numeric AND does not contain special characters
                    if (!isNumeric(cityStrComp[i]) && !hasSpecialChar(cityStrComp[i])) {
                        cityName = cityName + cityStrComp[i] + " ";
                    }
                }

                // get rid of extra space in the last element
                if (cityName.length() > 1) {
                    // Removes the trailing space; when no word is kept the result is the empty
                    // string, not null.
                    cityName = cityName.substring(0, cityName.length() - 1);
                }
            }

            return cityName;
        }
    }

    private String getStrFirstStreetName(Address addr) {
        String strAddr = null;
        String streetName;
        String[] addrComp;

        strAddr = addr.getAddressLine(0);
        String streetNum = getStrFirstStreetNum(addr);

        if (streetNum != null && strAddr != null) {
            addrComp = strAddr.split(",");
            addrComp = addrComp[0].split("\\s+");
            strAddr = "";
            for (int i = 0; i < addrComp.length; i++) {
                // keep every part that is not the street number
                if (!addrComp[i].contains(streetNum)) {
                    // contains is a substring test, so a word such as "A12" is dropped too when
                    // the number is "12".
                    strAddr = strAddr + addrComp[i] + " ";
                }
            }
            // get rid of extra space in the last element
            streetName = strAddr.substring(0, strAddr.length() - 1);
        } else {
            streetName = strAddr;
        }
        // handle: no street name returned
        return streetName;
    }

    private String getStrFirstStreetNum(Address addr) {

        String strAddr = null;
        String firstAddr = null;
        String streetNum = null;
        String[] addrComp;

        strAddr = addr.getFeatureName();
        firstAddr = addr.getAddressLine(0);

        // numeric featureName found in first address line
        if (strAddr != null && isNumeric(strAddr) && firstAddr.contains(strAddr)) {
            streetNum = strAddr;

        } else if (strAddr != null && strAddr.contains("-")) {
            // For "12-14" or "12/14" the part after the separator, "14", is taken.
            addrComp = strAddr.split("-"); // take the part after "-"
            streetNum = addrComp[1];
        } else if (strAddr != null && strAddr.contains("/")) {
            addrComp = strAddr.split("/"); // take the part after "/"
            streetNum = addrComp[1];
        }
        // last word of the first address line, if numeric
        else {

            strAddr = addr.getAddressLine(0);

            addrComp = strAddr.split(" ");
            if (addrComp.length > 1) {
                String tmp = addrComp[addrComp.length - 1];
                if (isNumeric(tmp)) {
                    streetNum = tmp;
                }
            }

        }
        return streetNum;
    }

    // cases like 565-567 Mongtgomery
    // EXP: 565-567 => 565
    private String getStrFirstStreetNum(String strAddr) {
        // Returns the leading digits of the first token: "565-567 Main" gives "565". A first token
        // with no digits gives null ("Hauptstr 12" gives null). One starting with a letter gives
        // an empty string, since "A12" splits into "" and "12".
        String firstAddrComp;
        String streetNum = null;

        strAddr = strAddr.replaceFirst("^[ ]+,*", "");
        String[] addrComp;
        if (strAddr != null) {
            addrComp = strAddr.split(" ");
            if (addrComp.length > 0) {
                firstAddrComp = addrComp[0];
                addrComp = firstAddrComp.split("\\D");
                if (addrComp.length == 0) {
                    streetNum = null;
                } else
                    streetNum = addrComp[0];
            }
        }

        return streetNum;
    }

    // method: isFoundAddr
    // check if address found is matched with original string
    private boolean isFoundAddr(String addrStr, String streetName) {
        // Case-insensitive prefix test: "main st 5" begins with "Main St", so true. A null address
        // string gives false.
        boolean bResult = false;

        if (addrStr != null) {
            String addrStrUpcase = addrStr.toUpperCase();
            String streetNameUpcase = streetName.toUpperCase();

            if (addrStrUpcase.startsWith(streetNameUpcase))
                bResult = true;
            else
                bResult = false;
        }
        return bResult;
    }

    // method: extractUnitNumFromString
    // return unit number in format {0-9}+
    // assume unit number be in front of the proper street number(US)
    private String extractUnitNumFromString(String addrStr) {

        // Returns the part before "-" of a first word shaped like a unit and number, and only when
        // the text has more than one word: "12-100 Main St" gives "12", while "100 Main" or a
        // single word gives null.
        String strAddr = addrStr;
        String unitNum = null;
        String[] addrComp;
        boolean bResult = false;
        String streetNum;
        if (strAddr != null) {

            addrComp = strAddr.split(" ");

            streetNum = addrComp[0];

            // if only one string element
            // Assume it is a street name and return null as unit number
            if (addrComp.length > 1) {
                streetNum = addrComp[0];
                // The first character must be 1 to 9, so "0-5 Main" does not match; up to four
                // further characters from the bracketed class may come before "-digit".
                Pattern p = Pattern.compile("^[1-9]{1}[{0-9}{a-b}{A-B}]{0,4}-[0-9]");
                Matcher m = p.matcher(streetNum);
                // if find the match in string, handle unit number
                bResult = m.find();
                if (bResult) {
                    // find pattern "digit-digit"
                    addrComp = streetNum.split("-");
                }
            }

            if (bResult)
                unitNum = addrComp[0];
        }

        return unitNum;
    }

    /*
     * getUnitNumEnglish: unit number in format {0-9}* or {a-z}{0-9}* return generated unit number or null
     */
    private String getUnitNumEnglish(String strAddr) {
        // Keeps letters, digits and braces and removes everything else: " #5B " gives "5B". A null
        // input, or one left empty, gives null.
        String unitNum;

        if (strAddr == null) {
            unitNum = null;
        } else {
            Pattern p = Pattern.compile("[^{a-z}{A-Z}{0-9}]+");
            unitNum = p.matcher(strAddr).replaceAll("");

            if (unitNum.equalsIgnoreCase(""))
                unitNum = null;
        }

        return unitNum;

    }

    /**
     * Removes one optional leading space and then a leading "unit-" prefix: with unit "5", "5-100
     * Main St" becomes "100 Main St". The unit is inserted into the pattern as it is.
     */
    private String stripUnitNum(String strAddr) {
        String regExStr = "^" + mUnitNum + "\\-";

        // (1) use the whole addr String
        // (2) if unitNum exists in form, skip
        // (3) space not allowed
        String str = strAddr.replaceFirst("^[ ]?", "");
        if (mUnitNum != null) {
            str = str.replaceFirst(regExStr, "");
        }

        return str;

    }

    /**
     * Removes the first "/unit" anywhere in the text: with unit "3", "Hauptstr, 12/3, Berlin"
     * becomes "Hauptstr, 12, Berlin".
     */
    private String stripStrFirstUnitNum(String strAddr) {
        String regExStr = "/" + mUnitNum;

        // (1) use the whole addr String
        // (2) if unitNum exists in form, skip
        // (3) space not allowed
        String str = strAddr.replaceFirst("^[ ]?", "");
        if (mUnitNum != null) {
            str = str.replaceFirst(regExStr, "");
        }
        return str;

    }

    // method: verifyAddress
    // check if valid address obj by checking street number, street name,
    // district and coordinates
    private boolean verifyAddress() {
        // The test is non-null only, so empty strings pass; this result decides the marker colour
        // and whether a pickup can be saved.
        boolean bRet = false;

        if (mAddrObj != null) {
            // for debugging
            mAddrObj.print();

            // House number, street name, district, latitude and longitude are needed; landmark,
            // unit, country and postal code are not.
            if (mAddrObj.getHouseNumber() != null && mAddrObj.getStreetName() != null && mAddrObj.getDistrict() != null && mAddrObj.getLatitude() != null && mAddrObj.getLongitude() != null)
                bRet = true;
        }
        return bRet;
    }

    // method: GPSFixCheck
    // check if there is better position (accuracy within 50M) in GPS list
    private boolean GPSFixCheck() {
        // Accepts a fix only when the best location's accuracy is under GPS_FIX_RANGE and the
        // map's my-location layer also has a fix. Accuracy 35 m with a map fix gives true; 35 m
        // without one gives false and the timer tries again.
        Location loc = getBestLocation();
        boolean bFix = false;
        Location mapLocation = null;

        if (loc != null) {

            if (logEnabled) {
                Log.v(TAG, "currentlocation:");
                Log.v(TAG, "   accurate=" + loc.getAccuracy() + " time=" + loc.getTime());
            }
        }

        // if accuracy is reached, then set position and
        // make a marker there
        if (loc != null && loc.getAccuracy() < GPS_FIX_RANGE) {
            // The map's fix arrives asynchronously after the map loads, so it may still be null on
            // the first ticks.
            if (mMap != null)
                // cannot assess map location immediately
                mapLocation = mMap.getMyLocation();
            // google map calls location update asynchronously
            // this may need some time to load map

            if (mMap != null && mapLocation != null) {
                // On success the map is focused and a reverse lookup starts, and the timer is not
                // scheduled again.
                bFix = true;
                focusMapAndPlaceMarker(loc);
            }

        }
        return bFix;
    }

    /**
     * Same steps as onCurrentLocation, for a location the caller already has; it does nothing for
     * null.
     */
    private void focusMapAndPlaceMarker(Location loc) {
        if (loc != null) {

            // get coordinate of user location
            LatLng userLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
            if (logEnabled) {
                Log.v(TAG, "currentLocation address " + userLocation.toString());
            }

            // assign current location to mCurrentLocation
            mCurrentLocation = loc;

            // Update camera location
            CameraPosition currentPosition = new CameraPosition.Builder()
                    .target(userLocation)
                    .zoom(16.5f)
                    .bearing(0.0f)
                    .tilt(0.0f)
                    .build();
            CameraUpdate locatoinUpdate = CameraUpdateFactory
                    .newCameraPosition(currentPosition);

            mMap.moveCamera(locatoinUpdate);

            // put a marker on current location
            markerAdd(userLocation);

            // pass location to reverse geocoder
            mAddrView.setText(R.string.loading_address_msg);
            queryAddrFromLoc();
        }

    }

    // marker call backs
    private void markMove(LatLng userLocation) {
        // move mMarker to current location
        if (mMarker != null)
            mMarker.remove();
        // Nothing is re-added when no pin has been placed yet, since mMarkerOp is then null. The
        // icon is the one chosen when the options were made, so the colour is unchanged until the
        // reverse result re-places markers.
        if (mMarkerOp != null) {
            // add marker by setting its coordinates
            // it doesn't need exact address
            mMarkerOp.position(userLocation);

            // add marker to the map
            mMarker = mMap.addMarker(mMarkerOp);
        }
    }

    /**
     * Replaces both markers with green icons, which mean the address passed verifyAddress. The pin
     * cannot be dragged; the separate lift marker can.
     */
    private void markerAddGreen(LatLng userLocation) {

        // remove old first
        if (mMarker != null)
            mMarker.remove();

        // put a marker on current location
        // create a new MarkerOptions since cannot use the old one
        mMarkerOp = new MarkerOptions()
                .position(userLocation)
                .title("Location")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_72_green))
                .draggable(false);

        // add marker by setting its coordinates
        // it doesn't need exact address
        mMarker = mMap.addMarker(mMarkerOp);

        // draggable "lift" marker
        // remove old first
        if (mMarker2 != null)
            mMarker2.remove();

        // The lift marker is the one the user drags, so its drag callbacks drive onMarkerDragEnd.
        mMarker2 = mMap.addMarker(new MarkerOptions()
                .position(userLocation)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_lift_72_green))
                .title("lift")
                .draggable(true));

    }

    /**
     * Same as markerAddGreen with plain icons, used while the address is incomplete or still
     * loading.
     */
    private void markerAdd(LatLng userLocation) {

        // remove old first
        if (mMarker != null)
            mMarker.remove();

        // put a marker on current location
        // create a new MarkerOptions since cannot use the old one
        mMarkerOp = new MarkerOptions()
                .position(userLocation)
                .title("Location")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_72))
                .draggable(false);

        // add marker by setting its coordinates
        // it doesn't need exact address
        mMarker = mMap.addMarker(mMarkerOp);

        // draggable "lift" marker
        if (mMarker2 != null)
            mMarker2.remove();

        mMarker2 = mMap.addMarker(new MarkerOptions()
                .position(userLocation)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_lift_72))
                .title("lift")
                .draggable(true));

    }

    /**
     * The references are nulled so later remove calls do not touch markers already taken off the
     * map.
     */
    private void markerRmv() {

        if (mMarker != null)
            mMarker.remove();
        mMarker = null;

        if (mMarker2 != null)
            mMarker2.remove();
        mMarker2 = null;
    }

    // Going to start GPS setting config screen
    private void GPSGotoSetting() {

        // Opens the system location settings screen. Request code 0 is not handled in
        // onActivityResult, so nothing runs on return.
        if (logEnabled)
            Log.v(TAG, "go to GPS setting");

        final String ACTION_LOCATION_SOURCE_SETTINGS = "android.settings.LOCATION_SOURCE_SETTINGS";
        Intent it = new Intent(ACTION_LOCATION_SOURCE_SETTINGS);

        startActivityForResult(it, 0);

    }

    // GPS Timer
    private void GPSStartTimer() {
        // A new handler for each start, bound to the calling thread's looper. The first check runs
        // GPS_FIX_CHECK_INTERVAL (1 second) later, measured in uptime.
        mGPSTimerHdr = new GPSFixTimer();
        Message msg = Message.obtain();
        msg.what = GPS_TIMER_ID;
        mGPSTimerHdr.sendMessageAtTime(msg, SystemClock.uptimeMillis() + GPS_FIX_CHECK_INTERVAL);
    }

    /**
     * Opens the address editor with the text stripped of its unit number and the unit sent
     * separately as "UNITNUM"; the reply comes back to onActivityResult under
     * MAP_ADDRESS_EDIT_REQUEST.
     */
    private void onTouchEditText() {
        // go to manual edit activity
        Intent itt = new Intent(this, AddressEditActivity.class);

        Bundle addrBundle = new Bundle();
        String address;
        // The strip helper matches how the unit was written into the text: "12/5" in
        // street-name-first form, "5-" prefix otherwise.
        if (mIsStreetNameFirst) {
            address = stripStrFirstUnitNum(mAddrView.getText().toString());
        } else {
            address = stripUnitNum(mAddrView.getText().toString());
        }
        addrBundle.putInt("ADDRESSTYEP", mAddrType);
        addrBundle.putString("UNITNUM", mUnitNum);
        addrBundle.putString("ADDRESSDETAIL", address);
        itt.putExtra("MAPADDRESSBUNDLE", addrBundle);
        startActivityForResult(itt, MBDefinition.MAP_ADDRESS_EDIT_REQUEST);
    }

    /**
     * Only an OK reply from the address editor is used; other request codes, including the
     * location settings request, are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (logEnabled)
            Log.v(TAG, "bookMap::onActivityResult: ++");

        // must call the super on super classe
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MBDefinition.MAP_ADDRESS_EDIT_REQUEST) {
            // check the result from addressedit
            if (resultCode == Activity.RESULT_OK) {
                // The editor replies with a unit number and an address text under
                // "MAPADDRESSEDITBUNDLE"; a missing bundle leaves everything unchanged.
                Bundle addrBundle = data.getBundleExtra("MAPADDRESSEDITBUNDLE");
                if (addrBundle != null) {
                    String unitNum;
                    String addr;
                    String addrNoSpace;
                    boolean unitNumInString = false;

                    unitNum = addrBundle.getString("UNITNUM");
                    addr = addrBundle.getString("ADDRESSDETAIL");
                    if (logEnabled)
                        Log.v(TAG, "unitNum=" + unitNum + "|");

                    // remove leading spaces of the address
                    addrNoSpace = addr.replaceFirst("^[ ]+", "");
                    // Example: "  100 Main St" becomes "100 Main St"; the difference is only
                    // logged.
                    if (!addrNoSpace.equalsIgnoreCase(addr))
                        if (logEnabled)
                            Log.v(TAG, "filter out space=" + addrNoSpace);
                    if (logEnabled)
                        Log.v(TAG, "addrNoSpace=" + addrNoSpace);

                    // 1. transfer to English
                    // 2. generate the unit number

                    // Parsing the user input to get the unit number and the
                    // same time re-format the address text view
                    mUnitNum = getUnitNumEnglish(unitNum);
                    // A unit field "#5" gives "5". With an empty field the text itself is searched
                    // for a "12-100 Main St" prefix.
                    if (mUnitNum == null) {
                        mUnitNum = extractUnitNumFromString(addrNoSpace);
                        if (logEnabled) {
                            Log.v(TAG, "From address String =" + mUnitNum);
                        }
                        if (mUnitNum != null)
                            unitNumInString = true;
                    }

                    if (logEnabled)
                        Log.v(TAG, "mUnitNum=" + mUnitNum + "|");

                    // unit number taken from the address string is not kept
                    if (mUnitNum != null) {
                        // A unit found in the text is not kept in mUnitNum; the prefix stays in
                        // the text that is searched.
                        if (unitNumInString) {
                            mUnitNum = null;
                        }
                    }
                    // set text and start requesting geocoder
                    mAddrView.setText(addrNoSpace);
                    // The field is set before the search because getLocFromAddress applies a
                    // result only while the field still matches the search text.
                    queryLocFromAddr(addrNoSpace);
                }

            }
        }
    }

    // generate context menu from user query data
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        // Each entry's ID is its index in mAddrArray, which onContextItemSelected uses to find the
        // chosen address.
        menu.setHeaderTitle("Please pick up correct Address");

        // add selection
        if (mAddrArray != null) {
            for (int i = 0; i < mAddrArray.length; i++) {
                String streetNum = getStreetNumEnglish(mAddrArray[i]);
                String streetName = getStreetNameEnglish(mAddrArray[i]);
                String cityName = getCityNameEnglish(mAddrArray[i]);

                menu.add(0, i, 0, mAddrArray[i].getAddressLine(0) + ", " + mAddrArray[i].getAddressLine(1));
            }
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        Address result;

        if (logEnabled)
            Log.v(TAG, "onContextItemSelected = " + item.getItemId());

        // get the location from selected address
        result = mAddrArray[item.getItemId()];
        // The chosen candidate is applied with the text of the search that produced it, which
        // getLocFromAddress compares with the field.
        getLocFromAddress(result, mSrhStr);

        return super.onContextItemSelected(item);

    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }

    // clear data and UI
    private void clearData() {
        // Clears the fields verifyAddress checks plus the unit, so a pickup cannot be saved until
        // a new address is found. Landmark, country and the field's text are kept.
        mAddrObj.setUnit(null);
        mAddrObj.setHouseNumber(null);
        mAddrObj.setStreetName(null);
        mAddrObj.setDistrict(null);
        mAddrObj.setLatitude(null);
        mAddrObj.setLongitude(null);
        markerRmv();
        mCurrentLocation = null;
        // Only pickup text turns red; with mCurrentLocation now null, a dropoff would be saved
        // from its text.
        if (mAddrType == MBDefinition.ADDRESS_TYPE_PICKUP) {
            mAddrView.setTextColor(Color.RED);
        }
    }

    private void alertNoStreetNumFd(String addrStr, String streetName) {

        String str = addrStr.replaceFirst("^[ ]+", "");

        // Warns only when the user's text, without leading spaces, does not begin with the
        // returned street name: "100 Main St" against "Main St" warns, while "Main St" does not.
        if (!isFoundAddr(str, streetName)) {
            new AlertDialog.Builder(this).setTitle(R.string.address_error).setMessage(getResources().getString(R.string.address_cannot_find) + addrStr).setCancelable(false)
                    .setPositiveButton(R.string.positive_button, null).show();
        }
    }

    private boolean checkStreetNameFirst(String countryCode) {
        // Case-insensitive match of the country code against the street_name_first_country_code
        // resource. A null code gives false, and the result is also stored in mIsStreetNameFirst.
        String[] strFirstCountries = getResources().getStringArray(R.array.street_name_first_country_code);

        mIsStreetNameFirst = false;
        if (countryCode != null) {
            for (int i = 0; i < strFirstCountries.length; i++) {
                if (countryCode.equalsIgnoreCase(strFirstCountries[i])) {
                    mIsStreetNameFirst = true;
                    break;
                }
            }
        }
        return mIsStreetNameFirst;
    }

    // helper function:
    public static boolean isNumeric(String str) {
        // Uses Double.parseDouble after turning commas into dots, so "12" and "12,5" are numeric
        // and "12a" or "" are not.
        boolean b = false;
        try {
            str = str.replace(",", ".");
            Double.parseDouble(str);
            b = true;
        } catch (NumberFormatException nfe) {
            b = false;
        }
        return b;
    }

    /**
     * True for any character other than letters, digits and space, in either case: "Berlin," is
     * true, "Main St" false.
     */
    public static boolean hasSpecialChar(String str) {
        Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        return (m.find());
    }

    /**
     * Wall-clock milliseconds, used only to order lookup start times. Two lookups started in the
     * same millisecond compare equal, and then neither strict comparison in GeocoderHandler lets
     * its result through.
     */
    long getTimeStamp() {
        Calendar cldr = Calendar.getInstance();

        return cldr.getTimeInMillis();
    }

    private void queryAddrFromLoc() {

        // A new reverse lookup restarts the retry count and marks itself as newer than any forward
        // search in progress.
        mRevGeocoderCount = 0;
        mRevGeocodeTime = getTimeStamp();

        // Uses the platform geocoder until mSwhGecoder is set; the thread captures
        // mCurrentLocation as it is now.
        if (mGeocoder != null && mSwhGecoder == false) {
            getAddressFromLocation(mCurrentLocation, this, mGeocoderHandler, mGeocoder);
        } else {
            getAddressFromLocationFromMapServer(mCurrentLocation, this, mGeocoderHandler, mGecoderGoogle);
        }
    }

    private void queryLocFromAddr(String addr) {

        mFwdGeocodeTime = getTimeStamp();
        // The text is kept so the IO-error path can retry the same search.
        mFwdStr = addr;
        mFwdGeocoderCount = 0;

        if (mGeocoder != null && mSwhGecoder == false) {
            getLocationFromAddress(addr, this, mGeocoderHandler, mGeocoder);
        } else {
            getLocationFromAddressFromMapServer(addr, this, mGeocoderHandler, mGecoderGoogle);
        }
    }

    /**
     * Applies one forward-search candidate, from a single result or from the user's choice among
     * several. It parses the fields in the country's format and applies them only while the field
     * still matches searchStr.
     */
    private void getLocFromAddress(Address result, String searchStr) {
        String streetNum, streetName;
        String addrStr = "";
        String landmark = null;
        String pureAddrStr;
        String countryCode = null;

        if (logEnabled)
            Log.v(TAG, "Address=" + result);

        // USAGE: when network provide result for forward geocoding
        // or when a user select from selected item in context menu

        if (result != null)
            countryCode = result.getCountryCode();

        // get fields for forward geocoding
        mIsStreetNameFirst = checkStreetNameFirst(countryCode);
        // The street-name-first helpers read the raw address lines; the others rely on the
        // structured fields.
        String cityName;
        if (mIsStreetNameFirst) {
            // use customized service
            streetNum = getStrFirstStreetNum(result);
            streetName = getStrFirstStreetName(result);
            cityName = getStrFirstCityName(result);
        } else {
            // use google defined service
            streetNum = getStreetNumEnglish(result);
            streetName = getStreetNameEnglish(result);
            cityName = getCityNameEnglish(result);
        }
        if (logEnabled) {
            Log.v(TAG, "Forward Geocode*********************************");
            Log.v(TAG, "streetNum =" + streetNum);
            Log.v(TAG, "streetName =" + streetName);
            Log.v(TAG, "cityName = " + cityName);
            Log.v(TAG, "address line = " + result.getMaxAddressLineIndex());
            Log.v(TAG, "*********************************");
        }

        // The feature name becomes the landmark when there is no street name, or when street name
        // and feature name do not contain each other and the feature does not contain the number.
        // Feature "City Hall" with street "Main St" and number "1" gives landmark "City Hall";
        // feature "100" with number "100" gives none.
        if (result.getFeatureName() != null) {
            if (streetName == null) {
                // use feature name as landmark
                landmark = result.getFeatureName();
            }
            // street name is not included in feature name
            else if (!streetName.contains(result.getFeatureName()) && !result.getFeatureName().contains(streetName)) {
                if (result.getFeatureName() != null) {
                    // if streetNum is available, featureName is not
                    // streetNum
                    landmark = result.getFeatureName();
                    if (streetNum != null && result.getFeatureName().contains(streetNum))
                        landmark = null;
                }
            }
        }

        // Street-name-first: applied only if the search text equals the field exactly, otherwise
        // the result is only logged.
        if (mIsStreetNameFirst) {

            pureAddrStr = mAddrView.getText().toString();

            if (logEnabled) {
                Log.v(TAG, "unit" + mUnitNum);
            }

            // check if search string matched result returned from query
            if (searchStr.equals(pureAddrStr)) {
                if (streetName != null) {
                    addrStr += " " + streetName + " ";
                }
                if (streetNum != null) {
                    if (mUnitNum != null)
                        addrStr += (streetNum + "/" + mUnitNum + ", ");
                    else {
                        addrStr += (streetNum + ", ");
                    }
                } else {

                    // Google Service doesn't return any address info
                    // reset mUnitNum = null;
                    mUnitNum = null;

                    // Without a number the unit is dropped, and if the search began with a number
                    // the user is warned that it was not found.
                    String tmpStNum = getStrFirstStreetNum(searchStr);
                    if (tmpStNum != null) {
                        // user searching for number has unit number
                        // google cannot find
                        alertNoStreetNumFd(pureAddrStr, streetName);
                    }
                }

                // With two or fewer address lines nothing is appended, and the text keeps its
                // trailing ", ".
                if (result.getMaxAddressLineIndex() > 1) {
                    // add rest string to address
                    for (int i = 1; i < result.getMaxAddressLineIndex(); i++) {
                        String str = result.getAddressLine(i);
                        addrStr += str;
                        if (i < (result.getMaxAddressLineIndex() - 1))
                            addrStr += ", ";
                    }
                }

                // display address
                if (mAddrView != null) {
                    mAddrView.setTextColor(Color.BLACK);
                    mAddrView.setText(addrStr);
                }

                // assign string to MBAddress object
                if (mAddrObj == null)
                    mAddrObj = new MBAddress();

                // In this form the landmark and country are not stored.
                mAddrObj.setHouseNumber(streetNum);
                mAddrObj.setStreetName(streetName);
                mAddrObj.setDistrict(cityName);
                mAddrObj.setLatitude(String.valueOf(result.getLatitude()));
                mAddrObj.setLongitude(String.valueOf(result.getLongitude()));
                mAddrObj.setPostal(result.getPostalCode());

                // update map view
                moveMapViewAndDropMark(result.getLatitude(), result.getLongitude());
                // set unit number as the last step when the search string
                // matched!!!
                mAddrObj.setUnit(mUnitNum);
            } else {
                if (logEnabled) {
                    Log.e(TAG, "search string doesn't match result");
                }
            }
        }
        // default set to english address format
        else {

            String tmpStr;
            // Standard form: the result applies when the search text equals the field, or when
            // both, with the unit prefix removed, are equal ignoring case. The field was set from
            // the same text in onActivityResult, so this normally passes.
            pureAddrStr = stripUnitNum(mAddrView.getText().toString());
            tmpStr = stripUnitNum(searchStr);

            // check if search string matched result returned from query
            if (!searchStr.equals(pureAddrStr) && !tmpStr.equalsIgnoreCase(pureAddrStr)) {
                if (logEnabled) {
                    Log.e(TAG, "search string doesn't match result");
                }
            } else {
                // Example: number "100", street "Main St", city "Springfield", country "US" gives
                // "100 Main St, Springfield, US", shown as "5-100 Main St, Springfield, US" with
                // unit "5".
                if (landmark != null)
                    addrStr += (landmark + ", ");

                if (streetNum != null) {
                    addrStr += (streetNum + " ");
                } else {

                    // Without a number the unit is dropped; getStreetNumEnglish on the search text
                    // decides whether the user typed one and should be warned.
                    mUnitNum = null;

                    String tmpStNum = getStreetNumEnglish(tmpStr);
                    if (tmpStNum != null) {
                        // user searching for number has unit number
                        // google cannot find
                        alertNoStreetNumFd(pureAddrStr, streetName);
                    }
                }

                if (streetName != null) {
                    addrStr += (streetName + ", ");
                }
                if (cityName != null) {
                    addrStr += (cityName + ", ");
                }
                if (countryCode != null) {
                    addrStr += (countryCode + ", ");
                }
                // Every part added ends with ", ", and this removes the last separator.
                addrStr = addrStr.substring(0, (addrStr.length() - 2));

                // display address
                if (mAddrView != null) {
                    mAddrView.setTextColor(Color.BLACK);
                    if (mUnitNum != null)
                        // format display as unitNum-addr
                        mAddrView.setText(mUnitNum + "-" + addrStr);
                    else
                        mAddrView.setText(addrStr);
                }
                // assign string to MBAddress object for saving address into
                // database
                if (mAddrObj == null)
                    mAddrObj = new MBAddress();

                // Country and landmark are stored in this form, unlike the street-name-first
                // branch.
                mAddrObj.setLandmark(landmark);
                mAddrObj.setHouseNumber(streetNum);
                mAddrObj.setStreetName(streetName);
                mAddrObj.setDistrict(cityName);
                mAddrObj.setCountry(countryCode);
                mAddrObj.setLatitude(String.valueOf(result.getLatitude()));
                mAddrObj.setLongitude(String.valueOf(result.getLongitude()));
                mAddrObj.setPostal(result.getPostalCode());

                // update map view
                moveMapViewAndDropMark(result.getLatitude(), result.getLongitude());

                // set unit number as the last step
                mAddrObj.setUnit(mUnitNum);

            }
        }
        // For pickups with geofencing on, the serviceable check runs after this method, whether or
        // not the search text matched.
        if(mAddrType == MBDefinition.ADDRESS_TYPE_PICKUP && MBConfig.geofencingEnabled(this)) {
            checkIfAddressServiceable();
        }
    }

    /**
     * Builds a list of contacts that have at least one postal address, then lets the user pick a
     * contact and one of its addresses, which goes to forward search.
     */
    private class GetContactListTask extends AsyncTask<Void, Integer, Void> {

        Dialog progressDialog;
        /**
         * Parallel lists: the name at index i belongs to the contact ID at index i, and the dialog
         * position indexes both.
         */
        ArrayList<String> nameWithAddr = new ArrayList<String>();
        final ArrayList<String> contactID = new ArrayList<String>();
        /**
         * Set when the progress dialog is cancelled; the scan loop stops at its next check and
         * onPostExecute shows nothing.
         */
        boolean isCancelled = false;

        @Override
        protected void onPreExecute() {

            progressDialog = new Dialog(BookingMapActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Drawable d = new ColorDrawable(Color.BLACK);
            d.setAlpha(0);
            progressDialog.getWindow().setBackgroundDrawable(d);
            progressDialog.setContentView(R.layout.custom_dialog);
            // setCanceledOnTouchOutside(true) below makes a touch outside the dialog cancel it and
            // start the cancel listener.
            progressDialog.setCancelable(false);
            OnCancelListener cancelListener = new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    isCancelled = true;
                }
            };
            progressDialog.setOnCancelListener(cancelListener);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // get application context
            ContentResolver cr = BookingMapActivity.this.getContentResolver();
            // Reads every contact, then queries each contact's postal rows with a parameterised
            // selection on contact ID and MIME type.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

            // A null cursor from the query would throw here; a cursor with no rows skips straight
            // to close.
            if (cur.getCount() > 0) {
                int i = 0;
                while (cur.moveToNext() && !isCancelled) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // get address list
                    String addrWhere = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?"
                            + " AND " + ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + " = ?";
                    String[] addrWhereParams = new String[] { id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
                    Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, null);

                    // A name is added once no matter how many addresses it has; a second contact
                    // with the same display name is left out, keeping the first ID.
                    while (addrCur.moveToNext()) {
                        if (!nameWithAddr.contains(name)) {
                            nameWithAddr.add(name);
                            contactID.add(id);
                        }
                    }
                    addrCur.close();

                    i++;
                    // Integer percent, e.g. contact 3 of 8 gives 37. It calls onProgressUpdate
                    // directly instead of publishProgress, and the override is empty, so nothing
                    // is shown.
                    onProgressUpdate(i * 100 / cur.getCount());
                }
            }
            cur.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Void nothing) {

            // When cancelled, the cancel listener has already dismissed the dialog and the results
            // are discarded.
            if (!isCancelled) {

                progressDialog.dismiss();

                if (nameWithAddr.size() > 0) {
                    String[] contactList = nameWithAddr.toArray(new String[nameWithAddr.size()]);
                    new AlertDialog.Builder(BookingMapActivity.this).setTitle(R.string.contact_list_title).setItems(contactList, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            String addrWhere = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?"
                                    + " AND " + ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + " = ?";
                            // The dialog position selects the contact ID from the parallel list,
                            // and that contact's postal rows are read again for the picker.
                            String[] addrWhereParams = new String[] { contactID.get(id), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
                            Cursor addrCur = BookingMapActivity.this.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, null);
                            final ArrayList<String> typeList = new ArrayList<String>();
                            final ArrayList<String> labelList = new ArrayList<String>();
                            final ArrayList<String> addrList = new ArrayList<String>();

                            while (addrCur.moveToNext()) {
                                String type = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                                String label = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                                String addr = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));

                                typeList.add(type);
                                labelList.add(label);
                                addrList.add(addr);

                                if (logEnabled)
                                    Log.v(TAG, "self-gen Address: " + addr);
                            }
                            addrCur.close();

                            // create 'address name' list for address picker
                            String[] typeL = new String[typeList.size()];
                            for (int i = 0; i < typeList.size(); i++) {
                                // Postal TYPE values 0 to 3 are ContactsContract's custom, home,
                                // work and other; custom uses the contact's own label, and any
                                // other value leaves the entry null.
                                switch (Integer.parseInt(typeList.get(i))) {
                                // custom
                                case 0:
                                    typeL[i] = labelList.get(i);
                                    break;
                                case 1:
                                    typeL[i] = getResources().getString(R.string.contact_addr_type_home);
                                    break;
                                case 2:
                                    typeL[i] = getResources().getString(R.string.contact_addr_type_work);
                                    break;
                                case 3:
                                    typeL[i] = getResources().getString(R.string.contact_addr_type_other);
                                    break;
                                default:
                                    break;
                                }
                            }
                            new AlertDialog.Builder(BookingMapActivity.this).setTitle(R.string.address_list).setItems(typeL, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Setting the field to the same text that is searched lets
                                    // getLocFromAddress's match test accept the result.
                                    mAddrView.setText(addrList.get(id));
                                    queryLocFromAddr(addrList.get(id));
                                }
                            }).create().show();
                        }
                    }).create().show();

                } else {
                    new AlertDialog.Builder(BookingMapActivity.this).setTitle(R.string.contact_list_no_address_title).setMessage(R.string.book_map_no_contacts)
                            .setPositiveButton(R.string.positive_button, null).create().show();
                }
            }
        }
    }

    /**
     * Neutral button of the location-disabled dialogs; opens the system location settings.
     */
    private class settingBtnListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            GPSGotoSetting();
        }
    }

    /**
     * Consumes every touch so the EditText does not handle it, and opens the address editor on
     * ACTION_DOWN.
     */
    private class addrEditTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (logEnabled)
                Log.v(TAG, "++onFocusChange " + event);

            if (event.getAction() == MotionEvent.ACTION_DOWN)
                onTouchEditText();
            return true;
        }
    }

    /**
     * Each tick raises the counter. Ticks 1 to 15 try GPSFixCheck and, while no point is chosen,
     * schedule the next tick 1 second later. Tick 16 stops polling and uses the best location if
     * the user has still not chosen one.
     */
    private class GPSFixTimer extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Location loc;
            if (logEnabled)
                Log.e(TAG, "GPS time expired " + mGPSFixCheckCounter + " " + GPS_FIX_EXPIRE_TIME_COUNT);
            mGPSFixCheckCounter++;
            // Example: the first tick comes 1 second after GPSStartTimer with counter 1, so the
            // final tick is the 16th, about 16 seconds in.
            if (mGPSFixCheckCounter > GPS_FIX_EXPIRE_TIME_COUNT) {
                // If GPS has fail for some extended period of time, do not
                // retry. i.e. do
                // not setup a new timer.
                loc = getBestLocation();
                // if current location is not found, no alternative, just place
                // FIX location to map
                if (loc != null && mCurrentLocation == null) {
                    // The final tick places the best fix even if it is not accurate enough,
                    // provided the map exists and nothing was chosen meanwhile.
                    if (mMap != null) {
                        focusMapAndPlaceMarker(loc);
                    }
                }
            } else {
                // position is not updated by callback routines
                // force by GFSFixCount check
                if (!GPSFixCheck()) {
                    // if current location is not found, then re-trigger timer
                    if (mCurrentLocation == null) {
                        // At tick 3, if there is still no fix from any source and the activity is
                        // in front, the dialog is shown and polling stops; otherwise it goes on.
                        if (mGPSFixCheckCounter == GPS_LOCATION_SERVICE_EXPIRE_TIME) {
                            loc = getBestLocation();
                            if (isForeground && loc == null) {
                                new AlertDialog.Builder(BookingMapActivity.this).setTitle(R.string.GPS_location).setMessage(R.string.book_map_GPS_service_disabled)
                                        .setCancelable(false).setNeutralButton(R.string.GPS_setting, mGPSSettingListener).setPositiveButton(R.string.positive_button, null).show();
                            } else {
                                // retry when GPS start exceed the defined time
                                msg = Message.obtain();
                                msg.what = GPS_TIMER_ID;
                                this.sendMessageAtTime(msg, SystemClock.uptimeMillis() + GPS_FIX_CHECK_INTERVAL);
                            }
                        } else {
                            // retry when time is not expired
                            msg = Message.obtain();
                            // Once the user picks a point, mCurrentLocation is set and polling
                            // ends because no further tick is scheduled.
                            msg.what = GPS_TIMER_ID;
                            this.sendMessageAtTime(msg, SystemClock.uptimeMillis() + GPS_FIX_CHECK_INTERVAL);
                        }
                    }
                }
            }
        }
    }

    /**
     * Created in setUpMap on the main thread, so lookup replies are handled there and may change
     * views and fields.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {

            // mMap is nulled in onDestroy, so replies arriving after that are ignored.
            if (mMap == null) {
                return;
            }
            switch (message.what) {
            // Parses the address with the helpers for its country. It is applied only if a point
            // is chosen, no forward search started after this lookup, and the reply's coordinates
            // equal mCurrentLocation exactly; a reply for a point the user has left is dropped.
            case ADDRESS_SEARCH_REVERSE_RESULT: {
                if (logEnabled)
                    Log.v(TAG, "GeocoderHandler 1");
                Address result;
                String streetNum, streetName;
                String cityName = null;
                String landmark = null;
                String addrStr = "", zipStr = "";
                String countryCode = null;

                Bundle bundle = message.getData();
                result = bundle.getParcelable("address");

                // Country is read first because it selects the parse helpers and the display form.
                countryCode = result.getCountryCode();

                // get fields and push into MBAddress object
                // consider suss/surburb as city
                mIsStreetNameFirst = checkStreetNameFirst(countryCode);
                if (mIsStreetNameFirst) {

                    // use customized service
                    streetNum = getStrFirstStreetNum(result);
                    streetName = getStrFirstStreetName(result);
                    cityName = getStrFirstCityName(result);

                } else {
                    // use google defined service
                    streetNum = getStreetNumEnglish(result);
                    streetName = getStreetNameEnglish(result);
                    cityName = getCityNameEnglish(result);
                }

                zipStr = result.getPostalCode();

                // Same landmark rule as getLocFromAddress.
                if (result.getFeatureName() != null) {

                    if (streetName == null) {
                        // use feature name as landmark
                        landmark = result.getFeatureName();
                    }
                    // street name is not included in feature name
                    else if (!streetName.contains(result.getFeatureName()) && !result.getFeatureName().contains(streetName)) {
                        if (result.getFeatureName() != null) {
                            // if streetNum is available, featureName is not
                            // streetNum
                            landmark = result.getFeatureName();
                            if (streetNum != null && result.getFeatureName().contains(streetNum))
                                landmark = null;
                        }
                    }
                }

                if (logEnabled) {
                    Log.v(TAG, "street name: " + streetName + "\nstreet num: " + streetNum + "\ncity name: " + cityName);
                }

                // These are the coordinates that were queried; the result is stored with them, not
                // with the returned address's own position.
                double lat = bundle.getDouble(LATITUDE);
                double longi = bundle.getDouble(LONGITUDE);

                // ignore result if a forward search was started after this
                // reverse search, or if there is no current location

                if (mCurrentLocation != null && mFwdGeocodeTime < mRevGeocodeTime) {
                    // Doubles are compared exactly; this works because mCurrentLocation is
                    // replaced, not changed, when the point moves, so an unchanged point still
                    // holds the queried values.
                    if ((mCurrentLocation.getLatitude() == lat) && (mCurrentLocation.getLongitude() == longi)) {
                        // combine first line of address to make full address
                        if (mIsStreetNameFirst) {

                            if (streetName != null) {
                                addrStr += streetName + " ";
                            }
                            if (streetNum != null) {
                                addrStr += streetNum + ", ";
                            }
                            // add rest string to address
                            for (int i = 1; i < result.getMaxAddressLineIndex(); i++) {
                                String str = result.getAddressLine(i);
                                addrStr += str;
                                if (i < (result.getMaxAddressLineIndex() - 1))
                                    addrStr += ", ";
                            }

                            // display address
                            if (mAddrView != null) {
                                mAddrView.setTextColor(Color.BLACK);
                                mAddrView.setText(addrStr);
                            }
                            // assign string to MBAddress object
                            if (mAddrObj == null)
                                mAddrObj = new MBAddress();

                            mAddrObj.setLandmark(landmark);
                            mAddrObj.setCountry(countryCode);
                            mAddrObj.setHouseNumber(streetNum);
                            mAddrObj.setStreetName(streetName);
                            mAddrObj.setDistrict(cityName);

                            // unit number is not known in reverse search
                            mAddrObj.setLatitude(String.valueOf(lat));
                            mAddrObj.setLongitude(String.valueOf(longi));
                            // A reverse lookup cannot know a unit, so the unit is cleared in both
                            // the object and mUnitNum.
                            mAddrObj.setUnit(null);
                            mAddrObj.setPostal(zipStr);
                            mUnitNum = null;

                            // reset searching info
                            mRevGeocoderCount = 0;

                        }
                        else {

                            // Standard form, same layout as in getLocFromAddress: "Mall, 100 Main
                            // St, Springfield, US".
                            if (landmark != null) {
                                addrStr += (landmark + ", ");
                            }
                            if (streetNum != null) {
                                addrStr += (streetNum + " ");
                            }
                            if (streetName != null) {
                                addrStr += (streetName + ", ");
                            }

                            if (cityName != null) {
                                addrStr += (cityName + ", ");
                            }
                            if (countryCode != null) {
                                addrStr += (countryCode + ", ");
                            }
                            // Every part added ends with ", ", and this removes the last
                            // separator.
                            addrStr = addrStr.substring(0, (addrStr.length() - 2));

                            // display address
                            if (mAddrView != null) {
                                mAddrView.setTextColor(Color.BLACK);

                                // NOTE: shows full address
                                // streetNum + streetName + cityName...etc.
                                mAddrView.setText(addrStr);
                            }
                            // assign string to MBAddress object for saving
                            // address into
                            // database
                            if (mAddrObj == null)
                                mAddrObj = new MBAddress();

                            mAddrObj.setLandmark(landmark);
                            mAddrObj.setCountry(countryCode);
                            mAddrObj.setHouseNumber(streetNum);
                            mAddrObj.setStreetName(streetName);
                            mAddrObj.setDistrict(cityName);

                            // unit number is not known in reverse search
                            mAddrObj.setLatitude(String.valueOf(lat));
                            mAddrObj.setLongitude(String.valueOf(longi));
                            mAddrObj.setUnit(null);
                            mAddrObj.setPostal(zipStr);

                            // reset searching info
                            mUnitNum = null;
                            mRevGeocoderCount = 0;

                        }
                        // The markers are placed again so their colour matches the new address:
                        // green when all five fields verifyAddress needs are present.
                        LatLng userLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                        if (verifyAddress()) {
                            // put a green marker on this location
                            markerAddGreen(userLocation);
                        } else {
                            markerAdd(userLocation);
                        }
                    }

                    // For a pickup with geofencing on, the serviceable check runs whenever the
                    // timestamp test passes, even if the coordinates did not match.
                    if(mAddrType == MBDefinition.ADDRESS_TYPE_PICKUP && MBConfig.geofencingEnabled(BookingMapActivity.this)) {
                        checkIfAddressServiceable();
                    }
                }
                break;
            }

            // No address for the point: a dialog shows and the data and markers are cleared,
            // leaving the user to type an address.
            case ADDRESS_SEARCH_REVERSE_NO_RESULT: {

                if (logEnabled) {
                    Log.e(TAG, "GeocoderHandler ADDRESS_SEARCH_REVERSE_NO_RESULT");
                }

                // clear address and marker, display error, and fall back
                // to manual address input
                // show failure dialog
                new AlertDialog.Builder(BookingMapActivity.this).setTitle(R.string.address_searching).setMessage(R.string.address_cannot_find).setCancelable(false)
                        .setPositiveButton(R.string.positive_button, null).show();
                clearData();
                break;
            }

            // Failures are retried on the same service up to MAX_TRY times. After that, if the
            // platform geocoder was in use it switches permanently to mGecoderGoogle with a fresh
            // count; if the fallback was in use it gives up with a dialog.
            case ADDRESS_SEARCH_REVERSE_ERROR: {

                if (logEnabled)
                    Log.v(TAG, "GeocoderHandler ADDRESS_SEARCH_REVERSE_ERROR");

                // retry, then switch to the map server service
                if (mRevGeocoderCount < MAX_TRY) {
                    // Retries use mCurrentLocation as it is now, which may be a newer point than
                    // the one that failed.
                    mRevGeocoderCount++;
                    if (mMap != null) {
                        if (mGeocoder != null && mSwhGecoder == false) {
                            if (logEnabled)
                                Log.v(TAG, "try API  = " + mRevGeocoderCount);

                            getAddressFromLocation(mCurrentLocation, BookingMapActivity.this, mGeocoderHandler, mGeocoder);
                        } else {
                            if (logEnabled)
                                Log.v(TAG, "try map Server  = " + mRevGeocoderCount);

                            getAddressFromLocationFromMapServer(mCurrentLocation, BookingMapActivity.this, mGeocoderHandler, mGecoderGoogle);
                        }
                    }
                } else {
                    if (logEnabled)
                        Log.d(TAG, "tried mGeocoderCount=" + mRevGeocoderCount);
                    // Example: the platform geocoder fails four times, the service switches; the
                    // fallback fails four more times, the dialog shows.
                    if (mGeocoder == null || mSwhGecoder == true) {
                        // consider IOException
                        if (logEnabled)
                            Log.e(TAG, "ADDRESS_SEARCH_REVERSE_ERROR......");

                        // give up: clear address and marker, display error,
                        // and fall back to manual address input
                        // show failure dialog
                        new AlertDialog.Builder(BookingMapActivity.this).setTitle(R.string.address_searching).setMessage(R.string.address_cannot_find).setCancelable(false)
                                .setPositiveButton(R.string.positive_button, null).show();
                        clearData();

                    } else if (mMap != null) {
                        if (logEnabled)
                            Log.d(TAG, "switch Geocoder");
                        // The switch lasts for the rest of the activity and also affects later
                        // forward searches.
                        mSwhGecoder = true;

                        // reset counter for mapService
                        // restart geocoder
                        mRevGeocoderCount = 0;
                        getAddressFromLocationFromMapServer(mCurrentLocation, BookingMapActivity.this, mGeocoderHandler, mGecoderGoogle);
                    }

                }

                break;
            }

            // Applied only if no reverse lookup started after this search. One candidate is
            // applied at once; several are saved and offered in a dialog.
            case ADDRESS_SEARCH_FORWARD_RESULT: {
                if (logEnabled)
                    Log.v(TAG, "GeocoderHandler ADDRESS_SEARCH_FORWARD_RESULT");

                Bundle bundle;
                Address[] addrArray;
                String searchStr;
                Address result;

                bundle = message.getData();
                addrArray = (Address[]) bundle.getParcelableArray("addressArray");
                searchStr = bundle.getString(ADDRESSSTR);

                if (mFwdGeocodeTime > mRevGeocodeTime) {
                    // An empty array is not handled by either branch, but the send side never
                    // posts this code for an empty list.
                    if (addrArray.length == 1) {
                        result = addrArray[0];
                        getLocFromAddress(result, searchStr);
                    }

                    // find several addresses, show as list favor
                    else if (addrArray.length > 1) {
                        // The old address is cleared first, so nothing stale remains while the
                        // user chooses.
                        if (logEnabled)
                            Log.v(TAG, "Find several location matching address");
                        // clear all data and marker
                        clearData();
                        // copy object for context menu display
                        mAddrArray = addrArray;
                        mSrhStr = searchStr;

                        final String[] itemArray = new String[mAddrArray.length];
                        for (int i = 0; i < mAddrArray.length; i++) {
                            itemArray[i] = mAddrArray[i].getAddressLine(0) + ", " + mAddrArray[i].getAddressLine(1);
                        }
                        final AlertDialog.Builder builder = new AlertDialog.Builder(BookingMapActivity.this);
                        builder.setTitle(R.string.pickup_address_title);
                        builder.setItems(itemArray, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Address result;

                                if (logEnabled)
                                    Log.v(TAG, "onContextItemSelected = " + which);
                                result = mAddrArray[which];
                                getLocFromAddress(result, mSrhStr);
                            }
                        });

                        // The list adapter is wrapped in onShow because the dialog's ListView
                        // exists only once the dialog is shown.
                        final AlertDialog ad = builder.create();
                        ad.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                final ListView listView = ad.getListView();
                                final ListAdapter originalAdapter = listView.getAdapter();

                                // Every method passes through to the original adapter except
                                // getView, which restyles each row.
                                listView.setAdapter(new ListAdapter() {

                                    @Override
                                    public int getCount() {
                                        return originalAdapter.getCount();
                                    }

                                    @Override
                                    public Object getItem(int id) {
                                        return originalAdapter.getItem(id);
                                    }

                                    @Override
                                    public long getItemId(int id) {
                                        return originalAdapter.getItemId(id);
                                    }

                                    @Override
                                    public int getItemViewType(int id) {
                                        return originalAdapter.getItemViewType(id);
                                    }

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        // Each row view is cast to TextView, coloured blue and set
                                        // to 14 scaled pixels.
                                        View view = originalAdapter.getView(position, convertView, parent);
                                        TextView textView = (TextView) view;
                                        textView.setTextColor(Color.BLUE);
                                        float size = textView.getTextSize();
                                        textView.setTextSize(14);
                                        size = textView.getTextSize();
                                        Log.e(TAG, "after textSize = " + size);
                                        return view;
                                    }

                                    @Override
                                    public int getViewTypeCount() {
                                        return originalAdapter.getViewTypeCount();
                                    }

                                    @Override
                                    public boolean hasStableIds() {
                                        return originalAdapter.hasStableIds();
                                    }

                                    @Override
                                    public boolean isEmpty() {
                                        return originalAdapter.isEmpty();
                                    }

                                    @Override
                                    public void registerDataSetObserver(DataSetObserver observer) {
                                        originalAdapter.registerDataSetObserver(observer);
                                    }

                                    @Override
                                    public void unregisterDataSetObserver(DataSetObserver observer) {
                                        originalAdapter.unregisterDataSetObserver(observer);
                                    }

                                    @Override
                                    public boolean areAllItemsEnabled() {
                                        return originalAdapter.areAllItemsEnabled();
                                    }

                                    @Override
                                    public boolean isEnabled(int position) {
                                        return originalAdapter.isEnabled(position);
                                    }
                                });
                            }
                        });
                        ad.show();
                        // end addressed dialog

                        // remove action
                        if(mAddrType == MBDefinition.ADDRESS_TYPE_PICKUP && MBConfig.geofencingEnabled(BookingMapActivity.this)) {
                            // For a geofenced pickup, Save is removed while the user chooses; the
                            // serviceable check after the choice adds it back on success.
                            mActionBar.removeAction(mIntentAction);
                        }
                    }
                }

                // reset counter
                mFwdGeocoderCount = 0;
                // The forward retry count is reset after any forward result, whether or not it was
                // applied.
                break;
            }

            // Shown and cleared without checking timestamps, so it also clears an address chosen
            // after this search began.
            case ADDRESS_SEARCH_FORWARD_NO_RESULT: {

                // show failure dialog
                new AlertDialog.Builder(BookingMapActivity.this).setTitle(R.string.address_searching).setMessage(R.string.address_cannot_find).setCancelable(false)
                        .setPositiveButton(R.string.positive_button, null).show();
                clearData();

                break;
            }
            // IO failures are retried like reverse errors, on the service in use, with the saved
            // mFwdStr; after MAX_TRY they switch once to mGecoderGoogle, and a second run of
            // failures shows a dialog.
            case ADDRESS_SEARCH_FORWARD_ERROR_IO: {

                if (mFwdGeocoderCount < MAX_TRY) {
                    mFwdGeocoderCount++;

                    if (mMap != null) {
                        if (mGeocoder != null && mSwhGecoder == false) {

                            if (logEnabled)
                                Log.v(TAG, "fwd geocoder,try API  = " + mFwdGeocoderCount);
                            // retry with the platform geocoder
                            getLocationFromAddress(mFwdStr, BookingMapActivity.this, mGeocoderHandler, mGeocoder);
                        } else {
                            if (logEnabled)
                                Log.v(TAG, "fwd geocoder,try map Server  = " + mFwdGeocoderCount);

                            // use google map to find 
                            getLocationFromAddressFromMapServer(mFwdStr, BookingMapActivity.this, mGeocoderHandler, mGecoderGoogle);
                        }
                    }

                } else if (mGeocoder == null || mSwhGecoder == true) {
                    // consider IOException:
                    if (logEnabled)
                        Log.e(TAG, "ADDRESS_SEARCH_FORWARD_ERROR_IO......");

                    // show failure dialog
                    new AlertDialog.Builder(BookingMapActivity.this).setTitle(R.string.address_searching).setMessage(R.string.book_map_address_error_when_searching).setCancelable(false)
                            .setPositiveButton(R.string.positive_button, null).show();
                    clearData();

                } else if (mMap != null) {
                    if (logEnabled)
                        Log.d(TAG, "Fwd geocoder, switch Geocoder");
                    // Sets the same switch flag as the reverse path, so later lookups of both
                    // kinds use the fallback.
                    mSwhGecoder = true;

                    // reset counter for mapService
                    // restart forward geocoder
                    mFwdGeocoderCount = 0;
                    getLocationFromAddressFromMapServer(mFwdStr, BookingMapActivity.this, mGeocoderHandler, mGecoderGoogle);
                }
                break;
            }

            // An illegal address is not retried; the dialog explains it and the data is cleared.
            case ADDRESS_SEARCH_FORWARD_ERROR_ARGUMENT: {

                // show failure dialog
                new AlertDialog.Builder(BookingMapActivity.this).setTitle(R.string.address_searching).setMessage(R.string.book_map_address_illegal_address).setCancelable(false)
                        .setPositiveButton(R.string.positive_button, null).show();
                clearData();

                break;
            }

            // A NullPointerException from the lookup is not retried either and ends with the
            // generic search-error dialog.
            case ADDRESS_SEARCH_FORWARD_ERROR_NULL_POINTER: {

                // show failure dialog
                new AlertDialog.Builder(BookingMapActivity.this).setTitle(R.string.address_searching).setMessage(R.string.book_map_address_error_when_searching).setCancelable(false)
                        .setPositiveButton(R.string.positive_button, null).show();
                clearData();
                break;
            }
            }
        }
    }

}
