/*
 * Asks the server for the current state of a set of trips and passes the parsed RecallJobsResponse
 * to an IRecallJobsResponseListener. The caller sets the fields and then calls sendRequest. That
 * call starts the progress timer from Request, builds the argument list and runs the call in a
 * HandleReqResTask. On a non-zero status only the server's error text reaches the listener, never
 * a parsed response.
 */
package com.solletor.dispatch.Soapv2.requests;

import android.util.Log;

import com.solletor.dispatch.Soapv2.DataParam;
import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.HandleReqResTask;
import com.solletor.dispatch.Soapv2.MethodEnum;
import com.solletor.dispatch.Soapv2.RequestEnum;
import com.solletor.dispatch.Soapv2.SoapTypeWrapper;
import com.solletor.dispatch.Soapv2.responses.RecallJobsResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;

import java.util.ArrayList;

/**
 * Asks for the live status of the trips in the job list (trip ids separated by commas).
 */
public class RecallJobsRequest extends Request {
    private static String TAG = "Soap-RecallJobs";
    private IRecallJobsResponseListener iResponseListener = null;
    /**
     * jobList is passed on as one string; nothing here splits it or checks the commas.
     */
    private String systemID, taxi_company_id, criteria, jobList;

    public RecallJobsRequest(IRecallJobsResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    public void setSysID(String v) { systemID = v; }
    public void setTaxiCompanyID(String v) { taxi_company_id = v; }
    public void setCriteria(String v) { criteria = v; }
    public void setJobList(String v) { jobList = v; }

    @Override
    public void sendRequest(final String ns, final String url) {
        // If the request was cancelled before this, the timer is not started and nothing is sent.
        startProgress();
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // A cancelled request drops the reply without any listener call.
                    if (!isReqCancelled) {
                        finishProgress();
                        try {
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            if (rWrapper.getStatus() != 0) {
                                // Only the error text is handed over, so the listener cannot read
                                // other fields of a refused reply.
                                iResponseListener.onErrorResponse(rWrapper.getErrorString());
                                if (GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            } else {
                                RecallJobsResponse res = new RecallJobsResponse(((SoapTypeWrapper) response).GetSoap());
                                iResponseListener.onResponseReady(res);
                            }
                        } catch (Exception e) {
                            // A failed cast, a failed parse and an exception from the listener's
                            // callback all end here in the same way.
                            iResponseListener.onError();
                            if (GlobalVar.logEnable)
                                Log.e(TAG, "Response Error: " + e.toString());
                        }
                    }
                }

                @Override
                public void onError() {
                    // No cancel check on this path, so onError can still reach the listener after
                    // cancelProgress.
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.RecallJobs, RequestEnum.RecallJobsRequest, getArgumentList(), ns, url);
        }
    }

    /**
     * Only the fields that were set are sent.
     */
    private ArrayList<DataParam> getArgumentList() {
        // With jobList "12,15" and only taxi_company_id also set, two params are sent:
        // taxi_company_id, then jobList. criteria is left out entirely rather than sent empty.
        ArrayList<DataParam> argList = new ArrayList<>();
        if (systemID != null)
            argList.add(new DataParam("systemID", systemID));
        if (taxi_company_id != null)
            argList.add(new DataParam("taxi_company_id", taxi_company_id));
        if (criteria != null)
            argList.add(new DataParam("criteria", criteria));
        if (jobList != null)
            argList.add(new DataParam("jobList", jobList));
        return argList;
    }

    /**
     * onErrorResponse gets the server's error text; onError means no usable reply and carries
     * nothing.
     */
    public interface IRecallJobsResponseListener {
        void onResponseReady(RecallJobsResponse response);

        void onErrorResponse(String errorMessage);

        void onError();
    }
}
