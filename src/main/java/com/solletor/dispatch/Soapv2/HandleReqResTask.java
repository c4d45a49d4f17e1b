package com.solletor.dispatch.Soapv2;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.solletor.dispatch.Soapv2.serialization.SoapObject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Sends one soap call off the UI thread and hands the reply, or the failure, to its listener on
 * the UI thread. Run with {@code execute(MethodEnum, RequestEnum, ArrayList<DataParam>, ns, url)}.
 * The request is {@code <Body><n:Method><n:RequestEnum><param>value</param>...</n:RequestEnum></n:Method></Body>}
 * (a null value is sent as xsi:nil) with SOAPAction ns + Method; the first element in the reply's
 * Body becomes a SoapObject. Transport and parse failures and soap faults end in onError().
 */
public class HandleReqResTask extends AsyncTask<Object, Void, SoapTypeWrapper> {
    private static String TAG = "Soap-HandleReqRes";
    /** Connect and read timeout; the request's progress reaches 100 after the same time. */
    public static final int TIMEOUT_MS = 30000;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public interface ICustomResponseListener {
        void onResponseReady(Object response);

        void onError();
    }

    private final ICustomResponseListener iListener;

    public HandleReqResTask(ICustomResponseListener listener) {
        iListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected SoapTypeWrapper doInBackground(Object... args) {
        // Arguments arrive in this order: method, request element name, parameter list, namespace,
        // url.
        String method = args[0].toString(), ns = (String) args[3];
        try {
            HttpURLConnection con = (HttpURLConnection) new URL((String) args[4]).openConnection();
            try {
                // Connect and each read may wait up to TIMEOUT_MS apiece, so a whole call can take
                // longer than that.
                con.setConnectTimeout(TIMEOUT_MS);
                con.setReadTimeout(TIMEOUT_MS);
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                // The action is ns and method joined with nothing between them, in quotes. ns must
                // therefore carry its own trailing separator.
                con.setRequestProperty("SOAPAction", "\"" + ns + method + "\"");
                byte[] body = envelope(method, args[1].toString(), (ArrayList<DataParam>) args[2], ns).getBytes("UTF-8");
                OutputStream out = con.getOutputStream();
                out.write(body);
                out.close();
                // Any status other than 200, including a 500 that carries a soap fault, fails here
                // before the body is parsed.
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + con.getResponseCode());
                InputStream in = con.getInputStream();
                try {
                    return new SoapTypeWrapper(parse(in));
                } finally {
                    in.close();
                }
            } finally {
                con.disconnect();
            }
        } catch (Exception e) {
            if (GlobalVar.logEnable)
                Log.e(TAG, method + " failed: " + e);
            // A null result is how onPostExecute tells a failure from a reply.
            return null;
        }
    }

    @Override
    protected void onPostExecute(SoapTypeWrapper result) {
        if (result == null)
            iListener.onError();
        else
            iListener.onResponseReady(result);
    }

    private static String envelope(String method, String request, ArrayList<DataParam> params, String ns) throws IOException {
        XmlSerializer x = Xml.newSerializer();
        StringWriter w = new StringWriter();
        x.setOutput(w);
        x.startDocument("UTF-8", null);
        // Prefixes are bound before the first tag, so their declarations appear on Envelope.
        x.setPrefix("soap", ENV);
        x.setPrefix("n", ns);
        x.setPrefix("xsi", XSI);
        x.startTag(ENV, "Envelope").startTag(ENV, "Body").startTag(ns, method).startTag(ns, request);
        for (DataParam p : params) {
            // Parameters are written unqualified and in list order, without the n prefix.
            x.startTag("", p.name);
            if (p.value == null)
                x.attribute(XSI, "nil", "true");
            else
                x.text(p.value);
            x.endTag("", p.name);
        }
        x.endTag(ns, request).endTag(ns, method).endTag(ENV, "Body").endTag(ENV, "Envelope");
        x.endDocument();
        return w.toString();
    }

    private static SoapObject parse(InputStream in) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        // With namespace processing on, require and the Fault test match by URI, whatever prefix
        // the server uses.
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        // Elements before Body, such as a Header, are read and dropped. Only the local name is
        // compared here; the namespace is checked next.
        while (p.nextTag() == XmlPullParser.START_TAG && !"Body".equals(p.getName()))
            readElement(p); // a Header
        p.require(XmlPullParser.START_TAG, ENV, "Body");
        p.nextTag();
        // Only the first child of Body is tested for a fault.
        if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName()))
            throw new IOException("soap fault");
        Object reply = readElement(p);
        // A text-only reply element fails here. An empty one passes as an "anyType" object.
        if (!(reply instanceof SoapObject))
            throw new IOException("reply without fields");
        return (SoapObject) reply;
    }

    /**
     * Reads the element the parser is on: its text if it has only text, a SoapObject of its
     * children if it has any, and an empty "anyType" SoapObject if it is empty.
     */
    private static Object readElement(XmlPullParser p) throws Exception {
        // Called with the parser on the element's start tag; it returns with the parser on that
        // element's end tag.
        SoapObject so = null;
        String name = p.getName();
        StringBuilder text = new StringBuilder();
        // Attributes are never read, so an xsi:nil child comes back as an empty anyType object.
        for (int e = p.next(); e != XmlPullParser.END_TAG; e = p.next()) {
            if (e == XmlPullParser.START_TAG) {
                if (so == null)
                    so = new SoapObject(name);
                so.addProperty(p.getName(), readElement(p));
            } else if (e == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (e == XmlPullParser.END_DOCUMENT) {
                throw new IOException("truncated reply");
            }
        }
        if (so != null)
            return so;
        // Whitespace-only content comes back as that string, not as anyType. Text between child
        // elements is dropped.
        return text.length() == 0 ? new SoapObject("anyType") : text.toString();
    }
}
