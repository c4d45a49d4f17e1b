/*
 * Collects up to three optional fields through setters, then sendRequest turns the ones that are
 * set into parameters and runs one HandleReqResTask for ValidateAccount. The reply comes back on
 * the UI thread and is sorted by the status in ResponseWrapper. Status 0 goes to onResponseReady.
 * Any other status goes to onErrorResponse. A failed call, or an exception while reading the
 * reply, goes to onError. Both reply paths give the listener an AccountValidationResponse built
 * from the same SoapObject, so a rejected account can still be inspected.
 */
package com.solletor.dispatch.Soapv2.requests;

import android.util.Log;

import com.solletor.dispatch.Soapv2.DataParam;
import com.solletor.dispatch.Soapv2.GlobalVar;
import com.solletor.dispatch.Soapv2.HandleReqResTask;
import com.solletor.dispatch.Soapv2.MethodEnum;
import com.solletor.dispatch.Soapv2.RequestEnum;
import com.solletor.dispatch.Soapv2.SoapTypeWrapper;
import com.solletor.dispatch.Soapv2.responses.AccountValidationResponse;
import com.solletor.dispatch.Soapv2.responses.ResponseWrapper;

import java.util.ArrayList;

/**
 * Checks a customer account number, and its password where the account has one.
 */
public class AccountValidationRequest extends Request {
    private static String TAG = "Soap-ValidateAccount";
    private IAccountValidationResponseListener iResponseListener = null;
    /**
     * A null field is left out of the request entirely, and passing null to a setter removes it
     * again.
     */
    private String taxi_company_id, accountCode, password;

    public AccountValidationRequest(IAccountValidationResponseListener resListener, IRequestTimerListener timeListener) {
        super(timeListener);
        iResponseListener = resListener;
    }

    public void setTaxiCompanyID(String v) { taxi_company_id = v; }
    public void setAccountCode(String v) { accountCode = v; }
    public void setPassword(String v) { password = v; }

    @Override
    public void sendRequest(final String ns, final String url) {
        startProgress();
        // The cancel flag is read after startProgress, so a request that is already cancelled
        // starts progress but never opens a connection.
        if (!isReqCancelled) {
            new HandleReqResTask(new HandleReqResTask.ICustomResponseListener() {
                @Override
                public void onResponseReady(Object response) {
                    // A reply that arrives after cancellation is dropped without calling
                    // finishProgress or the listener.
                    if (!isReqCancelled) {
                        finishProgress();
                        try {
                            ResponseWrapper rWrapper = new ResponseWrapper(((SoapTypeWrapper) response).GetSoap());
                            // Zero means accepted. For example, status 1 takes this branch, and
                            // the listener still gets the full AccountValidationResponse rather
                            // than only the message.
                            if (rWrapper.getStatus() != 0) {
                                iResponseListener.onErrorResponse(new AccountValidationResponse(((SoapTypeWrapper) response).GetSoap()));
                                if (GlobalVar.logEnable)
                                    Log.v(TAG, "Response Status: " + rWrapper.getErrorString());
                            } else {
                                AccountValidationResponse res = new AccountValidationResponse(((SoapTypeWrapper) response).GetSoap());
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
                    // This failure path does not read isReqCancelled, so it reports even for a
                    // cancelled request.
                    finishProgress();
                    iResponseListener.onError();
                }
            }).execute(MethodEnum.ValidateAccount, RequestEnum.AccountValidationRequestType, getArgumentList(), ns, url);
        }
    }

    /**
     * Only the fields that were set are sent.
     */
    private ArrayList<DataParam> getArgumentList() {
        // The list is built when execute is called on the UI thread, so setters called after
        // sendRequest do not change what is sent. The order of these checks is the order of the
        // elements in the request. With only accountCode "A1" and password "" set, the body holds
        // accountCode followed by an empty password element, because an empty string is not null.
        ArrayList<DataParam> argList = new ArrayList<>();
        if (taxi_company_id != null)
            argList.add(new DataParam("taxi_company_id", taxi_company_id));
        if (accountCode != null)
            argList.add(new DataParam("accountCode", accountCode));
        if (password != null)
            argList.add(new DataParam("password", password));
        return argList;
    }

    public interface IAccountValidationResponseListener {
        void onResponseReady(AccountValidationResponse response);

        void onErrorResponse(AccountValidationResponse response);

        void onError();
    }
}
