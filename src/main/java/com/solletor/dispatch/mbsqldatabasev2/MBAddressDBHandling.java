package com.solletor.dispatch.mbsqldatabasev2;

import android.content.ContentValues;
import android.database.Cursor;

/** Stores addresses by row id; null fields are stored as NULL and read back as null. */
public class MBAddressDBHandling {
	private static final String TABLE = "address";
	private static final String[] COLUMNS = { "id", "unit", "house_number", "street_name", "district", "country",
			"landmark", "postal", "latitude", "longitude" };
	private final DatabaseHandler mDbHandler;

	public MBAddressDBHandling(DatabaseHandler dbHandler) {
		mDbHandler = dbHandler;
	}

	/** Returns the new row id, or -1 when the insert fails. */
	public int addAddress(MBAddress addr) {
		// insert returns a long row id, or -1 on failure, which is narrowed to int here.
		return (int) mDbHandler.getWritableDatabase().insert(TABLE, null, toValues(addr));
	}

	public void updateAddress(MBAddress addr) {
		// Matches on addr.id. An address never read back has id 0 and updates no row, since
		// AUTOINCREMENT ids start at 1.
		mDbHandler.getWritableDatabase().update(TABLE, toValues(addr), "id=?", DatabaseHandler.args(addr.id));
	}

	/** Returns null for 0 or an unknown id. */
	public MBAddress getAddressById(int id) {
		Cursor c = mDbHandler.getReadableDatabase().query(TABLE, COLUMNS, "id=?", DatabaseHandler.args(id), null,
				null, null);
		try {
			if (!c.moveToFirst())
				return null;
			MBAddress addr = new MBAddress();
			addr.id = c.getInt(0);
			addr.unit = c.getString(1);
			addr.houseNumber = c.getString(2);
			addr.streetName = c.getString(3);
			addr.district = c.getString(4);
			addr.country = c.getString(5);
			addr.landmark = c.getString(6);
			addr.postal = c.getString(7);
			addr.latitude = c.getString(8);
			addr.longitude = c.getString(9);
			return addr;
		} finally {
			c.close();
		}
	}

	public void deleteAddressById(int id) {
		mDbHandler.getWritableDatabase().delete(TABLE, "id=?", DatabaseHandler.args(id));
	}

	/** Stores a copy of row id and returns the copy's id; 0 stays 0 (no address). */
	int copyAddress(int id) {
		MBAddress addr = getAddressById(id);
		// An unknown id also gives 0. A failed insert of the copy gives -1.
		return addr == null ? 0 : addAddress(addr);
	}

	private static ContentValues toValues(MBAddress addr) {
		ContentValues values = new ContentValues();
		// Null fields are put as null, so they are written as NULL rather than left out.
		values.put("unit", addr.unit);
		values.put("house_number", addr.houseNumber);
		values.put("street_name", addr.streetName);
		values.put("district", addr.district);
		values.put("country", addr.country);
		values.put("landmark", addr.landmark);
		values.put("postal", addr.postal);
		values.put("latitude", addr.latitude);
		values.put("longitude", addr.longitude);
		return values;
	}
}
