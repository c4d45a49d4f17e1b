// Stand-in for the map web services the app calls beside dispatch: geocoding (JSON, the shape of the
// Google Geocoding API) over a small table of Los Angeles places, and directions (XML, the shape of the
// Google Directions API) whose route distance is the great-circle distance times a road factor.
// Registered on the dispatch stand-in's server by DispatchServer.start().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET /geocode/json?address=text or ?latlng=lat,lng answers {"status": "OK" | "ZERO_RESULTS" |
 * "INVALID_REQUEST", "results": [{"formatted_address", "address_components": [{"long_name",
 * "short_name", "types"}], "geometry": {"location": {"lat", "lng"}}}]}. A forward lookup finds the
 * places whose name and address hold every word of the text; a reverse lookup gives the nearest place.
 * /directions/xml?origin=lat,lng&amp;destination=lat,lng answers {@code <DirectionsResponse><status/>
 * <route><leg><duration><value>s</value></duration><distance><value>m</value></distance></leg></route>}.
 */
public final class MapServer {
    private static final double ROAD_FACTOR = 1.3;
    /** Name (or null for a plain street address), house number, street, city, postal code, lat, lng. */
    private static final String[][] PLACES = {
            {"Union Station", "800", "North Alameda Street", "Los Angeles", "90012", "34.0562", "-118.2365"},
            {"Los Angeles City Hall", "200", "North Spring Street", "Los Angeles", "90012", "34.0537", "-118.2427"},
            {"Walt Disney Concert Hall", "111", "South Grand Avenue", "Los Angeles", "90012", "34.0553", "-118.2498"},
            {null, "350", "South Grand Avenue", "Los Angeles", "90071", "34.0528", "-118.2528"},
            {"Dodger Stadium", "1000", "Vin Scully Avenue", "Los Angeles", "90012", "34.0739", "-118.2400"},
            {"Griffith Observatory", "2800", "East Observatory Road", "Los Angeles", "90027", "34.1184", "-118.3004"},
            {"TCL Chinese Theatre", "6925", "Hollywood Boulevard", "Los Angeles", "90028", "34.1022", "-118.3409"},
            {null, "1600", "Vine Street", "Los Angeles", "90028", "34.1003", "-118.3268"},
            {"Los Angeles County Museum of Art", "5905", "Wilshire Boulevard", "Los Angeles", "90036", "34.0639", "-118.3592"},
            {"Getty Center", "1200", "Getty Center Drive", "Los Angeles", "90049", "34.0780", "-118.4741"},
            {"Los Angeles International Airport", "1", "World Way", "Los Angeles", "90045", "33.9416", "-118.4085"},
            {null, "100", "Wilshire Boulevard", "Santa Monica", "90401", "34.0163", "-118.5006"},
            {"Pasadena City Hall", "100", "North Garfield Avenue", "Pasadena", "91101", "34.1478", "-118.1445"},
    };

    private MapServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/geocode/json", ex -> reply(ex, "application/json", geocode(query(ex))));
        server.createContext("/directions/xml", ex -> reply(ex, "text/xml", directions(query(ex))));
    }

    private static String geocode(Map<String, String> q) {
        List<String[]> found = new ArrayList<>();
        if (q.containsKey("address")) {
            List<String> words = words(q.get("address"));
            for (String[] p : PLACES)
                if (!words.isEmpty() && words((p[0] == null ? "" : p[0]) + " " + p[2] + " " + formatted(p) + " California US").containsAll(words))
                    found.add(p);
        } else {
            // A reverse lookup always answers OK with exactly one result, the nearest table entry
            // however far away it lies. The Google Geocoding API can return several results.
            double[] at = point(q.get("latlng"));
            if (at == null)
                return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
            String[] nearest = PLACES[0];
            for (String[] p : PLACES)
                if (metres(at, at(p)) < metres(at, at(nearest)))
                    nearest = p;
            found.add(nearest);
        }
        StringBuilder json = new StringBuilder("{\"status\":\"").append(found.isEmpty() ? "ZERO_RESULTS" : "OK").append("\",\"results\":[");
        for (String[] p : found) {
            json.append(p == found.get(0) ? "" : ",").append("{\"formatted_address\":").append(quote(formatted(p)))
                    .append(",\"address_components\":[");
            if (p[0] != null)
                json.append(component(p[0], p[0], "point_of_interest")).append(',');
            json.append(component(p[1], p[1], "street_number")).append(',')
                    .append(component(p[2], abbreviate(p[2]), "route")).append(',')
                    .append(component(p[3], p[3], "locality")).append(',')
                    .append(component("Los Angeles County", "Los Angeles County", "administrative_area_level_2")).append(',')
                    .append(component("California", "CA", "administrative_area_level_1")).append(',')
                    .append(component("United States", "US", "country")).append(',')
                    .append(component(p[4], p[4], "postal_code"))
                    .append("],\"geometry\":{\"location\":{\"lat\":").append(p[5]).append(",\"lng\":").append(p[6]).append("}}}");
        }
        log("geocode " + q + " -> " + found.size() + " result(s)");
        return json.append("]}").toString();
    }

    /**
     * Origin and destination must be "lat,lng" here, and anything else gives INVALID_REQUEST,
     * whereas the Google Directions API also accepts addresses or place names and geocodes them
     * itself.
     */
    private static String directions(Map<String, String> q) {
        double[] from = point(q.get("origin")), to = point(q.get("destination"));
        if (from == null || to == null)
            return "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
        // No road routing is done: the distance is the great-circle distance times ROAD_FACTOR,
        // and the duration assumes 12 m/s. For example, 1300 m gives a duration of 108 s and the
        // text "2 mins" (1300 / 720 + 1).
        long m = routeMetres(from[0], from[1], to[0], to[1]);
        log("directions " + q + " -> " + m + " m");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>OK</status><route><summary>stand-in</summary>"
                + "<leg><duration><value>" + m / 12 + "</value><text>" + (m / 720 + 1) + " mins</text></duration>"
                + "<distance><value>" + m + "</value><text>" + String.format(Locale.US, "%.1f km", m / 1000.0) + "</text></distance>"
                + "</leg></route></DirectionsResponse>";
    }

    private static String formatted(String[] p) {
        return p[1] + " " + abbreviate(p[2]) + ", " + p[3] + ", CA " + p[4] + ", USA";
    }

    private static String abbreviate(String street) {
        return street.replace("North ", "N ").replace("South ", "S ").replace("East ", "E ").replace("Street", "St")
                .replace("Avenue", "Ave").replace("Boulevard", "Blvd").replace("Road", "Rd").replace("Drive", "Dr");
    }

    /** The lower-case words of a text. */
    private static List<String> words(String text) {
        List<String> w = new ArrayList<>(Arrays.asList(text.toLowerCase(Locale.US).split("[^a-z0-9]+")));
        w.remove("");
        return w;
    }

    private static String component(String longName, String shortName, String type) {
        return "{\"long_name\":" + quote(longName) + ",\"short_name\":" + quote(shortName) + ",\"types\":[\"" + type + "\"]}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static double[] point(String latLng) {
        try {
            String[] ll = latLng.split(",");
            return new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Host hook: the route length in metres that /directions/xml gives between two points. */
    public static long routeMetres(double lat1, double lng1, double lat2, double lng2) {
        return Math.round(metres(new double[]{lat1, lng1}, new double[]{lat2, lng2}) * ROAD_FACTOR);
    }

    private static double[] at(String[] place) {
        return new double[]{Double.parseDouble(place[5]), Double.parseDouble(place[6])};
    }

    /** Great-circle distance in metres between two points (lat, lng). */
    private static double metres(double[] a, double[] b) {
        double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]), dlo = Math.toRadians(b[1] - a[1]);
        return 6371000 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dlo)));
    }

    /**
     * Only the parameters this stub reads matter. An API key, which the Google web services
     * require, is neither checked nor needed here.
     */
    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0)
                    q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        ex.getRequestBody().close();
        return q;
    }

    private static void reply(HttpExchange ex, String type, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void log(String line) {
        System.out.println("[map stand-in] " + line);
    }
}
