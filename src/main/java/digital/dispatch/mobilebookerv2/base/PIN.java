package digital.dispatch.mobilebookerv2.base;

import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import android.util.Base64;

/**
 * Hashes the card PIN with PBKDF2 and a random salt. The stored form is "salt$hash" (both
 * Base64), one string, so it fits in one preference.
 */
public class PIN {
	private static final int ITERATIONS = 1000;
	private static final int SALT_LEN = 16;
	private static final int KEY_LEN = 256;

	public static String getSaltedHash(String pin) throws Exception {
		byte[] salt = new byte[SALT_LEN];
		new SecureRandom().nextBytes(salt);
		// Base64 never produces '$', so check can split the stored form at '$' into exactly two
		// parts. A 16-byte salt gives 24 characters.
		return Base64.encodeToString(salt, Base64.NO_WRAP) + "$" + hash(pin, salt);
	}

	/** true when pin hashes, with the stored salt, to the stored hash. */
	public static boolean check(String pin, String stored) throws Exception {
		// String.split takes a regular expression, so '$' is escaped.
		String[] saltAndHash = stored.split("\\$");
		if (saltAndHash.length != 2)
			throw new IllegalStateException("The stored PIN should have the form 'salt$hash'");
		String hashOfInput = hash(pin, Base64.decode(saltAndHash[0], Base64.NO_WRAP));
		return hashOfInput.equals(saltAndHash[1]);
	}

	private static String hash(String pin, byte[] salt) throws Exception {
		// An empty or null PIN is rejected on both hashing and checking.
		if (pin == null || pin.length() == 0)
			throw new IllegalArgumentException("Empty PINs are not supported.");
		SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		// KEY_LEN is in bits: 256 bits is 32 bytes, which is 44 Base64 characters. The full stored
		// form is 24 + 1 + 44 = 69 characters.
		byte[] key = f.generateSecret(new PBEKeySpec(pin.toCharArray(), salt, ITERATIONS, KEY_LEN)).getEncoded();
		return Base64.encodeToString(key, Base64.NO_WRAP);
	}
}
