/*
 * Turns a coordinate pair or a place name into android.location.Address objects by calling the
 * geocoding web service over HTTP. Both public lookups build one query parameter and pass it to
 * query, which adds the language and sensor parameters, reads the whole reply, checks its status
 * and converts up to maxResults results through toAddress. toAddress fills the address fields from
 * the result's components, splits the formatted address into up to three address lines and copies
 * the coordinates. Nothing is cached between calls; each lookup opens and disconnects its own
 * connection.
 */
package digital.dispatch.mobilebookerv2.base.UI.map;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import digital.dispatch.mobilebookerv2.base.R;

/**
 * Geocoder backed by a geocoding web service (R.string.geocoding_url), for devices whose platform
 * Geocoder is missing or failing. Same contract as android.location.Geocoder: an IOException when
 * the service cannot be reached or answers an error, an empty list when nothing is found. The
 * service answers in the JSON shape of the Google Geocoding API (status, results[] with
 * address_components, formatted_address and geometry.location).
 */
public class GecoderGoogle {
    private final static String TAG = "GecoderGoogle";
    /**
     * Base URL read once from resources at construction; query appends "?" and the parameters to
     * it.
     */
    private final String mUrl;
    private final Locale mLocale;
    private final boolean mLogEnabled;

    public GecoderGoogle(Context context, Locale locale, boolean logEnabled) {
        mUrl = context.getString(R.string.geocoding_url);
        mLocale = locale;
        mLogEnabled = logEnabled;
    }

    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // Double.toString always uses a dot as the decimal separator whatever the default locale,
        // so the pair reads as e.g. latlng=12.5,-3.25.
        return query("latlng=" + latitude + "," + longitude, maxResults);
    }

    public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        // The name is UTF-8 form-encoded before it joins the query string, so spaces become "+"
        // and commas "%2C".
        return query("address=" + URLEncoder.encode(locationName, "UTF-8"), maxResults);
    }

    private List<Address> query(String param, int maxResults) throws IOException {
        // The language of the results follows the locale given at construction, e.g. a French
        // locale adds language=fr.
        String url = mUrl + "?" + param + "&language=" + mLocale.getLanguage() + "&sensor=false";
        if (mLogEnabled)
            Log.v(TAG, "query " + url);
        // getInputStream throws IOException for an unreachable host or an HTTP error status; it
        // reaches the caller as is, and the finally block still disconnects.
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            InputStream in = con.getInputStream();
            byte[] buf = new byte[4096];
            // Collects the raw bytes until end of stream so they are decoded as UTF-8 in one piece
            // below.
            for (int n; (n = in.read(buf)) > 0;)
                body.write(buf, 0, n);
        } finally {
            con.disconnect();
        }
        List<Address> list = new ArrayList<Address>();
        try {
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            String status = json.getString("status");
            // No match is not an error: an empty list comes back, as with the platform Geocoder.
            if ("ZERO_RESULTS".equals(status))
                return list;
            // Every other non-OK status becomes an IOException carrying the status text.
            if (!"OK".equals(status))
                throw new IOException("geocoding service: " + status);
            JSONArray results = json.getJSONArray("results");
            // Stops at whichever is smaller, the result count or maxResults; a maxResults of 0 or
            // less yields an empty list.
            for (int i = 0; i < results.length() && i < maxResults; i++)
                list.add(toAddress(results.getJSONObject(i)));
        } catch (JSONException e) {
            // Malformed JSON or a missing field, in the reply or inside toAddress, is reported as
            // IOException so callers handle a single failure type.
            throw new IOException("geocoding service: bad answer", e);
        }
        return list;
    }

    /**
     * Address lines as the platform gives them: street, then city/region, then country. The
     * feature name is the place's name, else its house number, else its first part; never null.
     */
    private Address toAddress(JSONObject result) throws JSONException {
        Address addr = new Address(mLocale);
        String name = null, number = null;
        JSONArray comps = result.getJSONArray("address_components");
        for (int i = 0; i < comps.length(); i++) {
            JSONObject comp = comps.getJSONObject(i);
            // Only the first listed type of a component decides its field; a component with no
            // types gives "" and is skipped, and a later component of the same type overwrites an
            // earlier one.
            String type = comp.getJSONArray("types").optString(0);
            String value = comp.getString("long_name");
            if (type.equals("point_of_interest") || type.equals("establishment") || type.equals("premise"))
                name = value;
            else if (type.equals("street_number"))
                number = value;
            else if (type.equals("route"))
                addr.setThoroughfare(comp.getString("short_name")); // as in the address line
            else if (type.equals("locality"))
                addr.setLocality(value);
            else if (type.equals("administrative_area_level_2"))
                addr.setSubAdminArea(value);
            else if (type.equals("administrative_area_level_1"))
                addr.setAdminArea(value);
            else if (type.equals("postal_code"))
                addr.setPostalCode(value);
            else if (type.equals("country"))
                addr.setCountryCode(comp.getString("short_name"));
        }
        String[] parts = result.getString("formatted_address").split(", ");
        addr.setAddressLine(0, parts[0]);
        if (parts.length > 2) {
            StringBuilder middle = new StringBuilder(parts[1]);
            for (int i = 2; i < parts.length - 1; i++)
                middle.append(", ").append(parts[i]);
            addr.setAddressLine(1, middle.toString());
        }
        if (parts.length > 1)
            addr.setAddressLine(parts.length > 2 ? 2 : 1, parts[parts.length - 1]);
        addr.setFeatureName(name != null ? name : number != null ? number : parts[0]);
        JSONObject loc = result.getJSONObject("geometry").getJSONObject("location");
        addr.setLatitude(loc.getDouble("lat"));
        addr.setLongitude(loc.getDouble("lng"));
        return addr;
    }
}
