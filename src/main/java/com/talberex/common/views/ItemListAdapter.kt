/*
 * Keeps a growable item list for a RecyclerView adapter, and appending items triggers a full
 * rebind.
 */
package com.talberex.common.views

import androidx.recyclerview.widget.RecyclerView

abstract class ItemListAdapter<T>(
        val items: MutableList<T> = mutableListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var showFooter = true

    fun addItems(items: List<T>) {
        this.items += items
        notifyDataSetChanged()
    }

    /**
     * One extra row is counted for the footer.
     */
    override fun getItemCount()
            = if (showFooter) items.size + 1 else items.size

    companion object

}
