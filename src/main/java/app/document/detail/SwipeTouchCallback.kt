package app.document.detail

import android.graphics.Canvas

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeTouchCallback(private val mAdapter: ItemTouchAdapter) : ItemTouchHelper.Callback() {

    override fun r() = true

    override fun q() = true

    override fun k(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val swipeFlags = 32
        return t(ItemTouchHelper.UP or ItemTouchHelper.DOWN, swipeFlags)
    }

    override fun y(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        if (source.o() != target.o()) {
            return false
        }
        mAdapter.onItemMove(source.l(), target.l())
        return true
    }

    override fun B(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        mAdapter.onItemDismiss(viewHolder.l())
    }

    override fun A(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is ItemStateListener) {
            val itemListener = viewHolder

            itemListener.onItemSelected()
        }

        super.A(viewHolder, actionState)
    }

    override fun c(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.c(recyclerView, viewHolder)

        viewHolder.itemView.alpha = 1.0f

        if (viewHolder is ItemStateListener) {
            viewHolder.onItemCleared()
        }
    }

    override fun u(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.width.toFloat()
            viewHolder.itemView.alpha = alpha
            viewHolder.itemView.translationX = dX
        } else {
            super.u(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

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
