/*
 * Holds one name/value pair that a request sends as a SOAP parameter.
 */
package com.solletor.dispatch.Soapv2;

public class DataParam {

    public String name,value;
    public DataParam(String Name, String Val) {
        name=Name;
        value=Val;
    }

}
