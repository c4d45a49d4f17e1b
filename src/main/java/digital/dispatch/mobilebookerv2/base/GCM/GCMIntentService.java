package digital.dispatch.mobilebookerv2.base.GCM;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBBooking;
import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import com.google.android.gcm.GCMBaseIntentService;

import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.UI.payment.PaymentActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * Shared across all notifications so each one gets its own notification id and none replaces
	 * an earlier one.
	 */
	private static int id = 0;
	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	/**
	 *
	 * @param registrationId
	 *            GCM returns the device regID
	 */

	@Override
	protected void onRegistered(Context context, String registrationId) {
		if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "Device registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context,
				CommonUtilities.gcmType.register, registrationId, id, "", "");

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "Device unregistered");
	}

	/**
	 * Method called on receiving a new message from GCM server
	 *
	 * @param context
	 *            the app context
	 * @param intent
	 *            the intent which was received (with GCM logic)
	 */

	@Override
	protected void onMessage(Context context, Intent intent) {
		if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
			Log.e(TAG, "Received message " + intent.toString());

		String message = intent.getStringExtra("message");
		String eid = intent.getStringExtra("eId");
		String tid = intent.getStringExtra("tId");

		// Event "11": the trip was re-dispatched, so the stored booking is re-keyed to the new
		// trip id sent in newJobId.
		if(eid != null && eid.equals("11") && tid != null && !tid.isEmpty()){ //re dispatch job
			DatabaseHandler mDb = new DatabaseHandler(context);
			if (mDb != null) {
				MBBookingJobDBHandling mBkDb = new MBBookingJobDBHandling(mDb);
				MBBooking mBooking = mBkDb.getBookingJobByTripID(Integer.parseInt(tid));
				String redispatchId = intent.getStringExtra("newJobId");
				Log.e(TAG, "newJobId: " + redispatchId);
				// -1 means no newJobId was sent, and then the booking is left unchanged.
				int newTid = -1;
				if(redispatchId != null && !redispatchId.isEmpty()) {
					newTid = Integer.parseInt(redispatchId);
				}
				if(mBooking != null && newTid != -1) {
					mBooking.setTaxiRideID(newTid);
					mBkDb.updateBookingJob(mBooking);
				}
				mDb.close();
			}
			CommonUtilities.displayMessage(context, CommonUtilities.gcmType.message,
					message, id, eid, tid);
		}else if(eid != null && eid.equals("97") && tid != null && !tid.isEmpty()){ //trip complete
			DatabaseHandler mDb = new DatabaseHandler(context);
			if (mDb != null) {
				MBBookingJobDBHandling mBkDb = new MBBookingJobDBHandling(mDb);
				MBBooking mBooking = mBkDb.getBookingJobByTripID(Integer.parseInt(tid));
				String amt = intent.getStringExtra("amt");
				Log.e(TAG, "amt: " + amt);
				if(mBooking != null && !TextUtils.isEmpty(amt)) {
					mBooking.setPaidAmount(amt);
					mBkDb.updateBookingJob(mBooking);
					if(CommonUtilities.checkPaymentRegistered(context) && mBooking.getAlready_paid() == 0){
						Log.e(TAG, "show payment");
						CommonUtilities.displayMessage(context, CommonUtilities.gcmType.message,
								message, id, eid, tid);
						generateNotification(context, message);
					}
				}
				mDb.close();
			}
		}
		else if (message != null && checkDisplayMsg(context, message)) {
			CommonUtilities.displayMessage(context, CommonUtilities.gcmType.message,
					message, id, "", tid);
			generateNotification(context, message);
			// Acquire the WakeLock to force the device screen on
			WakeLocker.acquire(context);

			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 500 milliseconds
			v.vibrate(500);
		}
	}

	/**
	 * Method called on receiving a deleted message
	 *
	 * @param context
	 * @param total
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, CommonUtilities.gcmType.deletedMsg,
				message, id, "", "");
		// notifies user
		generateNotification(context, message);
	}

	/**
	 * Method called on Error
	 *
	 * @param context
	 */
	@Override
	public void onError(Context context, String errorId) {
		if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Check GCM message to check if need to display
	 *
	 * @param ctx
	 * @param msg
	 *            the GCM message
	 */

	private boolean checkDisplayMsg(Context ctx, String msg) {
		boolean isJobCancelled = false;
		boolean isCancelJobBySupervisor = false;

		if (Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "GCM msg: " + msg);

		if (msg.contains("Trip")) {
			// find trip id from msg and look at local DB
			// to check if the job for the GCM msg existed
			// if trip id exist and job is not cancelled, then display the GCM
			// msg
			// else do not display
			int trID = 0;
			// w\ the regEx space
			String delims = "[ ]";
			// Splits on single spaces, so the trip number is taken from the word after any token
			// containing "Trip". For example, in "Trip #1234 cancelled" the digits in "#1234" give
			// 1234.
			String[] tokens = msg.split(delims);

			for (int i = 0; i < tokens.length; i++) {
				if (tokens[i].contains("Trip")) {
					if ((i + 1) < tokens.length) {
						String TRID_found = tokens[i + 1];

						Pattern pattern = Pattern.compile("\\d+");
						Matcher matcher = pattern.matcher(TRID_found);

						// convert string to integer
						if (matcher.find())
							trID = Integer.parseInt(matcher.group(0));
					}
				}
				// Any token containing "cancelled" marks the whole message as a supervisor
				// cancellation, wherever that token appears.
				if ((tokens[i].contains("cancelled"))){
					isCancelJobBySupervisor = true;
				}
			}

			// 0 means no trip number was found, so the message is handled as a general message and
			// always displayed.
			if (trID != 0) {
				// Late trip
				if (msg.contains(getResources().getString(
						R.string.gcm_late_trip_format))) {
					// Store the late trip TRID locally
					Log.e(TAG, "late trip:" + trID);

					SharedPreferences sharedPref = ctx.getSharedPreferences(
							"mobile_booker", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = sharedPref.edit();
					String curLateTripTRID = trID + "";
					String prevLateTripTRID = sharedPref.getString(
							"lateTripTRID", "");

					// Late trip ids build up as a comma-separated list, for example "12,34" after
					// two late-trip messages. The same trip can be added more than once.
					if (!prevLateTripTRID.equalsIgnoreCase(""))
						curLateTripTRID = prevLateTripTRID + "," + trID;

					prefEditor.putString("lateTripTRID", curLateTripTRID);
					prefEditor.commit();
				}

				DatabaseHandler mDb = new DatabaseHandler(ctx);
				if (mDb != null) {
					MBBookingJobDBHandling mBkDb = new MBBookingJobDBHandling(mDb);
					MBBooking mBooking = mBkDb.getBookingJobByTripID(trID);
					if (mBooking != null) {

						// 16 is the cancelled trip status
						if (mBooking.getTripStatus() == MBDefinition.MB_STATUS_CANCELLED)
							isJobCancelled = true;

						//if cancelled by supervisor(driver) then save to db
						if(isCancelJobBySupervisor){
							mBooking.setTripStatus(MBDefinition.MB_STATUS_CANCELLED);
							mBkDb.updateBookingJob(mBooking);
						}
					}
					mDb.close();
				}
			}
		}
		// no TRID found, its a general msg
		return !isJobCancelled;
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */

	@SuppressLint("NewApi")
	private static void generateNotification(Context context, String message) {

		// Wraps well before Integer.MAX_VALUE so that id++ can never overflow into negative ids.
		if (id > 2000000000) {
			id = 0;
		}
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		// Request code 0 with no flags, so every notification shares one PendingIntent that just
		// opens MainActivity.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		Notification noti = new NotificationCompat.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_launcher) //change icon here
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true)
				.setContentIntent(intent)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.build();

		mNM.notify(id, noti);
		id++;
	}

	private void sendPaymentlNotification(String msg, String tid) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, PaymentActivity.class);
		intent.putExtra("trID", tid);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(PaymentActivity.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(intent);
		PendingIntent contentIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(msg)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 500 milliseconds
		v.vibrate(500);


		// Builds the notification and issues it.
		mBuilder.setContentIntent(contentIntent)
				.setAutoCancel(true);

		// mId allows you to update the notification later on.
		mNotificationManager.notify(1, mBuilder.build());
	}
}
