package com.solletor.dispatch.mbsqldatabasev2;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One table holds the catalogue (booking link 0) and, for each booking, copies of the catalogue
 * entries chosen for it, so a catalogue refresh leaves the bookings' choices in place.
 */
public class MBAttributeDBHandling {
	private static final String TABLE = "attribute";
	private static final String[] COLUMNS = { "id", "long_name", "short_name", "booking_job_link" };
	private final DatabaseHandler mDbHandler;

	public MBAttributeDBHandling(DatabaseHandler dbHandler) {
		mDbHandler = dbHandler;
	}

	/** Adds a catalogue entry. */
	public void addAttribute(MBAttribute attr) {
		ContentValues values = new ContentValues();
		values.put("long_name", attr.attrLongName);
		values.put("short_name", attr.attrShortName);
		values.put("booking_job_link", 0);
		mDbHandler.getWritableDatabase().insert(TABLE, null, values);
	}

	/** The catalogue, in the order it was stored. */
	public List<MBAttribute> getRawAttributes() {
		return query("booking_job_link=0");
	}

	public List<MBAttribute> getAllAttributes() {
		// Returns the catalogue and every booking's copies together.
		return query(null);
	}

	/** Deletes the catalogue entries with both names. */
	public void deleteAttributeByContent(String longName, String shortName) {
		// Limited to link 0, so the bookings' copies with the same names stay.
		mDbHandler.getWritableDatabase().delete(TABLE, "long_name=? AND short_name=? AND booking_job_link=0",
				new String[] { longName, shortName });
	}

	/** Links a copy of catalogue entry rawId to the booking. */
	public void linkAttributeToBookingJob(int rawId, int bookingId) {
		// Copies the names in one statement, so later catalogue changes do not reach the copy. An
		// unknown rawId inserts nothing.
		mDbHandler.getWritableDatabase().execSQL("INSERT INTO attribute (long_name, short_name, booking_job_link) "
				+ "SELECT long_name, short_name, ? FROM attribute WHERE id=?", new Object[] { bookingId, rawId });
	}

	public List<MBAttribute> getAttributesByBookingJobID(int bookingId) {
		return query("booking_job_link=?", bookingId);
	}

	/** Deletes that row: for a booking's attribute, only its link. */
	public void deleteAttribute(MBAttribute attr) {
		mDbHandler.getWritableDatabase().delete(TABLE, "id=?", DatabaseHandler.args(attr.id));
	}

	private List<MBAttribute> query(String selection, int... values) {
		List<MBAttribute> list = new ArrayList<MBAttribute>();
		Cursor c = mDbHandler.getReadableDatabase().query(TABLE, COLUMNS, selection, DatabaseHandler.args(values),
				null, null, "id");
		try {
			while (c.moveToNext()) {
				MBAttribute attr = new MBAttribute(c.getString(1), c.getString(2));
				attr.id = c.getInt(0);
				attr.bookingJobLink = c.getInt(3);
				list.add(attr);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
