/*
 * Adds no fields or parsing of its own; both constructors only delegate to ResponseWrapper.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

public class RegDevResponse extends ResponseWrapper {
	public RegDevResponse() {
		super();
	}

	public RegDevResponse(SoapObject soap) {
		super(soap);
	}
}
