/*
 * Shows the locally stored scan history in a list where a tap opens an actions dialog and a swipe
 * deletes the entry. The fragment acts as the HistoryView for a HistoryPresenter: the presenter
 * reads and replaces the list through the adapter and toggles the refreshing flag. Both dialog
 * actions and swipes pass deletions to the presenter, which re-reads storage and pushes the new
 * list back. The adapter has to exist before the presenter is built, because the presenter's first
 * refresh reads the current list at once.
 */
package sk.cyvilia.vgsk_online.history

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import sk.cyvilia.vgsk_online.App
import sk.cyvilia.vgsk_online.BaseFragment
import sk.cyvilia.vgsk_online.Intents
import sk.cyvilia.vgsk_online.content.OnCodeEnterListener
import sk.cyvilia.vgsk_online.databinding.FragmentHistoryBinding
import sk.cyvilia.vgsk_online.db.AppSQLiteHelper
import sk.cyvilia.vgsk_online.log
import sk.cyvilia.vgsk_online.util.tryStartActivity

class HistoryFragment : BaseFragment(), HistoryView {
    private lateinit var binding: FragmentHistoryBinding

    lateinit var adapter: ScanHistoryItemListAdapter

    lateinit var presenter: HistoryPresenter

    private var dialogFragment: DialogFragment? = null

    /**
     * Backed directly by the adapter, so it can only be read or set after onViewCreated has
     * assigned the adapter; before that the lateinit access throws.
     */
    override var items: List<ScanHistoryItem>
        get() = adapter.currentList
        set(value) {
            adapter.submitList(value)
        }

    /**
     * A plain stored flag that nothing here displays; it only lets the presenter skip a refresh
     * while one is in progress.
     */
    override var isRefreshing: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHistoryBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built first, because the items property used by the presenter goes through this adapter.
        adapter = ScanHistoryItemListAdapter().apply {
            onItemClickListener = ScanHistoryItemListAdapter.OnItemClickListener { item: ScanHistoryItem ->
                onItemSelected(item)
            }
        }

        val swipeHandler = object : SwipeToDeleteCallback(requireContext()) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val item = adapter.getItemAt(viewHolder.adapterPosition)
                // The row is not removed here; the presenter deletes the stored entry and
                // resubmits the re-read list, which drops the swiped row.
                presenter.deleteItem(item)
            }
        }

        binding.list.let { recyclerView: RecyclerView ->
            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
            ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView)
        }

        // Created last, since refresh() immediately reads and writes items through the adapter set
        // up above.
        presenter = HistoryPresenter(
            this,
            (requireActivity().application as App).vgskOnlineClient,
            AppSQLiteHelper(requireContext())
        ).apply { refresh() }
    }

    override fun onDestroy() {
        dialogFragment = null

        super.onDestroy()
    }

    private fun onItemSelected(item: ScanHistoryItem) {
        log(Log.DEBUG, TAG, "onItemSelected: item=$item")

        // Ignores taps while a dialog is already open, so the open dialog keeps acting on the item
        // it was shown for.
        if (dialogFragment?.dialog?.isShowing == true) {
            // if current dialog is active, do not update selected item
            return
        }

        // Each tap builds a new dialog whose listener captures that tapped item.
        dialogFragment = ScanHistoryItemActionsDialogFragment.newInstance(item).apply {
            listener = ActionListener(item)
        }

        try {
            dialogFragment!!.show(childFragmentManager, dialogFragment!!::class.java.simpleName)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Every action works on the captured item; an action whose contact field is null does nothing.
     */
    private inner class ActionListener(private val item: ScanHistoryItem): ScanHistoryItemActionsDialogFragment.OnActionItemSelectedListener {
        override fun onOpen() {
            (activity as? OnCodeEnterListener)?.onCodeEnter(item.code)
        }

        override fun onDisplayAddress() {
            item.clientAddress?.let { clientAddress ->
                tryStartActivity(Intents.displayAddress(clientAddress))
            }
        }

        override fun onDial() {
            item.clientPhone?.let { clientPhone ->
                tryStartActivity(Intents.showPhoneNumber(clientPhone))
            }
        }

        override fun onEmail() {
            item.clientEmailAddress?.let { clientEmailAddress: String ->
                tryStartActivity(Intents.sendEmail(clientEmailAddress, item.model, null))
            }
        }

        override fun onDelete() {
            presenter.deleteItem(item)
        }
    }

    private fun tryStartActivity(intent: Intent) {
        // No-op while the fragment is detached and activity is null.
        activity?.tryStartActivity(intent)
    }

}
