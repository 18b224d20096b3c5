package com.talberex.common.views

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(
        private val visibleThreshold: Int
) : RecyclerView.OnScrollListener() {

    var loading = false
    var enabled = false
    var tag: String? = null

    abstract fun onLoadMore()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val direction = layoutManager.reverseLayout
        if (direction && dy > 0)
            return

        if (enabled == false)
            return

        if (direction == false && dy < 0 || enabled == false)
            return

        // first visible adapter position
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

        // visible and total item counts
        val visibleItemCount = recyclerView.childCount
        val totalItemCount   = layoutManager.itemCount

        synchronized(this) {
            if (loading == false) {
                if (totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                    // notify the controller that we need to load more
                    onLoadMore()

                    // we have now fired the loading event so we need to ensure that future loading events do not fire until loading is reset
                    loading = true
                }
            }
        }

    }

}
