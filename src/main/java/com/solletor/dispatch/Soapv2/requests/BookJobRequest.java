/*
 * Holds the fields of one taxi booking as strings, each sent only when non-null, and sends them
 * with BookJob through HandleReqResTask. The setters only store values, except setAttributeList,
 * which joins a list into one string. The reply is handled on the UI thread. Status 0 yields a
 * BookJobResponse for onResponseReady. Any other status hands the ResponseWrapper itself to
 * onErrorResponse, so the caller can read the status and message. A failed call, or an exception
 * while reading the reply, goes to onError.
 */
package com.solletor.dispatch.Soapv2.requests;

import android.text.TextUtils;
import android.util.Log;

import com.solletor.dispatch.Soapv2.DataParam;
import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.HandleReqResTask;
import com.solletor.dispatch.Soapv2.MethodEnum;
import com.solletor.dispatch.Soapv2.RequestEnum;
import com.solletor.dispatch.Soapv2.SoapTypeWrapper;
import com.solletor.dispatch.Soapv2.responses.BookJobResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Books a taxi. Field names follow the trip fields of RecallJobDetailResponse; an unset field is
 * not sent, and no pickup time means as soon as possible.
 */
public class BookJobRequest extends Request {
    private static String TAG = "Soap-BookJob";
    private IBookJobResponseListener iResponseListener = null;
    /**
     * Every field starts null and is left out of the request until its setter gives it a value.
     * All values, including coordinates and counts, are passed on as text with no checking here;
     * for example, setPickUpLatitude("43.65") is sent as exactly that text.
     */
    private String systemID, taxi_company_id, reqType, phonenum, passenger_name, number_of_passenger,
            numTaxis, adviseArrival, forcedAddressFlag, priority, hardwareID, accountCode, pickup_time,
            pickup_unit, pickup_house_number, pickup_street_name, pickup_district, pickup_latitude,
            pickup_longitude, pickup_postal, dropoff_unit, dropoff_house_number, dropoff_street_name,
            dropoff_district, attributeList, remarks;

    public BookJobRequest(IBookJobResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    public void setSysID(String v) { systemID = v; }
    public void setTaxiCompanyID(String v) { taxi_company_id = v; }
    public void setReqType(String v) { reqType = v; }
    public void setPhoneNum(String v) { phonenum = v; }
    public void setPassengerName(String v) { passenger_name = v; }
    public void setNumOfPassenger(String v) { number_of_passenger = v; }
    public void setNumOfTaxi(String v) { numTaxis = v; }
    public void setAdviseArrival(String v) { adviseArrival = v; }
    public void setForcedAddressFlag(String v) { forcedAddressFlag = v; }
    public void setPriority(String v) { priority = v; }
    public void setHardwareID(String v) { hardwareID = v; }
    public void setAccountCode(String v) { accountCode = v; }
    public void setPickUpTime(String v) { pickup_time = v; }
    public void setPickUpUnit(String v) { pickup_unit = v; }
    public void setPickupHouseNum(String v) { pickup_house_number = v; }
    public void setPickUpStreetName(String v) { pickup_street_name = v; }
    public void setPickUpDistrict(String v) { pickup_district = v; }
    public void setPickUpLatitude(String v) { pickup_latitude = v; }
    public void setPickUpLongitude(String v) { pickup_longitude = v; }
    public void setPickup_postal(String v) { pickup_postal = v; }
    public void setDropOffUnit(String v) { dropoff_unit = v; }
    public void setDropOffHouseNum(String v) { dropoff_house_number = v; }
    public void setDropOffStreetName(String v) { dropoff_street_name = v; }
    public void setDropOffDistrict(String v) { dropoff_district = v; }
    /**
     * Joins the items with GlobalVar.SEPERATOR; for example, ["A","B"] becomes "A", the separator,
     * then "B". An empty list gives an empty string, which is still sent as an empty attributeList
     * element, because only null is skipped. A later call replaces the earlier value.
     */
    public void setAttributeList(List<String> attrs) { attributeList = TextUtils.join(GlobalVar.SEPERATOR, attrs); }
    public void setRemark(String v) { remarks = v; }

    @Override
    public void sendRequest(final String ns, final String url) {
        // Progress starts before the cancel check, so a request that is already cancelled still
        // calls startProgress but never creates the task.
        startProgress();
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // A reply that reaches a cancelled request is discarded, and neither
                    // finishProgress nor any listener method runs.
                    if (!isReqCancelled) {
                        finishProgress();
                        try {
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            // Any non-zero status takes this branch, and the caller gets the whole
                            // ResponseWrapper rather than a BookJobResponse.
                            if (rWrapper.getStatus() != 0) {
                                iResponseListener.onErrorResponse(rWrapper);
                                if (GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            } else {
                                BookJobResponse res = new BookJobResponse(((SoapTypeWrapper) response).GetSoap());
                                iResponseListener.onResponseReady(res);
                            }
                        } catch (Exception e) {
                            iResponseListener.onError();
                            if (GlobalVar.logEnable)
                                Log.e(TAG, "Response Error: " + e.toString());
                        }
                    }
                }

                @Override
                public void onError() {
                    // Runs when HandleReqResTask got no usable reply: a transport error, a non-200
                    // status, a soap fault or an unparsable body. It is reached without checking
                    // isReqCancelled.
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.BookJob, RequestEnum.BookJobReq, getArgumentList(), ns, url);
        }
    }

    /**
     * Only the fields that were set are sent.
     */
    private ArrayList<DataParam> getArgumentList() {
        // Built on the UI thread when execute is called, so the values present at that moment are
        // sent and later setter calls have no effect on this request. Elements appear in the order
        // of these checks; for example, with only phonenum and remarks set, the request holds
        // phonenum followed by remarks.
        ArrayList<DataParam> argList = new ArrayList<>();
        if (systemID != null)
            argList.add(new DataParam("systemID", systemID));
        if (taxi_company_id != null)
            argList.add(new DataParam("taxi_company_id", taxi_company_id));
        if (reqType != null)
            argList.add(new DataParam("reqType", reqType));
        if (phonenum != null)
            argList.add(new DataParam("phonenum", phonenum));
        if (passenger_name != null)
            argList.add(new DataParam("passenger_name", passenger_name));
        if (number_of_passenger != null)
            argList.add(new DataParam("number_of_passenger", number_of_passenger));
        if (numTaxis != null)
            argList.add(new DataParam("numTaxis", numTaxis));
        if (adviseArrival != null)
            argList.add(new DataParam("adviseArrival", adviseArrival));
        if (forcedAddressFlag != null)
            argList.add(new DataParam("forcedAddressFlag", forcedAddressFlag));
        if (priority != null)
            argList.add(new DataParam("priority", priority));
        if (hardwareID != null)
            argList.add(new DataParam("hardwareID", hardwareID));
        if (accountCode != null)
            argList.add(new DataParam("accountCode", accountCode));
        if (pickup_time != null)
            argList.add(new DataParam("pickup_time", pickup_time));
        if (pickup_unit != null)
            argList.add(new DataParam("pickup_unit", pickup_unit));
        if (pickup_house_number != null)
            argList.add(new DataParam("pickup_house_number", pickup_house_number));
        if (pickup_street_name != null)
            argList.add(new DataParam("pickup_street_name", pickup_street_name));
        if (pickup_district != null)
            argList.add(new DataParam("pickup_district", pickup_district));
        if (pickup_latitude != null)
            argList.add(new DataParam("pickup_latitude", pickup_latitude));
        if (pickup_longitude != null)
            argList.add(new DataParam("pickup_longitude", pickup_longitude));
        if (pickup_postal != null)
            argList.add(new DataParam("pickup_postal", pickup_postal));
        if (dropoff_unit != null)
            argList.add(new DataParam("dropoff_unit", dropoff_unit));
        if (dropoff_house_number != null)
            argList.add(new DataParam("dropoff_house_number", dropoff_house_number));
        if (dropoff_street_name != null)
            argList.add(new DataParam("dropoff_street_name", dropoff_street_name));
        if (dropoff_district != null)
            argList.add(new DataParam("dropoff_district", dropoff_district));
        if (attributeList != null)
            argList.add(new DataParam("attributeList", attributeList));
        if (remarks != null)
            argList.add(new DataParam("remarks", remarks));
        return argList;
    }

    /**
     * Callers implement this to learn the outcome. onErrorResponse carries the parsed status and
     * error text of a refused booking.
     */
    public interface IBookJobResponseListener {
        void onResponseReady(BookJobResponse response);

        void onErrorResponse(ResponseWrapper response);

        void onError();
    }
}
