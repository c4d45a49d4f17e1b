package com.solletor.dispatch.Soapv2.requests;

import android.util.Log;

import com.solletor.dispatch.Soapv2.DataParam;
import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.HandleReqResTask;
import com.solletor.dispatch.Soapv2.MethodEnum;
import com.solletor.dispatch.Soapv2.RequestEnum;
import com.solletor.dispatch.Soapv2.SoapTypeWrapper;
import com.solletor.dispatch.Soapv2.responses.AddressServiceableResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;

import java.util.ArrayList;

/**
 * AddressServiceableRequest is a Request that asks whether a GPS location is serviceable.
 *
 */
public class AddressServiceableRequest extends Request {
    private static String TAG = "Soap-IsAddressServiceable";
    /**
     * Set by the constructor. The callbacks use it without a null check, so it must be non-null by
     * the time a response or error arrives.
     */
    private AddressServiceableResponseListener iResponseListener = null;
    private String systemID;
    private String systemPassword;
    private String taxiCompanyID;
    private String latitude;
    private String longitude;


    /**
     * AddressServiceableRequest Constructor
     *
     * @param resListener Listens for the request to either receive response or deliver error
     */
    public AddressServiceableRequest(AddressServiceableResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    /**
     * Begins sending the request. It starts the progress first.
     * Once the response is received or error occurs, it will be delivered to the receiver.
     */
    public void sendRequest(final String ns, final String url) {
        // Progress starts before the cancel check, so a request that is already cancelled still
        // calls startProgress but never sends.
        startProgress();
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // A response that arrives after cancellation is dropped, with no listener
                    // callback and no finishProgress.
                    if (!isReqCancelled) {
                        finishProgress();
                        try {
                            // The status is read first. Any non-zero status goes to
                            // onErrorResponse, and the body is not parsed.
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            if (rWrapper.getStatus() != 0) {
                                iResponseListener.onErrorResponse(rWrapper);
                                if (GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            } else {
                                // The body is parsed only when the status is 0. A parse failure
                                // falls to the catch and is reported as onError.
                                AddressServiceableResponse atRes = new AddressServiceableResponse(((SoapTypeWrapper) response).GetSoap());
                                iResponseListener.onResponseReady(atRes);
                            }
                        } catch (Exception e) {
                            // Any exception, including a response that is not a SoapTypeWrapper,
                            // ends in onError with no response object.
                            iResponseListener.onError();
                            if (GlobalVar.logEnable)
                                Log.v(TAG, "Response Error: " + e.toString());
                        }
                    }
                }

                @Override
                public void onError() {
                    // Transport errors finish progress and reach the listener without checking
                    // isReqCancelled, unlike the response path.
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.IsAddressServiceable, RequestEnum.GPSServiceableRequest, getArgumentList(), ns, url);
        }
    }

    /**
     * This populates the parameter required by concrete requests
     *
     * @return Returns a list of DataParam that contains the name/value pair of all parameters required by this soap call
     */
    private ArrayList<DataParam> getArgumentList() {
        // Only non-null fields are sent. A null field leaves its parameter out instead of sending
        // an empty value. The order of the adds sets the parameter order.
        ArrayList<DataParam> argList = new ArrayList<>();
        if (systemID != null)
            argList.add(new DataParam("systemID", systemID));
        if (systemPassword != null)
            argList.add(new DataParam("systemPassword", systemPassword));
        // The parameter is sent as taxi_company_id, not under the field name.
        if (taxiCompanyID != null)
            argList.add(new DataParam("taxi_company_id", taxiCompanyID));
        // Latitude and longitude are passed on as the strings given. No format or range is checked
        // here.
        if (latitude != null)
            argList.add(new DataParam("latitude", latitude));
        if (longitude != null)
            argList.add(new DataParam("longitude", longitude));
        return argList;
    }

    /**
     * This gets the response listener being used in the request
     *
     * @return Returns the current response listener being used
     */
    public AddressServiceableResponseListener getiResponseListener() {
        return iResponseListener;
    }

    /**
     * This sets the response listener to be used in the request
     */
    public void setiResponseListener(AddressServiceableResponseListener listener) {
        this.iResponseListener = listener;
    }

    public String getSystemPassword() {
        return systemPassword;
    }

    public void setSystemPassword(String systemPassword) {
        this.systemPassword = systemPassword;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSystemID() {
        return systemID;
    }

    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    public String getTaxiCompanyID() {
        return taxiCompanyID;
    }

    public void setTaxiCompanyID(String taxiCompanyID) {
        this.taxiCompanyID = taxiCompanyID;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * AddressServiceableResponseListener Interface is used to receive the response or error of the request
     */
    public interface AddressServiceableResponseListener {

        /**
         * Called only when the status is 0 and the body was parsed.
         */
        void onResponseReady(AddressServiceableResponse response);

        /**
         * Receives the whole wrapper, so both the status and the error string are available.
         */
        void onErrorResponse(ResponseWrapper response);

        void onError();
    }
}
