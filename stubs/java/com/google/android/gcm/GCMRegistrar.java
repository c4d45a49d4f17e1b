// Stand-in for the GCM client helper's GCMRegistrar (push service not available). No push server is reached:
// register() hands out this device's registration id (a new random one until one is kept) and delivers it as the
// push service would, in the registration broadcast to the app's package; GCMBaseIntentService keeps the id once
// it has handled that broadcast, and getRegistrationId() returns it ("" while there is none).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_MESSAGE_TYPE = "message_type";
    static final String EXTRA_TOTAL_DELETED = "total_deleted";
    static final String VALUE_DELETED_MESSAGES = "deleted_messages";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device has the stand-in push service: nothing to check. */
    public static void checkDevice(Context context) {
    }

    /** Checks that the manifest declares the app's C2D_MESSAGE permission and a receiver of both push actions. */
    public static void checkManifest(Context context) {
        String pkg = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPermissionInfo(pkg + ".permission.C2D_MESSAGE", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + pkg + ".permission.C2D_MESSAGE");
        }
        for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
            if (pm.queryBroadcastReceivers(new Intent(action).setPackage(pkg), 0).isEmpty())
                throw new IllegalStateException("No receiver for action " + action);
        }
    }

    public static String getRegistrationId(Context context) {
        // An id kept before an app update is still returned, while the GCM helper returns "" after
        // a version change.
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        // senderIds is ignored; the GCM helper sends them to the push service.
        String id = getRegistrationId(context);
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, id.isEmpty() ? UUID.randomUUID().toString() : id));
    }

    /** The stand-in holds no receivers or retries to release. */
    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String id) {
        prefs(context).edit().putString(PROPERTY_REG_ID, id).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
