package digital.dispatch.mobilebookerv2.base.GCM;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen on when a push message arrives. The lock is timed, so it lets go by itself.
 */
public final class WakeLocker {
	private static final long WAKE_TIME_MS = 10000;
	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		// One lock is shared by all calls. It is made from the application context so it is not
		// tied to one screen.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "MobileBooker:WakeLock");
			// Not reference counted, so each push restarts the 10 s timeout instead of needing a
			// matching release.
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire(WAKE_TIME_MS);
	}
}
