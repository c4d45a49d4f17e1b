package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

/**
 * Reply to CancelJob, with only the base wrapper fields.
 */
public class CancelJobResponse extends ResponseWrapper {
    public CancelJobResponse() {
        super();
    }

    /**
     * Reads only the wrapper fields. A reply with no status makes the base constructor throw.
     */
    public CancelJobResponse(SoapObject soap) {
        super(soap);
    }
}
