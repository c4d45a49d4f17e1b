/*
 * Sends GetAttributeList with an optional systemID and delivers the result on the UI thread
 * through IAttrResponseListener. A reply with status 0 is wrapped in AttrListResponse. Any other
 * status passes only the server's error string to onErrorResponse. A network failure, a soap fault
 * or an exception while handling the reply ends in onError.
 */
package com.solletor.dispatch.Soapv2.requests;

import android.util.Log;

import com.solletor.dispatch.Soapv2.DataParam;
import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.HandleReqResTask;
import com.solletor.dispatch.Soapv2.MethodEnum;
import com.solletor.dispatch.Soapv2.RequestEnum;
import com.solletor.dispatch.Soapv2.SoapTypeWrapper;
import com.solletor.dispatch.Soapv2.responses.AttrListResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;

import java.util.ArrayList;

/**
 * Asks for the taxi attributes (wheelchair, van, ...) a booking may ask for.
 */
public class AttrListRequest extends Request {
    private static String TAG = "Soap-GetAttributeList";
    private IAttrResponseListener iResponseListener = null;
    /**
     * Stays null unless setSysID is called. While it is null, the request element is sent with no
     * children.
     */
    private String systemID;

    public AttrListRequest(IAttrResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    public void setSysID(String v) { systemID = v; }

    @Override
    public void sendRequest(final String ns, final String url) {
        startProgress();
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // Checked again because the request can be cancelled while the task is in
                    // flight. A late reply is ignored, and finishProgress is not called on this
                    // path.
                    if (!isReqCancelled) {
                        finishProgress();
                        // The try also covers the listener calls, so if onResponseReady itself
                        // throws, onError is called after it.
                        try {
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            if (rWrapper.getStatus() != 0) {
                                iResponseListener.onErrorResponse(rWrapper.getErrorString());
                                if (GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            } else {
                                AttrListResponse res = new AttrListResponse(((SoapTypeWrapper) response).GetSoap());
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
                    // Reached when the task returned null. The cancel flag is not consulted here.
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.GetAttributeList, RequestEnum.GetAttrListRequest, getArgumentList(), ns, url);
        }
    }

    /**
     * Only the fields that were set are sent.
     */
    private ArrayList<DataParam> getArgumentList() {
        ArrayList<DataParam> argList = new ArrayList<>();
        // With setSysID("7") the request carries one systemID element holding 7. With it unset,
        // the argument list is empty.
        if (systemID != null)
            argList.add(new DataParam("systemID", systemID));
        return argList;
    }

    public interface IAttrResponseListener {
        void onResponseReady(AttrListResponse response);

        void onErrorResponse(String errorMessage);

        void onError();
    }
}
