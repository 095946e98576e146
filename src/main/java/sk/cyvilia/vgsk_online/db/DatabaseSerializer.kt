/*
 * Maps between app objects and the rows that AppSQLiteHelper reads and writes. The writers build
 * ContentValues keyed by the column names of history and device_detail. The reader fills a
 * ScanHistoryItem from one row of the joined history query, looking up each column by name. Dates
 * pass through AppDatabaseTypeConverters as yyyy-MM-dd HH:mm:ss text.
 */
package sk.cyvilia.vgsk_online.db

import android.content.ContentValues
import android.database.Cursor
import sk.cyvilia.vgsk_online.apiclient.model.DeviceInfo
import sk.cyvilia.vgsk_online.history.ScanHistoryItem
import java.util.Date

class DatabaseSerializer {
    private val converter = AppDatabaseTypeConverters()

    fun serializeHistory(code: String): ContentValues {
        return ContentValues().apply {
            put("code", code)
            // The row is stamped with the time at which this call runs.
            put("date", converter.dateToText(Date()))
        }
    }

    fun serializeDeviceInfo(detail: DeviceInfo): ContentValues {
        return ContentValues().apply {
            put("code", detail.code)
            put("item", detail.item)
            put("brand", detail.brand)
            // A null user leaves all eight client columns null.
            put("clientFirstName", detail.user?.firstName)
            put("clientLastName", detail.user?.lastName)
            put("clientStreet", detail.user?.street)
            put("clientHouseNumber", detail.user?.houseNumber)
            put("clientZip", detail.user?.zip)
            put("clientCity", detail.user?.city)
            put("clientPhone", detail.user?.phone)
            put("clientEmail", detail.user?.email)
        }
    }

    fun deserializeScanHistoryItem(cursor: Cursor): ScanHistoryItem {
        return ScanHistoryItem().apply {
            // getColumnIndex returns -1 for a column the query did not select, so the cursor must
            // come from a query that names all these columns.
            id = cursor.getInt(cursor.getColumnIndex("id"))
            code = cursor.getString(cursor.getColumnIndex("code"))
            // The !! relies on the history query excluding null dates. Text in any other format
            // makes dateFromText throw ParseException.
            date = converter.dateFromText(cursor.getString(cursor.getColumnIndex("date")))!!
            item = cursor.getString(cursor.getColumnIndex("item"))
            brand = cursor.getString(cursor.getColumnIndex("brand"))
            clientFirstName = cursor.getString(cursor.getColumnIndex("clientFirstName"))
            clientLastName = cursor.getString(cursor.getColumnIndex("clientLastName"))
            clientStreet = cursor.getString(cursor.getColumnIndex("clientStreet"))
            clientHouseNumber = cursor.getString(cursor.getColumnIndex("clientHouseNumber"))
            clientZip = cursor.getString(cursor.getColumnIndex("clientZip"))
            clientCity = cursor.getString(cursor.getColumnIndex("clientCity"))
            clientPhone = cursor.getString(cursor.getColumnIndex("clientPhone"))
            clientEmail = cursor.getString(cursor.getColumnIndex("clientEmail"))
        }
    }
}
