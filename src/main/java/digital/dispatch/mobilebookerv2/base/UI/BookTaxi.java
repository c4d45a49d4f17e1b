/*
 * Runs the taxi booking screen: a Fragment that keeps one draft job (booking type MB_JOB_BOOKING)
 * in the local database, linked to a route row whose pickup and drop-off links point at address
 * rows, plus attribute links for the chosen taxi types. onCreate deletes older drafts and makes a
 * fresh draft, or one copied from an earlier trip or route; onCreateView paints it; the
 * ifBookingData callbacks read back the bundles the map, time and remarks screens are launched
 * with. Booking is a chain: onBookJob validates and opens the context menu,
 * startBookingQueryServer runs RecallJobTask (then checkAllowBooking) or GetVersionTask, and
 * either path can reach startBookRequest, which copies the draft into a booked record and sends it
 * with BookJobTask. A fare estimate is fetched when both addresses are known, and
 * GetAttributeInfoTask reloads taxi attributes from the server. The fields mBooking, mBooked,
 * mAttrRcd, isDialogVisible and isInBookTaxi are shared by the UI callbacks and these tasks.
 */
package digital.dispatch.mobilebookerv2.base.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solletor.dispatch.Soapv2.requests.AttrListRequest;
import com.solletor.dispatch.Soapv2.requests.BookJobRequest;
import com.solletor.dispatch.Soapv2.requests.GetVersionRequest;
import com.solletor.dispatch.Soapv2.requests.RecallJobsRequest;
import com.solletor.dispatch.Soapv2.requests.Request;
import com.solletor.dispatch.Soapv2.responses.AttrListResponse;
import com.solletor.dispatch.Soapv2.responses.AttributeItem;
import com.solletor.dispatch.Soapv2.responses.BookJobResponse;
import com.solletor.dispatch.Soapv2.responses.GetVersionResponse;
import com.solletor.dispatch.Soapv2.responses.JobIDListItem;
import com.solletor.dispatch.Soapv2.responses.JobItem;
import com.solletor.dispatch.Soapv2.responses.RecallJobsResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;
import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBAddress;
import com.solletor.dispatch.mbsqldatabasev2.MBAddressDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBAttribute;
import com.solletor.dispatch.mbsqldatabasev2.MBAttributeDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBBooking;
import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCard;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBRoute;
import com.solletor.dispatch.mbsqldatabasev2.MBRouteDBHandling;
import com.markupartist.android.widget.ActionBar;

import digital.dispatch.mobilebookerv2.base.Installation;
import digital.dispatch.mobilebookerv2.base.MBConfig;
import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.UI.map.BookingMapActivity;
import digital.dispatch.mobilebookerv2.base.UI.payment.AccountInfoActivity;
import digital.dispatch.mobilebookerv2.base.UI.payment.CreditCardListActivity;
import digital.dispatch.mobilebookerv2.base.UserAccount;
import digital.dispatch.mobilebookerv2.base.UserConfig;

import java.io.StringReader;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BookTaxi extends Fragment implements MainActivity.ifBookingData {

	private static String TAG = "BookTaxi";

	/**
	 * Set once in onCreate from the enable_log resource being exactly 1; most, though not all,
	 * logging below is gated on it.
	 */
	private boolean logEnable;
	/**
	 * Last pickup time chosen in the picker, in epoch milliseconds; 0 means none chosen yet, which
	 * makes the "later" radio button open the picker instead of reusing a time.
	 */
	private long tempPickupTime = 0L;

	/**
	 * Raised by the onPreExecute of BookJobTask and GetAttributeInfoTask; GetAttributeInfoTask
	 * lowers it in each of its result, error and cancel callbacks, BookJobTask in its two error
	 * callbacks. While it is true, onStart does not start another attribute fetch.
	 */
	private boolean isDialogVisible;
	/**
	 * True from onResume until onStop; a fare estimate that finishes outside that window is
	 * dropped so it does not add views to a screen that is not showing.
	 */
	private boolean isInBookTaxi;

	/**
	 * Shared application database; the five helper handlers below all wrap it and are built in
	 * onCreate, which throws if it cannot be obtained, so later code can use them without null
	 * checks.
	 */
	private DatabaseHandler mDb = null;
	private MBBookingJobDBHandling mBkDb = null;
	private MBAddressDBHandling mAddrDb = null;
	private MBRouteDBHandling mRtDb = null;
	private MBAttributeDBHandling mAttrDb = null;
	private MBCreditCardDBHandling mCCDb = null;

	/**
	 * The draft being edited. Address and attribute changes are written to the database at once,
	 * but the time radio buttons, handleTimeData and handleAdditionalInfoData change only this
	 * in-memory object.
	 */
	private MBBooking mBooking;
	/**
	 * Record actually sent to the server, created by startBookRequest as a copy of the draft;
	 * BookJobTask reads it in the background and updates it from the response.
	 */
	private MBBooking mBooked = null;
	/**
	 * Account name and phone read in onCreateView and pushed into the draft when they differ from
	 * what it stores.
	 */
	private String mPassengerName;
	private String mPhoneNum;

	/**
	 * Listener objects are created once in onCreate and attached to the views each time
	 * onCreateView runs.
	 */
	private attrListener mAttrListener;
	private bookBtnListener mBookBtnListener;
	private bookOKListener mBookOkListener;
	private timeBtnListener mTimeBtnListener;
	private pickupBtnListener mPkupBtnListener;
	private dropoffBtnListener mDpoffBtnListener;
	private adtlInfoListener mAdtInfoListener;
	/**
	 * Text of the taxi type row, rewritten by attrRefreshUI with the selected attribute name, a
	 * count, or the standard label.
	 */
	private TextView btnType;

	/**
	 * Account booking controls: the row is hidden in onResume when the config has no account mode,
	 * and the number field is shown only while the checkbox is checked.
	 */
	private LinearLayout llType;
	private LinearLayout llBookByAccount;
	private EditText et_acc_num;
	private CheckBox cbBookByAccount;

	/**
	 * Owner activity captured in onCreate only to reach the application object and its database.
	 */
	Activity mOwnerActivity;
	Bundle mSaveInstanceBundle;

	/**
	 * One record per raw attribute, index-aligned with the getRawAttributes list from the last
	 * attrUpdate; "checked" mirrors whether that attribute is linked to the draft, and BookJobTask
	 * sends the checked short names.
	 */
	private AttributeRecord[] mAttrRcd = null;
	/**
	 * Long names of the raw attributes in database order, rebuilt by attrUpdate and
	 * OnClickAttribute.
	 */
	private String[] attrTypeList;
	/**
	 * Working copy of the checked flags for the multi-choice dialog; the dialog flips entries in
	 * place, and they are copied back into mAttrRcd only when OK is pressed.
	 */
	private boolean[] mAttrBool;

	/**
	 * Book button set in onCreateView; onStart restyles it, relying on the view having been
	 * created first, and onBookJob opens its context menu.
	 */
	private Button mBtnBook = null;

	/**
	 * Creates the fragment without arguments, so onCreate starts a blank draft unless the caller
	 * later supplies "routeID" or "taxiRideID".
	 */
	public static BookTaxi newInstance() {
		BookTaxi f = new BookTaxi();
		return f;
	}

	/**
	 * Stops late fare estimates from touching this screen once it is no longer visible.
	 */
	@Override
	public void onStop() {
		this.isInBookTaxi = false;
		super.onStop();
	}

	/**
	 * Registers this fragment as MainActivity's iBD before anything else so the activity can hand
	 * results back; the cast means the host must be a MainActivity, and any failure to get the
	 * database ends in a RuntimeException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		MainActivity mainAct = (MainActivity) getActivity();
		mainAct.iBD = this;

		// Integer.parseInt throws if the enable_log resource is not a number, so it must hold
		// digits such as 0 or 1.
		if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1) {
			logEnable = true;
		} else {
			logEnable = false;
		}

		mOwnerActivity = getActivity();
		if (mOwnerActivity != null) {
			MobileBookerApp mbApp = (MobileBookerApp) mOwnerActivity.getApplication();
			if (mbApp != null) {
				mDb = mbApp.getDatabase();
			} else {
				if (logEnable)
					Log.e(TAG, "BookTaxi:Cannot get application");
			}
		} else {
			if (logEnable)
				Log.e(TAG, "BookTaxi:Cannot get activity");
		}

		if (mDb != null) {
			mBkDb = new MBBookingJobDBHandling(mDb);
			mAddrDb = new MBAddressDBHandling(mDb);
			mRtDb = new MBRouteDBHandling(mDb);
			mAttrDb = new MBAttributeDBHandling(mDb);
			mCCDb = new MBCreditCardDBHandling(mDb);

			// Removes any stored attribute with this exact long and short name pair before the
			// attribute list is read for this screen.
			mAttrDb.deleteAttributeByContent("ANIMALS", "D_1");

			// Delete all "not booked" jobs before starting a new one.
			List<MBBooking> bookingList = mBkDb.getBookingJobByBookingType(MBDefinition.MB_JOB_BOOKING);
			// Only one draft should exist, so every stored job of type MB_JOB_BOOKING is deleted
			// before the new draft is made.
			if (bookingList.size() < 1) {
				// no job found, do nothing
			} else {
				if (logEnable)
					Log.v(TAG, "Found " + bookingList.size()+" booking job");
				// mBooking is used as a loop variable here; both branches below reassign it, so
				// what it holds after the loop is not used.
				for (int i = 0; i < bookingList.size(); i++) {
					mBooking = bookingList.get(i);
					mBkDb.deleteBookingJobById(mBooking.getId());
				}
			}

			// Bundle.getInt returns 0 for a missing key, so 0 means "not given" for both the route
			// and the trip ID.
			Bundle dataBundle = this.getArguments();
			int rtIdTran = 0;
			int bookIdTran = 0;
			if (dataBundle == null) {
				// start a new job
			} else {
				rtIdTran = dataBundle.getInt("routeID");
				bookIdTran = dataBundle.getInt("taxiRideID");
			}

			if (logEnable) {
				Log.v(TAG, "rtIdTran =" + rtIdTran);
				Log.v(TAG, "bookIdTran =" + bookIdTran);
			}

			// A trip ID means rebooking an earlier job: its copy is turned into a fresh draft with
			// no pickup time, ASAP set, status 0 and ride ID 0, so it looks like a job never sent.
			// A failed copy throws and ends the screen.
			if (bookIdTran != 0) {
				mBooking = mBkDb.copyBookingJobByTripID(bookIdTran);
				if (mBooking == null) {
					if (logEnable)
						Log.e(TAG, "Book onCreate: copy Book job failed" + bookIdTran);
					throw new RuntimeException();
				}

				mBooking.setBookingType(MBDefinition.MB_JOB_BOOKING);
				mBooking.setPickupTime(null);
				mBooking.setAsap(1);
				mBooking.setTripStatus(0);
				mBooking.setTaxiRideID(0);
				mBkDb.updateBookingJob(mBooking);
			} else {
				// A blank draft is added to the database first; the route back link set below
				// reads mBooking.getId().
				mBooking = new MBBooking();
				mBooking.setBookingType(MBDefinition.MB_JOB_BOOKING);
				mBooking.setPickupTime(null);
				mBkDb.addBookingJob(mBooking);
				// a valid route ID means the job starts from a copy of that route
				if (rtIdTran > 0) {
					// A route ID means starting from a saved route: the copy is marked not
					// favorite so the draft's route is not listed as a favorite, and booking and
					// route are linked both ways before both rows are saved.
					MBRoute rtObj = mRtDb.copyRoute(rtIdTran);
					rtObj.setFavorite(MBDefinition.MB_NOT_FAVORITE);
					mBooking.setRouteLink(rtObj.getId());
					rtObj.setRouteBookingLink(mBooking.getId());
					mBkDb.updateBookingJob(mBooking);
					mRtDb.updateRoute(rtObj);
				}
			}

			MBRoute route = mRtDb.getRouteById(mBooking.getRouteLink());
			if (route == null) {
				if (logEnable)
					Log.e(TAG, "Book onCreate: cannot get route: " + rtIdTran);
			} else {
				int dropOffLink = route.getDropoffAddrLink();
				int pickUpLink = route.getPickupAddrLink();
				// A fare estimate needs the coordinates of both ends, so it starts here only when
				// the route already has pickup and drop-off links.
				if (dropOffLink != 0 && pickUpLink != 0) {
					MBAddress DOAddr = mAddrDb.getAddressById(dropOffLink);
					MBAddress PUAddr = mAddrDb.getAddressById(pickUpLink);
					checkAndStartFareEstimate(PUAddr, DOAddr);
				}
			}

			// Listeners exist only when the database is available; without it the method throws
			// before onCreateView can attach them.
			mAttrListener = new attrListener();
			mBookBtnListener = new bookBtnListener();
			mBookOkListener = new bookOKListener();
			mTimeBtnListener = new timeBtnListener();
			mPkupBtnListener = new pickupBtnListener();
			mDpoffBtnListener = new dropoffBtnListener();
			mAdtInfoListener = new adtlInfoListener();
		} else {
			if (logEnable)
				Log.e(TAG, "mDb = null ???");
			throw new RuntimeException();
		}
	}

	/**
	 * Nothing is added to the bundle; the draft's stored fields are kept in the database under
	 * mBooking's id.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each time the screen starts, it may reload taxi attributes and always rebuilds the action
	 * bar's book action. Both the action bar entry and mBtnBook lead to onBookJob, which does the
	 * real validation, so the valid or invalid style from bookAllowed is only a visual hint.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		super.onStart();

		// get taxi attributes
		if (!this.isDialogVisible) {
			MainActivity act = (MainActivity) getActivity();
			// The attribute reload runs only when no progress dialog is up and the activity
			// reports that the last server query is older than QUERY_SERVER_TIME_INTERVAL.
			if (act.getQureyServerInterval() > MBDefinition.QUERY_SERVER_TIME_INTERVAL) {
				if (!MobileBookerApp.isInternetConnected())
					Toast.makeText(getActivity(), getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
				else {
					// executeOnExecutor exists from API 11; on those versions plain execute() runs
					// tasks one after another, so the thread pool lets this fetch run alongside
					// other tasks.
					if (Build.VERSION.SDK_INT >= 11)
						new GetAttributeInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						new GetAttributeInfoTask().execute();
				}
			}
		}

		ActionBar actionBar = (ActionBar) getView().findViewById(R.id.book_taxi_actionbar);
		// Clearing first keeps repeated onStart calls from stacking duplicate book actions.
		actionBar.removeAllActions();
		actionBar.setTitle(R.string.Book_Taxi);
		if (bookAllowed()) {
			actionBar.addAction(new ActionBar.IntentAction(this.getActivity(), null, R.layout.selector_valid_btn_bg, false, this.getResources().getString(R.string.book_now)), onActionBarBookClickListerner());
			mBtnBook.setBackgroundResource(R.layout.selector_valid_btn_bg_long);
		} else {
			actionBar.addAction(new ActionBar.IntentAction(this.getActivity(), null, R.drawable.save_book_btn_invalid, false, this.getResources().getString(R.string.book_now)), onActionBarBookClickListerner());
			mBtnBook.setBackgroundResource(R.drawable.save_book_btn_invalid_long);
			// In the invalid style a long press also calls onBookJob, which then shows the dialog
			// explaining what is missing.
			mBtnBook.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					onBookJob();
					return true;
				}
			});
		}
	}

	/**
	 * Builds a new listener on each call; it books exactly like the on-screen button.
	 */
	private View.OnClickListener onActionBarBookClickListerner() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBookJob();
			}
		};
	}

	/**
	 * Inflates the booking page and fills it from the draft. Reads mBooking, so onCreate must have
	 * built the draft; it also syncs the account name and phone into it and wires every row to the
	 * listeners made in onCreate.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_book_taxi, container, false);
		TextView btnTime = (TextView) v.findViewById(R.id.btn_book_time);
		btnType = (TextView) v.findViewById(R.id.btn_taxi_type);
		llType = (LinearLayout) v.findViewById(R.id.ll_taxi_type);
		llBookByAccount = (LinearLayout) v.findViewById(R.id.ll_book_by_account);
		cbBookByAccount = (CheckBox) v.findViewById(R.id.cb_book_by_account);
		et_acc_num = (EditText) v.findViewById(R.id.et_acc_num);
		final LinearLayout llSelectTime = (LinearLayout) v.findViewById(R.id.ll_later_time);
		final LinearLayout llFrom = (LinearLayout) v.findViewById(R.id.ll_from);
		final LinearLayout llTo = (LinearLayout) v.findViewById(R.id.ll_to);
		final LinearLayout llInfo = (LinearLayout) v.findViewById(R.id.ll_addition);
		final TextView llToTxt = (TextView) v.findViewById(R.id.txt_to_address);
		
		// In ASAP-only mode the "when" section is hidden and the "from" row gets the top-row
		// background in its place.
		LinearLayout ll_when = (LinearLayout) v.findViewById(R.id.ll_when);
		if(MBConfig.isAsapOnly(getActivity())){
			ll_when.setVisibility(View.GONE);
			llFrom.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.selector_table_bg_top));
		}else{
			ll_when.setVisibility(View.VISIBLE);
		}
		
		if(MBConfig.dropOffMandatory(getActivity())){
			llToTxt.setText(R.string.to_mandatory);
		}

		if (logEnable)
			Log.v(TAG, "++onCreateView");

		// Kept only as a reference to the bundle this view was created with.
		mSaveInstanceBundle = savedInstanceState;

		/*
		 * Passenger's name and phone number data.
		 */
		mPassengerName = UserAccount.userName(getActivity());
		mPhoneNum = UserAccount.phoneNum(getActivity());

		// The draft is written back only when the stored name or phone differs from the current
		// account, which saves a database write on each view creation.
		String prevPSN = mBooking.getPassengerName();
		String prevPhNo = mBooking.getPhoneNumber();
		if ((!prevPSN.equals(mPassengerName)) || (!prevPhNo.equals(mPhoneNum))) {
			mBooking.setPassengerName(mPassengerName);
			mBooking.setPhoneNumber(mPhoneNum);

			mBkDb.updateBookingJob(mBooking);

			if (logEnable) {
				Log.v(TAG, "Account update");
				Log.v(TAG, "  mPassengerName = " + mPassengerName);
				Log.v(TAG, "  mPhoneNum = " + mPhoneNum);
			}
		}

		llSelectTime.setOnClickListener(mTimeBtnListener);
		llFrom.setOnClickListener(mPkupBtnListener);
		llTo.setOnClickListener(mDpoffBtnListener);
		llInfo.setOnClickListener(mAdtInfoListener);
		llType.setOnClickListener(mAttrListener);

		mBtnBook = (Button) v.findViewById(R.id.btn_book_now);
		mBtnBook.setOnClickListener(mBookBtnListener);
		// Registering the button lets onBookJob open the booking options built in
		// onCreateContextMenu with showContextMenu.
		registerForContextMenu(mBtnBook);

		TextView btnInfo = (TextView) v.findViewById(R.id.btn_addition_info);
		// The remarks text itself is not shown; any stored remark is shown as "...".
		if (mBooking.getRemarks() == null)
			btnInfo.setText(R.string.none);
		else
			btnInfo.setText("...");

		RadioButton rbNow = (RadioButton) v.findViewById(R.id.rdb_now);
		RadioButton rbLater = (RadioButton) v.findViewById(R.id.rdb_later);
		RadioGroup timeRGroup = (RadioGroup) v.findViewById(R.id.rdg_when);
		// "Now" clears the pickup time and hides the time row. "Later" reuses tempPickupTime if a
		// time was picked earlier; otherwise it opens the picker and the draft stays ASAP until
		// handleTimeData receives a time.
		timeRGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rdb_now) {
					mBooking.setAsap(1);
					mBooking.setPickupTime(null);
					llSelectTime.setVisibility(View.GONE);
				} else if (checkedId == R.id.rdb_later) {
					if (tempPickupTime == 0)
						onTimeBtn();
					else {
						mBooking.setAsap(0);
						mBooking.setPickupTime("" + tempPickupTime);
						llSelectTime.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		String timeText;
		if (mBooking.getAsap() != 0) {
			rbNow.setChecked(true);
		} else {
			// tempPickupTime is set before rbLater is checked, because checking it runs the
			// listener above, which would otherwise see 0 and open the picker again.
			tempPickupTime = Long.parseLong(mBooking.getPickupTime());

			boolean isAmPm = UserConfig.isAmPM(getActivity());
			// The display format follows the user's 12-hour setting: "yyyy-MM-dd h:mm a" with
			// AM/PM, otherwise 24-hour "yyyy-MM-dd HH:mm".
			if (isAmPm) {
				SimpleDateFormat sdformat = new SimpleDateFormat(
						"yyyy-MM-dd h:mm a");
				timeText = sdformat.format(new Date(tempPickupTime));
			} else {
				SimpleDateFormat sdformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				timeText = sdformat.format(new Date(tempPickupTime));
			}

			btnTime.setText(timeText);
			rbLater.setChecked(true);
		}

		if (logEnable)
			Log.v(TAG, "onCreateView mBooking id=" + mBooking.getId());

		mBkDb.printAttrByJobId(mBooking.getId());

		// attrUpdate must run first: it creates mAttrRcd, which attrRefreshUI walks without a null
		// check.
		attrUpdate();
		attrRefreshUI();

		MBAddress pkAddrObj = null;
		MBAddress dpAddrObj = null;

		TextView btnFrom = (TextView) v.findViewById(R.id.btn_from_address);
		TextView btnTo = (TextView) v.findViewById(R.id.btn_to_address);

		// Address labels come from the draft's route; rows with no linked address keep their
		// layout text.
		MBRoute rtObj = mRtDb.getRouteById(mBooking.getRouteLink());

		if (rtObj != null) {
			if (rtObj.getPickupAddrLink() > 0)
				pkAddrObj = mAddrDb.getAddressById(rtObj.getPickupAddrLink());

			if (rtObj.getDropoffAddrLink() > 0)
				dpAddrObj = mAddrDb.getAddressById(rtObj.getDropoffAddrLink());

			String tmpTextStr;
			String countryCode;
			if (pkAddrObj != null) {
				countryCode = pkAddrObj.getCountry();
				// For house-number-first countries a landmark wins, else "unit-house street", else
				// "house street"; e.g. unit 5, house 12, street Main gives "5-12 Main".
				// Street-name-first countries give "Main 12/5" or "Main 12" and ignore the
				// landmark.
				if (!checkAddressFormat(countryCode)) {
					if (pkAddrObj.getLandmark() != null)
						tmpTextStr = pkAddrObj.getLandmark();
					else if (pkAddrObj.getUnit() != null)
						tmpTextStr = pkAddrObj.getUnit() +"-" +pkAddrObj.getHouseNumber() + " " +pkAddrObj.getStreetName();
					else
						tmpTextStr = pkAddrObj.getHouseNumber() + " " + pkAddrObj.getStreetName();
				} else {
					if (pkAddrObj.getUnit() != null)
						tmpTextStr = pkAddrObj.getStreetName() + " " + pkAddrObj.getHouseNumber() +"/" + pkAddrObj.getUnit();
					else
						tmpTextStr = pkAddrObj.getStreetName() + " " + pkAddrObj.getHouseNumber();
				} 
				btnFrom.setText(tmpTextStr);	
			}

			// The drop-off label treats the house number as optional and the street name as
			// required; with no street name it throws.
			if (dpAddrObj != null) {
				countryCode = dpAddrObj.getCountry();
				boolean isStreetNameFirst = checkAddressFormat(countryCode);
				tmpTextStr = null;
				// The unit is prefixed only when a house number exists: unit 5, house 12 gives
				// "5-12".
				if (dpAddrObj.getHouseNumber() != null) {
					tmpTextStr = dpAddrObj.getHouseNumber();
					if(dpAddrObj.getUnit() != null)
						tmpTextStr = dpAddrObj.getUnit() + "-" + tmpTextStr;
				}
				if (dpAddrObj.getStreetName() == null)
					throw new RuntimeException();
				// House-number-first: landmark, else "5-12 Main", else just "Main".
				// Street-name-first: "Main 5-12" or "Main".
				if (!isStreetNameFirst) {
					if(dpAddrObj.getLandmark()!= null)
						tmpTextStr = dpAddrObj.getLandmark();
					else if(tmpTextStr != null)
						tmpTextStr = tmpTextStr + " " + dpAddrObj.getStreetName();
					else
						tmpTextStr = dpAddrObj.getStreetName();
				} else {
					if (tmpTextStr != null)
						tmpTextStr = dpAddrObj.getStreetName() + " "+ tmpTextStr;
					else
						tmpTextStr = dpAddrObj.getStreetName();
				}
				btnTo.setText(tmpTextStr);			
			}
		}
		return v;
	}

	/**
	 * Reports whether any linked attribute has this long name, compared case-insensitively; a null
	 * list counts as no match.
	 */
	private boolean attrInBooking(String lName, List<MBAttribute> attrBookList) {
		boolean bResult = false;

		if (attrBookList != null) {
			for (MBAttribute attr : attrBookList) {
				if (attr.getAttrLongName().equalsIgnoreCase(lName)) {
					bResult = true;
					break;
				}
			}
		}

		return bResult;
	}

	/**
	 * Opens the taxi type picker. Its rows come from getRawAttributes and are matched to mAttrRcd
	 * by index, so both rely on that list being the same as at the last attrUpdate.
	 */
	private void OnClickAttribute(View v) {
		List<MBAttribute> attrList = mAttrDb.getRawAttributes();
		attrTypeList = new String[attrList.size()];
		int i = 0;
		String[] attributeList = new String[attrList.size()];

		for (MBAttribute attr : attrList) {
			attributeList[i] = attr.getAttrLongName();
			attrTypeList[i] = attr.getAttrLongName();
			if (logEnable)
				Log.v(TAG, attr.getAttrLongName() + " :: " + attr.getAttrShortName());
			i++;
		}

		// With no attribute records, a plain notice is shown instead of the picker.
		if ((mAttrRcd == null) || (mAttrRcd.length == 0)) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.taxi_type)
					.setMessage(R.string.book_taxi_no_attribute)
					.setCancelable(false)
					.setPositiveButton(R.string.positive_button, null).create()
					.show();
			if (logEnable)
				Log.v(TAG, " no attribute avaiable");
		} else {
			// The flags are rebuilt from mAttrRcd on every opening, so choices left by a cancelled
			// dialog do not carry over.
			mAttrBool = new boolean[mAttrRcd.length];
			for (i = 0; i < mAttrRcd.length; i++) {
				if (mAttrRcd[i].checked)
					mAttrBool[i] = true;
			}

			// The dialog changes mAttrBool in place as rows are tapped, so the multi-choice
			// listener can stay empty; Cancel leaves mAttrRcd as it was.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.taxi_type)
					.setMultiChoiceItems(attributeList, mAttrBool,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
								}
							})
					.setPositiveButton(R.string.positive_button,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// OK copies the dialog's flags into the records, then attrSave
									// makes the database links match them.
									for (int i = 0; i < mAttrBool.length; i++) {
										mAttrRcd[i].checked = mAttrBool[i];
									}
									attrSave();
								}
							})
					.setNegativeButton(R.string.negative_button,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});

			builder.setCancelable(false);
			builder.create();
			builder.show();
		}
	}

	/**
	 * Sets the taxi type label from the checked records: two or more show a count such as "2
	 * Selected", exactly one shows its long name, none shows the standard label.
	 */
	private void attrRefreshUI() {

		int i;
		int num = 0;
		String taxiType = "";

		for (i = 0; i < mAttrRcd.length; i++) {
			if (mAttrRcd[i].checked) {
				taxiType = mAttrRcd[i].longName;
				num++;
			}
		}
		if (num > 1)
			this.btnType.setText(num + " Selected");
		else if (num == 1)
			this.btnType.setText(taxiType);
		else
			this.btnType.setText(R.string.standard);
	}

	/**
	 * Makes the draft's attribute links in the database match the checked records, then refreshes
	 * the label. Links are matched by long name, case-insensitively.
	 */
	private void attrSave() {
		boolean bFound;
		int i;

		// attrBookList: attributes linked in database
		// mAttrRcd: selection in UI
		// case:
		// 1: new selection happens -> add this into database
		// 2: deselection happens -> remove this from the database

		List<MBAttribute> attrBookList = mAttrDb.getAttributesByBookingJobID(mBooking.getId());

		// Pass one: each checked record not yet linked is linked by its raw attribute id.
		for (i = 0; i < mAttrRcd.length; i++) {
			if (!mAttrRcd[i].checked)
				continue;

			if (attrInBooking(mAttrRcd[i].longName, attrBookList)) {
				// already linked, do nothing;
			} else {
				mAttrDb.linkAttributeToBookingJob(mAttrRcd[i].rawId,
						mBooking.getId());
			}
		}

		// Pass two: each linked attribute with no checked record of the same long name is deleted
		// from the draft's links.
		for (MBAttribute attr : attrBookList) {
			bFound = false;
			for (i = 0; i < mAttrRcd.length; i++) {
				if (!mAttrRcd[i].checked)
					continue;

				if (attr.getAttrLongName().equalsIgnoreCase(
						mAttrRcd[i].longName)) {
					bFound = true;
					break;
				}
			}
			if (!bFound)
				mAttrDb.deleteAttribute(attr);
		}

		// The list is read again only to log and print the links that result.
		List<MBAttribute> attrUpdatedList = mAttrDb
				.getAttributesByBookingJobID(mBooking.getId());
		if (logEnable)
			Log.v(TAG, "after update attribut num =" + attrUpdatedList.size());

		for (MBAttribute ab : attrUpdatedList) {
			ab.print();
		}

		attrRefreshUI();
	}

	/**
	 * Rebuilds mAttrRcd from the raw attribute table and the draft's links. The array is replaced
	 * only when its length no longer matches; otherwise existing records are overwritten in place.
	 * Checked flags always come from the database, so unsaved picker choices are dropped.
	 */
	private void attrUpdate() {
		List<MBAttribute> attrList = mAttrDb.getRawAttributes();
		List<MBAttribute> attrBookList = mAttrDb
				.getAttributesByBookingJobID(mBooking.getId());

		attrTypeList = new String[attrList.size()];
		int i = 0;
		String[] attributeList = new String[attrList.size()];

		for (MBAttribute attr : attrList) {
			attributeList[i] = attr.getAttrLongName();
			attrTypeList[i] = attr.getAttrLongName();
			if (logEnable)
				Log.v(TAG, attr.getAttrLongName() + " :: "
						+ attr.getAttrShortName());
			i++;
		}

		if (mAttrRcd == null)
			mAttrRcd = new AttributeRecord[attrList.size()];
		else if (mAttrRcd.length != attrList.size())
			mAttrRcd = new AttributeRecord[attrList.size()];

		for (i = 0; i < mAttrRcd.length; i++) {
			if (mAttrRcd[i] == null)
				mAttrRcd[i] = new AttributeRecord();
			mAttrRcd[i].longName = attrList.get(i).getAttrLongName();
			mAttrRcd[i].shortName = attrList.get(i).getAttrShortName();
			mAttrRcd[i].rawId = attrList.get(i).getId();

			mAttrRcd[i].checked = attrInBooking(mAttrRcd[i].longName, attrBookList);
		}
	}

	/**
	 * Entry point for every book action: on success it may start device registration and then
	 * shows the booking options; nothing is sent until a menu item is chosen.
	 */
	private void onBookJob() {
		if (logEnable)
			Log.v(TAG, "++onBookJob");

		MainActivity mainAct = (MainActivity) getActivity();

		// Validation shows its own dialog on failure, so nothing more is done here in that case.
		if (validateBooking()) {
			// book job validation pass, register device if needed
			if (!mainAct.checkIsLogin())
				mainAct.registerDevice();

			// booking is okay
			mBtnBook.showContextMenu();
		}
	}
	
	/**
	 * True when the draft has a route with a pickup link and, if drop-off is mandatory, also a
	 * drop-off link. Only used by onStart to pick button styles.
	 */
	private boolean bookAllowed(){
		boolean bAllowBook = false;
		
		if (mBooking.getRouteLink() > 0) {
			MBRoute rtObj = mRtDb.getRouteById(mBooking.getRouteLink());
			if (rtObj != null) {
				if (rtObj.getPickupAddrLink() > 0) {
					if (MBConfig.dropOffMandatory(getActivity())){
						if (rtObj.getDropoffAddrLink() > 0)
							bAllowBook = true;
					}else{
						bAllowBook = true;
					}
				}
			}				
		}
		return bAllowBook;
	}
	

	/**
	 * Runs the checks in a fixed order (account number, route, pickup, drop-off, pickup time,
	 * payment) and stops at the first failure, which shows its own dialog and returns false.
	 */
	private boolean validateBooking() {
		boolean valid = false;

		// Check if the account number is empty
		if (cbBookByAccount.isChecked() && et_acc_num.getText().toString().equals("")) {
			// Only applies when account booking is ticked; an empty number is rejected before any
			// address check.
			new AlertDialog.Builder(getActivity())
			.setMessage("Account number cannot be empty")
			.setCancelable(false)
			.setPositiveButton(R.string.positive_button, null)
			.create()
			.show();
			return valid;
		}
		
		// Check if route is null
		if (mBooking.getRouteLink() <= 0) {
			// A route link of 0 or less means no address was chosen yet; the message names both
			// addresses when drop-off is mandatory.
			if(MBConfig.dropOffMandatory(getActivity())){
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.Invalid_Address)
				.setMessage(R.string.book_taxi_Missing_DfandPk_Address)
				.setCancelable(false)
				.setPositiveButton(R.string.positive_button, null).create()
				.show();
			}else{		
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.Invalid_Address)
				.setMessage(R.string.book_taxi_Missing_PkAddress)
				.setCancelable(false)
				.setPositiveButton(R.string.positive_button, null)
				.create().show();
			}
			return valid;
		}

		// If the route row cannot be read, the address and time checks are skipped and only the
		// payment checks remain.
		MBRoute rtObj = mRtDb.getRouteById(mBooking.getRouteLink());
		if (rtObj != null) {
			// Check if Pickup is null
			MBAddress pkAddr = mAddrDb.getAddressById(rtObj.getPickupAddrLink());
			MBAddress dfAddr = mAddrDb.getAddressById(rtObj.getDropoffAddrLink());

			if (pkAddr == null) {
				if (MBConfig.dropOffMandatory(getActivity())){
					if (dfAddr == null) {
						new AlertDialog.Builder(getActivity())
						.setTitle(R.string.Invalid_Address)
						.setMessage(R.string.book_taxi_Missing_DfandPk_Address)
						.setCancelable(false)
						.setPositiveButton(R.string.positive_button, null)
						.create()
						.show();
					}
				} else {
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.Invalid_Address)
					.setMessage(R.string.book_taxi_Missing_PkAddress)
					.setCancelable(false)
					.setPositiveButton(R.string.positive_button, null)
					.create()
					.show();
				}
				return valid;
			}

			// With drop-off mandatory, a job that has a pickup still needs a drop-off address.
			if (MBConfig.dropOffMandatory(getActivity())) {
				if (dfAddr == null) {
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.Invalid_Address)
					.setMessage(R.string.book_taxi_Missing_DfAddress)
					.setCancelable(false)
					.setPositiveButton(R.string.positive_button, null)
					.create()
					.show();
					return valid;
				}
			}
			
			//Check booking time if not asap
			Calendar timeCheck = Calendar.getInstance();
			// A scheduled pickup must be at least booking_flex_time minutes ahead; e.g. with 30, a
			// check run at 10:00 rejects any time before 10:30. ASAP jobs have no pickup time and
			// skip this.
			timeCheck.add(Calendar.MINUTE, Integer.parseInt(getResources().getString(R.string.booking_flex_time)));
			long timeCheckMilli = timeCheck.getTimeInMillis();
			
			if (mBooking.getPickupTime() != null) {
				long bookingTime = Long.parseLong(mBooking.getPickupTime());
				if (bookingTime < timeCheckMilli) {
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.invalid_time)
					.setMessage(R.string.book_taxi_invalid_time)
					.setCancelable(false)
					.setPositiveButton(R.string.positive_button, null)
					.create().show();
					return valid;
				}
			}
		}

		/* Check CC state */		
		if (MBConfig.mandatoryCC(getActivity()) == MBDefinition.PAYMENT_CC_REQUIRE) {
			//CC
			if(!MBConfig.ccPayEnable(getActivity())){
				// Card payment is required but turned off in config, so no booking is possible and
				// a generic no-response dialog is shown.
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.err_error_response)
				.setMessage(R.string.err_msg_no_response)
				.setNegativeButton(R.string.positive_button, null);
				dialog.show();
				return valid;
			}else{	
				// Card payment is required and enabled but no card is stored: the dialog offers
				// the card list screen.
				if(MBConfig.ccPayEnable(getActivity()) && !checkCCRegistered()){
					new AlertDialog.Builder(this.getActivity())
					.setTitle(R.string.payment).setMessage(R.string.must_register_cc)
					.setCancelable(false)
					.setPositiveButton(R.string.register_credit_card, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent creditCardListIntent = new Intent(getActivity(), CreditCardListActivity.class);
							startActivity(creditCardListIntent);
						}							
					})
					.show();
					return valid;
				}
			}
		}else if(MBConfig.mandatoryCC(getActivity()) == MBDefinition.PAYMENT_REQUIRE && !checkCCRegistered() && !checkAccountRegistered()){
			// Payment of some kind is required and the user has neither a card nor an account;
			// with both methods off in config only the generic dialog can be shown.
			if(!checkAccountEnable() && !MBConfig.ccPayEnable(getActivity())){
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.err_error_response)
				.setMessage(R.string.err_msg_no_response)
				.setNegativeButton(R.string.positive_button, null);
				dialog.show();
				return valid;
			}

			// Cards are offered first whenever card payment is enabled.
			if(MBConfig.ccPayEnable(getActivity())){
				new AlertDialog.Builder(this.getActivity())
				.setTitle(R.string.payment).setMessage(R.string.must_register_cc)
				.setCancelable(false)
				.setPositiveButton(R.string.register_credit_card, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent creditCardListIntent = new Intent(getActivity(), CreditCardListActivity.class);
						startActivity(creditCardListIntent);
					}							
				})
				.show();
				return valid;
			}

			// Reached only with cards off, so the account screen is offered.
			if(checkAccountEnable()){
				new AlertDialog.Builder(this.getActivity())
				.setTitle(R.string.payment).setMessage(R.string.must_register_account)
				.setCancelable(false)
				.setPositiveButton(R.string.register_account, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(getActivity(), AccountInfoActivity.class);
						startActivity(intent);
					}							
				})
				.show();
				return valid;
			}

			//2 option
			new AlertDialog.Builder(this.getActivity())
			.setTitle(R.string.payment).setMessage(R.string.must_register_payment)
			.setCancelable(false)
			.setPositiveButton(R.string.register_credit_card, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent creditCardListIntent = new Intent(getActivity(), CreditCardListActivity.class);
					startActivity(creditCardListIntent);
				}							
			})
			.setNegativeButton(R.string.register_account, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(getActivity(), AccountInfoActivity.class);
					startActivity(intent);
				}							
			})
			.show();
			return valid;
		}

		valid = true;

		return valid;
	}

	/**
	 * True only when at least one card is stored and card payment is enabled; false when the card
	 * handler is missing.
	 */
	private boolean checkCCRegistered(){
		if(mCCDb != null){
			List<MBCreditCard> cardList = mCCDb.getAllCreditCards();
			if (cardList.size() > 0 
					&& MBConfig.ccPayEnable(getActivity())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Any account mode other than ACC_NO_ACCOUNT counts as accounts being enabled.
	 */
	private boolean checkAccountEnable(){
		int useAccountPassword = MBConfig.useAccountPassword(getActivity());
		if (useAccountPassword != MBDefinition.ACC_NO_ACCOUNT){
			return true;
		}
		return false;
	}
	
	/**
	 * An empty stored account number means no account is registered.
	 */
	private boolean checkAccountRegistered(){
		String accNo = UserAccount.accountNum(getActivity());
		if (accNo.equalsIgnoreCase(""))
			return false;
		return true;
	}
	
	/**
	 * Starts the server side of booking for a logged-in user. Open jobs are first refreshed with
	 * RecallJobTask, which then runs checkAllowBooking; with none, GetVersionTask runs and its
	 * response leads to startBookRequest, since without open jobs there is nothing for
	 * checkAllowBooking to refuse.
	 */
	private void startBookingQueryServer(){
		MainActivity mainAct = (MainActivity) getActivity();
		if (mainAct.checkIsLogin()) {
			// Open means booked, accepted, arrived or in service and not flagged unknown; their
			// ride IDs are joined with a trailing comma, e.g. rides 101 and 102 give "101,102,".
			int numOfOpenJob = 0;
			List<MBBooking> bookingList = mBkDb.getBookingJobByBookingType(MBDefinition.MB_JOB_BOOKEDWITHTRIPID);
			String jobList = "";
			for (int i = 0; i < bookingList.size(); i++) {
				int stat = bookingList.get(i).getTripStatus();
				if (stat == MBDefinition.MB_STATUS_BOOKED
						|| stat == MBDefinition.MB_STATUS_ACCEPTED
						|| stat == MBDefinition.MB_STATUS_ARRIVED
						|| stat == MBDefinition.MB_STATUS_IN_SERVICE) {
					if (bookingList.get(i).getIsUnknown() == 0) {
						jobList += bookingList.get(i).getTaxiRideID() + ",";
						numOfOpenJob++;
					}
				}
			}
			if (!MobileBookerApp.isInternetConnected())
				Toast.makeText(getActivity(), getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
			else {
				if (numOfOpenJob > 0) {
					new RecallJobTask().execute(jobList);
				} else {
					new GetVersionTask().execute();
				}
			}
		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.not_log_in)
					.setMessage(R.string.book_taxi_need_log_in_to_book)
					.setNegativeButton(R.string.positive_button, null).show();
		}		
	}
	
	/**
	 * Turns the draft into a job that is sent. The database copy is taken from the draft's stored
	 * row, so the fields changed only in memory (passengers, pickup time, remarks) are copied over
	 * by hand before the copy is saved as MB_JOB_BOOKED with its creation time.
	 */
	@SuppressLint("NewApi")
	private void startBookRequest() {

		// move Data from book job to active job
		mBooked = mBkDb.copyBookingJob(mBooking.getId());

		// A failed copy throws, since nothing could be sent.
		if (mBooked != null) {
			mBooked.setNumberOfPassengers(mBooking.getNumberOfPassengers());
			mBooked.setPickupTime(mBooking.getPickupTime());
			mBooked.setRemarks(mBooking.getRemarks());
			mBooked.setBookingType(MBDefinition.MB_JOB_BOOKED);

			// Creation time is stored as epoch milliseconds in a string.
			String currentTime = "" + System.currentTimeMillis();

			mBooked.setTripCreationTime(currentTime);

			mBkDb.updateBookingJob(mBooked);

			mBooked.print();

			// Send book job request out
			if (Build.VERSION.SDK_INT >= 11)
				new BookJobTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new BookJobTask().execute();
		} else {
			if (logEnable)
				Log.e(TAG, "cannot copy booking job");
			throw new RuntimeException();
		}		
	}

	/**
	 * Item ids 0 to 3 are the ones onContextItemSelected switches on; the fourth item, labeled
	 * with the positive button text, falls into its print-everything branch.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.booking_option);
		menu.add(0, 0, 0, R.string.Book_Taxi);
		menu.add(0, 1, 0, R.string.Book_And_Save);
		menu.add(0, 2, 0, R.string.SaveFavorite);
		menu.add(0, 3, 0, R.string.positive_button);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (logEnable)
			Log.v(TAG, "++onContextItemSelected" + item.getItemId());

		// item.getItemId() = 0 means book job.
		// item.getItemId() = 1 means book job and add to favorite.
		// item.getItemId() = 2 means only add to favorite.
		// otherwise print all routes and booking jobs.
		if (item.getItemId() == 0) {
			startBookingQueryServer();
		} else if (item.getItemId() == 1) {
			// Book-and-save adds the favorite without any duplicate message, then runs the same
			// booking chain as item 0.
			favoritRouteAdd(mBooking.getRouteLink(), false);
			startBookingQueryServer();
		} else if (item.getItemId() == 2) {
			favoritRouteAdd(mBooking.getRouteLink(), true);
		} else {
			// Prints every stored route and booking job to the log.
			List<MBRoute> routeList = mRtDb.getAllRoute();
			for (int i = 0; i < routeList.size(); i++) {

				MBRoute route = routeList.get(i);
				route.print();
			}

			List<MBBooking> bookList = mBkDb.getAllBookingJob();
			for (MBBooking bookJob : bookList)
				bookJob.print();

		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Fetches driving distance between two "lat,lng" points (params origin, destination, mode)
	 * from the directions_url service and shows a fare estimate. The background step returns null
	 * on any failure, which the UI step treats as "no estimate".
	 */
	private class GetEstimateFareTask extends
			AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {

			Integer distance = null;

			try {
				if (logEnable)
					Log.v(TAG, "from: " + params[0] + ", to: " + params[1]);

				DefaultHttpClient hc = new DefaultHttpClient();
				ResponseHandler<String> res = new BasicResponseHandler();

				// The query is built by plain string joining; spaces are turned into '+' below so
				// java.net.URI accepts the string.
				String url = getString(R.string.directions_url) + "?origin=" + params[0]
						+ "&destination=" + params[1] + "&sensor=false"
						+ "&units=metric" + "&mode=" + params[2];

				URI uri = new URI(url.replace(' ', '+'));
				HttpPost postMethod = new HttpPost(uri);
				String response = hc.execute(postMethod, res);

				InputSource inputSource = new InputSource();
				inputSource.setEncoding("UTF-8");
				inputSource.setCharacterStream(new StringReader(response));

				XPathFactory factory = XPathFactory.newInstance();
				XPath xpath = factory.newXPath();

				// the last value under the legs is taken as the distance
				NodeList disNode = (NodeList) xpath.evaluate("/DirectionsResponse/route/leg//value", inputSource, XPathConstants.NODESET);
				// The text of the last value node is parsed as meters; with no matches item(-1)
				// yields null, the call fails, and the catch below returns null.
				distance = Integer.parseInt(disNode.item(disNode.getLength() - 1).getTextContent());

			} catch (XPathExpressionException ex) {
				if (logEnable)
					Log.e(TAG, "XPath Error: " + ex.toString());
				distance = null;
			} catch (Exception e) {
				if (logEnable)
					Log.e(TAG, e.toString());
				distance = null;
			}
			return distance;
		}

		@Override
		protected void onPostExecute(Integer distance) {
			// If the screen has stopped since the request began, the result is dropped.
			if (!isInBookTaxi) {
				return;
			}
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout llFEView = (LinearLayout) inflater.inflate(R.layout.layout_fare_estimate,null);
			TextView txvText = (TextView) llFEView.findViewById(R.id.fest_title);
			TextView txvEstimate = (TextView) llFEView.findViewById(R.id.fest_fare_estimate);
			TextView txvdisclaimer = (TextView) llFEView.findViewById(R.id.fest_disclaimer);
			// Estimates are appended to this container; handleBookMapData and GetAttributeInfoTask
			// empty it before a new estimate can arrive.
			LinearLayout llFEContainer = (LinearLayout) getActivity().findViewById(R.id.ll_estimate_fare);
			if (distance != null) {
				double baseRateInCents = MBConfig
						.baseRate(getActivity());
				double dynamicRateCentPerKM = MBConfig
						.ratePerDist(getActivity());
				// Meters times cents per km, divided by 1000, plus base cents, then divided by 100
				// for currency; e.g. 5000 m at 200 c/km with 300 base gives (1000 + 300) / 100 =
				// 13.0, shown "$13.00". The "##.00" pattern prints values under 1 without a
				// leading zero, e.g. ".50".
				double finalFare = (distance * dynamicRateCentPerKM / 1000.0 + baseRateInCents) / 100.0;
				txvdisclaimer.setText(R.string.book_taxi_fare_estimate_disclaimer);
				txvText.setText(R.string.fare_estimate);
				txvEstimate.setText("$" + (new DecimalFormat("##.00"))
						.format(finalFare));
				llFEContainer.addView(llFEView, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	/**
	 * Starts a fare estimate unless there is no connection (a toast is shown) or both configured
	 * rates are 0. Both addresses must be non-null, as their coordinates are read directly.
	 */
	@SuppressLint("NewApi")
	private void checkAndStartFareEstimate(MBAddress PUAddr, MBAddress DOAddr) {
		if (!MobileBookerApp.isInternetConnected())
			Toast.makeText(getActivity(),getString(R.string.err_no_internet),Toast.LENGTH_LONG).show();
		else {
			if (MBConfig.baseRate(getActivity()) == 0 && MBConfig.ratePerDist(getActivity()) == 0) {
				// base rate and rate/Dist both 0, disable fare estimate!!
				if (logEnable)
					Log.v(TAG, "base rate and rate/Dist both 0, disable fare estimate!!");
			} else {
				if (Build.VERSION.SDK_INT >= 11)
					new GetEstimateFareTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							PUAddr.getLatitude() + ","
									+ PUAddr.getLongitude(),
							DOAddr.getLatitude() + ","
									+ DOAddr.getLongitude(), "driving");
				else
					new GetEstimateFareTask().execute(
							PUAddr.getLatitude() + ","
									+ PUAddr.getLongitude(),
							DOAddr.getLatitude() + ","
									+ DOAddr.getLongitude(), "driving");

			}
		}
	}

	/**
	 * Sends the booked copy to the dispatch server. Shows a progress dialog that cannot be
	 * dismissed, builds the request from mBooked, its route, addresses and the checked attributes,
	 * and reports through the listener callbacks or onError.
	 */
	private class BookJobTask extends AsyncTask<Void, Integer, Void> implements
		BookJobRequest.IBookJobResponseListener, Request.IRequestTimerListener {
		BookJobRequest bjReq;
		/**
		 * Built when the task is constructed, so the fragment must be attached to an activity at
		 * that moment.
		 */
		Dialog progressDialog = new Dialog(getActivity());

		@Override
		protected void onPreExecute() {
			if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "onPreExecute: BookJob");
			// Keeps onStart from starting an attribute fetch while the booking dialog is up.
			isDialogVisible = true;

			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// A fully transparent window background leaves only the custom_dialog layout visible.
			Drawable d = new ColorDrawable(Color.BLACK);
			d.setAlpha(0);
			progressDialog.getWindow().setBackgroundDrawable(d);

			progressDialog.setContentView(R.layout.custom_dialog);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				bjReq = new BookJobRequest(this, this);

				bjReq.setSysID(getResources().getString(R.string.system_id));
				bjReq.setTaxiCompanyID(getResources().getString(R.string.taxi_company_id));

				bjReq.setReqType("1");

				bjReq.setPhoneNum(mBooked.getPhoneNumber());
				// The passenger name is read from the current account rather than from mBooked.
				bjReq.setPassengerName(UserAccount.userName(getActivity()));
				bjReq.setNumOfPassenger(Integer.toString(mBooked.getNumberOfPassengers()));
				bjReq.setNumOfTaxi(Integer.toString(mBooked.getNumTaxis()));

				bjReq.setAdviseArrival("1");
				bjReq.setForcedAddressFlag("Y");
				bjReq.setPriority("N");

				bjReq.setHardwareID(Installation.id(getActivity()));
				// validateBooking has already rejected an empty number when the box is ticked.
				if (cbBookByAccount.isChecked())
					bjReq.setAccountCode(et_acc_num.getText().toString());

				// Scheduled jobs send local time as "yyyy-MM-dd HH:mm:ss"; ASAP jobs have no
				// pickup time and send none.
				if (mBooked.getPickupTime() != null) {
					SimpleDateFormat sdformat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					long timeMilli = Long.parseLong(mBooked.getPickupTime());
					String timeStr = sdformat.format(new Date(timeMilli));
					if (logEnable)
						Log.e("SOAP-request", "timeStr=" + timeStr);
					bjReq.setPickUpTime(timeStr);
				}
				MBRoute rtObj;
				MBAddress addrObj;
				// Collects the pickup landmark followed by the req_remark separator; the user's
				// remarks are appended later.
				String remark = "";

				// The exceptions below are caught at the end of doInBackground, so a broken route
				// or address is printed, no request is sent, and onError reports the failure.
				if (mBooked.getRouteLink() <= 0) {
					// no route linked to job record
					if (logEnable)
						Log.e(TAG, "Booking doesn't point to valid route");
					// Each throw below is caught at the end of this method, so no request is sent
					// and onError reports the failure.
					throw new RuntimeException();
				}

				rtObj = mRtDb.getRouteById(mBooked.getRouteLink());
				if (rtObj == null) {
					if (logEnable)
						Log.e(TAG, "route id is invalid" + mBooking.getRouteLink());
					throw new RuntimeException();
				}

				addrObj = mAddrDb
						.getAddressById(rtObj.getPickupAddrLink());

				if (addrObj == null) {
					if (logEnable)
						Log.e(TAG, "addr id is invalid" + rtObj.getPickupAddrLink());
					throw new RuntimeException();
				}

				// Unit and postal code are optional; house number, street, district and
				// coordinates are set as read.
				String addrUnitNum = addrObj.getUnit();
				if (addrUnitNum != null)
					bjReq.setPickUpUnit(addrUnitNum);
				if (addrObj.getLandmark() != null)
					remark = addrObj.getLandmark() + getResources().getString(R.string.req_remark);
				bjReq.setPickupHouseNum(addrObj.getHouseNumber());
				bjReq.setPickUpStreetName(addrObj.getStreetName());
				bjReq.setPickUpDistrict(addrObj.getDistrict());
				bjReq.setPickUpLatitude(addrObj.getLatitude());
				bjReq.setPickUpLongitude(addrObj.getLongitude());
				if(addrObj.getPostal() != null)
					bjReq.setPickup_postal(addrObj.getPostal());

				// A drop-off is sent only when the route links one, and each of its fields only
				// when present.
				if (rtObj.getDropoffAddrLink() > 0) {
					addrObj = mAddrDb.getAddressById(rtObj.getDropoffAddrLink());
					if (addrObj == null) {
						if (logEnable)
							Log.e(TAG, "addr id is invalid" + rtObj.getDropoffAddrLink());
						throw new RuntimeException();
					}
					addrObj.print();
					if (addrObj.getUnit() != null)
						bjReq.setDropOffUnit(addrObj.getUnit());
					if (addrObj.getHouseNumber() != null)
						bjReq.setDropOffHouseNum(addrObj.getHouseNumber());
					if (addrObj.getStreetName() != null)
						bjReq.setDropOffStreetName(addrObj.getStreetName());
					if (addrObj.getDistrict() != null)
						bjReq.setDropOffDistrict(addrObj.getDistrict());
				}
				
				// Attributes sent are the short names of checked in-memory records, not the
				// database links read below.
				if(mAttrRcd != null){
					List<String> attrList = new ArrayList<String>();
					for (int i = 0; i < mAttrRcd.length; i++) {
						if (mAttrRcd[i].checked) {
							attrList.add(mAttrRcd[i].shortName);
						}
					}
					bjReq.setAttributeList(attrList);
				}
				

				List<MBAttribute> attrUpdatedList = mAttrDb
						.getAttributesByBookingJobID(mBooked.getId());
				if (logEnable)
					Log.v(TAG, "after send booking request attribut num ="
							+ attrUpdatedList.size());

				for (MBAttribute ab : attrUpdatedList) {
					ab.print();
				}

				// Remark assembly: landmark + separator + remarks when the user wrote remarks;
				// with only a landmark the trailing separator is cut, leaving the landmark alone;
				// with neither the remark stays empty.
				if (mBooked.getRemarks() != null)
					remark += mBooked.getRemarks();
				else if (!remark.equalsIgnoreCase(""))
					remark = remark.substring(0, remark.length()
							- getResources().getString(R.string.req_remark)
									.length());
				// remove special characters from the remark
				for (int i = 0; i < MBDefinition.SPECIAL_CHAR_TO_REMOVE.length; i++) {
					// Each entry of SPECIAL_CHAR_TO_REMOVE is removed from the remark before it is
					// sent.
					remark = remark.replace(
							MBDefinition.SPECIAL_CHAR_TO_REMOVE[i], "");
				}
				bjReq.setRemark(remark);
				// The server's answer arrives in onResponseReady, onErrorResponse or onError of
				// this task.
				bjReq.sendRequest(
						getResources().getString(R.string.name_space),
						getResources().getString(R.string.url));

			} catch (Exception e) {
				// onError shows dialogs and dismisses the progress dialog, so it is posted to the
				// UI thread instead of run here.
				e.printStackTrace();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onError();
					}
				});
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		public void onResponseReady(BookJobResponse response) {
			if (logEnable)
				Log.v(TAG, "++BookingJob response");

			// jobResp.length is read without a null check, so the response is expected to hold a
			// list.
			JobIDListItem[] jobResp = response.GetList();
			if (logEnable)
				Log.v(TAG, "**Book Job response =" + jobResp.length);

			// A non-empty job list means success: the job becomes type 3 with the returned ride ID
			// and status 11. An empty one means no job was made, which is shown as a failure.
			if (jobResp.length > 0) {
				if (logEnable)
					Log.v(TAG, "Taxi ride ID = " + response.getTRID());

				mBooked.setBookingType(MBDefinition.MB_JOB_BOOKEDWITHTRIPID);
				mBooked.setTaxiRideID(response.getTRID());
				mBooked.setTripStatus(MBDefinition.MB_STATUS_BOOKED);

				mBkDb.updateBookingJob(mBooked);

			} else {
				if (logEnable)
					Log.e(TAG, "no response found");
				onError();
				return;
			}

			// Reads the booked job's attribute links only to log and print them.
			List<MBAttribute> attrUpdatedList = mAttrDb.getAttributesByBookingJobID(mBooked.getId());
			if (logEnable) {
				Log.v(TAG, "after receive booking response attribut num ="
							+ attrUpdatedList.size());
				Log.v(TAG, "mBooked id =" + mBooked.getId());
				Log.v(TAG, "trip id = " + mBooked.getTaxiRideID());
			}

			for (MBAttribute ab : attrUpdatedList) {
				ab.print();
			}

			// Success ends with the confirmation dialog, whose OK button leaves the screen through
			// onBookResult.
			progressDialog.dismiss();
			bookResponseDialog(MBDefinition.MB_BOOK_SUCCESS);
		}

		/**
		 * Maps server failures to messages: status 3, and error codes 12 to 17 and 39, share the
		 * not-bookable message; 23 and 36/40 give account messages; 41 shows a blocking dialog
		 * with a call button; all others get the generic message with a call option.
		 */
		@Override
		public void onErrorResponse(ResponseWrapper resWrapper) {
			
				AlertDialog.Builder dialog;
				
				if( resWrapper.getStatus() == 3 ){
					dialog = new AlertDialog.Builder(getActivity())
								.setTitle(R.string.booking_failed_title)
								.setMessage(R.string.err_msg_book_req_area_not_bookable)
								.setPositiveButton(R.string.positive_button, null);
					
					dialog.create().show();
					
				}else{
					switch(resWrapper.getErrCode()){
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 39:
						dialog = new AlertDialog.Builder(getActivity())
								.setTitle(R.string.booking_failed_title)
								.setMessage(R.string.err_msg_book_req_area_not_bookable)
								.setPositiveButton(R.string.positive_button, null);

						dialog.create().show();
						break;
					case 23:
						dialog = new AlertDialog.Builder(getActivity())
								.setTitle(R.string.booking_failed_title)
								.setMessage(R.string.err_msg_book_req_invalid_account)
								.setPositiveButton(R.string.positive_button, null);

						dialog.create().show();				
						// After this account error the number field is cleared so a new one must
						// be typed.
						et_acc_num.setText("");
						break;
					case 36:
					case 40:
						dialog = new AlertDialog.Builder(getActivity())
								.setTitle(R.string.booking_failed_title)
								.setMessage(R.string.err_msg_book_req_account_err)
								.setPositiveButton(R.string.positive_button, null);

						dialog.create().show();			
						break;
					case 41:					
						new AlertDialog.Builder(getActivity())
						.setTitle(R.string.access_denied)
						.setMessage(R.string.lock_screen_text)
						.setCancelable(false)
						.setPositiveButton(R.string.call_us, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// ACTION_CALL dials the info_phone number directly, which needs
								// the CALL_PHONE permission.
								Uri uri = Uri.fromParts("tel", getResources().getString(R.string.info_phone), null);
								Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
								callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(callIntent);
							}
						}).show();
						break;
					default:
						alertMsgWithCallOption(R.string.booking_failed_title, R.string.booking_failed_generic_msg);
						break;
					}
				}

			// Closes the progress dialog and lets onStart fetch attributes again.
			progressDialog.dismiss();
			isDialogVisible = false;
		}

		@Override
		public void onError() {
			
				alertMsgWithCallOption(R.string.booking_failed_title, R.string.booking_failed_generic_msg);
			
			progressDialog.dismiss();
			isDialogVisible = false;
		}

		@Override
		public void onProgressUpdate(int progress) {
		}
	}

	private class bookBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBookJob();
		}
	}

	/**
	 * OK on the booking confirmation leaves the screen through onBookResult.
	 */
	private class bookOKListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			onBookResult();
		}
	}

	private class attrListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			OnClickAttribute(v);
		}
	}

	private class timeBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onTimeBtn();
		}
	}

	private class pickupBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onPickupAddr();
		}
	}

	private class dropoffBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onDropoffAddr();
		}
	}

	private class adtlInfoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onAdtlInfo();
		}
	}

	/**
	 * Per-attribute UI state: rawId is used to link it to the draft, shortName is what the booking
	 * request sends, longName is what the picker and label show.
	 */
	private class AttributeRecord {
		public boolean checked;
		public String longName;
		public String shortName;
		public int rawId;
	}

	/**
	 * Applies an address chosen on the map screen. A positive ADDRESSID updates the label and
	 * links the address to the draft's route, creating the route when needed; id 0 for a drop-off
	 * removes it. Link errors throw and are caught below, and a fare estimate follows once both
	 * ends are known.
	 */
	@Override
	public void handleBookMapData(Intent data) {

		if (logEnable)
			Log.v(TAG, "BookingTaxi:sendBookingData++");

		MBRoute routeObj = null;
		Bundle addrBundle = data.getBundleExtra("ADDRESSBDL");

		TextView btnFrom = (TextView) this.getView().findViewById(R.id.btn_from_address);
		TextView btnTo = (TextView) this.getView().findViewById(R.id.btn_to_address);

		// Any shown estimate is removed first, because an address change makes it outdated.
		LinearLayout llFEContainer = (LinearLayout) getActivity().findViewById(R.id.ll_estimate_fare);
		llFEContainer.removeAllViews();

		if (addrBundle != null) {
			int addrType = addrBundle.getInt("ADDRESSTYPE");
			int addrId = addrBundle.getInt("ADDRESSID");
			if (logEnable)
				Log.v(TAG, "handleBookMapData: addrId=" + addrId);

			try {
				if (addrId > 0) {
					MBAddress addrObj = mAddrDb.getAddressById(addrId);
					String countryCode = addrObj.getCountry();
					// Street-name-first is decided by the address's country code; see
					// checkAddressFormat.
					boolean isStreetNameFirst = checkAddressFormat(countryCode);
					if (logEnable) {
						Log.v(TAG, "sendBookMapData....");
						Log.v(TAG, "streetNum = " + addrObj.getHouseNumber());
						Log.v(TAG, "streetName = " + addrObj.getStreetName());
						Log.v(TAG, "city name = " + addrObj.getDistrict());
					}

					if (addrType == MBDefinition.ADDRESS_TYPE_PICKUP) {
						if (btnFrom != null) {
							String tmpStr;
							// For pickup a landmark is shown whenever present, in either format;
							// the labels are then passed through checkTruncate.
							if(addrObj.getLandmark() != null){
								tmpStr = addrObj.getLandmark();
							}else if(!isStreetNameFirst){
								if(addrObj.getLandmark() != null){
									tmpStr = addrObj.getLandmark();
								}else if(addrObj.getUnit() != null){
									tmpStr = addrObj.getUnit() +"-" +addrObj.getHouseNumber() + " " +addrObj.getStreetName();
								}else{
									tmpStr = addrObj.getHouseNumber() + " " +addrObj.getStreetName();
								}
							}else{
								if(addrObj.getUnit() != null){
									tmpStr = addrObj.getStreetName() + " " +addrObj.getHouseNumber() +"/" +addrObj.getUnit();
								}else{
									tmpStr = addrObj.getStreetName() + " " +addrObj.getHouseNumber();
								}
							}
							checkTruncate(tmpStr, btnFrom);
						}

						// A route link of 0 means the draft has no route yet; addRoute must return
						// a positive id, which is then stored on both route and draft.
						int routeId = mBooking.getRouteLink();
						if (routeId == 0) {
							// need to create a new route
							routeObj = new MBRoute();
							routeId = mRtDb.addRoute(routeObj);
							if (routeId <= 0) {
								if (logEnable)
									Log.e(TAG,
											"handleBookMapData: failed to addRoute");
								throw new RuntimeException();
							}
							routeObj.setId(routeId);
							mBooking.setRouteLink(routeId);
							routeObj.setRouteBookingLink(mBooking.getId());
						} else {
							routeObj = mRtDb.getRouteById(routeId);
							if (routeObj == null) {
								if (logEnable)
									Log.e(TAG,
											"handleBookMapData: failed to retrieve route id="
													+ routeId);
								throw new RuntimeException();
							}
						}
						
						if (routeObj == null) {
							if (logEnable)
								Log.e(TAG,
										"handleBookMapData: failed to retrieve route id="
												+ routeId);
							throw new RuntimeException();
						}

						if (logEnable) {
							Log.v(TAG, "route not null");
						}

						// An existing pickup link must equal the returned address id; a different
						// id throws and is caught below, so the route is not relinked.
						if (routeObj.getPickupAddrLink() != 0) {
							if (routeObj.getPickupAddrLink() != addrId) {
								// two pickup address must be the same
								if (logEnable) {
									Log.e(TAG,
											"handleBookMapData: Pickup address ID = "
													+ addrId);
									Log.e(TAG,
											"route pickup ID = "
													+ routeObj
															.getPickupAddrLink());
								}
								throw new RuntimeException();
							}
						} else {
							routeObj.setPickupAddrLink(addrId);
							mRtDb.updateRoute(routeObj);
						}

						// The draft and route must point at each other; a mismatch prints both
						// records and throws.
						if (mBooking.getRouteLink() == 0) {
							routeObj.setRouteBookingLink(mBooking.getId());
							mBooking.setRouteLink(routeObj.getId());
						} else {
							if ((mBooking.getRouteLink() != routeObj.getId())
									|| (routeObj.getRouteBookingLink() != mBooking
											.getId())) {
								if (logEnable) {
									Log.e(TAG,
											" book obj and route obj link broken");
								}
								mBooking.print();
								routeObj.print();
								throw new RuntimeException();
							}
						}
						// save updated record to database
						mBkDb.updateBookingJob(mBooking);
						mRtDb.updateRoute(routeObj);
					} else {
						if (logEnable)
							Log.v(TAG, "dropoff Address");
						if (btnTo != null) {
							// build the drop off address text
							String tmpStr = null;
							// Drop-off label, e.g. unit 5, house 12, street Main: "5-12 Main" for
							// house-number-first countries (unless there is a landmark), "Main
							// 5-12" for street-name-first; a missing street name throws.
							if (addrObj.getUnit() != null)
								tmpStr = addrObj.getUnit() + "-";
							if (addrObj.getHouseNumber() != null)
							{
								if (tmpStr != null){
									tmpStr = tmpStr + addrObj.getHouseNumber();
								}else{
									tmpStr = addrObj.getHouseNumber();
								}
							}
							if (addrObj.getStreetName() == null)
								throw new RuntimeException();
							if (!isStreetNameFirst) {
								if (addrObj.getLandmark() != null)
									tmpStr = addrObj.getLandmark();
								else if (tmpStr != null)
									tmpStr = tmpStr + " " + addrObj.getStreetName();
								else
									tmpStr = addrObj.getStreetName();
							} else {
								if (tmpStr != null)
									tmpStr = addrObj.getStreetName() + " " + tmpStr;
								else
									tmpStr = addrObj.getStreetName();
							}

							checkTruncate(tmpStr, btnTo);
						}

						// Same route creation and link checks as for pickup, applied to the
						// drop-off link.
						int routeId = mBooking.getRouteLink();
						if (routeId == 0) {
							// need to create a new route
							routeObj = new MBRoute();
							routeId = mRtDb.addRoute(routeObj);
							if (routeId <= 0) {
								if (logEnable)
									Log.e(TAG,
											"handleBookMapData: failed to addRoute");
								throw new RuntimeException();
							}
							routeObj.setId(routeId);
							mBooking.setRouteLink(routeId);
							routeObj.setRouteBookingLink(mBooking.getId());
						} else {
							routeObj = mRtDb.getRouteById(routeId);
							if (routeObj == null) {
								if (logEnable)
									Log.e(TAG,
											"handleBookMapData: failed to retrieve route id="
													+ routeId);
								throw new RuntimeException();
							}
						}

						if (routeObj == null) {
							if (logEnable)
								Log.e(TAG,
										"handleBookMapData: failed to retrieve route id="
												+ routeId);
							throw new RuntimeException();
						}

						// An existing drop-off link must equal the returned address id, otherwise
						// the method throws and the catch below logs it.
						if (routeObj.getDropoffAddrLink() != 0) {
							if (routeObj.getDropoffAddrLink() != addrId) {
								// two dropoff address must be the same
								if (logEnable) {
									Log.e(TAG,
											"handleBookMapData: Dropoff address ID = "
													+ addrId);
									Log.e(TAG,
											"route Dropoff ID = "
													+ routeObj.getDropoffAddrLink());
								}
								throw new RuntimeException();
							}
						} else {
							routeObj.setDropoffAddrLink(addrId);
							mRtDb.updateRoute(routeObj);
						}

						if (mBooking.getRouteLink() == 0) {
							routeObj.setRouteBookingLink(mBooking.getId());
							mBooking.setRouteLink(routeObj.getId());
						} else {
							if ((mBooking.getRouteLink() != routeObj.getId())
									|| (routeObj.getRouteBookingLink() != mBooking
											.getId())) {
								if (logEnable) {
									Log.e(TAG,
											" book obj and route obj link broken");
								}
								mBooking.print();
								routeObj.print();
								throw new RuntimeException();
							}
						}
						// save updated record to database
						mBkDb.updateBookingJob(mBooking);
						mRtDb.updateRoute(routeObj);
					}
				} else {
					// An id of 0 for pickup is only logged. For drop-off it unlinks the address
					// and resets the label, letting the user remove a drop-off.
					if (addrType == MBDefinition.ADDRESS_TYPE_PICKUP) {
						if (logEnable)
							Log.e(TAG,
									"handleBookMapData:receive invalid map data");
					} else {
						int routeId = mBooking.getRouteLink();
						if (routeId != 0) {
							routeObj = mRtDb.getRouteById(routeId);
							if (routeObj == null) {
								if (logEnable)
									Log.e(TAG,
											"handleBookMapData: failed to retrieve route id="
													+ routeId);
								throw new RuntimeException();
							}

							routeObj.setDropoffAddrLink(addrId);
							mRtDb.updateRoute(routeObj);
						}

						// to allow cancel drop off location.
						if (btnTo != null)
							btnTo.setText(R.string.enter_address);
					}
				}
			} catch (RuntimeException e) {
				// Runtime errors from the link checks are logged and swallowed; the label may
				// already show the new text while the route is unchanged.
				if (logEnable)
					Log.e(TAG,
							"runtime exception in handleBookMapData : "
									+ e.toString());
				e.printStackTrace();
			}

			// routeObj is set only by the branches above that reached the route; the estimate
			// needs both links on it.
			if (routeObj != null) {
				Log.v(TAG, "have route Obj");
				int dropOffLink = routeObj.getDropoffAddrLink();
				int pickUpLink = routeObj.getPickupAddrLink();
				if (dropOffLink != 0 && pickUpLink != 0) {
					MBAddress DOAddr = mAddrDb.getAddressById(dropOffLink);
					MBAddress PUAddr = mAddrDb.getAddressById(pickUpLink);
					checkAndStartFareEstimate(PUAddr, DOAddr);
				}
			}
		}
	}

	/**
	 * Takes back the remarks screen's text: empty text clears the remarks and shows "None",
	 * anything else is stored and shown as "...". The change stays in memory until
	 * startBookRequest copies it.
	 */
	@Override
	public void handleAdditionalInfoData(Intent data) {
		Bundle infoBundle = data.getBundleExtra("ADDITIONBDL");

		if (infoBundle != null) {
			TextView btnInfo = (TextView) this.getView().findViewById(R.id.btn_addition_info);

			String infoText = infoBundle.getString("ADDITIONTEXT");

			// infoText is used without a null check, so the bundle must contain ADDITIONTEXT.
			if (!infoText.equalsIgnoreCase("")) {
				btnInfo.setText("...");
				mBooking.setRemarks(infoText);
			} else {
				btnInfo.setText("None");
				mBooking.setRemarks(null);
			}

		}
	}

	/**
	 * Takes back the time picker's choice: it is stored in tempPickupTime and on the draft, ASAP
	 * is turned off and the time row is shown with the chosen time in the user's 12 or 24 hour
	 * format.
	 */
	@Override
	public void handleTimeData(Intent data) {
		Bundle timeBundle = data.getBundleExtra("TIMEBDL");
		String timeText;
		if (timeBundle != null) {
			tempPickupTime= timeBundle.getLong("SELECTEDTIME");
			
			Boolean isAmPm = UserConfig.isAmPM(getActivity());
			
			if(isAmPm){
				SimpleDateFormat sdformat = new SimpleDateFormat(
					"yyyy-MM-dd h:mm a");
				timeText = sdformat.format(new Date(tempPickupTime));
			}else{
				SimpleDateFormat sdformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				timeText = sdformat.format(new Date(tempPickupTime));
			}
			
			mBooking.setAsap(0);
			mBooking.setPickupTime("" + tempPickupTime);

			if (logEnable)
				Log.v(TAG, "mBooking picup time =" + mBooking.getPickupTime());

			// Views are found through the activity, so this must run while the fragment's view is
			// attached.
			LinearLayout llSelectTime = (LinearLayout) getActivity().findViewById(R.id.ll_later_time);
			llSelectTime.setVisibility(View.VISIBLE);

			TextView btnTime = (TextView) getActivity().findViewById(R.id.btn_book_time);
			btnTime.setText(timeText);
		}
	}

	/**
	 * Unhooks this fragment from MainActivity before destruction, so the activity no longer holds
	 * it as iBD.
	 */
	@Override
	public void onDestroy() {
		if (logEnable)
			Log.v(TAG, "BookTaxi:onDestroy++");

		((MainActivity) getActivity()).iBD = null;

		super.onDestroy();
	}

	/**
	 * Final gate before sending. Counts jobs of type MB_JOB_BOOKEDWITHTRIPID whose status is
	 * booked, accepted, arrived or in service, and flags a duplicate when one's pickup address
	 * matches the draft's pickup by compareAddr.
	 */
	private void checkAllowBooking() {
		boolean allowBooking = true;
		// get booking job list
		List<MBBooking> bookingList;
		boolean isDuplicated = false;
		int numOfOpenJob = 0;
		bookingList = mBkDb.getBookingJobByBookingType(MBDefinition.MB_JOB_BOOKEDWITHTRIPID);
		for (int i = 0; i < bookingList.size(); i++) {
			int stat = bookingList.get(i).getTripStatus();
			if (stat == MBDefinition.MB_STATUS_BOOKED
					|| stat == MBDefinition.MB_STATUS_ACCEPTED
					|| stat == MBDefinition.MB_STATUS_ARRIVED
					|| stat == MBDefinition.MB_STATUS_IN_SERVICE) {
				// Each open job's route and pickup address, and the draft's, are read without null
				// checks, so all of them must exist.
				MBRoute tempRt = mRtDb.getRouteById(bookingList.get(i)
						.getRouteLink());
				MBAddress tempAddr = mAddrDb.getAddressById(tempRt
						.getPickupAddrLink());
				MBRoute selectedRt = mRtDb.getRouteById(mBooking.getRouteLink());
				MBAddress selectedAddr = mAddrDb.getAddressById(selectedRt
						.getPickupAddrLink());
				if (tempAddr.compareAddr(selectedAddr))
					isDuplicated = true;
				numOfOpenJob++;
			}
		}

		// A duplicate pickup blocks booking only when same-location booking is disabled in config.
		if (MBConfig.sameLocBookAllow(getActivity()) == false && (isDuplicated == true))
			allowBooking = false;

		// Any open job blocks booking when multiple bookings are disabled.
		if (MBConfig.multiBookAllow(getActivity()) == false && (numOfOpenJob > 0))
			allowBooking = false;

		if (allowBooking)
			startBookRequest();
		else {
			// When blocked, the duplicate message takes priority over the active-job message.
			if (isDuplicated)
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.book_disallow)
						.setMessage(R.string.book_taxi_duplicated_PkAddress)
						.setCancelable(false)
						.setPositiveButton(R.string.positive_button, null)
						.create().show();
			else
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.book_disallow)
						.setMessage(R.string.book_taxi_job_active)
						.setCancelable(false)
						.setPositiveButton(R.string.positive_button, null)
						.create().show();
		}

	}

	/**
	 * Restores state that depends on config each time the screen returns: "now" is checked when
	 * the draft has no pickup time, and the account row is shown or hidden by account mode. Marks
	 * the screen visible for fare estimates.
	 */
	@Override
	public void onResume() {
		if (logEnable)
			Log.v(TAG, "++onResume");

		if (mBooking.getPickupTime() == null) {
			RadioButton rbNow = (RadioButton) getActivity().findViewById(
					R.id.rdb_now);
			rbNow.setChecked(true);
		}
		
		int useAccountPassword = MBConfig.useAccountPassword(getActivity());

		if (useAccountPassword == MBDefinition.ACC_NO_ACCOUNT) {
			llBookByAccount.setVisibility(View.GONE);
			et_acc_num.setVisibility(View.GONE);
		} else {
			llBookByAccount.setVisibility(View.VISIBLE);
			// Unticking the account box clears the number as well as hiding it, so a hidden number
			// is never sent.
			if (cbBookByAccount.isChecked() == false)
				et_acc_num.setVisibility(View.GONE);
			cbBookByAccount
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							if (cbBookByAccount.isChecked() == true)
								et_acc_num.setVisibility(View.VISIBLE);
							else {
								et_acc_num.setText("");
								et_acc_num.setVisibility(View.GONE);
							}
						}
					});
		}
		isInBookTaxi = true;
		super.onResume();
	}

	/**
	 * Asks the server for the current status of the open jobs passed as one comma-terminated ID
	 * string, updates them locally, and then runs checkAllowBooking unless the user cancelled the
	 * progress dialog.
	 */
	public class RecallJobTask extends AsyncTask<String, Integer, Boolean> implements 
		RecallJobsRequest.IRecallJobsResponseListener, 
		Request.IRequestTimerListener
	{
		RecallJobsRequest rjReq;
		/**
		 * Set when the user cancels the progress dialog; it stops the response from going on to
		 * checkAllowBooking.
		 */
		boolean isCancelled = false;
		Dialog progressDialog = new Dialog(getActivity());

		@Override
		protected void onPreExecute() {
			if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "onPreExecute: RecallJob");

			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			Drawable d = new ColorDrawable(Color.BLACK);
			d.setAlpha(0);
			progressDialog.getWindow().setBackgroundDrawable(d);

			progressDialog.setContentView(R.layout.custom_dialog);

			progressDialog.setCancelable(false);

			// The dialog ignores the back key but can be cancelled by touching outside, which
			// dismisses it and cancels the request.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();

					if (rjReq != null) {
						isCancelled = true;
						rjReq.cancelProgress();
					}
				}
			};

			progressDialog.setOnCancelListener(cancelListener);
			progressDialog.setCanceledOnTouchOutside(true);

			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				rjReq = new RecallJobsRequest(this, this);
				rjReq.setSysID(getResources().getString(R.string.system_id));
				rjReq.setTaxiCompanyID(getResources().getString(R.string.taxi_company_id));
				rjReq.setCriteria("10");
				// An empty list returns false and onPostExecute closes the dialog.
				if (params[0].equalsIgnoreCase(""))
					return false;
				// Drops the trailing comma, e.g. "101,102," becomes "101,102".
				String trIDList = params[0].substring(0,
						params[0].length() - 1);
				rjReq.setJobList(trIDList);
				rjReq.sendRequest(
						getResources().getString(R.string.name_space),
						getResources().getString(R.string.url));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isReqSent){
			if(!isReqSent){
				progressDialog.dismiss();
			}			
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		/**
		 * First replaces ride IDs of redispatched jobs and, if any, starts the whole query again
		 * with startBookingQueryServer so the new IDs are queried. Otherwise maps each returned
		 * status onto the local job with the same ride ID, marks jobs missing from the response as
		 * unknown, and goes on to checkAllowBooking.
		 */
		@Override
		public void onResponseReady(RecallJobsResponse response) {

			boolean hasReDispatchJob = false;

			JobItem[] jTemp = response.GetList();
			for (int i = 0; i < jTemp.length; i++) {
				if (!jTemp[i].redispatchJobID.equalsIgnoreCase("")) {
					// The local job is looked up by its old ride ID and given the redispatch ID,
					// so later queries use the new one.
					MBBooking job = mBkDb.getBookingJobByTripID(Integer.parseInt(jTemp[i].taxi_ride_id));
					job.setTaxiRideID(Integer.parseInt(jTemp[i].redispatchJobID));
					mBkDb.updateBookingJob(job);
					hasReDispatchJob = true;
				}
			}

			if (hasReDispatchJob) {
				startBookingQueryServer();
			} else {

				List<MBBooking> bookingList;

				bookingList = mBkDb
						.getBookingJobByBookingType(MBDefinition.MB_JOB_BOOKEDWITHTRIPID);

				if (response.GetList() != null) {
					for (int j = 0; j < bookingList.size(); j++) {
						boolean inResponse = false;
						for (int i = 0; i < response.GetList().length; i++) {
							// Jobs are matched to response items by numeric ride ID;
							// Integer.parseInt throws if the server returns a non-numeric ID.
							if (bookingList.get(j).getTaxiRideID() == Integer
									.parseInt(response.GetList()[i].taxi_ride_id)) {
								inResponse = true;
								// An empty status code marks the job unknown, which excludes it
								// from the open-job list in startBookingQueryServer.
								if (response.GetList()[i].tripStatusUniformCode
										.equals("")) {
									bookingList.get(j).setIsUnknown(1);
								} else {
									switch (Integer
											.parseInt(response.GetList()[i].tripStatusUniformCode)) {
									case MBDefinition.TRIP_STATUS_BOOKED:
									case MBDefinition.TRIP_STATUS_DISPATCHING:
										bookingList.get(j).setTripStatus(MBDefinition.MB_STATUS_BOOKED);
										break;
									case MBDefinition.TRIP_STATUS_ACCEPTED:
										// A job already cancelled locally keeps its cancelled
										// status, while the dispatched car is still recorded when
										// given.
										if (bookingList.get(j).getTripStatus() != MBDefinition.MB_STATUS_CANCELLED)
											bookingList
													.get(j)
													.setTripStatus(MBDefinition.MB_STATUS_ACCEPTED);
										if (!response.GetList()[i].dispatchedCar
												.equalsIgnoreCase("")) {
											bookingList.get(j)
													.setDispatchedCar(
															response.GetList()[i].dispatchedCar);
										}
										break;
									case MBDefinition.TRIP_STATUS_ARRIVED:
										if (bookingList.get(j).getTripStatus() != MBDefinition.MB_STATUS_CANCELLED) {
											bookingList
													.get(j)
													.setTripStatus(MBDefinition.MB_STATUS_ARRIVED);
										}
										if (!response.GetList()[i].dispatchedCar
												.equalsIgnoreCase("")) {
											bookingList.get(j)
													.setDispatchedCar(
															response.GetList()[i].dispatchedCar);
										}
										break;
									case MBDefinition.TRIP_STATUS_COMPLETE:
										if (bookingList.get(j).getTripStatus() != MBDefinition.MB_STATUS_CANCELLED) {
											// A completed trip is split by its detail code: in
											// service, completed with end time, or cancelled
											// (cancel, no-show and forced complete all map to
											// cancelled).
											switch (Integer
													.parseInt(response
															.GetList()[i].detailTripStatusUniformCode)) {
											case MBDefinition.DETAIL_STATUS_IN_SERVICE:
												bookingList
														.get(j)
														.setTripStatus(MBDefinition.MB_STATUS_IN_SERVICE);
												break;
											case MBDefinition.DETAIL_STATUS_COMPLETE:
												bookingList
														.get(j)
														.setTripStatus(MBDefinition.MB_STATUS_COMPLETED);
												bookingList
														.get(j)
														.setTripCompletionTime(
																response.GetList()[i].jobEndDateTime);
												break;
											case MBDefinition.DETAIL_STATUS_CANCEL:
												bookingList
														.get(j)
														.setTripStatus(MBDefinition.MB_STATUS_CANCELLED);
												break;
											case MBDefinition.DETAIL_STATUS_NO_SHOW:
											case MBDefinition.DETAIL_STATUS_FORCE_COMPLETE:
												bookingList
														.get(j)
														.setTripStatus(MBDefinition.MB_STATUS_CANCELLED);
												break;
											}
										}
										break;
									}
								}
							}
							mBkDb.updateBookingJob(bookingList.get(j));
						}
						// Jobs the server did not return are marked unknown.
						if (!inResponse) {
							bookingList.get(j).setIsUnknown(1);
							mBkDb.updateBookingJob(bookingList.get(j));
						}
					}
				}
				if (!isCancelled) {
					checkAllowBooking();
				}
			}
		}

		@Override
		public void onErrorResponse(final String errorString) {

			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.err_error_response)
					.setMessage(R.string.err_msg_no_response)
					.setPositiveButton(R.string.positive_button, null).show();

			if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "error response: " + errorString);

			progressDialog.dismiss();
		}

		@Override
		public void onError(){
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.err_no_response_error)
			.setMessage(R.string.err_msg_no_response)
			.setPositiveButton(R.string.positive_button, null).show();
			if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "no response");		
			progressDialog.dismiss();
		}
		/**
		 * The request's progress closes the dialog once it reaches 100.
		 */
		@Override
		public void onProgressUpdate(final int progress) {
			publishProgress(progress);
			if (progress >= 100) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Sends a version request whose only use here is to gate the booking: a response, unless the
	 * user cancelled, leads to startBookRequest; errors show a no-response dialog.
	 */
	private class GetVersionTask extends AsyncTask<Integer, Integer, Void>
			implements  
			GetVersionRequest.IGetVersionResponseListener, Request.IRequestTimerListener {

		GetVersionRequest gaReq;

		Dialog progressDialog = new Dialog(getActivity());
		boolean isCancelled = false;
		
		@Override
		protected void onPreExecute() {
			if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "onPreExecute: GetVersion");

			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			Drawable d = new ColorDrawable(Color.BLACK);
			d.setAlpha(0);
			progressDialog.getWindow().setBackgroundDrawable(d);

			progressDialog.setContentView(R.layout.custom_dialog);
			progressDialog.setCancelable(false);

			final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					
					if (gaReq != null) {
						isCancelled = true;
						gaReq.cancelProgress();
					}
				}
			};

			progressDialog.setOnCancelListener(cancelListener);
			progressDialog.setCanceledOnTouchOutside(true);

			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				gaReq = new GetVersionRequest(this, this);
				gaReq.sendRequest(
						getResources().getString(R.string.name_space),
						getResources().getString(R.string.url));
			} catch (Exception e) {
				if (logEnable)
					Log.v(TAG, e.toString());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		public void onResponseReady(GetVersionResponse response) {
			
			progressDialog.dismiss();
			// A cancelled dialog means the user backed out, so the booking is not sent.
			if (isCancelled) {
				return;
			}
			startBookRequest();
		}

		@Override
		public void onErrorResponse(String res) {
			progressDialog.dismiss();
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.err_no_response_error)
			.setMessage(R.string.err_msg_no_response)
			.setPositiveButton(R.string.positive_button, null)
			.show();
		}

		@Override
		public void onError(){
			progressDialog.dismiss();
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.err_no_response_error)
			.setMessage(R.string.err_msg_no_response)
			.setPositiveButton(R.string.positive_button, null)
			.show();
			if (logEnable)
			Log.v(TAG, "no response");		
		}
		@Override
		public void onProgressUpdate(final int progress) {
			publishProgress(progress);
			if (progress >= 100) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Reloads the taxi attribute table from the server. The response replaces every stored
	 * attribute with those whose company ID is this company's, "0" or empty, then rebuilds
	 * mAttrRcd and records the query time in MainActivity.
	 */
	private class GetAttributeInfoTask extends AsyncTask<Void, Integer, Void>
			implements AttrListRequest.IAttrResponseListener,
			Request.IRequestTimerListener {

		AttrListRequest alReq;

		Dialog progressDialog = new Dialog(getActivity());

		@Override
		protected void onPreExecute() {
			if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
				Log.v(TAG, "onPreExecute: GetAttribute");

			isDialogVisible = true;

			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			Drawable d = new ColorDrawable(Color.BLACK);
			d.setAlpha(0);
			progressDialog.getWindow().setBackgroundDrawable(d);

			progressDialog.setContentView(R.layout.custom_dialog);

			progressDialog.setCancelable(false);

			final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isDialogVisible = false;
					dialog.dismiss();
					if (alReq != null) {
						alReq.cancelProgress();
					}
				}
			};

			progressDialog.setOnCancelListener(cancelListener);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			
			// The fare estimate container is emptied when the fetch starts.
			LinearLayout llFEContainer = (LinearLayout) getActivity().findViewById(R.id.ll_estimate_fare);
			llFEContainer.removeAllViews();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				alReq = new AttrListRequest(this, this);
				alReq.setSysID(getResources().getString(R.string.system_id));
				alReq.sendRequest(
						getResources().getString(R.string.name_space),
						getResources().getString(R.string.url));
			} catch (Exception e) {
				if (logEnable)
					Log.v(TAG, e.toString());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		public void onResponseReady(AttrListResponse response) {
			AttributeItem[] aTemp = response.GetList();
			boolean attrChanged = false;
			// Every stored attribute is deleted first, so attrChanged is true whenever the table
			// held any rows.
			List<MBAttribute> attrList = mAttrDb.getAllAttributes();

			if (logEnable)
				Log.d(TAG,
						"Checking existing attribute entries with server response");

			for (MBAttribute attr : attrList) {
				if (logEnable) {
					Log.e(TAG, "delet attribut");
					Log.e(TAG, "   long=" + attr.getAttrLongName());
					Log.e(TAG, "   short=" + attr.getAttrShortName());
				}
				mAttrDb.deleteAttributeByContent(attr.getAttrLongName(),
						attr.getAttrShortName());
				attrChanged = true;
			}

			// Company ID "0" or empty is kept, as well as an exact match, case-insensitively, with
			// taxi_company_id.
			for (int i = 0; i < aTemp.length; i++) {
				if (aTemp[i].companyId.equalsIgnoreCase(getActivity()
						.getString(R.string.taxi_company_id))
						|| aTemp[i].companyId.equalsIgnoreCase("0")
						|| aTemp[i].companyId.equalsIgnoreCase("")) {
					mAttrDb.addAttribute(new MBAttribute(aTemp[i].attrLN,
							aTemp[i].attrSN));
					if (logEnable) {
						Log.e(TAG, "Insert: long= " + aTemp[i].attrLN
								+ " And short =" + aTemp[i].attrSN);
					}
					attrChanged = true;
				}
			}

			if (attrChanged)
				attrUpdate();

			// Recording the query time is what makes onStart wait QUERY_SERVER_TIME_INTERVAL
			// before fetching again.
			MainActivity act = (MainActivity) getActivity();
			act.setQueryServerTime();

			isDialogVisible = false;
			progressDialog.dismiss();
		}

		@Override
		public void onErrorResponse(String errorString) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.err_error_response)
					.setMessage(R.string.err_msg_no_response)
					.setNegativeButton(R.string.positive_button, null).show();

			isDialogVisible = false;

			progressDialog.dismiss();

			// An error response also records the query time, so a failed fetch is not retried at
			// once by onStart.
			MainActivity act = (MainActivity) getActivity();
			act.setQueryServerTime();

		}

		@Override
		public void onError(){
			progressDialog.dismiss();
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.err_no_response_error)
			.setMessage(R.string.err_msg_no_response)
			.setNegativeButton(R.string.positive_button, null).show();
			isDialogVisible = false;
		}
		
		@Override
		public void onProgressUpdate(final int progress) {
		}
	}

	/**
	 * Only the success code shows a dialog; the message tells ASAP bookings (no pickup time) from
	 * scheduled ones.
	 */
	private void bookResponseDialog(int bookCode) {
		if (bookCode == MBDefinition.MB_BOOK_SUCCESS) {
			if (mBooked.getPickupTime() == null)
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.Book_Taxi)
						.setMessage(R.string.book_taxi_confirmation_asap)
						.setCancelable(false)
						.setPositiveButton(R.string.positive_button,
								mBookOkListener).show();
			else
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.Book_Taxi)
						.setMessage(R.string.book_taxi_confirmation_non_asap)
						.setCancelable(false)
						.setPositiveButton(R.string.positive_button,
								mBookOkListener).show();
		} 
	}

	/**
	 * After a confirmed booking the activity is told to allow switching to tracking and this
	 * screen is popped from the back stack.
	 */
	private void onBookResult() {

		if (logEnable)
			Log.v(TAG, "++onBookResult");

		MainActivity act = (MainActivity) getActivity();
		if (act != null) {
			act.enableSwitchToTracking();
			act.backStackPop();
		}

	}

	/**
	 * Opens the time picker seeded with the draft's pickup time or, if none, the current time. It
	 * is started from the activity, so the result reaches the activity's onActivityResult with
	 * TIME_REQUEST.
	 */
	private void onTimeBtn() {
		Intent i = new Intent(getActivity(), WheelTimePicker.class);
		Bundle timeBundle = new Bundle();
		long pickUpTime;

		if (mBooking.getPickupTime() != null)
			pickUpTime = Long.parseLong(mBooking.getPickupTime());
		else
			pickUpTime = System.currentTimeMillis();
		timeBundle.putLong("SELECTEDTIME", pickUpTime);
		i.putExtra("TIMEBDL", timeBundle);

		getActivity().startActivityForResult(i, MBDefinition.TIME_REQUEST);
	}

	/**
	 * Opens the map for the pickup, passing the current pickup address id or 0 when the draft has
	 * no route or pickup.
	 */
	private void onPickupAddr() {
		Intent i = new Intent(getActivity(), BookingMapActivity.class);
		Bundle addrBundle = new Bundle();
		addrBundle.putInt("ADDRESSTYPE", MBDefinition.ADDRESS_TYPE_PICKUP);
		int routeId = mBooking.getRouteLink();
		MBRoute routeObj = null;
		int addrId = 0;

		if (routeId > 0)
			routeObj = mRtDb.getRouteById(routeId);

		if (routeObj != null) {
			routeObj.print();
			addrId = routeObj.getPickupAddrLink();
		}
		addrBundle.putInt("ADDRESSID", addrId);
		i.putExtra("ADDRESSBDL", addrBundle);

		if (logEnable)
			Log.v(TAG, "start Map...");

		getActivity().startActivityForResult(i, MBDefinition.ADDRESS_MAP_REQUEST);
	}

	/**
	 * Same as onPickupAddr but for the drop-off address id.
	 */
	private void onDropoffAddr() {
		Intent i = new Intent(getActivity(), BookingMapActivity.class);
		Bundle addrBundle = new Bundle();
		addrBundle.putInt("ADDRESSTYPE", MBDefinition.ADDRESS_TYPE_DROPOFF);
		int routeId = mBooking.getRouteLink();
		MBRoute routeObj = null;
		int addrId = 0;

		if (routeId > 0)
			routeObj = mRtDb.getRouteById(routeId);

		if (routeObj != null) {
			routeObj.print();
			addrId = routeObj.getDropoffAddrLink();
		}
		addrBundle.putInt("ADDRESSID", addrId);
		i.putExtra("ADDRESSBDL", addrBundle);

		if (logEnable)
			Log.v(TAG, "start Map...");

		getActivity()
				.startActivityForResult(i, MBDefinition.ADDRESS_MAP_REQUEST);
	}

	/**
	 * Opens the remarks screen; the ADDITIONBDL bundle is attached only when the draft already has
	 * remarks.
	 */
	private void onAdtlInfo() {
		Intent i = new Intent(getActivity(), AdditionalInfoActivity.class);

		if (mBooking.getRemarks() != null) {
			Bundle infoBundle = new Bundle();
			infoBundle.putString("ADDITIONTEXT", mBooking.getRemarks());
			i.putExtra("ADDITIONBDL", infoBundle);
		}

		getActivity().startActivityForResult(i, MBDefinition.ADDITIONAL_INFO_REQUEST);
	}

	/**
	 * Swaps the current draft for a fresh copy of the job with this trip ID, reset the same way
	 * onCreate resets a copied trip, and starts a fare estimate when both addresses are known. A
	 * failed copy throws after the old draft is deleted.
	 */
	@Override
	public void handleNewBooking(int id) {
		 mBkDb.deleteBookingJobById(mBooking.getId());
				
		 mBooking = mBkDb.copyBookingJobByTripID(id);
				
		 if(mBooking == null) {	
			 if(logEnable)
				 Log.e(TAG, "Book onCreate: copy Book job failed" + id);	
				throw new RuntimeException();						
		 }		
		
		 mBooking.setBookingType(MBDefinition.MB_JOB_BOOKING);
		 mBooking.setPickupTime(null);
		 mBooking.setAsap(1);
		 mBooking.setTripStatus(0);
		 mBooking.setTaxiRideID(0);
		 mBkDb.updateBookingJob(mBooking);
		
		 MBRoute route = mRtDb.getRouteById(mBooking.getRouteLink());
		
		 if(route != null) {
			 int dropOffLink = route.getDropoffAddrLink();
			 int pickUpLink = route.getPickupAddrLink();
			 if( dropOffLink != 0 && pickUpLink != 0) {
				 MBAddress DOAddr = mAddrDb.getAddressById(dropOffLink);
				 MBAddress PUAddr = mAddrDb.getAddressById(pickUpLink);
				 checkAndStartFareEstimate(PUAddr, DOAddr);					
			 }
		 }							
	}

	/**
	 * Builds the current local time as "yyyy-MM-dd HH:mm:ss"; Calendar.MONTH counts from 0, hence
	 * the +1, e.g. index 2 gives "03".
	 */
	private String convertTimeToStr() {
		Calendar bookClnd = Calendar.getInstance();
		StringBuilder result = new StringBuilder();
		result.append(Integer.toString(bookClnd.get(Calendar.YEAR)));
		result.append("-");
		appendTwoDigits(result, bookClnd.get(Calendar.MONTH) + 1);
		result.append("-");
		appendTwoDigits(result, bookClnd.get(Calendar.DAY_OF_MONTH));
		result.append(' ');
		appendTwoDigits(result, bookClnd.get(Calendar.HOUR_OF_DAY));
		result.append(':');
		appendTwoDigits(result, bookClnd.get(Calendar.MINUTE));
		result.append(':');
		appendTwoDigits(result, bookClnd.get(Calendar.SECOND));
		if (logEnable)
			Log.v(TAG, "convertTimeToStr   " + result.toString());

		return result.toString();
	}

	/**
	 * Pads single digits with a leading zero, e.g. 7 gives "07"; values of 10 or more are appended
	 * unchanged.
	 */
	private static void appendTwoDigits(StringBuilder sb, int n) {
		if (n < 10) {
			sb.append('0');
		}
		sb.append(n);
	}

	/**
	 * Saves the draft's route as a favorite. A route already duplicated in favorites is not saved
	 * again, and the message appears only when popMsg is true.
	 */
	private boolean favoritRouteAdd(int routeObjId, boolean popMsg) {

		boolean bResult = false;

		MBRoute routeObj = mRtDb.getRouteById(mBooking.getRouteLink());
		if (routeObj != null) {
			if (mRtDb.isRouteDuplicateInFavorite(routeObj)) {
				// duplicated route, display message
				if (popMsg) {
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.favorite_route_title)
							.setMessage(R.string.favorite_route_msg)
							.setCancelable(false)
							.setPositiveButton(R.string.positive_button, null)
							.create().show();
				}
			} else {
				// A route without a pickup is not saved. The saved copy has booking link 0 and
				// favorite set, so later edits to the draft's route do not change it.
				if (routeObj.getPickupAddrLink() > 0) {
					MBRoute favRouteObj = mRtDb.copyRoute(mBooking.getRouteLink());
					favRouteObj.setRouteBookingLink(0);
					favRouteObj.setFavorite(MBDefinition.MB_IS_FAVORITE);
					mRtDb.updateRoute(favRouteObj);
				}
			}
		}
		return bResult;
	}

	/**
	 * Shows an error with an OK button and a Call button; every occurrence of the company_phone
	 * text in the message is replaced by info_phone, which is also the number dialled with
	 * ACTION_CALL.
	 */
	private void alertMsgWithCallOption(int titleId, int msgId) {

		String msgStr = getResources().getString(msgId);
		String msg = msgStr.replace(getResources().getString(R.string.company_phone), getResources().getString(R.string.info_phone));
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
				.setTitle(titleId).setMessage(msg).setCancelable(true)
				.setPositiveButton(R.string.positive_button, null)
				.setNegativeButton(R.string.call, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Uri uri = Uri
								.fromParts(
										"tel",
										getResources().getString(R.string.info_phone),
										null);
						Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
						callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(callIntent);
					}
				});
		dialog.create().show();
	}

	/**
	 * True when the country code matches, ignoring case, an entry of
	 * street_name_first_country_code; a null code gives false, meaning house-number-first.
	 */
	private boolean checkAddressFormat(String countryCode){
		String[] strFirstCountries = this.getResources().getStringArray(R.array.street_name_first_country_code);
		if(countryCode != null){
			for(int i = 0; i < strFirstCountries.length; i++){
				if(countryCode.equalsIgnoreCase(strFirstCountries[i])){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets the label text, shortening it with "..." when it is only slightly narrower than the
	 * view. Before layout getWidth() is 0, so the difference is negative and the text is set
	 * unchanged.
	 */
	private void checkTruncate(String str, TextView view){
		String tmpStr = str;
		int viewWidth = view.getWidth();
		Paint textPaint = view.getPaint();
		float textWidth = textPaint.measureText(tmpStr);
		int widthDifference = viewWidth - (int)textWidth;
		// Shortening only happens when 0 < difference < TRUNCATE_ALLOWED_WIDTH_DIFFERENCE; text
		// wider than the view is left to the view.
		if(widthDifference < MBDefinition.TRUNCATE_ALLOWED_WIDTH_DIFFERENCE && widthDifference > 0){
			// truncation needed
			int deletedChar = (MBDefinition.TRUNCATE_ALLOWED_WIDTH_DIFFERENCE - widthDifference)/MBDefinition.TRUNCATE_APPROXIMATE_PIXEL_PER_CHARACTER + MBDefinition.TRUNCATE_NUMBER_OF_REPLACE_CHARACTER;
			// Characters cut = (allowed - difference) / pixels-per-char + replace count, plus one;
			// with constants 40, 10 and 3 and a difference of 10 that is 6 + 1 = 7 characters
			// before "..." is added.
			tmpStr = tmpStr.substring(0, tmpStr.length() - 1 - deletedChar);
			tmpStr = tmpStr +"...";
		}
		view.setText(tmpStr);
	}
}
