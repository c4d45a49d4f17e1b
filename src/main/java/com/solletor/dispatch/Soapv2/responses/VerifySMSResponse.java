/*
 * Adds no fields or parsing of its own; both constructors simply delegate to ResponseWrapper.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

public class VerifySMSResponse extends ResponseWrapper {
	public VerifySMSResponse() {
		super();
	}

	public VerifySMSResponse(SoapObject soap) {
		super(soap);
	}
}
