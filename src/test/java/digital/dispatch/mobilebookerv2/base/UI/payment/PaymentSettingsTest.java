/*
 * Covers the payment settings a new user reaches from the Settings tab or the first-login card
 * prompt: an account checked against DispatchServer and kept in UserAccount, cards added through
 * CreditCardInfoActivity and deleted both locally and on the server, and the card PIN set, changed
 * and removed through PINProtectionActivity. Each screen is built from the intent the previous one
 * recorded, and the card list is paused and resumed to make it show changes. Cards, PIN hashes and
 * server tokens are stored directly where a step is not under test; ok and card are shared with
 * PayTripTest.
 */
package digital.dispatch.mobilebookerv2.base.UI.payment;

import static digital.dispatch.mobilebookerv2.base.UI.payment.PayTripTest.card;
import static digital.dispatch.mobilebookerv2.base.UI.payment.PayTripTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletor.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import digital.dispatch.mobilebookerv2.base.Installation;
import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.PIN;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import digital.dispatch.mobilebookerv2.base.UserAccount;
import stubserver.DispatchServer;

/** A new user's payment settings: the account and the card list from the Settings tab, the card PIN. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSettingsTest {
    @Test
    public void accountFromTheSettingsTabIsValidatedAndKept() throws Exception {
        MainActivity a = TestApp.signUp("Di Evans", "2135550104");
        // The account has a password, so the screen shows and needs the password field.
        DispatchServer.addAccount("ACC-55", "pw55");
        settingsTab(a).findViewById(R.id.btn_account_info).performClick();
        Activity account = open(AccountInfoActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_account_password).getVisibility()); // the server's mode 1
        set(account, R.id.edt_account_number, "ACC-55");
        set(account, R.id.edt_password, "pw55");
        account.findViewById(R.id.btn_save).performClick();
        ok(a.getString(R.string.account_verified));
        // After the verified dialog the screen finishes and both number and password are kept.
        assertTrue(account.isFinishing());
        assertEquals("ACC-55", UserAccount.accountNum(a));
        assertEquals("pw55", UserAccount.accountPassword(a));
    }

    @Test
    public void cardsFromTheSettingsTabAreAddedUpToTheCapAndDeletedOnTheServer() throws Exception {
        MainActivity a = TestApp.signUp("Cy Diaz", "2135550103");
        settingsTab(a).findViewById(R.id.btn_credit_card).performClick();
        ActivityController<CreditCardListActivity> list =
                Robolectric.buildActivity(CreditCardListActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        list.get().findViewById(R.id.btn_add_credit_card).performClick();
        Activity info = open(CreditCardInfoActivity.class, shadowOf(list.get()).getNextStartedActivity());
        // Expiry year two years ahead as two digits: a year ending in 98 gives (98 + 2) % 100 = 0,
        // padded to "00", so the card is never expired.
        String yy = String.format("%02d", (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100);
        // fields and values pair up by index, so both arrays must keep the same order and length.
        int[] fields = {R.id.edt_nickname, R.id.edt_holder_name, R.id.edt_card_number, R.id.edt_card_expiry_month,
                R.id.edt_card_expiry_year, R.id.edt_cvv, R.id.edt_zip_code, R.id.edt_email_for_card};
        String[] values = {"Work", "Cy Diaz", "4111111111111111", "12", yy, "123", "90012", "cy@example.org"};
        for (int i = 0; i < fields.length; i++)
            set(info, fields[i], values[i]);
        info.findViewById(R.id.btn_save).performClick();
        ok(a.getString(R.string.credit_card_registration_approved));
        // Pausing and resuming the list makes it show the new card.
        list.pause().resume(); // back on the list
        // Each row shows the nickname under R.id.address and the last four under R.id.status.
        assertEquals("Work", text(row(list.get(), 0), R.id.address));
        assertEquals("...1111", text(row(list.get(), 0), R.id.status));

        MBCreditCardDBHandling cards = new MBCreditCardDBHandling(a.mDb);
        // Two more cards stored directly bring the count to three.
        card(cards, "Home", "4444", DispatchServer.addCard(Installation.id(a), "5555555555554444", "cy@example.org"));
        card(cards, "Trip", "0005", DispatchServer.addCard(Installation.id(a), "378282246310005", "cy@example.org"));
        list.get().findViewById(R.id.btn_add_credit_card).performClick();
        // With three cards stored, adding shows the limit message and starts no screen.
        ok(a.getString(R.string.credit_card_max_num_reach));
        assertNull(shadowOf(list.get()).getNextStartedActivity());

        // A PIN is set so its removal with the last card can be checked.
        UserAccount.setCreditCardPIN(a, PIN.getSaltedHash("2468"));
        list.pause().resume();
        // Deletes the top row three times; left is the count expected after each delete.
        for (int left = 2; left >= 0; left--) {
            // The token is read before deleting, since the card is gone afterwards.
            String token = cards.getAllCreditCards().get(0).getToken();
            row(list.get(), 0).performClick();
            ShadowLooper.idleMainLooper();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Delete
            ShadowLooper.idleMainLooper();
            ok(a.getString(R.string.credit_card_delete_confirmation));
            TestApp.waitFor(() -> !DispatchServer.hasCard(token)); // a Tokenization delete
            // The database and the list rows must both drop to the same count.
            assertEquals(left, cards.getCreditCardCount());
            assertEquals(left, ((LinearLayout) list.get().findViewById(R.id.ll_credit_card_list)).getChildCount());
            assertEquals(left > 0, !UserAccount.ccPIN(a).isEmpty()); // the PIN goes with the last card
        }
    }

    @Test
    public void pinIsSetChangedAndRemovedFromTheCardListOfTheFirstLogIn() throws Exception {
        MainActivity a = TestApp.signUp("Ed Fox", "2135550105");
        ok(a.getString(R.string.ask_register_cc)); // "Yes"
        ActivityController<CreditCardListActivity> list =
                Robolectric.buildActivity(CreditCardListActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        // The same button reads Add PIN or Edit PIN depending on whether a PIN is stored.
        Button pinButton = (Button) list.get().findViewById(R.id.btn_add_pin);
        assertEquals(a.getString(R.string.add_pin), pinButton.getText().toString());
        pinButton.performClick();
        // With no card stored, setting a PIN is refused.
        ok(a.getString(R.string.pin_no_credit_card_yet));

        // One card is enough for a PIN to be allowed.
        card(new MBCreditCardDBHandling(a.mDb), "Work", "4444", DispatchServer.addCard(Installation.id(a), "5555555555554444", ""));
        pinButton.performClick();
        Activity pin = open(PINProtectionActivity.class, shadowOf(list.get()).getNextStartedActivity());
        // A first PIN has no old-PIN field.
        assertEquals(View.GONE, pin.findViewById(R.id.ll_old_pin).getVisibility());
        save(pin, null, "12", "12");
        // Two digits are too short; the error sits on the field, not in a dialog.
        assertEquals(a.getString(R.string.pin_too_short), ((EditText) pin.findViewById(R.id.edt_new_pin)).getError().toString());
        save(pin, null, "1234", "4321");
        // Different new and confirm PINs are refused in a dialog.
        ok(a.getString(R.string.pin_not_the_same));
        save(pin, null, "1234", "1234");
        // The screen finishing marks the PIN as saved.
        TestApp.waitFor(pin::isFinishing);
        list.pause().resume();
        assertEquals(a.getString(R.string.edit_pin), pinButton.getText().toString());

        pinButton.performClick();
        Activity edit = open(PINProtectionActivity.class, shadowOf(list.get()).getNextStartedActivity());
        save(edit, "", "", "");
        // An empty old PIN is too short, with the error on the old-PIN field.
        assertEquals(a.getString(R.string.pin_too_short), ((EditText) edit.findViewById(R.id.edt_old_pin)).getError().toString());
        save(edit, "1234", "5678", "");
        // A new PIN with an empty confirmation is refused, and the stored hash still matches 1234.
        ok(a.getString(R.string.pin_not_support_empty));
        assertTrue(PIN.check("1234", UserAccount.ccPIN(a)));
        save(edit, "1234", "", ""); // both new fields left empty: the PIN is removed
        TestApp.waitFor(edit::isFinishing);
        // A removed PIN is kept as the empty string.
        assertEquals("", UserAccount.ccPIN(a));
        list.pause().resume();
        assertEquals(a.getString(R.string.add_pin), pinButton.getText().toString());
    }

    private static View settingsTab(MainActivity a) throws InterruptedException {
        a.findViewById(R.id.btn_setting).performClick();
        // Waits until the settings fragment is visible before its view is read.
        TestApp.waitFor(() -> a.getSettingFragment().isVisible());
        return a.getSettingFragment().getView();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent started) {
        // Fails if the recorded intent is for a different screen than expected.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void save(Activity pin, String old, String pinText, String confirm) {
        // old null leaves the old-PIN field alone, as for a first PIN where it is hidden.
        if (old != null)
            set(pin, R.id.edt_old_pin, old);
        set(pin, R.id.edt_new_pin, pinText);
        set(pin, R.id.edt_confirm_pin, confirm);
        pin.findViewById(R.id.btn_save).performClick();
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static View row(Activity list, int i) {
        // Rows are the direct children of the list layout, in display order.
        return ((LinearLayout) list.findViewById(R.id.ll_credit_card_list)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
