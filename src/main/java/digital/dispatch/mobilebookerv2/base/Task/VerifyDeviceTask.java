/*
 * Sends the typed code and phone number in a VerifySMSRequest from doInBackground; the request
 * reports back through this task's callbacks. On success onResponseReady writes REGISTER_DONE true
 * and REGISTER_WAITING false to the "mobile_booker" preferences, switches Settings to its verified
 * view, and calls registerDevice on MainActivity only after the user presses the dialog button.
 * The error callbacks only show a dialog, so the stored flags and the waiting view stay as they
 * were.
 */
package digital.dispatch.mobilebookerv2.base.Task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.requests.VerifySMSRequest;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;
import com.solletor.dispatch.Soapv2.responses.VerifySMSResponse;

import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.R;

/**
 * Sends the SMS code the user typed for the phone number. A right code finishes the sign-up
 * (REGISTER_DONE), and once that is confirmed the device logs in; a wrong one keeps Settings
 * waiting for the code.
 */
public class VerifyDeviceTask extends AsyncTask<String, Integer, Void> implements
		VerifySMSRequest.IVerifySMSResponseListener, Request.IRequestTimerListener {

	private static String TAG = "VerifyDeviceTask";

	private Activity mActivity;
	private String mCode;
	/**
	 * Must be the number the code was sent to; the request pairs them.
	 */
	private String mPhone;

	/**
	 * activity must be the MainActivity that shows the Settings tab.
	 */
	public VerifyDeviceTask(Activity activity, String code, String phone) {
		mActivity = activity;
		mCode = code;
		mPhone = phone;
	}

	@Override
	protected Void doInBackground(String... params) {
		// The code and phone come from the constructor; execute arguments are ignored.
		VerifySMSRequest vReq = new VerifySMSRequest(this, this);
		vReq.setPhoneNum(mPhone);
		vReq.setVerifyCode(mCode);
		vReq.sendRequest(mActivity.getResources().getString(R.string.name_space),
				mActivity.getResources().getString(R.string.url));
		return null;
	}

	@Override
	public void onResponseReady(VerifySMSResponse response) {
		SharedPreferences.Editor prefEditor = mActivity.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE).edit();
		prefEditor.putBoolean("REGISTER_DONE", true);
		// Both flags go in one commit, so they are written together.
		prefEditor.putBoolean("REGISTER_WAITING", false);
		prefEditor.commit();
		// Final so the dialog listener can reach it; the cast throws if the activity is not
		// MainActivity.
		final MainActivity act = (MainActivity) mActivity;
		act.getSettingFragment().setUpAlreadyVerifyUI();
		new AlertDialog.Builder(mActivity).setTitle(R.string.verify_success).setMessage(R.string.verify_success_confirm)
				.setCancelable(false)
				.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog cannot be cancelled, so this button is the only way out of
						// it, and registerDevice runs only after it is pressed.
						act.registerDevice();
					}
				}).show();
	}

	@Override
	public void onErrorResponse(ResponseWrapper response) {
		// A wrong code writes nothing, so REGISTER_WAITING stays true and the user can try another
		// code.
		new AlertDialog.Builder(mActivity).setTitle(R.string.err).setMessage(R.string.verify_failed)
				.setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
		if (Integer.parseInt(mActivity.getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "VerifyDevice: ResponseError - " + response.getErrorString());
	}

	@Override
	public void onError() {
		// Shown when no answer came; the flags are left unchanged here too.
		new AlertDialog.Builder(mActivity).setTitle(R.string.err_no_response_error).setMessage(R.string.err_msg_no_response)
				.setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
		if (Integer.parseInt(mActivity.getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "VerifyDevice: Error");
	}

	@Override
	public void onProgressUpdate(int progress) {
	}
}
