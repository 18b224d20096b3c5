/*
 * Backs a RecyclerView list of documents that can be reordered by dragging and removed by swiping,
 * with an optional loading footer as the last row. The swipe-touch callback drives onItemMove and
 * onItemDismiss, which change items in place and then notify the adapter. Touching a row's drag
 * handle hands that row's holder to dragListener to start the drag.
 */
package app.document.lists

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
import app.document.detail.LoadingViewHolder
import app.document.detail.SwipeTouchCallback
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.views.ItemListAdapter
import java.util.Collections

/**
 * Adapter for reordering and removing documents
 */
class OrganizeDocumentsAdapter(private val dragListener: (RecyclerView.ViewHolder) -> Unit, private val itemRemove:(pos:Int,
                             doc:Document)->Unit):
        ItemListAdapter<Document>(), SwipeTouchCallback.ItemTouchAdapter {

    companion object {}

    /**
     * itemRemove is called while the document is still at pos, so the listener sees the list
     * before the removal.
     */
    override fun onItemDismiss(pos: Int) {
        //get the item at pos
        val doc = items[pos]
        //fire the event to inform the delegator of the removed item
        itemRemove(pos,doc)
        //remove from the rv list
        items.removeAt(pos)
        //notify adapter
        notifyItemRemoved(pos)
    }

    /**
     * Moves the item by swapping neighbouring pairs, which shifts the rows in between by one
     * place; for example, moving 1 to 3 on [A,B,C,D] swaps (1,2) and then (2,3), giving [A,C,D,B].
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        return true
    }


    /**
     * View type 99 marks the footer, which appears only at the last position while showFooter is
     * set; onCreateViewHolder checks the same value.
     */
    override fun getItemViewType(position: Int): Int {
        // 99: loading footer, 1: document item
        return if (position == itemCount - 1 && showFooter) 99
        else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoadingViewHolder){
            holder.startRotation()
        } else if (holder is DocumentViewHolder){
            holder.bind(items[position])

            // The listener is attached again on every bind, replacing the one left from the
            // holder's previous item.
            holder.containerView!!.findViewById<ImageView>(ViewIds.drag_handler).setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    dragListener(holder)
                }
                // Returning false leaves the event unconsumed, so the handle's other touch
                // handling still runs.
                false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, vt: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        if(vt != 99) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_organize_document, parent, false)
            holder = DocumentViewHolder(view)

        } else {
            val   view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading_next_page,
                    parent, false)
            holder = LoadingViewHolder(view)

        }
        return holder
    }



}//end class
