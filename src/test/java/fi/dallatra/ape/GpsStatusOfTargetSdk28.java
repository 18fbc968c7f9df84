package fi.dallatra.ape;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric refuses the GpsStatus listener on every SDK above 30; Android refuses it only to
 * apps that target above 30, and this one targets 28. ApeLocationService adds one when it starts.
 */
@Implements(LocationManager.class)
public class GpsStatusOfTargetSdk28 extends ShadowLocationManager {
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
