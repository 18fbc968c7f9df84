package fi.dallatra.ape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The fare breakdown screen, which nothing in the app starts: its host would start it with the
 * meter's FeeCounter as the extra "counter" when a trip ends. A counter needs the logged-in
 * session (its travel id), so each test logs in first.
 */
public class ResultTestTest extends AppTestBase {

    /** A day or night meter trip of the first passenger class, as the meter starts one. */
    private static FeeCounter meterTrip() {
        submitLogin(startLogin(), DRIVER, DRIVER_PIN, "1000");
        FeeCounter counter = new FeeCounter(false, 0);
        counter.setFeeType(1);
        return counter;
    }

    /** The rows the breakdown screen lists for the counter. */
    private static List<String> breakdown(FeeCounter counter) {
        Intent intent = new Intent(app(), ResultTest.class).putExtra("counter", counter);
        ListAdapter rows = Robolectric.buildActivity(ResultTest.class, intent).setup().get().getListAdapter();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++)
            list.add(rows.getItem(i).toString());
        return list;
    }

    @Test
    public void tripEndListsFareBreakdown() {
        FeeCounter counter = meterTrip();
        String initial = counter.isDayTime() ? "5.90" : "9.00";
        counter.AddDistance(1, 2.5f);
        counter.AddExtra(0);
        counter.Stop();
        List<String> rows = breakdown(counter);
        assertEquals("Matka 2.5 km", rows.get(1));
        assertEquals("Perusmaksu " + initial + " \u20AC", rows.get(2));
        assertEquals("Taksa1 2.5km 3.75", rows.get(3));
        assertEquals("Tilauslisä 3.00", rows.get(4));
        // the 6.75 above the initial fee is rounded down to 0.10 steps; the 10 % VAT is included
        assertEquals("Alennus/pyöristys-0.05", rows.get(5));
        float total = Float.parseFloat(initial) + 6.7f;
        assertEquals(String.format("SUMMA %.2f", total), rows.get(7));
        assertEquals(String.format("Sis.ALV 10.0%% %.2f", total / 11), rows.get(8));
        assertEquals(String.format("Veroton hinta %.2f", total * 10 / 11), rows.get(9));
        assertEquals(11, rows.size());
        assertTrue(rows.get(0).startsWith("Lähtöaika "));
        assertTrue(rows.get(10).startsWith("Maksuaika "));
    }

    @Test
    public void listsOnlyThePartsThatCost() {
        FeeCounter counter = meterTrip();
        counter.AddDistance(2, 1.0f);
        counter.addSecondsWithoutGPS(61);
        counter.AddExtra(1);
        counter.AddExtra(1);
        counter.Stop();
        List<String> rows = breakdown(counter);
        assertTrue(rows.contains("Taksa2 1.0km 1.70"));
        assertTrue("61 s of waiting is charged as 2 started minutes", rows.contains("Odotus 2min 1.02"));
        assertTrue("two of the extra", rows.contains("Avustuslisä 24.00"));
        for (String row : rows)
            assertFalse(row, row.startsWith("Taksa1") || row.startsWith("Taksa3") || row.startsWith("Hidasajo")
                    || row.startsWith("Tilauslisä"));
    }
}
