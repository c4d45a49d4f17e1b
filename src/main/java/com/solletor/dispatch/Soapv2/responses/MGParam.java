/*
 * Holds the settings as package-private fields that only code in this package, such as
 * GetMBParamResponse, assigns; everything outside reads them through the getters alone. A new
 * MGParam has every number at 0 and every flag false until a reply fills it.
 */
package com.solletor.dispatch.Soapv2.responses;

/**
 * The server's booking and payment settings, as GetMBParamResponse reads them. Rates are in
 * cents (ratePerDistance per km).
 */
public class MGParam {
    /**
     * Kept as the whole numbers the reply carried; only the two rates have a stated unit, so
     * ratePerDistance 150 means 150 cents, 1.50, per km.
     */
    int baseRate, ratePerDistance, useAccPW, paymentTimeOut, tip1Btn, mandatoryCC;
    boolean ccPaymentEnabled, dropOffMand, msgToDriver, multiBookAllowed, sameLocBookAllowed,
            multiPayAllowed, asapOnly, geofence, passengerInitPay;

    public int getBaseRate() {
        return baseRate;
    }

    public int getRatePerDistance() {
        return ratePerDistance;
    }

    public int getUseAccPW() {
        return useAccPW;
    }

    public boolean getCCPaymentEnabled() {
        return ccPaymentEnabled;
    }

    public boolean getDropOffMand() {
        return dropOffMand;
    }

    public boolean getMsgToDriver() {
        return msgToDriver;
    }

    public boolean getMultiBookAllowed() {
        return multiBookAllowed;
    }

    public boolean getSameLocBookAllowed() {
        return sameLocBookAllowed;
    }

    public int getPaymentTimeOut() {
        return paymentTimeOut;
    }

    public int getTip1Btn() {
        return tip1Btn;
    }

    public boolean getMultiPayAllowed() {
        return multiPayAllowed;
    }

    public int getMandatoryCC() {
        return mandatoryCC;
    }

    public boolean isAsap_only() {
        return asapOnly;
    }

    public boolean isGeofence() {
        return geofence;
    }

    public boolean isPassengerInitPay() {
        return passengerInitPay;
    }
}
