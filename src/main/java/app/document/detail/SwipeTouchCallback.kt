/*
 * Connects ItemTouchHelper to a list adapter, so rows can be reordered by long-press drag up or
 * down and dismissed by swiping. Moves and swipes reach the ItemTouchAdapter by adapter position.
 * View holders that implement ItemStateListener are told when a drag or swipe starts and when it
 * ends. During a swipe the row fades as it slides.
 */
package app.document.detail

import android.graphics.Canvas

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeTouchCallback(private val mAdapter: ItemTouchAdapter) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled() = true

    override fun isItemViewSwipeEnabled() = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val swipeFlags = 32
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Rows move only past rows of the same view type; returning false leaves them in place and
        // does not notify the adapter.
        if (source.itemViewType != target.itemViewType) {
            return false
        }
        mAdapter.onItemMove(source.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        mAdapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // The listener is told only when a drag or swipe begins, not when the state returns to
        // idle; clearView handles the end.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is ItemStateListener) {
            val itemListener = viewHolder

            itemListener.onItemSelected()
        }

        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)

        // This resets the alpha set by onChildDraw, so a row that snaps back or is reused is not
        // left faded.
        viewHolder.itemView.alpha = 1.0f

        if (viewHolder is ItemStateListener) {
            viewHolder.onItemCleared()
        }
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha falls linearly with swipe distance: on a 400px-wide row, a dX of -100 gives
            // 0.75, and a full-width swipe gives 0.
            val alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.width.toFloat()
            viewHolder.itemView.alpha = alpha
            viewHolder.itemView.translationX = dX
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    /**
     * Implemented by view holders that react when they are picked up and when they are released.
     */
    interface ItemStateListener {
        fun onItemSelected()
        fun onItemCleared()
    }

    interface ItemTouchAdapter {
        fun onItemDismiss(position: Int)
        fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    }

    companion object
}
