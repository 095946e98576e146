/*
 * Keeps scan history and per-code device details in a SQLite database at version 2. Each scan
 * appends a history row stamped with the current time, and device details are upserted by code.
 * The history query folds repeated scans of a code into one entry joined with any stored details.
 * DatabaseSerializer converts rows in both directions. A new database runs the version-1 create
 * and then the 1-to-2 migration, so new and upgraded databases end up with the same tables. Each
 * method closes the database it opened through use.
 */
package sk.cyvilia.vgsk_online.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import sk.cyvilia.vgsk_online.apiclient.model.DeviceInfo
import sk.cyvilia.vgsk_online.history.ScanHistoryItem
import sk.cyvilia.vgsk_online.log

/**
 * Silences the warning that the DATABASE_VERSION check in onCreate is always true.
 */
@Suppress("KotlinConstantConditions")
class AppSQLiteHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    private val serializer = DatabaseSerializer()

    override fun onCreate(db: SQLiteDatabase) {
        log(Log.DEBUG, TAG, "onCreate")
        db.execSQL(CREATE_STATEMENT)
        if (DATABASE_VERSION >= 2) {
            upgradeFromVersion1(db)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        log(Log.DEBUG, TAG, "onUpgrade - oldVersion=$oldVersion, newVersion=$newVersion")
        // Only oldVersion 1 is handled; any other value throws, and the database then fails to
        // open.
        when (oldVersion) {
            1 -> upgradeFromVersion1(db)
            else -> throw IllegalStateException("onUpgrade with unknown oldVersion $oldVersion")
        }
    }

    /**
     * Returns the new row id, or -1 if the insert fails. Repeated scans of one code add separate
     * rows, which the history query merges.
     */
    fun createScanHistoryItem(code: String): Long {
        log(Log.DEBUG, TAG, "createScanHistoryItem - code='$code'")
        return insertRecord(HISTORY_TABLE, serializer.serializeHistory(code))
    }

    fun upsertDeviceDetails(details: Iterable<DeviceInfo>) {
        log(Log.DEBUG, TAG, "upsertDeviceDetails - details.count=${details.count()}")
        // Empty input returns before any database is opened.
        if (!details.any())
            return
        writableDatabase.use { db ->
            details.forEach { detail ->
                log(Log.DEBUG, TAG, "upsertDeviceDetails - detail.code='${detail.code}'")
                // CONFLICT_REPLACE on the code primary key replaces the whole row. Columns that
                // the new detail leaves null are cleared, not kept.
                val id = db.insertWithOnConflict(DEVICE_DETAIL_TABLE, null, serializer.serializeDeviceInfo(detail), SQLiteDatabase.CONFLICT_REPLACE)
                log(Log.DEBUG, TAG, "upsertDeviceDetails - id=${id}")
            }
        }
    }

    fun getAllScanHistoryItems(limit: Int = 30): List<ScanHistoryItem> {
        log(Log.DEBUG, TAG, "getAllScanHistoryItems - limit=$limit")
        // Rows are grouped by code, so LIMIT counts distinct codes. Dates are text in the form
        // yyyy-MM-dd HH:mm:ss, so MAX and ORDER BY compare them in time order. With a single MAX,
        // SQLite takes h.id from the row that holds the latest date. Example: code A scanned at
        // 10:00 and 12:00 and code B at 11:00 gives A (12:00) first, then B. Codes with no
        // device_detail row still appear, with null detail columns.
        return readableDatabase.use { db ->
            db.rawQuery("""
            SELECT
                h.id,
                h.code,
                MAX(h.date) AS date,
                d.item,
                d.brand,
                d.clientFirstName,
                d.clientLastName,
                d.clientStreet,
                d.clientHouseNumber,
                d.clientZip,
                d.clientCity,
                d.clientPhone,
                d.clientEmail
            FROM history h
            LEFT JOIN device_detail d ON h.code = d.code
            WHERE h.date IS NOT NULL
            GROUP BY h.code
            ORDER BY MAX(h.date) DESC
            LIMIT ?
            """, arrayOf(limit.toString()))
                .use { cursor ->
                    if (cursor.count > 0) {
                        val result = ArrayList<ScanHistoryItem>(cursor.count)
                        while (cursor.moveToNext()) {
                            result.add(serializer.deserializeScanHistoryItem(cursor))
                        }
                        result
                    } else {
                        emptyList()
                    }
                }
        }
    }

    /**
     * Removes every history row for the code, which is the whole grouped entry; its device_detail
     * row stays. Returns the number of rows deleted.
     */
    fun deleteScanHistoryItem(code: String): Int {
        log(Log.DEBUG, TAG, "deleteScanHistoryItem: code=${code}")
        return writableDatabase.use { db -> db.delete(HISTORY_TABLE, "code=?", arrayOf(code)) }
    }

    private fun insertRecord(tableName: String, values: ContentValues): Long {
        return writableDatabase.use { db -> db.insert(tableName, null, values) }
    }

    private fun upgradeFromVersion1(db: SQLiteDatabase) {
        log(Log.DEBUG, TAG, "upgradeFromVersion1")
        db.execSQL(MIGRATE_1_TO_2_STATEMENT)
    }

    companion object {
        private const val DATABASE_NAME = "HistoryDB"
        private const val DATABASE_VERSION = 2

        private const val HISTORY_TABLE = "history"
        private const val DEVICE_DETAIL_TABLE = "device_detail"
        private const val TAG = "AppSQLiteHelper"

        /**
         * Version-1 schema; the date column receives the formatted text from
         * AppDatabaseTypeConverters.
         */
        private const val CREATE_STATEMENT = """
            CREATE TABLE history
            (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                code TEXT,
                date DATE
            )
            """

        private const val MIGRATE_1_TO_2_STATEMENT = """
            CREATE TABLE device_detail
            (
                code TEXT NOT NULL PRIMARY KEY,
                item TEXT,
                brand TEXT,
                clientFirstName TEXT,
                clientLastName TEXT,
                clientStreet TEXT,
                clientHouseNumber TEXT,
                clientZip TEXT,
                clientCity TEXT,
                clientPhone TEXT,
                clientEmail TEXT
            )
            """
    }
}
