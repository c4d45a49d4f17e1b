/*
 * Points the GCM library's broadcast receiver at the message-handling service by its fully
 * qualified name, which must follow any rename of that class.
 */
package digital.dispatch.mobilebookerv2.base.GCM;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver{

	@Override
	/*calls GCMIntentService*/
	protected String getGCMIntentServiceClassName(Context context) {
		return "digital.dispatch.mobilebookerv2.base.GCM.GCMIntentService";
	}
}
