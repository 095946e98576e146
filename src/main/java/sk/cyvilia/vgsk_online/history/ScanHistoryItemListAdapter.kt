/*
 * Shows ScanHistoryItem rows in a RecyclerView and sends row taps to one optional listener.
 * ListAdapter diffs each submitted list against the previous one off the main thread, rows are
 * inflated through data binding, and the holder's bind fills each row. Items are matched by id
 * first, then compared by equality.
 */
package sk.cyvilia.vgsk_online.history

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import sk.cyvilia.vgsk_online.databinding.ScanHistoryItemBinding

class ScanHistoryItemListAdapter : ListAdapter<ScanHistoryItem, ScanHistoryItemListAdapter.ViewHolder>(DiffCallback()) {

    /**
     * This is read when a row is clicked, not when it is bound, so setting or clearing it later
     * also affects rows already on screen; while it is null, taps are ignored.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val binding = ScanHistoryItemBinding.inflate(inflater, parent, false)

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(getItemAt(position))
    }

    fun getItemAt(position: Int): ScanHistoryItem {

        return currentList[position]
    }


    inner class ViewHolder(private val binding: ScanHistoryItemBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ScanHistoryItem) {
            binding.model = item

            binding.root.setOnClickListener {
                onItemClickListener?.onItemClick(item)
            }
        }
    }

    private class DiffCallback : DiffUtil.ItemCallback<ScanHistoryItem>() {

        /**
         * Two items with the same id count as the same row, so an edited item is rebound in place
         * rather than removed and re-inserted; rows whose contents are equal are not rebound at
         * all.
         */
        override fun areItemsTheSame(oldItem: ScanHistoryItem, newItem: ScanHistoryItem) =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: ScanHistoryItem, newItem: ScanHistoryItem) =
            oldItem == newItem

    }

    fun interface OnItemClickListener {

        fun onItemClick(item: ScanHistoryItem)

    }
}
