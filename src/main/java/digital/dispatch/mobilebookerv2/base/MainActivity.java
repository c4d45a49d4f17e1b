/*
 * Runs the main screen of the booking app, which holds the new-booking, track-bookings and
 * settings tabs in one fragment container. mBackStackStatus counts the steps taken away from the
 * booking tab, and onActivityResult passes results from child screens to whichever fragment set
 * the matching callback interface. In the background it loads server parameters into MBConfig and
 * registers the device with the dispatch server using the GCM registration ID. While in the
 * foreground it repeats that registration on a timer. GCM broadcasts reach a local receiver that
 * is registered in onResume and removed in onPause, and the error dialogs of every request share
 * the haveAlert flag so that only one shows at a time.
 */
package digital.dispatch.mobilebookerv2.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.requests.GetMBParamRequest;
import com.solletor.dispatch.Soapv2.requests.RegDevRequest;
import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.responses.GetMBParamResponse;
import com.solletor.dispatch.Soapv2.responses.MGParam;
import com.solletor.dispatch.Soapv2.responses.RegDevResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;
import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCard;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;
import com.google.android.gcm.GCMRegistrar;

import digital.dispatch.mobilebookerv2.base.GCM.CommonUtilities;
import digital.dispatch.mobilebookerv2.base.UI.NewBooking;
import digital.dispatch.mobilebookerv2.base.UI.Setting;
import digital.dispatch.mobilebookerv2.base.UI.TrackBooking;
import digital.dispatch.mobilebookerv2.base.UI.payment.CreditCardListActivity;
import digital.dispatch.mobilebookerv2.base.UI.payment.PaymentActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own RegDevRequest listener, so registerDevice passes this as both context
 * and listener, and the result comes back to onResponseReady, onErrorResponse or onError below.
 */
public class MainActivity extends FragmentActivity implements RegDevRequest.IRegDevResponseListener, Request.IRequestTimerListener {
	public static final String TAG = "MAIN";
	/**
	 * Set from the enable_log resource in onCreate, and checked before every verbose log call in
	 * this class.
	 */
	private boolean logEnabled = false;

	/**
	 * Bound to the thread that creates the activity, so loginChecker runs on the UI thread and can
	 * show toasts and dialogs.
	 */
	private final Handler handler = new Handler();
	/**
	 * An empty string means GCM has not yet given an ID; in that case registerDevice skips the
	 * server call and asks GCM to register instead.
	 */
	public String GCMRegisterID = "";
	/**
	 * One listener is shared by every error dialog; it clears haveAlert so the next error can show
	 * a dialog again.
	 */
	private DialogInterface.OnClickListener alertOffListener; 
	private AsyncTask<Void, Void, Void> mRegisterTask;
	private Activity _this;
	private Runnable loginChecker;
	/**
	 * Milliseconds since the epoch, with 0 meaning unset; getQureyServerInterval treats 0 as
	 * MAX_TIME_INTERVAL.
	 */
	private long queryServerTime;
	private final String VERSION_PREFIX = "version";
	private MBCreditCardDBHandling mCCDb;
	public DatabaseHandler mDb;	

	//GCM
	LocalBroadcastManager locBCManager;
	/**
	 * Set true only when a parameter-request error dialog is actually shown, and false on a
	 * successful parameter response; alertOffListener reads it to decide whether to back out.
	 */
	private boolean noParamRes = false;

	/**
	 * Booking ID (bid) sent after placing a new booking
	 **/
	public int mBookID = 0;

	/**
	 * Interface use for new booking data and actions passing through fragments.
	 */
	public interface ifBookingData {

		/**
		 * Handler for new booking data.
		 */
		void handleNewBooking(int id);

		/**
		 * Handle time input (including date).
		 */
		void handleTimeData(Intent data);

		/**
		 * Handle booking addresses.
		 */
		void handleBookMapData(Intent data);

		/**
		 * Handle additional info data.
		 */
		void handleAdditionalInfoData(Intent data);
	}

	/*
	 * Interface use for track booking data and actions passing through
	 * fragments.
	 */
	public interface ifTrackingData {
		/*
		 * Interface to handle card/account data after payment fragment
		 */
		void handlePaymentData(Intent data);
	}

	/*
	 * Interface use for setting data and actions passing through fragments.
	 */
	public interface ifSettingData {
		/*
		 * Interface to handle user info input and saving
		 */
		void handleUserInfoData(Intent data);
	}

	/**
	 * Stays null until a fragment assigns it; onActivityResult and enableSwitchToBooking throw a
	 * RuntimeException if a booking result arrives while it is null.
	 */
	public ifBookingData iBD;
	/**
	 * Needed only for PAYMENT_REQUEST results, and treated the same way as iBD when null.
	 */
	public ifTrackingData iTD;
	public ifSettingData iSD;
	public boolean isForeGround = true;
	/**
	 * Counts the back-stack entries pushed while leaving the booking tab: 0 means the booking view
	 * is on top, and backStackPush never raises it above 2. backStackPop lowers it again, and it
	 * is saved and restored across instance-state changes.
	 */
	private int mBackStackStatus = 0;
	/**
	 * Holds "book", "track", "setting" or null; it is null until the first fragment is added, and
	 * it is restored from the saved state.
	 */
	private String mCurrentTab = null;
	private boolean isLogin = false;
	/**
	 * Stops a second error dialog from stacking on top of one already showing; it is cleared only
	 * by alertOffListener.
	 */
	private boolean haveAlert = false;
	/**
	 * These are one-shot flags; the matching isSwitchTo methods return the value and reset it in
	 * the same call.
	 */
	private boolean mSwitchToTracking = false;
	private boolean mSwitchToBooking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        MobileBookerApp mbApp = (MobileBookerApp) getApplication(); 
        
		_this = this;
		// The database handler is created before super.onCreate so it can be handed to the
		// application object below and reused by onResume.
		this.mDb = new DatabaseHandler(this);
		if(this.mDb!=null)
			this.mCCDb = new MBCreditCardDBHandling(mDb);
		
		// The enable_log string must parse as an integer, or parseInt throws; a value of 1 turns
		// on logging for the database layer, the request layer (GlobalVar) and this activity
		// together.
		if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
			DatabaseHandler.enableDebugMsg(true);
			GlobalVar.logEnable = true;
			logEnabled = true;
		} else {
			DatabaseHandler.enableDebugMsg(false);
			GlobalVar.logEnable = false;
		}		
	    // Shares this database handler through the application object; onResume reads it back from
	    // there.
	    mbApp.setDatabase(mDb);     
	    
		resetQueryServerTime();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_main);
		// NOSENSOR fixes the orientation at start-up, and onConfigurationChanged later pins it to
		// portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		// Hands the activity to SimpleEula; show() is called on every creation, including
		// recreations.
		new SimpleEula(this).show();

		Button btnTrack = (Button) findViewById(R.id.btn_track_booking);
		Button btnNew = (Button) findViewById(R.id.btn_new_booking);
		Button btnSetting = (Button) findViewById(R.id.btn_setting);

		alertOffListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The screen is left only when the parameter fetch failed and MBConfig still holds
				// -1 as its base rate, meaning no parameters were ever stored; otherwise the
				// dialog just closes.
				if (noParamRes && MBConfig.baseRate(MainActivity.this)==-1)
					onBackPressed();				
				haveAlert = false;								
			}
		};

		// login_time is read in milliseconds, because it is compared against
		// System.currentTimeMillis() differences.
		final long loginTime = Long.parseLong(getResources().getString(
				R.string.login_time));
		// The runnable re-registers when the last login is older than loginTime, or lies in the
		// future (for example after the clock was set back); otherwise it reschedules itself for
		// the remaining time. For example, with loginTime 600000 and the last login 240000 ms ago,
		// it posts itself again after 360000 ms. It keeps reposting until onPause removes it.
		loginChecker = new Runnable() {
			public void run() {
				long lastLogin = UserConfig.lastLoginTime(MainActivity.this);
				if (lastLogin < (System.currentTimeMillis() - loginTime)
						|| lastLogin > System.currentTimeMillis()) {
					registerDevice();
					GCMRegistrar.register(getApplicationContext(),
							CommonUtilities.SENDER_ID);
					// After a registration attempt it waits a full interval; registerDevice
					// updates the last-login time only when a request is actually sent, so a
					// skipped attempt is retried on the next run.
					handler.postDelayed(loginChecker, loginTime);
					if(logEnabled)
						Log.v(TAG,"login now");
				} else {
					handler.postDelayed(loginChecker, loginTime
							- (System.currentTimeMillis() - lastLogin));
					if(logEnabled)
						Log.v(TAG,"login later: "
								+ (loginTime - System.currentTimeMillis() + lastLogin));
				}
			}
		};

		btnTrack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabPressedAction("track");
			}
		});

		btnNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabPressedAction("book");
			}
		});

		btnSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabPressedAction("setting");
			}
		});

		// The REGISTER_DONE flag in the "mobile_booker" preferences picks the first tab. This
		// happens only on a fresh start; on recreation the fragment manager restores the fragments
		// and onRestoreInstanceState restores the tab.
		boolean alreadyVerify = getSharedPreferences(
				"mobile_booker", Context.MODE_PRIVATE).getBoolean(
				"REGISTER_DONE", false);
		if (savedInstanceState == null) {
			if (alreadyVerify) {
				Fragment newFragment = NewBooking.newInstance();
				FragmentTransaction ft;
				ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.simple_fragment, newFragment, "new_booking")
						.commit();
				switchTab("book");
				mCurrentTab = "book";
			} else {
				// An account whose details are entered but not yet verified gets a reminder before
				// landing on settings.
				if (this.isUserAccountSet()) {
					Toast.makeText(
							this,
							getString(R.string.need_to_verify_before_book),
							Toast.LENGTH_LONG).show();
				}
				Fragment newFragment = Setting.newInstance();
				FragmentTransaction ft;
				ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.simple_fragment, newFragment, "settings")
						.commit();
				switchTab("setting");
				mCurrentTab = "setting";
			}
		}
		
		// Parameters are fetched on every creation, no matter when checkParamTime last ran.
		getParam();
		// GCM
		locBCManager = LocalBroadcastManager.getInstance(this);

		// Fails fast with the error_config message if SENDER_ID is missing; the two GCMRegistrar
		// checks that follow also throw if the device or manifest cannot use GCM.
		checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		GCMRegisterID = GCMRegistrar.getRegistrationId(this);
		// With no stored GCM ID, the device is registered later, when the register broadcast
		// delivers the new ID to the receiver below, which calls registerDevice.
		if (GCMRegisterID.equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			if(logEnabled)
				Log.v(TAG, "first time user - registering GCM ID...");
		} else {
			if(logEnabled)
				Log.v(TAG, "already have GCM ID: " + GCMRegisterID + ", registering device...");
			registerDevice();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Replaces the NOSENSOR setting from onCreate with a fixed portrait orientation after any
		// configuration change this activity handles itself.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onResume() {
		isForeGround = true;
		// The same receiver is registered under six action filters; the single unregisterReceiver
		// call in onPause removes all of them.
		locBCManager.registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.gcmType.deletedMsg.toString()));
		locBCManager.registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.gcmType.message.toString()));
		locBCManager.registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.gcmType.register.toString()));
		locBCManager.registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.gcmType.unregister.toString()));
		locBCManager.registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.gcmType.recoverableError.toString()));
		locBCManager.registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.gcmType.error.toString()));
		
		checkParamTime();
		
		// Runs loginChecker right away; from then on it reschedules itself until onPause removes
		// it.
		handler.post(loginChecker);
		
	    // This local mDb hides the field of the same name; it prefers the application's shared
	    // handler and falls back to a new one.
	    MobileBookerApp app = (MobileBookerApp)getApplication();
	    DatabaseHandler mDb = app.getDatabase();
	    if(mDb==null)
	    	mDb = new DatabaseHandler(this);
	    // Passes -1 as the GCM ID, the same value the receiver uses when an intent carries no
	    // gcmID.
	    CommonUtilities.checkLateTrip(this, mDb, -1);
	    
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeGround = false;
		// Stops the login timer so that no re-registration runs while the activity is in the
		// background.
		handler.removeCallbacks(loginChecker);
		if (locBCManager != null)
			locBCManager.unregisterReceiver(mHandleMessageReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(logEnabled)
			Log.v(TAG, "MainAct:onDestroy");

		// Cancel AsycTask
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}

		// Lets GCMRegistrar release the resources it holds for this application context before the
		// activity is torn down.
		GCMRegistrar.onDestroy(getApplicationContext());
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is always routed through backStackPop, which keeps mBackStackStatus and the tab
		// styling in step with the fragment back stack before calling the default behaviour.
		backStackPop();
	}

	private void checkParamTime() {
		// get_param_time is an interval in milliseconds. For example, with 3600000 and a last
		// check 3900000 ms ago, the parameters are fetched now; a last-check time in the future
		// also forces a fetch.
		long paramTime = Long.parseLong(getResources().getString(
				R.string.get_param_time));
		long lastCheckParam = UserConfig
				.lastCheckParamTime(MainActivity.this);
		if (lastCheckParam < (System.currentTimeMillis() - paramTime)
				|| lastCheckParam > System.currentTimeMillis()) {
			getParam();
			if(logEnabled)
				Log.v(TAG,"getParam now");
		} else {
			if(logEnabled)
				Log.v(TAG,"getParam later: "
						+ (paramTime - System.currentTimeMillis() + lastCheckParam));
		}
	}
	
	private boolean checkPaymentRegistered(){
		// Returns true at once when an account number is set and account mode is not
		// ACC_NO_ACCOUNT. Otherwise it returns true only if at least one credit card is stored and
		// card payment is enabled, and it returns false if no card database exists.
		if(UserAccount.accountNum(this).equalsIgnoreCase("") || MBConfig.useAccountPassword(this)==MBDefinition.ACC_NO_ACCOUNT)
		{
			if(mCCDb!=null)
			{
			    List<MBCreditCard> cardList = mCCDb.getAllCreditCards();
			    if(cardList.size()>0 && MBConfig.ccPayEnable(this))
			    	return true;
			}
		}
		else
			return true;
		
		return false;
	}
	
	/***************************************************************************************
	 *                    GCM Methods and Callbacks
	 * ********************************************************************************
	 */

	@SuppressLint("NewApi")
	private void getParam() {
		// Nothing is sent when offline. On API 11 and later, executeOnExecutor with
		// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting in
		// the default serial queue.
		if (MobileBookerApp.isInternetConnected()) {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				new GetMBParamTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else
				new GetMBParamTask().execute();
		}
		// The check time is stamped even when offline or when the request later fails, so
		// checkParamTime waits a full interval before trying again (onCreate still always
		// fetches).
		UserConfig
				.setLastCheckParam(MainActivity.this, System.currentTimeMillis());
	}

	public void registerDevice() {
		RegDevRequest rdReq;
		rdReq = new RegDevRequest(this, this);
		// Sending to the server requires three things together: phone and name are set, a GCM ID
		// exists, and REGISTER_DONE is true.
		boolean alreadyVerify = getSharedPreferences("mobile_booker", MODE_PRIVATE).getBoolean("REGISTER_DONE", false);
		
		if (isUserAccountSet() && !GCMRegisterID.equalsIgnoreCase("") && alreadyVerify) {
			String versionName = "";
			// If the package lookup fails, the version name is sent as an empty string.
			try {
				versionName = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;
			} catch (Exception e) {
				if(logEnabled)
					Log.v(TAG, e.toString());
			}
			Toast.makeText(getApplicationContext(), R.string.reg_device_start,
					Toast.LENGTH_SHORT).show();

			rdReq.setToken(GCMRegisterID);
			rdReq.setPhoneNum(UserAccount.phoneNum(getApplicationContext()));
			rdReq.setName(UserAccount.userName(getApplicationContext()));
			// German and French system languages map to de-DE and fr-FR; every other language is
			// sent as en-US.
			if (Locale.getDefault().getLanguage()
					.compareToIgnoreCase("de") == 0)
				rdReq.setLocale("de-DE");
			else if (Locale.getDefault().getLanguage()
					.compareToIgnoreCase("fr") == 0)
				rdReq.setLocale("fr-FR");
			else
				rdReq.setLocale("en-US");
			rdReq.setVersion(versionName);
			rdReq.setProtocol(getResources().getString(R.string.protocol));
			rdReq.setHardwareID(Installation.id(this));
			rdReq.settype("Android " + android.os.Build.VERSION.RELEASE);
			rdReq.setSmsverify("N");

			// When offline only a toast appears, and the last-login time stays unchanged.
			if (!MobileBookerApp.isInternetConnected())
				Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
			else {
				rdReq.sendRequest(getResources().getString(R.string.name_space),
						getResources().getString(R.string.url));
				// The login time is stamped when the request is sent, not when it succeeds, so
				// loginChecker waits a full interval even if this attempt later fails.
				UserConfig.setLastLogin(this, System.currentTimeMillis());
			}
		}
		// This runs independently of the branch above, so a missing GCM ID always triggers a GCM
		// registration request.
		if (GCMRegisterID.equalsIgnoreCase(""))
		{
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			if(logEnabled)
				Log.v(TAG,"no GCM ID yet!!");
		}
	}
	
	private boolean isNewVersion()
	{
		//decide if it is a new version
		PackageInfo versionInfo = null;
		try {
			// versionName is part of the preference key, so each installed version gets its own
			// flag.
			versionInfo = _this.getPackageManager().getPackageInfo(_this.getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionKey = VERSION_PREFIX + versionInfo.versionName;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(_this);
		// A key not seen before defaults to true and is then written as false, so this returns
		// true only on the first call after a version is installed and false on every later call.
		boolean isNewVersion = prefs.getBoolean(versionKey, true);
		boolean rc = false;
		if (isNewVersion) {
			rc = true;
			Log.d(TAG, "this is new version: " + versionInfo.versionName);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(versionKey, false);
			editor.commit();
		} else {
			Log.d(TAG, "this is old version: " + versionInfo.versionName);
		}
		
		return rc;
	}

	// Callbacks
	public void onResponseReady(RegDevResponse response) {
		// A successful registration marks the session as logged in; both error callbacks clear the
		// flag.
		isLogin = true;

		// This has an effect only when mBackStackStatus is 0; otherwise the current tab stays as
		// it is.
		this.switchToBookView();
		Toast.makeText(getApplicationContext(), R.string.reg_device_success,
				Toast.LENGTH_SHORT).show();
		
		//decide if it is the first time after installation
		boolean isFirstTimeLogin = UserConfig.isFirstTimeLogin(this);
		// The first-login flag is cleared here, so together with isNewVersion the card prompt
		// below shows at most once per install and once per new version.
		if (isFirstTimeLogin) {
			if(logEnabled)
				Log.d(TAG, "is first time after install");
			UserConfig.setFirstTimeLogin(_this, false);
		}
		boolean isNewVersion = isNewVersion();
		boolean user_reg = isFirstTimeLogin || isNewVersion;
		
		//check if payment enable 
		if(user_reg && MBConfig.ccPayEnable(this) && !checkPaymentRegistered())
		{
            // The prompt is non-cancelable; Yes opens CreditCardListActivity, and No just closes
            // the dialog.
            new AlertDialog.Builder(this)
            .setTitle(R.string.payment)
            .setMessage(R.string.ask_register_cc)
            .setCancelable(false)
            .setPositiveButton(R.string.cancel_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
            		Intent creditCardListIntent = new Intent(_this, CreditCardListActivity.class);
            		startActivity(creditCardListIntent);
                }
            })
            .setNegativeButton(R.string.cancel_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            }).show();		
		}
	}

	public void onProgressUpdate(int state) {
	}

	public void onErrorResponse(ResponseWrapper rWrapper) {
		// The dialog is shown only while the activity is in the foreground, a tab other than track
		// is showing, and no other error dialog is open; isLogin is cleared in every case.
		if (this.isForeGround && mCurrentTab != null 
				&& !mCurrentTab.equalsIgnoreCase("track")
				&& !haveAlert) {
			haveAlert = true;
			new AlertDialog.Builder(this)
					.setTitle(R.string.err_error_response)
					.setMessage(R.string.err_msg_reg_device).setCancelable(false)
					.setPositiveButton(R.string.positive_button, alertOffListener)
					.show();
		}
		isLogin = false;
		if(logEnabled)
			Log.v(TAG,"RegDev: ResponseError - "+rWrapper.getErrorString());
	}

	public void onError() {
		if (this.isForeGround && mCurrentTab != null 
				&& !mCurrentTab.equalsIgnoreCase("track")
				&& !haveAlert) {
			haveAlert = true;
			// checkConnection picks the message: no server response while a network is active, or
			// no internet.
			if (checkConnection())
				new AlertDialog.Builder(this)
						.setTitle(R.string.err_no_response_error)
						.setMessage(R.string.err_msg_no_response).setCancelable(false)
						.setPositiveButton(R.string.positive_button, alertOffListener)
						.show();
			else
				new AlertDialog.Builder(this)
						.setTitle(R.string.err_no_response_error)
						.setMessage(R.string.err_msg_no_internet)
						.setCancelable(false)
						.setPositiveButton(R.string.positive_button, alertOffListener)
						.show();
		}
		isLogin = false;
		if(logEnabled)
			Log.v(TAG,"RegDev: Error");
	}
	
	public boolean checkIsLogin() {
		return isLogin;
	}

	/***************************************************************************************
	 *                    Utility Method
	 * ********************************************************************************
	 */
	public boolean isUserAccountSet() {
		// Both the phone number and the user name must be non-empty.
		String phoneNum = UserAccount
				.phoneNum(this.getApplicationContext());
		String userName = UserAccount
				.userName(this.getApplicationContext());
		if (phoneNum.equals("") || userName.equals(""))
			return false;
		else
			return true;
	}
	
	public boolean checkConnection() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conMan.getActiveNetworkInfo();
		// This is false when there is no active network or the active network is not connected.
		return (ni != null && ni.isConnected()) ? true : false;
	}

	public void tabPressedAction(String tab) {
		// Pressing the current tab again does nothing. Leaving settings before REGISTER_DONE is
		// set is blocked with one of three messages: waiting for verification, details entered but
		// unverified, or details missing. Any other switch goes to addFragmentToStack.
		SharedPreferences sharedPref = getSharedPreferences(
				"mobile_booker", MODE_PRIVATE);
		boolean alreadyVerify = sharedPref.getBoolean(
				"REGISTER_DONE", false);
		boolean waitingVerify = sharedPref.getBoolean(
				"REGISTER_WAITING", false);

		if (mCurrentTab != null) {
			if (!mCurrentTab.equalsIgnoreCase(tab)) {
				if (mCurrentTab.equalsIgnoreCase("setting") && !alreadyVerify) {
					if (waitingVerify) {
						new AlertDialog.Builder(this)
								.setTitle(R.string.setup)
								.setMessage(R.string.setting_instruction_verify)
								.setCancelable(false)
								.setPositiveButton(R.string.positive_button, null)
								.show();
					} else {
						if (this.isUserAccountSet()) {
							new AlertDialog.Builder(this)
									.setTitle(R.string.setup)
									.setMessage(
											R.string.setting_verify_instruction)
									.setCancelable(false)
									.setPositiveButton(R.string.positive_button, null)
									.show();
						} else {
							new AlertDialog.Builder(this).setTitle(R.string.setup)
									.setMessage(R.string.setting_instruction)
									.setCancelable(false)
									.setPositiveButton(R.string.positive_button, null)
									.show();
						}
					}
				} else
					addFragmentToStack(tab);
			}
		} else
			addFragmentToStack(tab);
	}

	/**
	 * A helper method to provide feedback for configuration on initialization.
	 * If it is null, it will result in a {@link NullPointerException}.
	 * 
	 * @param reference
	 *            reference to be checked for not null.
	 * @param name
	 *            name of the reference, used to provide a helpful error message
	 *            if it is null.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	private void switchTab(String tab) {
		Button btnTrack = (Button) findViewById(R.id.btn_track_booking);
		Button btnNew = (Button) findViewById(R.id.btn_new_booking);
		Button btnSetting = (Button) findViewById(R.id.btn_setting);

		// Any tab name other than "track" or "book" gets the settings styling.
		if (tab.equalsIgnoreCase("track")) {
			btnTrack.setBackgroundResource(R.drawable.menu_tab_selected);
			btnNew.setBackgroundResource(android.R.color.transparent);
			btnSetting.setBackgroundResource(android.R.color.transparent);
			btnTrack.setCompoundDrawablesWithIntrinsicBounds(
					0,
					R.drawable.trackbooking_tab_selected,
					0, 0);
			btnNew.setCompoundDrawablesWithIntrinsicBounds(
					0,
					R.drawable.newbooking_tab_unselected,
					0, 0);
			btnSetting.setCompoundDrawablesWithIntrinsicBounds(
					0,
					R.drawable.setting_tab_unselected,
					0, 0);

			btnTrack.setTextColor(getResources().getColor(R.color.WhiteSmoke));
			btnNew.setTextColor(getResources().getColor(R.color.Gray));
			btnSetting.setTextColor(getResources().getColor(R.color.Gray));
		} else if (tab.equalsIgnoreCase("book")) {
			btnTrack.setBackgroundResource(android.R.color.transparent);
			btnNew.setBackgroundResource(R.drawable.menu_tab_selected);
			btnSetting.setBackgroundResource(android.R.color.transparent);
			btnTrack.setCompoundDrawablesWithIntrinsicBounds(
					0,
					R.drawable.trackbooking_tab_unselected,
					0, 0);
			btnNew.setCompoundDrawablesWithIntrinsicBounds(
					0,
					R.drawable.newbooking_tab_selected,
					0, 0);
			btnSetting.setCompoundDrawablesWithIntrinsicBounds(
					0,
					R.drawable.setting_tab_unselected,
					0, 0);

			btnTrack.setTextColor(getResources().getColor(R.color.Gray));
			btnNew.setTextColor(getResources().getColor(R.color.WhiteSmoke));
			btnSetting.setTextColor(getResources().getColor(R.color.Gray));
		} else /* tab.equalsIgnoreCase("setting") */{
			btnTrack.setBackgroundResource(android.R.color.transparent);
			btnNew.setBackgroundResource(android.R.color.transparent);
			btnSetting.setBackgroundResource(R.drawable.menu_tab_selected);
			btnTrack.setCompoundDrawablesWithIntrinsicBounds(
					0,
					R.drawable.trackbooking_tab_unselected,
					0, 0);
			btnNew.setCompoundDrawablesWithIntrinsicBounds(
					0,
					R.drawable.newbooking_tab_unselected,
					0, 0);
			btnSetting.setCompoundDrawablesWithIntrinsicBounds(
					0,
					R.drawable.setting_tab_selected,
					0, 0);

			btnTrack.setTextColor(getResources().getColor(R.color.Gray));
			btnNew.setTextColor(getResources().getColor(R.color.Gray));
			btnSetting.setTextColor(getResources()
					.getColor(R.color.WhiteSmoke));
		}
	}

	public Setting getSettingFragment() {
		// This returns null if no fragment tagged "settings" has been added yet.
		Setting sTab = (Setting) getSupportFragmentManager()
				.findFragmentByTag("settings");
		return sTab;
	}

	/*************************** Fragment Related **********************************************************************************/

	private void addFragmentToStack(String type) {
		// The fragment now in the container is detached and a cached fragment is reattached by tag
		// ("settings", "new_booking", "track_bookings"), or a new one is added under that tag. For
		// settings and track, backStackPush runs on the same transaction first, so the switch away
		// from booking is recorded on the fragment back stack.
		Fragment currentFragment = getSupportFragmentManager()
				.findFragmentById(R.id.simple_fragment);
		if(logEnabled)
			Log.v(TAG,"currentFragement ="+ currentFragment.getClass());
		Fragment newFragment;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (type.equalsIgnoreCase("setting")) {

			backStackPush(type, ft);
			newFragment = getSupportFragmentManager().findFragmentByTag(
					"settings");
			if (newFragment == null) {
				newFragment = Setting.newInstance();
				ft.detach(currentFragment);
				ft.add(R.id.simple_fragment, newFragment, "settings");
			} else {
				ft.detach(currentFragment);
				ft.attach(newFragment);
			}
		} else if (type.equalsIgnoreCase("book")) {
			// When pushes are recorded (status above 0), going back to booking is done through
			// backStackPop rather than by attaching the booking fragment directly, so the counter
			// and the fragment back stack unwind together.
			if (mBackStackStatus > 0) {// start from track/setting, to book
				ft.detach(currentFragment);
				backStackPop();
			} else /* start from book, to book */{
					newFragment = getSupportFragmentManager().findFragmentByTag(
							"new_booking");
					if (newFragment == null) {
						newFragment = NewBooking.newInstance();
						ft.detach(currentFragment);
						ft.add(R.id.simple_fragment, newFragment, "new_booking");
					} else {
						ft.detach(currentFragment);
						ft.attach(newFragment);
					}
					switchTab("book");
					mCurrentTab = "book";
				}
		} else if (type.equalsIgnoreCase("track")) {
			backStackPush(type, ft);
			Fragment sTab;
			sTab = getSupportFragmentManager().findFragmentByTag(
					"track_bookings");
			if (sTab == null) {
				sTab = TrackBooking.newInstance();
				ft.detach(currentFragment);
				ft.add(R.id.simple_fragment, sTab, "track_bookings");
			} else {
				ft.detach(currentFragment);
				ft.attach(sTab);
			}
		} else {
			if(logEnabled)
				Log.e(TAG, "addFragmentToStack, unknown type " + type);
			// Only the three known tab names are accepted; any other value throws.
			throw new RuntimeException();
		}
		ft.commit();
	}

	/*************************** Activity Contract **********************************************************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are forwarded, chosen by request code to the matching interface;
		// a result with no registered receiver throws a RuntimeException.
		if (requestCode == MBDefinition.ADDRESS_MAP_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				if(logEnabled)
					Log.v(TAG, "onActivityResult == ADDRESS_MAP_REQUEST");
				if (iBD == null) {
					if(logEnabled)
						Log.e(TAG, "Get Map data, but no booking fragment available");
					throw new RuntimeException();
				}

				iBD.handleBookMapData(data);
			}
		} else if (requestCode == MBDefinition.TIME_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				if(logEnabled)
					Log.v(TAG, "onActivityResult == TIME_REQUEST");
				if (iBD == null) {
					if(logEnabled)
						Log.e(TAG, "Get time data, but no booking fragment available");
					throw new RuntimeException();
				}
				iBD.handleTimeData(data);
			}
		} else if (requestCode == MBDefinition.ADDITIONAL_INFO_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				if(logEnabled)
					Log.v(TAG, "onActivityResult == ADDITIONAL_INFO_REQUEST");
				if (iBD == null) {
					if(logEnabled)
						Log.e(TAG, "Get additional info, but no booking fragment available");
					throw new RuntimeException();
				}

				iBD.handleAdditionalInfoData(data);
			}

		} else if (requestCode == MBDefinition.PAYMENT_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				if(logEnabled)				
					Log.v(TAG, "onActivityResult == PAYMENT_REQUEST");
				if (iTD == null) {
					if(logEnabled)
						Log.e(TAG, "Get cc/account info, but no tracking fragment available");
					throw new RuntimeException();
				}
				iTD.handlePaymentData(data);
			}
		}
	}

	public void backStackPush(String type, FragmentTransaction ft) {
		// mCurrentTab must be non-null here. A push is recorded only when leaving the booking tab:
		// 0 becomes 1 or 1 becomes 2, each adding the transaction to the back stack; at 2 it only
		// logs, and any other value throws. The tab styling and mCurrentTab are updated in every
		// case.
		if (mCurrentTab.compareToIgnoreCase("book") == 0) {
			if (mBackStackStatus == 0) {
				mBackStackStatus++;
				if (ft.isAddToBackStackAllowed()) {
					ft.addToBackStack("null");
				} else {
					if(logEnabled)
						Log.e(TAG, "backStackPush error");
				}
			} else if (mBackStackStatus == 1) {
				mBackStackStatus++;
				if (ft.isAddToBackStackAllowed()) {
					ft.addToBackStack("null");
				} else {
					if(logEnabled)
						Log.e(TAG, "backStackPush error");
				}
			} else if (mBackStackStatus == 2) {
				if(logEnabled)
					Log.e(TAG, "backStackPush error2");
			} else {
				throw new RuntimeException();
			}
		}
		switchTab(type);
		mCurrentTab = type;
	}

	public void backStackPop() {
		// A negative counter is treated as a broken state and throws.
		if (mBackStackStatus < 0) {
			throw new RuntimeException();
		}

		// This detaches the visible fragment in its own committed transaction before the default
		// back handling runs.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment currentFragment = getSupportFragmentManager()
				.findFragmentById(R.id.simple_fragment);
		ft.detach(currentFragment);
		ft.commit();

		// For example, going booking then track gives status 1; Back here detaches track, lowers
		// the status to 0, restyles the booking tab, and super.onBackPressed pops the recorded
		// transaction. At status 0 there is nothing recorded, so the default handling finishes the
		// activity.
		if (mBackStackStatus > 0) {
			mBackStackStatus--;
			switchTab("book");
			mCurrentTab = "book";
		}
		super.onBackPressed();
	}

	public void switchToBookView() {
		// This has an effect only at status 0; it then runs the book branch of addFragmentToStack,
		// which reattaches or creates the booking fragment.
		if (mBackStackStatus == 0) {
			addFragmentToStack("book");
		}
	}

	public void switchToTrackingView() {
		// Clears any pending tracking request before switching, so a later isSwitchToTracking
		// returns false. At any status other than 0 it only logs.
		if (mBackStackStatus == 0) {
			if(logEnabled)
				Log.d(TAG, "switching to track");
			mSwitchToTracking = false;
			addFragmentToStack("track");
		} else {
			if(logEnabled)
				Log.e(TAG,"should not come here");
		}
	}
	
	/**************************** Switch Between Tabs *************************************************************************************/
	
	public void enableSwitchToBooking(int id) {
		// At status 2 the booking ID goes straight to iBD; at status 1 it is stored in mBookID and
		// mSwitchToBooking is raised for isSwitchToBooking to pick up later; at any other status
		// it throws.
		if (mBackStackStatus == 2) {
			if (iBD == null) {
				if(logEnabled)
					Log.e(TAG, "iBD is null??");
				throw new RuntimeException();
			}
			iBD.handleNewBooking(id);
		} else if (mBackStackStatus == 1) {			
			mSwitchToBooking = true;
			mBookID = id;
		} else {
			if(logEnabled)
				Log.e(TAG, "unknown mBackStackStatus");
			throw new RuntimeException();
		}
	}

	public boolean isSwitchToBooking() {
		// Reads the flag and clears it, so of two calls in a row only the first can return true.
		boolean tTmp = mSwitchToBooking;
		mSwitchToBooking = false;
		return tTmp;
	}

	public void enableSwitchToTracking() {
		mSwitchToTracking = true;
	}

	public boolean isSwitchToTracking() {
		// Works like isSwitchToBooking: the first call after enableSwitchToTracking returns true,
		// and the flag is then reset.
		boolean bTmp = mSwitchToTracking;
		mSwitchToTracking = false;
		return bTmp;
	}

	/**************************  Timer *********************************************************************************************************/	
	
	public void setQueryServerTime() {
		// Records the current wall-clock time in milliseconds as the moment of the last server
		// query.
		Calendar cldr = Calendar.getInstance();
		queryServerTime = cldr.getTimeInMillis();
	}

	public void resetQueryServerTime() {
		queryServerTime = 0;
	}

	/**
	 * For example, if the query time was set 30000 ms ago this returns 30000; when it is unset
	 * (0), it returns MAX_TIME_INTERVAL.
	 */
	public long getQureyServerInterval() {
		Calendar cldr = Calendar.getInstance();
		long currentTime = cldr.getTimeInMillis();

		if(logEnabled)
			Log.v(TAG, "currentTime = " + currentTime + " qST="
				+ queryServerTime);
		long timeInterval;

		if (queryServerTime == 0)
			timeInterval = MBDefinition.MAX_TIME_INTERVAL;
		else
			timeInterval = currentTime - queryServerTime;

		if(logEnabled)
			Log.v(TAG, "interval = " + timeInterval);

		return timeInterval;
	}

	/********************************************** On Save Instance *******************************************************************/
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.remove("andriod:support:fragments");
		// The tab and counter are saved here and read back in onRestoreInstanceState, which keeps
		// the tab styling and back-stack counting consistent after recreation.
		outState.putString("CurrentTab", mCurrentTab);
		outState.putInt("BackStackStatus", mBackStackStatus);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, which skips adding a fragment when the saved state is non-null;
		// this restores the tab styling, mCurrentTab and the counter together.
		super.onRestoreInstanceState(savedInstanceState);
		int statusInt = savedInstanceState.getInt("BackStackStatus");
		String curTab = savedInstanceState.getString("CurrentTab");
		switchTab(curTab);
		mCurrentTab = curTab;
		mBackStackStatus = statusInt;
		if(logEnabled)
			Log.v(TAG, "Current Tab: " + curTab + ", status: " + statusInt);
	}

	// Receive gcm intent
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		// One receiver serves all six GCM action types registered in onResume; the eID check runs
		// first, and then a single branch is chosen by action.
		@Override
		public void onReceive(Context context, Intent intent) {
			if(logEnabled)
				Log.v(TAG, "GCM intent received");
			// Every GCM broadcast lets the window show over the lock screen and turns the screen
			// on.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			String newMessage = intent.getExtras().getString("message");
			final int gcmID = intent.getIntExtra("gcmID", -1);
			String eID = intent.getStringExtra("eID");

			// An eID of "97" opens PaymentActivity with the tID extra passed as trID, regardless
			// of which action branch follows.
			if (eID.equalsIgnoreCase("97")) {
				String tid = intent.getStringExtra("tID");
				Intent i = new Intent(_this, PaymentActivity.class);
				i.putExtra("trID", tid);
				_this.startActivity(i);
			}

			// filterEquals matches on the action here, because the comparison intent carries only
			// an action.
			if (intent.filterEquals(new Intent(
					CommonUtilities.gcmType.register.toString()))) {
				String temp = GCMRegistrar
						.getRegistrationId(getApplicationContext());
				// The device is re-registered with the server only when GCM reports an ID that
				// differs from the stored one.
				if (!temp.equalsIgnoreCase(GCMRegisterID)) {
					GCMRegisterID = temp;
					registerDevice();
				}
				if(logEnabled)
					Log.v(TAG,"GCM Registered");
			} else if (intent.filterEquals(new Intent(
					CommonUtilities.gcmType.unregister.toString()))) {
				if(logEnabled)
					Log.v(TAG, "GCM Unregistered");
			} else if (intent
					.filterEquals(new Intent(CommonUtilities.gcmType.message.toString()))) {
				if(logEnabled)
					Log.v(TAG, "GCM message - " + newMessage);
				/* 1 - check if late trip information */
				if(newMessage != null)
				{
					// The plain message dialog appears only when checkLateTrip returns false for
					// this message.
					boolean rc = CommonUtilities.checkLateTrip(MainActivity.this,
						MainActivity.this.mDb, gcmID);
				/* 2 - if not a late trip, display the message only */
					if(!rc){				
						new AlertDialog.Builder(MainActivity.this).setTitle(R.string.gcm).setMessage(newMessage)
						.setCancelable(false)
						.setPositiveButton(R.string.positive_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
									// An ID of -1 means the intent carried no gcmID, so no
									// notification is cancelled.
									if (gcmID != -1)
										notificationManager.cancel(gcmID);
									}
								}).show();
						}
					}
			} else if (intent.filterEquals(new Intent(
					CommonUtilities.gcmType.deletedMsg.toString()))) {
				if(logEnabled)
					Log.v(TAG, "GCM Deleted Msg");
			} else if (intent.filterEquals(new Intent(
					CommonUtilities.gcmType.error.toString()))) {
				if(logEnabled)
					Log.v(TAG, "GCM Error");
			} else if (intent.filterEquals(new Intent(
					CommonUtilities.gcmType.recoverableError.toString()))) {
				if(logEnabled)
					Log.v(TAG, "GCM Recoverable Error");
			}
		}
	};

	/**
	 * This task builds and sends the parameter request from doInBackground and passes itself as
	 * the listener, so the results come back to the callbacks below, which update MBConfig or show
	 * an error dialog.
	 */
	private class GetMBParamTask extends AsyncTask<String, Integer, Void> implements
			GetMBParamRequest.IMGParamResponseListener, Request.IRequestTimerListener {

		GetMBParamRequest gMBpReq;

		@Override
		protected Void doInBackground(String... params) {
			gMBpReq = new GetMBParamRequest(this, this);
			gMBpReq.setSysID(getResources().getString(R.string.system_id));
			gMBpReq.setTaxiCompanyID(getResources().getString(
					R.string.taxi_company_id));
			gMBpReq.sendRequest(getResources().getString(R.string.name_space),
					getResources().getString(R.string.url));
			return null;
		}

		public void onResponseReady(GetMBParamResponse response) {
			// Clears the failure flag so alertOffListener no longer backs out, then copies every
			// server parameter into MBConfig.
			noParamRes = false;
			MGParam paramList = response.GetParams();
			MBConfig.setBaseRate(MainActivity.this, paramList.getBaseRate());
			MBConfig.setRatePerDist(MainActivity.this, paramList.getRatePerDistance());
			MBConfig.setUseAccPassword(MainActivity.this, paramList.getUseAccPW());
			MBConfig.setCCPayEnable(MainActivity.this, paramList.getCCPaymentEnabled());
			MBConfig.setDropOffMandatory(MainActivity.this, paramList.getDropOffMand());
			MBConfig.setSendMsgToDriver(MainActivity.this, paramList.getMsgToDriver());
			MBConfig.setMultiBookAllow(MainActivity.this, paramList.getMultiBookAllowed());
			MBConfig.setSameLocBookAllow(MainActivity.this, paramList.getSameLocBookAllowed());
			MBConfig.setPaymentTimeOut(MainActivity.this, paramList.getPaymentTimeOut());
			MBConfig.setTip1Btn(MainActivity.this, paramList.getTip1Btn());
			MBConfig.setMultiPayAllow(
					MainActivity.this,
					paramList.getMultiPayAllowed());
			MBConfig.setMandatoryCC(
					MainActivity.this,
					paramList.getMandatoryCC());
			MBConfig.setASAPOnly(
					MainActivity.this,
					paramList.isAsap_only());
			MBConfig.setGeofencing(
					MainActivity.this,
					paramList.isGeofence());
			MBConfig.setPassengerInitPay(MainActivity.this, paramList.isPassengerInitPay());
		}

		public void onProgressUpdate(int state) {
		}

		@Override
		public void onErrorResponse(String errorString) {

			// The failure flag is raised only when this dialog is shown; an error in the
			// background or while another dialog is open leaves noParamRes unchanged.
			if (isForeGround && !haveAlert) {
				haveAlert = true;
				MainActivity.this.noParamRes = true;
				new AlertDialog.Builder(MainActivity.this)
						.setTitle(R.string.err_error_response)
						.setMessage(R.string.err_msg_get_param).setCancelable(false)
						.setPositiveButton(R.string.positive_button, alertOffListener)
						.show();
			}
			if(logEnabled)
				Log.v(TAG,"error response: " + errorString);
		}

		@Override
		public void onError() {
			// This uses the same rules as onErrorResponse: the dialog and noParamRes are both set
			// only in the foreground and when no dialog is already open.
			if (isForeGround && !haveAlert) {
				haveAlert = true;
				MainActivity.this.noParamRes = true;
				new AlertDialog.Builder(MainActivity.this)
						.setTitle(R.string.err_no_response_error)
						.setMessage(R.string.err_msg_get_param).setCancelable(false)
						.setPositiveButton(R.string.positive_button, alertOffListener)
						.show();
			}
			if(logEnabled)
				Log.v(TAG,"no response");
		}
	}

}
