package digital.dispatch.mobilebookerv2.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import android.content.Context;

/**
 * An id for this installation: a random UUID made on first use and kept in a private file, so it
 * stays the same across runs. Card tokens and payments are tied to it.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	/**
	 * Synchronized, so concurrent first calls create and read the file only once.
	 */
	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists())
					writeInstallationFile(installation);
				sID = readInstallationFile(installation);
			} catch (IOException e) {
				// If the file cannot be created or read, the IOException becomes unchecked. sID
				// stays null, so the next call tries again.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// The file holds the UUID as text, 36 characters.
		return new String(bytes, "UTF-8");
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
		out.close();
	}
}
