/*
 * Binding of one History row: assigning model writes the scan's code, date, device and client into
 * the row's four text views straight away.
 */
package sk.cyvilia.vgsk_online.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.history.ScanHistoryItem

class ScanHistoryItemBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutBinding(bindingComponent, root) {

    private val code: TextView = root.findViewById(R.id.code)
    private val date: TextView = root.findViewById(R.id.date)
    private val device: TextView = root.findViewById(R.id.device)
    private val client: TextView = root.findViewById(R.id.client)

    /**
     * The setter calls executeBindings directly, so the row changes immediately; null empties the
     * code, device and client.
     */
    var model: ScanHistoryItem? = null
        set(value) {
            field = value
            executeBindings()
        }

    override fun executeBindings() {
        val item = model
        code.text = item?.code
        BindingAdapters.setText(date, item?.date)
        device.text = item?.model
        // listOfNotNull skips a missing part, so a name and an address give two lines, only one
        // gives one line, and neither gives an empty text.
        client.text = listOfNotNull(item?.clientName, item?.clientAddress).joinToString("\n")
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ScanHistoryItemBinding =
            DataBindingUtil.inflate(inflater, R.layout.scan_history_item, parent, attachToParent)
    }
}
