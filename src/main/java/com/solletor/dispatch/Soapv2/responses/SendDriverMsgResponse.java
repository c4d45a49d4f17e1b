/*
 * Adds no fields or parsing of its own; both constructors simply delegate to ResponseWrapper.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

public class SendDriverMsgResponse extends ResponseWrapper {
	public SendDriverMsgResponse() {
		super();
	}

	public SendDriverMsgResponse(SoapObject soap) {
		super(soap);
	}
}
