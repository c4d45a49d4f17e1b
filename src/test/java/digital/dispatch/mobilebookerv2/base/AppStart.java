/*
 * Launches MainActivity through a launcher intent with DispatchServer running, hands every service
 * the app starts to TestApp.push, and waits until the base rate is loaded or the parameter-error
 * dialog appears. It then prints the visible texts of the screen and of each showing dialog, draws
 * them together into one bitmap and writes it as target/app-start.png.
 */
package digital.dispatch.mobilebookerv2.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DispatchServer;

/**
 * The start (README: mvn -B test -Dtest=AppStart): the app as a new user first sees it, EULA showing,
 * with the server stand-in running. Prints the texts on screen and saves target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Started before the activity so the app's first requests reach it.
        DispatchServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // the host's part: the push service the app started runs, with the registration id
        for (Intent service; (service = shadowOf(a.getApplication()).getNextStartedService()) != null; )
            TestApp.push(service);
        // Either outcome ends the wait: a base rate other than -1, or the dialog carrying the
        // err_msg_get_param text.
        TestApp.waitFor(() -> MBConfig.baseRate(a) != -1 || TestApp.dialogWith(a.getString(R.string.err_msg_get_param)) != null);

        View screen = a.getWindow().getDecorView();
        System.out.println("== On screen: " + a.getClass().getSimpleName());
        print(screen);
        // Sized from the decor view, which setup() has already laid out.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The shadow list can also hold dialogs no longer showing, which are skipped.
            if (!d.isShowing())
                continue;
            AlertDialog alert = (AlertDialog) d;
            System.out.println("== Dialog: " + shadowOf(alert).getTitle());
            System.out.println("   " + shadowOf(alert).getMessage());
            // Each of the three buttons is printed in brackets only if it exists and is visible.
            for (int b : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL})
                if (alert.getButton(b) != null && alert.getButton(b).getVisibility() == View.VISIBLE)
                    System.out.println("   [" + alert.getButton(b).getText() + "]");
            View dv = d.getWindow().getDecorView();
            canvas.save();
            // Centres the dialog on the screenshot by half the size difference: a 1080-wide screen
            // and 800-wide dialog give an offset of 140.
            canvas.translate((shot.getWidth() - dv.getWidth()) / 2f, (shot.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            // Restoring undoes the translation so the next dialog is placed from the origin again.
            canvas.restore();
        }
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }

    /** The visible TextViews and Buttons, top to bottom. */
    private static void print(View v) {
        // A hidden or gone view skips its whole subtree.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Walks depth-first, printing non-empty texts, with Buttons in brackets.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println((v instanceof android.widget.Button ? "   [" : "   ") + ((TextView) v).getText()
                    + (v instanceof android.widget.Button ? "]" : ""));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
