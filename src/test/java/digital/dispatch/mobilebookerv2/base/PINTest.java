/*
 * Sets a card PIN on PINProtectionActivity, then tries to change it, first with a wrong old PIN
 * and then with the right one. After each step it checks the stored value with PIN.check. The
 * screen finishes on success. On a wrong old PIN it shows pin_not_correct and leaves the stored
 * value as it was.
 */
package digital.dispatch.mobilebookerv2.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import digital.dispatch.mobilebookerv2.base.UI.payment.PINProtectionActivity;

/** The card PIN as the PIN screen sets and changes it: the old PIN must check against the stored hash. */
@RunWith(RobolectricTestRunner.class)
public class PINTest {
    /**
     * Puts the same new PIN in both the new and confirm fields and presses save. A null oldPin
     * leaves the old-PIN field untouched, as when no PIN exists yet. The screen is returned so the
     * caller can wait for it to finish.
     */
    private static Activity save(String oldPin, String newPin) {
        Activity pin = Robolectric.buildActivity(PINProtectionActivity.class).setup().get();
        if (oldPin != null)
            ((EditText) pin.findViewById(R.id.edt_old_pin)).setText(oldPin);
        ((EditText) pin.findViewById(R.id.edt_new_pin)).setText(newPin);
        ((EditText) pin.findViewById(R.id.edt_confirm_pin)).setText(newPin);
        pin.findViewById(R.id.btn_save).performClick();
        return pin;
    }

    @Test
    public void theRightOldPinChangesItAndAWrongOneIsRefused() throws Exception {
        TestApp.launch().pause();
        Activity first = save(null, "1234");
        // Finishing is the screen's sign that the PIN was saved.
        TestApp.waitFor(first::isFinishing);
        String stored = UserAccount.ccPIN(first);
        assertTrue(PIN.check("1234", stored));

        save("9999", "5678");
        TestApp.waitForDialog(first.getString(R.string.pin_not_correct));
        assertEquals(stored, UserAccount.ccPIN(first));

        Activity change = save("1234", "5678");
        TestApp.waitFor(change::isFinishing);
        assertTrue(PIN.check("5678", UserAccount.ccPIN(first)));
        assertFalse(PIN.check("1234", UserAccount.ccPIN(first)));
    }
}
