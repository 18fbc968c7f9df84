/*
 * Each test opens CheckListActivity directly with a type extra and reads its ExpandableListView
 * through the adapter, building child rows on demand instead of laying out the list. The REST
 * requests StandIns.web() has received are counted before opening, so shiftRequests sees only this
 * test's /driverShift/ calls. The first test sends a fully answered list and expects an error
 * shown after one request. The second checks that answers land in the view model's checklist and
 * that unanswered rows block sending. The third opens without a token and expects no fetch at all.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openapitools.client.model.ChecklistSubCategory;
import org.robolectric.Robolectric;

import fi.dallatra.ape.models.DallatraVehicleJwtModel;
import fi.dallatra.ape.standin.StandIns;
import fi.dallatra.ape.standin.WebServer;

/**
 * The shift checklist screen, which nothing in the app starts: its host would start it with the
 * extra "type" (start or end) once the main screen holds the REST token. The list comes from the
 * REST API; the answers go back to it for the driver shift of the session.
 */
public class CheckListTest extends AppTestBase {

    /** Logs in (the main screen fetches the REST token) and opens the checklist of the type. */
    private static CheckListActivity openChecklist(String type) {
        loginToMain();
        // The token is set only once the main screen's REST login completes. Opening the screen
        // earlier would behave like the test without a token.
        waitFor("REST token", () -> DallatraVehicleJwtModel.getJwtTokenVariables() != null, 20000);
        Intent intent = new Intent(app(), CheckListActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(CheckListActivity.class, intent).setup().get();
    }

    /** The row the list shows for the child of the group. */
    private static View row(CheckListActivity screen, int group, int child) {
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandable_check_list_view);
        // The row comes straight from the adapter, without the list laying it out.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** Presses the toggle's choice: 0 not OK, 1 unanswered, 2 OK. */
    private static void answer(View row, int choice) {
        ((ViewGroup) row.findViewById(R.id.mstb_multi_id)).getChildAt(choice).performClick();
    }

    /** The driver shift requests the REST stand-in received after its first `since` requests. */
    private static List<WebServer.Request> shiftRequests(int since) {
        List<WebServer.Request> all = StandIns.web().requests();
        // subList drops the requests made before the count was taken. For example, with since 4
        // and 6 requests in all, only the last two are filtered.
        return all.subList(since, all.size()).stream().filter(r -> r.path.startsWith("/driverShift/")).collect(Collectors.toList());
    }

    private static String message(CheckListActivity screen) {
        return ((TextView) screen.findViewById(R.id.messageContent)).getText().toString();
    }

    @Test
    public void checklistFetchedAnsweredAndSendEndsInErrorWithoutDriverShift() throws Exception {
        // Counted before login, so the checklist fetch is the first driver shift request in the
        // list.
        int since = StandIns.web().requests().size();
        CheckListActivity screen = openChecklist("start");
        // The refresh button is hidden once the checklist has loaded, so waiting for that means
        // the fetch has finished.
        waitFor("checklist", () -> screen.findViewById(R.id.getCheckListRefresh).getVisibility() == View.GONE, 20000);
        WebServer.Request get = shiftRequests(since).get(0);
        assertEquals("start", get.params.get("type"));
        assertEquals(200, get.status);

        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandable_check_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        TextView group = (TextView) adapter.getGroupView(0, true, null, list).findViewById(R.id.tvSectionTitle);
        assertEquals("Ajoneuvo", group.getText().toString());
        View third = row(screen, 0, 2);
        assertEquals("ITEM # 3", ((TextView) third.findViewById(R.id.itemTitleText)).getText().toString());
        assertEquals("Siisteys", ((TextView) third.findViewById(R.id.itemTitle)).getText().toString());

        // Every row is answered OK, so nothing blocks sending. The send is still expected to fail
        // because the session has no driver shift.
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                answer(row(screen, g, c), 2);
        screen.findViewById(R.id.start_or_end_shift_send).performClick();
        // Idling the main looper for one second lets the send's result reach the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.messageContainerCheckList).getVisibility());
        assertTrue(message(screen).contains("Ongelma tarkistulistan lähetyksessä."));
        assertFalse(screen.isFinishing());
        // Still one request, the fetch: the failed send made no driver shift request.
        assertEquals(1, shiftRequests(since).size());
    }

    @Test
    public void answersGoIntoTheChecklistAndUnansweredRowsBlockSending() {
        CheckListActivity screen = openChecklist("end");
        waitFor("checklist", () -> screen.findViewById(R.id.getCheckListRefresh).getVisibility() == View.GONE, 20000);
        View fuel = row(screen, 0, 0);
        // Answering "not OK" shows the row's comment field, and the comment is typed there.
        answer(fuel, 0);
        assertEquals(View.VISIBLE, fuel.findViewById(R.id.comment_layout).getVisibility());
        ((EditText) fuel.findViewById(R.id.comment)).setText("Tankki puolillaan");
        answer(row(screen, 0, 1), 2);
        // Pressing the middle choice after OK returns the row to unanswered, so sent[1] below is
        // null.
        answer(row(screen, 0, 1), 1);

        View send = screen.findViewById(R.id.start_or_end_shift_send);
        send.performClick();
        String missing = "Tarkista kategoria Löytötavarat tarkistettu ennen tarkistuslistan tallentamista";
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times the missing-category line appears. One occurrence gives two pieces.
        assertEquals(1, message(screen).split(missing, -1).length - 1);
        // The first row was answered "not OK", which counts as answered, so it is not reported as
        // missing.
        assertFalse(message(screen).contains("Auto tankattu"));
        // A second press within the same second is ignored. After the looper advances one second,
        // the third press appends the line again.
        send.performClick();
        assertEquals("locked for a second", 1, message(screen).split(missing, -1).length - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        send.performClick();
        assertEquals(2, message(screen).split(missing, -1).length - 1);
        assertFalse("nothing was sent", message(screen).contains("Ongelma"));

        // The model's subcategories hold the answers: "not OK" is FALSE with its comment,
        // unanswered is null, and OK is TRUE, which is written as soon as the toggle is pressed.
        ChecklistSubCategory[] sent = screen.checkListViewModel.checklist.getCategories().get(0)
                .getSubCategories().toArray(new ChecklistSubCategory[0]);
        assertEquals(Boolean.FALSE, sent[0].getIsChecked());
        assertEquals("Tankki puolillaan", sent[0].getComment());
        assertNull(sent[1].getIsChecked());
        answer(row(screen, 0, 1), 2);
        assertEquals(Boolean.TRUE, sent[1].getIsChecked());
    }

    @Test
    public void withoutTokenNoChecklistIsFetchedAndRefreshStaysOffered() {
        // Only the login screen is started, so no REST token is held.
        startLogin();
        int since = StandIns.web().requests().size();
        Intent intent = new Intent(app(), CheckListActivity.class).putExtra("type", "start");
        CheckListActivity screen = Robolectric.buildActivity(CheckListActivity.class, intent).setup().get();
        // Send is pressed anyway. With no list loaded it shows no message and sends nothing.
        screen.findViewById(R.id.start_or_end_shift_send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.getCheckListRefresh).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.messageContainerCheckList).getVisibility());
        assertEquals(0, shiftRequests(since).size());
    }
}
