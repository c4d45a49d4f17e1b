/*
 * Turns the reply into an array of AttributeItem, built from the four text fields of each matching
 * child element, after super(soap) has run.
 */
package com.solletor.dispatch.Soapv2.responses;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

import java.util.ArrayList;

/**
 * Reply to GetAttributeList: one AttributeItem element (attrSN, attrLN, attrWB, companyId) per
 * taxi attribute.
 */
public class AttrListResponse extends ResponseWrapper {
    /**
     * Starts as an empty array, so GetList never returns null, not even after the no-arg
     * constructor.
     */
    private AttributeItem[] list = new AttributeItem[0];

    public AttrListResponse() {
        super();
    }

    public AttrListResponse(SoapObject soap) {
        super(soap);
        ArrayList<AttributeItem> items = new ArrayList<>();
        for (SoapObject so : getItems(soap, "AttributeItem"))
            items.add(new AttributeItem(getText(so, "attrSN"), getText(so, "attrLN"), getText(so, "attrWB"),
                    getText(so, "companyId")));
        // toArray returns the empty array itself when there are no items; otherwise it allocates a
        // new one, so 3 items give a length-3 array.
        list = items.toArray(list);
    }

    /**
     * Returns the internal array itself, so changes the caller makes are seen by this object.
     */
    public AttributeItem[] GetList() {
        return list;
    }
}
