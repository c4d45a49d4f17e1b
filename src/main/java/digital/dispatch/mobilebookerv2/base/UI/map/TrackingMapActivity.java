/*
 * Shows one booked trip on a Google map: the pickup address is read from the local booking, route
 * and address tables, and the assigned car's position and trip status are polled from the dispatch
 * server. onCreate loads the pickup point and builds the updateChecker runnable; onResume posts it
 * to the handler and onPause removes it, so polling runs only while the screen is in front. Each
 * poll runs GetTrackingInfoTask, whose response handler updates taxiRideID, status, dispatchedCar
 * and carLocation and then calls responseReady to redraw the markers and status text. onTrack fits
 * the camera to the car and pickup, and onSendMsg sends a text to the driver.
 */
package digital.dispatch.mobilebookerv2.base.UI.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solletor.dispatch.Soapv2.requests.RecallJobsRequest;
import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.responses.JobItem;
import com.solletor.dispatch.Soapv2.responses.RecallJobsResponse;
import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBAddress;
import com.solletor.dispatch.mbsqldatabasev2.MBAddressDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBBooking;
import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBRoute;
import com.solletor.dispatch.mbsqldatabasev2.MBRouteDBHandling;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;
import digital.dispatch.mobilebookerv2.base.MBConfig;
import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.SendDriverMsgTask;
import digital.dispatch.mobilebookerv2.base.UI.TrackBooking;
import digital.dispatch.mobilebookerv2.base.UserAccount;

public class TrackingMapActivity 
	extends FragmentActivity
	implements LocationListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, android.view.View.OnClickListener  {

    private static String TAG = "TrackingMap";
    /**
     * Fraction of the map view's width and height that onTrack gives to the bounds covering car
     * and pickup, leaving a margin around both markers.
     */
    private static final double ZOOM_ADJUSTMENT_RATIO = 0.6d;
    
    private MapView mapView;

    private DatabaseHandler mDb = null;
    private MBBookingJobDBHandling mBkDb = null;
    private MBRouteDBHandling mRDb = null;
    private MBAddressDBHandling mADb = null;
    
    private BroadcastReceiver bcReceiver;
    
    /**
     * Starts as the "trID" extra and is replaced by the new job id when the server reports that
     * the trip was redispatched, so later polls and driver messages use the new id.
     */
    public String taxiRideID;
    private MBAddress mAddress;
    private MBBooking mBooking;
    
    /**
     * Holds one of the enum_job_status_* strings once a response has been handled; onTrack
     * compares against it to choose its toast, and the status line shows it.
     */
    public String status = "";
    private String dispatchedCar = "";
    
    private TextView mAddrView;
    private GoogleMap mMap;
    private UiSettings mUiSetting;
    private LocationManager  mLocMgr;
    /**
     * Null whenever the car position is unknown or hidden for the current status; responseReady
     * then removes the car marker and onTrack centres on the pickup alone.
     */
    private LatLng carLocation;
    private LatLng pickUpLatLng;

    private Marker carMarker;
    private Marker pickUpMarker;
    
    /**
     * Lets responseReady run onTrack only after the first response, so later polls do not move a
     * camera the user has panned or zoomed.
     */
    private boolean isZoomedFirstTime = false;

    /**
     * Created with the activity, so updateChecker and its delayed reruns run on the thread that
     * built the activity.
     */
    final Handler handler = new Handler();
    
    /**
     * When true, the response handler ignores server coordinates and puts the car at a fixed
     * offset from the pickup.
     */
    private boolean simulationEnabled = false; // Set to true to simulate car location
    
    //----------------------------
    // Override Methods
    //----------------------------
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_map_tracking);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        
        // Text view reused by responseReady for the car number and booking status.
        mAddrView = (TextView)findViewById(R.id.booking_status);
        // Retrieve the taxi ride id
        taxiRideID = getIntent().getExtras().get("trID").toString();
        
        // Get database from application
        MobileBookerApp mbApp = (MobileBookerApp) getApplication();
        if (mbApp != null) {
        	mDb = mbApp.getDatabase();
        	if (mDb == null)
        		mDb = new DatabaseHandler(this);
        }
        else if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
        	Log.e(TAG, "BookTaxi:Cannot get application");
        
        // Get all related tables from database
        if (mDb != null) {
        	// All three helpers wrap the same DatabaseHandler, so booking, route and address
        	// lookups share one database.
        	mBkDb = new MBBookingJobDBHandling(mDb);
        	mRDb = new MBRouteDBHandling(mDb);
        	mADb = new MBAddressDBHandling(mDb);
        }
        else if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
        	Log.e(TAG, "Database null error");
        
        // Retrieve booking, route and address information based on taxi ride id
        mBooking = mBkDb.getBookingJobByTripID(Integer.parseInt(taxiRideID));
        // The chain runs booking to route to pickup address; the address's latitude and longitude
        // strings are parsed into the pickup point used by every marker and camera move.
        MBRoute route = mRDb.getRouteById(mBooking.getRouteLink());
        mAddress = mADb.getAddressById(route.getPickupAddrLink());
        
        if (pickUpLatLng == null) {
        	pickUpLatLng = new LatLng(Double.parseDouble(mAddress.getLatitude()), 
                Double.parseDouble(mAddress.getLongitude()));
        }
        
        if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
        	Log.v(TAG , "trid: " + taxiRideID);
        
        setUpMapIfNeeded();

        // Each run starts one server poll and reschedules itself after tracking_map_update_time
        // milliseconds, so polls repeat until the callbacks are removed in onPause or when the
        // trip ends.
        updateChecker = new Runnable() {
        	public void run() {
        	    startGetTrackingInfo();
        	    handler.postDelayed(updateChecker, 
        	    		Long.parseLong(getResources().getString(R.string.tracking_map_update_time)));
        	    Toast.makeText(getApplicationContext(), R.string.track_map_updating, Toast.LENGTH_SHORT).show();
        	}  
        };
        
        // Register GCMReceiver
        bcReceiver = CommonUtilities.getGenericReceiver(this, mDb);
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(bcReceiver, new IntentFilter(CommonUtilities.gcmType.message.toString()));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtilities.checkLateTrip(this, mDb, -1);
        
        setUpMapIfNeeded();
        // Starts polling at once on each resume; onPause removes the pending run, so pausing and
        // resuming does not stack two loops.
        handler.post(updateChecker);
    }
    
    @Override
    protected void onPause() {
    	// Removing the callbacks before the superclass pause stops the delayed rerun from polling
    	// while the screen is hidden.
    	handler.removeCallbacks(updateChecker);
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        // This undoes the registrations made in onCreate and setUpMap. Without it, the receiver
        // and the GPS listener would outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bcReceiver);
        if (mLocMgr != null)
            mLocMgr.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Called from both onCreate and onResume; the null check runs setup only once, and if the
     * fragment gives no map yet, the next resume tries again.
     */
    private void setUpMapIfNeeded() {
        //*** Initiate Google Map ***
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
            	//Show North American Overview Map
    			LatLng NorthAmericanMap = new LatLng(BookingMapActivity.initialLat, BookingMapActivity.initialLong);
            	
    			// Zoom 3 on BookingMapActivity's initial point shows a continent-wide view until
    			// the first response lets onTrack zoom to the trip.
    			CameraPosition currentPosition = new CameraPosition.Builder()
    			.target(NorthAmericanMap)
    			.zoom(3)
    			.bearing(0)
    			.tilt(0)
    			.build();
    			CameraUpdate locatoinUpdate = CameraUpdateFactory.newCameraPosition(currentPosition);
    			mMap.moveCamera(locatoinUpdate);
    			
            	// Set platform for tracking activity
                setUpMap();
            }
        }
    }

    private void setUpMap() {
    	//Get Location Service
    	Context context = getApplicationContext(); 
		
    	/** Disable the gestures for the map **/
		mUiSetting = mMap.getUiSettings();
		// Rotation, tilt, my-location button and zoom controls are switched off, so only panning
		// and pinch zoom remain.
		mUiSetting.setRotateGesturesEnabled(false);
		mUiSetting.setTiltGesturesEnabled(false);
		mUiSetting.setMyLocationButtonEnabled(false);
		mUiSetting.setZoomControlsEnabled(false);
		
		mMap.setOnMapLongClickListener(this);
		mMap.setOnMarkerDragListener(this);
		mMap.setOnMarkerClickListener(this);
		mMap.setMyLocationEnabled(true);

		//Load Location Service
		mLocMgr =  (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Asks for GPS fixes at any interval and every 1 metre moved; onLocationChanged does
		// nothing with them, and onDestroy removes the listener.
		mLocMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1, this);
		
    }
    
    //------------
    // Tracking Functions
    //------------
    public void onTrack(View track) {
    	
    	if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
        	Log.v(TAG, "Track Taxi");

    	CameraUpdate locatoinUpdate;
    	
    	// With a known car position the camera fits both points; otherwise it centres on the
    	// pickup and shows a toast explaining why no car is shown.
    	if (carLocation != null) {
    		// Determine appropriate map view
        	
        	// Determine the NE (north-east) and SW (south-west) corners covering both coordinates
        	LatLng latlngNE;
        	LatLng latlngSW;
        	
        	// Builds the corners from the larger and smaller latitude and longitude. Example:
        	// pickup (49.3, -123.2), car (49.2, -123.1): pickup is north and west, so NE = (49.3,
        	// -123.1) and SW = (49.2, -123.2).
        	if (pickUpLatLng.latitude > carLocation.latitude) {
        		if (pickUpLatLng.longitude > carLocation.longitude) {
        			// pickup is north east of the car
        			latlngNE = pickUpLatLng;
        			latlngSW = carLocation;
        		} else {
        			// pickup is north west of the car
        			latlngNE = new LatLng(pickUpLatLng.latitude, carLocation.longitude);
        			latlngSW = new LatLng(carLocation.latitude, pickUpLatLng.longitude);
        		}
        	} else {
        		if (pickUpLatLng.longitude > carLocation.longitude) {
        			// pickup is south east of the car
        			latlngNE = new LatLng(carLocation.latitude, pickUpLatLng.longitude);
        			latlngSW = new LatLng(pickUpLatLng.latitude, carLocation.longitude);
        		} else {
        			// pickup is south west of the car
        			latlngNE = carLocation;
        			latlngSW = pickUpLatLng;
        		}
        	}
        	
        	// On a map view 1000 by 800 pixels the bounds are fitted into a 600 by 480 box,
        	// leaving space around both markers.
        	int desireWidth = Double.valueOf(findViewById(R.id.map).getWidth() * ZOOM_ADJUSTMENT_RATIO).intValue();
        	int desireHeight = Double.valueOf(findViewById(R.id.map).getHeight() * ZOOM_ADJUSTMENT_RATIO).intValue();
        	
        	LatLngBounds llBound = new LatLngBounds(latlngSW, latlngNE);
        	// Passing an explicit width and height with zero padding fits the bounds into that box
        	// instead of the whole map view.
        	locatoinUpdate = CameraUpdateFactory.newLatLngBounds(llBound, desireWidth, desireHeight, 0);   
        	
        	
        } else {
        	// Just focus on the pickup marker
        	// Centre the camera to pickup area
        	CameraPosition currentPosition = new CameraPosition.Builder()
        		.target(pickUpLatLng)
        		.zoom(16.5f)
        		.bearing(0)
        		.tilt(0)
        		.build();
        	locatoinUpdate = CameraUpdateFactory.newCameraPosition(currentPosition);
			
			// The toast tells a finished or cancelled trip apart from a live trip whose car has
			// not reported a position.
			if (status != null) { 
	        	if (status.equalsIgnoreCase(getResources().getString(R.string.enum_job_status_completed)))
	        		Toast.makeText(getApplicationContext(), R.string.track_map_job_completed, Toast.LENGTH_SHORT).show();
	        	else if (status.equalsIgnoreCase(getResources().getString(R.string.enum_job_status_cancelled)))
	        		Toast.makeText(getApplicationContext(), R.string.track_map_job_cancelled, Toast.LENGTH_SHORT).show();
	        	else
	        		Toast.makeText(getApplicationContext(), R.string.track_map_cab_no_loc, Toast.LENGTH_SHORT).show();
	        }
        }
        
        // Reorient the map
        mMap.moveCamera(locatoinUpdate);
    }
    
    public void onSendMsg(View track) {
    	if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
        	Log.v(TAG, "Send Msg to driver");
    	
    	// The prefix is counted against TrackBooking.MAX_SEND_MSG_TEXT, so the length filter
    	// limits the typed text to the limit minus the prefix length; with a limit of 100 and a
    	// 20-character prefix the user can type 80 characters.
    	final String msgPrefix = getResources().getString(R.string.send_msg_prefix) + " " +
    			UserAccount.userName(this) + " : ";
    	
		final EditText input = new EditText(this);
		input.setFilters(new InputFilter[] {
			new InputFilter.LengthFilter(TrackBooking.MAX_SEND_MSG_TEXT - msgPrefix.length())
		});
		
		AlertDialog sendMsgDialog = new AlertDialog.Builder(TrackingMapActivity.this)
				.setTitle(R.string.enum_job_action_msg_driver)
				.setMessage(R.string.track_msg_to_driver)
				.setView(input)
				.setNegativeButton(R.string.negative_button, null)
				.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Input that is empty after trimming spaces shows an error dialog and
						// sends nothing.
						if (input.getText().toString().trim().equalsIgnoreCase(""))
							new AlertDialog.Builder(TrackingMapActivity.this)
									.setTitle(R.string.err)
									.setMessage(R.string.err_msg_send_msg_driver_blank)
									.setPositiveButton(R.string.positive_button, null)
									.show();
						else {
							String msg = msgPrefix + input.getText().toString();
							// Each string in MBDefinition.SPECIAL_CHAR_TO_REMOVE is removed from
							// the whole message, prefix included, before SendDriverMsgTask sends
							// it for the current taxiRideID.
							for (int i = 0; i < MBDefinition.SPECIAL_CHAR_TO_REMOVE.length; i++)
								msg = msg.replace(MBDefinition.SPECIAL_CHAR_TO_REMOVE[i], "");
							new SendDriverMsgTask(taxiRideID, msg, TrackingMapActivity.this).execute();
							if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
								Log.e(TAG, "msg to driver: " + msg);
						}
					}
				}).create();

		// Keeps the soft keyboard open while the dialog is shown so the user can type at once.
		sendMsgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		sendMsgDialog.show();
    }
    
    /**
     * GPS fixes are requested in setUpMap but not used; the map's my-location layer shows the
     * user's position.
     */
    @Override
	public void onLocationChanged(Location location) { }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (status == LocationProvider.OUT_OF_SERVICE) {
			if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "onStatusChanged: OUT_OF_SERVICE");
		} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
			if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "onStatusChanged:TEMPORARILY_UNAVAILABLE");
		}
	}

	@Override
	public void onProviderEnabled(String provider) { }

	@Override
	public void onProviderDisabled(String provider) { }

	@Override
	public void onMapLongClick(LatLng point) { }

	@Override
	public void onMarkerDrag(Marker marker) { }

	@Override
	public void onMarkerDragEnd(Marker marker) { }

	@Override
	public void onMarkerDragStart(Marker marker) { }

	/**
	 * Returning true marks the click as handled, so the map does not do its default camera move;
	 * the info window with the pickup address is opened directly.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {	
		
		marker.showInfoWindow(); 
				
		return true;
	}

//-----------------Retrieve tracking data from server-----------------//
    
    
    private class GetTrackingInfoTask
    	extends AsyncTask<Void, Integer, Void>
    	implements RecallJobsRequest.IRecallJobsResponseListener, Request.IRequestTimerListener {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The task is both the response listener and the timer listener, so results come
				// back to onResponseReady or the error methods below; exceptions are only printed
				// and the task returns nothing.
				RecallJobsRequest rjReq = new RecallJobsRequest(this, this);
				rjReq.setSysID(getResources().getString(R.string.system_id));
	    		rjReq.setTaxiCompanyID(getResources().getString(R.string.taxi_company_id));
	    		rjReq.setCriteria("10");
	    		rjReq.setJobList(taxiRideID);
	    		rjReq.sendRequest(getResources().getString(R.string.name_space), getResources().getString(R.string.url));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}		
		
		/**
		 * Handles one poll. A redispatched job moves the trip to its new id and polls again;
		 * otherwise the matching job's status, car number and coordinates update the fields and
		 * responseReady redraws the screen.
		 */
		public void onResponseReady(RecallJobsResponse response) {
			int tripStatusCode = 0;
			int detailTripSatusCode = 0;
			
			double doubleCarLong = 0.0;
			double doubleCarLat = 0.0;
			
			JobItem[] jTemp = response.GetList();
			
			String strCarLong = "";
			String strCarLat = "";
			
			boolean hasReDispatchedJob = false;
			// For every job with a non-empty redispatchJobID, the stored booking with the old trip
			// id gets the new id, and taxiRideID follows it.
			for (int i = 0; i < jTemp.length; i++) {
				if (!jTemp[i].redispatchJobID.equalsIgnoreCase("")) {
					// Update the trip ID
					MBBooking job = mBkDb.getBookingJobByTripID(Integer.parseInt(jTemp[i].taxi_ride_id));
					
					if (job != null) {
						job.setTaxiRideID(Integer.parseInt(jTemp[i].redispatchJobID));
						mBkDb.updateBookingJob(job);
					}
					
					taxiRideID = jTemp[i].redispatchJobID;
					hasReDispatchedJob = true;
				}
			}
			
			// If no job was redispatched, the handler looks for the job whose id equals
			// taxiRideID; if none matches, both status codes stay 0.
			if (!hasReDispatchedJob) {
				for (int i = 0; i < jTemp.length; i++) {
					if (jTemp[i].taxi_ride_id.equalsIgnoreCase(taxiRideID)) {
						tripStatusCode = Integer.parseInt(jTemp[i].tripStatusUniformCode);
						dispatchedCar = jTemp[i].dispatchedCar;
						strCarLong = jTemp[i].carLongitude;
						strCarLat = jTemp[i].carLatitude;
						
						if (tripStatusCode == MBDefinition.TRIP_STATUS_COMPLETE) // Detailed status is only given for status 5
							detailTripSatusCode = Integer.parseInt(jTemp[i].detailTripStatusUniformCode);
						
						break;
					}
				}
				
				// May be null if the layout has no send-message button, hence the null checks
				// before each visibility change.
				Button btnSendMsg = (Button)findViewById(R.id.sendMsgDriver);
				
				// Chooses the status text and the button's visibility; for booked and dispatching,
				// and for completed or cancelled trips, the coordinates are blanked so no car
				// marker is drawn.
				switch (tripStatusCode) {
					case MBDefinition.TRIP_STATUS_BOOKED:
					case MBDefinition.TRIP_STATUS_DISPATCHING:
						if (btnSendMsg != null)
				    		btnSendMsg.setVisibility(View.GONE);
						status = getResources().getString(R.string.enum_job_status_booked);
						strCarLong = "";
						strCarLat = "";
						break;
					// Accepted and arrived show the send-message button only when MBConfig allows
					// messaging the driver.
					case MBDefinition.TRIP_STATUS_ACCEPTED:	    			
		    			if (btnSendMsg != null) {
			    			if (MBConfig.sendMsgToDriver(TrackingMapActivity.this))
			    				btnSendMsg.setVisibility(View.VISIBLE);
			    			else
			    				btnSendMsg.setVisibility(View.GONE);
		    			}
		    			status = getResources().getString(R.string.enum_job_status_accepted);
		    			break; 
					case MBDefinition.TRIP_STATUS_ARRIVED:	
		    			if (btnSendMsg != null) {
		    				if (MBConfig.sendMsgToDriver(TrackingMapActivity.this))
		    					btnSendMsg.setVisibility(View.VISIBLE);
		    				else
		    					btnSendMsg.setVisibility(View.GONE);
		    			}
						status = getResources().getString(R.string.enum_job_status_arrived);
		    			break; 
					// Status 5 splits on the detail code: in service keeps the car shown, while
					// complete, cancel, no-show and force-complete blank the car and remove the
					// pending updateChecker run so polling stops.
					case MBDefinition.TRIP_STATUS_COMPLETE: // In service, completed or cancelled
						if (btnSendMsg != null)
				    		btnSendMsg.setVisibility(View.GONE);
						
						switch (detailTripSatusCode) {
							case MBDefinition.DETAIL_STATUS_IN_SERVICE:
								status = getResources().getString(R.string.enum_job_status_in_service);
								break;
							case MBDefinition.DETAIL_STATUS_COMPLETE:
								strCarLong = "";
								strCarLat = "";
								status = getResources().getString(R.string.enum_job_status_completed);
								handler.removeCallbacks(updateChecker);
								break;
							case MBDefinition.DETAIL_STATUS_CANCEL:
								strCarLong = "";
								strCarLat = "";
								status = getResources().getString(R.string.enum_job_status_cancelled);
								handler.removeCallbacks(updateChecker);
								break;
							case MBDefinition.DETAIL_STATUS_NO_SHOW:
							case MBDefinition.DETAIL_STATUS_FORCE_COMPLETE:
								// Treated as cancelled
								strCarLong = "";
								strCarLat = "";
								status = getResources().getString(R.string.enum_job_status_cancelled);
								handler.removeCallbacks(updateChecker);
								break;
						}
						break;
				}
				
				// Simulation hard code 
				if (simulationEnabled) {
					// Simulated car number and pickup coordinates, used only when
					// simulationEnabled is true.
					dispatchedCar = "0000";
					
					strCarLat = "" + pickUpLatLng.latitude;
					strCarLong = "" + pickUpLatLng.longitude;
				}
				if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
					Log.v(TAG, dispatchedCar + " ~~ " + strCarLong + " :: " + strCarLat);
				
				// Simulation puts the car about 0.009 degrees north and 0.01 degrees west of the
				// pickup.
				if (simulationEnabled) {
					carLocation = new LatLng(pickUpLatLng.latitude + 0.009, pickUpLatLng.longitude - 0.01); // Simulation only
				} else {
					// Only retrieve car location if the strings returned are not empty
					if (!strCarLong.equalsIgnoreCase("") && !strCarLat.equalsIgnoreCase("")) {
						doubleCarLong = Double.parseDouble(strCarLong);
						doubleCarLat = Double.parseDouble(strCarLat);
					}
					
					// Either coordinate at 0.0, including the blank-string case, counts as
					// unknown. Example: "-123.12" and "49.28" give (49.28, -123.12), while a
					// latitude of "0" gives null.
					if (doubleCarLong != 0.0 && doubleCarLat != 0.0)
						carLocation = new LatLng(doubleCarLat, doubleCarLong);
					else 
						carLocation = null;
				}
				

				// A booked trip has no car yet; otherwise a car number from the server is saved to
				// the booking, and an empty one falls back to the number saved earlier.
				if (status.equalsIgnoreCase(getResources().getString(R.string.enum_job_status_booked)))
					dispatchedCar = "";
    			else {
    				if (!dispatchedCar.equalsIgnoreCase("")) {
    					mBooking.setDispatchedCar(dispatchedCar);
    					mBkDb.updateBookingJob(mBooking);	// Keep the dispatched car number in the stored booking
    				}
    				else
    					dispatchedCar = mBooking.getDispatchedCar();	// Retrieve dispatched car number from database
    			}
				
				responseReady();
			} else {
				// After a redispatch the fields are left unchanged and the server is polled again
				// with the new taxiRideID.
				startGetTrackingInfo();
			}
		}

		public void onErrorResponse(String strErrorDesc) {
			if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "ResponseError - " + strErrorDesc);
		}

		public void onError() {
			if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "Error");
		}

		public void onProgressUpdate(int progress) {
			if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "Progress Update - " + progress);
		}
    	
    }
	
    /**
     * Built in onCreate; it reads itself by this field to reschedule, and the response handler and
     * onPause use it to cancel.
     */
    private Runnable updateChecker;
    
    @SuppressLint("NewApi")
	public void startGetTrackingInfo() {
    	// Without a connection no task starts, but updateChecker still reschedules, so polling
    	// resumes once the connection is back.
    	if (MobileBookerApp.isInternetConnected() == false) {
    		Toast.makeText(this,	
        						getString(R.string.err_no_internet),
        						Toast.LENGTH_LONG).show();
    		return;
        }
    	// From API 11 the thread-pool executor lets a poll run alongside other AsyncTasks instead
    	// of waiting on the default serial executor; SuppressLint covers that newer call.
    	if (Build.VERSION.SDK_INT >= 11)
    		new GetTrackingInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	else
    		new GetTrackingInfoTask().execute();
	}
	
	/**
	 * Removing the previous marker first keeps a single car marker on the map.
	 */
	private void loadTaxiLocation(LatLng location) {
		if (carMarker != null)
			carMarker.remove();
		carMarker = mMap.addMarker(
			new MarkerOptions().position(location)
				.title(getResources().getString(R.string.taxi_loc))
				.icon(BitmapDescriptorFactory
		        .fromResource(R.drawable.trackingmap_car_location))
				.draggable(false));
	}
	
	/**
	 * Redraws the pickup marker each poll with the parsed address as its snippet, then adds or
	 * removes the car marker to match carLocation.
	 */
	private void responseReady() {
		if (pickUpMarker != null)
			pickUpMarker.remove();
		 pickUpMarker = mMap.addMarker(
				new MarkerOptions().position(pickUpLatLng)
					.snippet(parseAddress(mAddress))
					.title(getResources().getString(R.string.pickup_loc))
					.draggable(false));
		 
		 // Show the taxi marker if the taxi location is known
		 if (carLocation != null) {
			 loadTaxiLocation(carLocation);
		 } else {
			 if (carMarker != null)
				 carMarker.remove();
		 }
				
		// Zoom to the markers the first time
		if (!isZoomedFirstTime) {
			// onTrack does not use its view argument, so the mapView field is passed here only to
			// satisfy the signature.
			onTrack(mapView);
			isZoomedFirstTime = true;
		}
		
		// The status line shows the car number and status from the latest response, or the stored
		// car number when the server sent none.
		mAddrView.setText(getResources().getString(R.string.textView_car_num) + " " + 
	    		dispatchedCar + "\n" + getResources().getString(R.string.textView_booking_status) + " " + status);
	}
	
	/** To parse the strAddress details for marker display purpose **/
	private String parseAddress(MBAddress addr) {
		String strAddr;
		
		// A null unit gives "345 Main St"; unit "12" gives "12-345 Main St".
		if (addr.getUnit() == null) {
			strAddr = addr.getHouseNumber() + " " + addr.getStreetName();
		}
		else {
			strAddr = addr.getUnit() + "-" + addr.getHouseNumber() + " " + addr.getStreetName();
		}
		
		return strAddr;
	}

	@Override
	public void onClick(View v) { }
	

}
