/*
 * A `RecyclerView` that wires scroll listeners for paged loading, image preloading and optional
 * video autoplay. `initInfiniteScroll` creates the loading listener and a Glide
 * `RecyclerViewPreloader`, whose images come from the `urls` list offset by `pageOffset`.
 * `submitItems` appends a page to an `ItemListAdapter` and updates the loading listener's tag,
 * enabled and loading flags. `setLoading` adjusts those flags without touching the adapter. All
 * scroll listeners are removed when the view leaves the window.
 */
package com.talberex.common.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import app.di.withContext
import app.support.ViewUtils
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.util.FixedPreloadSizeProvider
import java.util.Collections

class InfiniteRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Set only by `initInfiniteScroll`. Until then, `submitItems` and `setLoading` leave loading
     * state alone.
     */
    private var loadingListener: EndlessScrollListener? = null
    private var autoPlayListener: AutoPlayScrollListener? = null

    /**
     * Adapter position of `urls[0]`. Example: with `pageOffset` 1, adapter position 3 maps to
     * `urls[2]`.
     */
    private var pageOffset = 0
    private val urls = mutableListOf<String>()

    /**
     * Removes the preloader and the loading and autoplay listeners. The fields still refer to
     * them, so `pauseAutoPlay` keeps reaching the last player.
     */
    override fun onDetachedFromWindow() {
        clearOnScrollListeners()
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setHasFixedSize(true)
    }

    /**
     * Each call registers a new listener. The field keeps only the latest one, which pause and
     * resume use.
     */
    fun addAutoPlayListener(callback: (Unit) -> Unit) {
        autoPlayListener = AutoPlayScrollListener(callback)
        addOnScrollListener(autoPlayListener!!)
    }

    fun <T> submitItems(items: List<T>, tag: String?) {
        (adapter as? ItemListAdapter<T>)?.let {
            it.addItems(items)
            it.showFooter = items.isNotEmpty()
        }
        loadingListener?.tag = tag
        // An empty page hides the footer and disables further loading. Any page clears the loading
        // flag.
        loadingListener?.enabled = items.isNotEmpty()
        loadingListener?.loading = false
    }

    fun addUrls(urls: MutableList<String>) {
        // URLs accumulate across pages and are never cleared here, matching adapter positions that
        // also only grow.
        this.urls.addAll(urls)
    }

    fun initInfiniteScroll(
        visibleThreshold: Int = 5,
        pageOffset: Int = 0,
        width: Int = 1080,
        height: Int = 1080,
        callback: (String) -> Unit
    ) {
        loadingListener = ClickableItem(visibleThreshold, callback)

        this.pageOffset = pageOffset

        val sizeProvider = FixedPreloadSizeProvider<String>(width, height)
        val preLoadProvider = PreloadProvider(width, height)

        // Preloads up to 10 items ahead of the scroll direction.
        val preloader = RecyclerViewPreloader(withContext(context), preLoadProvider, sizeProvider, 10)
        addOnScrollListener(preloader)
        addOnScrollListener(loadingListener as RecyclerView.OnScrollListener)
    }

    fun pauseAutoPlay() {
        // Does nothing when autoplay was never added or no row is playing.
        autoPlayListener?.getCurrentPlayer()?.onVisibilityChanged(false)
    }

    fun resumeAutoPlay() {
        autoPlayListener?.getCurrentPlayer()?.onResume()
    }

    fun setLoading(visible: Boolean, tag: String? = null) {
        loadingListener?.tag = tag
        loadingListener?.enabled = visible
        loadingListener?.loading = false
    }

    // Adapter positions are shifted by pageOffset relative to the url list
    private inner class PreloadProvider(private val width: Int, private val height: Int) :
        ListPreloader.PreloadModelProvider<String> {

        override fun getPreloadItems(position: Int): List<String> {
            // `getOrNull` yields null for a negative or out-of-range index, for example position 0
            // with offset 1. That case, like an empty URL, preloads nothing.
            val item: String? = urls.getOrNull(position - pageOffset)
            return if (item != null && item.isNotEmpty()) Collections.singletonList(item) else Collections.emptyList()
        }

        override fun getPreloadRequestBuilder(item: String): RequestBuilder<*> {
            // Loads at the same width and height given to `FixedPreloadSizeProvider`,
            // center-cropped with 4 dp corners.
            val dpToPixel = ViewUtils.dpToPx(context, 4)
            return withContext(context).load(item).override(width, height).transform(
                CenterCrop(),
                RoundedCorners(dpToPixel)
            )
        }
    }

}
