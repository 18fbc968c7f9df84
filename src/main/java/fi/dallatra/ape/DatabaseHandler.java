/*
 * Opens the app's local SQLite database "ape" through Android's SQLiteOpenHelper and builds its
 * schema from SQL string constants grouped by schema stage. It also keeps a last-update timestamp
 * in the db_update table. onCreate runs every stage in order inside one transaction. onUpgrade
 * runs only the stages after the stored version, and it uses the same constants, so a new stage
 * belongs in both methods and needs DATABASE_VERSION raised. Callers construct the handler and
 * call init() to run an integrity check and load the timestamp, then work through getDatabase().
 * getDatabase() caches one connection in the instance field until finalCloseDatabase() clears it.
 * copyDatabase() copies the database file to external storage, and importCSV() passes CSV rows to
 * Csv2Sql for a named table.
 */
package fi.dallatra.ape;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import fi.dallatra.ape.db.Csv2Sql;
import fi.dallatra.ape.util.ApeFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Helper class that manages creation, backup and upgrading of database schema
 * 
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 6;

    // Database Name
    private static final String DATABASE_NAME = "ape";

    /**
     * Name of the log4j logger used throughout; getDatabase() logs to the Android tag "DB"
     * instead.
     */
    private static final String TAG = "SQLite";

    /**
     * Convenience attribute to provide connection to any thread. Use getDatabase() to get initialized pointer
     */
    private SQLiteDatabase instance = null;

    /**
     * Set once in the constructor, so every method can log without a null check.
     */
    private Logger log;

    /**
     * Stage 1 customer table keyed by companies_id alone; as a single INTEGER primary key it is
     * SQLite's rowid alias, which stops being true once stage 4 replaces it with a composite key.
     */
    static final String V1_CUSTOMERS = "CREATE TABLE `customer_companies2` (" + "companies_id INTEGER,"
            + "companies_name TEXT," + "companies_res_id TEXT," + "companies_extra TEXT,"
            + "companies_extra2 TEXT," + "companies_email TEXT," + "PRIMARY KEY(companies_id) );";

    /**
     * The backticks and MySQL-style types such as int(11), varchar(255) and decimal(11,2) are
     * accepted by SQLite, which maps them by type affinity, so the lengths given are not enforced.
     */
    static final String V1_VEHICLE_RESERVATIONS_ROUTEPOINTS = "CREATE TABLE `vehicle_reservations_routepoints` ("
            + "`routepoints_id` int(11) NOT NULL,"
            + "`reservations_export_system_id` varchar(255) NOT NULL,"
            + "`routepoints_time` datetime DEFAULT NULL," + "`routepoints_actual_time` datetime DEFAULT NULL,"
            + "`routepoints_order` int(11) DEFAULT NULL," + "`routepoints_street` varchar(255) DEFAULT NULL,"
            + "`routepoints_streetnumber` int(11) DEFAULT NULL,"
            + "`routepoints_city` varchar(255) DEFAULT NULL," + "`routepoints_zip` varchar(255) DEFAULT NULL,"
            + "`routepoints_customer_name` varchar(255) DEFAULT NULL,"
            + "`routepoints_phone1` varchar(255) DEFAULT NULL,"
            + "`routepoints_phone1description` varchar(255) DEFAULT NULL,"
            + "`routepoints_phone2` varchar(255) DEFAULT NULL,"
            + "`routepoints_phone2description` varchar(255) DEFAULT NULL,"
            + "`routepoints_info` varchar(255) DEFAULT NULL," + "`routepoints_lat` float DEFAULT NULL,"
            + "`routepoints_lon` float DEFAULT NULL," + "`routepoints_area_desc` varchar(244) DEFAULT NULL,"
            + "`routepoints_areaId` int(11) DEFAULT NULL,"
            + "`routepoints_type` tinyint(4) DEFAULT NULL," + "`routepoints_cust_id` varchar(11) DEFAULT NULL,"
            + "`routepoints_cust_addr_id` int(11) DEFAULT NULL,"
            + "`routepoints_billing_allowed` int(11) DEFAULT NULL,"
            + "`routepoints_point_price` decimal(11,2) DEFAULT NULL,"
            + "`routepoints_point_amount` int(11) DEFAULT NULL,"
            + "`routepoints_point_amount_unit` varchar(255) DEFAULT NULL,"
            + "`routepoints_point_state` int(11) DEFAULT NULL,"
            + "`routepoints_data_extra1` varchar(255) DEFAULT NULL,"
            + "`routepoints_data_extra2` varchar(255) DEFAULT NULL,"
            + "`routepoints_data_extra3` varchar(255) DEFAULT NULL,"
            + "`routepoints_data_extra4` varchar(255) DEFAULT NULL,"
            + "`routepoints_customer_count` int(5) DEFAULT NULL," + "`routepoints_actual_lat` float DEFAULT NULL,"
            + "`routepoints_actual_lon` float DEFAULT NULL,"
            + "`routepoints_state` int(11) NOT NULL DEFAULT '0',"
            + "`routepoints_billing_state` int(11) NOT NULL DEFAULT '0',"
            + "`routepoints_actual_brief` text," + "`routepoints_export_id` varchar(255) DEFAULT NULL,"
            + "`routepoints_error_message` varchar(2048) DEFAULT NULL,"
            + "`routepoints_actual_starttime` DATETIME DEFAULT NULL,"
            + "`routepoints_actual_stoptime` DATETIME DEFAULT NULL,"
            + "`routepoints_destination_export_id` varchar(255) DEFAULT NULL,"
            + "`routepoints_destination_actual_lat` FLOAT DEFAULT NULL,"
            + "`routepoints_destination_actual_lon` FLOAT DEFAULT NULL,"
            + "`routepoints_superinfo` varchar(255) DEFAULT NULL," + "PRIMARY KEY (`routepoints_id`) "
            + ");";

    /**
     * Stage 1 reservations table keyed by the export system id alone; stage 4 drops it and
     * recreates it with a composite key.
     */
    static final String V1_VEHICLE_RESERVATIONS = "CREATE TABLE `vehicle_reservations` ("
            + "`reservations_export_system_id` varchar(255) NOT NULL,"
            + "`reservations_type` int(11) DEFAULT NULL,"
            + "`reservations_car_id` varchar(10) DEFAULT NULL,"
            + "`reservations_starttime` datetime DEFAULT '1970-01-01 00:00:00',"
            + "`reservations_actual_starttime` datetime DEFAULT '1970-01-01 00:00:00',"
            + "`reservations_endtime` datetime DEFAULT '1970-01-01 00:00:00',"
            + "`reservations_actual_endtime` datetime DEFAULT '1970-01-01 00:00:00',"
            + "`reservations_info` varchar(255) DEFAULT NULL,"
            + "`reservations_info_start` varchar(255) DEFAULT NULL,"
            + "`reservations_info_end` varchar(255) DEFAULT NULL,"
            + "`reservations_name` varchar(255) DEFAULT NULL,"
            + "`reservations_price` decimal(11,2) DEFAULT '0.00',"
            + "`reservations_state` int(11) DEFAULT '0',"
            + "`reservations_billing_allowed` int(11) DEFAULT '0',"
            + "`reservations_data_extra1` varchar(255) DEFAULT NULL,"
            + "`reservations_data_extra2` varchar(255) DEFAULT NULL,"
            + "`reservations_data_extra3` varchar(255) DEFAULT NULL,"
            + "`reservations_data_extra4` varchar(255) DEFAULT NULL,"
            + "`reservations_sent` int(11) DEFAULT '0'," + "`reservations_actual_kms` int(11) DEFAULT NULL,"
            + "PRIMARY KEY (`reservations_export_system_id`) " + ");";

    /**
     * Holds the last update timestamp; the writers below delete all rows before inserting, so it
     * keeps at most one row.
     */
    static final String V1_DB_UPDATE = "CREATE TABLE `db_update` ("
            + "last_update_timestamp DATETIME DEFAULT NULL," + "PRIMARY KEY (`last_update_timestamp`) );";

    /**
     * Seed row written at creation, which init() reads back on a fresh database;
     * resetLastUpdateTimestampForFullUpdate() writes the same literal.
     */
    static final String V1_DB_UPDATE_INSERT = "INSERT INTO db_update(last_update_timestamp) VALUES ('2000-01-01 00:00:00');";

    /**
     * Address cache table
     */
    static final String V2_ADDRESSCACHE = "CREATE TABLE '" + "addresscache" + "' (" + "street varchar(255),"
            + "city varchar(255)," + "latitude float," + "longitude float," + "flag tinyint(1),"
            + "sent tinyint(1)," + "timestamp datetime DEFAULT CURRENT_TIMESTAMP," + "PRIMARY KEY(street, city));";

    /**
     * Keyed by the id column only, so inserting an id that is already stored fails with a
     * constraint error.
     */
    static final String V3_COMPLETED_RESERVATIONS = "CREATE TABLE '" + "completed_reservations" + "' ("
            + "completed_export_system_id varchar(255)," + "PRIMARY KEY(completed_export_system_id));";

    /**
     * Stage 4 adds apecomm and makes the key (reservations_export_system_id, apecomm), so one
     * export id can appear once per apecomm value; apecomm defaults to NULL, and SQLite treats
     * NULLs in a composite key as distinct, so rows with NULL apecomm never collide on the key.
     */
    static final String V4_VEHICLE_RESERVATIONS = "CREATE TABLE `vehicle_reservations` ("
            + "`reservations_export_system_id` varchar(255) NOT NULL,"
            + "`reservations_type` int(11) DEFAULT NULL,"
            + "`reservations_car_id` varchar(10) DEFAULT NULL,"
            + "`reservations_starttime` datetime DEFAULT '1970-01-01 00:00:00',"
            + "`reservations_actual_starttime` datetime DEFAULT '1970-01-01 00:00:00',"
            + "`reservations_endtime` datetime DEFAULT '1970-01-01 00:00:00',"
            + "`reservations_actual_endtime` datetime DEFAULT '1970-01-01 00:00:00',"
            + "`reservations_info` varchar(255) DEFAULT NULL,"
            + "`reservations_info_start` varchar(255) DEFAULT NULL,"
            + "`reservations_info_end` varchar(255) DEFAULT NULL,"
            + "`reservations_name` varchar(255) DEFAULT NULL,"
            + "`reservations_price` decimal(11,2) DEFAULT '0.00',"
            + "`reservations_state` int(11) DEFAULT '0',"
            + "`reservations_billing_allowed` int(11) DEFAULT '0',"
            + "`reservations_data_extra1` varchar(255) DEFAULT NULL,"
            + "`reservations_data_extra2` varchar(255) DEFAULT NULL,"
            + "`reservations_data_extra3` varchar(255) DEFAULT NULL,"
            + "`reservations_data_extra4` varchar(255) DEFAULT NULL,"
            + "`reservations_sent` int(11) DEFAULT '0'," + "`reservations_actual_kms` int(11) DEFAULT NULL,"
            + "apecomm VARCHAR(20) DEFAULT NULL,"
            + "PRIMARY KEY (reservations_export_system_id, apecomm));";

    /**
     * Same composite-key change for customers: companies_id plus apecomm, so the same company id
     * may be stored once per apecomm value.
     */
    static final String V4_CUSTOMERS = "CREATE TABLE `customer_companies2` (" + "companies_id INTEGER,"
            + "companies_name TEXT," + "companies_res_id TEXT," + "companies_extra TEXT,"
            + "companies_extra2 TEXT," + "companies_email TEXT," + "apecomm varchar(20) DEFAULT NULL,"
            + "PRIMARY KEY(companies_id, apecomm) );";

    /**
     * Route points get the same (id, apecomm) key; the column list otherwise matches the stage 1
     * table.
     */
    static final String V4_VEHICLE_RESERVATIONS_ROUTEPOINTS = "CREATE TABLE `vehicle_reservations_routepoints` ("
            + "`routepoints_id` int(11) NOT NULL,"
            + "`reservations_export_system_id` varchar(255) NOT NULL,"
            + "`routepoints_time` datetime DEFAULT NULL," + "`routepoints_actual_time` datetime DEFAULT NULL,"
            + "`routepoints_order` int(11) DEFAULT NULL," + "`routepoints_street` varchar(255) DEFAULT NULL,"
            + "`routepoints_streetnumber` int(11) DEFAULT NULL,"
            + "`routepoints_city` varchar(255) DEFAULT NULL," + "`routepoints_zip` varchar(255) DEFAULT NULL,"
            + "`routepoints_customer_name` varchar(255) DEFAULT NULL,"
            + "`routepoints_phone1` varchar(255) DEFAULT NULL,"
            + "`routepoints_phone1description` varchar(255) DEFAULT NULL,"
            + "`routepoints_phone2` varchar(255) DEFAULT NULL,"
            + "`routepoints_phone2description` varchar(255) DEFAULT NULL,"
            + "`routepoints_info` varchar(255) DEFAULT NULL," + "`routepoints_lat` float DEFAULT NULL,"
            + "`routepoints_lon` float DEFAULT NULL," + "`routepoints_area_desc` varchar(244) DEFAULT NULL,"
            + "`routepoints_areaId` int(11) DEFAULT NULL,"
            + "`routepoints_type` tinyint(4) DEFAULT NULL," + "`routepoints_cust_id` varchar(11) DEFAULT NULL,"
            + "`routepoints_cust_addr_id` int(11) DEFAULT NULL,"
            + "`routepoints_billing_allowed` int(11) DEFAULT NULL,"
            + "`routepoints_point_price` decimal(11,2) DEFAULT NULL,"
            + "`routepoints_point_amount` int(11) DEFAULT NULL,"
            + "`routepoints_point_amount_unit` varchar(255) DEFAULT NULL,"
            + "`routepoints_point_state` int(11) DEFAULT NULL,"
            + "`routepoints_data_extra1` varchar(255) DEFAULT NULL,"
            + "`routepoints_data_extra2` varchar(255) DEFAULT NULL,"
            + "`routepoints_data_extra3` varchar(255) DEFAULT NULL,"
            + "`routepoints_data_extra4` varchar(255) DEFAULT NULL,"
            + "`routepoints_customer_count` int(5) DEFAULT NULL," + "`routepoints_actual_lat` float DEFAULT NULL,"
            + "`routepoints_actual_lon` float DEFAULT NULL,"
            + "`routepoints_state` int(11) NOT NULL DEFAULT '0',"
            + "`routepoints_billing_state` int(11) NOT NULL DEFAULT '0',"
            + "`routepoints_actual_brief` text," + "`routepoints_export_id` varchar(255) DEFAULT NULL,"
            + "`routepoints_error_message` varchar(2048) DEFAULT NULL,"
            + "`routepoints_actual_starttime` DATETIME DEFAULT NULL,"
            + "`routepoints_actual_stoptime` DATETIME DEFAULT NULL,"
            + "`routepoints_destination_export_id` varchar(255) DEFAULT NULL,"
            + "`routepoints_destination_actual_lat` FLOAT DEFAULT NULL,"
            + "`routepoints_destination_actual_lon` FLOAT DEFAULT NULL,"
            + "`routepoints_superinfo` varchar(255) DEFAULT NULL," + "apecomm varchar(20) DEFAULT NULL,"
            + "PRIMARY KEY (routepoints_id, apecomm) " + ");";

    /**
     * The three drop statements have no IF EXISTS, so they only succeed where the stage 1 tables
     * exist: right after their creation in onCreate, or when upgrading from version 3 or lower.
     */
    static final String V4_VEHICLE_RESERVATIONS_DROP = "DROP TABLE vehicle_reservations;";

    static final String V4_CUSTOMERS_DROP = "DROP TABLE customer_companies2;";

    static final String V4_ROUTEPOINTS_DROP = "DROP TABLE vehicle_reservations_routepoints;";

    /**
     * Stage 5 drivers table carries an apecomm column but is keyed by henkiloId alone, unlike the
     * stage 4 tables.
     */
    static final String V5_DRIVERS = "create table `drivers` (" + "`henkiloId` int (11),"
            + "`novatunnus` int (11)," + "`etunimi` varchar (765)," + "`sukunimi` varchar (765),"
            + "`lempinimi` varchar (765)," + "`puhelin` varchar (45)," + "`tyosuhdealku` date ,"
            + "`tyosuhdeloppu` date ," + "`kayttajaTunnus` varchar (30)," + "`yritysId` int (11),"
            + "`salasana` varchar (48)," + "`kuljettajaTunnus` varchar (135)," + "apecomm varchar(20) DEFAULT NULL,"
            + "PRIMARY KEY (henkiloId)" + ");" + ");";

    /**
     * Stage 6 appends sopimusHinnat with ALTER TABLE; existing driver rows get NULL in the new
     * column.
     */
    static final String V6_DRIVERS = "ALTER TABLE drivers ADD COLUMN sopimusHinnat INTEGER";

    /**
     * Value returned before init() has read the database, and kept if db_update is empty or init()
     * fails.
     */
    private String lastUpdateTimestamp = "1970-01-01 00:00:00";

    /**
     * Set only by init(): false until it runs, and false after any exception there.
     */
    private boolean integrityOk = false;

    /**
     * Formatter for the SQL datetime text that setLastUpdateTimestamp() stores.
     */
    private SimpleDateFormat sdf;

    /**
     * Constructor / Initialize DatabaseHandler Use init() to perform IO operations afterwards
     * 
     * @param context
     */
    public DatabaseHandler(Context context) {
        // SQLiteOpenHelper opens lazily, so no file IO happens here; on first open it compares
        // version 6 with the stored version to choose onCreate or onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        log = Logger.getLogger(TAG);
        log.debug("DatabaseHandler construct");
        sdf = ApeFormat.sqlDateTimeFormat();
    }

    /**
     * Return already open pointer or create new open pointer
     */
    public SQLiteDatabase getDatabase() {
        // Reads the cached connection; the first call opens and stores one, and later calls return
        // the same object until finalCloseDatabase() sets the field back to null.
        SQLiteDatabase db = this.instance;
        if (db == null) {
            // getReadableDatabase normally returns the same writable connection as
            // getWritableDatabase unless a problem forces read-only, which the write methods below
            // depend on.
            db = super.getReadableDatabase();
            Log.d("DB", "Creat: " + db);
            this.instance = db;
        } else
            Log.d("DB", "Reuse: " + db);
        // Returns the field, which equals db in both branches.
        return this.instance;
    }

    /**
     * Check integrity of database and read last timestamp from db_update table.
     */
    public void init() {
        Cursor c = null;
        try {
            // Calls the helper directly rather than getDatabase(), so this connection is not
            // cached; the first open, with onCreate or onUpgrade, may happen here.
            SQLiteDatabase db = super.getReadableDatabase();
            // isDatabaseIntegrityOk runs SQLite's integrity check and returns its boolean result.
            integrityOk = db.isDatabaseIntegrityOk();
            log.info("Integrity check: " + integrityOk);
            c = db.rawQuery("SELECT * FROM db_update", null);
            // Each row overwrites the field, so the last row read wins; with the
            // delete-then-insert writers there is at most one.
            while (c.moveToNext()) {
                lastUpdateTimestamp = c.getString(0);
                log.debug("Last update timestamp: " + lastUpdateTimestamp);
            }
            c.close();
            c = null;
            // Closes the connection opened above; the next open, through getDatabase() or another
            // helper call, reopens the file.
            db.close();
        } catch (Exception e) {
            if (c != null)
                c.close();
            // Any exception, including a missing db_update table, marks the check as failed even
            // if the integrity test itself passed.
            integrityOk = false;
            log.error("SQLITE INTEGRITY TESTS FAILED", e);
        }
    }

    public void copyDatabase() {
        // Opened only to learn the absolute file path, and closed before the file is copied byte
        // for byte.
        SQLiteDatabase db = super.getReadableDatabase();
        String dbPath = db.getPath();
        db.close();
        try {
            File sd = Environment.getExternalStorageDirectory();
            // When the storage root is not writable, nothing is copied and only an error is
            // logged.
            if (sd.canWrite()) {
                File currentDB = new File(dbPath);
                File backupDB = new File(sd, "ape.db3");
                log.info("Trying to backup: " + currentDB.toString() + " -> " + backupDB.toString());
                // Removes the previous backup, so at most one ape.db3 exists in the storage root.
                if (backupDB.exists())
                    backupDB.delete();
                @SuppressWarnings("resource")
                FileChannel src = null;
                @SuppressWarnings("resource")
                FileChannel dst = null;
                try {
                    src = new FileInputStream(currentDB).getChannel();
                    dst = new FileOutputStream(backupDB).getChannel();
                    // Copies src.size() bytes starting at position 0 of the destination in one
                    // channel call.
                    dst.transferFrom(src, 0, src.size());
                } finally {
                    // Nested finally closes dst first and still closes src if closing dst throws.
                    try {
                        if (dst != null)
                            dst.close();
                    } finally {
                        if (src != null)
                            src.close();
                    }
                }
                log.info("ape.db3 backuped successfully to: " + backupDB.toString());
            } else
                log.error("ape.db3 backup: " + sd.toString() + " not writable!");
        } catch (Exception e) {
            // IO failures are logged and swallowed, so the caller gets no signal that the backup
            // failed.
            log.error("copyDatabase", e);
        }
    }

    /**
     * Creates required tables on first running of application
     * 
     * Called only if database does not exist
     * 
     * @param db
     *            Database handler
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no schema yet, and builds version 6 in one pass.
        log.info("onCreate SQLite schema v" + DATABASE_VERSION);

        // One transaction for all stages: if any statement throws, endTransaction rolls back the
        // whole schema.
        db.beginTransaction();
        try {
            db.execSQL(V1_DB_UPDATE);
            // Seeds db_update so init() finds a timestamp on a fresh install.
            db.execSQL(V1_DB_UPDATE_INSERT);

            db.execSQL(V1_VEHICLE_RESERVATIONS);
            db.execSQL(V1_VEHICLE_RESERVATIONS_ROUTEPOINTS);
            db.execSQL(V1_CUSTOMERS);

            db.execSQL(V2_ADDRESSCACHE);

            db.execSQL(V3_COMPLETED_RESERVATIONS);

            // Dropping the stage 1 tables right after creating them replays the same steps as
            // onUpgrade, so a fresh database ends with the same schema as an upgraded one.
            db.execSQL(V4_VEHICLE_RESERVATIONS_DROP);
            db.execSQL(V4_VEHICLE_RESERVATIONS);
            db.execSQL(V4_ROUTEPOINTS_DROP);
            db.execSQL(V4_VEHICLE_RESERVATIONS_ROUTEPOINTS);
            db.execSQL(V4_CUSTOMERS_DROP);
            db.execSQL(V4_CUSTOMERS);

            db.execSQL(V5_DRIVERS);

            // Must follow V5_DRIVERS, because the ALTER needs the drivers table to exist.
            db.execSQL(V6_DRIVERS);

            // Without this call, endTransaction in the finally block rolls back every statement
            // above.
            db.setTransactionSuccessful();
            log.info("SQLite schema creation succeeded");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upgrade database from previous versions, one schema stage at a time
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The helper calls this when the stored version is below DATABASE_VERSION, passing both
        // numbers.
        log.warn("onUpgrade SQLite update needed up to " + newVersion);

        db.beginTransaction();
        try {
            // Applies each stage after the stored one in ascending order; for example, oldVersion
            // 3 and newVersion 6 run stages 4, 5 and 6 in that order.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                log.info("schema upgrade stage: " + i + "/" + newVersion);
                switch (i) {
                case 2:
                    db.execSQL(V2_ADDRESSCACHE);
                    break;
                case 3:
                    db.execSQL(V3_COMPLETED_RESERVATIONS);
                    break;
                // Stage 4 drops and recreates three tables, so their rows are lost, while
                // addresscache and completed_reservations keep their data.
                case 4:
                    db.execSQL(V4_VEHICLE_RESERVATIONS_DROP);
                    db.execSQL(V4_VEHICLE_RESERVATIONS);
                    db.execSQL(V4_ROUTEPOINTS_DROP);
                    db.execSQL(V4_VEHICLE_RESERVATIONS_ROUTEPOINTS);
                    db.execSQL(V4_CUSTOMERS_DROP);
                    db.execSQL(V4_CUSTOMERS);
                    break;
                case 5:
                    db.execSQL(V5_DRIVERS);
                    break;
                case 6:
                    db.execSQL(V6_DRIVERS);
                    break;
                // i starts at oldVersion + 1, which is at least 2, so stage 1 never appears; any
                // number without a case does nothing.
                default:
                    break;
                }
            }
            // Reached only if every stage succeeded; an exception skips it, endTransaction rolls
            // back all stages, and the exception leaves onUpgrade.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Logged only after the transaction has been committed, since an exception above skips
        // this line.
        log.info("Updates succeeded");
    }

    /**
     * Uses the cached connection, and exceptions from insertCsv propagate to the caller unchanged.
     */
    public void importCSV(Reader reader, boolean useFirstlineFields, String tableName) throws Exception {
        SQLiteDatabase db = getDatabase();
        Csv2Sql csv2sql = new Csv2Sql();
        csv2sql.insertCsv(reader, db, useFirstlineFields, tableName);
        // Logs the count reported by Csv2Sql, including when the import failed in part.
        log.debug("Total rows processed: " + csv2sql.getTotalRowsInserted());
        // The blocks that did not fail stay imported, but the caller is told of the failure.
        if (csv2sql.hasErrors())
            throw new Exception("CSV import failed in part");
    }

    /**
     * Return last update timestamp read by init() or set by setLastUpdateTimestamp()
     */
    public String getLastUpdateTimestamp() {
        // Returns the in-memory value only; the database is not read here.
        return lastUpdateTimestamp;
    }

    /**
     * Store current time as last update timestamp in database
     */
    public void setLastUpdateTimestamp() {
        // The in-memory field and the stored row are both set from this one Date, so they match.
        Date now = new Date();
        lastUpdateTimestamp = sdf.format(now);
        SQLiteDatabase db = getDatabase();
        // Clearing first keeps db_update at a single row after the insert.
        db.execSQL("DELETE FROM db_update");
        // The timestamp is passed as a bound parameter rather than concatenated into the SQL text.
        db.execSQL("INSERT INTO db_update(last_update_timestamp) VALUES (?)",
                new Object[] { lastUpdateTimestamp });
    }

    /**
     * Writes the seed value to the database but leaves the in-memory lastUpdateTimestamp unchanged
     * until init() reads it again.
     */
    public void resetLastUpdateTimestampForFullUpdate() {
        SQLiteDatabase db = getDatabase();
        db.execSQL("DELETE FROM db_update");
        // Same literal as V1_DB_UPDATE_INSERT.
        db.execSQL("INSERT INTO db_update(last_update_timestamp) VALUES ('2000-01-01 00:00:00')");
    }

    /**
     * Closes only the connection cached by getDatabase(); connections that init() or
     * copyDatabase() opened through the helper are not tracked here.
     */
    public void finalCloseDatabase() {
        SQLiteDatabase db = this.instance;
        if (db != null)
            db.close();
        log.info("Database closed");
        // Cleared even when no connection was open, so the next getDatabase() call opens a new
        // one.
        this.instance = null;
    }

    /**
     * Deletes rows from all seven tables but keeps the schema; each getDatabase() call returns the
     * same cached connection.
     */
    public void emptyDatabase() {
        // Leaves db_update empty, so a later init() keeps the current in-memory timestamp instead
        // of reading one.
        getDatabase().execSQL("DELETE FROM db_update");
        getDatabase().execSQL("DELETE FROM vehicle_reservations");
        getDatabase().execSQL("DELETE FROM vehicle_reservations_routepoints");
        getDatabase().execSQL("DELETE FROM customer_companies2");
        getDatabase().execSQL("DELETE FROM addresscache");
        getDatabase().execSQL("DELETE FROM completed_reservations");
        getDatabase().execSQL("DELETE FROM drivers");
        // The DELETEs run without a surrounding transaction, so each one commits on its own.
        log.debug("Database deleted.");
    }
}
