/*
 * Keeps a process-wide static Context and a database handle field with a getter and setter.
 * onCreate stores the application itself as the static context, so static helpers such as the
 * connectivity check can reach system services without being passed a Context. Those helpers
 * therefore work only after onCreate has run.
 */
package digital.dispatch.mobilebookerv2.base;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;

public class MobileBookerApp extends Application {
	private static String TAG = "MobileBookerApp";
	private static Context context;
	public DatabaseHandler mainDatabase;
	
	public DatabaseHandler getDatabase() {
		return mainDatabase;
	}
	
	public void setDatabase(DatabaseHandler mainDatabase) {
		this.mainDatabase = mainDatabase; 
	}
	
	@Override
	public void onCreate() {
		setContext(this);
		if(Integer.parseInt(getResources().getString(R.string.enable_log)) == 1)
			Log.v(TAG, "++MobileBookerApp: OnCreate");
	}
	
	@Override
	public void onTerminate() {
		
	}
	
	public static Context getContext() {
        return context;
    }
	
	public static void setContext(Context ctx) {
        MobileBookerApp.context = ctx;
    }
	
	/**
	 * Returns true when either the Wi-Fi or the mobile network is connected. No other network
	 * types are checked.
	 */
	public static boolean isInternetConnected() {
		ConnectivityManager connManager = (ConnectivityManager) MobileBookerApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without a given radio report no network info for it
		return (mWifi != null && mWifi.isConnected()) || (mMobile != null && mMobile.isConnected()); 
	}
}
