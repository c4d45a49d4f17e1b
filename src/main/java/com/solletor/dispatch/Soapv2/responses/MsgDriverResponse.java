/*
 * Driver-message response with no fields of its own; the SOAP constructor delegates all parsing to
 * ResponseWrapper.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

public class MsgDriverResponse  extends ResponseWrapper
{
    public MsgDriverResponse()
    {

    }

    public MsgDriverResponse(SoapObject soap)
    {
        super(soap);
    }
}
