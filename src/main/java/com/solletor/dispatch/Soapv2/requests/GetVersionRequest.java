/*
 * Sends GetVersion with no parameters and reports on the UI thread whether and how the server
 * answered. Status 0 gives a GetVersionResponse to onResponseReady. Any other status gives the
 * error text to onErrorResponse. No usable reply, including a connect or read timeout after
 * HandleReqResTask.TIMEOUT_MS, gives onError.
 */
package com.solletor.dispatch.Soapv2.requests;

import android.util.Log;

import com.solletor.dispatch.Soapv2.DataParam;
import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.HandleReqResTask;
import com.solletor.dispatch.Soapv2.MethodEnum;
import com.solletor.dispatch.Soapv2.RequestEnum;
import com.solletor.dispatch.Soapv2.SoapTypeWrapper;
import com.solletor.dispatch.Soapv2.responses.GetVersionResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;

import java.util.ArrayList;

/**
 * Asks for the server's version; callers use it to check that the server answers before booking
 * or paying.
 */
public class GetVersionRequest extends Request {
    private static String TAG = "Soap-GetVersion";
    private IGetVersionResponseListener iResponseListener = null;

    public GetVersionRequest(IGetVersionResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    @Override
    public void sendRequest(final String ns, final String url) {
        startProgress();
        // A request cancelled before sending never starts the task, although startProgress has
        // already been called.
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // Late replies for a cancelled request are ignored, so neither finishProgress
                    // nor the listener is called from this path.
                    if (!isReqCancelled) {
                        finishProgress();
                        // Failures inside the listener callbacks are caught as well, so onError
                        // may follow a callback that threw.
                        try {
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            if (rWrapper.getStatus() != 0) {
                                iResponseListener.onErrorResponse(rWrapper.getErrorString());
                                if (GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            } else {
                                GetVersionResponse res = new GetVersionResponse(((SoapTypeWrapper) response).GetSoap());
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
                    // Does not check isReqCancelled, so a cancelled request can still end here.
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.GetVersion, RequestEnum.GetVersionReq, getArgumentList(), ns, url);
        }
    }

    private ArrayList<DataParam> getArgumentList() {
        // Always empty, so the request element is sent with no child elements.
        return new ArrayList<>();
    }

    public interface IGetVersionResponseListener {
        void onResponseReady(GetVersionResponse response);

        void onErrorResponse(String errorMessage);

        void onError();
    }
}
