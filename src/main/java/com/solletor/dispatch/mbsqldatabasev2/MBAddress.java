/*
 * Holds one address row as plain fields that MBAddressDBHandling fills by column and writes back
 * by name. id is 0 on a new object and is set only when a row is read back, since addAddress
 * returns the new id without setting it. compareAddr and toString work on the text fields alone.
 */
package com.solletor.dispatch.mbsqldatabasev2;

import android.text.TextUtils;
import android.util.Log;

/**
 * One address. Every field may be null, which means "not given". district holds the city, country
 * a country code, latitude and longitude decimal degrees as text.
 */
public class MBAddress {
	int id;
	String unit;
	String houseNumber;
	String streetName;
	String district;
	String country;
	String landmark;
	String postal;
	String latitude;
	String longitude;

	public int getId() {
		return id;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLandmark() {
		return landmark;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	public String getPostal() {
		return postal;
	}

	public void setPostal(String postal) {
		this.postal = postal;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/** Same place as written: unit, house number, street, city and landmark are equal. */
	public boolean compareAddr(MBAddress other) {
		// TextUtils.equals counts two nulls as equal but null and "" as different. Country, postal
		// and the coordinates are left out, so the same street at other coordinates still matches.
		return other != null && TextUtils.equals(unit, other.unit) && TextUtils.equals(houseNumber, other.houseNumber)
				&& TextUtils.equals(streetName, other.streetName) && TextUtils.equals(district, other.district)
				&& TextUtils.equals(landmark, other.landmark);
	}

	/** "unit-house street", leaving out the parts not given. */
	@Override
	public String toString() {
		// Builds the text outward from the house number. Unit "3", house "12" and street "Oak Rd"
		// give "3-12 Oak Rd"; house "12" alone gives "12"; only a street gives "Oak Rd".
		String text = houseNumber == null ? "" : houseNumber;
		if (unit != null)
			text = unit + "-" + text;
		if (streetName != null)
			text = text.isEmpty() ? streetName : text + " " + streetName;
		return text;
	}

	/**
	 * Writes at Log.v only while DatabaseHandler.debugMsg is on, so it costs nothing in normal
	 * runs.
	 */
	public void print() {
		if (DatabaseHandler.debugMsg)
			Log.v(DatabaseHandler.TAG, "MBAddress id=" + id + " unit=" + unit + " house=" + houseNumber + " street="
					+ streetName + " district=" + district + " country=" + country + " landmark=" + landmark
					+ " postal=" + postal + " lat=" + latitude + " long=" + longitude);
	}
}
