/*
 * Sends a recall-job-detail SOAP call built from up to three optional string identifiers, passing
 * it to a HandleReqResTask with the method and request enums and the caller's namespace and
 * endpoint. Progress starts before sending and finishes when a result or error comes back, unless
 * the request was cancelled. A reply with a nonzero status goes to the listener as an error
 * wrapper. Status zero is parsed into a RecallJobDetailResponse, and any exception while
 * unwrapping becomes onError. The setters must run before sendRequest, because the argument list
 * is built when the task executes.
 */
package com.solletor.dispatch.Soapv2.requests;

import android.util.Log;

import com.solletor.dispatch.Soapv2.DataParam;
import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.HandleReqResTask;
import com.solletor.dispatch.Soapv2.MethodEnum;
import com.solletor.dispatch.Soapv2.RequestEnum;
import com.solletor.dispatch.Soapv2.SoapTypeWrapper;
import com.solletor.dispatch.Soapv2.responses.RecallJobDetailResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;

import java.util.ArrayList;

public class RecallJobDetailRequest extends Request
{
    private static String TAG = "Soap-RecallJobDetail";

    public interface IRecallJobDetailResponseListener
    {
        public void onResponseReady(RecallJobDetailResponse resJobDetailResponse);
        public void onErrorResponse(ResponseWrapper resWrapper);
        public void onError();
    }

    /**
     * Set only by the constructor; every uncancelled outcome of sendRequest is reported through
     * one of its three callbacks.
     */
    private IRecallJobDetailResponseListener iResponseListener = null;

    public RecallJobDetailRequest(IRecallJobDetailResponseListener resListener, IRequestTimerListener listener)
    {
        super(listener);
        iResponseListener = resListener;
    }

    private String systemID;
    private String taxi_company_id;
    private String taxi_ride_id;


    public void setSysID(String sysID)
    {
        systemID = sysID;
    }

    public void setTaxiCompanyID(String compID)
    {
        taxi_company_id = compID;
    }

    public void setTaxiRideID(String trID)
    {
        taxi_ride_id = trID;
    }

    @Override
    public void sendRequest(String ns, String nameSpEndPoint)
    {
        startProgress();

        // A request cancelled before this point creates no task and never calls the listener.
        if(!isReqCancelled)
        {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener()
            {
                @Override
                public void onResponseReady(Object response)
                {
                    // A cancel that arrives while the call is in flight drops the response or error
                    // silently, without finishing progress or calling the listener.
                    if(isReqCancelled) return;

                    finishProgress();

                    try
                    {
                        // A response that is not a SoapTypeWrapper throws a ClassCastException
                        // here, which the catch below turns into onError.
                        ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());

                        // Any nonzero status counts as an error; for example, status 3 goes to
                        // onErrorResponse and the detail parser never runs.
                        if(rWrapper.getStatus() != 0)
                        {
                            iResponseListener.onErrorResponse(rWrapper);
                            if(GlobalVar.logEnable) Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                        }
                        else
                        {
                            // The same SOAP object is read again, this time into the typed detail
                            // response.
                            RecallJobDetailResponse atRes = new RecallJobDetailResponse(((SoapTypeWrapper) response).GetSoap());

                            iResponseListener.onResponseReady(atRes);
                        }
                    }
                    catch(Exception ex)
                    {
                        iResponseListener.onError();
                        if(GlobalVar.logEnable) Log.v(TAG, "Response ERROR: " + ex.toString());
                    }
                }

                @Override
                public void onError()
                {
                    if(isReqCancelled) return;

                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.RecallJobDetail, RequestEnum.RecallJobDetailRequest, getArgumentList(), ns, nameSpEndPoint);
        }
    }

    /**
     * Adds the parameters in a fixed order and skips any identifier left null, so with nothing set
     * an empty list is sent; an empty string is still added.
     */
    private ArrayList<DataParam> getArgumentList()
    {
        ArrayList<DataParam> list = new ArrayList<>();

        if(systemID != null) list.add(new DataParam("systemID", systemID));
        if(taxi_company_id != null) list.add(new DataParam("taxi_company_id", taxi_company_id));
        if(taxi_ride_id != null) list.add(new DataParam("taxi_ride_id", taxi_ride_id));

        return list;
    }
}
