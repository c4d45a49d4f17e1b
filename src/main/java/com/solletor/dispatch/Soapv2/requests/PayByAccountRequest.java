/*
 * Pays a trip from a customer account by sending AccountPayment with up to six optional string
 * fields through HandleReqResTask. The outcome arrives on the UI thread. Status 0 gives
 * onResponseReady a PayByAccountResponse. Any other status gives onErrorResponse a
 * PayByAccountResponse built from the same reply, so the caller can read the refusal. A failed
 * call, or an exception while reading the reply, gives onError.
 */
package com.solletor.dispatch.Soapv2.requests;

import android.util.Log;

import com.solletor.dispatch.Soapv2.DataParam;
import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.HandleReqResTask;
import com.solletor.dispatch.Soapv2.MethodEnum;
import com.solletor.dispatch.Soapv2.RequestEnum;
import com.solletor.dispatch.Soapv2.SoapTypeWrapper;
import com.solletor.dispatch.Soapv2.responses.PayByAccountResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;

import java.util.ArrayList;

/**
 * Pays a trip on a customer account. Amounts use a dot as decimal separator.
 */
public class PayByAccountRequest extends Request {
    private static String TAG = "Soap-AccountPayment";
    private IPayByAccountResponseListener iResponseListener = null;
    /**
     * Each field stays null, and is left out of the request, until its setter is called. Amounts
     * are sent as the exact text given; for example, setTotalAmount("25.50") and setTip("3.00")
     * produce totalAmount 25.50 and tip 3.00.
     */
    private String taxi_company_id, deviceID, totalAmount, taxi_ride_id, accountCode, tip;

    public PayByAccountRequest(IPayByAccountResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    public void setTaxiCompanyID(String v) { taxi_company_id = v; }
    public void setDeviceID(String v) { deviceID = v; }
    public void setTotalAmount(String v) { totalAmount = v; }
    public void setTRID(String v) { taxi_ride_id = v; }
    public void setAccountCode(String v) { accountCode = v; }
    public void setTip(String v) { tip = v; }

    @Override
    public void sendRequest(final String ns, final String url) {
        startProgress();
        // A request that is already cancelled stops here without creating a task, after
        // startProgress has run.
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // A reply that arrives after cancellation is discarded, without finishProgress
                    // or any callback.
                    if (!isReqCancelled) {
                        finishProgress();
                        try {
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            // Any non-zero status takes this branch. The status text is logged
                            // only when GlobalVar.logEnable is set.
                            if (rWrapper.getStatus() != 0) {
                                iResponseListener.onErrorResponse(new PayByAccountResponse(((SoapTypeWrapper) response).GetSoap()));
                                if (GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            } else {
                                PayByAccountResponse res = new PayByAccountResponse(((SoapTypeWrapper) response).GetSoap());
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
                    // Runs for transport failures, a non-200 HTTP status, soap faults and
                    // unparsable replies, whether or not the request was cancelled.
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.AccountPayment, RequestEnum.AccountPaymentRequest, getArgumentList(), ns, url);
        }
    }

    /**
     * Only the fields that were set are sent.
     */
    private ArrayList<DataParam> getArgumentList() {
        // Read when execute is called on the UI thread, so later setter calls do not affect this
        // payment. Elements follow the order of these checks, with taxi_company_id first and tip
        // last.
        ArrayList<DataParam> argList = new ArrayList<>();
        if (taxi_company_id != null)
            argList.add(new DataParam("taxi_company_id", taxi_company_id));
        if (deviceID != null)
            argList.add(new DataParam("deviceID", deviceID));
        if (totalAmount != null)
            argList.add(new DataParam("totalAmount", totalAmount));
        if (taxi_ride_id != null)
            argList.add(new DataParam("taxi_ride_id", taxi_ride_id));
        if (accountCode != null)
            argList.add(new DataParam("accountCode", accountCode));
        if (tip != null)
            argList.add(new DataParam("tip", tip));
        return argList;
    }

    public interface IPayByAccountResponseListener {
        void onResponseReady(PayByAccountResponse response);

        void onErrorResponse(PayByAccountResponse response);

        void onError();
    }
}
