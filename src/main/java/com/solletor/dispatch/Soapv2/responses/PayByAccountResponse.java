/*
 * Pay-by-account response that adds no fields; the SOAP constructor leaves all reading of the SOAP
 * object to ResponseWrapper.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

public class PayByAccountResponse extends ResponseWrapper
{
    private static String TAG = "Soap-PayByAccountRes";

    public PayByAccountResponse() {}

    public PayByAccountResponse(SoapObject soap)
    {
        super(soap);
    }
}
