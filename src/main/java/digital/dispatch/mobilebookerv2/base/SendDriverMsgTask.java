/*
 * Builds and sends one SendDriverMsgRequest in doInBackground, passing this task as both its
 * response and timer listener. The request then reports through onResponseReady, onErrorResponse
 * or onError, and each of them shows its own dialog on ctx.
 */
package digital.dispatch.mobilebookerv2.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.requests.SendDriverMsgRequest;
import com.solletor.dispatch.Soapv2.responses.SendDriverMsgResponse;

/**
 * Sends a text to the driver of one trip and tells the user in a dialog whether it went.
 */
public class SendDriverMsgTask extends AsyncTask<Void, Integer, Void> implements
		SendDriverMsgRequest.ISendDriverMsgResponseListener, Request.IRequestTimerListener {

	/**
	 * Log tag for the two error callbacks.
	 */
	private static String TAG = "SendDriverMsgTask";

	private String trID;
	private String msg;
	private Context ctx;

	/**
	 * context shows the dialog, so it must be an Activity.
	 */
	public SendDriverMsgTask(String taxiRideID, String message, Context context) {
		trID = taxiRideID;
		msg = message;
		ctx = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// This task is both listeners, so the callbacks below and onProgressUpdate receive the
		// outcome of the request.
		SendDriverMsgRequest sdmReq = new SendDriverMsgRequest(this, this);
		sdmReq.setSysID(ctx.getResources().getString(R.string.system_id));
		sdmReq.setTaxiRideID(trID);
		sdmReq.setMsg(msg);
		// The system id, namespace and URL all come from string resources, so each build sends to
		// the server its resources name.
		sdmReq.sendRequest(ctx.getResources().getString(R.string.name_space), ctx.getResources().getString(R.string.url));
		return null;
	}

	@Override
	public void onResponseReady(SendDriverMsgResponse response) {
		new AlertDialog.Builder(ctx).setTitle(R.string.title_send_driver_msg).setMessage(R.string.track_send_msg_success)
				.setPositiveButton(R.string.positive_button, null).show();
	}

	@Override
	public void onErrorResponse(String errorString) {
		new AlertDialog.Builder(ctx).setTitle(R.string.err_error_response).setMessage(errorString)
				.setPositiveButton(R.string.positive_button, null).show();
		// enable_log is parsed as an integer each time; only "1" turns logging on, and a resource
		// that is not a number makes parseInt throw here after the dialog was shown.
		if (Integer.parseInt(ctx.getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "sendDriverMsg: ResponseError - " + errorString);
	}

	@Override
	public void onError() {
		new AlertDialog.Builder(ctx).setTitle(R.string.err_no_response_error).setMessage(R.string.err_msg_no_response)
				.setPositiveButton(R.string.positive_button, null).show();
		if (Integer.parseInt(ctx.getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "sendDriverMsg: Error");
	}

	@Override
	public void onProgressUpdate(int progress) {
	}
}
