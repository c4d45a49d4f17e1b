/*
 * Sends the phone number and the code received by SMS to the server and reports the result to an
 * IVerifySMSResponseListener. sendRequest starts Request's progress timer, builds an argument list
 * of at most two params and runs the call in a HandleReqResTask. The reply's status picks the
 * callback. Status 0 builds a VerifySMSResponse; any other value hands over the ResponseWrapper
 * used for the check.
 */
package com.solletor.dispatch.Soapv2.requests;

import android.util.Log;

import com.solletor.dispatch.Soapv2.DataParam;
import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.HandleReqResTask;
import com.solletor.dispatch.Soapv2.MethodEnum;
import com.solletor.dispatch.Soapv2.RequestEnum;
import com.solletor.dispatch.Soapv2.SoapTypeWrapper;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;
import com.solletor.dispatch.Soapv2.responses.VerifySMSResponse;

import java.util.ArrayList;

/**
 * Confirms a registration with the code the server sent by SMS to the phone number.
 */
public class VerifySMSRequest extends Request {
    private static String TAG = "Soap-VerifyDevice";
    private IVerifySMSResponseListener iResponseListener = null;
    /**
     * verifyCode is sent as a string, so leading zeros such as in "0427" are kept.
     */
    private String phonenum, verifyCode;

    public VerifySMSRequest(IVerifySMSResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    public void setPhoneNum(String v) { phonenum = v; }
    public void setVerifyCode(String v) { verifyCode = v; }

    @Override
    public void sendRequest(final String ns, final String url) {
        // If cancelProgress already ran, no timer starts and the check below sends nothing.
        startProgress();
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // Replies that arrive after a cancel are ignored.
                    if (!isReqCancelled) {
                        // Reports 100 only if the timer was still running; after a timeout tick it
                        // does nothing.
                        finishProgress();
                        try {
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            if (rWrapper.getStatus() != 0) {
                                // The same wrapper that read the status is passed on, so the
                                // listener can read the error details.
                                iResponseListener.onErrorResponse(rWrapper);
                                if (GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            } else {
                                VerifySMSResponse res = new VerifySMSResponse(((SoapTypeWrapper) response).GetSoap());
                                iResponseListener.onResponseReady(res);
                            }
                        } catch (Exception e) {
                            // Covers a failed cast or parse, and an exception thrown by the
                            // listener.
                            iResponseListener.onError();
                            if (GlobalVar.logEnable)
                                Log.e(TAG, "Response Error: " + e.toString());
                        }
                    }
                }

                @Override
                public void onError() {
                    // Runs without checking isReqCancelled.
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.VerifyDevice, RequestEnum.VerifyDeviceRequest, getArgumentList(), ns, url);
        }
    }

    /**
     * Only the fields that were set are sent.
     */
    private ArrayList<DataParam> getArgumentList() {
        // If neither setter was called, the list is empty and the call is still sent.
        ArrayList<DataParam> argList = new ArrayList<>();
        if (phonenum != null)
            argList.add(new DataParam("phonenum", phonenum));
        if (verifyCode != null)
            argList.add(new DataParam("verifyCode", verifyCode));
        return argList;
    }

    /**
     * onErrorResponse gets the status wrapper; onError has no details.
     */
    public interface IVerifySMSResponseListener {
        void onResponseReady(VerifySMSResponse response);

        void onErrorResponse(ResponseWrapper response);

        void onError();
    }
}
