/*
 * Account-validation response with no fields of its own; the SOAP constructor hands all parsing to
 * ResponseWrapper.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

public class AccountValidationResponse extends ResponseWrapper
{
    private static String TAG = "Soap-AccValidationRes";

    public AccountValidationResponse() {}

    public AccountValidationResponse(SoapObject soap)
    {
        super(soap);
    }

}
