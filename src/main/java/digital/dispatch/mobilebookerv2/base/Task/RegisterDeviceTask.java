/*
 * Takes name and phone from the execute arguments in doInBackground, builds a RegDevRequest with
 * the push registration id, a locale tag, app version, protocol, installation id and device type,
 * and sends it. The name and phone are only held in fields until the server answers:
 * onResponseReady saves them through UserAccount, sets REGISTER_WAITING in the "mobile_booker"
 * preferences and switches the Settings tab to its waiting view. The two error callbacks show a
 * dialog and save nothing, so a failed attempt leaves the stored account as it was.
 */
package digital.dispatch.mobilebookerv2.base.Task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.solletor.dispatch.Soapv2.requests.RegDevRequest;
import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.responses.RegDevResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;

import digital.dispatch.mobilebookerv2.base.Installation;
import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.UserAccount;

import java.util.Locale;

/**
 * Signs the user up with name and phone (execute with {name, phone}); with smsVerify the server
 * sends a code by SMS. Once it answers, the name and phone are kept and Settings waits for the
 * code (REGISTER_WAITING).
 */
public class RegisterDeviceTask extends AsyncTask<String, Integer, Void> implements
		RegDevRequest.IRegDevResponseListener, Request.IRequestTimerListener {

	/**
	 * Log tag for the error callbacks.
	 */
	private static String TAG = "RegisterDeviceTask";

	private Activity mActivity;
	/**
	 * Sent as the request's token.
	 */
	private String mGCMRegisterID;
	private boolean mSmsVerify;
	private String mName;
	private String mPhone;

	/**
	 * activity must be the MainActivity that shows the Settings tab.
	 */
	public RegisterDeviceTask(Activity activity, String gcmRegisterID, boolean smsVerify) {
		mActivity = activity;
		mGCMRegisterID = gcmRegisterID;
		mSmsVerify = smsVerify;
	}

	@Override
	protected Void doInBackground(String... params) {
		// params needs at least two entries, name first; fewer throws
		// ArrayIndexOutOfBoundsException.
		mName = params[0];
		mPhone = params[1];
		String versionName = "";
		try {
			// If this lookup fails, versionName stays "" and the request is still sent.
			versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		RegDevRequest rdReq = new RegDevRequest(this, this);
		rdReq.setToken(mGCMRegisterID);
		rdReq.setPhoneNum(mPhone);
		rdReq.setName(mName);
		// Only German and French get their own tag; any other language, for example "es", is sent
		// as "en-US".
		if (Locale.getDefault().getLanguage().compareToIgnoreCase("de") == 0)
			rdReq.setLocale("de-DE");
		else if (Locale.getDefault().getLanguage().compareToIgnoreCase("fr") == 0)
			rdReq.setLocale("fr-FR");
		else
			rdReq.setLocale("en-US");
		rdReq.setVersion(versionName);
		rdReq.setProtocol(mActivity.getResources().getString(R.string.protocol));
		// Installation.id makes its file on first use and returns the same id afterwards, so
		// repeated sign-ups report one hardware id.
		rdReq.setHardwareID(Installation.id(mActivity));
		rdReq.settype("Android " + android.os.Build.VERSION.RELEASE);
		// The boolean goes out as "Y" or "N".
		rdReq.setSmsverify(mSmsVerify ? "Y" : "N");
		rdReq.sendRequest(mActivity.getResources().getString(R.string.name_space),
				mActivity.getResources().getString(R.string.url));
		return null;
	}

	@Override
	public void onResponseReady(RegDevResponse response) {
		UserAccount.setUserName(mActivity, mName);
		UserAccount.setPhoneNum(mActivity, mPhone);
		SharedPreferences.Editor prefEditor = mActivity.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE).edit();
		prefEditor.putBoolean("REGISTER_WAITING", true);
		// commit writes the flag before the Settings view changes, so the waiting state is stored
		// by the time the UI shows it.
		prefEditor.commit();
		((MainActivity) mActivity).getSettingFragment().setUpWaitingUI();
		new AlertDialog.Builder(mActivity).setTitle(R.string.register).setMessage(R.string.verify_dialog_text)
				.setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
	}

	@Override
	public void onErrorResponse(ResponseWrapper response) {
		// Nothing is saved on this path, so REGISTER_WAITING and the stored name and phone keep
		// their earlier values.
		new AlertDialog.Builder(mActivity).setTitle(R.string.err_error_response).setMessage(R.string.err_msg_reg_device)
				.setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
		if (Integer.parseInt(mActivity.getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "RegDev: ResponseError - " + response.getErrorString());
	}

	@Override
	public void onError() {
		// Shown when no answer came; as with the error response, no state is written.
		new AlertDialog.Builder(mActivity).setTitle(R.string.err_no_response_error).setMessage(R.string.err_msg_no_response)
				.setCancelable(false).setPositiveButton(R.string.positive_button, null).show();
		if (Integer.parseInt(mActivity.getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "RegDev: Error");
	}

	@Override
	public void onProgressUpdate(int progress) {
	}
}
