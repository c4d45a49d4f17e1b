package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

/**
 * Reply to GetVersion, with only the base wrapper fields.
 */
public class GetVersionResponse extends ResponseWrapper {
    public GetVersionResponse() {
        super();
    }

    /**
     * Reads only the wrapper fields. A reply with no status makes the base constructor throw.
     */
    public GetVersionResponse(SoapObject soap) {
        super(soap);
    }
}
