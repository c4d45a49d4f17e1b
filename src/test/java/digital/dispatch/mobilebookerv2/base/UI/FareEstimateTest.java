/*
 * Drives the main activity through a booking whose pickup and drop-off are picked on the map. It
 * then checks the fare estimate text against a figure rebuilt from the route distance the map
 * server reports and fixed per-distance and base rates. Before launch the test marks the user as
 * registered. Before clicking Book Taxi it waits for the base rate to be loaded, since the
 * estimate is built from it.
 */
package digital.dispatch.mobilebookerv2.base.UI;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;

import digital.dispatch.mobilebookerv2.base.MBConfig;
import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import stubserver.MapServer;

/** The booking tab's fare estimate for a pickup and a drop-off chosen on the map. */
@RunWith(RobolectricTestRunner.class)
public class FareEstimateTest {

    @Test
    public void pickupAndDropoffGiveFareFromServerRatesAndRouteDistance() throws Exception {
        // Reports the geocoder as absent, so the test does not depend on address lookups.
        ShadowGeocoder.setIsPresent(false);
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Written before launch so the activity reads the user as registered when it starts;
        // commit makes the write synchronous.
        app.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE).edit().putBoolean("REGISTER_DONE", true).commit();
        MainActivity main = TestApp.launch().get();
        // The estimate uses the base rate, so the click waits until the config reports a positive
        // value.
        TestApp.waitFor(() -> MBConfig.baseRate(main) > 0);
        main.findViewById(R.id.btn_book_taxi).performClick();
        ShadowLooper.idleMainLooper();

        LatLng from = new LatLng(34.0570, -118.2360), to = new LatLng(34.1010, -118.3380);
        TestApp.pickOnMap(main, R.id.ll_from, from);
        TestApp.pickOnMap(main, R.id.ll_to, to);
        LinearLayout estimate = (LinearLayout) main.findViewById(R.id.ll_estimate_fare);
        TestApp.waitFor(() -> estimate.getChildCount() > 0);

        long metres = MapServer.routeMetres(from.latitude, from.longitude, to.latitude, to.longitude);
        // For a route of 12000 metres: 12000 * 175 = 2100000, divided by 1000.0 gives 2100, plus
        // 350 gives 2450 cents, divided by 100 gives 24.50. Dividing by 1000.0 rather than 1000
        // keeps the fraction of a cent.
        double fare = (metres * 175 / 1000.0 + 350) / 100.0; // the stand-in's ratePerDist and baseRate, in cents
        TextView shown = (TextView) estimate.findViewById(R.id.fest_fare_estimate);
        // Locale.US fixes the dot as decimal separator whatever the machine's default locale is.
        assertEquals(String.format(Locale.US, "$%.2f", fare), shown.getText().toString());
    }
}
