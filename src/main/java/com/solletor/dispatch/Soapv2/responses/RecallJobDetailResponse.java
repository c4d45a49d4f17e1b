/*
 * Turns one job record from a SOAP reply into string fields that callers read through getters. The
 * SoapObject constructor first hands the reply to ResponseWrapper and then reads each named
 * property in turn through checkExistAndGet. A property that is missing or empty becomes "" for a
 * text field or "-1" for the two integer ids, which are then parsed with Integer.parseInt. All
 * reads share one try block, so the first exception stops the reading, and every later field keeps
 * its Java default. The no-arg constructor reads nothing.
 */
package com.solletor.dispatch.Soapv2.responses;

import android.util.Log;

import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.serialization.SoapObject;

public class RecallJobDetailResponse extends ResponseWrapper {
	/**
	 * Tag for the parse-error log line, which is written only while GlobalVar.logEnable is true.
	 */
	private static String TAG = "Soap-RecallJobDetailRes";
	
	/**
	 * Leaves every field at its Java default: strings are null and both ids are 0, so getters
	 * return null here rather than "".
	 */
	public RecallJobDetailResponse() {
		super();
	}
	
	/**
	 * Each getter returns the stored text unchanged. It is "" when the reply lacked the property
	 * or sent it empty, and null when this object came from the no-arg constructor or parsing
	 * stopped before that field.
	 */
	public String getPhoneNum() {
		return phonenum;
	}
	public String getPhoneExt() {
		return phoneext;
	}
	public String getPickUpStreetName() {
		return pickup_street_name;
	}
	public String getPickUpDistrict() {
		return pickup_district;
	}
	public String getPickUpLandmark() {
		return pickup_landmark;
	}
	public String getPickUpHouseNum() {
		return pickup_house_number;
	}
	public String getPickUpUnit() {
		return pickup_unit;
	}
	public String getDropOffHouseNum() {
		return dropoff_house_number;
	}
	public String getDropOffUnit() {
		return dropoff_unit;
	}
	public String getNumOfPassenger() {
		return number_of_passenger;
	}
	/**
	 * Coordinates stay as raw text from the reply, and a missing one is "", so a caller parsing it
	 * as a number must handle the empty case.
	 */
	public String getPickUpLongitude() {
		return pickup_longitude;
	}
	public String getPickUpLatitude() {
		return pickup_latitude;
	}
	public String getDropOffStreetName() {
		return dropoff_street_name;
	}
	public String getDropOffDistrict() {
		return dropoff_district;
	}
	public String getDropOffLandmark() {
		return dropoff_landmark;
	}
	public String getDropOffLongitude() {
		return dropoff_longitude;
	}
	public String getCabNum() {
		return cabNum;
	}
	public String getFlatRate() {
		return flatRate;
	}
	public String getPickUpTime() {
		return pickup_time;
	}
	public String getTripStatus() {
		return tripStatus;
	}
	
	public String getTripCreationTime(){
		return tripCreationTime;
	}
	
	public String getTripCancelledTime(){
		return tripCancelledTime;
	}
	
	public String getTripModificationTime(){
		return tripModificationTime;
	}
	
	public String getDispathTime(){
		return dispatchTime;
	}
	public String getOnSiteTime(){
		return onSiteTime;
	}
	
	public String getDropOffLatitude() {
		return dropoff_latitude;
	}
	public String getPassengerName() {
		return passenger_name;
	}
	public String getAdviseArrival() {
		return adviseArrival;
	}
	public String getDispatchedCar() {
		return dispatchedCar;
	}
	public String getDispatchedDriver() {
		return dispatchedDriver;
	}
	public String getCarLongitude() {
		return carLongitude;
	}
	public String getCarLatitude() {
		return carLatitude;
	}
	public String getCarRapidFlag() {
		return carRapidFlag;
	}
	public String getTripRsvTime() {
		return tripRsvTime;
	}
	public String getNumOfTaxis() {
		return numTaxis;
	}
	public String getMeterOnTime(){
		return meterOnTime;
	}
	
	public String getMeterOffTime(){
		return meterOffTime;
	}
	
	/**
	 * Both ids hold -1 when the reply omits them or sends them empty, and 0 when they were never
	 * parsed.
	 */
	private int taxi_company_id;
	private int taxi_ride_id;
	private String phonenum;
	private String pickup_house_number;
	private String pickup_street_name;
	private String pickup_district;
	private String pickup_unit;
	private String pickup_landmark;
	private String pickup_longitude;
	private String pickup_latitude;
	private String dropoff_house_number;
	private String dropoff_street_name;
	private String dropoff_district;
	private String dropoff_unit;
	private String dropoff_landmark;
	private String passenger_name;
	private String number_of_passenger;
	private String remarks;
	private String adviseArrival;
	private String type;
	private String priority;
	private String pickup_time;
	private String dispatchedCar;
	private String tripStatus;
	private String phoneext;
	private String dropoff_longitude;
	private String dropoff_latitude;
	private String accountCode;
	private String accountName;
	private String authNum;
	private String priorityReason;
	private String cabNum;
	private String flatRate;
	private String attributeList;
	private String rep_pickup_time;
	private String repSuspendStart;
	private String repSuspendEnd;
	private String repStart;
	private String repEnd;
	private String holidayList;
	private String pickupZoneNumber;
	private String dropoffZoneNumber;
	private String tripCreationTime;
	private String tripCancelledTime;
	private String tripModificationTime;
	private String crePerID;
	private String modPerID;
	private String cancelPerID;
	private String tripSeqNum;
	private String numTaxis;
	private String meterOnTime;
	private String meterOffTime;
	private String dispatchTime;
	private String nofCallBacks;
	private String callBackTime;
	private String noTripTime;
	private String onSiteTime;
	
	
	private String dispatchedDriver;
	private String carLongitude;
	private String carLatitude;
	private String carRapidFlag;
	private String tripRsvTime;
	private String email;
	

	/**
	 * The fields are read in the order written, so an exception on one read leaves it and every
	 * later field unset. For example, a taxi_company_id of "abc" makes Integer.parseInt throw at
	 * once, and then every string field stays null while the object is still built.
	 */
	public RecallJobDetailResponse(SoapObject soap) {
		super(soap);
		
		try {
			// An absent id, or one sent as an empty element, becomes -1.
			taxi_company_id = Integer.parseInt(checkExistAndGet(soap,"taxi_company_id",true));
			// Only the two ids are parsed as numbers; any text that is not "-1" and does not parse
			// as an int ends the whole read here.
			taxi_ride_id = Integer.parseInt(checkExistAndGet(soap,"taxi_ride_id",true));
			phonenum = checkExistAndGet(soap,"phonenum",false);			
			pickup_house_number = checkExistAndGet(soap,"pickup_house_number",false);
			pickup_street_name = checkExistAndGet(soap,"pickup_street_name",false);
			pickup_district = checkExistAndGet(soap,"pickup_district",false);
			pickup_unit = checkExistAndGet(soap,"pickup_unit",false);
			pickup_landmark = checkExistAndGet(soap,"pickup_landmark",false);				
			pickup_longitude = checkExistAndGet(soap,"pickup_longitude",false);
			pickup_latitude = checkExistAndGet(soap,"pickup_latitude",false);			
			dropoff_house_number = checkExistAndGet(soap,"dropoff_house_number",false);
			dropoff_street_name = checkExistAndGet(soap,"dropoff_street_name",false);
			dropoff_district = checkExistAndGet(soap,"dropoff_district",false);
			dropoff_unit = checkExistAndGet(soap,"dropoff_unit",false);
			dropoff_landmark = checkExistAndGet(soap,"dropoff_landmark",false);
			passenger_name = checkExistAndGet(soap,"passenger_name",false);			
			number_of_passenger = checkExistAndGet(soap,"number_of_passenger",false);
			remarks = checkExistAndGet(soap,"remarks",false);
			adviseArrival = checkExistAndGet(soap,"adviseArrival",false);
			type = checkExistAndGet(soap,"type",false);			
			priority = checkExistAndGet(soap,"priority",false);
			pickup_time = checkExistAndGet(soap,"pickup_time",false);
			dispatchedCar = checkExistAndGet(soap,"dispatchedCar",false);
			tripStatus = checkExistAndGet(soap,"tripStatus",false);
			dispatchedCar = checkExistAndGet(soap,"dispatchedCar",false);
			phoneext = checkExistAndGet(soap,"phoneext",false);
			dropoff_longitude = checkExistAndGet(soap,"dropoff_longitude",false);
			dropoff_latitude=checkExistAndGet(soap,"dropoff_latitude",false);
			accountCode = checkExistAndGet(soap,"accountCode",false);
			accountName = checkExistAndGet(soap,"accountName",false);
			authNum = checkExistAndGet(soap,"authNum",false);
			priorityReason = checkExistAndGet(soap,"priorityReason",false);
			cabNum = checkExistAndGet(soap,"cabNum",false);
			flatRate = checkExistAndGet(soap,"flatRate",false);
			attributeList = checkExistAndGet(soap,"attributeList",false);
			rep_pickup_time = checkExistAndGet(soap,"rep_pickup_time",false);
			repSuspendStart = checkExistAndGet(soap,"repSuspendStart",false);
			repSuspendEnd = checkExistAndGet(soap,"repSuspendEnd",false);
			repStart = checkExistAndGet(soap,"repStart",false);
			repEnd = checkExistAndGet(soap,"repEnd",false);
			holidayList = checkExistAndGet(soap,"holidayList",false);
			pickupZoneNumber = checkExistAndGet(soap,"pickupZoneNumber",false);
			dropoffZoneNumber = checkExistAndGet(soap,"dropoffZoneNumber",false);
			tripCreationTime = checkExistAndGet(soap,"tripCreationTime",false);
			tripCancelledTime =checkExistAndGet(soap,"tripCancelledTime",false);
			tripModificationTime = checkExistAndGet(soap,"tripModificationTime",false);
			crePerID = checkExistAndGet(soap,"crePerID",false);
			modPerID = checkExistAndGet(soap,"modPerID",false);
			cancelPerID = checkExistAndGet(soap,"cancelPerID",false);
			tripSeqNum = checkExistAndGet(soap,"tripSeqNum",false);
			numTaxis = checkExistAndGet(soap,"numTaxis",false);
			meterOnTime = checkExistAndGet(soap,"meterOnTime",false);
			meterOffTime = checkExistAndGet(soap,"meterOffTime",false);
			dispatchTime = checkExistAndGet(soap,"dispatchTime",false);
			nofCallBacks = checkExistAndGet(soap,"nofCallBacks",false);
			callBackTime = checkExistAndGet(soap,"callBackTime",false);
			noTripTime = checkExistAndGet(soap,"noTripTime",false);
			onSiteTime = checkExistAndGet(soap,"onSiteTime",false);
			dispatchedDriver = checkExistAndGet(soap,"dispatchedDriver",false);
			carLongitude = checkExistAndGet(soap,"carLongitude",false);
			carLatitude = checkExistAndGet(soap,"carLatitude",false);
			carRapidFlag = checkExistAndGet(soap,"carRapidFlag",false);
			tripRsvTime = checkExistAndGet(soap,"tripRsvTime",false);
			email = checkExistAndGet(soap,"email",false);
		} catch (Exception e) {
			// The exception is not rethrown, so callers get a partly filled object whether or not
			// logging is on.
			if (GlobalVar.logEnable) {
				Log.e(TAG, "ERROR: " + e.toString());
			}
		}
	
	}
	
		
	/**
	 * Returns the property's text. When the property is absent or an empty element ("anyType{}",
	 * matched case-insensitively), it returns "-1" if isInt is true and "" if not.
	 */
	private String checkExistAndGet(SoapObject so, String propertyName, boolean isInt) {
		String s;
		
		// Presence is checked first so that getProperty is called only for names the reply
		// contains.
		if (so.hasProperty(propertyName)) {
			s = so.getProperty(propertyName).toString();
			// The SOAP serializer renders an empty element as "anyType{}". It is read as an absent
			// property, which keeps that marker out of the string fields.
			if (s.equalsIgnoreCase("anyType{}")) {
				// Example: isInt true and text "anyType{}" gives "-1", which the constructor
				// parses to -1. With isInt false the field gets "".
				s = isInt ? "-1" : "";
			}
		} else {
			// A missing property gets the same defaults as an empty one, so callers cannot tell
			// the two cases apart.
			if (isInt) {
				s = "-1";
			} else {
				s = "";
			}
		}
		// For a non-null SoapObject that has the property, the text is whatever that property's
		// toString returns.
		return s;
	}
}
