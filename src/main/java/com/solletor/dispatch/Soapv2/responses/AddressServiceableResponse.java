/*
 * Address-serviceable response that adds nothing; its SOAP constructor passes the object straight
 * to ResponseWrapper.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

public class AddressServiceableResponse extends ResponseWrapper
{
    public AddressServiceableResponse() {}

    public AddressServiceableResponse(SoapObject soap)
    {
        super(soap);
    }
}
