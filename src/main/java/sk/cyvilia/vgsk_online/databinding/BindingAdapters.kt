/*
 * Lets layouts bind a Date to android:text. A null date shows empty text; any other date is
 * formatted as "dd. MMM yyyy HH:mm" with Slovak month names.
 */
package sk.cyvilia.vgsk_online.databinding

import android.widget.TextView
import androidx.databinding.BindingAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object BindingAdapters {
    @JvmStatic
    @BindingAdapter("android:text")
    fun setText(textView: TextView, date: Date?) {
        textView.text = if (date == null) "" else FORMAT_DATE.format(date)
    }

    private val FORMAT_DATE = SimpleDateFormat("dd. MMM yyyy HH:mm", Locale("sk"))
}
