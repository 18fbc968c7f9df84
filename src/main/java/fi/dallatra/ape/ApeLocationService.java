/*
 * Tracks the device's GPS position in a foreground service and keeps the latest coordinates,
 * speed, accuracy, fix state and driven distance in public static fields that other code reads
 * directly. Each position reaches calculate in one of two ways: from the location manager through
 * onLocationChanged, or, in demo mode, from a handler that replays a bundled waypoint file once a
 * second. calculate adds to the distance totals only for steps of at least 20 m that imply no more
 * than 50 m/s. It then tells every registered Listener to re-read the statics. GPS status
 * callbacks and provider changes only flip hasGPSFix, and demo mode keeps it true.
 */
package fi.dallatra.ape;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ApeLocationService extends Service implements LocationListener, GpsStatus.Listener {
    private LocationManager locationManager;
    /**
     * Other code reads this to decide whether position data is current; in demo mode every handler
     * that sets it sets it to true.
     */
    public static boolean hasGPSFix = false;
    /**
     * The last position accepted as a distance step. It is null until the first calculate call,
     * which adopts the incoming location so that this step measures zero distance.
     */
    public static Location prevLocation = null;
    /**
     * Kilometres from accepted steps. totalDistance gets every step, and exactly one of
     * ownDriveDistance and nonProfitDistance also gets it, chosen by isOwn at the moment of the
     * step.
     */
    public static float totalDistance = 0;
    public static float nonProfitDistance = 0;
    /**
     * Holds km/h after calculate runs, although the demo replay briefly stores m/s here before
     * calling calculate.
     */
    public static float currentSpeed = 0;
    public static float ownDriveDistance = 0;
    public static boolean isOwn;
    /**
     * Volatile, so reads from other threads see the latest value written by calculate or the demo
     * replay.
     */
    public static volatile float latitude = 0;
    public static volatile float longitude = 0;
    public static volatile float bearing = 0;
    public static float locAccuracy = 0;
    /**
     * Elapsed-realtime stamp of the last accepted step. Because it starts at 0, the first accepted
     * step is divided by the whole time since boot, which usually keeps it far below the jump
     * limit.
     */
    private long lastLocationMillis = 0;
    /**
     * Elapsed-realtime stamp of the last position received from the location manager;
     * onGpsStatusChanged checks it against a 3000 ms window.
     */
    private long lastFixMillis = 0;
    public static final String ACTION_LOCATION_BROADCAST = ApeLocationService.class.getName() + "LocationBroadcast";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";
    public static final String EXTRA_SPEED = "extra_speed";
    public static final String EXTRA_DISTANCE = "extra_distance";
    /**
     * In metres; calculate compares it as 20/1000 = 0.02 km against the great-circle distance.
     */
    static final float MIN_DISTANCE_BETWEEN_CALCULATIONS = 20;
    static final long MIN_TIME_BETWEEN_UPDATES = 1000;
    /**
     * Shared across service instances. addListener does not check for duplicates, so a listener
     * added twice is called twice per position.
     */
    public static List<Listener> listener = new ArrayList<>();
    public static boolean demoMode = false;
    private String[] demoWaypoints;
    private int demoIterator = 0;
    private Handler demoHandler;
    private Runnable demoRunnable;
    private Logger log;

    static final String NOTIFICATION_CHANNEL_ID = "fi.dallatra.ape";

    public static void addListener(Listener list2) {
        listener.add(list2);
    }
    public static void removeListener(Listener list2) {
        listener.remove(list2);
    }
    /**
     * Implemented by readers of the static fields. update carries no data and is called after each
     * processed position.
     */
    public interface Listener {
        void update();
    }

    private Notification notification = null;

    @Override
    public void onCreate() {
        // Registers for GPS status events and for position updates with no minimum distance, so an
        // update arrives about once a second; onDestroy removes both registrations.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locationManager.addGpsStatusListener(this);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BETWEEN_UPDATES, 0, this);
        // Read from the shared configuration, so AppGlobals.Conf must be loaded before the service
        // starts.
        demoMode = AppGlobals.Conf.optBoolean("demoMode");
        log = Logger.getLogger("ApeLocationService");
        if ( ! demoMode ) {
            hasGPSFix = false;
        } else {
            hasGPSFix = true;
        }
        // Reset so the first position after a restart does not count distance from where the
        // previous service instance stopped.
        prevLocation = null;

        // demo mode replays waypoints (speed,lat,lon,bearing per line) once a second
        if ( demoMode ) {
            InputStream stream = getClass().getClassLoader().getResourceAsStream("res/raw/demo.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            try {
                while ( (line = reader.readLine()) != null ) {
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Each line of the resource becomes one waypoint, and the waypoints are replayed in
            // order.
            demoWaypoints = sb.toString().split("\n");
            demoHandler = new Handler();
            demoRunnable = new Runnable() {
                @Override
                public void run() {
                    String[] data = demoWaypoints[demoIterator].split(",");
                    // Replay speeds are in km/h. Dividing by 3.6 gives m/s for setSpeed, and
                    // calculate multiplies back, so a line starting with 36 gives 10 m/s and then
                    // a currentSpeed of 36.
                    currentSpeed = Float.valueOf(data[0]) / 3.6f;
                    latitude = Float.valueOf(data[1]);
                    longitude = Float.valueOf(data[2]);
                    bearing = Float.valueOf(data[3]);

                    // Wraps to the first waypoint after the last one, so the route loops for the
                    // life of the service.
                    demoIterator++;
                    if ( demoIterator >= demoWaypoints.length ) {
                        demoIterator = 0;
                    }

                    Location loc = new Location("provider");
                    loc.setLatitude(latitude);
                    loc.setLongitude(longitude);
                    loc.setBearing(bearing);
                    loc.setSpeed(currentSpeed);
                    // calculate skips its own listener notification in demo mode, so the loop
                    // below notifies listeners exactly once per tick.
                    calculate(loc);
                    for (Listener list : listener) {
                        list.update();
                    }
                    // Re-posts itself, which makes the replay a 1000 ms loop on the handler's
                    // thread until onDestroy removes the callback.
                    demoHandler.postDelayed(this, 1000);
                }
            };
            demoHandler.postDelayed(demoRunnable, 1000);
        }

        // Tapping the notification brings the app's launch activity forward and reuses its task if
        // one exists.
        Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName()).setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent startIntent = PendingIntent.getActivity(this, 0, start, 0);

        // From API 26 a notification must belong to a registered channel, so that path creates the
        // channel first. Both paths use notification id 3856.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground(startIntent);
        } else {
            try {
                notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Versio " + fi.dallatra.ape.ProductInfo.getApeVersion(getApplicationContext()))
                        .setContentIntent(startIntent)
                        .build();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            startForeground(3856, notification);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(PendingIntent pend) {
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "APE Background Service", NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        try {
            notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Versio " + fi.dallatra.ape.ProductInfo.getApeVersion(getApplicationContext()))
                    .setContentIntent(pend)
                    .setPriority(NotificationManager.IMPORTANCE_DEFAULT)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        startForeground(3856, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops the replay loop; without this the runnable would keep re-posting itself after the
        // service is gone.
        if ( demoMode ) {
            if ( demoHandler != null && demoRunnable != null ) {
                demoHandler.removeCallbacks(demoRunnable);
            }
        }
        locationManager.removeUpdates(this);
        locationManager.removeGpsStatusListener(this);
    }


    @Override
    public void onLocationChanged(Location location) {
        Log.wtf("HEY IM ALEX onLocationChanged", location.toString());

        if (location == null)
            return;

        // In demo mode, real positions still stamp the fix time and set hasGPSFix, but only
        // outside demo mode do they move the tracked position.
        lastFixMillis = SystemClock.elapsedRealtime();
        hasGPSFix = true;
        if ( ! demoMode ) {
            calculate(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // ignored
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Demo mode reports a fix even when the GPS provider is switched off.
        if ( ! demoMode ) {
            hasGPSFix = false;
        } else {
            hasGPSFix = true;
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                hasGPSFix = true;
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // The 3000 ms check runs only after calculate has stored a position. Before that,
                // satellite events leave hasGPSFix as FIRST_FIX or onLocationChanged set it.
                if (prevLocation != null ) {
                    if ( ! demoMode ) {
                        // The fix counts as lost when no position arrived in the last
                        // 3000 ms. lastFixMillis advances on every received position.
                        hasGPSFix = (SystemClock.elapsedRealtime() - lastFixMillis) < 3000;
                    } else
                        hasGPSFix = true;
                }
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                if ( ! demoMode )
                    hasGPSFix = false;
                else
                    hasGPSFix = true;
                break;
        }
    }

    /**
     * Called from onLocationChanged outside demo mode and from the replay inside it. It always
     * refreshes latitude, longitude, bearing, speed and accuracy, but moves prevLocation only when
     * the step reaches 20 m.
     */
    public void calculate(Location loc) {

        if(prevLocation == null) {
            prevLocation = loc;
        }
        double lat1 = Math.toRadians(prevLocation.getLatitude());
        double lon1 = Math.toRadians(prevLocation.getLongitude());
        double lat2 = Math.toRadians(loc.getLatitude());
        double lon2 = Math.toRadians(loc.getLongitude());

        double dl = lon2 - lon1;
        // Mean Earth radius in km, so distances here and in the totals are kilometres.
        double R = 6371.0;

        // great-circle distance (spherical law of cosines)
        double distance_in_km = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dl))* R;

        latitude = (float) loc.getLatitude();
        longitude = (float) loc.getLongitude();
        bearing = loc.getBearing();

        // Smaller moves are not accepted and prevLocation stays put, so slow drift builds up until
        // it spans 20 m. For example, with three 8 m steps in a line the first two add nothing and
        // the third measures 0.024 km.
        if(distance_in_km >= MIN_DISTANCE_BETWEEN_CALCULATIONS/1000) {

            double meters = distance_in_km*1000;
            // metersPerSecond holds the speed since the last accepted position, e.g. 30 m over 2 s =
            // 15. Above 50 the step is treated as a location jump.
            double metersPerSecond = meters/((SystemClock.elapsedRealtime() - lastLocationMillis)/1000.0);
            if ( metersPerSecond > 50.0 ) {
                log.debug("location jump, not adding distance");
                log.debug("speed if location was true: " + metersPerSecond * 3.6 + " km/h");
            } else {

                // A rejected jump still moves prevLocation below, so the next step is measured
                // from the point after the jump.
                totalDistance += (float) distance_in_km;

                if (isOwn)
                    ownDriveDistance += (float) distance_in_km;
                else
                    nonProfitDistance += (float) distance_in_km;
            }
            prevLocation = loc;
            lastLocationMillis = SystemClock.elapsedRealtime();
        }

        // Location speed is in m/s, and multiplying by 3.6 gives km/h; for example, 12.5 m/s
        // becomes 45.
        currentSpeed = loc.getSpeed()*3.6f;
        locAccuracy = loc.getAccuracy();

        // In demo mode the replay notifies listeners itself after this call returns.
        if ( ! demoMode ) {
            for (Listener list : listener) {
                list.update();
            }
        }

    }

    /**
     * Packs the current statics into a local broadcast under the EXTRA_ keys, for receivers
     * registered on ACTION_LOCATION_BROADCAST. Latitude and longitude go as floats and distance
     * goes in kilometres.
     */
    private void sendBroadcastMessage() {
        Intent broadcastIntent = new Intent(ACTION_LOCATION_BROADCAST);
        broadcastIntent.putExtra(EXTRA_LATITUDE, latitude);
        broadcastIntent.putExtra(EXTRA_LONGITUDE, longitude);
        broadcastIntent.putExtra(EXTRA_SPEED, currentSpeed);
        broadcastIntent.putExtra(EXTRA_DISTANCE, totalDistance);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
