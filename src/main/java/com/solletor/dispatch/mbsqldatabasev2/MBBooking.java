/*
 * Holds one booking_job row as package-private fields that MBBookingJobDBHandling reads and writes
 * column by column; from outside the package only the getters and setters reach them. id and
 * numTaxis have no setters, so they change only through that handler.
 */
package com.solletor.dispatch.mbsqldatabasev2;

import android.util.Log;

/**
 * One booking job: a draft (type 1), a job sent to the server (type 2) or one it accepted with a
 * trip id (type 3). Times are epoch milliseconds as text, except the completion time, which is the
 * server's "yyyy-MM-dd HH:mm:ss".
 */
public class MBBooking {
	/**
	 * Row id: 0 on a new booking, the new id after addBookingJob, or -1 when that insert failed.
	 */
	int id;
	int bookingType;
	/**
	 * Stays 0 until set from the server. MBBookingJobDBHandling looks bookings up and deletes them
	 * by this value, so every booking still at 0 shares it.
	 */
	int taxiRideID;
	int tripStatus;
	/**
	 * Id of the route row; copying the booking gives the copy its own route copy and a new id
	 * here.
	 */
	int routeLink;
	/**
	 * Name and phone start as "" rather than null, so a new booking stores "" in those columns.
	 */
	String passengerName = "";
	String phoneNumber = "";
	/**
	 * A new booking starts with one passenger, one taxi and asap set to 1, all stored in INTEGER
	 * columns.
	 */
	int numberOfPassengers = 1;
	int numTaxis = 1;
	int asap = 1;
	/**
	 * pickupTime, remarks, the creation and cancelled times and paidAmount start as null. Null is
	 * stored as NULL, so these stay apart from "".
	 */
	String pickupTime;
	String remarks;
	String tripCreationTime;
	/**
	 * Unlike the other times, the completion time starts as "", so a new row stores "" there, not
	 * NULL.
	 */
	String tripCompletionTime = "";
	String tripCancelledTime;
	String dispatchedCar = "";
	int isUnknown;
	String paidAmount;
	int alreadyPaid;

	public int getId() {
		return id;
	}

	public void setBookingType(int bookingType) {
		this.bookingType = bookingType;
	}

	public int getTaxiRideID() {
		return taxiRideID;
	}

	public void setTaxiRideID(int taxiRideID) {
		this.taxiRideID = taxiRideID;
	}

	public int getTripStatus() {
		return tripStatus;
	}

	public void setTripStatus(int tripStatus) {
		this.tripStatus = tripStatus;
	}

	public int getRouteLink() {
		return routeLink;
	}

	public void setRouteLink(int routeLink) {
		this.routeLink = routeLink;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getNumberOfPassengers() {
		return numberOfPassengers;
	}

	public void setNumberOfPassengers(int numberOfPassengers) {
		this.numberOfPassengers = numberOfPassengers;
	}

	public int getNumTaxis() {
		return numTaxis;
	}

	public int getAsap() {
		return asap;
	}

	public void setAsap(int asap) {
		this.asap = asap;
	}

	public String getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getTripCreationTime() {
		return tripCreationTime;
	}

	public void setTripCreationTime(String tripCreationTime) {
		this.tripCreationTime = tripCreationTime;
	}

	public String getTripCompletionTime() {
		return tripCompletionTime;
	}

	public void setTripCompletionTime(String tripCompletionTime) {
		this.tripCompletionTime = tripCompletionTime;
	}

	public void setTripCancelledTime(String tripCancelledTime) {
		this.tripCancelledTime = tripCancelledTime;
	}

	public String getDispatchedCar() {
		return dispatchedCar;
	}

	public void setDispatchedCar(String dispatchedCar) {
		this.dispatchedCar = dispatchedCar;
	}

	public int getIsUnknown() {
		return isUnknown;
	}

	public void setIsUnknown(int isUnknown) {
		this.isUnknown = isUnknown;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}

	public int getAlready_paid() {
		return alreadyPaid;
	}

	public void setAlready_paid(int alreadyPaid) {
		this.alreadyPaid = alreadyPaid;
	}

	public void print() {
		if (DatabaseHandler.debugMsg)
			Log.v(DatabaseHandler.TAG, "MBBooking id=" + id + " type=" + bookingType + " trip=" + taxiRideID
					+ " status=" + tripStatus + " route=" + routeLink + " asap=" + asap + " pickupTime=" + pickupTime
					+ " passengers=" + numberOfPassengers + " taxis=" + numTaxis + " remarks=" + remarks
					+ " created=" + tripCreationTime + " completed=" + tripCompletionTime + " cancelled="
					+ tripCancelledTime + " car=" + dispatchedCar + " unknown=" + isUnknown + " paidAmount="
					+ paidAmount + " alreadyPaid=" + alreadyPaid);
	}
}
