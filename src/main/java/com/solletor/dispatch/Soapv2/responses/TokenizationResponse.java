/*
 * Reads a Tokenization reply after the base fields: responseCode becomes an int, 0 when the field
 * is absent, and the three texts are kept as getText gives them.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

/**
 * Reply to Tokenization: the card processor's responseCode and responseMsg, and the card's token
 * and brand ("" when not sent).
 */
public class TokenizationResponse extends ResponseWrapper {
    private int responseCode;
    private String responseMsg = "", token = "", cardBrand = "";

    public TokenizationResponse() {
        super();
    }

    public TokenizationResponse(SoapObject soap) {
        super(soap);
        String code = getText(soap, "responseCode");
        // Unlike the base status, an absent code does not throw; text that is not a whole number,
        // such as "05a", still makes parseInt throw.
        responseCode = code.equals("") ? 0 : Integer.parseInt(code);
        responseMsg = getText(soap, "responseMsg");
        token = getText(soap, "token");
        cardBrand = getText(soap, "cardBrand");
    }

    public int GetResponseCode() {
        return responseCode;
    }

    public String GetResponseMsg() {
        return responseMsg;
    }

    public String GetToken() {
        return token;
    }

    public String GetCardBrand() {
        return cardBrand;
    }
}
