/*
 * Drives the account screen, the card list and the card form through Robolectric, opening each
 * with an Intent as its callers do, typing into its EditText fields and tapping Save, then checks
 * the field errors, the answer dialog, the stored account, the stored cards and the result handed
 * back. setUp starts DispatchServer and gives the app a new DatabaseHandler, so the screens and
 * the cards handle read the same database. Accounts and cards that a test registers with
 * DispatchServer decide how the server answers. Helpers need a fixed order: save waits for the
 * answer dialog, and only then can ok dismiss it.
 */
package digital.dispatch.mobilebookerv2.base.UI.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solletor.dispatch.mbsqldatabasev2.DatabaseHandler;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCard;
import com.solletor.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import digital.dispatch.mobilebookerv2.base.Installation;
import digital.dispatch.mobilebookerv2.base.MBConfig;
import digital.dispatch.mobilebookerv2.base.MobileBookerApp;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.UserAccount;
import stubserver.DispatchServer;

/** The account and card screens, opened as their callers open them, against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSetupTest {
    /**
     * Fill and checkErrors match values and messages to fields by position in this array, in the
     * form's order: nickname, holder, number, month, year, CVV, zip, email.
     */
    private static final int[] CARD_FIELDS = {R.id.edt_nickname, R.id.edt_holder_name, R.id.edt_card_number,
            R.id.edt_card_expiry_month, R.id.edt_card_expiry_year, R.id.edt_cvv, R.id.edt_zip_code, R.id.edt_email_for_card};
    private Application app;
    /**
     * Reads the database that setUp installs on the app, so it sees the cards the screens save.
     */
    private MBCreditCardDBHandling cards;

    @Before
    public void setUp() throws Exception {
        DispatchServer.start();
        app = RuntimeEnvironment.getApplication();
        DatabaseHandler db = new DatabaseHandler(app);
        ((MobileBookerApp) app).setDatabase(db);
        cards = new MBCreditCardDBHandling(db);
    }

    @Test
    public void accountIsValidatedKeptAndRemoved() throws Exception {
        MBConfig.setUseAccPassword(app, 1);
        DispatchServer.addAccount("ACC-1", "pw1");
        Activity a = open(AccountInfoActivity.class, null);
        set(a, R.id.edt_account_number, "ACC-1");
        set(a, R.id.edt_password, "pw1");
        assertEquals(app.getString(R.string.account_verified), save(a));
        ok();
        assertEquals("ACC-1", UserAccount.accountNum(app));
        assertEquals("pw1", UserAccount.accountPassword(app));
        // Opened without a payment bundle, the screen finishes with RESULT_CANCELED, unlike
        // checkResult's RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        a = open(AccountInfoActivity.class, null);
        assertEquals("ACC-1", field(a, R.id.edt_account_number).getText().toString());
        set(a, R.id.edt_account_number, "");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("", UserAccount.accountNum(app));
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongOrEmptyAccountIsRefused() throws Exception {
        MBConfig.setUseAccPassword(app, 0);
        assertEquals(View.GONE, open(AccountInfoActivity.class, null).findViewById(R.id.ll_account_password).getVisibility());

        MBConfig.setUseAccPassword(app, 2);
        DispatchServer.addAccount("ACC-2", "pw2");
        Activity a = open(AccountInfoActivity.class, null);
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.account_invalid_account_num), error(a, R.id.edt_account_number));
        set(a, R.id.edt_account_number, "ACC-2");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.account_invalid_password), error(a, R.id.edt_password));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        set(a, R.id.edt_password, "wrong");
        assertEquals(app.getString(R.string.account_invalid_password), save(a));
        ok();
        set(a, R.id.edt_account_number, "ACC-404");
        assertEquals(app.getString(R.string.account_invalid_account_num), save(a));
        assertEquals("", UserAccount.accountNum(app));
        assertFalse(a.isFinishing());
    }

    @Test
    public void cardAddedFromTheListKeepsItsToken() throws Exception {
        Activity list = open(CreditCardListActivity.class, null);
        list.findViewById(R.id.btn_add_credit_card).performClick();
        // Builds the form from the Intent that the list started, so it gets the same extras as in
        // the app.
        Activity a = Robolectric.buildActivity(CreditCardInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        fill(a, "Work", "Ann Lee", "4111111111111111", "12", yy(2), "123", "90012", "ann@example.org");
        assertEquals(app.getString(R.string.credit_card_registration_approved), save(a));
        ok();
        assertTrue(a.isFinishing());
        MBCreditCard card = cards.getAllCreditCards().get(0);
        // Only the last four digits are kept; the brand is VISA for this number, the expiry is
        // MM/YY, and the token comes from the server.
        assertEquals("1111", card.getCardNumber());
        assertEquals("VISA", card.getCardBrand());
        assertEquals("12/" + yy(2), card.getExpiry());
        assertEquals("Work", card.getNickname());
        assertTrue(card.getToken().startsWith("TK"));

        a = open(CreditCardInfoActivity.class, null);
        // The same number with another expiry and CVV is refused as a duplicate, and the count
        // stays at 1.
        fill(a, "Again", "Ann Lee", "4111111111111111", "11", yy(3), "321", "90012", "ann@example.org");
        assertEquals(app.getString(R.string.credit_card_err_duplicate), save(a));
        assertEquals(1, cards.getCreditCardCount());
    }

    @Test
    public void cardEditedFromTheList() throws Exception {
        MBCreditCard card = new MBCreditCard();
        card.setCardNumber("4444");
        card.setExpiry("01/" + yy(1));
        card.setZip("90012");
        card.setEmail("old@example.org");
        card.setNickname("Home");
        // The token is registered with the server under this device's installation id. The brand
        // is left unset, and the number holds only the last four digits.
        card.setToken(DispatchServer.addCard(Installation.id(app), "5555555555554444", "old@example.org"));
        cards.addCreditCard(card);
        Activity list = open(CreditCardListActivity.class, null);
        ((LinearLayout) list.findViewById(R.id.ll_credit_card_list)).getChildAt(0).performClick();
        ok(); // Edit
        Activity a = Robolectric.buildActivity(CreditCardInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("old@example.org", field(a, R.id.edt_email_for_card).getText().toString());
        // The form is filled from the stored card, and the month "01" is split from the expiry
        // "01/yy".
        assertEquals("01", field(a, R.id.edt_card_expiry_month).getText().toString());

        set(a, R.id.edt_holder_name, "Ann Lee");
        set(a, R.id.edt_cvv, "999");
        set(a, R.id.edt_zip_code, "90013");
        set(a, R.id.edt_email_for_card, "new@example.org");
        // The number field is left as the form filled it; the edit answers register_success
        // instead of the approval message.
        assertEquals(app.getString(R.string.register_success), save(a));
        ok();
        MBCreditCard edited = cards.getAllCreditCards().get(0);
        assertEquals(card.getToken(), edited.getToken());
        assertEquals("4444", edited.getCardNumber());
        // The seeded card had no brand, so the edit save set it to MC.
        assertEquals("MC", edited.getCardBrand());
        assertEquals("90013", edited.getZip());
        assertEquals("new@example.org", edited.getEmail());
        assertEquals(1, cards.getCreditCardCount());
    }

    @Test
    public void cardFieldsAreChecked() {
        Activity a = open(CreditCardInfoActivity.class, null);
        // "4111" is short, "13" is no month, "1" is a one-digit year, "12" is a short CVV and
        // "ann@" is a bad email.
        fill(a, "", "", "4111", "13", "1", "12", "", "ann@");
        checkErrors(a, R.string.credit_card_empty_nickname, R.string.credit_card_empty_holder_name,
                R.string.credit_card_ccnum_too_short, R.string.credit_card_month_invalid, R.string.credit_card_year_too_short,
                R.string.credit_card_cvv_too_short, R.string.credit_card_empty_zip, R.string.credit_card_email_invalid);
        // Twenty digits is too long, "1" is a short month, "x1" is not a year and "12345" is a
        // long CVV.
        fill(a, "Work", "Ann Lee", "41111111111111111111", "1", "x1", "12345", "90012", "");
        checkErrors(a, 0, 0, R.string.credit_card_ccnum_too_long, R.string.credit_card_month_too_short,
                R.string.credit_card_year_invalid, R.string.credit_card_cvv_too_long, 0, R.string.credit_card_empty_email);
        // Last year's two digits, e.g. "24" in 2025, count as expired.
        fill(a, "Work", "Ann Lee", "4111111111111111", "12", yy(-1), "", "90012", "ann@example.org");
        checkErrors(a, 0, 0, 0, 0, R.string.credit_card_expired_date, R.string.credit_card_empty_cvv, 0, 0);
        set(a, R.id.edt_card_expiry_year, yy(30));
        set(a, R.id.edt_cvv, "123");
        checkErrors(a, 0, 0, 0, 0, R.string.credit_card_year_invalid, 0, 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // All of these checks run on the screen: no dialog was shown and no card was stored.
        assertEquals(0, cards.getCreditCardCount());
    }

    @Test
    public void trackingGetsItsPaymentBundleBack() throws Exception {
        // PAYMENTTRID travels inside the PAYMENTBDL extra, and checkResult expects the same bundle
        // back.
        Bundle payment = new Bundle();
        payment.putString("PAYMENTTRID", "7001");
        DispatchServer.addAccount("ACC-3", "");
        MBConfig.setUseAccPassword(app, 0);
        Activity a = open(AccountInfoActivity.class, payment);
        set(a, R.id.edt_account_number, "ACC-3");
        save(a);
        ok();
        checkResult(a);

        a = open(CreditCardInfoActivity.class, payment);
        // A 15-digit number with a four-digit CVV passes the checks.
        fill(a, "Trip", "Ann Lee", "378282246310005", "06", yy(1), "1234", "90012", "ann@example.org");
        save(a);
        ok();
        checkResult(a);
    }

    private static void checkResult(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("7001", shadowOf(a).getResultIntent().getBundleExtra("PAYMENTBDL").getString("PAYMENTTRID"));
    }

    private Activity open(Class<? extends Activity> screen, Bundle payment) {
        Intent i = new Intent(app, screen);
        if (payment != null)
            i.putExtra("PAYMENTBDL", payment);
        // setup() runs create, start and resume, so the views are there before the test reads
        // them.
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    private static void set(Activity a, int id, String text) {
        field(a, id).setText(text);
    }

    private static String error(Activity a, int id) {
        CharSequence e = field(a, id).getError();
        // Null when the field has no error; checkErrors compares its 0 entries against this.
        return e == null ? null : e.toString();
    }

    private static void fill(Activity a, String... values) {
        // Sets only as many fields as values are given, from the first; more than eight values
        // would overrun CARD_FIELDS.
        for (int i = 0; i < values.length; i++)
            set(a, CARD_FIELDS[i], values[i]);
    }

    /**
     * A 0 in msgs means no error is expected, and "field i" names the position that failed.
     */
    private void checkErrors(Activity a, int... msgs) {
        a.findViewById(R.id.btn_save).performClick();
        for (int i = 0; i < msgs.length; i++)
            assertEquals("field " + i, msgs[i] == 0 ? null : app.getString(msgs[i]), error(a, CARD_FIELDS[i]));
    }

    /** Taps Save and returns the message of the dialog that the server's answer brings. */
    private static String save(Activity a) throws InterruptedException {
        a.findViewById(R.id.btn_save).performClick();
        // The answer arrives off the main thread, so the loop polls for up to 10 seconds and then
        // fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks posted to the main looper, which include showing the answer dialog.
            ShadowLooper.idleMainLooper();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog, so the waiting spinner is skipped here.
            if (d != null && !(d instanceof ProgressDialog) && d.isShowing())
                return shadowOf(d).getMessage().toString();
            assertTrue("no answer from the server", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void ok() {
        // Taps the positive button of the newest dialog, which throws if none was shown, then
        // idles the looper so the click's work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String yy(int yearsFromNow) {
        // Two-digit year, e.g. 2025 + 2 = 2027 gives "27"; 2099 + 1 gives "00".
        return String.format("%02d", (Calendar.getInstance().get(Calendar.YEAR) + yearsFromNow) % 100);
    }
}
