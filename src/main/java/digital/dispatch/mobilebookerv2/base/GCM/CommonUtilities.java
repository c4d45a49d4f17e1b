package digital.dispatch.mobilebookerv2.base.GCM;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBBooking;
import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;

import digital.dispatch.mobilebookerv2.base.CancelJobTask;
import digital.dispatch.mobilebookerv2.base.MBConfig;
import digital.dispatch.mobilebookerv2.base.MBDefinition;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.UI.payment.PaymentActivity;
import digital.dispatch.mobilebookerv2.base.UserAccount;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Push helpers shared by the screens: the local broadcast that hands a push on to them, the
 * late-trip question, the generic message dialog and the payment-set-up rule.
 */
public final class CommonUtilities {
	private static final String TAG = "CommonUtilities";

	/** Project number of the push sender. */
	public static final String SENDER_ID = "123456789012";

	/** Each name is the action of its local broadcast. */
	public enum gcmType {
		register, unregister, message, deletedMsg, error, recoverableError, refreshTracking
	}

	/**
	 * Broadcasts a push event inside the app; the receivers read the extras "message", "gcmID"
	 * (the notification id), "eID" and "tID".
	 */
	public static void displayMessage(Context context, gcmType type, String message, int gcmID, String eID, String tID) {
		// The action is the enum name; for example, gcmType.message gives action "message".
		// Receivers must register for that exact string.
		Intent intent = new Intent(type.toString());
		intent.putExtra("message", message);
		intent.putExtra("gcmID", gcmID);
		intent.putExtra("eID", eID);
		intent.putExtra("tID", tID);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Payment is set up when an account number is stored (unless accounts are off, mode 3), or
	 * when a card is stored and card payment is enabled.
	 */
	public static boolean checkPaymentRegistered(Context context) {
		// An empty account number, or mode ACC_NO_ACCOUNT, falls through to the card check.
		if (!UserAccount.accountNum(context).equalsIgnoreCase("") && MBConfig.useAccountPassword(context) != MBDefinition.ACC_NO_ACCOUNT)
			return true;
		// The database is opened only when the account check does not decide, and it is closed
		// before the result is returned.
		DatabaseHandler db = new DatabaseHandler(context);
		boolean hasCard = new MBCreditCardDBHandling(db).getAllCreditCards().size() > 0;
		db.close();
		// A stored card counts only while card payment is enabled.
		return hasCard && MBConfig.ccPayEnable(context);
	}

	/**
	 * Asks, for each trip the push service marked late ("lateTripTRID") that is still open,
	 * whether to wait or to cancel it. The marks are used up. Returns true when a question was
	 * shown; gcmID, unless -1, is the notification cleared once it is answered.
	 */
	public static boolean checkLateTrip(final Context context, final DatabaseHandler db, final int gcmID) {
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		String lateTrips = sharedPref.getString("lateTripTRID", "");
		if (lateTrips.equalsIgnoreCase(""))
			return false;
		// The marks are removed before any dialog is built, so each late trip is asked about once
		// even if this runs again. commit writes synchronously.
		sharedPref.edit().remove("lateTripTRID").commit();

		// Repeats are dropped and the first order is kept: "12, 15,12" gives 12, then 15.
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : lateTrips.split(","))
			ids.add(id.trim());
		MBBookingJobDBHandling mBkDb = new MBBookingJobDBHandling(db);
		boolean shown = false;
		for (final String trID : ids) {
			// An entry that is not a number throws NumberFormatException. By then the marks are
			// already gone.
			MBBooking booking = mBkDb.getBookingJobByTripID(Integer.parseInt(trID));
			// Unknown, completed and cancelled trips get no question.
			if (booking == null || booking.getTripStatus() == MBDefinition.MB_STATUS_COMPLETED
					|| booking.getTripStatus() == MBDefinition.MB_STATUS_CANCELLED) {
				if (Integer.parseInt(context.getString(R.string.enable_log)) == 1)
					Log.v(TAG, "late trip " + trID + " is not open");
				continue;
			}
			// One dialog per open trip, so several late trips show several dialogs.
			new AlertDialog.Builder(context)
					.setTitle(R.string.late_trip)
					.setMessage(context.getString(R.string.late_trip_msg) + " (Trip " + trID + ")")
					.setCancelable(false)
					.setPositiveButton(R.string.late_trip_wait, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Both answers clear the same notification.
							cancelNotification(context, gcmID);
						}
					})
					.setNegativeButton(R.string.late_trip_no_wait, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cancelNotification(context, gcmID);
							// The cancel request is sent only when the user chooses not to wait.
							new CancelJobTask(trID, db, context).execute();
						}
					}).show();
			shown = true;
		}
		return shown;
	}

	/**
	 * The message receiver of the screens other than MainActivity: payment for event "97",
	 * otherwise the late-trip question or the message itself.
	 */
	public static BroadcastReceiver getGenericReceiver(final Context context, final DatabaseHandler db) {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				String newMessage = intent.getExtras().getString("message");
				final int gcmID = intent.getIntExtra("gcmID", -1);
				// Event "97" opens payment for trip tID. The message is still handled below.
				if (intent.getStringExtra("eID").equalsIgnoreCase("97")) {
					Intent i = new Intent(context, PaymentActivity.class);
					i.putExtra("trID", intent.getStringExtra("tID"));
					context.startActivity(i);
				}
				// A late-trip question takes the place of the message dialog. A null message shows
				// nothing.
				if (newMessage != null && !checkLateTrip(context, db, gcmID)) {
					new AlertDialog.Builder(context).setTitle(R.string.gcm).setMessage(newMessage)
							.setCancelable(false)
							.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									cancelNotification(context, gcmID);
								}
							}).show();
				}
			}
		};
	}

	private static void cancelNotification(Context context, int gcmID) {
		// -1 means there is no notification to clear.
		if (gcmID != -1)
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(gcmID);
	}
}
