// Stand-in for the GCM client helper's GCMBroadcastReceiver (push service not available): hands each push
// broadcast (registration or message) on to the app's GCM service with startService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Takes no wake lock, unlike the GCM helper.
        context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
    }

    /** The service that handles the broadcasts: GCMIntentService in the app's package unless overridden. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
