package sk.cyvilia.vgsk_online.db

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AppDatabaseTypeConverters {

    /**
     * @return Date parsed from the format yyyy-MM-dd HH:mm:ss. For example `2015-11-17 14:01:35`
     * @throws java.text.ParseException
     */
    fun dateFromText(value: String?): Date? {
        return if (value != null) FORMAT_DATE.parse(value) else null
    }

    /**
     * @param date date to convert
     * @return Date in the format yyyy-MM-dd HH:mm:ss. For example `2015-11-17 14:01:35`
     */
    fun dateToText(date: Date?): String? {
        return if (date != null) FORMAT_DATE.format(date) else null
    }

    companion object {
        private val FORMAT_DATE = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.US
        )
    }
}
