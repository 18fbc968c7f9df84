package fi.dallatra.ape.db;

import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.log4j.Logger;

/**
 * Lukee CSV-tedoston SQL-komentoihin, ja syöttää ne sisään SQLite-kantaan.
 */
public class Csv2Sql {
    final String DELIMITER = ";";
    private String commName;
    private int linesRead;
    private boolean haveErrors;
    private int totalRowsInserted;
    private int affectedRows;
    private Logger log;
    private SQLiteDatabase db = null;
    private boolean updateSingleReservation = false; // OPT TODO: onko ainoastaan yksi varaus?

    public int getTotalRowsInserted() {
        return totalRowsInserted;
    }

    public boolean hasErrors() {
        return haveErrors;
    }

    /**
     * Käy syöttöstreamin läpi ja muuttaa sen tietokantakomennoiksi.
     *
     * @param r Syöttöstream.
     * @throws IOException
     */
    public void insertCsv(Reader r, SQLiteDatabase db, boolean updateSingleReservation, String communicationName) throws IOException {
        this.updateSingleReservation = updateSingleReservation;
        log = Logger.getLogger("Csv2Sql");
        BufferedReader br = new BufferedReader(r);
        String line;
        linesRead = 0;
        haveErrors = false;
        totalRowsInserted = 0;
        commName = communicationName;

        this.db = db;
        while ((line = br.readLine()) != null) {
            log.debug(linesRead + ":" + line);
            linesRead++;
            // A block is "BEG_CSV_TABLE:<name>", a header line of column names, data rows split on
            // ";", then "END_CSV_TABLE:". 14 is the length of the prefix. Lines outside blocks are
            // skipped.
            if (line.startsWith("BEG_CSV_TABLE:")) {
                ProcessTableElement(br, line.substring(14));
            }
        }
    }

    /**
     * Käy läpi määritellyn taulun riviset.
     *
     * @param br        Luettava taulu.
     * @param tableName Taulun nimi
     */
    private void ProcessTableElement(BufferedReader br, String tableName) {
        // Any failure is logged and sets haveErrors, read through hasErrors(), and the caller goes
        // on with the next block.
        // Table names shorter than 3 characters are rejected.
        try {
            String line;
            if (tableName == null || tableName.length() < 3)
                throw new Exception("BEG_CSV_TABLE: invalid tableName (line " + linesRead + ")");

            line = br.readLine();
            linesRead++;
            if (line == null)
                throw new Exception("unexpected EOF (line " + linesRead + ")");

            // Limit -1 keeps trailing empty fields, so "a;b;" has 3 columns. A data row must then
            // also end with ";".
            String[] vals = line.split(DELIMITER, -1);
            if (vals.length < 1)
                throw new Exception("table has zero columns (line " + linesRead + ")");

            StringBuilder insertSql = new StringBuilder();
            // Header "id;name" for table t gives REPLACE INTO "t"("id","name",apecomm)
            // VALUES(?,?,?). A row whose key already exists is replaced.
            insertSql.append("REPLACE INTO ");
            insertSql.append(quoteIdentifier(tableName));
            insertSql.append("(");
            insertSql.append(quoteIdentifier(vals[0]));
            for (int i = 1; i < vals.length; i++)
                insertSql.append(',').append(quoteIdentifier(vals[i]));

            insertSql.append(",apecomm)");
            insertSql.append(" VALUES(");
            insertSql.append("?");
            for (int i = 1; i < vals.length; i++)
                insertSql.append(",?");
            insertSql.append(",?");
            insertSql.append(")");

            // The whole table goes into one transaction. If an exception escapes, endTransaction
            // rolls back every row of this table, and none of them are added to totalRowsInserted.
            int tableRows = 0;
            db.beginTransaction();
            try {
                while ((line = br.readLine()) != null) {
                    linesRead++;

                    // EOF without an end marker also leaves the loop and commits the rows read so
                    // far.
                    if (line.startsWith("END_CSV_TABLE:"))
                        break;

                    String[] rowVals = line.split(DELIMITER, -1);
                    // Rows with the wrong column count are skipped. The other rows of the table
                    // are still committed.
                    if (rowVals.length != vals.length) {
                        haveErrors = true;
                        log.warn("Different number of columns on line " + linesRead + ": " + rowVals.length + "/" + vals.length);
                        log.info("CSV: " + line);
                        continue;
                    }

                    // last parameter is the apecomm column
                    String[] vals2 = new String[rowVals.length + 1];
                    System.arraycopy(rowVals, 0, vals2, 0, rowVals.length);
                    vals2[rowVals.length] = commName;
                    db.execSQL(insertSql.toString(), vals2);
                    ++tableRows;

                }

                log.debug("COMMIT:" + insertSql);
                db.setTransactionSuccessful();
                log.debug("COMMIT SUCCESS!");

            } finally {
                db.endTransaction();
            }
            totalRowsInserted += tableRows;


        } catch (Exception e) {
            haveErrors = true;
            log.error("ProcessTableElement: " + tableName, e);
        }
        return;
    }

    private static String quoteIdentifier(String name) {
        // Trims the name and doubles inner quotes, e.g. my"col becomes "my""col".
        return "\"" + name.trim().replace("\"", "\"\"") + "\"";
    }

}
