/*
 * Opens the bulletins screen from the main screen and takes its list through one pass of hiding,
 * deleting and restoring. State is read both from the ListView's rows and from the bulletin
 * preferences. Rows exist only after layout, so row measures and lays out the whole window before
 * each lookup, and waitFor covers the steps that finish asynchronously.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class BulletinsTest extends AppTestBase {

    @Test
    public void bulletinsListedHiddenDeletedAndRestored() {
        MainActivity main = loginToMain();
        main.findViewById(R.id.main_bulletins_button).performClick();
        BulletinsActivity screen = startedActivity(main, BulletinsActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.bulletins_listview);
        // The list fills asynchronously, and three bulletins are expected.
        waitFor("bulletins listed", () -> list.getAdapter().getCount() == 3, 10000);

        // newest of data/bulletins.xml (the last one) first
        View first = row(list, 0);
        assertTrue(text(first, R.id.bulletins_message).startsWith("Kelan matkojen"));

        // hide: the bulletin stays listed, read (state 1), its hide button gone
        row(list, 1).findViewById(R.id.bulletins_hide).performClick();
        // Read state is kept per bulletin in bulletinPrefs under its id, here "2" for the second
        // row. The value 1 marks it read, and 0 is the default when the key is absent.
        assertEquals(1, AppGlobals.bulletinPrefs.getInt("2", 0));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.bulletins_hide).getVisibility());

        // delete: the row goes, and a fetch again leaves it out
        row(list, 0).findViewById(R.id.bulletins_delete).performClick();
        // Deleting row 0 leaves two rows, so the former second row moves to position 0.
        waitFor("row removed", () -> list.getAdapter().getCount() == 2, 2000);
        assertTrue(text(row(list, 0), R.id.bulletins_message).startsWith("Lentoaseman"));

        // restore all: every bulletin back, none hidden
        Menu menu = new RoboMenu(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_bulletins_revert));
        waitFor("bulletins restored", () -> list.getAdapter().getCount() == 3, 10000);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.bulletins_hide).getVisibility());
    }

    /** The list row at the position, laid out as on a 720 x 1280 screen. */
    private static View row(ListView list, int position) {
        // Laying out the root lets the ListView create child views for its visible positions only.
        // getChildAt counts from the first visible one, so the position is shifted by it: position
        // 1 with first visible 0 is child 1. A row that is out of view would give null.
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
