/*
 * Sends this device's registration details to the server and reports the outcome to an
 * IRegDevResponseListener. sendRequest starts Request's progress timer, captures the fields that
 * are set as DataParams and runs the call in a HandleReqResTask. The reply is read first as a
 * ResponseWrapper for its status. Only when that status is 0 is it read again as a RegDevResponse.
 * A refusal hands the listener the ResponseWrapper itself, so it can read both the status and the
 * error text.
 */
package com.solletor.dispatch.Soapv2.requests;

import android.util.Log;

import com.solletor.dispatch.Soapv2.DataParam;
import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.HandleReqResTask;
import com.solletor.dispatch.Soapv2.MethodEnum;
import com.solletor.dispatch.Soapv2.RequestEnum;
import com.solletor.dispatch.Soapv2.SoapTypeWrapper;
import com.solletor.dispatch.Soapv2.responses.RegDevResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;

import java.util.ArrayList;

/**
 * Registers (logs in) this device with its user's phone and name. With smsverify "Y" the server
 * sends a code by SMS that VerifySMSRequest confirms.
 */
public class RegDevRequest extends Request {
    private static String TAG = "Soap-RegisterDevice";
    private IRegDevResponseListener iResponseListener = null;
    /**
     * Every field is sent as a string exactly as set; smsverify is passed on unchanged, and
     * nothing in this class acts on its value.
     */
    private String token, phonenum, name, locale, version, protocol, hardwareID, type, smsverify;

    public RegDevRequest(IRegDevResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    public void setToken(String v) { token = v; }
    public void setPhoneNum(String v) { phonenum = v; }
    public void setName(String v) { name = v; }
    public void setLocale(String v) { locale = v; }
    public void setVersion(String v) { version = v; }
    public void setProtocol(String v) { protocol = v; }
    public void setHardwareID(String v) { hardwareID = v; }
    public void settype(String v) { type = v; }
    public void setSmsverify(String v) { smsverify = v; }

    @Override
    public void sendRequest(final String ns, final String url) {
        // A request cancelled before this call starts no timer, and the check below then skips the
        // send.
        startProgress();
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // Once cancelled, the reply is ignored and the listener hears nothing.
                    if (!isReqCancelled) {
                        // Stops the timer and reports 100 before parsing. If the timeout tick
                        // already reported 100, this does nothing.
                        finishProgress();
                        try {
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            if (rWrapper.getStatus() != 0) {
                                // Passes on the wrapper already parsed for the status check, so
                                // this path parses only once.
                                iResponseListener.onErrorResponse(rWrapper);
                                if (GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            } else {
                                RegDevResponse res = new RegDevResponse(((SoapTypeWrapper) response).GetSoap());
                                iResponseListener.onResponseReady(res);
                            }
                        } catch (Exception e) {
                            // Also reached when the listener's onResponseReady throws, so one
                            // reply can lead to both onResponseReady and onError.
                            iResponseListener.onError();
                            if (GlobalVar.logEnable)
                                Log.e(TAG, "Response Error: " + e.toString());
                        }
                    }
                }

                @Override
                public void onError() {
                    // Runs without the cancelled check that the response path has.
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.RegisterDevice, RequestEnum.RegisterDeviceRequest, getArgumentList(), ns, url);
        }
    }

    /**
     * Only the fields that were set are sent.
     */
    private ArrayList<DataParam> getArgumentList() {
        // For a login with only phonenum, name and smsverify "Y" set, three params are sent in
        // that order, and the unset fields are absent rather than empty.
        ArrayList<DataParam> argList = new ArrayList<>();
        if (token != null)
            argList.add(new DataParam("token", token));
        if (phonenum != null)
            argList.add(new DataParam("phonenum", phonenum));
        if (name != null)
            argList.add(new DataParam("name", name));
        if (locale != null)
            argList.add(new DataParam("locale", locale));
        if (version != null)
            argList.add(new DataParam("version", version));
        if (protocol != null)
            argList.add(new DataParam("protocol", protocol));
        if (hardwareID != null)
            argList.add(new DataParam("hardwareID", hardwareID));
        if (type != null)
            argList.add(new DataParam("type", type));
        if (smsverify != null)
            argList.add(new DataParam("smsverify", smsverify));
        return argList;
    }

    /**
     * onErrorResponse gets the wrapper that holds the status; onError means no reply could be
     * used.
     */
    public interface IRegDevResponseListener {
        void onResponseReady(RegDevResponse response);

        void onErrorResponse(ResponseWrapper response);

        void onError();
    }
}
