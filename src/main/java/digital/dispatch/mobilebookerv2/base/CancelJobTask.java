package digital.dispatch.mobilebookerv2.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solletor.dispatch.Soapv2.requests.CancelJobRequest;
import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.responses.CancelJobResponse;
import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBBooking;
import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;

/**
 * Cancels one trip on the server, marks the local booking cancelled, and asks the tracking screen
 * to refresh; a dialog tells whether the server cancelled it.
 */
public class CancelJobTask extends AsyncTask<Void, Integer, Void> implements
		CancelJobRequest.ICancelResponseListener, Request.IRequestTimerListener {

	private static String TAG = "CancelJobTask";
	
    private String trID;
    private Context ctx;
    
    private CancelJobRequest cjReq;
    private MBBookingJobDBHandling mBkDb;
    private DatabaseHandler mDbHandler;
    
    /**
     * taxiRideID must parse as an int, since it is used as the local trip key once the server has
     * cancelled the trip.
     */
    public CancelJobTask(String taxiRideID, DatabaseHandler dbHandler, Context context) {
    	trID = taxiRideID;
    	mDbHandler = dbHandler;
    	ctx = context;
    }
    
	@Override
	protected Void doInBackground(Void... params) {
		// Create the cancel job request
    	try {
			
        	// This task is both the response listener and the timer listener, so the callbacks
        	// below receive the outcome.
        	cjReq = new CancelJobRequest(this, this);
        	cjReq.setSysID(ctx.getResources().getString(R.string.system_id));
        	cjReq.setTaxiRideID(trID);
        	// Request type "2" is passed to the server as is; its meaning is not defined in this
        	// code.
        	cjReq.setReqType("2");
        	cjReq.sendRequest(ctx.getResources().getString(R.string.name_space), ctx.getResources().getString(R.string.url));
    	} catch(Exception e){
    		// Any failure is only printed; no dialog or callback reports it.
    		e.printStackTrace();
    	}
		return null;
	}

	/*********************************/
    /* Begin the cancel job response */
	/*********************************/
	@Override
	public void onResponseReady(CancelJobResponse response) {
		// The local update runs once the server has cancelled the trip.
		try {
			initializeDatabase();
			// A non-numeric trip ID throws here and is caught below, which skips the local update
			// and the broadcast.
			MBBooking cancelBooking = mBkDb.getBookingJobByTripID(Integer.parseInt(trID));
			cancelBooking.setTripStatus(MBDefinition.MB_STATUS_CANCELLED);
			// cancel booking, set the cancel time
			cancelBooking.setTripCancelledTime("" + System.currentTimeMillis());
			mBkDb.updateBookingJob(cancelBooking);

			// The broadcast action is the enum constant's name, so receivers must register for
			// exactly that string.
			Intent i = new Intent(CommonUtilities.gcmType.refreshTracking.toString());
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
		} catch(Exception e){
			e.printStackTrace();
		}
		showSuccessDialog();
        // Logging is switched by the enable_log resource; a value that isn't an integer throws
        // NumberFormatException.
        if(Integer.parseInt(ctx.getResources().getString(R.string.enable_log))==1) 
             Log.v(TAG, "Cancel Job: " + response.getStatus() + " :: "+response.getErrorString());
	}

	@Override
	public void onErrorResponse(String errorString) {
		showFailureDialog();
        if(Integer.parseInt(ctx.getResources().getString(R.string.enable_log))==1) 
             Log.v(TAG, "cancelJob: ResponseError - "+errorString);
	}

	@Override
	public void onError() {
		showFailureDialog();
        if(Integer.parseInt(ctx.getResources().getString(R.string.enable_log))==1) 
             Log.v(TAG, "cancelJob: Error");
	}
    /*******************************/
    /* End the cancel job response */
	/*******************************/

	@Override
	public void onProgressUpdate(int progress) {
		
	}
	
	/**
	 * Builds a dialog from the stored Context, so that Context must be able to show windows, for
	 * example an Activity.
	 */
	private void showSuccessDialog() {
		String msg = ctx.getResources().getString(R.string.track_cancel_success)+" (Trip "+trID+")";
    	new AlertDialog.Builder(ctx).setTitle(R.string.cancel_job).setMessage(msg).setCancelable(false).
    	setPositiveButton(R.string.positive_button, null).show();
	}

	private void showFailureDialog() {
		new AlertDialog.Builder(ctx).setTitle(R.string.cancel_job).setMessage(R.string.track_cancel_unsuccess)
				.setPositiveButton(R.string.positive_button, null).show();
	}
	
    /**
     * Creates the booking handler once; if no DatabaseHandler was supplied, mBkDb stays null and
     * the caller's next use throws.
     */
    private void initializeDatabase() {
		if (mBkDb == null) {
			// initialize database
			if(mDbHandler != null){
				mBkDb = new MBBookingJobDBHandling(mDbHandler);
			} else{
	    		Log.v(TAG, "no mDb");
	    	}
		}
    }
}
