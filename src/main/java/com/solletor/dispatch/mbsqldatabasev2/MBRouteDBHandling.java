package com.solletor.dispatch.mbsqldatabasev2;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Stores routes. A route owns its address rows: copies get their own rows, because addresses are
 * edited and deleted in place by id.
 */
public class MBRouteDBHandling {
	private static final String TABLE = "route";
	private static final String[] COLUMNS = { "id", "pickup_addr_link", "dropoff_addr_link", "route_booking_link",
			"favorite" };
	private final DatabaseHandler mDbHandler;

	public MBRouteDBHandling(DatabaseHandler dbHandler) {
		mDbHandler = dbHandler;
	}

	/** Returns the new row id, or -1 when the insert fails; the caller sets it on the route. */
	public int addRoute(MBRoute route) {
		return (int) mDbHandler.getWritableDatabase().insert(TABLE, null, toValues(route));
	}

	/** Returns null for 0 or an unknown id. */
	public MBRoute getRouteById(int id) {
		List<MBRoute> list = query("id=?", id);
		return list.isEmpty() ? null : list.get(0);
	}

	public void updateRoute(MBRoute route) {
		mDbHandler.getWritableDatabase().update(TABLE, toValues(route), "id=?", DatabaseHandler.args(route.id));
	}

	/** Stores a copy of route id with copies of its addresses; returns it with its new id, or null. */
	public MBRoute copyRoute(int id) {
		MBRoute route = getRouteById(id);
		if (route == null)
			return null;
		MBAddressDBHandling addrDb = new MBAddressDBHandling(mDbHandler);
		// Each copy gets its own address rows, so editing or deleting the copy leaves the
		// original's addresses untouched.
		route.pickupAddrLink = addrDb.copyAddress(route.pickupAddrLink);
		route.dropoffAddrLink = addrDb.copyAddress(route.dropoffAddrLink);
		// The route object just read is reused, so routeBookingLink and favorite carry over
		// unchanged. Only the id is replaced, with -1 if the insert fails.
		route.id = addRoute(route);
		return route;
	}

	public List<MBRoute> getAllFavoriteRoutes() {
		return query("favorite=1");
	}

	/** True when a favourite has the same pickup and drop-off addresses (both missing counts as same). */
	public boolean isRouteDuplicateInFavorite(MBRoute route) {
		MBAddressDBHandling addrDb = new MBAddressDBHandling(mDbHandler);
		// Both are looked up once, outside the loop. Each favourite then costs two more address
		// lookups.
		MBAddress pickup = addrDb.getAddressById(route.pickupAddrLink);
		MBAddress dropoff = addrDb.getAddressById(route.dropoffAddrLink);
		for (MBRoute fav : getAllFavoriteRoutes()) {
			if (sameAddress(pickup, addrDb.getAddressById(fav.pickupAddrLink))
					&& sameAddress(dropoff, addrDb.getAddressById(fav.dropoffAddrLink)))
				return true;
		}
		return false;
	}

	/** Deletes the route and the addresses it owns. */
	public void deleteRouteById(int id) {
		// The route is read first to learn which address rows it owns. An unknown id deletes
		// nothing.
		MBRoute route = getRouteById(id);
		if (route == null)
			return;
		MBAddressDBHandling addrDb = new MBAddressDBHandling(mDbHandler);
		addrDb.deleteAddressById(route.pickupAddrLink);
		addrDb.deleteAddressById(route.dropoffAddrLink);
		mDbHandler.getWritableDatabase().delete(TABLE, "id=?", DatabaseHandler.args(id));
	}

	public List<MBRoute> getAllRoute() {
		return query(null);
	}

	private static boolean sameAddress(MBAddress a, MBAddress b) {
		// A null a matches only a null b. Otherwise compareAddr decides, and it may receive a null
		// b.
		return a == null ? b == null : a.compareAddr(b);
	}

	/**
	 * values become the selection arguments in order. Pass none when the selection has no '?'.
	 */
	private List<MBRoute> query(String selection, int... values) {
		List<MBRoute> list = new ArrayList<MBRoute>();
		Cursor c = mDbHandler.getReadableDatabase().query(TABLE, COLUMNS, selection, DatabaseHandler.args(values),
				null, null, "id");
		try {
			while (c.moveToNext()) {
				MBRoute route = new MBRoute();
				// These indexes follow the order of COLUMNS.
				route.id = c.getInt(0);
				route.pickupAddrLink = c.getInt(1);
				route.dropoffAddrLink = c.getInt(2);
				route.routeBookingLink = c.getInt(3);
				route.favorite = c.getInt(4);
				list.add(route);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ContentValues toValues(MBRoute route) {
		// id is left out, so inserts get a fresh row id and updates keep the existing one.
		ContentValues values = new ContentValues();
		values.put("pickup_addr_link", route.pickupAddrLink);
		values.put("dropoff_addr_link", route.dropoffAddrLink);
		values.put("route_booking_link", route.routeBookingLink);
		values.put("favorite", route.favorite);
		return values;
	}
}
