package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

import java.util.ArrayList;

/**
 * The part every reply carries: status (0 is success), an error string and an error code, read
 * from the reply's status, errorString and errCode fields. A reply without a status cannot be
 * read, and its request reports onError.
 */
public class ResponseWrapper {
    private int status;
    private String errorString = "";
    private int errCode = 0;

    public ResponseWrapper() {
    }

    public ResponseWrapper(SoapObject soap) {
        // status is required. With an absent or empty status, parseInt("") throws and no response
        // is built.
        status = Integer.parseInt(getText(soap, "status"));
        errorString = getText(soap, "errorString");
        String code = getText(soap, "errCode");
        // errCode is optional and stays 0 when absent or empty.
        if (!code.equals(""))
            errCode = Integer.parseInt(code);
    }

    /**
     * The text of a field, "" when it is absent or empty ("anyType{}").
     */
    static String getText(SoapObject so, String name) {
        if (!so.hasProperty(name))
            return "";
        String s = so.getProperty(name).toString();
        // An empty element prints as "anyType{}", so it is mapped to "" like an absent one.
        return s.equalsIgnoreCase("anyType{}") ? "" : s;
    }

    /**
     * The list items of a reply: its child elements with this name.
     */
    static ArrayList<SoapObject> getItems(SoapObject so, String name) {
        ArrayList<SoapObject> items = new ArrayList<>();
        // Text children are Strings and fail the instanceof check, so only element children are
        // returned, in reply order.
        for (int i = 0; i < so.getPropertyCount(); i++)
            if (so.getProperty(i) instanceof SoapObject && ((SoapObject) so.getProperty(i)).getName().equals(name))
                items.add((SoapObject) so.getProperty(i));
        return items;
    }

    public int getStatus() {
        return status;
    }

    public String getErrorString() {
        return errorString;
    }

    public int getErrCode() {
        return errCode;
    }
}
