package com.solletor.dispatch.mbsqldatabasev2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's SQLite file and creates its tables. Each instance keeps its own connection, so
 * several can be open at once and closing one leaves the others open.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	static final String TAG = "MBSQLDatabase";
	private static final String DATABASE_NAME = "mbsqldb.db";
	/**
	 * onCreate runs only when the file is first made. A table change reaches existing installs
	 * only through onUpgrade and this number.
	 */
	private static final int DATABASE_VERSION = 1;
	/** Gates the print methods of the entities and handlers. */
	static boolean debugMsg = false;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static void enableDebugMsg(boolean enable) {
		debugMsg = enable;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// pickup_time, remarks and the address texts keep NULL apart from "": null means none
		db.execSQL("CREATE TABLE booking_job (id INTEGER PRIMARY KEY AUTOINCREMENT, booking_type INTEGER, "
				+ "taxi_ride_id INTEGER, trip_status INTEGER, route_link INTEGER, passenger_name TEXT, "
				+ "phone_number TEXT, number_of_passengers INTEGER, num_taxis INTEGER, asap INTEGER, "
				+ "pickup_time TEXT, remarks TEXT, trip_creation_time TEXT, trip_completion_time TEXT, "
				+ "trip_cancelled_time TEXT, dispatched_car TEXT, is_unknown INTEGER, paid_amount TEXT, "
				+ "already_paid INTEGER)");
		// route_booking_link is 0 for a favourite
		db.execSQL("CREATE TABLE route (id INTEGER PRIMARY KEY AUTOINCREMENT, pickup_addr_link INTEGER, "
				+ "dropoff_addr_link INTEGER, route_booking_link INTEGER, favorite INTEGER)");
		// Coordinates are TEXT to match the strings MBAddress holds.
		db.execSQL("CREATE TABLE address (id INTEGER PRIMARY KEY AUTOINCREMENT, unit TEXT, house_number TEXT, "
				+ "street_name TEXT, district TEXT, country TEXT, landmark TEXT, postal TEXT, latitude TEXT, "
				+ "longitude TEXT)");
		// booking_job_link is 0 for the catalogue sent by the server
		db.execSQL("CREATE TABLE attribute (id INTEGER PRIMARY KEY AUTOINCREMENT, long_name TEXT, "
				+ "short_name TEXT, booking_job_link INTEGER)");
		// nickname is the only NOT NULL column. An insert that leaves it out stores ''.
		db.execSQL("CREATE TABLE credit_card (id INTEGER PRIMARY KEY AUTOINCREMENT, card_number TEXT, "
				+ "card_brand TEXT, expiry TEXT, zip TEXT, email TEXT, token TEXT, nickname TEXT NOT NULL DEFAULT '')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only version 1 exists
	}

	/**
	 * Builds selection arguments from ints. For example, args(7, 0) gives {"7", "0"}, and no
	 * values give an empty array for a selection with no "?".
	 */
	static String[] args(int... values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = Integer.toString(values[i]);
		return result;
	}
}
