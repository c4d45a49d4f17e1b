/*
 * Names the SOAP operations; each request passes one, with a matching RequestEnum value, to
 * HandleReqResTask.
 */
package com.solletor.dispatch.Soapv2;

public enum MethodEnum {

    RegisterDevice, GetAttributeList, RecallJobs, RecallJobDetail, BookJob, CancelJob, GetVersion, GetMBParameter,
    KeyExchange, Tokenization, TokenPayment, AccountPayment, ValidateAccount, SendDriverMessage, VerifyDevice,IsAddressServiceable
}
