package digital.dispatch.mobilebookerv2.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * The licence, with this version's update notes, shown until it is accepted for the installed
 * version. Accepting keeps that; declining closes the activity.
 */
public class SimpleEula {
	private static final String EULA_PREFIX = "eula_";
	private Activity mActivity;

	public SimpleEula(Activity context) {
		mActivity = context;
	}

	public void show() {
		// If the lookup fails, this empty info stays in use: versionCode is 0 and versionName is
		// null. The key becomes "eula_0" and the title ends in "vnull".
		PackageInfo versionInfo = new PackageInfo();
		try {
			versionInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// One key per version code, so each new version asks again.
		final String eulaKey = EULA_PREFIX + versionInfo.versionCode;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		if (prefs.getBoolean(eulaKey, false))
			return;

		String title = mActivity.getString(R.string.app_name) + " v" + versionInfo.versionName;
		String message = mActivity.getString(R.string.updates) + "\n\n" + mActivity.getString(R.string.eula);
		// Not cancelable, so Back cannot dismiss the dialog without an answer.
		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The acceptance is committed before the dialog closes.
						prefs.edit().putBoolean(eulaKey, true).commit();
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declined: the app closes.
						mActivity.finish();
					}
				}).show();
	}
}
