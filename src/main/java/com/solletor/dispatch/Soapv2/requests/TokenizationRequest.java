/*
 * Sends card data or a card token to the server and reports back through an
 * ITokenizationResponseListener. The caller sets the fields needed for the chosen reqType and
 * calls sendRequest. sendRequest drives Request's progress timer and runs the call in a
 * HandleReqResTask with the fields as they are at that moment. A ResponseWrapper first reads the
 * status to pick the callback. Both the success and the refusal paths then build a
 * TokenizationResponse from the same reply.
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
import com.solletor.dispatch.Soapv2.responses.TokenizationResponse;

import java.util.ArrayList;

/**
 * Manages a card at the payment processor: reqType "2" adds it (the reply holds its token), "4"
 * changes the card that the token names and "3" deletes it. The expiry is sent as MMYY.
 */
public class TokenizationRequest extends Request {
    private static String TAG = "Soap-Tokenization";
    private ITokenizationResponseListener iResponseListener = null;
    /**
     * The card number, cvv and expiry stay in these plain String fields for as long as the object
     * lives. They are put into the argument list unchanged; no format check, such as on the
     * expiry, happens here.
     */
    private String deviceID, sequenceNum, reqType, token, cardNum, expiry, cvv, cardHolder, zip, email;

    public TokenizationRequest(ITokenizationResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    public void setDeviceID(String v) { deviceID = v; }
    public void setSequenceNum(String v) { sequenceNum = v; }
    public void setReqType(String v) { reqType = v; }
    public void setToken(String v) { token = v; }
    public void setCardNum(String v) { cardNum = v; }
    public void setExpiry(String v) { expiry = v; }
    public void setCVV(String v) { cvv = v; }
    public void setCardHolder(String v) { cardHolder = v; }
    public void setZip(String v) { zip = v; }
    public void setEmail(String v) { email = v; }

    @Override
    public void sendRequest(final String ns, final String url) {
        // Does nothing if the request is already cancelled, and the check below then skips the
        // send.
        startProgress();
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // After cancelProgress the reply is dropped with no listener call.
                    if (!isReqCancelled) {
                        // Progress reaches 100 before parsing, unless the timeout tick already
                        // reported it.
                        finishProgress();
                        try {
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            if (rWrapper.getStatus() != 0) {
                                // A refusal is parsed as a full TokenizationResponse, so the
                                // listener can read the same fields as on success. If that parse
                                // throws, onError is called instead.
                                iResponseListener.onErrorResponse(new TokenizationResponse(((SoapTypeWrapper) response).GetSoap()));
                                if (GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            } else {
                                TokenizationResponse res = new TokenizationResponse(((SoapTypeWrapper) response).GetSoap());
                                iResponseListener.onResponseReady(res);
                            }
                        } catch (Exception e) {
                            // Also reached if the listener's own callback throws.
                            iResponseListener.onError();
                            if (GlobalVar.logEnable)
                                Log.e(TAG, "Response Error: " + e.toString());
                        }
                    }
                }

                @Override
                public void onError() {
                    // This path has no cancelled check, so a cancelled request can still report
                    // onError.
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.Tokenization, RequestEnum.TokenizationRequest, getArgumentList(), ns, url);
        }
    }

    /**
     * Only the fields that were set are sent.
     */
    private ArrayList<DataParam> getArgumentList() {
        // With only deviceID, sequenceNum, reqType "3" and token set, exactly those four params
        // are sent in that order and no card fields go out.
        ArrayList<DataParam> argList = new ArrayList<>();
        if (deviceID != null)
            argList.add(new DataParam("deviceID", deviceID));
        if (sequenceNum != null)
            argList.add(new DataParam("sequenceNum", sequenceNum));
        if (reqType != null)
            argList.add(new DataParam("reqType", reqType));
        if (token != null)
            argList.add(new DataParam("token", token));
        if (cardNum != null)
            argList.add(new DataParam("cardNum", cardNum));
        if (expiry != null)
            argList.add(new DataParam("expiry", expiry));
        if (cvv != null)
            argList.add(new DataParam("cvv", cvv));
        if (cardHolder != null)
            argList.add(new DataParam("cardHolder", cardHolder));
        if (zip != null)
            argList.add(new DataParam("zip", zip));
        if (email != null)
            argList.add(new DataParam("email", email));
        return argList;
    }

    /**
     * Both onResponseReady and onErrorResponse get a TokenizationResponse; onError means the reply
     * could not be used.
     */
    public interface ITokenizationResponseListener {
        void onResponseReady(TokenizationResponse response);

        void onErrorResponse(TokenizationResponse response);

        void onError();
    }
}
