/*
 * Registers a phone number on the Settings tab, enters a wrong SMS code, then enters the code
 * DispatchServer texted. Along the way it follows the REGISTER_WAITING and REGISTER_DONE flags in
 * the "mobile_booker" preferences and the visibility of the verify row. Registering sets the
 * waiting flag, and a wrong code leaves it set. The right code clears it, sets done, hides the
 * verify row and shows the save button, after which the device is logged in.
 */
package digital.dispatch.mobilebookerv2.base.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import digital.dispatch.mobilebookerv2.base.UserAccount;
import stubserver.DispatchServer;

/** The SMS sign-up on the Settings tab: register, a wrong code, the right code, then the log-in. */
@RunWith(RobolectricTestRunner.class)
public class SmsSignUpTest {
    @Test
    public void registerThenVerifyWithTheTextedCode() throws Exception {
        final MainActivity a = TestApp.launch().get();
        TestApp.push(shadowOf(a.getApplication()).getNextStartedService()); // the push id arrives
        final SharedPreferences prefs = a.getSharedPreferences("mobile_booker", 0);
        View settings = a.getSettingFragment().getView();
        ((EditText) settings.findViewById(R.id.edt_userName)).setText("Ann Lee");
        ((EditText) settings.findViewById(R.id.edt_phoneNum)).setText("3105550101");
        settings.findViewById(R.id.btn_register).performClick();

        TestApp.waitForDialog(a.getString(R.string.verify_dialog_text));
        // Registering sets the waiting flag, shows the code row in place of the register button
        // and keeps the phone number in UserAccount.
        assertTrue(prefs.getBoolean("REGISTER_WAITING", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_verify).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.btn_register).getVisibility());
        assertEquals("3105550101", UserAccount.phoneNum(a));
        String code = DispatchServer.smsCode("3105550101");

        EditText codeField = (EditText) settings.findViewById(R.id.edt_sms_verify);
        // Picks a code that is sure to differ from the real one: a texted "0000" gets "1111", and
        // any other code gets "0000".
        codeField.setText(code.equals("0000") ? "1111" : "0000");
        settings.findViewById(R.id.btn_verify_sms).performClick();
        TestApp.waitForDialog(a.getString(R.string.verify_failed));
        // A wrong code leaves the sign-up waiting and not done, with the code row still shown for
        // another try.
        assertTrue(prefs.getBoolean("REGISTER_WAITING", false));
        assertFalse(prefs.getBoolean("REGISTER_DONE", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_verify).getVisibility());

        codeField.setText(code);
        settings.findViewById(R.id.btn_verify_sms).performClick();
        TestApp.waitForDialog(a.getString(R.string.verify_success_confirm))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(prefs.getBoolean("REGISTER_DONE", false));
        assertFalse(prefs.getBoolean("REGISTER_WAITING", false));
        assertEquals(View.GONE, settings.findViewById(R.id.ll_verify).getVisibility());
        // After verifying, the Settings tab offers save in place of register.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_save_setting).getVisibility());
        TestApp.waitFor(a::checkIsLogin); // registerDevice logged the verified device in
    }
}
