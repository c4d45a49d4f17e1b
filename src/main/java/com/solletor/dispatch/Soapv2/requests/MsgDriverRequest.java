/*
 * Sends a message-to-driver SOAP call and routes its outcome to a listener. Callers fill the
 * fields through the setters, then call sendRequest, which starts the inherited progress and,
 * unless the request is cancelled, runs HandleReqResTask with the method and request enums, the
 * argument list, the namespace and the URL. The callback finishes progress and reads the response
 * status. A non-zero status goes to onErrorResponse as an error string, a zero status goes to
 * onResponseReady as a parsed MsgDriverResponse, and any exception goes to onError. The setters
 * must run before sendRequest, because the arguments are built at that call.
 */
package com.solletor.dispatch.Soapv2.requests;

import android.util.Log;

import com.solletor.dispatch.Soapv2.DataParam;
import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.HandleReqResTask;
import com.solletor.dispatch.Soapv2.MethodEnum;
import com.solletor.dispatch.Soapv2.RequestEnum;
import com.solletor.dispatch.Soapv2.SoapTypeWrapper;
import com.solletor.dispatch.Soapv2.responses.MsgDriverResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;

import java.util.ArrayList;

public class MsgDriverRequest extends Request{
    private static String TAG = "Soap-MsgToDriver";
    private IMsgDriverResponseListener iResponseListener = null;
    /**
     * All fields start as null and are sent as plain strings under the parameter names used in
     * getArgumentList.
     */
    private String systemID,systemPassword,sessionID,message,deliveryTime,
            priority,dTypeID,destination;

    public MsgDriverRequest(IMsgDriverResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    public void setSysID(String sysID){systemID=sysID;}
    public void setSysPassword(String sysPW){systemPassword=sysPW;}
    public void setSessionID(String sID){sessionID=sID;}
    public void setMsg(String msg){message=msg;}
    public void setDeliveryTime(String dTime){deliveryTime=dTime;}
    public void setPriority(String p){priority=p;}
    public void setDestinationTypeID(String dID){dTypeID = dID;}
    /**
     * The token is stored as destination and sent as the "destination" parameter.
     */
    public void setToken(String t){destination=t;}

    public void sendRequest(final String ns, final String url) {
        startProgress();
        // If the request was cancelled before this point, progress has been started but no task
        // runs.
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // A response that arrives after cancellation is dropped without calling
                    // finishProgress or the listener.
                    if (!isReqCancelled){
                        finishProgress();
                        try {
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            // A non-zero status means the server reported an error, so the body is
                            // not parsed as a MsgDriverResponse.
                            if(rWrapper.getStatus() != 0){
                                iResponseListener.onErrorResponse(rWrapper.getErrorString());
                                if(GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            }else{
                                MsgDriverResponse atRes= new MsgDriverResponse(((SoapTypeWrapper)response).GetSoap());
                                iResponseListener.onResponseReady(atRes);
                            }
                        } catch (Exception e) {
                            // A failed cast or parse lands here and is reported as a generic error
                            // with no details.
                            iResponseListener.onError();
                            if (GlobalVar.logEnable)
                                Log.e(TAG, "Response Error: " + e.toString());
                        }
                    }
                }

                @Override
                public void onError() {
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.SendDriverMessage, RequestEnum.SendDriverMessageReq, getArgumentList(), ns, url);
        }
    }

    private ArrayList<DataParam> getArgumentList() {
        ArrayList<DataParam> argList = new ArrayList<>();
        // Every entry is gated on systemID. When it is set, all eight pairs are added in this
        // fixed order, including any with null values. When it is null, the list is empty.
        if (systemID!=null)
            argList.add(new DataParam("systemID", systemID));
        if (systemID!=null)
            argList.add(new DataParam("systemPassword", systemPassword));
        if (systemID!=null)
            argList.add(new DataParam("sessionID", sessionID));
        if (systemID!=null)
            argList.add(new DataParam("message", message));
        if (systemID!=null)
            argList.add(new DataParam("deliveryTime", deliveryTime));
        if (systemID!=null)
            argList.add(new DataParam("priority", priority));
        if (systemID!=null)
            argList.add(new DataParam("destinationTypeID",dTypeID));
        if (systemID!=null)
            argList.add(new DataParam("destination", destination));
        return argList;
    }


    public interface IMsgDriverResponseListener {
        void onResponseReady(MsgDriverResponse response);

        /**
         * Receives the wrapper's error string, not the ResponseWrapper itself.
         */
        void onErrorResponse(String errorMessage);

        void onError();
    }
}
