package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.maps.MapFragment;

import org.junit.Test;

import fi.dallatra.ape.tds.DriveListTest;
import fi.dallatra.ape.tds.ReservationListActivity;
import fi.dallatra.ape.tds.Reservation;
import fi.dallatra.ape.tds.RoutePoint;

/**
 * The map of a list trip's route points (MapsActivity) as the drive list's map button opens
 * it. Under Robolectric there are no Google Play services, so the MapFragment shows its "not
 * supported" notice and never hands over a map: the markers are checked as MapsActivity makes
 * them once it has one, a MapItem per route point numbered from 1.
 */
public class MapsTest extends AppTestBase {

    @Test
    public void mapOfListTripOpensWithItsRoutePoints() {
        ReservationListActivity list = DriveListTest.openDriveList(loginToMain());
        View child = DriveListTest.expand(list.findViewById(R.id.reservation_listview), "Tuiran koulukyyti");
        child.findViewById(R.id.reservationlist_mapbutton).performClick();
        MapsActivity maps = startedActivity(list, MapsActivity.class);
        assertTrue(maps.getFragmentManager().findFragmentById(R.id.map) instanceof MapFragment);
        assertEquals(View.GONE, maps.findViewById(R.id.maps_navibutton).getVisibility());

        Reservation reservation = (Reservation) maps.getIntent().getSerializableExtra("reservation");
        assertEquals(3, reservation.routePoints.size());
        String[][] expected = {
                {"65.035", "25.44", "Olli Oppilas", "Tuirantie 3, Oulu(Soita ovikelloa)"},
                {"65.029", "25.451", "Oona Oppilas", "Koskitie 12, Oulu()"},
                {"65.0131", "25.4689", "Tuiran koulu", "Kirkkokatu 5, Oulu(Pääovelle)"}};
        for (int i = 0; i < expected.length; i++) {
            RoutePoint point = reservation.routePoints.get(i);
            MapItem item = new MapItem(i + 1, point);
            assertEquals(i + 1, item.getOrder());
            assertEquals(Double.parseDouble(expected[i][0]), item.getPosition().latitude, 1e-9);
            assertEquals(Double.parseDouble(expected[i][1]), item.getPosition().longitude, 1e-9);
            // the marker's title and snippet
            assertEquals(point.time.substring(11, 16) + " - " + expected[i][2], item.getTime() + " - " + item.getName());
            assertEquals(expected[i][3], item.getAddress() + "(" + item.getInfo() + ")");
            assertEquals("0", item.getState());
        }
    }
}
