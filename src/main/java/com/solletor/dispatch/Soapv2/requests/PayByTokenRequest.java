/*
 * Builds the arguments for a stored-card payment, sends them through HandleReqResTask and gives
 * the parsed reply to an IPayByTokenResponseListener. Callers fill the fields with the setters and
 * then call sendRequest. getArgumentList reads the fields at that moment, so a setter called
 * afterwards does not change a call already sent. The reply is read first as a ResponseWrapper to
 * test its status. It is then read again as a PayByTokenResponse for both the success and the
 * refusal callbacks, so the listener gets the full reply either way.
 */
package com.solletor.dispatch.Soapv2.requests;

import android.util.Log;

import com.solletor.dispatch.Soapv2.DataParam;
import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.HandleReqResTask;
import com.solletor.dispatch.Soapv2.MethodEnum;
import com.solletor.dispatch.Soapv2.RequestEnum;
import com.solletor.dispatch.Soapv2.SoapTypeWrapper;
import com.solletor.dispatch.Soapv2.responses.PayByTokenResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;

import java.util.ArrayList;

/**
 * Pays a trip with a stored card (its token). Amounts use a dot as decimal separator.
 */
public class PayByTokenRequest extends Request {
    private static String TAG = "Soap-TokenPayment";
    /**
     * Must be non-null: every callback below calls it without a check.
     */
    private IPayByTokenResponseListener iResponseListener = null;
    /**
     * Each value goes to the server exactly as set, with no parsing or checking here, so the
     * format of amount and tip is up to the caller.
     */
    private String taxi_company_id, deviceID, sequenceNum, reqType, token, amount, taxi_ride_id, cardNum,
            cardBrand, tip;

    public PayByTokenRequest(IPayByTokenResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    public void setTaxiCompanyID(String v) { taxi_company_id = v; }
    public void setDeviceID(String v) { deviceID = v; }
    public void setSeqenceNum(String v) { sequenceNum = v; }
    public void setReqType(String v) { reqType = v; }
    public void setToken(String v) { token = v; }
    public void setAmount(String v) { amount = v; }
    public void setJobID(String v) { taxi_ride_id = v; }
    public void setCardNum(String v) { cardNum = v; }
    public void setCardBrand(String v) { cardBrand = v; }
    public void setTip(String v) { tip = v; }

    @Override
    public void sendRequest(final String ns, final String url) {
        // Runs before the cancel check. If cancelProgress has already run, startProgress does
        // nothing, no task is created and no callback fires.
        startProgress();
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // A reply that arrives after cancelProgress is dropped without any listener
                    // call; the cancel has already stopped the timer.
                    if (!isReqCancelled) {
                        // Stops the timer and reports 100 before parsing, so progress completes
                        // even when parsing throws. If the timeout tick already reported 100,
                        // stopTimer returns false and 100 is not reported a second time.
                        finishProgress();
                        try {
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            // 0 is the only success value; any other status is a refusal by the
                            // server.
                            if (rWrapper.getStatus() != 0) {
                                iResponseListener.onErrorResponse(new PayByTokenResponse(((SoapTypeWrapper) response).GetSoap()));
                                if (GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            } else {
                                PayByTokenResponse res = new PayByTokenResponse(((SoapTypeWrapper) response).GetSoap());
                                iResponseListener.onResponseReady(res);
                            }
                        } catch (Exception e) {
                            // Reached by any exception in the try block: a failed cast, a failed
                            // parse, or an exception thrown from the listener's own callback.
                            iResponseListener.onError();
                            if (GlobalVar.logEnable)
                                Log.e(TAG, "Response Error: " + e.toString());
                        }
                    }
                }

                @Override
                public void onError() {
                    // Failure path of the task. Unlike onResponseReady it does not check
                    // isReqCancelled, so onError can still reach the listener after
                    // cancelProgress.
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.TokenPayment, RequestEnum.TokenPaymentRequest, getArgumentList(), ns, url);
        }
    }

    /**
     * Only the fields that were set are sent.
     */
    private ArrayList<DataParam> getArgumentList() {
        // Params go out in the order of the checks below, and only the last value of a setter
        // counts. A null field is skipped, but an empty string is still sent. With only token and
        // amount set, the list holds exactly those two, token first.
        ArrayList<DataParam> argList = new ArrayList<>();
        if (taxi_company_id != null)
            argList.add(new DataParam("taxi_company_id", taxi_company_id));
        if (deviceID != null)
            argList.add(new DataParam("deviceID", deviceID));
        if (sequenceNum != null)
            argList.add(new DataParam("sequenceNum", sequenceNum));
        if (reqType != null)
            argList.add(new DataParam("reqType", reqType));
        if (token != null)
            argList.add(new DataParam("token", token));
        if (amount != null)
            argList.add(new DataParam("amount", amount));
        if (taxi_ride_id != null)
            argList.add(new DataParam("taxi_ride_id", taxi_ride_id));
        if (cardNum != null)
            argList.add(new DataParam("cardNum", cardNum));
        if (cardBrand != null)
            argList.add(new DataParam("cardBrand", cardBrand));
        if (tip != null)
            argList.add(new DataParam("tip", tip));
        return argList;
    }

    /**
     * A refusal comes as a full PayByTokenResponse; onError carries no details at all.
     */
    public interface IPayByTokenResponseListener {
        void onResponseReady(PayByTokenResponse response);

        void onErrorResponse(PayByTokenResponse response);

        void onError();
    }
}
