/*
 * Checks the EULA dialog on MainActivity's start: it shows the first time and stays away once
 * accepted. Declining it closes the app, and the dialog returns on the next start.
 */
package digital.dispatch.mobilebookerv2.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SimpleEulaTest {
    /**
     * Read from the application, not from an activity, so it works before any screen exists.
     */
    private String eula() {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.eula);
    }

    @Test
    public void shownAtFirstStartAndNotAgainOnceAccepted() throws Exception {
        MainActivity first = TestApp.launch().get(); // fails unless the EULA dialog is there to accept
        // Accepting closed the dialog, so no showing dialog carries the EULA text any more.
        assertNull(TestApp.dialogWith(eula()));
        assertFalse(first.isFinishing());

        // A second start finds the acceptance kept and shows no EULA.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(TestApp.dialogWith(eula()));
    }

    @Test
    public void decliningClosesTheAppAndItAsksAgain() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.dialogWith(eula()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());

        Robolectric.buildActivity(MainActivity.class).setup();
        // The next start asks again, so declining was not kept as an answer.
        assertNotNull(TestApp.dialogWith(eula()));
    }
}
