/*
 * Reads and writes the booking parameters kept in the private "mobile_booker" shared preferences
 * file, with one static getter and one matching setter per setting. Each getter and its setter use
 * the same key, a GetMBParamResponse constant in every case but the tip default, which uses the
 * literal "tipDefault" on both sides. A getter returns a fixed default for its setting when
 * nothing has been stored, so it is safe to call before any setter. Setters commit before
 * returning, so a read right after a set sees the new value.
 */
package digital.dispatch.mobilebookerv2.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.solletor.dispatch.Soapv2.responses.GetMBParamResponse;

/**
 * Holds no state of its own; every value lives in the preferences file, so any Context of this app
 * reads the same settings.
 */
public class MBConfig {
	/***********************************************************/
	/* Get and Set to Shared Preferences for MB configurations */
	/***********************************************************/
	public static int baseRate(Context context){
		// Returns -1 when no base rate was ever stored, so callers must treat a negative value as
		// unset; a stored -1 cannot be told apart from a missing one.
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		// getInt throws ClassCastException if this key was ever written with another type, so the
		// key must stay an int key in every writer.
		int br = sharedPref.getInt(GetMBParamResponse.BASE_RATE, -1);
		return br;
	}
	public static int ratePerDist(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		// Same -1 rule as baseRate: an unset rate per distance reads as -1.
		int ratePerDist = sharedPref.getInt(GetMBParamResponse.RATE_PER_DIST, -1);
		return ratePerDist;
	}
	public static boolean ccPayEnable(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		// Credit-card payment reads as off until a value has been saved.
		boolean ccPayEn = sharedPref.getBoolean(GetMBParamResponse.CC_PAYMENT, false);
		return ccPayEn;
	}
	public static boolean dropOffMandatory(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		boolean doMand = sharedPref.getBoolean(GetMBParamResponse.DROP_OFF_MANDATORY, false);
		return doMand;
	}
	public static boolean multiBookAllow(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		boolean multiBook = sharedPref.getBoolean(GetMBParamResponse.MULTI_BOOK_ALLOWED, false);
		return multiBook;
	}
	public static boolean sameLocBookAllow(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		boolean sameLocBook = sharedPref.getBoolean(GetMBParamResponse.SAME_LOG_BOOK_ALLOWED, false);
		return sameLocBook;
	}
	public static boolean sendMsgToDriver(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		// Unlike most flags here, an unset value reads as true, so messaging the driver is offered
		// before any parameters arrive.
		boolean sendMsgAllow = sharedPref.getBoolean(GetMBParamResponse.SND_MSG_DRV, true);
		return sendMsgAllow;
	}
	public static boolean multiPayAllow(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		// Also defaults to true when unset, like sendMsgToDriver.
		boolean multiPayAllowed = sharedPref.getBoolean(GetMBParamResponse.MULTI_PAY_ALLOW, true);
		return multiPayAllowed;
	}
	public static int mandatoryCC(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		// Defaults to PAYMENT_NOT_REQUIRE (0) rather than -1, so an unset value reads as a real
		// level next to PAYMENT_CC_REQUIRE (1) and PAYMENT_REQUIRE (2).
		int mandatoryCC = sharedPref.getInt(GetMBParamResponse.MANDATORY_CC, MBDefinition.PAYMENT_NOT_REQUIRE);
		return mandatoryCC;
	}
	public static int useAccountPassword(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		// Returns -1 when unset, which lies outside the 0 to 3 range of the ACC_ constants in
		// MBDefinition.
		int useAccPass = sharedPref.getInt(GetMBParamResponse.USE_ACCT_PW, -1);
		return useAccPass;
	}
	public static int paymentTimeOut(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		// Returns -1 when unset; the unit of the stored value is whatever the setter was given.
		int pTimeOut = sharedPref.getInt(GetMBParamResponse.PAYMENT_TMOUT, -1);
		return pTimeOut;
	}
	public static int tip1Btn(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		int tip = sharedPref.getInt(GetMBParamResponse.TIP_BUTTON1, -1);
		return tip;
	}
	public static int tipDefault(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		// The literal key must match the one in setTipDefault exactly; if one is renamed and the
		// other is not, this silently returns -1.
		int tip = sharedPref.getInt("tipDefault", -1);
		return tip;
	}
	public static boolean isAsapOnly(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		// An unset value reads as false, so both ASAP and later bookings stay allowed until the
		// flag is saved.
		boolean asap_only = sharedPref.getBoolean(GetMBParamResponse.ASAP_ONLY, false);
		return asap_only;
	}
	public static boolean geofencingEnabled(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		boolean geofence = sharedPref.getBoolean(GetMBParamResponse.GEOFENCE, false);
		return geofence;
	}
	
	public static boolean passPayEnabled(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		// Reads the key written by setPassengerInitPay; an unset value reads as true.
		boolean passPay = sharedPref.getBoolean(GetMBParamResponse.PASSENGER_PAYMENT, true); // default = true
		return passPay;
	}
	
	// SET:
	public static void setBaseRate(Context context, int br){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		// Changes made through the editor stay invisible to getters until commit runs.
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putInt(GetMBParamResponse.BASE_RATE, br);
		// commit writes to disk before it returns, so it blocks the calling thread; its boolean
		// result is not used here.
		prefEditor.commit();
	}
	public static void setRatePerDist(Context context, int ratePerDist){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putInt(GetMBParamResponse.RATE_PER_DIST, ratePerDist);
		prefEditor.commit();
	}
	public static void setCCPayEnable(Context context, boolean ccPayEn){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putBoolean(GetMBParamResponse.CC_PAYMENT, ccPayEn);
		prefEditor.commit();
	}
	public static void setDropOffMandatory(Context context, boolean doMand){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putBoolean(GetMBParamResponse.DROP_OFF_MANDATORY, doMand);
		prefEditor.commit();
	}
	public static void setMultiBookAllow(Context context, boolean multiBook){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		// Read back by multiBookAllow, where an unset value means false.
		prefEditor.putBoolean(GetMBParamResponse.MULTI_BOOK_ALLOWED, multiBook);
		prefEditor.commit();
	}
	public static void setSameLocBookAllow(Context context, boolean sameLocBook){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		// Same key as sameLocBookAllow, so the two must stay in step if the constant changes.
		prefEditor.putBoolean(GetMBParamResponse.SAME_LOG_BOOK_ALLOWED, sameLocBook);
		prefEditor.commit();
	}
	public static void setSendMsgToDriver(Context context, boolean sendMsgAllow){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putBoolean(GetMBParamResponse.SND_MSG_DRV, sendMsgAllow);
		prefEditor.commit();
	}
	public static void setUseAccPassword(Context context, int useAccPass){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		// Any int is stored as given; no range check is made against the ACC_ constants.
		prefEditor.putInt(GetMBParamResponse.USE_ACCT_PW, useAccPass);
		prefEditor.commit();
	}
	public static void setPaymentTimeOut(Context context, int pTimeOut) {
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putInt(GetMBParamResponse.PAYMENT_TMOUT, pTimeOut);
		prefEditor.commit();
	}
	public static void setTip1Btn(Context context, int tip){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putInt(GetMBParamResponse.TIP_BUTTON1, tip);
		prefEditor.commit();
	}
	public static void setTipDefault(Context context, int tip){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		// Uses the same literal key as tipDefault rather than a GetMBParamResponse constant.
		prefEditor.putInt("tipDefault", tip);
		prefEditor.commit();
	}
	public static void setMultiPayAllow(Context context, boolean multiPayAllowed){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putBoolean(GetMBParamResponse.MULTI_PAY_ALLOW, multiPayAllowed);
		prefEditor.commit();
	}
	public static void setMandatoryCC(Context context, int mandatoryCC){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		// Any int is accepted; mandatoryCC returns it unchanged.
		prefEditor.putInt(GetMBParamResponse.MANDATORY_CC, mandatoryCC);
		prefEditor.commit();
	}
	public static void setASAPOnly(Context context, boolean asap_only){
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putBoolean(GetMBParamResponse.ASAP_ONLY, asap_only);
		prefEditor.commit();
	}
	public static void setGeofencing(Context context, boolean geofence) {
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		// Read back by geofencingEnabled, where an unset value means false.
		prefEditor.putBoolean(GetMBParamResponse.GEOFENCE, geofence);
		prefEditor.commit();
	}
	public static void setPassengerInitPay(Context context, boolean passPay) {
		SharedPreferences sharedPref = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		// Written under PASSENGER_PAYMENT, the key that passPayEnabled reads.
		prefEditor.putBoolean(GetMBParamResponse.PASSENGER_PAYMENT, passPay);
		prefEditor.commit();
	}
}
