/*
 * Checks how Csv2Sql turns text holding BEG_CSV_TABLE/END_CSV_TABLE blocks into table rows. It
 * does this both by calling Csv2Sql directly and through the running app, which imports
 * reservation lists from StandIns.dispatch(). The first test feeds a fixed text into the database
 * of a new DatabaseHandler and compares the rows, flattened by rows(), with expected strings. The
 * second test changes the CSV the server serves, then pushes a change, a full reload and a removal
 * in that order, polling the app's own database through count() after each step. Its finally block
 * puts the served CSV back for the tests that follow.
 */
package fi.dallatra.ape.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.StringReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.AppTestBase;
import fi.dallatra.ape.DatabaseHandler;
import fi.dallatra.ape.MainActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.standin.StandIns;

public class CsvImportTest extends AppTestBase {

    @Test
    public void csvRowsKeepTheirFieldsAndComm() throws Exception {
        // This test works on a database handle of its own from a new DatabaseHandler, while
        // count() always reads AppGlobals.Database.
        SQLiteDatabase db = new DatabaseHandler(app()).getDatabase();
        Csv2Sql csv = new Csv2Sql();
        csv.insertCsv(new StringReader("text outside the blocks\n"
                + "BEG_CSV_TABLE:vehicle_reservations\n"
                + "reservations_export_system_id;reservations_name;reservations_info\n"
                + "X-1;Eka;\n"
                + "X-2;Toka;tieto;ylimääräinen\n"
                + "X-3;Kolmas;tieto\n"
                + "END_CSV_TABLE:\n"
                + "BEG_CSV_TABLE:no_such_table\n"
                + "a;b\n"
                + "1;2\n"
                + "END_CSV_TABLE:\n"
                + "BEG_CSV_TABLE:customer_companies2\n"
                + "companies_id;companies_name\n"
                + "7;Yritys Oy\n"
                + "END_CSV_TABLE:\n"), db, false, "apecomm1");
        // Three rows are inserted: X-1 and X-3 of vehicle_reservations, and company 7. The X-2
        // row, with four fields under a three-column header, adds nothing, and neither do the
        // whole no_such_table block or the text before the first block.
        assertEquals(3, csv.getTotalRowsInserted());
        // an empty field is '' (the lists call isEmpty() on it), the row carries its comm
        assertEquals("X-1|Eka||apecomm1,X-3|Kolmas|tieto|apecomm1", rows(db,
                "SELECT reservations_export_system_id, reservations_name, reservations_info, apecomm FROM vehicle_reservations ORDER BY 1"));
        assertEquals("7|Yritys Oy|apecomm1", rows(db, "SELECT companies_id, companies_name, apecomm FROM customer_companies2"));

        // the same reservation again replaces its row; from another comm it is a row of its own
        new Csv2Sql().insertCsv(new StringReader("BEG_CSV_TABLE:vehicle_reservations\n"
                + "reservations_export_system_id;reservations_name\n"
                + "X-1;Eka muutettu\n"
                + "END_CSV_TABLE:\n"), db, true, "apecomm1");
        new Csv2Sql().insertCsv(new StringReader("BEG_CSV_TABLE:vehicle_reservations\n"
                + "reservations_export_system_id;reservations_name\n"
                + "X-1;Toisen palvelimen\n"
                + "END_CSV_TABLE:\n"), db, false, "apecomm2");
        // ORDER BY 2 sorts by apecomm, so apecomm1's row comes first in the joined string, and the
        // name shows that only that comm's X-1 was replaced.
        assertEquals("Eka muutettu|apecomm1,Toisen palvelimen|apecomm2", rows(db,
                "SELECT reservations_name, apecomm FROM vehicle_reservations WHERE reservations_export_system_id='X-1' ORDER BY 2"));
    }

    @Test
    public void changedListReplacesOneFullReloadDropsRemovedAndRemovalDeletes() throws Exception {
        // The served CSV is kept so the finally block can restore it, since the test rewrites it
        // twice.
        String original = StandIns.dispatch().reservationsCsv();
        try {
            MainActivity main = loginToMain();
            // There are six route points once both lists R-9001 and R-9002 are in: three of R-9001
            // (90011, 90012, 90013) and so three of R-9002.
            waitFor("reservation lists imported", () -> count("SELECT * FROM vehicle_reservations_routepoints") == 6, 20000);
            // the server changes list R-9001 (renamed, stop 90012 dropped) and no longer has R-9002
            StringBuilder changed = new StringBuilder();
            // The -1 limit keeps a trailing empty piece, so every piece of the original, including
            // the last, comes back followed by '\n'.
            for (String line : original.split("\n", -1)) {
                // R-9002 may stand as the first field or inside a row, as in its route points;
                // 90012 is the one stop of R-9001 that is dropped.
                if (line.startsWith("R-9002;") || line.contains(";R-9002;") || line.startsWith("90012;"))
                    continue;
                changed.append(line.replace("Tuiran koulukyyti", "Tuiran koulukyyti II")).append('\n');
            }
            StandIns.dispatch().setReservationsCsv(changed.toString());

            StandIns.dispatch().pushReservationChange("R-9001");
            // Only the pushed list is imported again: R-9001 takes the new name, while R-9002
            // stays in the table even though it is gone from the served CSV.
            waitFor("list R-9001 updated", () -> count("SELECT * FROM vehicle_reservations WHERE reservations_name='Tuiran koulukyyti II'") == 1, 10000);
            // Six stops minus the dropped 90012 leave five.
            waitFor("its stops replaced", () -> count("SELECT * FROM vehicle_reservations_routepoints") == 5, 5000);
            assertEquals("90011,90013", rows(AppGlobals.Database.getDatabase(),
                    "SELECT routepoints_id FROM vehicle_reservations_routepoints WHERE reservations_export_system_id='R-9001' ORDER BY 1"));
            assertEquals(1, count("SELECT * FROM vehicle_reservations WHERE reservations_export_system_id='R-9002'"));
            // Once the change is imported, the change file named after the list is deleted from
            // the app's files directory.
            waitFor("change file removed", () -> !new File(app().getFilesDir(), "sqlite_reservation_R-9001.csv").exists(), 5000);

            // The manual update reloads the whole served CSV, which drops lists the server no
            // longer has: R-9002 and its three stops go, leaving one list and two stops.
            shadowOf(main).clickMenuItem(R.id.action_manualsqliteupdate);
            waitFor("full reload", () -> count("SELECT * FROM vehicle_reservations") == 1
                    && count("SELECT * FROM vehicle_reservations_routepoints") == 2, 10000);

            // Taken before the push, so only an acknowledgement sent after it can match.
            long before = System.currentTimeMillis();
            StandIns.dispatch().pushReservationRemoved("R-9001");
            waitFor("list R-9001 removed", () -> count("SELECT * FROM vehicle_reservations") == 0
                    && count("SELECT * FROM vehicle_reservations_routepoints") == 0, 10000);
            // The app acknowledges the removal with SQLiteChangeUpdateRequestAck, whose first
            // parameter is "succeed".
            assertNotNull(StandIns.dispatch().awaitReceived("SQLiteChangeUpdateRequestAck",
                    r -> r.time >= before && "succeed".equals(r.param(0)), 10000));

            // a block that fails is reported, and the other blocks are still imported
            StandIns.dispatch().setReservationsCsv(original + "\nBEG_CSV_TABLE:no_such_table\na;b\n1;2\nEND_CSV_TABLE:\n");
            // The served text now ends with a block for a table that does not exist. The app shows
            // its update error, yet R-9001 and R-9002 from the original blocks both come back,
            // hence two reservations.
            shadowOf(main).clickMenuItem(R.id.action_manualsqliteupdate);
            waitFor("import error shown", () -> ShadowToast.showedToast(app().getString(R.string.main_sqliteupdate_error)), 10000);
            assertEquals(2, count("SELECT * FROM vehicle_reservations"));
        } finally {
            StandIns.dispatch().setReservationsCsv(original);
        }
    }

    /**
     * Returns the number of rows the query gives, closing the cursor first.
     */
    private static int count(String sql) {
        Cursor c = AppGlobals.Database.getDatabase().rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Columns are joined with '|' and rows with ','. SQL NULL is written as NULL, so an empty
     * string (two '|' side by side) can be told apart from a missing value.
     */
    private static String rows(SQLiteDatabase db, String sql) {
        StringBuilder sb = new StringBuilder();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            if (sb.length() > 0)
                sb.append(',');
            for (int i = 0; i < c.getColumnCount(); i++)
                sb.append(i > 0 ? "|" : "").append(c.isNull(i) ? "NULL" : c.getString(i));
        }
        c.close();
        return sb.toString();
    }
}
