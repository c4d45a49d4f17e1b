/*
 * Plain holder for one route row; MBRouteDBHandling reads and writes the package-private fields
 * directly, and print logs them only while DatabaseHandler.debugMsg is set.
 */
package com.solletor.dispatch.mbsqldatabasev2;

import android.util.Log;

/**
 * A pickup and an optional drop-off (address ids, 0 = none), owned by one booking or kept as a
 * favourite (favorite 1, booking link 0).
 */
public class MBRoute {
	int id;
	int pickupAddrLink;
	int dropoffAddrLink;
	int routeBookingLink;
	/**
	 * Has a setter but no getter; code in this package reads it through the field, for example the
	 * query for favorite=1.
	 */
	int favorite;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPickupAddrLink() {
		return pickupAddrLink;
	}

	public void setPickupAddrLink(int pickupAddrLink) {
		this.pickupAddrLink = pickupAddrLink;
	}

	public int getDropoffAddrLink() {
		return dropoffAddrLink;
	}

	public void setDropoffAddrLink(int dropoffAddrLink) {
		this.dropoffAddrLink = dropoffAddrLink;
	}

	public int getRouteBookingLink() {
		return routeBookingLink;
	}

	public void setRouteBookingLink(int routeBookingLink) {
		this.routeBookingLink = routeBookingLink;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public void print() {
		// Checked here so a call costs only this test when debug messages are off.
		if (DatabaseHandler.debugMsg)
			Log.v(DatabaseHandler.TAG, "MBRoute id=" + id + " pickup=" + pickupAddrLink + " dropoff="
					+ dropoffAddrLink + " booking=" + routeBookingLink + " favorite=" + favorite);
	}
}
