/*
 * Shows a bottom sheet of actions for one scan history item and passes the chosen action to a
 * listener. newInstance parcels the item into the fragment arguments, and the item is read back
 * lazily. onCreateView inflates the binding, and onStart hides the address, dial and email entries
 * whose data is missing and tints the delete entry. A selection calls the matching listener method
 * and then dismisses the sheet. The host must assign listener; if it does not, a selection only
 * closes the sheet.
 */
package sk.cyvilia.vgsk_online.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.databinding.FragmentScanHistoryItemActionsBinding
import sk.cyvilia.vgsk_online.util.setIconTint
import sk.cyvilia.vgsk_online.util.setTitleColor

class ScanHistoryItemActionsDialogFragment : BottomSheetDialogFragment()
{
    /**
     * Read from the arguments once and cached; it is null when no item was supplied, and the menu
     * then stays as inflated.
     */
    private val item : ScanHistoryItem? by lazy {
        arguments?.getParcelable(ARG_ITEM)
    }

    private lateinit var binding: FragmentScanHistoryItemActionsBinding

    var listener: OnActionItemSelectedListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        binding = FragmentScanHistoryItemActionsBinding.inflate(inflater, container, false)
        // A null tint list stops the navigation view from tinting every icon, so icons keep their
        // own colors.
        binding.navigationView.itemIconTintList = null
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Returning true marks the selection as handled. The callback runs before dismiss, while
        // the sheet is still shown.
        binding.navigationView.setNavigationItemSelectedListener { item : MenuItem ->
            onActionsItemSelected(item)
            dismiss()
            true
        }
    }

    override fun onStart()
    {
        super.onStart()
        val menu = binding.navigationView.menu
        // Runs on each start, so visibility is recomputed whenever the sheet becomes visible,
        // after onCreateView has set binding.
        onPrepareActionsMenu(menu)
    }

    private fun onPrepareActionsMenu(menu: Menu)
    {
        val item = item
        if (item != null)
        {
            val color = ContextCompat.getColor(requireContext(), R.color.bottom_menu_item_delete_foreground)

            menu.findItem(R.id.action_open).isVisible = true

            val addressItem = menu.findItem(R.id.action_address)
            // Shown only when clientAddress produces text, meaning at least a city, street or
            // house number is present.
            addressItem.isVisible = !item.clientAddress.isNullOrEmpty()

            val phoneItem = menu.findItem(R.id.action_dial)
            phoneItem.isVisible = !item.clientPhone.isNullOrEmpty()

            val emailItem = menu.findItem(R.id.action_email)
            emailItem.isVisible = !item.clientEmail.isNullOrEmpty()

            val deleteItem = menu.findItem(R.id.action_delete)
            deleteItem.setTitleColor(color)
            deleteItem.setIconTint(color)
        }
    }

    private fun onActionsItemSelected(item : MenuItem)
    {
        // Copied to a local so that the smart cast to non-null holds. Menu ids not listed in the
        // when are ignored.
        val listener = listener

        if (listener !== null)
        {
            when (item.itemId)
            {
                R.id.action_open    -> listener.onOpen()
                R.id.action_address -> listener.onDisplayAddress()
                R.id.action_dial    -> listener.onDial()
                R.id.action_email   -> listener.onEmail()
                R.id.action_delete  -> listener.onDelete()
            }
        }
    }

    interface OnActionItemSelectedListener
    {
        fun onDisplayAddress()
        fun onDial()
        fun onEmail()
        fun onOpen()
        fun onDelete()
    }

    companion object
    {
        private const val ARG_ITEM = "item"

        // The item travels in the arguments Bundle, so the framework can restore it when it
        // recreates the fragment.
        fun newInstance(item: ScanHistoryItem): ScanHistoryItemActionsDialogFragment
        {
            val fragment = ScanHistoryItemActionsDialogFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_ITEM, item)
            }
            return fragment
        }
    }
}
