/*
 * Logs in and opens the name board dialog from the main screen's button, enters a text and picks
 * green. It checks that SignActivity shows that text across the full width in opaque green with
 * the action bar hidden. It then checks that the drive list opened from the board hides each
 * order's button row. withText searches a view tree depth first, so buttons can be pressed by
 * their label.
 */
package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fi.dallatra.ape.tds.DriveListTest;
import fi.dallatra.ape.tds.ReservationListActivity;
import fi.dallatra.ape.util.AutoResizeTextView;

/**
 * The name board (SignActivity) as the main screen's button opens it: the text in the
 * colour chosen, over the whole screen.
 */
public class SignTest extends AppTestBase {

    @Test
    public void nameBoardShowsTextInChosenColour() {
        MainActivity main = loginToMain();
        // Order 3001's files must exist before the board is used, because the drive list later
        // expands that order.
        waitFor("order files", () -> AppGlobals.AFS.storageFileExists("order_", "3001", "apecomm0"), 20000);
        withText(main.getWindow().getDecorView(), "Nimikyltti").performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        ((EditText) board.findViewById(R.id.nameboard_text)).setText("AINO ASIAKAS");
        ((RadioGroup) board.findViewById(R.id.nameboard_colors)).check(R.id.nameboard_color_green);
        board.findViewById(R.id.nameboard_ok).performClick();
        SignActivity sign = startedActivity(main, SignActivity.class);
        // Idling the main looper runs the posted work before the text's width is compared with the
        // window's.
        shadowOf(Looper.getMainLooper()).idle();

        AutoResizeTextView text = sign.findViewById(R.id.sign_text);
        assertEquals("AINO ASIAKAS", text.getText().toString());
        // 0xFF00FF00 is opaque pure green in ARGB.
        assertEquals(0xFF00FF00, text.getCurrentTextColor());
        assertFalse(sign.getActionBar().isShowing());
        assertEquals(sign.getWindow().getDecorView().getWidth(), text.getWidth());

        // from the board, the drive list without its buttons
        withText(sign.getWindow().getDecorView(), "Ajolista").performClick();
        ReservationListActivity list = startedActivity(sign, ReservationListActivity.class);
        View order = DriveListTest.expand(list.findViewById(R.id.reservation_listview), "3001");
        assertEquals(View.GONE, order.findViewById(R.id.reservation_list_buttonrow).getVisibility());
    }

    /** The visible view whose text is this, under root. */
    public static View withText(View root, String text) {
        // Only a visible TextView whose text equals the given one exactly can match; the
        // visibility check covers this view only.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        // Children are searched depth first in index order, and the first match wins, so the
        // children of a hidden group are still searched.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        // Null means that nothing in this subtree matched.
        return null;
    }
}
