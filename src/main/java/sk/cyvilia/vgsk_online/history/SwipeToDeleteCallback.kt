/*
 * Paints behind a row while it is swiped. On each frame ItemTouchHelper calls onChildDraw with the
 * current offset. The code then sizes one reused drawable to the strip the row has uncovered,
 * paints it and lets the base class draw the moved row.
 */
package sk.cyvilia.vgsk_online.history

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import sk.cyvilia.vgsk_online.R

/**
 * Swiping a row to either side deletes it (onSwiped); rows are not dragged. While a row is swiped,
 * the part that it uncovers shows the delete colour.
 */
abstract class SwipeToDeleteCallback(context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private val background = ColorDrawable(ContextCompat.getColor(context, R.color.bottom_menu_item_delete_foreground))

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val itemView = viewHolder.itemView
        // A positive dX is a swipe to the right, so the strip starts at the row's left edge: left
        // 0 and dX 120 give 0 to 120.
        if (dX > 0) {
            background.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt(), itemView.bottom)
        } else {
            // Otherwise dX is zero or negative and the strip ends at the right edge: right 1080
            // and dX -200 give 880 to 1080, and zero gives an empty strip.
            background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
        }
        background.draw(c)
        // The colour is drawn first so the row, drawn by the base class, stays on top of it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
