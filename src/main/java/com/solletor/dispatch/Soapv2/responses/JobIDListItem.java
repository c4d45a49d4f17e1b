package com.solletor.dispatch.Soapv2.responses;

/**
 * One trip created by a BookJob call (one per taxi booked).
 */
public class JobIDListItem {
    /**
     * Starts as "" so it is never null before it is set.
     */
    public String taxi_ride_id = "";
}
