package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

/**
 * Reply to Tokenization: the card processor's responseCode and responseMsg.
 */
public class TokenizationResponse extends ResponseWrapper {
    private int responseCode;
    private String responseMsg = "";

    public TokenizationResponse() {
        super();
    }

    public TokenizationResponse(SoapObject soap) {
        super(soap);
        String code = getText(soap, "responseCode");
        responseCode = code.equals("") ? 0 : Integer.parseInt(code);
        responseMsg = getText(soap, "responseMsg");
    }

    public int GetResponseCode() {
        return responseCode;
    }

    public String GetResponseMsg() {
        return responseMsg;
    }
}
