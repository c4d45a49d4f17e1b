/*
 * Sends a message for the driver of one trip and tells an ISendDriverMsgResponseListener how it
 * went. Set the three fields, then call sendRequest. It starts Request's progress timer, builds
 * the argument list from the fields as they are at that moment, and runs the call through
 * HandleReqResTask. A reply with status 0 becomes a SendDriverMsgResponse; any other status passes
 * only its error text to the listener.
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
import com.solletor.dispatch.Soapv2.responses.SendDriverMsgResponse;

import java.util.ArrayList;

/**
 * Sends a text message to the driver of a trip.
 */
public class SendDriverMsgRequest extends Request {
    private static String TAG = "Soap-SendDriverMessage";
    private ISendDriverMsgResponseListener iResponseListener = null;
    /**
     * message is sent as given; nothing here checks its length or content.
     */
    private String systemID, taxi_ride_id, message;

    public SendDriverMsgRequest(ISendDriverMsgResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    public void setSysID(String v) { systemID = v; }
    public void setTaxiRideID(String v) { taxi_ride_id = v; }
    public void setMsg(String v) { message = v; }

    @Override
    public void sendRequest(final String ns, final String url) {
        startProgress();
        // Skips the send if cancelProgress ran earlier; in that case startProgress has already
        // declined to start a timer.
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // A reply that arrives after a cancel is discarded silently.
                    if (!isReqCancelled) {
                        // Reports 100 at most once per send: this call does nothing if the timeout
                        // tick already stopped the timer.
                        finishProgress();
                        try {
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            if (rWrapper.getStatus() != 0) {
                                // Only the text is passed, so the listener cannot tell different
                                // non-zero statuses apart.
                                iResponseListener.onErrorResponse(rWrapper.getErrorString());
                                if (GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            } else {
                                SendDriverMsgResponse res = new SendDriverMsgResponse(((SoapTypeWrapper) response).GetSoap());
                                iResponseListener.onResponseReady(res);
                            }
                        } catch (Exception e) {
                            // Covers a failed cast, a failed parse and an exception thrown by the
                            // listener alike.
                            iResponseListener.onError();
                            if (GlobalVar.logEnable)
                                Log.e(TAG, "Response Error: " + e.toString());
                        }
                    }
                }

                @Override
                public void onError() {
                    // Reaches the listener even after cancelProgress, because this path does not
                    // check isReqCancelled.
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.SendDriverMessage, RequestEnum.SendDriverMessageReq, getArgumentList(), ns, url);
        }
    }

    /**
     * Only the fields that were set are sent.
     */
    private ArrayList<DataParam> getArgumentList() {
        // A message set to "" is still sent as an empty param, while an unset message is left out,
        // so the server gets two different cases.
        ArrayList<DataParam> argList = new ArrayList<>();
        if (systemID != null)
            argList.add(new DataParam("systemID", systemID));
        if (taxi_ride_id != null)
            argList.add(new DataParam("taxi_ride_id", taxi_ride_id));
        if (message != null)
            argList.add(new DataParam("message", message));
        return argList;
    }

    /**
     * onErrorResponse carries the server's text; onError carries nothing.
     */
    public interface ISendDriverMsgResponseListener {
        void onResponseReady(SendDriverMsgResponse response);

        void onErrorResponse(String errorMessage);

        void onError();
    }
}
