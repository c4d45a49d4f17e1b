package digital.dispatch.mobilebookerv2.base.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;

import digital.dispatch.mobilebookerv2.base.MBConfig;
import digital.dispatch.mobilebookerv2.base.MainActivity;
import digital.dispatch.mobilebookerv2.base.R;
import digital.dispatch.mobilebookerv2.base.TestApp;
import digital.dispatch.mobilebookerv2.base.UI.map.BookingMapActivity;
import stubserver.MapServer;

/** The booking tab's fare estimate for a pickup and a drop-off chosen on the map. */
@RunWith(RobolectricTestRunner.class)
public class FareEstimateTest {

    @Test
    public void pickupAndDropoffGiveFareFromServerRatesAndRouteDistance() throws Exception {
        ShadowGeocoder.setIsPresent(false);
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE).edit().putBoolean("REGISTER_DONE", true).commit();
        MainActivity main = TestApp.launch().get();
        await(() -> MBConfig.baseRate(main) > 0);
        main.findViewById(R.id.btn_book_taxi).performClick();
        ShadowLooper.idleMainLooper();

        LatLng from = new LatLng(34.0570, -118.2360), to = new LatLng(34.1010, -118.3380);
        choose(main, R.id.ll_from, from);
        choose(main, R.id.ll_to, to);
        LinearLayout estimate = (LinearLayout) main.findViewById(R.id.ll_estimate_fare);
        await(() -> estimate.getChildCount() > 0);

        long metres = MapServer.routeMetres(from.latitude, from.longitude, to.latitude, to.longitude);
        double fare = (metres * 175 / 1000.0 + 350) / 100.0; // the stand-in's ratePerDist and baseRate, in cents
        TextView shown = (TextView) estimate.findViewById(R.id.fest_fare_estimate);
        assertEquals(String.format(Locale.US, "$%.2f", fare), shown.getText().toString());
    }

    /** Opens the address map from the booking tab, long-presses a point, saves, and hands the result back. */
    private static void choose(MainActivity main, int row, LatLng point) throws Exception {
        main.findViewById(row).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        BookingMapActivity map = Robolectric.buildActivity(BookingMapActivity.class, request).setup().get();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().longClick(point);
        ViewGroup actions = (ViewGroup) map.findViewById(R.id.book_map_actionbar)
                .findViewById(com.markupartist.android.widget.actionbar.R.id.actionbar_actions);
        TextView address = (TextView) map.findViewById(R.id.address);
        String loading = map.getString(R.string.loading_address_msg);
        await(() -> !address.getText().toString().equals(loading) && actions.getChildCount() > 0);
        actions.getChildAt(0).performClick();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(map).getResultIntent());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (ShadowLooper.idleMainLooper(); !done.getAsBoolean(); ShadowLooper.idleMainLooper()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
