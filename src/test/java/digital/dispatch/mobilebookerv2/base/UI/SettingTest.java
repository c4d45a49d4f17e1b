/*
 * Exercises the settings screen through clicks and the dialogs they open. The first test runs a
 * table of bad names and phones, checking each inline field error and the dialog on Register. It
 * then registers a valid phone and checks that other tabs are held back until the SMS code is
 * entered. The second test signs up and changes the name, which re-registers at once, and then the
 * phone, which clears the registered flag until the new code is verified. The third follows the
 * info, website, terms, privacy and email links to the intents or dialogs they produce.
 */
package digital.dispatch.mobilebookerv2.base.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import digital.dispatch.mobilebookerv2.base.UserAccount;
import stubserver.DispatchServer;

/** The Settings tab: the checks on name, phone and code, later changes, and the info and links. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Presses the positive button and drains the main looper, so work the click posts has run
     * before the test goes on.
     */
    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(View settings, int field, String text) {
        ((EditText) settings.findViewById(field)).setText(text);
    }

    /**
     * Returns the field's inline error, or null when none is set; callers read it right after
     * setText, so validation is expected to run as the text changes.
     */
    private static CharSequence error(View settings, int field) {
        return ((EditText) settings.findViewById(field)).getError();
    }

    @Test
    public void badNameOrPhoneIsRefusedAndTabsWaitForTheCode() throws Exception {
        MainActivity a = TestApp.launch().get();
        View s = a.getSettingFragment().getView();
        // Clicking another tab before registering must bring up the setting instruction, which is
        // dismissed before the cases run.
        a.findViewById(R.id.btn_track_booking).performClick();
        ok(TestApp.dialogWith(a.getString(R.string.setting_instruction)));
        // The 31-character name is one over the 30 quoted in its message, and the 16-digit phone
        // one over the 15 quoted in its message. The dashed phone has no inline error, only a
        // dialog.
        String[][] cases = { // name, phone, the inline error, the dialog on Register
                {"", "3105550121", a.getString(R.string.setting_usr_name_empty), a.getString(R.string.setting_invalid_name)},
                {"A".repeat(31), "3105550121", a.getString(R.string.setting_usr_name_too_long) + " 30 "
                        + a.getString(R.string.setting_usr_name_characters), a.getString(R.string.setting_invalid_name)},
                {"Ann <Lee>", "3105550121", a.getString(R.string.setting_usr_name_invalid_chracter), a.getString(R.string.setting_invalid_name)},
                {"Ann Lee", "310555", a.getString(R.string.setting_phone_too_short), a.getString(R.string.setting_invalid_phone)},
                {"Ann Lee", "3105550121123456", a.getString(R.string.setting_phone_too_long) + " 15 "
                        + a.getString(R.string.setting_phone_digits), a.getString(R.string.setting_invalid_phone)},
                {"Ann Lee", "310-555-0121", null, a.getString(R.string.setting_numeric_only_phone)}};
        for (String[] c : cases) {
            type(s, R.id.edt_userName, c[0]);
            type(s, R.id.edt_phoneNum, c[1]);
            // Rows with a valid name check the phone field's error, the others the name field's,
            // so each row has exactly one bad field.
            CharSequence inline = c[0].equals("Ann Lee") ? error(s, R.id.edt_phoneNum) : error(s, R.id.edt_userName);
            // The name/phone prefix identifies the failing row; a null error is compared as null
            // rather than calling toString on it.
            assertEquals(c[0] + "/" + c[1], c[2], inline == null ? null : inline.toString());
            s.findViewById(R.id.btn_register).performClick();
            // Each row's dialog is dismissed so that only one dialog is open when the next row
            // looks for its own.
            ok(TestApp.dialogWith(c[3]));
        }
        assertNull(DispatchServer.smsCode("3105550121")); // nothing was sent
        // The name stays empty because no row reached a successful registration.
        assertEquals("", UserAccount.userName(a));

        // The name field still holds the last row's valid name, so only the phone needs fixing for
        // this Register to pass.
        type(s, R.id.edt_phoneNum, "3105550121");
        s.findViewById(R.id.btn_register).performClick();
        // waitForDialog, not dialogWith, because the verify dialog appears only after registration
        // returns from the server.
        ok(TestApp.waitForDialog(a.getString(R.string.verify_dialog_text)));
        s.findViewById(R.id.btn_verify_sms).performClick(); // no code typed
        assertEquals(a.getString(R.string.setting_usr_sms_empty), error(s, R.id.edt_sms_verify).toString());
        a.findViewById(R.id.btn_new_booking).performClick();
        // While a code is awaited, another tab shows the verify instruction instead of the first
        // one and leaves the settings fragment in place.
        ok(TestApp.dialogWith(a.getString(R.string.setting_instruction_verify)));
        assertTrue(a.getSharedPreferences("mobile_booker", 0).getBoolean("REGISTER_WAITING", false));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.simple_fragment) instanceof Setting);
    }

    @Test
    public void aNewNameLogsInAgainAndANewPhoneIsVerifiedAgain() throws Exception {
        // The first log-in after signUp asks about a card; declining here lets a later check show
        // the question is not asked again.
        MainActivity a = TestApp.signUp("Ann Lee", "3105550131");
        AlertDialog card = TestApp.dialogWith(a.getString(R.string.ask_register_cc));
        card.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        a.findViewById(R.id.btn_setting).performClick();
        ShadowLooper.idleMainLooper();
        View s = a.getSettingFragment().getView();
        type(s, R.id.edt_userName, "Ann Lee-Park");
        s.findViewById(R.id.btn_save_setting).performClick();
        // The toast record is cleared before the save is confirmed, so the wait below only counts
        // a toast raised after confirming.
        ShadowToast.reset();
        // The confirmation lists the new name and the unchanged phone on separate lines.
        ok(TestApp.dialogWith(a.getString(R.string.name) + " Ann Lee-Park\n" + a.getString(R.string.phone) + " 3105550131"));
        TestApp.waitFor(() -> ShadowToast.showedToast(a.getString(R.string.reg_device_success)));
        assertEquals("Ann Lee-Park", UserAccount.userName(a));
        assertNull(TestApp.dialogWith(a.getString(R.string.ask_register_cc))); // asked on the first log-in only
        s.findViewById(R.id.btn_save_setting).performClick(); // nothing changed since
        ok(TestApp.dialogWith(a.getString(R.string.setting_already_saved)));

        SharedPreferences prefs = a.getSharedPreferences("mobile_booker", 0);
        // Unlike a name change, a phone change clears REGISTER_DONE as soon as it is saved and
        // reveals the verify section.
        type(s, R.id.edt_phoneNum, "3105550132");
        s.findViewById(R.id.btn_save_setting).performClick();
        assertFalse(prefs.getBoolean("REGISTER_DONE", true));
        ok(TestApp.waitForDialog(a.getString(R.string.verify_dialog_text)));
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_verify).getVisibility());
        a.findViewById(R.id.btn_new_booking).performClick();
        ok(TestApp.dialogWith(a.getString(R.string.setting_instruction_verify)));
        // The code is read back from the dispatch server for the new number, so the test need not
        // know how codes are made.
        type(s, R.id.edt_sms_verify, DispatchServer.smsCode("3105550132"));
        s.findViewById(R.id.btn_verify_sms).performClick();
        ok(TestApp.waitForDialog(a.getString(R.string.verify_success_confirm)));
        // After verification the flag is set again and the new phone is stored, and Book now opens
        // the booking screen instead of an instruction.
        assertTrue(prefs.getBoolean("REGISTER_DONE", false));
        assertEquals("3105550132", UserAccount.phoneNum(a));
        a.findViewById(R.id.btn_new_booking).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.simple_fragment) instanceof NewBooking);
    }

    @Test
    public void infoCallWebsiteTermsPrivacyAndEmail() throws Exception {
        MainActivity a = TestApp.launch().get();
        View s = a.getSettingFragment().getView();
        ((ViewGroup) s.findViewById(com.markupartist.android.widget.actionbar.R.id.actionbar_actions)).getChildAt(0).performClick();
        // The first action-bar item opens this info dialog: company name, phone and website
        // separated by blank lines.
        AlertDialog info = TestApp.dialogWith(a.getString(R.string.company_name) + "\n\n" + a.getString(R.string.info_phone)
                + "\n\n" + a.getString(R.string.website));
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Call
        ShadowLooper.idleMainLooper();
        // The call intent carries the info phone as the part of its URI after the scheme.
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(a.getString(R.string.info_phone), call.getData().getSchemeSpecificPart());

        s.findViewById(R.id.txt_ip).performClick();
        // The website text starts an activity whose data is the website string.
        assertEquals(a.getString(R.string.website), shadowOf(a).getNextStartedActivity().getData().toString());
        s.findViewById(R.id.txt_terms_of_use).performClick();
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(a.getString(R.string.google_terms_of_use_url), terms.getData().toString());

        s.findViewById(R.id.txt_privacy_policy).performClick();
        // The privacy dialog is found by its opening sentence, built from the app and company
        // names.
        String policy = a.getString(R.string.app_name) + " is provided by " + a.getString(R.string.company_name);
        assertNotNull(TestApp.dialogWith(policy));

        s.findViewById(R.id.txt_email).performClick();
        // The email link starts a wrapper intent; the actual send intent is the one held in its
        // EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // message/rfc822 asks for apps that handle email messages.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {a.getString(R.string.email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
