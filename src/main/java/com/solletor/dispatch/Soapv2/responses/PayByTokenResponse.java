/*
 * Reads a TokenPayment reply after the base fields, turning each field's text into a String, a
 * boolean or an int. A reply built with no SoapObject keeps "", false and 0.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

/**
 * Reply to TokenPayment: authorizationCode, emailSent and email when approved; the card
 * processor's responseCode and the server's errorCode ("" when none) when declined.
 */
public class PayByTokenResponse extends ResponseWrapper {
    private String authorizationCode = "", email = "", errorCode = "";
    private boolean emailSent;
    private int responseCode;

    public PayByTokenResponse() {
        super();
    }

    public PayByTokenResponse(SoapObject soap) {
        super(soap);
        authorizationCode = getText(soap, "authorizationCode");
        // Only "true" in any case counts here; "1" or "Y" give false, unlike the flags of
        // GetMBParamResponse.
        emailSent = getText(soap, "emailSent").equalsIgnoreCase("true");
        email = getText(soap, "email");
        String code = getText(soap, "responseCode");
        // An absent responseCode reads as 0, while text that is not a whole number still makes
        // parseInt throw.
        responseCode = code.equals("") ? 0 : Integer.parseInt(code);
        errorCode = getText(soap, "errorCode");
    }

    public String GetAuthorizationCode() {
        return authorizationCode;
    }

    public boolean GetEmailSent() {
        return emailSent;
    }

    public String GetEmail() {
        return email;
    }

    public int GetResponseCode() {
        return responseCode;
    }

    public String GetErrorCode() {
        return errorCode;
    }
}
