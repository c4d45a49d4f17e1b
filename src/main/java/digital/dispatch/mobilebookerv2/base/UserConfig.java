package digital.dispatch.mobilebookerv2.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for the app's own state (login and parameter times, first-run flags, clock
 * format, last card used), kept in the private "mobile_booker" preferences file under the
 * store_const_* keys.
 */
public class UserConfig {
	/**
	 * UserAccount uses the same file, so store_const_* keys must stay distinct across both
	 * classes.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
	}

	public static long lastLoginTime(Context context) {
		// This is 0 when no login time has been stored.
		return prefs(context).getLong(context.getString(R.string.store_const_last_login), 0);
	}

	public static void setLastLogin(Context context, long time) {
		// commit() writes before returning, like every setter here.
		prefs(context).edit().putLong(context.getString(R.string.store_const_last_login), time).commit();
	}

	public static long lastCheckParamTime(Context context) {
		return prefs(context).getLong(context.getString(R.string.store_const_last_check_param), 0);
	}

	public static void setLastCheckParam(Context context, long time) {
		prefs(context).edit().putLong(context.getString(R.string.store_const_last_check_param), time).commit();
	}

	public static boolean isFirstTimeLogin(Context context) {
		// This defaults to true, so a fresh install counts as a first login until it is set false.
		return prefs(context).getBoolean(context.getString(R.string.store_const_first_time_login), true);
	}

	public static void setFirstTimeLogin(Context context, boolean first) {
		prefs(context).edit().putBoolean(context.getString(R.string.store_const_first_time_login), first).commit();
	}

	public static boolean isFirstTimeMap(Context context) {
		// This defaults to true, so a fresh install counts as the first map visit.
		return prefs(context).getBoolean(context.getString(R.string.store_const_first_time_map), true);
	}

	public static void setFirstTimeMap(Context context, boolean first) {
		prefs(context).edit().putBoolean(context.getString(R.string.store_const_first_time_map), first).commit();
	}

	/** true for the 12-hour (am/pm) clock, false for 24 hours. */
	public static boolean isAmPM(Context context) {
		// With nothing stored, the 24-hour clock is used.
		return prefs(context).getBoolean(context.getString(R.string.store_const_is_am_pm), false);
	}

	public static void setIsAmPm(Context context, boolean amPm) {
		prefs(context).edit().putBoolean(context.getString(R.string.store_const_is_am_pm), amPm).commit();
	}

	/** The id of the card last paid with; -1, which no card has, when none. */
	public static int lastCreditCard(Context context) {
		return prefs(context).getInt(context.getString(R.string.store_const_last_credit_card), -1);
	}

	public static void setLastCreditCard(Context context, int cardId) {
		prefs(context).edit().putInt(context.getString(R.string.store_const_last_credit_card), cardId).commit();
	}
}
