/*
 * Reads the GetMBParameter reply into one MGParam. The base constructor first takes the status and
 * error fields. Then six whole-number fields go through Integer.parseInt and nine flags go through
 * flag(), each found by the field name its constant holds. GetParams hands out that one MGParam,
 * which the no-argument constructor leaves at 0 and false.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

/**
 * Reply to GetMBParameter. Each constant is the name of a reply field and the preference key
 * MBConfig keeps its value under. Whole numbers come as decimal text; a flag is true when it
 * reads "true", "1" or "Y".
 */
public class GetMBParamResponse extends ResponseWrapper {
    public static final String BASE_RATE = "baseRate";
    public static final String RATE_PER_DIST = "ratePerDist";
    public static final String CC_PAYMENT = "ccPaymentEnabled";
    public static final String DROP_OFF_MANDATORY = "dropOffMandatory";
    public static final String MULTI_BOOK_ALLOWED = "multiBookAllowed";
    public static final String SAME_LOG_BOOK_ALLOWED = "sameLocBookAllowed";
    public static final String SND_MSG_DRV = "msgToDriver";
    public static final String MULTI_PAY_ALLOW = "multiPayAllowed";
    public static final String MANDATORY_CC = "mandatoryCC";
    public static final String USE_ACCT_PW = "useAccPW";
    public static final String PAYMENT_TMOUT = "paymentTimeOut";
    public static final String TIP_BUTTON1 = "tip1Btn";
    public static final String ASAP_ONLY = "asapOnly";
    public static final String GEOFENCE = "geofence";
    public static final String PASSENGER_PAYMENT = "passengerInitPay";

    /**
     * Final and built here, so GetParams returns the same object on every call and it is never
     * null.
     */
    private final MGParam params = new MGParam();

    public GetMBParamResponse() {
        super();
    }

    public GetMBParamResponse(SoapObject soap) {
        super(soap);
        // getText gives "" for an absent or "anyType{}" field, and Integer.parseInt throws
        // NumberFormatException on "" or on text such as "2.5". So each of these six fields must
        // hold a decimal whole number for the reply to be read.
        params.baseRate = Integer.parseInt(getText(soap, BASE_RATE));
        params.ratePerDistance = Integer.parseInt(getText(soap, RATE_PER_DIST));
        params.useAccPW = Integer.parseInt(getText(soap, USE_ACCT_PW));
        params.paymentTimeOut = Integer.parseInt(getText(soap, PAYMENT_TMOUT));
        params.tip1Btn = Integer.parseInt(getText(soap, TIP_BUTTON1));
        params.mandatoryCC = Integer.parseInt(getText(soap, MANDATORY_CC));
        params.ccPaymentEnabled = flag(soap, CC_PAYMENT);
        params.dropOffMand = flag(soap, DROP_OFF_MANDATORY);
        params.msgToDriver = flag(soap, SND_MSG_DRV);
        params.multiBookAllowed = flag(soap, MULTI_BOOK_ALLOWED);
        params.sameLocBookAllowed = flag(soap, SAME_LOG_BOOK_ALLOWED);
        params.multiPayAllowed = flag(soap, MULTI_PAY_ALLOW);
        params.asapOnly = flag(soap, ASAP_ONLY);
        params.geofence = flag(soap, GEOFENCE);
        params.passengerInitPay = flag(soap, PASSENGER_PAYMENT);
    }

    /**
     * "TRUE" and "y" give true through the case-insensitive tests, while "1" must match exactly.
     * Anything else, including "yes", "0" or an absent field (""), gives false.
     */
    private static boolean flag(SoapObject soap, String name) {
        String s = getText(soap, name);
        return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("Y");
    }

    public MGParam GetParams() {
        return params;
    }
}
