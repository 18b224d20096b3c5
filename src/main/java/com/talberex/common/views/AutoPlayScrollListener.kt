/*
 * Starts or resumes inline video playback for one list row as the user scrolls. On each scroll
 * event it picks one visible adapter position, looks up the item in a `PagedListBase` adapter, and
 * acts only when that item is a VIDEO the user may view and its row is a `DocumentViewHolder`.
 * `currentPlayer` holds the row view now playing. When the chosen row changes, the previous player
 * is told `onVisibilityChanged(true)` and the new one gets `onPlay()`. `getCurrentPlayer` exposes
 * that state so the hosting list can pause or resume it later.
 */
package com.talberex.common.views

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.support.PageLifecycleListener
import app.support.PlayerController
import app.support.UserSession
import com.talberex.common.models.DocumentType

class AutoPlayScrollListener(private val callback: (Unit) -> Unit): RecyclerView.OnScrollListener() {
    
    private var lastPlayingIndex: Int? = null
    private var currentPlayer: PageLifecycleListener? = null

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (lastPlayingIndex != null) {
                lastPlayingIndex = null
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Uses a hard cast, so any layout manager other than `LinearLayoutManager` makes this
        // throw on the first scroll.
        val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItem: Int = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem: Int = layoutManager.findLastVisibleItemPosition()

        // First visible item when scrolling up, otherwise the last visible one
        val activeIndex: Int? = if (dy < 0 && firstVisibleItem >= 0) {
            // Example: with dy = -12, first = 3 and last = 6, the result is 3; with dy = 8 it is
            // 6. When the list is empty, both positions are -1 and the result is null.
            firstVisibleItem
        } else if (lastVisibleItem >= 0) {
            lastVisibleItem
        } else {
            null
        }

        // Locks on the listener so that reading and swapping `currentPlayer` happen as one step.
        synchronized(this) {
            if (activeIndex != null && recyclerView.adapter is PagedListBase<*>) {
                val item = (recyclerView.adapter as PagedListBase<*>).getItem(activeIndex)
                if (item != null) {
                    timber.log.Timber.tag("AutoPlay").d("For $activeIndex => $item")
                    val viewHolder: RecyclerView.ViewHolder? = recyclerView.findViewHolderForAdapterPosition(activeIndex)
                    if (item.documentType == DocumentType.VIDEO && UserSession.canView(item)
                        && viewHolder is DocumentViewHolder
                    ) {
                        val itemListener = viewHolder.getDocumentItemView()
                        // A new row takes over: the old player is notified before the new one
                        // starts.
                        if (currentPlayer != itemListener) {
                            currentPlayer?.onVisibilityChanged(true)
                            currentPlayer = itemListener
                            itemListener?.onPlay()
                        } else if (currentPlayer == itemListener) {
                            val position = PlayerController.position
                            // Resumes the same row only when `PlayerController` reports a position
                            // above zero. A null or zero position leaves the player untouched.
                            if (position != null && position > 0) {
                                currentPlayer?.onResume()
                            }
                        }
                    }
                }
            }
        }
    }

    fun getCurrentPlayer() = currentPlayer

}
