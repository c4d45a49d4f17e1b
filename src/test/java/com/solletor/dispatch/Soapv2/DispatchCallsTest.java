/*
 * Exercises the app's soap request classes end to end against the local DispatchServer: booking,
 * recalling and cancelling trips, reading parameters and attributes, SMS registration, account and
 * card payment, card deletion and driver messages, plus a closed port and a hand-built reply. Each
 * test builds requests through small helpers that fill the fixed system and company ids, and hands
 * them to an Outcome, which is both the request's timer listener and its response listener.
 * Outcome.send starts the request and keeps idling the Robolectric main looper until one callback
 * arrives or ten seconds pass, so callbacks posted to the UI thread get to run. The DispatchServer
 * helpers both set up state (accounts, cards, trip moves) and read back what requests left there
 * (SMS codes, messages).
 */
package com.solletor.dispatch.Soapv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solletor.dispatch.Soapv2.requests.*;
import com.solletor.dispatch.Soapv2.responses.*;
import com.solletor.dispatch.Soapv2.serialization.SoapObject;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.DispatchServer;

/** The soap requests, sent as the app sends them, against the dispatch stand-in over loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DispatchCallsTest {
    /**
     * Ids taken from DispatchServer so the requests match what it expects; the parameters test
     * shows an unknown system id is refused.
     */
    private static final String SYS = DispatchServer.SYSTEM_ID, COMPANY = DispatchServer.COMPANY_ID;

    @Before
    public void startServer() throws Exception {
        // Runs before every test, so the server is up before each test's first request.
        DispatchServer.start();
    }

    @Test
    public void bookedTripFollowsTheDispatcherAndIsCancelled() {
        // value() takes its type from the assignment, here BookJobResponse; an outcome of another
        // type would fail with ClassCastException.
        BookJobResponse booked = book("34.0407", "-118.2468", null).value();
        int trip = booked.getTRID();
        // One booked taxi gives one list entry, whose ride id is the TRID as text.
        assertEquals(1, booked.GetList().length);
        assertEquals(String.valueOf(trip), booked.GetList()[0].taxi_ride_id);

        Outcome o = new Outcome();
        RecallJobDetailRequest detail = new RecallJobDetailRequest(o, o);
        detail.setSysID(SYS);
        detail.setTaxiCompanyID(COMPANY);
        detail.setTaxiRideID(String.valueOf(trip));
        RecallJobDetailResponse d = o.send(detail).value();
        assertEquals("Main Street", d.getPickUpStreetName());
        assertEquals("2", d.getNumOfPassenger());
        assertEquals("", d.getDispatchedCar()); // sent as an empty element
        assertEquals("", d.getDropOffUnit()); // not booked, not sent

        // Moves the trip on the server to status 3 with car "42", which the next recall must
        // report.
        DispatchServer.moveJob(trip, 3, 0, "42");
        // A list that also names the unknown trip 999999 still yields only the known trip's item,
        // as recall asserts exactly one.
        JobItem item = recall(trip + ",999999");
        assertEquals("3", item.tripStatusUniformCode);
        assertEquals("42", item.dispatchedCar);
        assertEquals("34.0407", item.carLatitude);
        assertEquals("", item.redispatchJobID);

        // The first cancel succeeds; the recall then shows status 5 with detail status 3, and a
        // second cancel is refused through the String form of onErrorResponse.
        assertEquals("response", cancel(trip).kind);
        item = recall(String.valueOf(trip));
        assertEquals("5", item.tripStatusUniformCode);
        assertEquals("3", item.detailTripStatusUniformCode);
        Outcome again = cancel(trip);
        assertEquals("errorResponse", again.kind);
        assertEquals("trip already closed", again.value);
    }

    @Test
    public void bookingOutsideTheAreaOrOnAnUnknownAccountIsRefused() {
        // A pickup far outside the service area is refused with status 3; the outcome is read
        // through ResponseWrapper whichever callback carried it.
        ResponseWrapper far = book("40.7128", "-74.0060", null).value();
        assertEquals(3, far.getStatus());
        ResponseWrapper account = book("34.0407", "-118.2468", "NOACC").value();
        // An unknown account gives status 1 and error 23, the code AccountInfoActivity reports as
        // an invalid account number.
        assertEquals(1, account.getStatus());
        assertEquals(23, account.getErrCode());
    }

    @Test
    public void bookingParametersAndAttributesAreParsed() {
        Outcome o = new Outcome();
        GetMBParamRequest req = new GetMBParamRequest(o, o);
        req.setSysID(SYS);
        req.setTaxiCompanyID(COMPANY);
        // A chained call has no assignment to infer from, so the response type is given
        // explicitly.
        MGParam p = o.send(req).<GetMBParamResponse>value().GetParams();
        assertTrue(p.getBaseRate() > 0 && p.getRatePerDistance() > 0);
        assertEquals(15, p.getTip1Btn());
        assertTrue(p.isGeofence() && p.getCCPaymentEnabled() && !p.isAsap_only());

        o = new Outcome();
        AttrListRequest attrs = new AttrListRequest(o, o);
        attrs.setSysID(SYS);
        AttributeItem[] list = o.send(attrs).<AttrListResponse>value().GetList();
        assertEquals("WC", list[0].attrSN);
        assertEquals("Wheelchair accessible", list[0].attrLN);
        assertEquals(COMPANY, list[0].companyId);
        // Entries can carry an empty company id; the third one here does.
        assertEquals("", list[2].companyId);

        o = new Outcome();
        req = new GetMBParamRequest(o, o);
        req.setSysID("9999");
        req.setTaxiCompanyID(COMPANY);
        // An unknown system id ends in the error callback instead of parameters.
        assertEquals("errorResponse", o.send(req).kind);
    }

    @Test
    public void registrationIsVerifiedOnlyWithTheSmsCode() {
        String phone = "3105550123";
        Outcome o = new Outcome();
        RegDevRequest reg = new RegDevRequest(o, o);
        reg.setToken("gcm-1");
        reg.setPhoneNum(phone);
        reg.setName("Ann");
        reg.setHardwareID("hw-1");
        reg.settype("Android 15");
        reg.setSmsverify("Y");
        assertEquals("response", o.send(reg).kind);
        // The server records the code it would text, so the test can read it back.
        String code = DispatchServer.smsCode(phone);
        assertNotNull(code);

        // The wrong code is chosen to differ from the real one: "0000", unless that is the code,
        // then "1111".
        Outcome wrong = verify(phone, code.equals("0000") ? "1111" : "0000");
        // A mismatch is answered with error code 5 and leaves the real code usable.
        assertEquals(5, wrong.<ResponseWrapper>value().getErrCode());
        assertEquals("response", verify(phone, code).kind);
        assertEquals("errorResponse", verify(phone, code).kind); // a code is good once
    }

    @Test
    public void tripIsPaidOnceByAccountOrKnownCard() {
        int trip = book("34.0407", "-118.2468", null).<BookJobResponse>value().getTRID();
        // Paying before the account exists gives 23; after addAccount with an empty password the
        // first payment succeeds and the second gets 38, so a trip is paid only once.
        PayByAccountResponse unknown = payByAccount(trip, "A-77").value();
        assertEquals(23, unknown.getErrCode());
        DispatchServer.addAccount("A-77", "");
        assertEquals("response", payByAccount(trip, "A-77").kind);
        assertEquals(38, payByAccount(trip, "A-77").<PayByAccountResponse>value().getErrCode());

        int trip2 = book("34.0407", "-118.2468", null).<BookJobResponse>value().getTRID();
        // An unknown token gives response code 19, the code CreditCardInfoActivity turns into its
        // no-such-card message, with an empty error code.
        PayByTokenResponse noCard = payByToken(trip2, "TK-none").value();
        assertEquals(19, noCard.GetResponseCode());
        assertEquals("", noCard.GetErrorCode());
        // addCard returns the token the server assigned to the new card, which the payment then
        // uses.
        String token = DispatchServer.addCard("dev-1", "4242", "ann@example.org");
        Outcome paid = payByToken(trip2, token);
        assertEquals("response", paid.kind);
        PayByTokenResponse ok = paid.value();
        // The authorization code must be exactly six digits.
        assertTrue(ok.GetAuthorizationCode().matches("\\d{6}"));
        assertTrue(ok.GetEmailSent());
        assertEquals("ann@example.org", ok.GetEmail());

        // Deleting works once; a second delete with the same token gets 19, as for an unknown
        // card.
        assertEquals("response", deleteCard(token).kind);
        assertEquals(19, deleteCard(token).<TokenizationResponse>value().GetResponseCode());
    }

    @Test
    public void driverMessageReachesItsTripOnly() {
        int trip = book("34.0407", "-118.2468", null).<BookJobResponse>value().getTRID();
        Outcome o = new Outcome();
        MsgDriverRequest msg = new MsgDriverRequest(o, o);
        msg.setSysID(SYS);
        msg.setSysPassword(DispatchServer.SYSTEM_PASSWORD);
        msg.setMsg("At the back door");
        // The trip id goes in as the token, and the message shows up in that trip's list only.
        msg.setToken(String.valueOf(trip));
        assertEquals("response", o.send(msg).kind);
        assertEquals(Arrays.asList("At the back door"), DispatchServer.messages(trip));

        o = new Outcome();
        SendDriverMsgRequest send = new SendDriverMsgRequest(o, o);
        send.setSysID(SYS);
        send.setTaxiRideID("999999");
        send.setMsg("Hello");
        // Only onErrorResponse(String) stores text as the value, so this checks the refusal
        // message for the unknown trip.
        assertEquals("no such trip", o.send(send).value);
    }

    @Test
    public void noServerEndsInOnError() throws Exception {
        int port;
        // Opens on a free port and closes it at once, so the port is known and nothing listens
        // there.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Outcome o = new Outcome();
        // A refused connection ends in onError, and progress still reaches 100.
        o.send(new GetVersionRequest(o, o), "http://localhost:" + port + "/dispatch");
        assertEquals("error", o.kind);
        assertEquals(100, o.progress);
        o = new Outcome();
        // For this second request only progress is checked; its kind is not asserted.
        o.send(new RecallJobDetailRequest(o, o), "http://localhost:" + port + "/dispatch");
        assertEquals(100, o.progress);
    }

    @Test
    public void detailWithAnEmptyIdIsStillRead() {
        // Builds a reply by hand with taxi_ride_id as a nested anyType object instead of text, to
        // check that parsing still reads the other fields.
        SoapObject reply = new SoapObject("RecallJobDetailResponse");
        reply.addProperty("status", "0");
        reply.addProperty("taxi_ride_id", new SoapObject("anyType"));
        reply.addProperty("pickup_street_name", "Main Street");
        assertEquals("Main Street", new RecallJobDetailResponse(reply).getPickUpStreetName());
    }

    /**
     * Books one taxi for two passengers with two attributes; the account code is set only when
     * given, so null books without one.
     */
    private static Outcome book(String lat, String lon, String account) {
        Outcome o = new Outcome();
        BookJobRequest req = new BookJobRequest(o, o);
        req.setSysID(SYS);
        req.setTaxiCompanyID(COMPANY);
        req.setReqType("1");
        req.setPhoneNum("3105550123");
        req.setPassengerName("Ann");
        req.setNumOfPassenger("2");
        req.setNumOfTaxi("1");
        req.setHardwareID("dev-1");
        if (account != null)
            req.setAccountCode(account);
        req.setPickupHouseNum("12");
        req.setPickUpStreetName("Main Street");
        req.setPickUpLatitude(lat);
        req.setPickUpLongitude(lon);
        req.setAttributeList(Arrays.asList("WC", "PET"));
        req.setRemark("Gate 2");
        return o.send(req);
    }

    private static JobItem recall(String jobList) {
        Outcome o = new Outcome();
        RecallJobsRequest req = new RecallJobsRequest(o, o);
        req.setSysID(SYS);
        req.setTaxiCompanyID(COMPANY);
        req.setCriteria("10");
        req.setJobList(jobList);
        JobItem[] items = o.send(req).<RecallJobsResponse>value().GetList();
        // Fails unless exactly one item comes back, then returns that item.
        assertEquals(1, items.length);
        return items[0];
    }

    private static Outcome cancel(int trip) {
        Outcome o = new Outcome();
        CancelJobRequest req = new CancelJobRequest(o, o);
        req.setSysID(SYS);
        req.setTaxiRideID(String.valueOf(trip));
        req.setReqType("2");
        return o.send(req);
    }

    private static Outcome verify(String phone, String code) {
        Outcome o = new Outcome();
        VerifySMSRequest req = new VerifySMSRequest(o, o);
        req.setPhoneNum(phone);
        req.setVerifyCode(code);
        return o.send(req);
    }

    private static Outcome payByAccount(int trip, String account) {
        Outcome o = new Outcome();
        PayByAccountRequest req = new PayByAccountRequest(o, o);
        req.setTaxiCompanyID(COMPANY);
        req.setDeviceID("dev-1");
        req.setTotalAmount("23.50");
        req.setTRID(String.valueOf(trip));
        req.setAccountCode(account);
        req.setTip("3.50");
        return o.send(req);
    }

    private static Outcome payByToken(int trip, String token) {
        Outcome o = new Outcome();
        PayByTokenRequest req = new PayByTokenRequest(o, o);
        req.setTaxiCompanyID(COMPANY);
        req.setDeviceID("dev-1");
        req.setSeqenceNum("17");
        req.setReqType("1");
        req.setToken(token);
        req.setAmount("23.50");
        req.setJobID(String.valueOf(trip));
        req.setCardNum("4242");
        req.setCardBrand("VISA");
        return o.send(req);
    }

    private static Outcome deleteCard(String token) {
        Outcome o = new Outcome();
        TokenizationRequest req = new TokenizationRequest(o, o);
        req.setDeviceID("dev-1");
        req.setSequenceNum("5");
        req.setReqType("3");
        req.setToken(token);
        return o.send(req);
    }

    /** Takes the one callback a request ends with: "response", "errorResponse" or "error". */
    static class Outcome implements Request.IRequestTimerListener, BookJobRequest.IBookJobResponseListener,
            RecallJobDetailRequest.IRecallJobDetailResponseListener, RecallJobsRequest.IRecallJobsResponseListener,
            CancelJobRequest.ICancelResponseListener, GetMBParamRequest.IMGParamResponseListener,
            AttrListRequest.IAttrResponseListener, RegDevRequest.IRegDevResponseListener,
            VerifySMSRequest.IVerifySMSResponseListener, PayByAccountRequest.IPayByAccountResponseListener,
            PayByTokenRequest.IPayByTokenResponseListener, TokenizationRequest.ITokenizationResponseListener,
            MsgDriverRequest.IMsgDriverResponseListener, SendDriverMsgRequest.ISendDriverMsgResponseListener,
            GetVersionRequest.IGetVersionResponseListener {
        /**
         * Null until the first ending callback; volatile because send reads it in a loop.
         */
        volatile String kind;
        Object value;
        /**
         * Last value from onProgressUpdate; 0 until one arrives, and 100 at the end in the
         * closed-port test.
         */
        volatile int progress;

        /**
         * Sends to the DispatchServer URL.
         */
        Outcome send(Request req) {
            return send(req, DispatchServer.URL);
        }

        /**
         * Blocks until kind is set or 10000 ms pass: each pass idles the main looper, running
         * callbacks posted there, then sleeps 5 ms so the request's own work can progress; on
         * timeout the "no callback" assertion fails. Returns this so value() can be chained.
         */
        Outcome send(Request req, String url) {
            req.sendRequest(DispatchServer.NS, url);
            long end = System.currentTimeMillis() + 10000;
            while (kind == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertNotNull("no callback", kind);
            return this;
        }

        /**
         * Unchecked cast; the target type comes from the call site, and a mismatch throws
         * ClassCastException there.
         */
        @SuppressWarnings("unchecked")
        <T> T value() {
            return (T) value;
        }

        private void end(String k, Object v) {
            // Fails when a callback arrives off the main thread or after another callback already
            // ended the request.
            assertEquals("on the UI thread", Looper.getMainLooper(), Looper.myLooper());
            assertEquals("one callback only", null, kind);
            // value is written before the volatile kind, so a reader that sees kind set also sees
            // value.
            value = v;
            kind = k;
        }

        /**
         * Progress is recorded but does not end the request.
         */
        public void onProgressUpdate(int p) { progress = p; }
        public void onError() { end("error", null); }
        /**
         * Refusals reported as plain text, as in the cancel and driver-message tests.
         */
        public void onErrorResponse(String e) { end("errorResponse", e); }
        public void onErrorResponse(ResponseWrapper r) { end("errorResponse", r); }
        public void onErrorResponse(PayByAccountResponse r) { end("errorResponse", r); }
        public void onErrorResponse(PayByTokenResponse r) { end("errorResponse", r); }
        public void onErrorResponse(TokenizationResponse r) { end("errorResponse", r); }
        public void onResponseReady(BookJobResponse r) { end("response", r); }
        public void onResponseReady(RecallJobDetailResponse r) { end("response", r); }
        public void onResponseReady(RecallJobsResponse r) { end("response", r); }
        public void onResponseReady(CancelJobResponse r) { end("response", r); }
        public void onResponseReady(GetMBParamResponse r) { end("response", r); }
        public void onResponseReady(AttrListResponse r) { end("response", r); }
        public void onResponseReady(RegDevResponse r) { end("response", r); }
        public void onResponseReady(VerifySMSResponse r) { end("response", r); }
        public void onResponseReady(PayByAccountResponse r) { end("response", r); }
        public void onResponseReady(PayByTokenResponse r) { end("response", r); }
        public void onResponseReady(TokenizationResponse r) { end("response", r); }
        public void onResponseReady(MsgDriverResponse r) { end("response", r); }
        public void onResponseReady(SendDriverMsgResponse r) { end("response", r); }
        public void onResponseReady(GetVersionResponse r) { end("response", r); }
    }
}
