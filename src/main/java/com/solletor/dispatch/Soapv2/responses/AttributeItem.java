/*
 * Holds an attribute's short name, long name, web-book value and company ID; the no-argument
 * constructor sets all four to empty strings rather than null.
 */
package com.solletor.dispatch.Soapv2.responses;

public class AttributeItem
{
    public String attrSN, attrLN, attrWB, companyId;

    public AttributeItem()
    {
        attrSN = "";
        attrLN = "";
        attrWB = "";
        companyId = "";
    }

    public AttributeItem(String shortName, String longName, String webBook, String cID)
    {
        attrSN = shortName;
        attrLN = longName;
        attrWB = webBook;
        companyId = cID;
    }
}
