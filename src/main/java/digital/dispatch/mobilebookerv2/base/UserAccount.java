/*
 * Reads and writes the user's name, phone number, account number, account password and card PIN
 * hash, each as a single string value; every setter writes to disk before it returns.
 */
package digital.dispatch.mobilebookerv2.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for the user's own data, kept in the private "mobile_booker" preferences file
 * under the store_const_* keys. Getters give "" when nothing is stored.
 */
public class UserAccount {
	/**
	 * This class and UserConfig open the same "mobile_booker" file, so their keys share one file
	 * and must not collide.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
	}

	/**
	 * The key is the text of the given string resource, not its id, so changing that text moves
	 * the value to a new key.
	 */
	private static String get(Context context, int keyId) {
		return prefs(context).getString(context.getString(keyId), "");
	}

	private static void set(Context context, int keyId, String value) {
		// commit() writes synchronously, so a value set here is read back by the next get even
		// after the process ends.
		prefs(context).edit().putString(context.getString(keyId), value).commit();
	}

	public static String userName(Context context) {
		return get(context, R.string.store_const_user_name);
	}

	public static String phoneNum(Context context) {
		return get(context, R.string.store_const_phone_num);
	}

	public static String accountNum(Context context) {
		return get(context, R.string.store_const_account_num);
	}

	public static String accountPassword(Context context) {
		return get(context, R.string.store_const_password);
	}

	/** The salted hash of the card PIN; "" when no PIN is set. */
	public static String ccPIN(Context context) {
		return get(context, R.string.store_const_pin);
	}

	public static void setUserName(Context context, String name) {
		set(context, R.string.store_const_user_name, name);
	}

	public static void setPhoneNum(Context context, String phone) {
		set(context, R.string.store_const_phone_num, phone);
	}

	public static void setAccountNum(Context context, String accountNum) {
		set(context, R.string.store_const_account_num, accountNum);
	}

	public static void setAccountPassword(Context context, String password) {
		set(context, R.string.store_const_password, password);
	}

	/**
	 * Stores the value as given; any hashing is done by the caller.
	 */
	public static void setCreditCardPIN(Context context, String pinHash) {
		set(context, R.string.store_const_pin, pinHash);
	}
}
