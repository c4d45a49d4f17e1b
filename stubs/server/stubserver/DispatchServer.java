// Stand-in for the dispatch SOAP server the app talks to: an in-process HTTP server on loopback that
// keeps devices, booking parameters, taxi attributes, jobs, cards, payments and accounts in memory
// and answers each call from that state. MapServer's endpoints are served by the same server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Wire format (the one HandleReqResTask speaks): the request's Body holds
 * {@code <Method><RequestEnum><param>value</param>...</RequestEnum></Method>}; the reply's Body holds
 * {@code <MethodResponse><status/><errCode/><errorString/>fields and list items</MethodResponse>},
 * status 0 meaning success. Error codes: 1 system id/password, 2 device, 3 no such trip, 4 company,
 * 5 wrong SMS code, 8 trip id, 9 amount, 10 tip, 12 area not serviceable, 23 account, 29 card data,
 * 37 account password, 38 duplicate payment, 50 trip closed; status 3 is "area not bookable".
 */
public final class DispatchServer {
    public static final int PORT = 18080;
    public static final String URL = "http://127.0.0.1:" + PORT + "/dispatch";
    public static final String NS = "http://dispatch.standin/";
    public static final String SYSTEM_ID = "1001", SYSTEM_PASSWORD = "standin", COMPANY_ID = "1";
    /** Pickups are served within RADIUS_KM of this point (Los Angeles). */
    static final double CENTER_LAT = 34.0522, CENTER_LON = -118.2437, RADIUS_KM = 80;
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    /** Robolectric loads this class once per sandbox; the running server is kept JVM-wide here. */
    private static final String RUNNING = "stubserver.DispatchServer.running";

    private static HttpServer server;
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Device> devices = new HashMap<>();
    private static final Map<String, String> bookingParams = new LinkedHashMap<>();
    private static final List<String[]> attributes = new ArrayList<>();
    private static final Map<Integer, Job> jobs = new LinkedHashMap<>();
    private static final Map<String, Card> cards = new HashMap<>();
    private static final Map<String, String> accounts = new HashMap<>();
    private static final Map<String, String> keys = new HashMap<>();
    private static int nextTrip = 7001, nextToken = 1;

    static {
        String[][] params = {{"baseRate", "350"}, {"ratePerDist", "175"}, {"useAccPW", "1"},
                {"ccPaymentEnabled", "true"}, {"dropOffMandatory", "false"}, {"msgToDriver", "true"},
                {"multiBookAllowed", "true"}, {"sameLocBookAllowed", "true"}, {"paymentTimeOut", "60"},
                {"tip1Btn", "15"}, {"multiPayAllowed", "false"}, {"mandatoryCC", "0"}, {"asapOnly", "false"},
                {"geofence", "true"}, {"passengerInitPay", "true"}};
        for (String[] p : params)
            bookingParams.put(p[0], p[1]);
        attributes.add(new String[]{"WC", "Wheelchair accessible", "Y", COMPANY_ID});
        attributes.add(new String[]{"VAN", "Van, 6 seats", "Y", "0"});
        attributes.add(new String[]{"PET", "Pets welcome", "Y", ""});
        attributes.add(new String[]{"LIMO", "Limousine", "N", "2"});
    }

    private static final class Device {
        String name, token, hardwareID, code;
        boolean verified;
    }

    private static final class Job {
        final int trip;
        final Map<String, String> booking;
        int status = 1, detail = 0;
        String car = "", bookedAt = now(), endAt = "", cancelledAt = "", payment;
        final List<String> messages = new ArrayList<>();

        Job(int trip, Map<String, String> booking) {
            this.trip = trip;
            this.booking = booking;
        }
    }

    private static final class Card {
        String deviceID, cardNum, email;
    }

    /** A reply: status fields first, then the fields and items added. */
    private static final class Reply {
        int status, errCode;
        String error = "";
        final StringBuilder body = new StringBuilder();

        Reply put(String name, Object value) {
            body.append('<').append(name).append('>').append(escape(String.valueOf(value)))
                    .append("</").append(name).append('>');
            return this;
        }

        Reply item(String name, Map<String, ?> fields) {
            body.append('<').append(name).append('>');
            fields.forEach(this::put);
            body.append("</").append(name).append('>');
            return this;
        }
    }

    private DispatchServer() {
    }

    /** Starts the server on 127.0.0.1:PORT, one per JVM; while it runs, later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null && System.getProperties().get(RUNNING) == server)
            return;
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof HttpServer)
            ((HttpServer) running).stop(0); // started by this class in another Robolectric sandbox
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/dispatch", DispatchServer::handle);
        MapServer.register(server);
        server.start();
        System.getProperties().put(RUNNING, server);
        log("listening at " + URL);
    }

    /** Stops the server, as when the dispatch server does not answer; start() starts it again. */
    public static synchronized void stop() {
        Object running = System.getProperties().remove(RUNNING);
        if (running instanceof HttpServer)
            ((HttpServer) running).stop(0);
        server = null;
    }

    // ---- Hooks for tests and the start: what a phone or a dispatcher would see or do ----

    /** The last SMS code sent to this phone number, or null. */
    public static synchronized String smsCode(String phone) {
        Device d = devices.get(phone);
        return d == null ? null : d.code;
    }

    /** Moves a trip as a dispatcher would: status 1-5 (with detail 1-6 at 5) and the car, if not null. */
    public static synchronized void moveJob(int trip, int status, int detail, String car) {
        Job job = jobs.get(trip);
        if (job == null)
            throw new IllegalArgumentException("no trip " + trip);
        job.status = status;
        job.detail = detail;
        if (car != null)
            job.car = car;
        if (status == 5 && job.endAt.isEmpty())
            job.endAt = now();
        log("dispatcher moved trip " + trip + " to " + status + "/" + detail + " car " + job.car);
    }

    /** Sets a booking parameter as the dispatcher would (GetMBParameter answers with it); returns the old value. */
    public static synchronized String setParam(String name, String value) {
        return bookingParams.put(name, value);
    }

    /** What the phone sent when it booked this trip (the BookJob fields), or null. */
    public static synchronized Map<String, String> booking(int trip) {
        Job job = jobs.get(trip);
        return job == null ? null : new LinkedHashMap<>(job.booking);
    }

    /** Re-dispatches a trip as a dispatcher would: the booking goes on as a new trip, whose id is returned. */
    public static synchronized int redispatch(int trip) {
        Job job = new Job(nextTrip++, jobs.get(trip).booking);
        jobs.put(job.trip, job);
        log("dispatcher re-dispatched trip " + trip + " as " + job.trip);
        return job.trip;
    }

    /** A trip's status and detail, as "status/detail". */
    public static synchronized String status(int trip) {
        return jobs.get(trip).status + "/" + jobs.get(trip).detail;
    }

    public static synchronized void addAccount(String accountCode, String password) {
        accounts.put(accountCode, password);
    }

    /** Stores a card as the card-adding screen would and returns its token. */
    public static synchronized String addCard(String deviceID, String cardNum, String email) {
        Card c = new Card();
        c.deviceID = deviceID;
        c.cardNum = cardNum;
        c.email = email;
        String token = "TK" + (nextToken++);
        cards.put(token, c);
        return token;
    }

    /** Whether the server still keeps the card with this token. */
    public static synchronized boolean hasCard(String token) {
        return cards.containsKey(token);
    }

    /** How a trip was paid ("account ACC-1 12.00 incl. tip 1.80"), or null while it is unpaid. */
    public static synchronized String payment(int trip) {
        Job job = jobs.get(trip);
        return job == null ? null : job.payment;
    }

    /** The messages sent to the driver of a trip. */
    public static synchronized List<String> messages(int trip) {
        Job job = jobs.get(trip);
        return job == null ? new ArrayList<>() : new ArrayList<>(job.messages);
    }

    // ---- The SOAP endpoint ----

    private static void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int code = 200;
        try (InputStream in = ex.getRequestBody()) {
            Map<String, String> p = new HashMap<>();
            String method = read(in, p);
            Reply r;
            synchronized (DispatchServer.class) {
                r = answer(method, p);
            }
            log(method + " " + p + " -> status " + r.status + (r.error.isEmpty() ? "" : " (" + r.error + ")"));
            out = envelope("<" + method + "Response xmlns=\"" + NS + "\"><status>" + r.status + "</status><errCode>"
                    + r.errCode + "</errCode><errorString>" + escape(r.error) + "</errorString>" + r.body
                    + "</" + method + "Response>");
        } catch (Exception e) {
            code = 500;
            out = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>");
        }
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Reads a request: returns the method (first element in Body) and puts its leaf elements into p. */
    private static String read(InputStream in, Map<String, String> p) throws Exception {
        XMLStreamReader r = XMLInputFactory.newDefaultFactory().createXMLStreamReader(in);
        String method = null, leaf = null;
        boolean inBody = false, nil = false;
        StringBuilder text = new StringBuilder();
        while (r.hasNext()) {
            int e = r.next();
            if (e == XMLStreamConstants.START_ELEMENT) {
                if (inBody && method == null)
                    method = r.getLocalName();
                else if (r.getLocalName().equals("Body"))
                    inBody = true;
                leaf = r.getLocalName();
                nil = "true".equals(r.getAttributeValue(XSI, "nil"));
                text.setLength(0);
            } else if (e == XMLStreamConstants.CHARACTERS) {
                text.append(r.getText());
            } else if (e == XMLStreamConstants.END_ELEMENT) {
                if (method != null && r.getLocalName().equals(leaf) && !nil)
                    p.putIfAbsent(leaf, text.toString());
                leaf = null;
            }
        }
        if (method == null)
            throw new IOException("no call in the request");
        return method;
    }

    private static Reply answer(String method, Map<String, String> p) {
        switch (method) {
            case "RegisterDevice": return registerDevice(p);
            case "VerifyDevice": return verifyDevice(p);
            case "GetMBParameter": return getMBParameter(p);
            case "GetAttributeList": return getAttributeList(p);
            case "IsAddressServiceable": return isAddressServiceable(p);
            case "BookJob": return bookJob(p);
            case "RecallJobs": return recallJobs(p);
            case "RecallJobDetail": return recallJobDetail(p);
            case "CancelJob": return cancelJob(p);
            case "SendDriverMessage": return sendDriverMessage(p);
            case "GetVersion": return new Reply().put("version", "2.0");
            case "KeyExchange": return keyExchange(p);
            case "Tokenization": return tokenization(p);
            case "TokenPayment": return tokenPayment(p);
            case "AccountPayment": return accountPayment(p);
            case "ValidateAccount": return validateAccount(p);
            default: return fail(1, 99, "unknown method " + method);
        }
    }

    private static Reply registerDevice(Map<String, String> p) {
        String phone = p.get("phonenum");
        if (empty(phone) || empty(p.get("hardwareID")))
            return fail(1, 2, "phone number and hardware id needed");
        Device d = devices.computeIfAbsent(phone, k -> new Device());
        d.name = p.get("name");
        d.token = p.get("token");
        d.hardwareID = p.get("hardwareID");
        if ("Y".equalsIgnoreCase(p.get("smsverify"))) {
            d.code = String.format("%04d", random.nextInt(10000));
            d.verified = false;
            log("SMS to " + phone + ": your verification code is " + d.code);
        }
        return new Reply();
    }

    private static Reply verifyDevice(Map<String, String> p) {
        Device d = devices.get(p.get("phonenum"));
        if (d == null || d.code == null)
            return fail(1, 2, "no registration waits for a code on this phone");
        if (!d.code.equals(p.get("verifyCode")))
            return fail(1, 5, "wrong verification code");
        d.verified = true;
        d.code = null;
        return new Reply();
    }

    private static Reply getMBParameter(Map<String, String> p) {
        Reply r = checkSystem(p, true);
        if (r != null)
            return r;
        r = new Reply();
        bookingParams.forEach(r::put);
        return r;
    }

    private static Reply getAttributeList(Map<String, String> p) {
        Reply r = checkSystem(p, false);
        if (r != null)
            return r;
        r = new Reply();
        for (String[] a : attributes)
            r.item("AttributeItem", fields("attrSN", a[0], "attrLN", a[1], "attrWB", a[2], "companyId", a[3]));
        return r;
    }

    private static Reply isAddressServiceable(Map<String, String> p) {
        Reply r = checkSystem(p, true);
        if (r != null)
            return r;
        return served(p.get("latitude"), p.get("longitude")) ? new Reply() : fail(1, 12, "address not serviceable");
    }

    private static Reply bookJob(Map<String, String> p) {
        Reply r = checkSystem(p, true);
        if (r != null)
            return r;
        if (p.containsKey("accountCode") && !accounts.containsKey(p.get("accountCode")))
            return fail(1, 23, "unknown account");
        if (p.containsKey("pickup_latitude") && !served(p.get("pickup_latitude"), p.get("pickup_longitude")))
            return fail(3, 12, "pickup area not bookable");
        int taxis = p.containsKey("numTaxis") ? Integer.parseInt(p.get("numTaxis")) : 1;
        r = new Reply().put("taxi_ride_id", nextTrip);
        for (int i = 0; i < Math.max(1, taxis); i++) {
            Job job = new Job(nextTrip++, new LinkedHashMap<>(p));
            jobs.put(job.trip, job);
            r.item("JobIDListItem", fields("taxi_ride_id", job.trip));
        }
        return r;
    }

    private static Reply recallJobs(Map<String, String> p) {
        Reply r = checkSystem(p, true);
        if (r != null)
            return r;
        r = new Reply();
        for (String id : String.valueOf(p.get("jobList")).split(",")) {
            Job job = id.trim().matches("\\d+") ? jobs.get(Integer.parseInt(id.trim())) : null;
            if (job == null)
                continue;
            boolean carShown = job.status == 3 || job.status == 4;
            r.item("JobItem", fields("taxi_ride_id", job.trip, "tripStatusUniformCode", job.status,
                    "detailTripStatusUniformCode", job.status == 5 ? String.valueOf(job.detail) : "",
                    "dispatchedCar", job.car, "jobEndDateTime", job.endAt, "bookingDateTime", job.bookedAt,
                    "redispatchJobID", "", "carLatitude", carShown ? job.booking.getOrDefault("pickup_latitude", "") : "",
                    "carLongitude", carShown ? job.booking.getOrDefault("pickup_longitude", "") : ""));
        }
        return r;
    }

    private static Reply recallJobDetail(Map<String, String> p) {
        Reply r = checkSystem(p, false);
        if (r != null)
            return r;
        Job job = job(p.get("taxi_ride_id"));
        if (job == null)
            return fail(1, 3, "no such trip");
        r = new Reply().put("taxi_company_id", COMPANY_ID).put("taxi_ride_id", job.trip);
        for (Map.Entry<String, String> e : job.booking.entrySet())
            if (!e.getKey().equals("systemID") && !e.getKey().equals("taxi_company_id"))
                r.put(e.getKey(), e.getValue());
        return r.put("tripStatus", job.status).put("dispatchedCar", job.car).put("tripCreationTime", job.bookedAt)
                .put("tripCancelledTime", job.cancelledAt).put("meterOffTime", job.endAt);
    }

    private static Reply cancelJob(Map<String, String> p) {
        Reply r = checkSystem(p, false);
        if (r != null)
            return r;
        Job job = job(p.get("taxi_ride_id"));
        if (job == null)
            return fail(1, 3, "no such trip");
        if (job.status == 5)
            return fail(1, 50, "trip already closed");
        job.status = 5;
        job.detail = 3;
        job.cancelledAt = now();
        return new Reply();
    }

    private static Reply sendDriverMessage(Map<String, String> p) {
        Reply r = checkSystem(p, false);
        if (r != null)
            return r;
        Job job = job(p.containsKey("taxi_ride_id") ? p.get("taxi_ride_id") : p.get("destination"));
        if (job == null)
            return fail(1, 3, "no such trip");
        job.messages.add(p.get("message"));
        log("message to the driver of trip " + job.trip + ": " + p.get("message"));
        return new Reply();
    }

    private static Reply keyExchange(Map<String, String> p) {
        if (empty(p.get("deviceID")))
            return fail(1, 2, "device id needed");
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++)
            key.append(String.format("%02x", random.nextInt(256)));
        keys.put(p.get("deviceID"), key.toString());
        return new Reply().put("key", key);
    }

    /** Adds (2), changes (4) or deletes (3) a card; a card number must pass the Luhn check. */
    private static Reply tokenization(Map<String, String> p) {
        String device = p.get("deviceID"), type = String.valueOf(p.get("reqType")), num = p.get("cardNum");
        if (empty(device))
            return fail(1, 2, "device id needed");
        if (type.equals("2") || num != null) {
            if (!luhn(num))
                return cardFail(29, "invalid card number");
            if (type.equals("2") && !(String.valueOf(p.get("expiry")).matches("(0[1-9]|1[0-2])\\d\\d")
                    && String.valueOf(p.get("cvv")).matches("\\d{3,4}")))
                return cardFail(29, "expiry MMYY and cvv needed");
            for (Map.Entry<String, Card> e : cards.entrySet())
                if (e.getValue().deviceID.equals(device) && e.getValue().cardNum.equals(num) && !e.getKey().equals(p.get("token")))
                    return cardFail(12, "duplicate card");
        }
        if (type.equals("2")) {
            String token = addCard(device, num, p.getOrDefault("email", ""));
            return new Reply().put("token", token).put("cardBrand", brand(num)).put("responseCode", 0)
                    .put("responseMsg", "card added");
        }
        Card card = cards.get(p.get("token"));
        if (card == null || !card.deviceID.equals(device))
            return cardFail(19, "no such card");
        if (type.equals("3")) {
            cards.remove(p.get("token"));
            return new Reply().put("responseCode", 0).put("responseMsg", "card deleted");
        }
        if (type.equals("4")) {
            card.cardNum = p.getOrDefault("cardNum", card.cardNum);
            card.email = p.getOrDefault("email", card.email);
            return new Reply().put("cardBrand", brand(card.cardNum)).put("responseCode", 0).put("responseMsg", "card changed");
        }
        return fail(1, 99, "unknown request type " + type);
    }

    private static Reply cardFail(int code, String msg) {
        return fail(1, code, msg).put("responseCode", code).put("responseMsg", msg);
    }

    private static boolean luhn(String num) {
        if (num == null || !num.matches("\\d{13,19}"))
            return false;
        int sum = 0;
        for (int i = 0; i < num.length(); i++) {
            int d = num.charAt(num.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }

    private static String brand(String num) {
        switch (num.isEmpty() ? ' ' : num.charAt(0)) {
            case '4': return "VISA";
            case '5': return "MC";
            case '3': return "AMEX";
            case '6': return "DISC";
            default: return "OTHER";
        }
    }

    private static Reply tokenPayment(Map<String, String> p) {
        Card card = cards.get(p.get("token"));
        if (card == null || !card.deviceID.equals(p.get("deviceID")))
            return fail(1, 19, "no such card").put("responseCode", 19).put("errorCode", "");
        Reply r = checkPayment(p, "amount");
        if (r != null)
            return r.put("responseCode", 0).put("errorCode", String.valueOf(r.errCode));
        Job job = job(p.get("taxi_ride_id"));
        if (job.payment != null)
            return fail(1, 12, "trip already paid").put("responseCode", 12).put("errorCode", "");
        job.payment = "card " + p.get("cardNum") + " " + total(p, "amount");
        String auth = String.format("%06d", random.nextInt(1000000));
        return new Reply().put("authorizationCode", auth).put("emailSent", !empty(card.email))
                .put("email", card.email == null ? "" : card.email).put("responseCode", 0).put("errorCode", "");
    }

    private static Reply accountPayment(Map<String, String> p) {
        if (empty(p.get("deviceID")))
            return fail(1, 2, "device id needed");
        if (!accounts.containsKey(p.get("accountCode")))
            return fail(1, 23, "unknown account");
        Reply r = checkPayment(p, "totalAmount");
        if (r != null)
            return r;
        Job job = job(p.get("taxi_ride_id"));
        if (job.payment != null)
            return fail(1, 38, "trip already paid");
        job.payment = "account " + p.get("accountCode") + " " + total(p, "totalAmount");
        return new Reply();
    }

    private static Reply validateAccount(Map<String, String> p) {
        String password = accounts.get(p.get("accountCode"));
        if (password == null)
            return fail(1, 23, "unknown account");
        if (!password.isEmpty() && !password.equals(p.get("password")))
            return fail(1, 37, "wrong account password");
        return new Reply();
    }

    // ---- Checks ----

    /** The system id (and password, when sent) and, if asked, the company must be this server's. */
    private static Reply checkSystem(Map<String, String> p, boolean company) {
        if (!SYSTEM_ID.equals(p.get("systemID")) || p.containsKey("systemPassword") && !SYSTEM_PASSWORD.equals(p.get("systemPassword")))
            return fail(1, 1, "invalid system id or password");
        if (company && !COMPANY_ID.equals(p.get("taxi_company_id")))
            return fail(1, 4, "invalid company id");
        return null;
    }

    private static Reply checkPayment(Map<String, String> p, String amount) {
        if (!COMPANY_ID.equals(p.get("taxi_company_id")))
            return fail(1, 4, "invalid company id");
        if (p.get("taxi_ride_id") == null || !p.get("taxi_ride_id").matches("\\d+"))
            return fail(1, 8, "invalid taxi_ride_id");
        if (job(p.get("taxi_ride_id")) == null)
            return fail(1, 3, "no matched trip");
        if (!decimal(p.get(amount), false))
            return fail(1, 9, "invalid amount");
        if (p.containsKey("tip") && !decimal(p.get("tip"), true))
            return fail(1, 10, "invalid tip");
        return null;
    }

    private static boolean decimal(String s, boolean zeroOk) {
        try {
            return new BigDecimal(s).signum() > (zeroOk ? -1 : 0);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String total(Map<String, String> p, String amount) {
        return p.get(amount) + (p.containsKey("tip") ? " incl. tip " + p.get("tip") : "");
    }

    private static boolean served(String lat, String lon) {
        try {
            double la = Math.toRadians(Double.parseDouble(lat)), lo = Math.toRadians(Double.parseDouble(lon));
            double cla = Math.toRadians(CENTER_LAT), clo = Math.toRadians(CENTER_LON);
            double d = Math.acos(Math.min(1, Math.sin(la) * Math.sin(cla) + Math.cos(la) * Math.cos(cla) * Math.cos(lo - clo)));
            return d * 6371 <= RADIUS_KM;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Job job(String id) {
        return id != null && id.matches("\\d+") ? jobs.get(Integer.parseInt(id)) : null;
    }

    // ---- Helpers ----

    private static Reply fail(int status, int errCode, String error) {
        Reply r = new Reply();
        r.status = status;
        r.errCode = errCode;
        r.error = error;
        return r;
    }

    private static Map<String, Object> fields(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static void log(String line) {
        System.out.println("[dispatch stand-in] " + line);
    }
}
