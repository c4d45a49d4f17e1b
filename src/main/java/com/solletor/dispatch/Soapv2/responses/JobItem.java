package com.solletor.dispatch.Soapv2.responses;

/**
 * One trip in a RecallJobs reply. Fields are never null: an absent or empty value is "".
 */
public class JobItem {
    /**
     * Each field keeps the reply text as it came. Times, status codes and coordinates are not
     * parsed here.
     */
    public String taxi_ride_id = "", tripStatusUniformCode = "", detailTripStatusUniformCode = "",
            dispatchedCar = "", jobEndDateTime = "", bookingDateTime = "", redispatchJobID = "",
            carLongitude = "", carLatitude = "";
}
