package com.solletor.dispatch.Soapv2;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

/**
 * Carries a parsed soap reply from HandleReqResTask to the request that sent it.
 */
public class SoapTypeWrapper {
    private final SoapObject soap;

    public SoapTypeWrapper(SoapObject soap) {
        this.soap = soap;
    }

    /**
     * The first element in the reply's Body; its children are the reply's fields.
     */
    public SoapObject GetSoap() {
        return soap;
    }
}
