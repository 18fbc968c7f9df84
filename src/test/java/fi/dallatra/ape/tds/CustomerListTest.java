package fi.dallatra.ape.tds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fi.dallatra.ape.AppTestBase;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.standin.StandIns;

/**
 * The customer list of a list trip (CustomerListActivity) as the meter opens it while
 * driving: pickups and drops OK or not OK, arriving at the destination, "list ready", every change
 * queued to the server; and the server's live change of the list.
 */
public class CustomerListTest extends AppTestBase {

    @Test
    public void schoolRunPickupsDropsAtSchoolAndListReady() throws Exception {
        MeterActivity meter = startTrip("Tuiran koulukyyti");
        long since = System.currentTimeMillis();
        CustomerListActivity list = openCustomerList(meter);
        assertEquals("Tuiran koulukyyti (0 kyydissä)", list.getTitle().toString());

        // the first pickup is open: arrived, picked up
        arrive(list);
        tap(list, R.id.customerlist_ok_button);
        assertEquals("Tuiran koulukyyti (1 kyydissä)", list.getTitle().toString());
        // the list moves on to the second pickup, who does not come
        nextPoint();
        arrive(list);
        tap(list, R.id.customerlist_notok_button);
        // then to the school, where everyone aboard is dropped
        nextPoint();
        assertEquals("P Tuiran koulu (2)", header(list, expandedGroup(list)));
        arrive(list);
        tap(list, R.id.customerlist_exportall_button);
        assertEquals("Tuiran koulukyyti (0 kyydissä)", list.getTitle().toString());

        listReady(list);
        Set<String> sent = new TreeSet<>();
        waitFor("route point states on the server", () -> {
            sent.addAll(DriveListTest.routePointStates(since));
            return sent.size() >= 4;
        }, 20000);
        assertEquals(Set.of("90011=3", "90011=1", "90012=2", "90013=1"), sent);
    }

    @Test
    public void foodRunStatesStayWhenListReopens() throws Exception {
        MeterActivity meter = startTrip("Ateriapalvelu");
        long since = System.currentTimeMillis();
        CustomerListActivity list = openCustomerList(meter);
        // at the kitchen: the food of every drop point is taken aboard
        assertEquals("N Ateriakeskus (2)", header(list, expandedGroup(list)));
        tap(list, R.id.customerlist_food_onboard_button);
        nextPoint();
        assertEquals("P Alma Asiakas", header(list, expandedGroup(list)));
        arrive(list);
        tap(list, R.id.customerlist_ok_button);

        // back to the meter and in again: the list is read from the database
        list.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(meter).receiveResult(shadowOf(meter).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(list).getResultIntent());
        list = openCustomerList(meter);
        assertEquals("Ateriapalvelu (1 kyydissä)", list.getTitle().toString());
        assertEquals("P Arvo Asiakas", header(list, expandedGroup(list)));
        arrive(list);
        tap(list, R.id.customerlist_ok_button);
        listReady(list);

        Set<String> sent = new TreeSet<>();
        waitFor("route point states on the server", () -> {
            sent.addAll(DriveListTest.routePointStates(since));
            return sent.size() >= 5;
        }, 20000);
        assertEquals(Set.of("90021=1", "90022=1", "90022=3", "90023=1", "90023=3"), sent);
    }

    @Test
    public void serverChangeOfListIsShownWithWhatChanged() throws Exception {
        String original = StandIns.dispatch().reservationsCsv();
        String day = LocalDate.now().plusDays(1).toString();
        String fixed = original.replace("{{now+30}}", day + " 07:30:00").replace("{{now+40}}", day + " 07:40:00")
                .replace("{{now+75}}", day + " 08:15:00");
        String newPickup = "90014;R-9001;" + day + " 07:50:00;;3;Kuusela 2;Oulu;90500;Uuno Uusi;040 100 2004;;;"
                + "65.04000;25.45000;Pohjoinen;0;6004;1;0;1;;;;P-90014;;;;D-9001;\n";
        String changed = fixed.replace(day + " 07:40:00;;2;", day + " 07:45:00;;2;")
                .replace("90013;R-9001;", newPickup + "90013;R-9001;");
        StandIns.dispatch().setReservationsCsv(fixed);
        try {
            ReservationListActivity drive = DriveListTest.openDriveList(loginToMain());
            DriveListTest.expand(drive.findViewById(R.id.reservation_listview), "Tuiran koulukyyti")
                    .findViewById(R.id.reservation_list_listbutton).performClick();
            CustomerListActivity list = startedActivity(drive, CustomerListActivity.class);
            ExpandableListView lv = list.findViewById(R.id.customer_listview);
            assertEquals(3, lv.getExpandableListAdapter().getGroupCount());

            StandIns.dispatch().setReservationsCsv(changed);
            StandIns.dispatch().pushReservationChange("R-9001");
            waitFor("the changed list", () -> lv.getExpandableListAdapter().getGroupCount() == 4, 10000);
            assertEquals("N Uuno Uusi", header(list, 2));
            assertEquals("Uusi oppilaan nouto", changeNote(list, 2));
            assertEquals("Noutoaika muuttunut 07:40 -> 07:45", changeNote(list, 1));
            assertEquals("", changeNote(list, 0));
        } finally {
            StandIns.dispatch().setReservationsCsv(original);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, opens the drive list and begins the list trip: the meter of the trip. */
    private static MeterActivity startTrip(String name) {
        ReservationListActivity drive = DriveListTest.openDriveList(loginToMain());
        View child = DriveListTest.expand(drive.findViewById(R.id.reservation_listview), name);
        DriveListTest.confirm(() -> child.findViewById(R.id.reservationlist_child_beginbutton).performClick());
        return startedActivity(drive, MeterActivity.class);
    }

    /** The meter's customer list button: the list while driving, with its first open point expanded. */
    private static CustomerListActivity openCustomerList(MeterActivity meter) {
        meter.findViewById(R.id.meter_customerlist_button).performClick();
        Intent intent = shadowOf(meter).peekNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("driving", false));
        CustomerListActivity list = startedActivity(meter, CustomerListActivity.class);
        idle();
        return list;
    }

    /** The next point opens after the list's delay. */
    private static void nextPoint() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    /** Taps "arrived" of the open point and confirms it (no GPS here: the dialog says so). */
    private static void arrive(CustomerListActivity list) {
        tap(list, R.id.customerlist_destination_button);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a button of the open point's detail view, which must show it. */
    private static void tap(CustomerListActivity list, int button) {
        View b = expandedChild(list).findViewById(button);
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
        idle();
    }

    /** The "list ready" dialog, whose OK returns the trip's reservation to the meter. */
    private static void listReady(CustomerListActivity list) {
        AlertDialog ready = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ready.isShowing());
        assertEquals("Ajolista valmis, suljetaan listanäkymä.", shadowOf(ready).getMessage().toString());
        ready.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    private static int expandedGroup(CustomerListActivity list) {
        ExpandableListView lv = list.findViewById(R.id.customer_listview);
        for (int i = 0; i < lv.getExpandableListAdapter().getGroupCount(); i++)
            if (lv.isGroupExpanded(i))
                return i;
        return -1;
    }

    private static View expandedChild(CustomerListActivity list) {
        ExpandableListView lv = list.findViewById(R.id.customer_listview);
        int group = expandedGroup(list);
        assertTrue("no point open", group >= 0);
        lv.setSelectedChild(group, 0, true);
        idle();
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        return lv.getChildAt(flat - lv.getFirstVisiblePosition());
    }

    /** The header text of a route point, as the adapter draws it. */
    private static String header(CustomerListActivity list, int group) {
        ExpandableListView lv = list.findViewById(R.id.customer_listview);
        View v = lv.getExpandableListAdapter().getGroupView(group, false, null, lv);
        return ((TextView) v.findViewById(R.id.lblListHeader)).getText().toString();
    }

    /** What the header's change icon tells when tapped ("" when the point has no icon). */
    private static String changeNote(CustomerListActivity list, int group) {
        ExpandableListView lv = list.findViewById(R.id.customer_listview);
        ExpandableListAdapter adapter = lv.getExpandableListAdapter();
        View icon = adapter.getGroupView(group, false, null, lv).findViewById(R.id.customer_notification_image);
        if (icon.getVisibility() != View.VISIBLE)
            return "";
        icon.performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
