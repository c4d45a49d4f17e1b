/*
 * Shared static settings: a logging switch, a separator string and numeric error codes.
 */
package com.solletor.dispatch.Soapv2;

public class GlobalVar {

    public static boolean logEnable = true;
    public static String SEPERATOR = ";";

    //Errors
    public static int GENERIC_ERROR =100;
    public static int CONNECTION_ERROR = 101;
}
