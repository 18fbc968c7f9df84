/*
 * Simulated fixes are fed through Robolectric's LocationManager into ApeLocationService, and the
 * tests read the service's static fields, the main screen's text and what reaches the dispatch
 * server. fix() hands over one fix and then idles the main looper, so the fix is delivered and the
 * clock is advanced on Robolectric's terms. The tests cover distance and speed, the position and
 * waypoints sent to the server, the 20-metre steps, and the demo replay.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;

public class LocationServiceTest extends AppTestBase {

    @Test
    public void fixesGiveSpeedAndDistanceAndPositionToServer() throws Exception {
        long start = System.currentTimeMillis();
        MainActivity main = loginToMain();
        // main screens of earlier tests are never destroyed here
        ApeLocationService.listener.removeIf(l -> l != main);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ApeLocationService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so it is created here from the recorded
        // intent.
        Robolectric.buildService(ApeLocationService.class, started).create();

        // The fixes are 0.0009° of latitude apart, about 0.1 km each (0.0009 × 111.195 km), so
        // five steps make 0.5 km; 20 m/s × 3.6 gives the 72 km/h shown.
        for (int i = 0; i <= 5; i++)
            fix(60.17 + i * 0.0009, 20f, 5);
        assertEquals("72 km/h\n0.5 km", ((TextView) main.findViewById(R.id.main_distance_text)).getText().toString());

        // Only a message received after this test began is taken, so one left by an earlier test
        // can't match; it carries the first fix's position and its speed.
        DispatchServer.Received position = StandIns.dispatch().awaitReceived("IPOSG", r -> r.time >= start, 10000);
        assertEquals(Arrays.asList("60.17000", "24.94000", "0", "72.0"), position.params);
        // waypoints: the first fix, then (well within 30 s) only when the car stops
        fix(60.1760, 0f, 1);
        List<Map<String, String>> waypoints = new ArrayList<>();
        // Waypoints arrive asynchronously, so the queue is polled every 100 ms for up to 10
        // seconds and the list is rebuilt each round. Only waypoints near latitude 60.17 are kept,
        // which skips those left by other tests.
        for (long end = System.currentTimeMillis() + 10000; waypoints.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(100)) {
            waypoints.clear();
            for (DispatchServer.Queued q : StandIns.dispatch().queued())
                if (q.fileName.equals("wp.xml") && q.fields().get("LATITUDE").startsWith("60.17"))
                    waypoints.add(q.fields());
        }
        assertEquals(2, waypoints.size());
        assertEquals("72.0", waypoints.get(0).get("SPEED"));
        assertEquals("42", waypoints.get(0).get("CAR_ID"));
        assertEquals("60.176", waypoints.get(1).get("LATITUDE"));
        assertEquals("0.0", waypoints.get(1).get("SPEED"));
    }

    @Test
    public void distanceCountsStepsOfTwentyMetresAtCarSpeedsOnly() {
        startLogin();
        Robolectric.buildService(ApeLocationService.class).create();

        fix(60.0000, 10f, 1);
        // 0.0001° is about 11 m, under the 20 m step.
        fix(60.0001, 10f, 1);   // 11 m: too short, the reference stays
        assertEquals(0f, ApeLocationService.totalDistance, 0f);
        fix(60.0002, 10f, 1);   // 22 m from the reference
        // This distance was driven without isOwn set, so it counts as non-profit distance.
        assertEquals(0.0222f, ApeLocationService.nonProfitDistance, 0.0005f);
        // 0.05° is about 5.56 km in one second, far beyond a car's speed.
        fix(60.0502, 10f, 1);   // 5.6 km in a second: a jump, not driven, but the new reference
        assertEquals(0.0222f, ApeLocationService.totalDistance, 0.0005f);

        ApeLocationService.isOwn = true;
        // 0.0003° is about 33 m, now counted as own drive. The total becomes 0.0222 + 0.0334 =
        // 0.0556 km, and 10 m/s is 36 km/h.
        fix(60.0505, 10f, 2);   // 33 m of own drive
        assertEquals(0.0334f, ApeLocationService.ownDriveDistance, 0.0005f);
        assertEquals(0.0222f, ApeLocationService.nonProfitDistance, 0.0005f);
        assertEquals(0.0556f, ApeLocationService.totalDistance, 0.0005f);
        assertEquals(36f, ApeLocationService.currentSpeed, 0.01f);
    }

    @Test
    public void demoModeReplaysTheTrackAndIgnoresFixes() throws Exception {
        startLogin();
        AppGlobals.Conf.put("demoMode", true);
        Robolectric.buildService(ApeLocationService.class).create();
        assertTrue(ApeLocationService.hasGPSFix);

        // Nine seconds of looper time let the replay advance along its track before a real fix
        // comes in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        fix(60.17, 20f, 1);
        // data/demo.txt: five stops, 10, 20 and 30 km/h, then 40 km/h
        assertEquals(40f, ApeLocationService.currentSpeed, 0.01f);
        // The position stays near latitude 65 from the replayed track, not at the 60.17 of the
        // real fix.
        assertEquals(65.0, ApeLocationService.latitude, 0.1);
        assertTrue(ApeLocationService.totalDistance > 0.02f);
    }

    /** A GPS fix at the latitude (longitude 24.94, heading east), then the seconds pass. */
    private static void fix(double latitude, float speedMetresPerSecond, int seconds) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(24.94);
        fix.setSpeed(speedMetresPerSecond);
        fix.setBearing(90f);
        fix.setAccuracy(5f);
        // Each fix's time is a fixed base plus the elapsed time, so successive fixes are stamped
        // apart by exactly the seconds idled between them.
        fix.setTime(1700000000000L + SystemClock.elapsedRealtime());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager gps = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).simulateLocation(fix);
        // Idling runs the delivery of the fix and moves the clock on by the given seconds, which
        // is the time the next fix measures its speed against.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
