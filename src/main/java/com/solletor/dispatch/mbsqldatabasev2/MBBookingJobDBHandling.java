/*
 * Maps MBBooking objects to booking_job rows and back. Each lookup, copy and delete runs the
 * private query, which reads whole rows ordered by descending id. copy and delete then reach the
 * route and attribute tables through MBRouteDBHandling and direct SQL.
 */
package com.solletor.dispatch.mbsqldatabasev2;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores booking jobs, newest first. A booking owns its route (the route links back to it) and its
 * attribute links: copies get their own, deletes take them along.
 */
public class MBBookingJobDBHandling {
	private static final String TABLE = "booking_job";
	/**
	 * query reads these by position, so this order must match the indexes 0 to 18 used there.
	 */
	private static final String[] COLUMNS = { "id", "booking_type", "taxi_ride_id", "trip_status", "route_link",
			"passenger_name", "phone_number", "number_of_passengers", "num_taxis", "asap", "pickup_time", "remarks",
			"trip_creation_time", "trip_completion_time", "trip_cancelled_time", "dispatched_car", "is_unknown",
			"paid_amount", "already_paid" };
	private final DatabaseHandler mDbHandler;

	public MBBookingJobDBHandling(DatabaseHandler dbHandler) {
		mDbHandler = dbHandler;
	}

	/** Inserts the booking and sets its new id on it. */
	public void addBookingJob(MBBooking booking) {
		// SQLiteDatabase.insert returns -1 on failure, so the id is then -1. id is not in
		// toValues, so the table assigns it.
		booking.id = (int) mDbHandler.getWritableDatabase().insert(TABLE, null, toValues(booking));
	}

	/** Writes every field by the booking's id. */
	public void updateBookingJob(MBBooking booking) {
		// Every column is rewritten, null fields as NULL, so nothing of the old row survives; an
		// id matching no row updates nothing.
		mDbHandler.getWritableDatabase().update(TABLE, toValues(booking), "id=?", DatabaseHandler.args(booking.id));
	}

	/** The newest booking with that trip id, or null. */
	public MBBooking getBookingJobByTripID(int taxiRideId) {
		// query orders by descending id, so index 0 holds the highest id with that trip id.
		List<MBBooking> list = query("taxi_ride_id=?", taxiRideId);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<MBBooking> getBookingJobByBookingType(int bookingType) {
		return query("booking_type=?", bookingType);
	}

	public List<MBBooking> getAllBookingJob() {
		return query(null);
	}

	public void deleteBookingJobById(int id) {
		delete(query("id=?", id));
	}

	public void deleteBookingJobByTripId(int taxiRideId) {
		// A trip id of 0 matches every booking that has none yet, so this deletes all of them.
		delete(query("taxi_ride_id=?", taxiRideId));
	}

	public MBBooking copyBookingJob(int id) {
		return copy(query("id=?", id));
	}

	public MBBooking copyBookingJobByTripID(int taxiRideId) {
		return copy(query("taxi_ride_id=?", taxiRideId));
	}

	public void printAttrByJobId(int bookingId) {
		for (MBAttribute attr : new MBAttributeDBHandling(mDbHandler).getAttributesByBookingJobID(bookingId))
			attr.print();
	}

	/**
	 * Stores a new booking with the request of the first one found (type, passenger, phone, counts,
	 * time, remarks, a copy of its route and its attribute links); trip id, status, car, payment and
	 * trip times start afresh. Returns it with its new id, or null.
	 */
	private MBBooking copy(List<MBBooking> found) {
		if (found.isEmpty())
			return null;
		MBBooking src = found.get(0);
		MBBooking copy = new MBBooking();
		copy.bookingType = src.bookingType;
		copy.passengerName = src.passengerName;
		copy.phoneNumber = src.phoneNumber;
		copy.numberOfPassengers = src.numberOfPassengers;
		copy.numTaxis = src.numTaxis;
		copy.asap = src.asap;
		copy.pickupTime = src.pickupTime;
		copy.remarks = src.remarks;
		// The copy is inserted first because the route copy needs its id for routeBookingLink; the
		// booking is updated afterwards with the route's id. A failed insert (-1) ends the copy
		// here.
		addBookingJob(copy);
		if (copy.id <= 0)
			return null;
		MBRouteDBHandling routeDb = new MBRouteDBHandling(mDbHandler);
		// When copyRoute gives null, the copy keeps routeLink 0.
		MBRoute route = routeDb.copyRoute(src.routeLink);
		if (route != null) {
			route.routeBookingLink = copy.id;
			routeDb.updateRoute(route);
			copy.routeLink = route.id;
			updateBookingJob(copy);
		}
		// One INSERT ... SELECT duplicates every attribute row linked to the source, in id order,
		// under the copy's id; catalogue rows with link 0 are not touched.
		mDbHandler.getWritableDatabase().execSQL("INSERT INTO attribute (long_name, short_name, booking_job_link) "
				+ "SELECT long_name, short_name, ? FROM attribute WHERE booking_job_link=? ORDER BY id",
				new Object[] { copy.id, src.id });
		return copy;
	}

	private void delete(List<MBBooking> bookings) {
		SQLiteDatabase db = mDbHandler.getWritableDatabase();
		MBRouteDBHandling routeDb = new MBRouteDBHandling(mDbHandler);
		for (MBBooking booking : bookings) {
			MBRoute route = routeDb.getRouteById(booking.routeLink);
			// A route whose booking link names another booking, such as a favourite with link 0,
			// is left in place; only a route owned by this booking is deleted.
			if (route != null && route.routeBookingLink == booking.id)
				routeDb.deleteRouteById(route.id);
			db.delete("attribute", "booking_job_link=?", DatabaseHandler.args(booking.id));
			db.delete(TABLE, "id=?", DatabaseHandler.args(booking.id));
		}
	}

	private List<MBBooking> query(String selection, int... values) {
		List<MBBooking> list = new ArrayList<MBBooking>();
		// With no values, args gives an empty array, which fits a null selection over the whole
		// table.
		Cursor c = mDbHandler.getReadableDatabase().query(TABLE, COLUMNS, selection, DatabaseHandler.args(values),
				null, null, "id DESC");
		try {
			while (c.moveToNext()) {
				MBBooking b = new MBBooking();
				b.id = c.getInt(0);
				b.bookingType = c.getInt(1);
				b.taxiRideID = c.getInt(2);
				b.tripStatus = c.getInt(3);
				b.routeLink = c.getInt(4);
				b.passengerName = c.getString(5);
				b.phoneNumber = c.getString(6);
				b.numberOfPassengers = c.getInt(7);
				b.numTaxis = c.getInt(8);
				b.asap = c.getInt(9);
				b.pickupTime = c.getString(10);
				b.remarks = c.getString(11);
				b.tripCreationTime = c.getString(12);
				b.tripCompletionTime = c.getString(13);
				b.tripCancelledTime = c.getString(14);
				b.dispatchedCar = c.getString(15);
				b.isUnknown = c.getInt(16);
				b.paidAmount = c.getString(17);
				b.alreadyPaid = c.getInt(18);
				list.add(b);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * id is left out, so insert lets AUTOINCREMENT choose it and update never changes it.
	 */
	private static ContentValues toValues(MBBooking b) {
		ContentValues values = new ContentValues();
		values.put("booking_type", b.bookingType);
		values.put("taxi_ride_id", b.taxiRideID);
		values.put("trip_status", b.tripStatus);
		values.put("route_link", b.routeLink);
		values.put("passenger_name", b.passengerName);
		values.put("phone_number", b.phoneNumber);
		values.put("number_of_passengers", b.numberOfPassengers);
		values.put("num_taxis", b.numTaxis);
		values.put("asap", b.asap);
		values.put("pickup_time", b.pickupTime);
		values.put("remarks", b.remarks);
		values.put("trip_creation_time", b.tripCreationTime);
		values.put("trip_completion_time", b.tripCompletionTime);
		values.put("trip_cancelled_time", b.tripCancelledTime);
		values.put("dispatched_car", b.dispatchedCar);
		values.put("is_unknown", b.isUnknown);
		values.put("paid_amount", b.paidAmount);
		values.put("already_paid", b.alreadyPaid);
		return values;
	}
}
