/*
 * Reads the reply into an int trip id and an array of JobIDListItem, each of which keeps its own
 * trip id as text.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

import java.util.ArrayList;

/**
 * Reply to BookJob: the new trip id (taxi_ride_id) and one JobIDListItem element per trip
 * booked.
 */
public class BookJobResponse extends ResponseWrapper {
    /**
     * -1 stays only with the no-arg constructor; the parsing constructor either overwrites it or
     * throws.
     */
    private int trid = -1;
    private JobIDListItem[] list = new JobIDListItem[0];

    public BookJobResponse() {
        super();
    }

    public BookJobResponse(SoapObject soap) {
        super(soap);
        // parseInt turns "1042" into 1042, but throws NumberFormatException for "" or a value
        // above 2147483647, and then the whole constructor fails.
        trid = Integer.parseInt(getText(soap, "taxi_ride_id"));
        ArrayList<JobIDListItem> items = new ArrayList<>();
        for (SoapObject so : getItems(soap, "JobIDListItem")) {
            JobIDListItem item = new JobIDListItem();
            item.taxi_ride_id = getText(so, "taxi_ride_id");
            items.add(item);
        }
        // With no JobIDListItem elements, the empty array is kept as it is.
        list = items.toArray(list);
    }

    public int getTRID() {
        return trid;
    }

    public JobIDListItem[] GetList() {
        return list;
    }
}
