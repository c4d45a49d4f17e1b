/*
 * Edits the stored customer account number and password, validating them with the dispatch server
 * before keeping them. onCreate fills the fields from UserAccount and shows or hides the password
 * row by the configured mode; Save runs saveAccount, which checks the input locally and starts an
 * AccountValidation request. That request's callbacks run in this activity: on success they store
 * the pair, confirm and return through done; on refusal or no response they leave the stored
 * values untouched and show an alert. A local broadcast receiver lives from onCreate to onDestroy,
 * and notInScreen stops dialogs once the activity is destroyed.
 */
package digital.dispatch.mobilebookerv2.base.UI.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solletor.dispatch.Soapv2.requests.AccountValidationRequest;
import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.responses.AccountValidationResponse;
import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.markupartist.android.widget.ActionBar;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;
import digital.dispatch.mobilebookerv2.base.MBConfig;
import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.UserAccount;

/**
 * Sets up the customer account that trips are charged to. The number, and the password when the
 * account-password mode shows its row, are kept only once the server validates them; saving an
 * empty number removes a stored account. Started for result with the "PAYMENTBDL" bundle, it
 * returns RESULT_OK with that bundle once the account is kept.
 */
public class AccountInfoActivity extends Activity {

	private static String TAG = "Account Info";

	private EditText edtAccountNum;
	private EditText edtPassword;
	/**
	 * Read once in onCreate and compared with ACC_NO_PASSWORD and ACC_ALWAYS_PASSWORD; any other
	 * mode shows the row but accepts an empty password.
	 */
	private int passwordMode;
	private DatabaseHandler mDb;
	private BroadcastReceiver bcReceiver;
	private ProgressDialog progressDialog;
	/**
	 * false from onResume on, true once onDestroy runs; request callbacks arriving after that skip
	 * their dialogs, which need a live window.
	 */
	private boolean notInScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.page_account_info);

		// Uses the application's shared database when it has one, otherwise opens a handler of its
		// own for the receiver and the late-trip check.
		mDb = ((MobileBookerApp) getApplication()).getDatabase();
		if (mDb == null) {
			mDb = new DatabaseHandler(this);
		}

		ActionBar actionBar = (ActionBar) findViewById(R.id.account_info_actionbar);
		actionBar.setTitle(R.string.account_info);

		edtAccountNum = (EditText) findViewById(R.id.edt_account_number);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		edtAccountNum.setText(UserAccount.accountNum(this));

		// Mode 0 (no password) hides the row; mode 2 makes the password required.
		passwordMode = MBConfig.useAccountPassword(this);
		if (passwordMode == MBDefinition.ACC_NO_PASSWORD) {
			findViewById(R.id.ll_account_password).setVisibility(View.GONE);
		} else {
			// The stored password is shown only when its row is visible.
			edtPassword.setText(UserAccount.accountPassword(this));
		}

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAccount();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Registered here and unregistered in onDestroy, so message broadcasts are handled for the
		// whole life of the activity, not only while it is visible.
		bcReceiver = CommonUtilities.getGenericReceiver(this, mDb);
		LocalBroadcastManager.getInstance(this).registerReceiver(bcReceiver,
				new IntentFilter(CommonUtilities.gcmType.message.toString()));
	}

	@Override
	public void onResume() {
		// Runs on every return to the screen, before super.onResume.
		CommonUtilities.checkLateTrip(this, mDb, -1);
		notInScreen = false;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bcReceiver);
		notInScreen = true;
		super.onDestroy();
	}

	private void saveAccount() {
		// The number is trimmed; the password below is taken exactly as typed.
		String accountNum = edtAccountNum.getText().toString().trim();
		// In no-password mode the password is "" whatever the field holds, so a successful
		// validation also clears any stored password.
		String password = passwordMode == MBDefinition.ACC_NO_PASSWORD ? "" : edtPassword.getText().toString();

		if (accountNum.equals("")) {
			// An empty field with nothing stored is an input error; with an account stored it
			// means removal: both values are cleared without a server call and the screen finishes
			// without RESULT_OK, since done is not called.
			if (UserAccount.accountNum(this).equals("")) {
				edtAccountNum.setError(getString(R.string.account_invalid_account_num));
			} else {
				UserAccount.setAccountNum(this, "");
				UserAccount.setAccountPassword(this, "");
				finish();
			}
		} else if (passwordMode == MBDefinition.ACC_ALWAYS_PASSWORD && password.equals("")) {
			edtPassword.setError(getString(R.string.account_invalid_password));
		} else if (!MobileBookerApp.isInternetConnected()) {
			Toast.makeText(this, R.string.err_no_internet, Toast.LENGTH_LONG).show();
		} else {
			// A new request object per tap holds the values sent, so what gets stored is what the
			// server validated even if the fields change meanwhile.
			new AccountValidation(accountNum, password).send();
		}
	}

	/**
	 * Not cancelable and with one button; a null onOK only closes the dialog.
	 */
	private void showAlert(int title, int msg, DialogInterface.OnClickListener onOK) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.positive_button, onOK).show();
	}

	/** Hands the "PAYMENTBDL" bundle back to the caller that started this screen with it. */
	private void done() {
		Bundle paymentBundle = getIntent().getBundleExtra(MBDefinition.PAYMENT_BUNDLE);
		// Without the bundle the activity finishes with the default RESULT_CANCELED, even though
		// the account was stored.
		if (paymentBundle != null) {
			setResult(RESULT_OK, new Intent().putExtra(MBDefinition.PAYMENT_BUNDLE, paymentBundle));
		}
		finish();
	}

	private class AccountValidation implements AccountValidationRequest.IAccountValidationResponseListener,
			Request.IRequestTimerListener {
		private final String accountNum, password;

		AccountValidation(String accountNum, String password) {
			this.accountNum = accountNum;
			this.password = password;
		}

		void send() {
			// Indeterminate and not cancelable, so Save cannot be tapped again until a callback
			// dismisses it.
			progressDialog = ProgressDialog.show(AccountInfoActivity.this, null, getString(R.string.account_validating), true, false);
			AccountValidationRequest req = new AccountValidationRequest(this, this);
			req.setTaxiCompanyID(getString(R.string.taxi_company_id));
			req.setAccountCode(accountNum);
			// An empty password is left out of the request rather than sent as an empty value.
			if (!password.equals("")) {
				req.setPassword(password);
			}
			req.sendRequest(getString(R.string.name_space), getString(R.string.url));
		}

		@Override
		public void onResponseReady(AccountValidationResponse response) {
			progressDialog.dismiss();
			// Stored before the notInScreen check, so a validated account is kept even when the
			// activity is already gone.
			UserAccount.setAccountNum(AccountInfoActivity.this, accountNum);
			UserAccount.setAccountPassword(AccountInfoActivity.this, password);
			if (!notInScreen) {
				// done runs only when the user taps OK, which hands back the payment bundle.
				showAlert(R.string.account_info, R.string.account_verified, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						done();
					}
				});
			}
		}

		@Override
		public void onErrorResponse(AccountValidationResponse response) {
			progressDialog.dismiss();
			// Logging is on when the enable_log resource reads 1.
			if (Integer.parseInt(getString(R.string.enable_log)) == 1)
				Log.v(TAG, "validation refused: " + response.getErrCode() + " " + response.getErrorString());
			// Nothing is stored on a refusal; after destroy it is dropped without a dialog.
			if (notInScreen)
				return;
			// Codes as in account payment: 23 account number, 37 password, 43 expired, 36/44/48
			// inactive, closed or disabled.
			switch (response.getErrCode()) {
			case 23:
				showAlert(R.string.err, R.string.account_invalid_account_num, null);
				break;
			case 37:
				showAlert(R.string.err, R.string.account_invalid_password, null);
				break;
			case 43:
				showAlert(R.string.err, R.string.err_msg_account_validation_expired, null);
				break;
			case 36:
			case 44:
			case 48:
				showAlert(R.string.err, R.string.err_msg_account_validation_not_active, null);
				break;
			// Any other code gets the combined invalid account-or-password message.
			default:
				showAlert(R.string.err, R.string.err_account_register_invalid_account_password, null);
			}
		}

		@Override
		public void onError() {
			// No usable reply arrived; the stored values stay as they were.
			progressDialog.dismiss();
			if (!notInScreen) {
				showAlert(R.string.err_no_response_error, R.string.err_msg_no_response, null);
			}
		}

		@Override
		public void onProgressUpdate(int progress) {
		}
	}
}
