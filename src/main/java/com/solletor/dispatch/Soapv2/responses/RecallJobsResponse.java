/*
 * Builds one JobItem for each JobItem child of the reply, in the order the children appear, and
 * keeps them as the array GetList returns.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

import java.util.ArrayList;

/**
 * Reply to RecallJobs: one JobItem element per trip found among those asked for.
 */
public class RecallJobsResponse extends ResponseWrapper {
    /**
     * Starts as a zero-length array, so GetList never returns null, even for a reply built with no
     * SoapObject.
     */
    private JobItem[] list = new JobItem[0];

    public RecallJobsResponse() {
        super();
    }

    public RecallJobsResponse(SoapObject soap) {
        super(soap);
        ArrayList<JobItem> items = new ArrayList<>();
        // getItems skips the plain status and error fields and any child with another name. Each
        // item field goes through getText, so it is "" when absent.
        for (SoapObject so : getItems(soap, "JobItem")) {
            JobItem item = new JobItem();
            item.taxi_ride_id = getText(so, "taxi_ride_id");
            item.tripStatusUniformCode = getText(so, "tripStatusUniformCode");
            item.detailTripStatusUniformCode = getText(so, "detailTripStatusUniformCode");
            item.dispatchedCar = getText(so, "dispatchedCar");
            item.jobEndDateTime = getText(so, "jobEndDateTime");
            item.bookingDateTime = getText(so, "bookingDateTime");
            item.redispatchJobID = getText(so, "redispatchJobID");
            item.carLongitude = getText(so, "carLongitude");
            item.carLatitude = getText(so, "carLatitude");
            items.add(item);
        }
        // list has length 0, so toArray allocates an array sized to the items; with no items the
        // empty array stays.
        list = items.toArray(list);
    }

    public JobItem[] GetList() {
        return list;
    }
}
