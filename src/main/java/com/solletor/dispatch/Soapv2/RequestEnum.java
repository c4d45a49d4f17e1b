/*
 * Names the request type for each call; a request pairs it with a MethodEnum value when executing,
 * such as SendDriverMessage with SendDriverMessageReq or IsAddressServiceable with
 * GPSServiceableRequest.
 */
package com.solletor.dispatch.Soapv2;

public enum RequestEnum {

    GetAttrListRequest,
    RegisterDeviceRequest,
    RecallJobsRequest,
    RecallJobDetailRequest,
    BookJobReq,
    CancelJobReq,
    GetMBParamRequest,
    KeyExchangeRequest,
    TokenizationRequest,
    TokenPaymentRequest,
    AccountPaymentRequest,
    AccountValidationRequestType,
    SendDriverMessageReq,
    GetVersionReq,
    VerifyDeviceRequest,
    GPSServiceableRequest
}
