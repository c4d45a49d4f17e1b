/*
 * Walks a signed-up user through paying for a completed trip, driving PaymentActivity,
 * AccountInfoActivity and their dialogs, then checks what DispatchServer records as paid and what
 * the local database and settings keep. One test reaches payment from the tracking tab's pay
 * button and sets up an account on the way; another comes from a push carrying a fare and tries an
 * invalid account, a wrong PIN and a card the server no longer has before a card that works; the
 * last has no payment method. Started activities are built from the recorded intents, and results
 * are passed back with receiveResult. ok waits for a dialog by its text, presses OK and drains the
 * main looper; payNow taps Pay and confirms.
 */
package digital.dispatch.mobilebookerv2.base.UI.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solletor.dispatch.mbsqldatabasev2.MBAddress;
import com.solletor.dispatch.mbsqldatabasev2.MBAddressDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBBooking;
import com.solletor.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCard;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;
import com.solletor.dispatch.mbsqldatabasev2.MBRoute;
import com.solletor.dispatch.mbsqldatabasev2.MBRouteDBHandling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import digital.dispatch.mobilebookerv2.base.Installation;
import digital.dispatch.mobilebookerv2.base.MBConfig;
import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.PIN;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import digital.dispatch.mobilebookerv2.base.UserAccount;
import digital.dispatch.mobilebookerv2.base.UserConfig;
import stubserver.DispatchServer;

/** Paying for a trip as a new user: from the tracking tab or a payment push, by account or by card. */
@RunWith(RobolectricTestRunner.class)
public class PayTripTest {
    @Test
    public void completedTripIsPaidByAccountSetUpFromTheTrackingTab() throws Exception {
        MainActivity a = TestApp.signUp("Ann Lee", "2135550101");
        // The account has an empty password, and the save below types only the number.
        DispatchServer.addAccount("ACC-77", "");
        // tracked rewrites the booked trip so the tracking tab lists it and can show its pay
        // button.
        int trip = tracked(a, TestApp.bookTrip(a, 11));
        DispatchServer.moveJob(trip, 5, 2, "42"); // the dispatcher closes the trip as completed
        a.findViewById(R.id.btn_track_booking).performClick();
        // pay returns null until the tracking fragment and its view exist, so this waits for the
        // button.
        TestApp.waitFor(() -> pay(a) != null);
        pay(a).performClick();

        // no payment set up yet: the account is set up on the way, and the trip's payment opens after it
        ok(a.getString(R.string.track_payment_method_registration)); // "Set up account"
        // The account screen is started for a result; its request code is checked, and the result
        // is handed back under that intent below.
        ShadowActivity.IntentForResult setup = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(105, setup.requestCode);
        // Built from the recorded intent, since Robolectric records started activities instead of
        // launching them.
        Activity account = Robolectric.buildActivity(AccountInfoActivity.class, setup.intent).setup().get();
        ((EditText) account.findViewById(R.id.edt_account_number)).setText("ACC-77");
        account.findViewById(R.id.btn_save).performClick();
        ok(a.getString(R.string.account_verified));
        // Returns the account screen's own result code and intent to MainActivity, which then
        // starts the payment screen read by open.
        shadowOf(a).receiveResult(setup.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        Activity pay = open(a);
        assertEquals(a.getString(R.string.account_number) + " ACC-77",
                ((TextView) pay.findViewById(R.id.btn_payment_account_num)).getText().toString());

        // Paying with no fare entered is refused with the zero-amount message.
        pay.findViewById(R.id.btn_pay).performClick();
        ok(a.getString(R.string.payment_cannot_pay_zero));
        ((EditText) pay.findViewById(R.id.edt_fare_amount)).setText("1250"); // typed as cents
        // 1250 cents is 12.50; with a 15 % tip, 12.50 + 1.875 = 14.375, shown as 14.38.
        assertEquals("14.38", total(pay)); // the server's tip1Btn, 15 %, preselected
        // With no card stored, picking card first warns it is not registered, and Pay then asks
        // for a card to be chosen.
        pay.findViewById(R.id.rdb_credit_card).performClick();
        ok(a.getString(R.string.credit_card_not_yet_register));
        pay.findViewById(R.id.btn_pay).performClick();
        ok(a.getString(R.string.credit_card_not_yet_chosen));
        pay.findViewById(R.id.rdb_account).performClick();
        ((Spinner) pay.findViewById(R.id.sp_tip_percentage)).setSelection(4);
        TestApp.waitFor(() -> total(pay).equals("15.00"));

        // null: account payment asks for a plain confirmation, with no PIN.
        payNow(a, pay, null);
        ok(a.getString(R.string.payment_approve_line_1_1) + "15.00");
        assertTrue(pay.isFinishing());
        // The server keeps the fare and tip together: 12.50 + 2.50 = 15.00, tip 2.50.
        assertEquals("account ACC-77 15.00 incl. tip 2.50", DispatchServer.payment(trip));
        // Approval marks the local booking as paid with 1.
        assertEquals(1, new MBBookingJobDBHandling(a.mDb).getBookingJobByTripID(trip).getAlready_paid());
        assertEquals(4, MBConfig.tipDefault(a)); // 20 % is the next default
    }

    @Test
    public void pushedFareIsPaidByCardWithThePinAfterTheRefusals() throws Exception {
        MainActivity a = TestApp.signUp("Bo Chan", "2135550102");
        // The installation ID is the owner the cards are registered under on DispatchServer.
        String device = Installation.id(a);
        MBCreditCardDBHandling cards = new MBCreditCardDBHandling(a.mDb);
        card(cards, "Old", "1881", "TK-removed"); // a card the server no longer has
        // addCard returns the server's token, stored with the card, so this card can be charged.
        card(cards, "Work", "4444", DispatchServer.addCard(device, "5555555555554444", "bo@example.org"));
        UserAccount.setAccountNum(a, "ACC-CLOSED");
        // The PIN is kept only as a salted hash; payNow types the plain digits.
        UserAccount.setCreditCardPIN(a, PIN.getSaltedHash("2468"));
        int trip = TestApp.bookTrip(a, 14);
        DispatchServer.moveJob(trip, 5, 2, "42");
        // The push carries the trip ID and an amount; the payment screen then opens with 20.00
        // filled in.
        TestApp.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Trip " + trip + " completed")
                .putExtra("eId", "97").putExtra("tId", String.valueOf(trip)).putExtra("amt", "20.00"));
        Activity pay = open(a);
        assertEquals("20.00", ((EditText) pay.findViewById(R.id.edt_fare_amount)).getText().toString());
        pay.findViewById(R.id.rdb_tip_amount).performClick();
        ((EditText) pay.findViewById(R.id.edt_tip_amount)).setText("300");
        assertEquals("23.00", total(pay));

        pay.findViewById(R.id.rdb_account).performClick();
        // ACC-CLOSED was never added to DispatchServer, so account payment is refused.
        payNow(a, pay, null);
        ok(a.getString(R.string.payment_acc_err_invalid_acc_num));
        pay.findViewById(R.id.rdb_credit_card).performClick();
        // The first stored card is preselected, shown as nickname and last four digits.
        assertEquals("Old - ...1881", ((TextView) pay.findViewById(R.id.btn_payment_credit_card)).getText().toString());
        // A wrong PIN, then the right PIN on the card with the removed token: both fail and the
        // server records no payment.
        payNow(a, pay, "1357");
        ok(a.getString(R.string.pin_not_correct));
        payNow(a, pay, "2468");
        ok(a.getString(R.string.payment_cc_err_no_such_card));
        assertNull(DispatchServer.payment(trip));

        pay.findViewById(R.id.ll_payment_credit_card_list).performClick();
        // Item 1 of the card list dialog is the second stored card, Work.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        payNow(a, pay, "2468");
        // The approval dialog's message names the card and the email the card was registered with.
        String approved = shadowOf(TestApp.waitForDialog(a.getString(R.string.payment_approve_line_1_1) + "23.00"))
                .getMessage().toString();
        assertTrue(approved, approved.contains("Work - ...4444") && approved.contains("bo@example.org"));
        // Dismisses the approval dialog, found by its amount.
        ok("23.00");
        assertEquals("card 4444 23.00 incl. tip 3.00", DispatchServer.payment(trip));
        assertEquals(1, new MBBookingJobDBHandling(a.mDb).getBookingJobByTripID(trip).getAlready_paid());
        // The card used is remembered as the last card, by its local ID.
        assertEquals(cards.getAllCreditCards().get(1).getId(), UserConfig.lastCreditCard(a));
    }

    @Test
    public void payWithNoMethodChosenAsksForACard() throws Exception {
        MainActivity a = TestApp.signUp("Flo Gray", "2135550106");
        MBConfig.setUseAccPassword(a, 3); // account payment off, and no card stored: no method is chosen
        // Opened directly with a trip ID, skipping the tracking tab.
        Activity pay = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(a, PaymentActivity.class).putExtra("trID", "1")).setup().get();
        ((EditText) pay.findViewById(R.id.edt_fare_amount)).setText("1000");
        // A fare with no method chosen ends at the choose-a-card message.
        pay.findViewById(R.id.btn_pay).performClick();
        ok(a.getString(R.string.credit_card_not_yet_chosen));
    }

    /** Taps Pay and confirms: with the PIN in its dialog when one is asked for. */
    private static void payNow(Activity a, Activity pay, String pin) throws InterruptedException {
        pay.findViewById(R.id.btn_pay).performClick();
        // A PIN means card payment, which asks for the PIN; otherwise Pay asks for a plain
        // confirmation, each dialog found by its text.
        String ask = a.getString(pin == null ? R.string.payment_confirm_pay : R.string.payment_cc_enter_pin);
        AlertDialog d = TestApp.waitForDialog(ask);
        if (pin != null)
            ((EditText) shadowOf(d).getView()).setText(pin);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the dialog with this text and taps its OK (positive) button. */
    static void ok(String text) throws InterruptedException {
        TestApp.waitForDialog(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper runs what the button posted before the next step reads state.
        ShadowLooper.idleMainLooper();
    }

    private static Activity open(MainActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Fails at once if the app started some other screen.
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
    }

    private static View pay(MainActivity a) {
        android.support.v4.app.Fragment track = a.getSupportFragmentManager().findFragmentByTag("track_bookings");
        // Null while the fragment or its view is missing, so callers can keep polling.
        return track == null || track.getView() == null ? null : track.getView().findViewById(R.id.pay);
    }

    private static String total(Activity pay) {
        return ((TextView) pay.findViewById(R.id.txt_total_amount)).getText().toString();
    }

    /** Keeps a card as the card screen keeps one once the server has tokenized it. */
    static void card(MBCreditCardDBHandling cards, String nickname, String last4, String token) {
        MBCreditCard c = new MBCreditCard();
        c.setNickname(nickname);
        // Only the last four digits go in the card number, which the list shows as "...4444".
        c.setCardNumber(last4);
        c.setToken(token);
        cards.addCreditCard(c);
    }

    /** Keeps the trip as BookTaxi keeps a booked one (type 3, with its pickup) so that the tracking tab lists it. */
    private static int tracked(MainActivity a, int trip) {
        MBAddress pickup = new MBAddress();
        pickup.setLandmark("Union Station");
        MBRoute route = new MBRoute();
        // addAddress and addRoute return the new row's link, which the route and booking then
        // store.
        route.setPickupAddrLink(new MBAddressDBHandling(a.mDb).addAddress(pickup));
        MBBookingJobDBHandling bookings = new MBBookingJobDBHandling(a.mDb);
        MBBooking b = bookings.getBookingJobByTripID(trip);
        b.setBookingType(3);
        b.setRouteLink(new MBRouteDBHandling(a.mDb).addRoute(route));
        // Creation time is kept as epoch milliseconds in a string.
        b.setTripCreationTime(String.valueOf(System.currentTimeMillis()));
        bookings.updateBookingJob(b);
        return trip;
    }
}
